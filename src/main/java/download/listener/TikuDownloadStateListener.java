/*
 * Callbacks a downloader fires at each stage of a download, each receiving the shared task info.
 */
package download.listener;

import download.model.TikuDownloadTaskInfo;

public interface TikuDownloadStateListener {

    void onStart(TikuDownloadTaskInfo taskInfo);

    void onProgress(TikuDownloadTaskInfo taskInfo);

    void onStop(TikuDownloadTaskInfo taskInfo);

    void onSuccess(TikuDownloadTaskInfo taskInfo);

    void onError(TikuDownloadTaskInfo taskInfo);
}
