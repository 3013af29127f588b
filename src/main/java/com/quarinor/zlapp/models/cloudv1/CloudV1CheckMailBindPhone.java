/*
 * Request and reply for checking a mail address or a phone number; the reply returns a
 * CloudV1BindingAccount, a uid and error.
 */
package com.quarinor.zlapp.models.cloudv1;

public class CloudV1CheckMailBindPhone {

    public static class Request {
        private String authorizationcode;
        private String mailaddress;
        private String phonenumber;

        public Request(String code, String verifyAccount, boolean isMail) {
            this.authorizationcode = code;
            if (isMail) {
                this.mailaddress = verifyAccount;
            } else {
                this.phonenumber = verifyAccount;
            }
        }
    }

    public static class Response {
        private CloudV1BindingAccount binding_account;
        private String error;
        private String uid;

        public CloudV1BindingAccount getBinding_account() {
            return binding_account;
        }

        public String getError() {
            return error;
        }

        public String getUid() {
            return uid;
        }

        @Override
        public String toString() {
            // binding_account is printed with CloudV1BindingAccount.toString, or as null when
            // absent.
            return "Response{" + "binding_account=" + binding_account
                    + ", error='" + error + '\''
                    + ", uid='" + uid + '\'' + '}';
        }
    }
}
