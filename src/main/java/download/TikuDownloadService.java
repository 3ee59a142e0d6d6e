/*
 * Holds one controller in a static field, creates it on the first onCreate or onStart, and hands
 * it out through getController. On destroy it asks the controller to shut down, stops all tasks
 * and clears the field, so getController returns null until the service starts again.
 */
package download;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/**
 * 
 * 下载管理服务，延伸一个控制
 * 
 * 下载管理可以是单例
 * 
 * 有一个管理下载任务的队列
 * 
 */
public class TikuDownloadService extends Service {
	private static TikuDownloadController controller;

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public void onCreate() {
		if (controller == null) {
			controller = new TikuDownloadController();
		}
	}

	@Override
	public void onStart(Intent intent, int startId) {
		super.onStart(intent, startId);

		if (controller == null) {
			controller = new TikuDownloadController();
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		if(controller!=null){
			controller.destory();
			controller.stopAllTask();
		}
		controller = null;
	}


	
	/**
	 * 产出下载控制器 这个由系统自动创建。延迟创建。
	 * 
	 * @return
	 */
	public synchronized static TikuDownloadController getController() {
		return controller;
	}
}
