/*
 * Stand-in for the Testin Bugout SDK's report payload (com.testin.agent.model.ReportPayload).
 */
package com.testin.agent.model;

import org.json.JSONObject;

public class ReportPayload {
    private String type;
    private JSONObject data;

    public void setType(String type) { this.type = type; }
    public String getType() { return type; }
    public void setData(JSONObject data) { this.data = data; }
    public JSONObject getData() { return data; }

    public JSONObject toJson() {
        JSONObject o = new JSONObject();
        try {
            o.put("type", type);
            o.put("data", data);
        } catch (Exception ignored) {
        }
        return o;
    }

    public static ReportPayload fromJson(JSONObject o) {
        ReportPayload p = new ReportPayload();
        p.type = o.optString("type", null);
        p.data = o.optJSONObject("data");
        return p;
    }
}
