/*
 * Token status reply with error, token_status and uid, each read through a getter and null until
 * filled from outside.
 */
package com.quarinor.zlapp.models.cloudv1;

public class CloudV1TokenStatus {
    private String error;
    private String token_status;
    private String uid;

    public String getError() {
        return error;
    }

    public String getToken_status() {
        return token_status;
    }

    public String getUid() {
        return uid;
    }

    @Override
    public String toString() {
        return "CloudV1TokenStatus{"
                + "error='" + error + '\''
                + ", token_status='" + token_status + '\''
                + ", uid='" + uid + '\'' + '}';
    }
}
