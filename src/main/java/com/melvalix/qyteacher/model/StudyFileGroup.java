package com.melvalix.qyteacher.model;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * Study files (learning-plan tasks) sent on one day: time is a yyyy-MM-dd date.
 */
public class StudyFileGroup implements Serializable {

    private String time;
    private ArrayList<StudyFileChild> taskList;

    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }

    public ArrayList<StudyFileChild> getTaskList() {
        return taskList;
    }

    public void setTaskList(ArrayList<StudyFileChild> taskList) {
        this.taskList = taskList;
    }
}
