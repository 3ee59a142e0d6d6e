/*
 * Stand-in for the Testin Bugout crash SDK entry point (com.testin.agent.Bugout): init keeps the
 * app context and key, builds the config and runs the app's vendored BugoutInitializer.
 */
package com.testin.agent;

import android.content.Context;

import com.testin.agent.crash.BugoutInitializer;

public class Bugout {

    public static Context appContext;
    public static BugoutConfig config;
    public static volatile boolean initialized;
    private static Bugout instance;

    public static synchronized Bugout getInstance() {
        if (instance == null) instance = new Bugout();
        return instance;
    }

    public static void init(Context context, String appKey) {
        appContext = context.getApplicationContext();
        config = new BugoutConfig(appKey);
        new BugoutInitializer().init(context);
    }

    /** The switches are fixed in BugoutConfig: nothing to read. */
    public void loadConfig() {
    }
}
