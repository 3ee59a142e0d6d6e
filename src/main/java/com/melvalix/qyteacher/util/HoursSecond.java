/*
 * Provides zero-padded two-digit strings from shared static lists: 24 hour values, "00" to "23",
 * and 60 values, "00" to "59", with the second list used for both minutes and seconds. Each
 * accessor creates and fills its list when it is null or empty, so the methods can be called in
 * any order, including after release. Index lookups and the formatter go through the same lists.
 */
package com.melvalix.qyteacher.util;

import java.util.ArrayList;

/**
 *
 * <p/>
 * 时分秒选择类
 */
public class HoursSecond {

    /**
     * Public and returned by reference from getHours, so a caller that changes the list changes it
     * for everyone.
     */
    public static ArrayList<String> hoursList = new ArrayList<String>();
    public static ArrayList<String> secondList = new ArrayList<String>();

    /**
     * Clears and nulls both lists. The next get, index or format call rebuilds them.
     */
    public static void release() {
        if (hoursList != null) {
            hoursList.clear();
            hoursList = null;
        }
        if (secondList != null) {
            secondList.clear();
            secondList = null;
        }
    }

    public final static ArrayList<String> getHours() {
        if (hoursList == null) {
            hoursList = new ArrayList<String>();
        }
        // Any empty list is refilled, including one a caller has cleared.
        if (hoursList.size() == 0) {
            initHours();
        }
        return hoursList;
    }

    private static void initHours() {
        hoursList.clear();
        int huors = 0;
        for (; huors < 24; huors++) {
            if (huors == 0) {
                hoursList.add("00");
            } else if (huors > 0 && huors <= 9) {
                // Single digits get a leading zero: 7 becomes "07", while 15 stays "15".
                hoursList.add("0" + huors);
            } else {
                hoursList.add("" + huors);
            }
        }
    }

    public final static ArrayList<String> getSecond() {
        if (secondList == null) {
            secondList = new ArrayList<String>();
        }
        if (secondList.size() == 0) {
            initSecond();
        }
        return secondList;
    }

    private static void initSecond() {
        secondList.clear();
        int second = 0;
        for (; second < 60; second++) {
            if (second == 0) {
                secondList.add("00");
            } else if (second > 0 && second <= 9) {
                secondList.add("0" + second);
            } else {
                secondList.add("" + second);
            }
        }
    }

    public final static int getHourIndex(String hour) {
        if (hoursList == null) {
            hoursList = new ArrayList<String>();
        }
        if (hoursList.size() == 0) {
            initHours();
        }
        // The lookup needs the padded form: "07" gives 7, but "7" gives -1.
        return hoursList.indexOf(hour);
    }
    public final static int getMinSecIndex(String minSec) {
        if (secondList == null) {
            secondList = new ArrayList<String>();
        }
        if (secondList.size() == 0) {
            initSecond();
        }
        return secondList.indexOf(minSec);
    }
    /**
     * Each part is added only if its index is in range, and an out-of-range part is skipped. For
     * example (9, 5, 3) gives "09:05:03", (9, 5, 75) gives "09:05", and (24, 5, 3) gives ":05:03".
     */
    public final static String getHoursSecond(int hours,int min,int second) {
        if (hoursList == null) {
            hoursList = new ArrayList<String>();
        }
        if (secondList == null) {
            secondList = new ArrayList<String>();
        }
        if (hoursList.size() == 0) {
            initHours();
        }
        if (secondList.size() == 0) {
            initSecond();
        }
        String str = "";
        if (hours >= 0 && hours < hoursList.size())
            str += hoursList.get(hours);
        if (min >= 0 && min < secondList.size())
            str += ":" + secondList.get(min);
        if (second >= 0 && second < secondList.size())
            str += ":" + secondList.get(second);
        return str;
    }
}
