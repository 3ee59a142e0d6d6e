/*
 * Stand-in for the aigestudio downloader's listener base (cn.aigestudio.downloader.interfaces):
 * every callback does nothing until overridden. DLManager calls them on the main thread.
 */
package cn.aigestudio.downloader.interfaces;

import java.io.File;

public class SimpleDListener {
    public void onPrepare() { }
    public void onStart(String fileName, String realUrl, int fileLength) { }
    public void onProgress(int total, int progress) { }
    public void onStop(int progress) { }
    public void onFinish(File file) { }
    public void onError(int status, String error) { }
}
