/*
 * Keeps a list of download tasks keyed by URL, local directory and file name, and runs them on one
 * shared five-thread pool. A caller first registers a task with addTask and later starts it with
 * startTask. Listeners can be attached to each task under a string key. Every downloader reports
 * back to the inner TaskStateListener, which drops the task from the list when it stops, fails or
 * succeeds. Both the controller monitor and tlLock guard the list, and destory only marks
 * shutdown: the pool and list are released once the list is empty, either at once or when the last
 * task is removed.
 */
package download;

import android.text.TextUtils;
import android.util.Log;

import download.listener.TikuDownloadStateListener;
import download.model.TikuDownloadTaskInfo;

import java.io.File;
import java.util.ArrayList;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * 
 * 下载管理类
 * 
 * 
 */
public class TikuDownloadController {
	/**
	 * Tasks in the order they were added. Teardown sets this to null, and after that
	 * getAllTaskInfo returns an empty list.
	 */
	private ArrayList<TikuDownloader> taskList;
	/**
	 * Guards taskList and the teardown fields. The listener callbacks take only this lock, not the
	 * controller monitor, so every list access elsewhere also goes through it.
	 */
	private Object tlLock = new Object();// 用于多线程加锁的对象
	private ThreadPoolExecutor pool;
	/**
	 * The same instance is given to every downloader this controller creates, which is how
	 * finished tasks get removed from taskList.
	 */
	private TaskStateListener controllerListener;
	private final int MAX_DOWNLOADING_TASK = 5;
	/**
	 * Set by destory so that remove can finish the teardown when the last task leaves the list.
	 */
	private boolean isDestory = false;

	public TikuDownloadController() {
		init();
	}

	private void init() {
		isDestory = false;
		taskList = new ArrayList<TikuDownloader>();
		// Five fixed threads and room for up to 2000 waiting jobs. With the default policy, a job
		// submitted beyond that is rejected with RejectedExecutionException.
		pool = new ThreadPoolExecutor(MAX_DOWNLOADING_TASK,
				MAX_DOWNLOADING_TASK, 30L, TimeUnit.SECONDS,
				new ArrayBlockingQueue<Runnable>(2000));
		controllerListener = new TaskStateListener();
	}

	/**
	 * 销毁
	 */
	public void destory() {
		// Teardown happens here only when no task remains. Otherwise it is left to
		// TaskStateListener.remove, which runs it once the list empties.
		synchronized (tlLock) {
			isDestory = true;
			if (taskList != null && taskList.size() == 0) {
				Log.e("无任务释放","无任务释放");
				taskList = null;
				pool.shutdown();
				pool = null;
				controllerListener = null;
			}
		}
	}

	/**
	 * 根据下载任务信息返回 下载任务的状态
	 * 
	 * @param url
	 * @param localFilePath
	 * @param localFileName
	 * @return 如果任务已在任务列表中，则返回0 如果任务不在列表中且文件已存在，则返回-1 否则返回1
	 */
	public synchronized int getState(String url, String localFilePath,
			String localFileName) {
		synchronized (tlLock) {
			// 遍历任务队列，检查要添加的任务是否已经添加了
			if (taskList.size() == 0)
				return 1;
			// A task counts as already present if its URL matches, or if both its directory and
			// its file name match.
			for (TikuDownloader dl : taskList) {
				if (dl != null && dl.getTaskInfo() != null) {
					TikuDownloadTaskInfo info = dl.getTaskInfo();
					boolean isSame = false;
					if (info != null && info.getUrl() != null
							&& info.getUrl().equals(url))
						isSame = true;
					// 不用检查其它信息了
					if (isSame)
						return 0;
					if (info != null && info.getLocalFilePath() != null
							&& info.getLocalFilePath().equals(localFilePath)
							&& info != null && info.getLocalFileName() != null
							&& info.getLocalFileName().equals(localFileName))
						isSame = true;
					if (isSame)
						return 0;
				}
			}
		}
		// Directory and name are joined by plain concatenation, so localFilePath must end with a
		// separator, for example "/sdcard/tiku/" + "a.pdf".
		File ff = new File(localFilePath + localFileName);
		if (ff.exists())
			return -1;// 文件已存在
		return 1;// 可以添加任务
	}

