package com.cymevo.duyiguqin;

/**
 * A plain answer of the backend: code "200" on success, else msg says why.
 */
public class YzmBean {
    String code;
    String msg;

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public String getMsg() {
        return msg;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }
}
