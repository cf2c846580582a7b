/*
 * Holds the parsed startup answer: a numeric status, a message, and a nested object whose only
 * field is an access address. The fields are package-private, so code in the same package may read
 * or set them without the accessors.
 */
package com.cymevo;

/**
 * Answer of getStartupInfo; unlike the other beans its code is a number.
 */
public class SplashBean {
    int code;
    SplashData data;
    String msg;

    public int getCode() {
        return code;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public String getMsg() {
        return msg;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    public SplashData getData() {
        return data;
    }

    public void setData(SplashData data) {
        this.data = data;
    }

    public static class SplashData {

        String accessUrl;

        public String getAccessUrl() {
            return accessUrl;
        }

        public void setAccessUrl(String accessUrl) {
            this.accessUrl = accessUrl;
        }
    }
}
