/*
 * Read-only result of a qualification check. It holds error, qualification and token status as
 * strings, plus a nested UserInfo with usage status, expiry date, free time and account
 * credentials. Neither class has setters, so only parsing fills the fields. When the userInfo
 * object is absent, getUserInfo() returns null, so callers must check it before reading from it.
 */
package com.quarinor.zlapp.models.game;

public class GameQualificationGet {

    private String error;
    private String qualification;
    private String tokenStatus;
    private UserInfo userInfo;

    @Override
    public String toString() {
        return "GameQualificationGet{" +
                "error='" + error + '\'' +
                ", qualification='" + qualification + '\'' +
                ", tokenStatus='" + tokenStatus + '\'' +
                ", userInfo=" + userInfo +
                '}';
    }

    public String getError() {
        return error;
    }

    public String getQualification() {
        return qualification;
    }

    public String getTokenStatus() {
        return tokenStatus;
    }

    public UserInfo getUserInfo() {
        return userInfo;
    }

    public static class UserInfo {
        /**
         * This field is an int, so it reads 0 when its key is missing, unlike the string fields
         * beside it, which stay null.
         */
        private int currentUseStatus;
        private String deadDate;
        private String freeTime;
        private String vpnAccount;
        private String vpnPwd;

        @Override
        public String toString() {
            return "UserInfo{" +
                    "currentUseStatus=" + currentUseStatus +
                    ", deadDate='" + deadDate + '\'' +
                    ", freeTime='" + freeTime + '\'' +
                    ", vpnAccount='" + vpnAccount + '\'' +
                    ", vpnPwd='" + vpnPwd + '\'' +
                    '}';
        }

        public int getCurrentUseStatus() {
            return currentUseStatus;
        }

        public String getDeadDate() {
            return deadDate;
        }

        public String getFreeTime() {
            return freeTime;
        }

        public String getVpnAccount() {
            return vpnAccount;
        }

        public String getVpnPwd() {
            return vpnPwd;
        }
    }
}
