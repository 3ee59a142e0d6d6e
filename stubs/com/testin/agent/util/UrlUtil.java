/*
 * Stand-in for the Testin Bugout SDK's addresses (com.testin.agent.util.UrlUtil): reports go to a
 * collector on this machine (system property bugout.server); when none listens they are stored.
 */
package com.testin.agent.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class UrlUtil {

    public static boolean isNetworkAvailable(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    public static String getUrl(String path) {
        return System.getProperty("bugout.server", "http://127.0.0.1:9") + path;
    }
}
