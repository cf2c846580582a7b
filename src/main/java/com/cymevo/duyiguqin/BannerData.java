package com.cymevo.duyiguqin;

/**
 * Answer of getTop and getBannerInfo: the address of the banner image or of the home page.
 */
public class BannerData {
    String code;
    BannerInfo data;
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

    public BannerInfo getData() {
        return data;
    }

    public void setData(BannerInfo data) {
        this.data = data;
    }

    public static class BannerInfo {

        String accessUrl;

        public String getAccessUrl() {
            return accessUrl;
        }

        public void setAccessUrl(String accessUrl) {
            this.accessUrl = accessUrl;
        }
    }
}
