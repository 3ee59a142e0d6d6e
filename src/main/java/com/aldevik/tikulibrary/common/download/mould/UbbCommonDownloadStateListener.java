/*
 * Callback contract for download state changes; each of the five events receives the same
 * UbbCommonDownloadTaskInfo describing the affected task.
 */
package com.aldevik.tikulibrary.common.download.mould;

import com.aldevik.tikulibrary.common.download.model.UbbCommonDownloadTaskInfo;

/**
 * component : common
 * description：下载状态监听器
 */
public interface UbbCommonDownloadStateListener {


    void onStop(UbbCommonDownloadTaskInfo taskInfo);

    void onStart(UbbCommonDownloadTaskInfo taskInfo);

    void onProgress(UbbCommonDownloadTaskInfo taskInfo);

    void onError(UbbCommonDownloadTaskInfo taskInfo);

    void onSuccess(UbbCommonDownloadTaskInfo taskInfo);
}
