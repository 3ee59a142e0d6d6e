/*
 * Describes one textbook a school uses as five text fields: subject name and code, edition, grade
 * and volume, with no logic.
 */
package com.melvalix.qyteacher.model;

import java.io.Serializable;

/**
 * 学校教材：科目、版本、年级、册别
 */
public class TextBookInfo implements Serializable {

    private String subjectName;
    /**
     * The code goes with subjectName; TextBookSubject carries the same name and code pair.
     */
    private String subjectCode;
    private String publishName;
    private String gradeName;
    /**
     * volumnName holds the volume text; all fields are null until set.
     */
    private String volumnName;

    public String getSubjectName() {
        return subjectName;
    }

    public void setSubjectName(String subjectName) {
        this.subjectName = subjectName;
    }

    public String getSubjectCode() {
        return subjectCode;
    }

    public void setSubjectCode(String subjectCode) {
        this.subjectCode = subjectCode;
    }

    public String getPublishName() {
        return publishName;
    }

    public void setPublishName(String publishName) {
        this.publishName = publishName;
    }

    public String getGradeName() {
        return gradeName;
    }

    public void setGradeName(String gradeName) {
        this.gradeName = gradeName;
    }

    public String getVolumnName() {
        return volumnName;
    }

    public void setVolumnName(String volumnName) {
        this.volumnName = volumnName;
    }
}
