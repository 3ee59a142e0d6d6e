/*
 * A background thread that builds a type-10 report from a crash message and either sends it
 * through CrashHandler.sendRecord (report mode 0) or only saves it locally (mode 1). Both paths
 * leave crashHandler.reported true, which ends sendSync's wait.
 */
package com.testin.agent.crash;

import com.testin.agent.data.ReportData;
import com.testin.agent.util.DeviceUtil;
import com.testin.agent.util.ReportUtil;

class ReportThread extends Thread {

    final CrashHandler crashHandler;
    final String message;
    final int errorCode;
    final String extra;

    ReportThread(CrashHandler crashHandler, int errorCode, String message, String extra) {
        this.crashHandler = crashHandler;
        this.errorCode = errorCode;
        this.message = message;
        this.extra = extra;
    }

    @Override
    public void run() {

        ReportData data = ReportUtil.createReport(crashHandler.context, errorCode, 10, "", message, extra);
        switch (DeviceUtil.getReportMode(crashHandler.context)) {
            case 0:
                crashHandler.sendRecord(data);
                break;

            case 1:
                // Errors from saving are reported separately, and the finally block still sets
                // reported so the waiting caller is released.
                try{
                    ReportUtil.saveReport(crashHandler.context, data);
                }catch (Exception e) {
                    crashHandler.reportException(e);
                }finally {
                    crashHandler.reported = true;
                }

                break;
        }
        super.run();
    }
}
