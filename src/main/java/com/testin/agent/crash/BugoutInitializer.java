/*
 * Starts the crash-reporting SDK. init spawns a worker thread that checks the required
 * permissions, loads the configuration, installs the Java crash handler and native monitor when
 * enabled, starts the module scheduler, registers activity lifecycle callbacks and then marks the
 * SDK initialized. Any exception there is logged and reported instead of reaching the app. The
 * optional session start runs on the caller's thread right after the worker starts, reading the
 * config as it stands at that moment.
 */
package com.testin.agent.crash;

import android.annotation.SuppressLint;
import android.app.Application;
import android.content.Context;
import android.os.Build;

import com.qamaster.android.QAMaster;
import com.testin.agent.Bugout;
import com.testin.agent.BugoutConfig;
import com.testin.agent.util.CommonUtil;
import com.testin.agent.util.Logger;
import com.testin.agent.util.NativeCrashMonitor;

/**
 * 初始化管理类
 */
public class BugoutInitializer {

    private void startServices(Context context) {
        ModuleScheduler.getInstance(context).start();
    }

    /**
     * Stops at the first missing permission, so only that one is logged. An empty permission list
     * passes.
     */
    private boolean checkPermissions(Context context) {
        for (String permission : BugoutConfig.permissions) {
            if (!CommonUtil.hasPermission(context, permission)) {
                Logger.error(permission + " is missing!!!");
                return false;
            }
        }

        return true;
    }

    @SuppressLint("NewApi")
    private class InitThread extends Thread {

        private Context context;

        private InitThread(Context context) {
            this.context = context;
        }

        @Override
        public void run() {

            try {
                if (!checkPermissions(context)) {
                    Logger.error("Bugout Init Failed.");
                    return;
                }

                Bugout.getInstance().loadConfig();
                if (Bugout.config.isOpenCrash()) {
                    Logger.info("Monitor java code crash.");
                    // CrashHandler.getInstance captures the current default handler before it is
                    // replaced here, so that handler is still called after a crash is reported.
                    Thread.setDefaultUncaughtExceptionHandler(CrashHandler.getInstance(context));
                }

                if (Bugout.config.isCollectNDKCrash()) {
                    Logger.info("Monitor native code crash.");
                    NativeCrashMonitor.start(context);
                }

                startServices(context);

                // Lifecycle callbacks need API 14. Older devices skip them and only log an error.
                if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH)
                    ((Application) Bugout.appContext).registerActivityLifecycleCallbacks(new LifecycleCallbacks());
                else
                    Logger.error("API Level is less than 14. App on background don't report data function can not be used!!!");

                Bugout.initialized = true;
                Logger.info("Bugout Init Successed");

            } catch (Exception e) {
                Logger.error("Bugout Init Failed. " + e.toString());
                CrashHandler.reportException(e);
            }

            super.run();
        }
    }


    public void init(Context context) {
        InitThread thread = new InitThread(context);
        thread.start();

        // Runs without waiting for the worker thread, so it reads the config before loadConfig on
        // that thread has necessarily finished.
        if(Bugout.config.isOpenQAMaster()) {
            Logger.info("QAMaster start.");
            QAMaster.startNewSession(context, Bugout.config.getAppKey(), CommonUtil.getAppId(context), Bugout.config.enableCloseOption());
        }
    }

}
