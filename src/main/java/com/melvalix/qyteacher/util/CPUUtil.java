/*
 * Reads the device's primary ABI and tells whether it belongs to the x86 family.
 */
package com.melvalix.qyteacher.util;

import android.content.Context;
import android.os.Build;
import android.util.Log;

/**
 * CPU 架构判断：x86 设备上用系统播放器播放视频
 */
public class CPUUtil {

    /** 设备的首选 ABI，如 "arm64-v8a"、"x86_64" */
    public static String getArchType(Context context) {
        String abi = Build.CPU_ABI;
        Log.i("CPUUtil", "arch: " + abi);
        return abi;
    }

    public static boolean checkIfCPUx86() {
        // getArchType never uses its context, so passing null is fine.
        String abi = getArchType(null);
        // The prefix test matches both "x86" and "x86_64"; a null ABI gives false.
        return abi != null && abi.startsWith("x86");
    }
}
