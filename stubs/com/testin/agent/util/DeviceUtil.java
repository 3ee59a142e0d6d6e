/*
 * Stand-in for the Testin Bugout SDK's device settings (com.testin.agent.util.DeviceUtil):
 * report mode 0 sends (and stores what can't be sent), 1 only stores.
 */
package com.testin.agent.util;

import android.content.Context;

public class DeviceUtil {

    public static int getTimeout(Context context) {
        return 10000;
    }

    public static int getReportMode(Context context) {
        return Integer.getInteger("bugout.reportMode", 0);
    }
}
