/*
 * Downloads one URL into one local file on a thread from the controller's pool, writing from the
 * first byte into a freshly created file, and tells listeners of the start, each buffer written,
 * and then a stop, error or success. start must come first; stop only asks the running loop to
 * end. Keyed listeners and then the single controller listener receive the shared task info, whose
 * download size is refreshed before each notice. When a run ends its counters and thread field are
 * reset, so start can run the task again.
 */
package com.aldevik.tikulibrary.common.download;

import com.aldevik.tikulibrary.common.download.model.UbbCommonDownloadTaskInfo;
import com.aldevik.tikulibrary.common.download.mould.UbbCommonDownloadStateListener;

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

public class UbbCommonDownloader {
    private UbbCommonDownloadStateListener controllerListener;
    private HashMap<String, UbbCommonDownloadStateListener> stateListenerMap;
    private ThreadPoolExecutor pool;
    private DownloadThread downLoadThread = null;
    /**
     * Bytes written in the current run; copied into the task info before every notice and reset to
     * 0 when the run ends.
     */
    private long downloadSize = 0;
    /**
     * Content length the server reported for the current run; a run counts as a success only when
     * downloadSize equals it.
     */
    private long totelSize = 0;

    private boolean isDownloading = false;
    private UbbCommonDownloadTaskInfo taskInfo = null;

    /**
     * The pool comes from the controller and is shared by all of its downloaders.
     */
    public UbbCommonDownloader(UbbCommonDownloadTaskInfo taskInfo, ThreadPoolExecutor pool) {
        this.taskInfo = taskInfo;
        this.pool = pool;
        this.stateListenerMap = new HashMap<String, UbbCommonDownloadStateListener>();
    }

    /**
     * Called by the controller when the task leaves its list; the controller then skips this entry
     * because its task info is null. Removing the thread from the pool drops it only while it is
     * still queued; a run already executing is not interrupted.
     */
    public void release(){
        this.stateListenerMap.clear();
        this.stateListenerMap = null;
        if(downLoadThread != null){
            pool.remove(downLoadThread);
            downLoadThread = null;
            this.pool = null;
        }
        this.taskInfo = null;
    }

    public UbbCommonDownloadTaskInfo getTaskInfo() {
        return this.taskInfo;
    }

    public synchronized void addStateListener(String mouldKey , UbbCommonDownloadStateListener stateListener){
        if(mouldKey == null || stateListener == null){
            return;
        }
        this.stateListenerMap.put(mouldKey, stateListener);
    }

    public synchronized void removeStateListener(String mouldKey){
        if(mouldKey == null){
            return;
        }
        if(stateListenerMap.containsKey(mouldKey)){
            stateListenerMap.remove(mouldKey);
        }
    }

    public void setControllerListener(UbbCommonDownloadStateListener controllerListener) {
        this.controllerListener = controllerListener;
    }

    public boolean isDownloading() {
        return this.isDownloading;
    }

    /**
     * Does nothing while a run exists. callStarted runs on the caller's thread before the run is
     * queued, so onStart comes before any progress notice of that run.
     */
    public void start(){
        if(downLoadThread == null){
            isDownloading = true;
            callStarted();
            downLoadThread = new DownloadThread();
            pool.execute(downLoadThread);
        }
    }

    /**
     * Only clears the flag the read loop checks; the run ends after its current read returns and
     * reports stop unless every byte had already arrived.
     */
    public void stop(){
        if(downLoadThread != null){
            isDownloading = false;
            downLoadThread.stopDownload();
        }
    }

    /**
     * Deletes any old file, makes missing folders and creates an empty file, so each run writes
     * from offset 0. Returns false when the task info, path or name is null, or on an IOException.
     */
    private boolean newFile(){
        try {
            if(taskInfo != null &&taskInfo.getLocalFilePath() != null && taskInfo.getLocalFileName() != null) {
                String filePath = taskInfo.getLocalFilePath() + File.separator + taskInfo.getLocalFileName();
                File pathFile = new File(taskInfo.getLocalFilePath());
                File file = new File(filePath);
                if(file.exists()){
                    file.delete();
                }
                if (!pathFile.exists()){
                    pathFile.mkdirs();
                }
                if(!file.exists()){
                    file.createNewFile();
                }
                return true;

            } else {
                return false;
            }

        } catch (IOException e) {
            return false;
        }
    }


    /**
     * Snapshot taken under the downloader lock, so listeners added or removed during a notice do
     * not disturb the iteration.
     */
    private synchronized Collection<UbbCommonDownloadStateListener> copyListeners(){
        return new ArrayList<UbbCommonDownloadStateListener>(stateListenerMap.values());
    }

    /**
     * Every call* method returns early only when neither a keyed listener nor the controller
     * listener is registered.
     */
    private void callStarted(){
        if(stateListenerMap.isEmpty() && controllerListener == null){
            return;
        }
        taskInfo.setDownloadSize(downloadSize);
        Collection<UbbCommonDownloadStateListener> collection = copyListeners();
        Iterator<UbbCommonDownloadStateListener> iterator = collection.iterator();
        UbbCommonDownloadStateListener listener = null;
        while(iterator.hasNext()){
            listener = iterator.next();
            if(listener != null){
                listener.onStart(taskInfo);
            }
        }
        // In every call* method the controller listener comes after the keyed ones; on stop, error
        // or success it releases this downloader, which nulls taskInfo and the listener map.
        if(controllerListener!=null){
            controllerListener.onStart(taskInfo);
        }
    }

