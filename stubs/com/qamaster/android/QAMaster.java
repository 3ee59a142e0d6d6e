/*
 * Stand-in for the Testin QAMaster SDK (com.qamaster.android.QAMaster): a session is only
 * recorded and logged here; nothing leaves the machine.
 */
package com.qamaster.android;

import android.content.Context;
import android.util.Log;

public class QAMaster {

    public static void startNewSession(Context context, String key, String id, boolean closeOption) {
        Log.i("QAMaster", "session started for " + id);
    }
}
