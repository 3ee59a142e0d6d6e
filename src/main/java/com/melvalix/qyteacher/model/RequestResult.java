package com.melvalix.qyteacher.model;

import java.io.Serializable;

/**
 * The data part of a reply that only says whether the server did what was asked.
 */
public class RequestResult implements Serializable {

    private boolean success;

    public boolean isSuccess() {
        return success;
    }

    public void setSuccess(boolean success) {
        this.success = success;
    }
}
