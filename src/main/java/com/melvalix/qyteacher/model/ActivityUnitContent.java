/*
 * Serializable holder for one unit's content text, its lists of finished and unfinished
 * ActivityStudent entries, and its ActivityGroup entries. No field is initialized, so each getter
 * returns null until its setter runs. Getters return the stored list and setters keep the list
 * passed in, so the holder sees later changes made through either reference.
 */
package com.melvalix.qyteacher.model;

import java.io.Serializable;
import java.util.ArrayList;

public class ActivityUnitContent implements Serializable {

    private String unitContent;
    /**
     * finishedStudents and unfinishedStudents are separate lists, and nothing here stops one
     * student from appearing in both.
     */
    private ArrayList<ActivityStudent> finishedStudents;
    private ArrayList<ActivityStudent> unfinishedStudents;
    private ArrayList<ActivityGroup> activities;

    public String getUnitContent() {
        return unitContent;
    }

    public void setUnitContent(String unitContent) {
        this.unitContent = unitContent;
    }

    public ArrayList<ActivityStudent> getFinishedStudents() {
        return finishedStudents;
    }

    public void setFinishedStudents(ArrayList<ActivityStudent> finishedStudents) {
        this.finishedStudents = finishedStudents;
    }

    public ArrayList<ActivityStudent> getUnfinishedStudents() {
        return unfinishedStudents;
    }

    public void setUnfinishedStudents(ArrayList<ActivityStudent> unfinishedStudents) {
        this.unfinishedStudents = unfinishedStudents;
    }

    public ArrayList<ActivityGroup> getActivities() {
        return activities;
    }

    public void setActivities(ArrayList<ActivityGroup> activities) {
        this.activities = activities;
    }
}