    private void callProgress(){
        if(stateListenerMap.isEmpty() && controllerListener == null){
            return;
        }
        taskInfo.setDownloadSize(downloadSize);
        Collection<UbbCommonDownloadStateListener> collection = copyListeners();
        Iterator<UbbCommonDownloadStateListener> iterator = collection.iterator();
        UbbCommonDownloadStateListener listener = null;
        while(iterator.hasNext()){
            listener = iterator.next();
            if(listener != null){
                listener.onProgress(taskInfo);
            }
        }
        if(controllerListener!=null){
            controllerListener.onProgress(taskInfo);
        }
    }

    private void callStoped(){
        if(stateListenerMap.isEmpty() && controllerListener == null){
            return;
        }
        taskInfo.setDownloadSize(downloadSize);
        Collection<UbbCommonDownloadStateListener> collection = copyListeners();
        Iterator<UbbCommonDownloadStateListener> iterator = collection.iterator();
        UbbCommonDownloadStateListener listener = null;
        while(iterator.hasNext()){
            listener = iterator.next();
            if(listener != null){
                listener.onStop(taskInfo);
            }
        }
        if(controllerListener!=null){
            controllerListener.onStop(taskInfo);
        }
    }

    private void callError(){
        if(stateListenerMap.isEmpty() && controllerListener == null){
            return;
        }
        taskInfo.setDownloadSize(downloadSize);
        Collection<UbbCommonDownloadStateListener> collection = copyListeners();
        Iterator<UbbCommonDownloadStateListener> iterator = collection.iterator();
        UbbCommonDownloadStateListener listener = null;
        while(iterator.hasNext()){
            listener = iterator.next();
            if(listener != null){
                listener.onError(taskInfo);
            }
        }
        if(controllerListener!=null){
            controllerListener.onError(taskInfo);
        }
    }

    private void callSuccessed(){
        if(stateListenerMap.isEmpty() && controllerListener == null){
            return;
        }
        taskInfo.setDownloadSize(downloadSize);
        Collection<UbbCommonDownloadStateListener> collection = copyListeners();
        Iterator<UbbCommonDownloadStateListener> iterator = collection.iterator();
        UbbCommonDownloadStateListener listener = null;
        while(iterator.hasNext()){
            listener = iterator.next();
            if(listener != null){
                listener.onSuccess(taskInfo);
            }
        }
        if(controllerListener!=null){
            controllerListener.onSuccess(taskInfo);
        }
    }

    private class DownloadThread extends Thread{
        private URL url;
        private HttpURLConnection urlConn;
        private RandomAccessFile localFile;
        private InputStream inputStream;
        /**
         * volatile so that stopDownload, called from another thread, is seen by the read loop.
         */
        private volatile boolean insideState = false;
        public DownloadThread() {
            this.insideState = true;
        }

        @Override
        public void run() {
            try {
                this.url = new URL(taskInfo.getUrl());
                this.urlConn = (HttpURLConnection) url.openConnection();
                // Connect waits up to 5 s and each read up to 10 s; a timeout throws and ends in
                // onError.
                this.urlConn.setConnectTimeout(5000);
                this.urlConn.setReadTimeout(10000);
                boolean openState = openConnection();
                if(openState){
                    inputStream = urlConn.getInputStream();
                    byte[] bs = new byte[1024*4];
                    int length = -1;
                    // The flag is tested after each read, so a stop discards the buffer just read.
                    // Example: a length of 10000 arriving as 4096, 4096 and 1808 bytes gives
                    // downloadSize 10000 and onSuccess; a stop after the first buffer leaves 4096
                    // and gives onStop.
                    while((length = inputStream.read(bs)) != -1 && insideState){
                        localFile.write(bs, 0, length);
                        downloadSize += length;
                        callProgress();
                    }
                    pool.remove(downLoadThread);
                    if(downloadSize == totelSize){
                        callSuccessed();
                    }else{
                        callStoped();
                    }
                    // Reset only after the notice, so listeners see the final size; clearing
                    // downLoadThread lets start launch a new run.
                    isDownloading = false;
                    downloadSize = 0;
                    totelSize = 0;
                    downLoadThread = null;
                }else{
                    // Sent to the catch so a failed open is reported through onError like any
                    // other failure.
                    throw new IOException("Connection could not be opened");
                }
            } catch (Exception e) {
                pool.remove(downLoadThread);
                callError();
                isDownloading = false;
                downloadSize = 0;
                totelSize = 0;
                downLoadThread = null;
            } finally{
                // Each resource is closed in its own try, so one failure does not keep the others
                // open.
                try {
                    if(urlConn!=null){
                        urlConn.disconnect();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                try {
                    if(inputStream!=null){
                        inputStream.close();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                try {
                    if(localFile != null){
                        localFile.close();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }

        public void stopDownload(){
            this.insideState = false;
        }

        /**
         * Reading the content length sends the request. A length of 0, or -1 when the server sends
         * none or it exceeds the int range, fails the open; otherwise the file is recreated and
         * opened in rwd mode, which writes each content change synchronously to the storage
         * device.
         */
        private boolean openConnection() {
            try {
                long newTotalSize = urlConn.getContentLength();
                if(newTotalSize <= 0){
                    return false;
                } else {
                    //新建文件
                    boolean isHasFile = newFile();
                    if(isHasFile){
                        localFile = new RandomAccessFile( taskInfo.getLocalFilePath()+ File.separator + taskInfo.getLocalFileName(), "rwd");
                        taskInfo.setTotalSize(newTotalSize);
                        totelSize = newTotalSize;
                        return true;
                    }else{
                        return false;
                    }
                }

            } catch (Exception e) {
                return false;
            }
        }
    }
}
