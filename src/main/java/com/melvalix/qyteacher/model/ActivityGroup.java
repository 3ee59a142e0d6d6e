/*
 * Serializable bean that groups one day's activity entries under that day's date string. Neither
 * field has a default, so each stays null until its setter runs.
 */
package com.melvalix.qyteacher.model;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * Students' activities of one day (time is yyyy-MM-dd).
 */
public class ActivityGroup implements Serializable {

    private String time;
    private ArrayList<ActivityChild> activityList;

    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }

    public ArrayList<ActivityChild> getActivityList() {
        return activityList;
    }

    public void setActivityList(ArrayList<ActivityChild> activityList) {
        this.activityList = activityList;
    }
}
