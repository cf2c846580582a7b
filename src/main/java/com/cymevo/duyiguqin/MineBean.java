/*
 * Plain holder for a settings response: a text status code, a message, and a nested MineData whose
 * fields hold the about, contact, official, privacy, agreement and service texts. Getters and
 * setters pass values through unchecked, so any field may be null.
 */
package com.cymevo.duyiguqin;

public class MineBean {
    /**
     * Kept as a String, so callers compare it as text, not as a number.
     */
    String code;
    MineData data;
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

    public MineData getData() {
        return data;
    }

    public void setData(MineData data) {
        this.data = data;
    }

    /**
     * A static nested class, so it can be created and held on its own without an enclosing
     * MineBean. Callers check these strings with TextUtils.isEmpty before use, treating null and
     * empty alike.
     */
    public static class MineData {

        String id;
        String aboutInfo;
        String contactInfo;
        String officialInfo;
        String privacyPolicy;
        String userAgreement;
        String customerService;

        public String getId() {
            return id;
        }

        public void setId(String id) {
            this.id = id;
        }

        public String getAboutInfo() {
            return aboutInfo;
        }

        public void setAboutInfo(String aboutInfo) {
            this.aboutInfo = aboutInfo;
        }

        public String getContactInfo() {
            return contactInfo;
        }

        public void setContactInfo(String contactInfo) {
            this.contactInfo = contactInfo;
        }

        public String getOfficialInfo() {
            return officialInfo;
        }

        public void setOfficialInfo(String officialInfo) {
            this.officialInfo = officialInfo;
        }

        public String getPrivacyPolicy() {
            return privacyPolicy;
        }

        public void setPrivacyPolicy(String privacyPolicy) {
            this.privacyPolicy = privacyPolicy;
        }

        public String getUserAgreement() {
            return userAgreement;
        }

        public void setUserAgreement(String userAgreement) {
            this.userAgreement = userAgreement;
        }

        public String getCustomerService() {
            return customerService;
        }

        public void setCustomerService(String customerService) {
            this.customerService = customerService;
        }
    }
}
