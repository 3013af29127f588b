/*
 * Request body for a check-in, holding a module ID, an operation type and a phone number that are
 * set once by the constructor and have no getters.
 */
package com.quarinor.zlapp.models.scores;

/**
 * *************************************************
 * <p>
 * 签到请求Body
 */
@SuppressWarnings("unused")
public class CheckInBody {
    private String moduleId;
    // Check in type
    private int opType;
    // phone number
    private String phoneNumber;

    public CheckInBody(String moduleId, int opType, String phoneNumber) {
        this.moduleId = moduleId;
        this.opType = opType;
        this.phoneNumber = phoneNumber;
    }

}
