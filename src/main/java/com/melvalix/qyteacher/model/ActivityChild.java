/*
 * Serializable bean for one student's activity entry: name, avatar URL, sex code, text content,
 * attached file URLs and creation time. Every field is a string except the file list.
 */
package com.melvalix.qyteacher.model;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * One student's activity: text and picture URLs. sex is "1" boy, "2" girl.
 */
public class ActivityChild implements Serializable {

    /**
     * Kept as a string code, not an enum or boolean, so comparisons must use equals on the text.
     */
    private String sex;
    private String iconUrl;
    private String studentName;
    private String content;
    /**
     * This list is never defaulted and stays null until setFiles is called.
     */
    private ArrayList<String> files;
    private String createTime;

    public String getSex() {
        return sex;
    }

    public void setSex(String sex) {
        this.sex = sex;
    }

    public String getIconUrl() {
        return iconUrl;
    }

    public void setIconUrl(String iconUrl) {
        this.iconUrl = iconUrl;
    }

    public String getStudentName() {
        return studentName;
    }

    public void setStudentName(String studentName) {
        this.studentName = studentName;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public ArrayList<String> getFiles() {
        return files;
    }

    public void setFiles(ArrayList<String> files) {
        this.files = files;
    }

    public String getCreateTime() {
        return createTime;
    }

    public void setCreateTime(String createTime) {
        this.createTime = createTime;
    }
}
