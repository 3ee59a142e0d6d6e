/*
 * Reports crashes and SDK-internal errors to a server endpoint. As the default uncaught-exception
 * handler, it sends the crash synchronously through a ReportThread, which calls back into
 * sendRecord, and then hands off to a user handler or the previous default handler. sendRecord
 * either stores the report locally or posts it together with one stored payload, and always
 * finishes by setting reported, the flag sendSync waits on. reportException posts a stack trace
 * and swallows its own errors.
 */
package com.testin.agent.crash;

import android.content.Context;
import android.text.TextUtils;

import com.testin.agent.Bugout;
import com.testin.agent.BugoutUncaughtExceptionHandler;
import com.testin.agent.data.ReportData;
import com.testin.agent.data.ReportStore;
import com.testin.agent.model.ReportPayload;
import com.testin.agent.util.CommonUtil;
import com.testin.agent.util.DeviceUtil;
import com.testin.agent.util.ReportUtil;
import com.testin.agent.util.UrlUtil;

import org.json.JSONArray;
import org.json.JSONObject;

public class CrashHandler implements Thread.UncaughtExceptionHandler {
    public static BugoutUncaughtExceptionHandler userHandler;
    private static CrashHandler instance;
    Context context;
    /**
     * Written by report threads and polled by sendSync on another thread, hence volatile. Once
     * true, it stays true.
     */
    volatile boolean reported = false;
    boolean reportDisabled = false;
    private Thread.UncaughtExceptionHandler defaultHandler;

    private CrashHandler(Context context) {
        this.context = context;
        defaultHandler = Thread.getDefaultUncaughtExceptionHandler();
    }

    /**
     * Only the first call's context is kept, and later contexts are ignored.
     */
    public static CrashHandler getInstance(Context context) {
        if (instance == null) instance = new CrashHandler(context);
        return instance;
    }

    void sendRecord(ReportData data) {
        ReportPayload payload = new ReportPayload();
        ReportStore reportStore = new ReportStore(context);
        ReportPayload storePayload = reportStore.getStoredPayload();
        // When offline, or on a non-wifi network while reports are limited to wifi, the report is
        // saved locally instead of being sent.
        if (!UrlUtil.isNetworkAvailable(context) || (!CommonUtil.isWifi() && Bugout.config.isReportOnlyWifi())) {
        /* 如果不能联网或者没有wifi情况下禁止只在wifi联网上传报告*/
            ReportUtil.saveReport(context, data);
            reported = true;
        } else {
            String logType;
            // Type 10 is sent as "submit" and type 11 as "exception". The stored payload, if there
            // is one, goes in the same JSON array.
            switch (Integer.valueOf(data.getType())) {
                case 10:
                    logType = "submit";
                    payload.setType(logType);
                    payload.setData(ReportUtil.toSubmitJson(data));
                    break;
                case 11:
                    logType = "exception";
                    payload.setType(logType);
                    payload.setData(ReportUtil.toExceptionJson(data));
                    break;
            }

            JSONArray jArray = new JSONArray();
            jArray.put(payload.toJson());
            if (null != storePayload) {
                jArray.put(storePayload.toJson());
            }
            try {
                CommonUtil.updateTime((Long) null);
                int as = DeviceUtil.getTimeout(context);
                String post_url = UrlUtil.getUrl("/cpi/crash");
                String line = HttpClient.post(post_url, jArray.toString(), "submore", as);

                if (TextUtils.isEmpty(line)) {
                    ReportUtil.saveReport(context, data);// 报告失败以后保存报告

                } else {
                    JSONObject jsonObject = new JSONObject(line);
                    int responseCode = jsonObject.getInt("en");

                    // A response field "en" of 0 removes the stored payload that was just sent.
                    // Any other value saves the new report and updates the stored one.
                    switch (responseCode) {
                        case 0:
                            if (null != storePayload) {
                                reportStore.deleteStored(-1);
                            }
                            break;
                        default:
                            ReportUtil.saveReport(context, data);// 报告失败以后保存报告
                            if (null != storePayload) {
                                reportStore.updateStored(-1);
                            }
                    }
                }
            } catch (Exception e) {
                ReportUtil.saveReport(context, data);// 报告失败以后保存报告
                reportException(e);
            } finally {
                // Set on every sending path so that a waiting sendSync is released.
                reported = true;
            }
        }
    }

    /* 单独用来上报SDK内部错误 */
    public static void reportException(Exception e) {
        // Called from error paths, so all of its exceptions are swallowed. It sends nothing when
        // offline, or without wifi under the wifi-only rule.
        try {
            if (CommonUtil.isWifi() || !Bugout.config.isReportOnlyWifi()) {
                JSONObject jsonObject = new JSONObject();
                jsonObject.put("et", CommonUtil.getStackTrace(e));
                String postdata = jsonObject.toString();
                if (UrlUtil.isNetworkAvailable(Bugout.appContext))
                    HttpClient.post(UrlUtil.getUrl("/cpi/crash"), postdata, "sdkcatch", 30000);
            }
        } catch (Exception e1) {
        }
    }

    public void sendSync(int level, String message, String data) {
        if (context == null) {
            reportException(new Exception("mContext is null"));
            return;
        }
        CommonUtil.updateTime((Long) null);
        new ReportThread(this, level, message, data).start();
        // 等待上报线程结束
        while (true) {
            if (reported)
                break;
            try {
                Thread.sleep(1L);
            } catch (Exception localException) {
                reportException(localException);
            }
        }
    }

    /* 异步发送崩溃记录*/
    public void sendAsync(int level, String message, String data) {
        if (context == null || reportDisabled) return;
        CommonUtil.updateTime((Long) null);
        new AsyncReportThread(this, level, message, data).start();
    }

    @Override
    public void uncaughtException(Thread thread, Throwable ex) {
        // If a report has already finished, a later uncaught exception kills the process at once
        // and nothing below runs.
        if (reported) {
            android.os.Process.killProcess(android.os.Process.myPid());
        } else {
            sendSync(0, CommonUtil.getStackTrace(ex), "");
        }
        // A user handler, when set, runs after a 2-second sleep in place of the captured default
        // handler. Otherwise the captured default handler runs.
        if (userHandler != null) {
            try {
                Thread.sleep(2000L);
            } catch (Exception localException) {
                reportException(localException);
            }
            userHandler.bugoutUncaughtException();
        } else if (defaultHandler != null) {
            defaultHandler.uncaughtException(thread, ex);
        }
    }
}
