/*
 * Read-only holder for account details: error, headimageurl, phonenumber, registeredtime, username
 * and a nested CloudV1UserInfo. No code here assigns these fields, so each getter returns null
 * until they are filled from outside.
 */
package com.quarinor.zlapp.models.cloudv1;

public class CloudV1AccountInfo {

    private CloudV1UserInfo data;
    private String error;
    private String headimageurl;
    private String phonenumber;
    private String registeredtime;
    private String username;

    public CloudV1UserInfo getData() {
        return data;
    }

    public String getError() {
        return error;
    }

    public String getHeadimageurl() {
        return headimageurl;
    }

    public String getPhonenumber() {
        return phonenumber;
    }

    public String getRegisteredtime() {
        return registeredtime;
    }

    public String getUsername() {
        return username;
    }

    @Override
    public String toString() {
        // data is embedded through its own toString, so the nested CloudV1UserInfo text appears
        // inline, and a null data prints as null.
        return "CloudV1AccountInfo{"
                + "data=" + data
                + ", error='" + error + '\''
                + ", headimageurl='" + headimageurl + '\''
                + ", phonenumber='" + phonenumber + '\''
                + ", registeredtime='" + registeredtime + '\''
                + ", username='" + username + '\'' + '}';
    }
}
