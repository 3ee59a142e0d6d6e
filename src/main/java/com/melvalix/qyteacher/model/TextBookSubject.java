/*
 * Groups the textbook versions offered for one subject under that subject's name and code.
 */
package com.melvalix.qyteacher.model;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * 一个科目及其教材版本
 */
public class TextBookSubject implements Serializable {

    private String subjectName;
    private String subjectCode;
    /**
     * Null until set; the getter returns the very list passed to the setter, so changes made
     * through either show in both.
     */
    private ArrayList<TextBookVersion> textBookVersions;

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

    public ArrayList<TextBookVersion> getTextBookVersions() {
        return textBookVersions;
    }

    public void setTextBookVersions(ArrayList<TextBookVersion> textBookVersions) {
        this.textBookVersions = textBookVersions;
    }
}
