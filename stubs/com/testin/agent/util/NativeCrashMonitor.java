/*
 * Stand-in for the Testin Bugout SDK's native crash monitor (com.testin.agent.util): the SDK's
 * native library is not available, so native crashes are not watched.
 */
package com.testin.agent.util;

import android.content.Context;

public class NativeCrashMonitor {
    public static void start(Context context) {
        Logger.error("Native crash monitor not available.");
    }
}
