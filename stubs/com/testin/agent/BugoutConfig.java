/*
 * Stand-in for the Testin Bugout SDK configuration (com.testin.agent.BugoutConfig): the switches
 * (crash reports on, NDK crashes and QAMaster off, any network) and the permission list the
 * vendored initializer reads.
 */
package com.testin.agent;

import android.Manifest;

import java.util.Arrays;
import java.util.List;

public class BugoutConfig {

    public static final List<String> permissions = Arrays.asList(
            Manifest.permission.INTERNET, Manifest.permission.ACCESS_NETWORK_STATE);

    private final String appKey;

    public BugoutConfig(String appKey) {
        this.appKey = appKey;
    }

    public String getAppKey() { return appKey; }
    public boolean isOpenCrash() { return true; }
    public boolean isCollectNDKCrash() { return false; }
    public boolean isOpenQAMaster() { return false; }
    public boolean enableCloseOption() { return true; }
    public boolean isReportOnlyWifi() { return false; }
}
