/*
 * Holds a user's authorization summary: remaining days, free chances and experience days, an error
 * code, a token status and a user status, all ints with getters and setters. The nested UseState
 * enum gives the three user status values 0, 1 and 2, but userStatus is a plain int. Nothing here
 * converts between the two, so compare userStatus with a constant's state value.
 */
package com.quarinor.zlapp.models.game;

public class UserAuthInfoGetModel {

    public enum UseState {
        PURCHASE(0),
        EXPERIENCE(1),
        OTHER(2);

        /**
         * Each constant's state matches its declaration position (PURCHASE 0, EXPERIENCE 1, OTHER
         * 2), so ordinal() and state agree only while that order is kept.
         */
        public int state;

        UseState(int state) {
            this.state = state;
        }

    }

    /**
     * 剩余天数
     */
    private int leftDays;
    private int error;
    private int leftFreeChances;
    private int leftExperienceDays;
    private int tokenStatus;
    private int userStatus;//0= 付费状态，1= 体验状态，2= 其它状态

    public int getLeftDays() {
        return leftDays;
    }

    public void setLeftDays(int leftDays) {
        this.leftDays = leftDays;
    }

    public int getError() {
        return error;
    }

    public int getLeftFreeChances() {
        return leftFreeChances;
    }

    public int getTokenStatus() {
        return tokenStatus;
    }

    public void setError(int error) {
        this.error = error;
    }

    public void setLeftFreeChances(int leftFreeChances) {
        this.leftFreeChances = leftFreeChances;
    }

    public void setTokenStatus(int tokenStatus) {
        this.tokenStatus = tokenStatus;
    }

    public int getLeftExperienceDays() {
        return leftExperienceDays;
    }

    public void setLeftExperienceDays(int leftExperienceDays) {
        this.leftExperienceDays = leftExperienceDays;
    }

    public int getUserStatus() {
        return userStatus;
    }

    public void setUserStatus(int userStatus) {
        this.userStatus = userStatus;
    }

    @Override
    public String toString() {
        return "UserAuthInfoGetModel{" +
                "leftDays=" + leftDays +
                ", error=" + error +
                ", leftFreeChances=" + leftFreeChances +
                ", leftExperienceDays=" + leftExperienceDays +
                ", tokenStatus=" + tokenStatus +
                ", userStatus=" + userStatus +
                '}';
    }
}
