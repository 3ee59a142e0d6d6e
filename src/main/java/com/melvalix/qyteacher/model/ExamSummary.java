/*
 * Serializable bean for one exam task's marking state in a class: head counts, the peer-review
 * flag, its window as strings, and three lists of students held as Group entries. Each Group
 * carries the same four fields whichever list it sits in, so a student's state comes from the
 * list, not from the entry.
 */
package com.melvalix.qyteacher.model;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * Marking state of one exam task in one class: students whose papers are marked
 * (finishedList), not marked yet (unFinishList) and who took no part (examineList), and the
 * peer-review setting (isInterscore 1 = on, times "yyyy-MM-dd HH:mm").
 */
public class ExamSummary implements Serializable {

    /**
     * The counts are separate ints and are not derived from the list sizes, so they can disagree
     * with the lists.
     */
    private int userCount;
    private int finishedCount;
    private int interscoredCount;
    /**
     * An int, not a boolean, so callers test it against 1 for on.
     */
    private int isInterscore;
    /**
     * Start and finish are plain strings in the yyyy-MM-dd HH:mm form the class comment states;
     * any parsing is left to callers.
     */
    private String startTime;
    private String finishTime;
    /**
     * None of the three lists has a default, so each is null until its setter runs.
     */
    private ArrayList<Group> finishedList;
    private ArrayList<Group> unFinishList;
    private ArrayList<Group> examineList;

    public int getUserCount() {
        return userCount;
    }

    public void setUserCount(int userCount) {
        this.userCount = userCount;
    }

    public int getFinishedCount() {
        return finishedCount;
    }

    public void setFinishedCount(int finishedCount) {
        this.finishedCount = finishedCount;
    }

    public int getInterscoredCount() {
        return interscoredCount;
    }

    public void setInterscoredCount(int interscoredCount) {
        this.interscoredCount = interscoredCount;
    }

    public int getIsInterscore() {
        return isInterscore;
    }

    public void setIsInterscore(int isInterscore) {
        this.isInterscore = isInterscore;
    }

    public String getStartTime() {
        return startTime;
    }

    public void setStartTime(String startTime) {
        this.startTime = startTime;
    }

    public String getFinishTime() {
        return finishTime;
    }

    public void setFinishTime(String finishTime) {
        this.finishTime = finishTime;
    }

    public ArrayList<Group> getFinishedList() {
        return finishedList;
    }

    public void setFinishedList(ArrayList<Group> finishedList) {
        this.finishedList = finishedList;
    }

    public ArrayList<Group> getUnFinishList() {
        return unFinishList;
    }

    public void setUnFinishList(ArrayList<Group> unFinishList) {
        this.unFinishList = unFinishList;
    }

    public ArrayList<Group> getExamineList() {
        return examineList;
    }

    public void setExamineList(ArrayList<Group> examineList) {
        this.examineList = examineList;
    }

    /**
     * Static nested, so it can be built and deserialized without an ExamSummary instance.
     */
    public static class Group implements Serializable {

        private String userId;
        private String studentName;
        private String iconUrl;
        /**
         * A primitive double, so a student with no score set reads 0.0 rather than null.
         */
        private double score;

        public String getUserId() {
            return userId;
        }

        public void setUserId(String userId) {
            this.userId = userId;
        }

        public String getStudentName() {
            return studentName;
        }

        public void setStudentName(String studentName) {
            this.studentName = studentName;
        }

        public String getIconUrl() {
            return iconUrl;
        }

        public void setIconUrl(String iconUrl) {
            this.iconUrl = iconUrl;
        }

        public double getScore() {
            return score;
        }

        public void setScore(double score) {
            this.score = score;
        }
    }
}
