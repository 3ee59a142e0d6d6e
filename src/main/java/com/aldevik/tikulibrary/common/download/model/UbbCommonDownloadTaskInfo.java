/*
 * Holds one download task's state: the source url, the target folder and file name kept as
 * separate fields, and progress as bytes done against bytes in total. Plain mutable bean; nothing
 * ties downloadSize to totalSize, so a caller computing a ratio must handle a totalSize of 0.
 */
package com.aldevik.tikulibrary.common.download.model;

/**
 * One download task as the controller reports it: source url, target folder and name, bytes done and total.
 */
public class UbbCommonDownloadTaskInfo {
    private String url;
    /**
     * Folder only; the file name is kept separately in localFileName.
     */
    private String localFilePath;
    private String localFileName;
    /**
     * Bytes written so far, in the same unit as totalSize.
     */
    private long downloadSize;
    private long totalSize;

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getLocalFilePath() {
        return localFilePath;
    }

    public void setLocalFilePath(String localFilePath) {
        this.localFilePath = localFilePath;
    }

    public String getLocalFileName() {
        return localFileName;
    }

    public void setLocalFileName(String localFileName) {
        this.localFileName = localFileName;
    }

    public long getDownloadSize() {
        return downloadSize;
    }

    public void setDownloadSize(long downloadSize) {
        this.downloadSize = downloadSize;
    }

    public long getTotalSize() {
        return totalSize;
    }

    public void setTotalSize(long totalSize) {
        this.totalSize = totalSize;
    }
}
