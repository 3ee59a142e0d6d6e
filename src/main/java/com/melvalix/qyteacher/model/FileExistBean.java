package com.melvalix.qyteacher.model;

import java.io.Serializable;

/**
 * Whether the server holds a file (by md5): fileUuid is empty when it does not.
 */
public class FileExistBean implements Serializable {

    private String fileUuid;

    public String getFileUuid() {
        return fileUuid;
    }

    public void setFileUuid(String fileUuid) {
        this.fileUuid = fileUuid;
    }
}
