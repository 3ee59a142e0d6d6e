package com.melvalix.qyteacher.model;

import java.io.Serializable;

/**
 * A student who has or has not handed in a unit's work. sex is "1" boy, "2" girl.
 */
public class ActivityStudent implements Serializable {

    private String sex;
    private String iconUrl;
    private String studentName;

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
}
