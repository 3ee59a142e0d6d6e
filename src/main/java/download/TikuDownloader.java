/*
 * Downloads one task's URL into a local file on a pool thread and reports each stage to registered
 * listeners. start() fires onStart on the caller's thread, then hands an inner DownloadThread to
 * the pool. That worker checks the Content-Length and recreates the target file. It then streams
 * the body into the file in chunks of up to 4096 bytes, firing onProgress per chunk, and ends with
 * onSuccess, onStop or onError. stop() only clears a flag that the worker checks between reads.
 * The byte counters, isDownloading and the current worker reference are shared by the caller and
 * the worker, and the worker resets them when it finishes.
 */
package download;

import android.util.Log;

import download.listener.TikuDownloadStateListener;
import download.model.TikuDownloadTaskInfo;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.concurrent.ThreadPoolExecutor;

/**
 * 下载线程类，主要关注初始化连接和暂停处理
 */

public class TikuDownloader {

    private ThreadPoolExecutor pool;

    /**
     * Non-null while a run is queued or active; start() does nothing while it is set, and the
     * worker clears it when the run ends.
     */
    private DownloadThread downLoadThread = null;

    /**
     * Keyed listeners, guarded by the map's own monitor; adding a second listener under an
     * existing key replaces the first.
     */
    private HashMap<String, TikuDownloadStateListener> stateListenerMap;

    /**
     * Notified after the keyed listeners, but only when at least one keyed listener is registered,
     * because every call* method checks the map first.
     */
    private TikuDownloadStateListener controllerListener;

    /**
     * Bytes written in the current run; copied into taskInfo before each notification and reset to
     * 0 when the run ends.
     */
    private long downloadSize = 0;

    /**
     * Content-Length of the current run, set by openConnection; run() compares it with
     * downloadSize to choose success or stop.
     */
    private long totelSize = 0;

    private boolean isDownloading = false;

    private TikuDownloadTaskInfo taskInfo = null;

    public TikuDownloader(TikuDownloadTaskInfo taskInfo, ThreadPoolExecutor pool) {
        this.taskInfo = taskInfo;
        this.pool = pool;
        stateListenerMap = new HashMap<String, TikuDownloadStateListener>();
    }

    /**
     * Drops all listeners and the task; if a worker exists it is also taken out of the pool's
     * queue, which only affects a worker that has not begun running.
     */
    public void release() {
        stateListenerMap.clear();
        stateListenerMap = null;
        if (downLoadThread != null) {
            pool.remove(downLoadThread);
            downLoadThread = null;
            pool = null;
        }
        taskInfo = null;
    }

    public TikuDownloadTaskInfo getTaskInfo() {
        return taskInfo;
    }

    public void addStateListener(String key, TikuDownloadStateListener stateListener) {
        if (key != null && stateListener != null) {
            synchronized (stateListenerMap) {
                stateListenerMap.put(key, stateListener);
            }
        }
    }

    public void removeStateListener(String key) {
        if (key != null) {
            synchronized (stateListenerMap) {
                stateListenerMap.remove(key);
            }
        }
    }

    /**
     * Copies the listeners under the lock, so callbacks run without holding it and may add or
     * remove listeners without disturbing the loop.
     */
    private Collection<TikuDownloadStateListener> listenerSnapshot() {
        synchronized (stateListenerMap) {
            return new ArrayList<TikuDownloadStateListener>(stateListenerMap.values());
        }
    }

    public void setControllerListener(TikuDownloadStateListener controllerListener) {
        this.controllerListener = controllerListener;
    }

    public boolean isDownloading() {
        return isDownloading;
    }

    /**
     * onStart fires on the caller's thread before the worker is queued, so listeners always see it
     * before any onProgress.
     */
    public void start() {
        if (downLoadThread == null) {
            isDownloading = true;
            callStarted();
            downLoadThread = new DownloadThread();
            pool.execute(downLoadThread);
        }
    }

