/*
 * Abstract application base that publishes itself as a static instance in onCreate. Startup then
 * runs in a fixed order: crash handler, the subclass's image loader, then LitePal.
 */
package com.aldevik.common.commapp;

import android.support.multidex.MultiDexApplication;

import org.litepal.LitePalApplication;

/**
 * 基本app
 *
 */
public abstract class BaseApp extends MultiDexApplication {
    private final static String TAG = "BaseApp";
    private static BaseApp myApp;

    public static BaseApp getInstance() {
        // Returns null until onCreate has run.
        return myApp;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Set before the init calls, so code they run can already reach getInstance().
        myApp = this;
        initCrashHandler();
        initImageLoader();
        LitePalApplication.initialize(this);
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
    }

    /****
     * 初始化 容器防崩溃管理
     */
    private void initCrashHandler(){
        CrashHandler crash = CrashHandler.getInstance();
        crash.init();
    }

    /**
     * 获取崩溃异常错误数据
     * @param throwable
     */
    public abstract void onCrash(Throwable throwable);

    /***
     * 初始化图片加载器
     */
   public abstract void initImageLoader();

}
