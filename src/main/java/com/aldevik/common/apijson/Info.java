package com.aldevik.common.apijson;

import java.io.Serializable;

/**
 * The "info" part of a server reply: a short message and its detail.
 */
public class Info implements Serializable {
    private String msg;
    private String detail;

    public String getMsg() {
        return msg;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    public String getDetail() {
        return detail;
    }

    public void setDetail(String detail) {
        this.detail = detail;
    }
}