	/**
	 * synchronized:防止在一个时间内，相同的任务可以被添加多次
	 * 添加一个下载任务，添加后，任务处于未开启状态
	 * 
	 * @param url
	 * @param localFilePath
	 * @param localFileName
	 * @return 1:任务添加成功 -2:localFilePath或localFileName为空 其它值同getState
	 */
	public synchronized int addTask(String url, String localFilePath,
			String localFileName) {
		// TextUtils.isEmpty also treats null as empty, so a blank path or name returns -2 before
		// any lookup.
		if (localFilePath == null || TextUtils.isEmpty(localFilePath))
			return -2;
		if (localFileName == null || TextUtils.isEmpty(localFileName))
			return -2;
		int state = getState(url, localFilePath, localFileName);
		// 不在任务列表中，并且文件不存在才添加任务
		if (state == 1) {
			// Only a task that is not listed and whose target file is absent gets a downloader. A
			// result of 0 or -1 from getState is returned unchanged.
			TikuDownloadTaskInfo info = new TikuDownloadTaskInfo();
			info.setUrl(url);
			info.setLocalFilePath(localFilePath);
			info.setLocalFileName(localFileName);
			// The downloader shares the controller's pool and listener. It is created idle and
			// runs only after startTask finds it.
			TikuDownloader dl = new TikuDownloader(info, pool);
			dl.setControllerListener(controllerListener);
			synchronized (tlLock) {
				// Taking tlLock here keeps this add from interleaving with a removal made by a
				// downloader callback.
				taskList.add(dl);
			}
			state = 1;
		}
		return state;
	}

	/**
	 * 开启任务列表中对应的下载任务
	 * 
	 * @param url
	 * @return
	 */
	public synchronized boolean startTask(String url, String localFilePath,
			String localFileName) {
		synchronized (tlLock) {
			if (taskList == null || taskList.size() == 0)
				return false;
		}
		if (url == null || localFilePath == null || localFileName == null)
			return false;
		synchronized (tlLock) {
			// All three fields must match. The first hit found scanning from the end is started,
			// and the method returns at once.
			for (int i = taskList.size() - 1; i >= 0; i--) {
				TikuDownloader dl = taskList.get(i);
				if (dl != null && dl.getTaskInfo() != null) {
					TikuDownloadTaskInfo info = dl.getTaskInfo();
					boolean isSame = false;
					if (info != null && info.getUrl() != null
							&& info.getUrl().equals(url)
							&& info != null && info.getLocalFilePath() != null
							&& info.getLocalFilePath().equals(localFilePath)
							&& info != null && info.getLocalFileName() != null
							&& info.getLocalFileName().equals(localFileName))
						isSame = true;
					if (isSame) {
						dl.start();
						return true;
					}
				}
			}
		}
		return false;
	}

	/**
	 * 在真没找到在任务队列中个这个任务时，返回false 在任务在队列中，无论是否停止成功，都返回true
	 * 
	 * @param url
	 * @return
	 */
	public synchronized boolean stopTask(String url, String localFilePath,
			String localFileName) {
		synchronized (tlLock) {
			if (taskList == null || taskList.size() == 0)
				return false;
		}
		if (url == null || localFilePath == null || localFileName == null)
			return false;
		synchronized (tlLock) {
			for (int i = taskList.size() - 1; i >= 0; i--) {
				TikuDownloader dl = taskList.get(i);
				if (dl != null && dl.getTaskInfo() != null) {
					TikuDownloadTaskInfo info = dl.getTaskInfo();
					boolean isSame = false;
					if (info != null && info.getUrl() != null
							&& info.getUrl().equals(url)
							&& info != null && info.getLocalFilePath() != null
							&& info.getLocalFilePath().equals(localFilePath)
							&& info != null && info.getLocalFileName() != null
							&& info.getLocalFileName().equals(localFileName))
						isSame = true;
					if (isSame) {
						// A matching task that is not downloading is left alone, but the method
						// still returns true because the task was found.
						if (dl.isDownloading())
							dl.stop();
						return true;
					}
				}
			}
		}
		return false;
	}

	/**
	 * 让下载控制器停止所有下载任务
	 */
	public synchronized void stopAllTask() {
		synchronized (tlLock) {
			if (taskList == null || taskList.size() == 0)
				return;
		}
		synchronized (tlLock) {
			// Walking backwards lets null entries be removed without shifting the indices still to
			// be visited.
			for (int i = taskList.size() - 1; i >= 0; i--) {
				TikuDownloader dl = taskList.get(i);
				if (dl == null)
					taskList.remove(i);
				else {
					if (dl.isDownloading())
						dl.stop();
				}
			}
		}
	}

	/**
	 * 根据下载信息，获取对应的下载任务，并在这下载任务上添加状态监听器
	 * 
	 * @param url
	 * @param listener
	 * @return
	 */
	public synchronized boolean addStateListener(String key, String url,
			String localFilePath, String localFileName,
			TikuDownloadStateListener listener) {
		synchronized (tlLock) {
			if (taskList == null || taskList.size() == 0)
				return false;
		}
		if (key == null || url == null || localFilePath == null
				|| localFileName == null || listener == null)
			return false;
		synchronized (tlLock) {
			for (TikuDownloader dl : taskList) {
				if (dl != null && dl.getTaskInfo() != null) {
					TikuDownloadTaskInfo info = dl.getTaskInfo();
					boolean isSame = false;
					if (info != null && info.getUrl() != null
							&& info.getUrl().equals(url)
							&& info != null && info.getLocalFilePath() != null
							&& info.getLocalFilePath().equals(localFilePath)
							&& info != null && info.getLocalFileName() != null
							&& info.getLocalFileName().equals(localFileName))
						isSame = true;
					if (isSame) {
						// The key identifies this listener on the task, so removeStateListener can
						// later drop just that one.
						dl.addStateListener(key, listener);
						return true;
					}
				}
			}
			return false;
		}

	}

