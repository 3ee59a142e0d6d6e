/*
 * Holds one role of a user as its code text and the id and name of its school.
 */
package com.melvalix.qyteacher.model;

import java.io.Serializable;

/**
 * 用户角色：角色代码及所在学校
 */
public class UserRoleInfo implements Serializable {

    private String code;
    /**
     * Reads 0 when unset, since it is a primitive int.
     */
    private int schoolId;
    private String schoolName;

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public int getSchoolId() {
        return schoolId;
    }

    public void setSchoolId(int schoolId) {
        this.schoolId = schoolId;
    }

    public String getSchoolName() {
        return schoolName;
    }

    public void setSchoolName(String schoolName) {
        this.schoolName = schoolName;
    }
}
