/*
 * Stand-in for the Testin Bugout SDK's report helpers (com.testin.agent.util.ReportUtil).
 */
package com.testin.agent.util;

import android.content.Context;
import android.os.Build;

import com.testin.agent.Bugout;
import com.testin.agent.data.ReportData;
import com.testin.agent.data.ReportStore;
import com.testin.agent.model.ReportPayload;

import org.json.JSONException;
import org.json.JSONObject;

public class ReportUtil {

    public static ReportData createReport(Context context, int code, int type, String tag, String msg, String extra) {
        ReportData data = new ReportData();
        data.setCode(code);
        data.setType(type);
        data.setTag(tag);
        data.setMessage(msg);
        data.setExtra(extra);
        data.setTime(System.currentTimeMillis());
        data.setAppId(CommonUtil.getAppId(context));
        data.setAppKey(Bugout.config != null ? Bugout.config.getAppKey() : null);
        return data;
    }

    public static JSONObject toSubmitJson(ReportData data) {
        JSONObject o = toExceptionJson(data);
        try {
            o.put("device", Build.MODEL).put("os", Build.VERSION.RELEASE);
        } catch (JSONException ignored) {
        }
        return o;
    }

    public static JSONObject toExceptionJson(ReportData data) {
        JSONObject o = new JSONObject();
        try {
            o.put("ak", data.getAppKey()).put("pkg", data.getAppId()).put("code", data.getCode())
                    .put("tag", data.getTag()).put("et", data.getMessage()).put("extra", data.getExtra())
                    .put("time", data.getTime());
        } catch (JSONException ignored) {
        }
        return o;
    }

    public static void saveReport(Context context, ReportData data) {
        ReportPayload payload = new ReportPayload();
        payload.setType(data.getType() == 11 ? "exception" : "submit");
        payload.setData(data.getType() == 11 ? toExceptionJson(data) : toSubmitJson(data));
        new ReportStore(context).store(payload);
    }
}
