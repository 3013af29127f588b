/*
 * Request and reply for listing the accounts bound to a device. The request carries an
 * authorization code, devSN and a fixed devType, and the reply holds a list of Account entries.
 * Each Account has email, phone, uid and a local checked flag that callers can toggle and that is
 * never part of the server data.
 */
package com.quarinor.zlapp.models.cloudv1;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class CloudV1GetBindAccounts {

    public static class Request {
        private String authorizationcode;
        private String devSN;
        private String devType;

        /**
         * The second argument goes into devSN unchanged.
         */
        public Request(String authCode, String hwid) {
            this.devSN = hwid;
            this.devType = "1";
            this.authorizationcode = authCode;
        }
    }

    public static class Response {
        private List<Account> data;
        private String error;
        private String message;
        private String token_status;

        public String getError() {
            return error;
        }

        public String getMessage() {
            return message;
        }

        public String getToken_status() {
            return token_status;
        }

        public List<Account> getData() {
            // Never returns null. A missing list yields a new empty ArrayList on each call, so
            // anything added to it is lost, while a present list is returned itself and changes to
            // it persist.
            return data == null ? new ArrayList<Account>() : data;
        }

        @Override
        public String toString() {
            return "Response{"
                    + "data=" + data
                    + ", error='" + error + '\''
                    + ", message='" + message + '\''
                    + ", token_status='" + token_status + '\'' + '}';
        }
    }

    public static class Account implements Serializable {
        private String email;
        private String phone;
        private String uid;
        //内部标记是否选中
        private boolean checked = false;

        public String getEmail() {
            // A null email becomes "", so callers can compare or display it without null checks;
            // getUid has no such default.
            return email == null ? "" : email;
        }

        public String getPhone() {
            return phone == null ? "" : phone;
        }

        public String getUid() {
            return uid;
        }

        public boolean isChecked() {
            return checked;
        }

        public void setChecked(boolean checked) {
            this.checked = checked;
        }

        @Override
        public String toString() {
            // checked is left out, so two entries that differ only in selection print the same.
            return "Account{"
                    + "email='" + email + '\''
                    + ", phone='" + phone + '\''
                    + ", uid='" + uid + '\'' + '}';
        }
    }
}
