/*
 * Keeps one static download controller for the app. The service creates it on the first onCreate
 * or onStart and shares it through getController(), which returns null before creation and after
 * onDestroy. onDestroy calls destory() and then stopAllTask() on it. Binding is unsupported.
 */
package download;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/**
 * 下载服务 持续的服务
 */

public class TikuImageDownloadService extends Service {

    private static TikuDownloadController controller = null;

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
        if (controller != null) {
            controller.destory();
            controller.stopAllTask();
        }
        controller = null;
    }

    public static synchronized TikuDownloadController getController() {
        return controller;
    }
}
