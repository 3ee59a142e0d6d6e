/*
 * Stand-in for the Testin Bugout SDK configuration (com.testin.agent.BugoutConfig): the switches
 * and the permission list the vendored initializer reads.
 */
package com.testin.agent;

import android.Manifest;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;

import java.util.Arrays;
import java.util.List;

public class BugoutConfig {

    public static final List<String> permissions = Arrays.asList(
            Manifest.permission.INTERNET, Manifest.permission.ACCESS_NETWORK_STATE);

    private final String appKey;
    private boolean openCrash = true;
    private boolean collectNDKCrash = false;
    private boolean openQAMaster = false;
    private boolean closeOption = true;
    private boolean reportOnlyWifi = false;

    public BugoutConfig(String appKey) {
        this.appKey = appKey;
    }

    void load(Context context) {
        try {
            ApplicationInfo info = context.getPackageManager().getApplicationInfo(
                    context.getPackageName(), PackageManager.GET_META_DATA);
            Bundle m = info.metaData;
            if (m == null) return;
            openCrash = m.getBoolean("bugout.crash", openCrash);
            collectNDKCrash = m.getBoolean("bugout.ndk", collectNDKCrash);
            openQAMaster = m.getBoolean("bugout.qamaster", openQAMaster);
            reportOnlyWifi = m.getBoolean("bugout.wifi_only", reportOnlyWifi);
        } catch (PackageManager.NameNotFoundException ignored) {
        }
    }

    public String getAppKey() { return appKey; }
    public boolean isOpenCrash() { return openCrash; }
    public boolean isCollectNDKCrash() { return collectNDKCrash; }
    public boolean isOpenQAMaster() { return openQAMaster; }
    public boolean enableCloseOption() { return closeOption; }
    public boolean isReportOnlyWifi() { return reportOnlyWifi; }
}
