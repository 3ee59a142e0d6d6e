/*
 * Stand-in for the Testin Bugout SDK's module scheduler (com.testin.agent.crash): start() sends
 * reports stored by earlier runs on a background thread; one that can't be sent stays stored.
 */
package com.testin.agent.crash;

import android.content.Context;

public class ModuleScheduler {

    private static ModuleScheduler instance;
    private final Context context;

    private ModuleScheduler(Context context) {
        this.context = context;
    }

    public static synchronized ModuleScheduler getInstance(Context context) {
        if (instance == null) instance = new ModuleScheduler(context);
        return instance;
    }

    public void start() {
        CrashHandler.getInstance(context).sendAsync(0, null, null);
    }
}
