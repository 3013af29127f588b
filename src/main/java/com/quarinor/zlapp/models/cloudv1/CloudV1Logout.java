/*
 * Logout reply holding only an error string, null until filled from outside.
 */
package com.quarinor.zlapp.models.cloudv1;

public class CloudV1Logout {

    private String error;

    public String getError() {
        return error;
    }

    @Override
    public String toString() {
        return "CloudV1Logout{error='" + error + '\'' + '}';
    }
}
