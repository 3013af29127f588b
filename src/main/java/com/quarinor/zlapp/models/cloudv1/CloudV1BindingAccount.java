/*
 * Serializable record of one binding, holding binging_status, mailaddress, openId and phonenumber.
 * It is read through getters and nested inside CloudV1CheckMailBindPhone.Response.
 */
package com.quarinor.zlapp.models.cloudv1;

import java.io.Serializable;

/**
 * Serializable lets the object go wherever Java serialization is required; every field is a
 * String, which is itself serializable.
 */
public class CloudV1BindingAccount implements Serializable {

    private String binging_status;
    private String mailaddress;
    private String openId;
    private String phonenumber;

    public String getBinging_status() {
        return binging_status;
    }

    public String getMailaddress() {
        return mailaddress;
    }

    public String getOpenId() {
        return openId;
    }

    public String getPhonenumber() {
        return phonenumber;
    }

    @Override
    public String toString() {
        return "CloudV1BindingAccount{"
                + "binging_status='" + binging_status + '\''
                + ", mailaddress='" + mailaddress + '\''
                + ", openId='" + openId + '\''
                + ", phonenumber='" + phonenumber + '\'' + '}';
    }
}
