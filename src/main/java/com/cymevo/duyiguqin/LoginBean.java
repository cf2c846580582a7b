/*
 * Holds the parsed login answer: a string status, a message, and a nested LoginData with the
 * user's id, phone number and token. Every accessor is a plain get or set with no checks, so a
 * field the answer never sets stays null.
 */
package com.cymevo.duyiguqin;

/**
 * Unlike SplashBean, code here is a String.
 */
public class LoginBean {
    String code;
    LoginData data;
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

    public LoginData getData() {
        return data;
    }

    public void setData(LoginData data) {
        this.data = data;
    }

    /**
     * The logged-in user, stored by UserUtil.updateUser.
     */
    public static class LoginData {

        String userId;
        String phonenumber;
        String token;

        public String getUserId() {
            return userId;
        }

        public void setUserId(String userId) {
            this.userId = userId;
        }

        public String getPhonenumber() {
            return phonenumber;
        }

        public void setPhonenumber(String phonenumber) {
            this.phonenumber = phonenumber;
        }

        public String getToken() {
            return token;
        }

        public void setToken(String token) {
            this.token = token;
        }
    }
}
