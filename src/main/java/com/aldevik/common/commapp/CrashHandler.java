package com.aldevik.common.commapp;

/**
 * 容器防崩溃管理: installed by BaseApp as the default uncaught-exception handler; every crash is
 * handed to the app's BaseApp.onCrash.
 */
public class CrashHandler implements Thread.UncaughtExceptionHandler {

    private static CrashHandler instance;

    public static synchronized CrashHandler getInstance() {
        if (instance == null) {
            instance = new CrashHandler();
        }
        return instance;
    }

    public void init() {
        Thread.setDefaultUncaughtExceptionHandler(this);
    }

    @Override
    public void uncaughtException(Thread thread, Throwable throwable) {
        BaseApp app = BaseApp.getInstance();
        if (app != null) {
            app.onCrash(throwable);
        }
    }
}
