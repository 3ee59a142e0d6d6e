/*
 * Stand-in for the Testin Bugout SDK's background report thread (com.testin.agent.crash): a null
 * message only retries the stored reports, otherwise it builds a type 11 (exception) report and
 * sends it through the crash handler.
 */
package com.testin.agent.crash;

import com.testin.agent.data.ReportStore;
import com.testin.agent.model.ReportPayload;
import com.testin.agent.util.ReportUtil;
import com.testin.agent.util.UrlUtil;

import org.json.JSONArray;
import org.json.JSONObject;

class AsyncReportThread extends Thread {

    private final CrashHandler crashHandler;
    private final int level;
    private final String message;
    private final String data;

    AsyncReportThread(CrashHandler crashHandler, int level, String message, String data) {
        this.crashHandler = crashHandler;
        this.level = level;
        this.message = message;
        this.data = data;
    }

    @Override
    public void run() {
        if (message != null) {
            crashHandler.sendRecord(ReportUtil.createReport(crashHandler.context, level, 11, "", message, data));
            return;
        }
        ReportStore store = new ReportStore(crashHandler.context);
        ReportPayload stored = store.getStoredPayload();
        if (stored == null || !UrlUtil.isNetworkAvailable(crashHandler.context)) return;
        String line = HttpClient.post(UrlUtil.getUrl("/cpi/crash"), new JSONArray().put(stored.toJson()).toString(), "submore", 30000);
        try {
            if (line != null && !line.isEmpty() && new JSONObject(line).getInt("en") == 0) {
                store.deleteStored(-1);
                return;
            }
        } catch (Exception ignored) {
        }
        store.updateStored(-1);
    }
}
