/*
 * Reply holder with only an error string, which is null until filled from outside.
 */
package com.quarinor.zlapp.models.cloudv1;

public class CloudV1CheckToken {
    private String error;

    public String getError() {
        return error;
    }
}
