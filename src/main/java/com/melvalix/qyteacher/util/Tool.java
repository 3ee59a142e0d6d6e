/*
 * Collects independent static helpers for version, permission and network checks, string MD5, date
 * text and one private SharedPreferences file named by Constants.INFORMATION. The date helpers
 * report bad input by returning null rather than throwing, and the three day helpers all route
 * through getDateString and then dateToString.
 */
package com.melvalix.qyteacher.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;
import android.support.v4.content.ContextCompat;

import java.security.MessageDigest;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.regex.Pattern;

/**
 * 工具类：版本、权限、网络、MD5、日期、SharedPreferences（文件 com.melvalix.qyteacher.information）
 */
public class Tool {

    /**
     * Accepts http or https, a host of letters, digits, dots and hyphens, an optional port of one
     * to five digits and an optional path without whitespace. An underscore in the host or a
     * bracketed IPv6 host fails, and the port is not range-checked, so 99999 passes.
     */
    private static final Pattern URL_PATTERN = Pattern.compile("^https?://[A-Za-z0-9.\\-]+(:\\d{1,5})?(/\\S*)?$");

    public static String getVersionName(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            // An empty string, not null, marks failure here, while getVersionCode uses -1.
            return "";
        }
    }

    /**
     * @return 版本号，获取失败返回 -1
     */
    public static int getVersionCode(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            return -1;
        }
    }

    public static boolean isGranted(Context context, String permission) {
        return ContextCompat.checkSelfPermission(context, permission) == PackageManager.PERMISSION_GRANTED;
    }

    public static boolean isNetworkAvailable(Context context) {
        NetworkInfo info = getActiveNetworkInfo(context);
        // No active network gives null, which counts as offline.
        return info != null && info.isConnected();
    }

    public static boolean isWifi(Context context) {
        NetworkInfo info = getActiveNetworkInfo(context);
        // Only TYPE_WIFI counts; a connected mobile or ethernet network gives false.
        return info != null && info.isConnected() && info.getType() == ConnectivityManager.TYPE_WIFI;
    }

    private static NetworkInfo getActiveNetworkInfo(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        return cm == null ? null : cm.getActiveNetworkInfo();
    }

    /**
     * @return 32位小写十六进制 MD5
     */
    public static String getMD5(String str) {
        try {
            // Hashes the UTF-8 bytes, so the same text gives the same hash whatever the device's
            // default charset.
            byte[] digest = MessageDigest.getInstance("MD5").digest(str.getBytes("UTF-8"));
            StringBuilder sb = new StringBuilder();
            for (byte b : digest) {
                sb.append(String.format("%02x", b & 0xff));
            }
            return sb.toString();
        } catch (Exception e) {
            // Any exception, including the one a null str causes, gives null.
            return null;
        }
    }

    public static String getSdcardPath() {
        return Environment.getExternalStorageDirectory().getAbsolutePath();
    }

    public static String getTodayString(String pattern) {
        return getDateString(0, pattern);
    }

    public static String getTomorrowDateString(String pattern) {
        return getDateString(1, pattern);
    }

    public static String getYestoryDateString(String pattern) {
        return getDateString(-1, pattern);
    }

    private static String getDateString(int dayOffset, String pattern) {
        Calendar calendar = Calendar.getInstance();
        // Calendar.add rolls over month and year ends, so the last day of a month plus one gives
        // the first of the next.
        calendar.add(Calendar.DAY_OF_MONTH, dayOffset);
        return dateToString(calendar.getTime(), pattern);
    }

    /**
     * @return 格式不对时返回 null
     */
    public static Date stringToDate(String str, String pattern) {
        if (str == null || pattern == null) {
            return null;
        }
        try {
            // A new formatter on each call means no formatter state is shared between threads; it
            // uses the default locale.
            SimpleDateFormat format = new SimpleDateFormat(pattern);
            // Non-lenient parsing rejects out-of-range fields such as month 13 instead of rolling
            // them into the next year; parse still ignores any text left after a valid date.
            format.setLenient(false);
            return format.parse(str);
        } catch (ParseException | IllegalArgumentException e) {
            return null;
        }
    }

    public static String dateToString(Date date, String pattern) {
        if (date == null || pattern == null) {
            return null;
        }
        try {
            return new SimpleDateFormat(pattern).format(date);
        } catch (IllegalArgumentException e) {
            return null;
        }
    }

    public static void InsertStringToSharedPreferences(Context context, String key, String value) {
        // apply updates the in-memory values at once and writes to disk in the background, so a
        // read right after sees the new value.
        getSharedPreferences(context).edit().putString(key, value).apply();
    }

    public static String getStringFromSharedPreferences(Context context, String key, String defValue) {
        return getSharedPreferences(context).getString(key, defValue);
    }

    private static SharedPreferences getSharedPreferences(Context context) {
        return context.getSharedPreferences(Constants.INFORMATION, Context.MODE_PRIVATE);
    }

    /**
     * 服务器地址：http(s)://主机[:端口][/路径]
     */
    public static boolean isCorrectUrl(String url) {
        return url != null && URL_PATTERN.matcher(url).matches();
    }
}
