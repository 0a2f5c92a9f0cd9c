/*
 * Carries a login result as plain fields with getters and setters and no logic: a token, a status
 * flag and a nested UserInfo. Both classes implement Serializable, so the whole object can be
 * written out and read back together.
 */
package com.cylavik.im.login.bean;

import java.io.Serializable;

public class LoginInfo implements Serializable {

    private String token;
    private UserInfo userInfo;
    /**
     * A primitive, so it reads false until it is set.
     */
    private boolean status;

    public boolean isStatus() {
        return status;
    }

    public void setStatus(boolean status) {
        this.status = status;
    }

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public UserInfo getUserInfo() {
        return userInfo;
    }

    public void setUserInfo(UserInfo userInfo) {
        this.userInfo = userInfo;
    }

    /**
     * An inner class, not a static one, so each instance is bound to an enclosing LoginInfo.
     * Because both classes are Serializable, serializing a UserInfo also writes that LoginInfo.
     */
    public class UserInfo implements Serializable{
        private String fullname;
        private String email;
        private String user_id;
        /**
         * Held as a string, unlike is_same_device, which is a boolean that defaults to false.
         */
        private String is_ehr;
        private String person_type;
        private String extra_user_info;
        private boolean is_same_device;

        public String getEmail() {
            return email;
        }

        public void setEmail(String email) {
            this.email = email;
        }

        public String getExtra_user_info() {
            return extra_user_info;
        }

        public void setExtra_user_info(String extra_user_info) {
            this.extra_user_info = extra_user_info;
        }

        public String getFullname() {
            return fullname;
        }

        public void setFullname(String fullname) {
            this.fullname = fullname;
        }

        public String getIs_ehr() {
            return is_ehr;
        }

        public void setIs_ehr(String is_ehr) {
            this.is_ehr = is_ehr;
        }

        public String getPerson_type() {
            return person_type;
        }

        public void setPerson_type(String person_type) {
            this.person_type = person_type;
        }

        public String getUser_id() {
            return user_id;
        }

        public void setUser_id(String user_id) {
            this.user_id = user_id;
        }

        public boolean isIs_same_device() {
            return is_same_device;
        }

        public void setIs_same_device(boolean is_same_device) {
            this.is_same_device = is_same_device;
        }
    }
}
