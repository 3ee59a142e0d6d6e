/*
 * Stand-in for the Testin Bugout SDK's crash report (com.testin.agent.data.ReportData).
 */
package com.testin.agent.data;

public class ReportData {
    private int code;
    private int type;
    private String tag;
    private String message;
    private String extra;
    private long time;
    private String appId;
    private String appKey;

    public int getCode() { return code; }
    public void setCode(int code) { this.code = code; }
    public int getType() { return type; }
    public void setType(int type) { this.type = type; }
    public String getTag() { return tag; }
    public void setTag(String tag) { this.tag = tag; }
    public String getMessage() { return message; }
    public void setMessage(String message) { this.message = message; }
    public String getExtra() { return extra; }
    public void setExtra(String extra) { this.extra = extra; }
    public long getTime() { return time; }
    public void setTime(long time) { this.time = time; }
    public String getAppId() { return appId; }
    public void setAppId(String appId) { this.appId = appId; }
    public String getAppKey() { return appKey; }
    public void setAppKey(String appKey) { this.appKey = appKey; }
}