	/**
	 * 根据下载信息，获取对应的的下载任务，并移除这下载任务上的监听器
	 * 
	 * @param url
	 * @return
	 */
	public synchronized boolean removeStateListener(String key, String url,
			String localFilePath, String localFileName) {
		synchronized (tlLock) {
			if (taskList == null || taskList.size() == 0)
				return false;
		}
		if (key == null || url == null || localFilePath == null
				|| localFileName == null)
			return false;
		synchronized (tlLock) {
			for (TikuDownloader dl : taskList) {
				if (dl != null && dl.getTaskInfo() != null) {
					TikuDownloadTaskInfo info = dl.getTaskInfo();
					boolean isSame = false;
					if (info != null && info.getUrl() != null
							&& info.getUrl().equals(url)
							&& info != null && info.getLocalFilePath() != null
							&& info.getLocalFilePath().equals(localFilePath)
							&& info != null && info.getLocalFileName() != null
							&& info.getLocalFileName().equals(localFileName))
						isSame = true;
					if (isSame) {
						dl.removeStateListener(key);
						return true;
					}
				}
			}
			return false;
		}

	}
	
	public synchronized ArrayList<TikuDownloadTaskInfo> getAllTaskInfo() {
		synchronized (tlLock) {
			// Each entry is a new object holding the URL, path, name and sizes, so callers get a
			// snapshot that later progress does not change.
			ArrayList<TikuDownloadTaskInfo> list=new ArrayList<>();
			if (taskList == null)
				return list;
			for (TikuDownloader dl : taskList) {
				if (dl != null && dl.getTaskInfo() != null) {
					TikuDownloadTaskInfo baseInfo = dl.getTaskInfo();
					TikuDownloadTaskInfo info =new TikuDownloadTaskInfo();
					info.setUrl(baseInfo.getUrl());
					info.setLocalFilePath(baseInfo.getLocalFilePath());
					info.setLocalFileName(baseInfo.getLocalFileName());
					info.setDownloadSize(baseInfo.getDownloadSize());
					info.setTotalSize(baseInfo.getTotalSize());
					list.add(info);
				}
			}
			return list;
		}
	}

	
	/**
	 * Installed on every downloader by addTask. Start and progress events are ignored, while stop,
	 * error and success all remove the task from the list.
	 */
	private class TaskStateListener implements TikuDownloadStateListener {

		@Override
		public void onStart(TikuDownloadTaskInfo info) {

		}

		@Override
		public void onProgress(TikuDownloadTaskInfo info) {

		}

		@Override
		public void onStop(TikuDownloadTaskInfo info) {
			remove(info);
		}

		@Override
		public void onError(TikuDownloadTaskInfo info) {
			remove(info);
		}

		@Override
		public void onSuccess(TikuDownloadTaskInfo info) {
			remove(info);
		}

		/**
		 * Matches on URL, directory and file name, releases that downloader and removes it from
		 * the list. Only the first match found from the end is removed.
		 */
		private void remove(TikuDownloadTaskInfo info) {
			if (info != null && info.getUrl() != null
					&& info.getLocalFilePath() != null
					&& info.getLocalFileName() != null) {
				synchronized (tlLock) {
					if (taskList != null && taskList.size() == 0)
						return;
				}
				synchronized (tlLock) {
					// Runs under tlLock alone, which is enough because every controller method
					// also holds tlLock whenever it touches the list.
					for (int i = taskList.size() - 1; i >= 0; i--) {
						TikuDownloader dl = taskList.get(i);
						if (dl != null && dl.getTaskInfo() != null) {
							TikuDownloadTaskInfo cInfo = dl.getTaskInfo();
							if (cInfo.getUrl() != null
									&& cInfo.getUrl().equals(info.getUrl())
									&& cInfo.getLocalFilePath() != null
									&& cInfo.getLocalFilePath().equals(
											info.getLocalFilePath())
									&& cInfo.getLocalFileName() != null
									&& cInfo.getLocalFileName().equals(
											info.getLocalFileName())) {
								dl.release();
								taskList.remove(i);		
								// Finishes a shutdown that destory put off. For example, if
								// destory is called while two tasks remain, the pool is shut down
								// and the fields cleared only after both have reported stop, error
								// or success.
								if (isDestory&&taskList!=null&&taskList.size()==0) {
									Log.e("有任务释放","有任务释放");
									taskList = null;
									pool.shutdown();
									pool = null;
									controllerListener = null;
								}
								break;
							}
						}
					}
				}

			}
		}

	}

}
