/*
 * Stand-in for the Testin Bugout SDK's report store (com.testin.agent.data.ReportStore): reports
 * that could not be sent, oldest first, as a JSON array in files/bugout_reports.json.
 */
package com.testin.agent.data;

import android.content.Context;

import com.testin.agent.model.ReportPayload;

import org.json.JSONArray;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;

public class ReportStore {

    private static final Object LOCK = new Object();
    private final File file;

    public ReportStore(Context context) {
        file = new File(context.getFilesDir(), "bugout_reports.json");
    }

    public void store(ReportPayload payload) {
        synchronized (LOCK) {
            JSONArray all = read();
            all.put(payload.toJson());
            write(all);
        }
    }

    /** The oldest stored report, or null. */
    public ReportPayload getStoredPayload() {
        synchronized (LOCK) {
            JSONArray all = read();
            return all.length() == 0 ? null : ReportPayload.fromJson(all.optJSONObject(0));
        }
    }

    /** Deletes the report at index; a negative index means the one getStoredPayload returns. */
    public void deleteStored(int index) {
        synchronized (LOCK) {
            JSONArray all = read();
            int i = index < 0 ? 0 : index;
            if (i < all.length()) {
                all.remove(i);
                write(all);
            }
        }
    }

    /** A failed send of the report at index: it stays stored as it is. */
    public void updateStored(int index) {
    }

    private JSONArray read() {
        if (!file.exists()) return new JSONArray();
        try (FileInputStream in = new FileInputStream(file)) {
            byte[] b = new byte[(int) file.length()];
            int n = 0;
            while (n < b.length) n += in.read(b, n, b.length - n);
            return new JSONArray(new String(b, "UTF-8"));
        } catch (Exception e) {
            return new JSONArray();
        }
    }

    private void write(JSONArray all) {
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(all.toString().getBytes("UTF-8"));
        } catch (Exception ignored) {
        }
    }
}