    /**
     * Only asks the worker to stop; it exits after its current read, then deletes the partial file
     * and fires onStop, or onSuccess if the file was already complete.
     */
    public void stop() {
        DownloadThread thread = downLoadThread;
        if (thread != null) {
            isDownloading = false;
            thread.stopDownload();
        }
    }

    /**
     * Deletes any existing target so each run starts from an empty file, creates missing folders,
     * then creates the file; returns false if the path or name is null or an IOException is
     * thrown.
     */
    private boolean newFile() {
        boolean isSucess = false;
        try {
            if (taskInfo != null && taskInfo.getLocalFilePath() != null
                    && taskInfo.getLocalFileName() != null) {
                String localFilePath = taskInfo.getLocalFilePath() + File.separator
                        + taskInfo.getLocalFileName();
                File localFileFolder = new File(taskInfo.getLocalFilePath());
                File localFile = new File(localFilePath);
                if (localFile.exists()) {
                    localFile.delete();
                }
                if (!localFileFolder.exists()) {
                    localFileFolder.mkdirs();
                }
                if (!localFile.exists()) {
                    localFile.createNewFile();
                }
                isSucess = true;
            }
        } catch (IOException e) {
        }
        return isSucess;
    }

    /**
     * All five notifiers follow one pattern: store downloadSize in taskInfo, call each keyed
     * listener from a snapshot, then call the controller listener.
     */
    private void callStarted() {
        if (!stateListenerMap.isEmpty()) {
            taskInfo.setDownloadSize(downloadSize);
            Collection<TikuDownloadStateListener> collection = listenerSnapshot();
            Iterator<TikuDownloadStateListener> iterator = collection.iterator();
            while (iterator.hasNext()) {
                TikuDownloadStateListener stateListener = iterator.next();
                if (stateListener != null) {
                    stateListener.onStart(taskInfo);
                }
            }
            if (controllerListener != null) {
                controllerListener.onStart(taskInfo);
            }
        }
    }

    private void callProgress() {
        if (!stateListenerMap.isEmpty()) {
            taskInfo.setDownloadSize(downloadSize);
            Collection<TikuDownloadStateListener> collection = listenerSnapshot();
            Iterator<TikuDownloadStateListener> iterator = collection.iterator();
            while (iterator.hasNext()) {
                TikuDownloadStateListener stateListener = iterator.next();
                if (stateListener != null) {
                    stateListener.onProgress(taskInfo);
                }
            }
            if (controllerListener != null) {
                controllerListener.onProgress(taskInfo);
            }
        }
    }

    private void callStoped() {
        if (!stateListenerMap.isEmpty()) {
            taskInfo.setDownloadSize(downloadSize);
            Collection<TikuDownloadStateListener> collection = listenerSnapshot();
            Iterator<TikuDownloadStateListener> iterator = collection.iterator();
            while (iterator.hasNext()) {
                TikuDownloadStateListener stateListener = iterator.next();
                if (stateListener != null) {
                    stateListener.onStop(taskInfo);
                }
            }
            if (controllerListener != null) {
                controllerListener.onStop(taskInfo);
            }
        }
    }

    private void callError() {
        if (!stateListenerMap.isEmpty()) {
            taskInfo.setDownloadSize(downloadSize);
            Collection<TikuDownloadStateListener> collection = listenerSnapshot();
            Iterator<TikuDownloadStateListener> iterator = collection.iterator();
            while (iterator.hasNext()) {
                TikuDownloadStateListener stateListener = iterator.next();
                if (stateListener != null) {
                    stateListener.onError(taskInfo);
                }
            }
            if (controllerListener != null) {
                controllerListener.onError(taskInfo);
            }
        }
    }

    private void callSuccessed() {
        if (!stateListenerMap.isEmpty()) {
            taskInfo.setDownloadSize(downloadSize);
            Collection<TikuDownloadStateListener> collection = listenerSnapshot();
            Iterator<TikuDownloadStateListener> iterator = collection.iterator();
            while (iterator.hasNext()) {
                TikuDownloadStateListener stateListener = iterator.next();
                if (stateListener != null) {
                    stateListener.onSuccess(taskInfo);
                }
            }
            if (controllerListener != null) {
                controllerListener.onSuccess(taskInfo);
            }
        }
    }

