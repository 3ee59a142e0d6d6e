/*
 * Stand-in for the Testin Bugout SDK's helpers (com.testin.agent.util.CommonUtil).
 */
package com.testin.agent.util;

import android.content.Context;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.testin.agent.Bugout;

import java.io.PrintWriter;
import java.io.StringWriter;

public class CommonUtil {

    public static boolean hasPermission(Context context, String permission) {
        return context.getPackageManager().checkPermission(permission, context.getPackageName()) == PackageManager.PERMISSION_GRANTED;
    }

    public static String getAppId(Context context) {
        return context.getPackageName();
    }

    public static boolean isWifi() {
        ConnectivityManager cm = (ConnectivityManager) Bugout.appContext.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        return info != null && info.isConnected() && info.getType() == ConnectivityManager.TYPE_WIFI;
    }

    public static String getStackTrace(Throwable t) {
        StringWriter sw = new StringWriter();
        t.printStackTrace(new PrintWriter(sw));
        return sw.toString();
    }

    /** The time of the latest report: nothing here reads it. */
    public static void updateTime(Long time) {
    }
}
