/*
 * Stand-in for the Testin Bugout SDK's logger (com.testin.agent.util).
 */
package com.testin.agent.util;

import android.util.Log;

public class Logger {
    public static void error(String msg) { Log.e("Bugout", msg); }
    public static void info(String msg) { Log.i("Bugout", msg); }
}