    /**
     * Run by the pool as a plain Runnable; its fields belong to that single run() call.
     */
    private class DownloadThread extends Thread {

        private URL url;

        private InputStream inputStream;

        private HttpURLConnection urlConn;

        private RandomAccessFile localFile;

        /**
         * Cleared by stopDownload() from another thread and read between chunks in run().
         */
        private boolean insideState = false;

        public DownloadThread() {
            insideState = true;
        }

        @Override
        public void run() {
            try {
                url = new URL(taskInfo.getUrl());
                urlConn = (HttpURLConnection) url.openConnection();
                // A connect that takes over 5 s, or a read that waits over 10 s for data, throws
                // and so ends the run in onError.
                urlConn.setConnectTimeout(5 * 1000);
                urlConn.setReadTimeout(10 * 1000);
                boolean isOk = openConnection();
                if (isOk) {
                    inputStream = urlConn.getInputStream();
                    byte[] buffer = new byte[4096];
                    int offset = 0;
                    // The read is done first, so after a stop one more chunk may be read and then
                    // dropped without being written.
                    while ((offset = inputStream.read(buffer)) != -1 && insideState) {
                        localFile.write(buffer, 0, offset);
                        downloadSize += offset;
                        // Fires once per chunk of at most 4096 bytes: a 10000-byte body gives at
                        // least three calls, for example 4096, 4096 and 1808.
                        callProgress();
                    }
                    pool.remove(downLoadThread);
                    // Example: with a Content-Length of 10000 and a stop after 8192 bytes, 8192 !=
                    // 10000, so the partial file is deleted and onStop fires instead of onSuccess.
                    if (downloadSize == totelSize) {
                        callSuccessed();
                    } else {
                        File file = new File(taskInfo.getLocalFilePath() + File.separator
                                + taskInfo.getLocalFileName());
                        if (file.exists()) {
                            file.delete();
                        }
                        callStoped();
                    }
                    // Reset so that a later start() begins a fresh run from zero.
                    isDownloading = false;
                    downloadSize = 0;
                    totelSize = 0;
                    downLoadThread = null;
                } else {
                    // Sends a failed size check or file creation to the catch below, so it is
                    // reported as onError like any other failure.
                    throw new IOException("connection could not be opened");
                }
            } catch (Exception e) {
                e.printStackTrace();
                pool.remove(downLoadThread);
                callError();
                isDownloading = false;
                downloadSize = 0;
                totelSize = 0;
                downLoadThread = null;
            } finally {
                // Each resource is closed in its own try, so a failure closing one still lets the
                // others close.
                try {
                    if (urlConn != null) {
                        urlConn.disconnect();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                try {
                    if (inputStream != null) {
                        inputStream.close();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                try {
                    if (localFile != null) {
                        localFile.close();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }

        public void stopDownload() {
            insideState = false;
        }

        /**
         * Needs a positive Content-Length (getContentLength() gives -1 when the length is unknown)
         * and a freshly created file. Otherwise it returns false, and run() reports onError.
         */
        private boolean openConnection() {
            long size = 0;
            boolean isOk = false;
            try {
                size = urlConn.getContentLength();
                Log.e("size", size + "--k");
                // getContentLength() gives -1 for bodies over Integer.MAX_VALUE bytes as well, so
                // those fail here too; newFile() runs only after the length check passes.
                if (size > 0 && newFile()) {
                    // Mode "rwd" writes each chunk's content through to storage before write()
                    // returns.
                    localFile = new RandomAccessFile(taskInfo.getLocalFilePath() + File.separator
                            + taskInfo.getLocalFileName(), "rwd");
                    // Stored both on the task and in totelSize, the value run() checks for
                    // success.
                    taskInfo.setTotalSize(size);
                    totelSize = size;
                    isOk = true;
                }
            } catch (Exception e) {
            }
            return isOk;
        }

    }

}
