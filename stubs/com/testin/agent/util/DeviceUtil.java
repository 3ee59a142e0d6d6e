/*
 * Stand-in for the Testin Bugout SDK's device settings (com.testin.agent.util.DeviceUtil):
 * report mode 0: send, and store what can't be sent.
 */
package com.testin.agent.util;

import android.content.Context;

public class DeviceUtil {

    public static int getTimeout(Context context) {
        return 10000;
    }

    public static int getReportMode(Context context) {
        return 0;
    }
}
