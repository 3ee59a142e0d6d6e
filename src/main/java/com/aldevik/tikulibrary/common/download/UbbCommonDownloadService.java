/*
 * Started service that owns one static download controller, created when the service is created or
 * started and handed out by getController. Binding is not supported, and getController returns
 * null before creation or after onDestroy.
 */
package com.aldevik.tikulibrary.common.download;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/**
 * 
 * Intent mIntent = new Intent(context, UbbCommonDownloadService.class);
 * context.startService(mIntent);
 * 
 * */
public class UbbCommonDownloadService extends Service {

    private static UbbCommonDownloadController controller;

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        if(controller == null){
            controller = new UbbCommonDownloadController();
        }
    }

    @Override
    public void onStart(Intent intent, int startId) {
        super.onStart(intent, startId);
        if(controller == null){
            controller = new UbbCommonDownloadController();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // destory runs before stopAllTask, so stopped tasks that report back can complete the
        // teardown once the list empties.
        if(controller != null){
            controller.destory();
            controller.stopAllTask();
        }
        controller = null;
    }

    public synchronized static UbbCommonDownloadController getController(){
        return controller;
    }

}
