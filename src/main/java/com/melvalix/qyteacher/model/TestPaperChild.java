/*
 * Carries one exam task row as plain fields with getters and setters. The five int ids share the
 * -1 default, while microPublishId, the texts and status stay null when unset.
 */
package com.melvalix.qyteacher.model;

import java.io.Serializable;

/**
 * One exam task of a class (relateId is the class id). Ids stay -1 when the server sends none,
 * and the screens' checks against -1 then skip the row's actions. Times are
 * "yyyy/MM/dd HH:mm"; status is 0 not started, 1 in progress, 2 ended. url is the paper's
 * .xep package.
 */
public class TestPaperChild implements Serializable {

    private int taskId = -1;
    private int relateId = -1;
    private int examId = -1;
    private int paperId = -1;
    private int publisherId = -1;
    /**
     * A String with no -1 default, so its absence shows as null.
     */
    private String microPublishId;
    /**
     * Null until set; nothing here checks that it points at a .xep file.
     */
    private String url;
    private String title;
    private String subjectName;
    private String teamName;
    private String publisherName;
    /**
     * Tool.stringToDate(startTime, "yyyy/MM/dd HH:mm") turns this text into a Date and gives null
     * on a mismatch or a null value; finishTime works the same way.
     */
    private String startTime;
    private String finishTime;
    /**
     * An Integer, not an int, so it can be null; comparing it with == against an int unboxes it
     * and throws NullPointerException when it is null. The ended case is status 2.
     */
    private Integer status;

    public int getTaskId() {
        return taskId;
    }

    public void setTaskId(int taskId) {
        this.taskId = taskId;
    }

    public int getRelateId() {
        return relateId;
    }

    public void setRelateId(int relateId) {
        this.relateId = relateId;
    }

    public int getExamId() {
        return examId;
    }

    public void setExamId(int examId) {
        this.examId = examId;
    }

    public int getPaperId() {
        return paperId;
    }

    public void setPaperId(int paperId) {
        this.paperId = paperId;
    }

    public int getPublisherId() {
        return publisherId;
    }

    public void setPublisherId(int publisherId) {
        this.publisherId = publisherId;
    }

    public String getMicroPublishId() {
        return microPublishId;
    }

    public void setMicroPublishId(String microPublishId) {
        this.microPublishId = microPublishId;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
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

    public String getTeamName() {
        return teamName;
    }

    public void setTeamName(String teamName) {
        this.teamName = teamName;
    }

    public String getPublisherName() {
        return publisherName;
    }

    public void setPublisherName(String publisherName) {
        this.publisherName = publisherName;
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

    public Integer getStatus() {
        return status;
    }

    public void setStatus(Integer status) {
        this.status = status;
    }
}
