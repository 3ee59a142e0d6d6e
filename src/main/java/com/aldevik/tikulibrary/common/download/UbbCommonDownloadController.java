/*
 * Keeps a list of downloaders, one per requested file, runs them on a shared pool and lets callers
 * find a task by its URL, folder and file name to start, stop or watch it. addTask only registers
 * a task; startTask must then be called with the same three strings to run it. Each downloader
 * reports back through the inner listener, which drops the task from the list when it stops, fails
 * or succeeds. The public methods and that listener all lock this controller, so the list is
 * changed by one thread at a time.
 */
package com.aldevik.tikulibrary.common.download;

import android.text.TextUtils;
import android.util.Log;

import com.aldevik.tikulibrary.common.download.model.UbbCommonDownloadTaskInfo;
import com.aldevik.tikulibrary.common.download.mould.UbbCommonDownloadStateListener;

import java.io.File;
import java.util.ArrayList;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class UbbCommonDownloadController {

    /**
     * Null after a teardown, and addTask recreates it; a downloader leaves it only through the
     * listener's remove, or through stopAllTask when the entry is null.
     */
    private ArrayList<UbbCommonDownloader> taskList = new ArrayList<UbbCommonDownloader>();
    /**
     * One listener shared by every downloader this controller creates.
     */
    private TaskStateListener controllerListener;
    private final int MAX_DOWNLOADING_TASK=5;
    private ThreadPoolExecutor pool;
    /**
     * Set by destory while tasks remain, so that the listener's last removal finishes the
     * teardown; init clears it again.
     */
    private boolean isDestory = false;

    public UbbCommonDownloadController(){
        init();
    }

    private void init() {
        this.isDestory = false;
        // Five threads run downloads at once and up to 2000 more wait in the queue; a further
        // execute is refused by the pool's default policy with RejectedExecutionException. Core
        // and maximum sizes are equal, so the 30-second keep-alive never ends a thread here.
        pool = new ThreadPoolExecutor(MAX_DOWNLOADING_TASK, MAX_DOWNLOADING_TASK, 30, TimeUnit.SECONDS, new ArrayBlockingQueue<Runnable>(2000));
        controllerListener = new TaskStateListener();
    }

    /**
     * Tears down at once only when no task is listed; otherwise it only sets the flag, and the
     * pool and list are released when the listener removes the last task.
     */
    public void destory() {
        if (taskList != null && taskList.size() == 0) {
            Log.e("无任务释放", "无任务释放");
            this.taskList = null;
            this.pool.shutdown();
            this.pool = null;
            this.controllerListener = null;
        }
        this.isDestory = true;
    }

    /**
     * Returns 0 when a listed task has the same URL, or the same folder and file name, -1 when the
     * target file already exists, and 1 when the task may be added. Example: a new URL aimed at an
     * existing file gives -1, and an already listed URL gives 0 even if its file is absent.
     */
    public synchronized int getState(String downloadUrl , String localFilePath , String localFileName){
        int state = 1;
        // The file-exists check runs whether or not any task is listed.
        if (taskList != null && taskList.size()!=0 ) {
            UbbCommonDownloadTaskInfo taskInfo = null;
            for(UbbCommonDownloader downloader : taskList){
                if(downloader == null || downloader.getTaskInfo() == null){
                    continue;
                }
                taskInfo = downloader.getTaskInfo();
                if (taskInfo != null && taskInfo.getUrl() != null && taskInfo.getUrl().equals(downloadUrl)){
                    return 0;
                }

                if (taskInfo != null && taskInfo.getLocalFilePath() != null && taskInfo.getLocalFilePath().equals(localFilePath) && taskInfo != null && taskInfo.getLocalFileName() != null && taskInfo.getLocalFileName().equals(localFileName)){
                    return 0;
                }

            }
        }
        // Joins path and name with File.separator, as the downloader does.
        File file = new File(localFilePath + File.separator + localFileName);
        if(file.exists()){
            return -1;
        }else{
            return state;
        }
    }

    /**
     * Returns -2 for a null or empty folder or name, otherwise the getState code; only on 1 is a
     * downloader created and listed, and it stays idle until startTask.
     */
    public synchronized int addTask(String downloadUrl , String localFilePath , String localFileName) {
        if(localFilePath == null || TextUtils.isEmpty(localFilePath)||localFileName == null || TextUtils.isEmpty(localFileName)){
            return -2;//文件路径不合法
        }
        // After a teardown the list is null, so the pool and listener are rebuilt and the destroy
        // flag cleared before the task is added.
        if(taskList == null){
            taskList = new ArrayList<UbbCommonDownloader>();
            init();
        }
        int state = getState(downloadUrl, localFilePath, localFileName);
        if(state != 1){
            return state;
        }else{
            UbbCommonDownloadTaskInfo taskInfo = new UbbCommonDownloadTaskInfo();
            taskInfo.setUrl(downloadUrl);
            taskInfo.setLocalFilePath(localFilePath);
            taskInfo.setLocalFileName(localFileName);
            UbbCommonDownloader downloader = new UbbCommonDownloader(taskInfo, pool);
            downloader.setControllerListener(controllerListener);
            taskList.add(downloader);
            return state;
        }
    }

    /**
     * Since getState refuses a second task sharing the URL or the folder and name, at most one
     * listed task matches all three strings. Returns true on a match even if the task already
     * runs, because the downloader then ignores start.
     */
    public synchronized boolean startTask(String downloadUrl , String localFilePath , String localFileName){

        if(taskList == null || taskList.size() == 0 || downloadUrl == null|| localFilePath == null|| localFileName == null){
            return false;
        }
        UbbCommonDownloadTaskInfo taskInfo = null;
        for(int i = taskList.size() - 1 ; i >= 0 ; i--){
            UbbCommonDownloader downloader = taskList.get(i);

            if(downloader == null || downloader.getTaskInfo() == null){
                continue;
            }
            taskInfo = downloader.getTaskInfo();

            if ( taskInfo != null && taskInfo.getUrl() != null && taskInfo.getUrl().equals(downloadUrl) && taskInfo != null && taskInfo.getLocalFilePath() != null && taskInfo.getLocalFilePath().equals(localFilePath) && taskInfo != null && taskInfo.getLocalFileName() != null && taskInfo.getLocalFileName().equals(localFileName) ){

                downloader.start();
                return true;
            }
        }
        return false;
    }

    /**
     * Returns true for any matching task, even one that is not running; the task leaves the list
     * only once its thread ends and reports back to the listener.
     */
    public synchronized boolean stopTask(String downloadUrl , String localFilePath , String localFileName){
        if(taskList == null || taskList.size() == 0 || downloadUrl == null|| localFilePath == null|| localFileName == null){
            return false;
        }
        UbbCommonDownloadTaskInfo taskInfo = null;
        for(int i = taskList.size() - 1 ; i >= 0 ; i--){
            UbbCommonDownloader downloader = taskList.get(i);
            if(downloader == null || downloader.getTaskInfo() == null){
                continue;
            }
            taskInfo = downloader.getTaskInfo();
            if ( taskInfo != null && taskInfo.getUrl() != null && taskInfo.getUrl().equals(downloadUrl) && taskInfo != null && taskInfo.getLocalFilePath() != null && taskInfo.getLocalFilePath().equals(localFilePath) && taskInfo != null && taskInfo.getLocalFileName() != null && taskInfo.getLocalFileName().equals(localFileName) ){
                if(downloader.isDownloading()){
                    downloader.stop();
                }
                return true;
            }
        }
        return false;
    }

    /**
     * Counts down so that removing a null entry does not shift the entries still to be visited.
     */
    public synchronized void stopAllTask(){
        if(taskList == null || taskList.size() == 0){
            return;
        }
        for(int i = taskList.size() - 1 ; i >= 0 ; i--){
            UbbCommonDownloader downloader = taskList.get(i);
            if(downloader != null){
                if(downloader.isDownloading()){
                    downloader.stop();
                }
            }else{
                taskList.remove(i);
            }
        }
    }

    /**
     * A second listener under the same key replaces the first, and the key is what
     * removeStateListener uses to drop it.
     */
    public synchronized boolean addStateListener(String listenerKey , String downloadUrl , String localFilePath , String localFileName ,UbbCommonDownloadStateListener listener){
        if(taskList == null || taskList.size() == 0 || listenerKey == null || downloadUrl == null|| localFilePath == null|| localFileName == null || listener == null){
            return false;
        }

        UbbCommonDownloadTaskInfo taskInfo = null;
        for(UbbCommonDownloader downloader : taskList){

            if(downloader == null || downloader.getTaskInfo() == null){
                continue;
            }
            taskInfo = downloader.getTaskInfo();
            if ( taskInfo != null && taskInfo.getUrl() != null && taskInfo.getUrl().equals(downloadUrl) && taskInfo != null && taskInfo.getLocalFilePath() != null && taskInfo.getLocalFilePath().equals(localFilePath) && taskInfo != null && taskInfo.getLocalFileName() != null && taskInfo.getLocalFileName().equals(localFileName) ){
                downloader.addStateListener(listenerKey,listener);
                return true;
            }
        }
        return false;
    }

    /**
     * Returns true whenever a task matches, whether or not a listener was stored under the key.
     */
    public synchronized boolean removeStateListener(String listenerKey , String downloadUrl , String localFilePath , String localFileName){
        if(taskList == null || taskList.size() == 0 || listenerKey == null || downloadUrl == null|| localFilePath == null|| localFileName == null){
            return false;
        }
        UbbCommonDownloadTaskInfo taskInfo = null;
        for(UbbCommonDownloader downloader : taskList){

            if(downloader == null || downloader.getTaskInfo() == null){
                continue;
            }
            taskInfo = downloader.getTaskInfo();
            if ( taskInfo != null && taskInfo.getUrl() != null && taskInfo.getUrl().equals(downloadUrl) && taskInfo != null && taskInfo.getLocalFilePath() != null && taskInfo.getLocalFilePath().equals(localFilePath) && taskInfo != null && taskInfo.getLocalFileName() != null && taskInfo.getLocalFileName().equals(localFileName)){
                downloader.removeStateListener(listenerKey);
                return true;
            }
        }
        return false;
    }

    /**
     * Returns copies holding URL, folder, name and both sizes, so callers read a snapshot while
     * the download thread keeps updating the live info.
     */
    public synchronized ArrayList<UbbCommonDownloadTaskInfo> getAllTaskInfo(){
        ArrayList<UbbCommonDownloadTaskInfo> infos = new ArrayList<UbbCommonDownloadTaskInfo>();
        UbbCommonDownloadTaskInfo info = null;
        UbbCommonDownloadTaskInfo baseInfo = null;
        if(taskList == null){
            return infos;
        }
        for(UbbCommonDownloader downloader : taskList){

            if(downloader == null || downloader.getTaskInfo() == null){
                continue;
            }
            baseInfo = downloader.getTaskInfo();
            info = new UbbCommonDownloadTaskInfo();
            info.setUrl(baseInfo.getUrl());
            info.setLocalFilePath(baseInfo.getLocalFilePath());
            info.setLocalFileName(baseInfo.getLocalFileName());
            info.setDownloadSize(baseInfo.getDownloadSize());
            info.setTotalSize(baseInfo.getTotalSize());
            infos.add(info);
        }
        return infos;
    }

    /**
     * Runs on the download thread and takes the controller lock while it modifies taskList.
     */
    private class TaskStateListener implements UbbCommonDownloadStateListener {

        /**
         * Start and progress need no bookkeeping; only the three end states remove the task.
         */
        @Override
        public void onStart(UbbCommonDownloadTaskInfo info) {

        }

        @Override
        public void onProgress(UbbCommonDownloadTaskInfo info) {

        }

        @Override
        public void onStop(UbbCommonDownloadTaskInfo info) {
            remove(info);
        }

        @Override
        public void onError(UbbCommonDownloadTaskInfo info) {
            remove(info);
        }

        @Override
        public void onSuccess(UbbCommonDownloadTaskInfo info) {
            remove(info);
        }


        /**
         * Reached from onStop, onError or onSuccess after the downloader has notified its keyed
         * listeners. Matches on all three strings, releases and drops that downloader, then
         * finishes a pending teardown if destory was called and this was the last task.
         */
        private void remove(UbbCommonDownloadTaskInfo info){
            if(info == null || info.getUrl()==null ||info.getLocalFilePath() == null || info.getLocalFileName() == null){
                return;
            }
            synchronized (UbbCommonDownloadController.this) {
            // A null list means the controller was already torn down, so the report is ignored.
            if(taskList == null || taskList.size() == 0 ){
                return;
            }

            UbbCommonDownloadTaskInfo cInfo = null;
            for(int i = taskList.size() -1 ; i >=0 ; i--){
                UbbCommonDownloader downloader = taskList.get(i);
                if(downloader == null || downloader.getTaskInfo() == null){
                    continue;
                }
                cInfo = downloader.getTaskInfo();
                if(cInfo.getUrl() != null && cInfo.getUrl().equals(info.getUrl()) && cInfo.getLocalFilePath() != null && cInfo.getLocalFilePath().equals(info.getLocalFilePath()) && cInfo.getLocalFileName() != null && cInfo.getLocalFileName().equals(info.getLocalFileName())){
                    // Release clears the downloader's listeners and task info; its keyed listeners
                    // were called before this one, so they have already seen the final info.
                    downloader.release();
                    taskList.remove(i);
                    if (isDestory && taskList != null && taskList.size() == 0) {
                        Log.e("有任务释放", "有任务释放");
                        taskList = null;
                        pool.shutdown();
                        pool = null;
                        controllerListener = null;
                    }
                    return ;
                }
            }
            }
        }

    }

}
