package com.melvalix.qyteacher.model.serveraddress;

import java.io.Serializable;

/**
 * One school found by name. serverAddress is a JSON text holding a SchoolUrlBean.
 */
public class SchoolBean implements Serializable {

    private String schoolName;
    private String serverAddress;

    public String getSchoolName() {
        return schoolName;
    }

    public void setSchoolName(String schoolName) {
        this.schoolName = schoolName;
    }

    public String getServerAddress() {
        return serverAddress;
    }

    public void setServerAddress(String serverAddress) {
        this.serverAddress = serverAddress;
    }
}
