/*
 * Serializable bean for the logged-in user: a numeric user id, a teacher flag and an avatar URL.
 */
package com.melvalix.qyteacher.model;

import java.io.Serializable;

/**
 * 登录返回的用户信息
 */
public class LoginInfo implements Serializable {

    /**
     * Held as an int here, while Answer and ExamSummary keep userId as a String.
     */
    private int userId;
    private boolean isTeacher;
    private String iconUrl;

    public int getUserId() {
        return userId;
    }

    public void setUserId(int userId) {
        this.userId = userId;
    }

    public boolean isTeacher() {
        return isTeacher;
    }

    public void setTeacher(boolean teacher) {
        isTeacher = teacher;
    }

    public String getIconUrl() {
        return iconUrl;
    }

    public void setIconUrl(String iconUrl) {
        this.iconUrl = iconUrl;
    }
}
