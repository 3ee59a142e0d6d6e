/*
 * Plain mutable record of one download: source URL, local path and file name, the amount
 * downloaded against the total, and a state code. It holds no logic, and its setters accept any
 * value.
 */
package download.model;

/**
 * 下载任务信息
 */
public class TikuDownloadTaskInfo {

    private String url;

    private String localFilePath;

    private String localFileName;

    /**
     * Starts at zero, like totalSize; nothing here keeps it at or below totalSize.
     */
    private long downloadSize;

    private long totalSize;

    /** 状态：见 TikuDownloadConstant.StateTag，0 为就绪 */
    private int state;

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

    public int getState() {
        return state;
    }

    /**
     * A new instance holds state 0 until this is called, since the int field starts at zero.
     */
    public void setState(int state) {
        this.state = state;
    }
}
