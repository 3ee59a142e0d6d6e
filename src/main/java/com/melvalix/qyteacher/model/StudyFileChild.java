/*
 * Carries one study-file row as plain fields with getters and setters and no logic; every field
 * but taskId starts at Java's default, so unset text is null, numbers 0 and dataChange false.
 */
package com.melvalix.qyteacher.model;

import java.io.Serializable;

/**
 * One study file (learning-plan task) of a class. taskId stays -1 when the server sends none,
 * and the list screen's checks against -1 then skip the row's actions. finishPercent is a
 * number as text, e.g. "62.5".
 */
public class StudyFileChild implements Serializable {

    private int taskId = -1;
    /**
     * Unlike taskId, learningPlanId has no -1 default, so an unset value reads as 0.
     */
    private int learningPlanId;
    private String title;
    private String subjectName;
    private String className;
    /**
     * createTime is free text; nothing here checks or parses its format.
     */
    private String createTime;
    private String userName;
    /**
     * A primitive boolean, so an absent value and false look the same.
     */
    private boolean dataChange;
    /**
     * Kept as text, so callers parse it themselves; it is null when unset, and parsing it then
     * throws.
     */
    private String finishPercent;

    public int getTaskId() {
        return taskId;
    }

    public void setTaskId(int taskId) {
        this.taskId = taskId;
    }

    public int getLearningPlanId() {
        return learningPlanId;
    }

    public void setLearningPlanId(int learningPlanId) {
        this.learningPlanId = learningPlanId;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getSubjectName() {
        return subjectName;
    }

    public void setSubjectName(String subjectName) {
        this.subjectName = subjectName;
    }

    public String getClassName() {
        return className;
    }

    public void setClassName(String className) {
        this.className = className;
    }

    public String getCreateTime() {
        return createTime;
    }

    public void setCreateTime(String createTime) {
        this.createTime = createTime;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public boolean isDataChange() {
        return dataChange;
    }

    public void setDataChange(boolean dataChange) {
        this.dataChange = dataChange;
    }

    public String getFinishPercent() {
        return finishPercent;
    }

    public void setFinishPercent(String finishPercent) {
        this.finishPercent = finishPercent;
    }
}
