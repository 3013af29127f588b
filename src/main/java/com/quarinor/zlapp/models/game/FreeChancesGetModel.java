/*
 * Holds four integer values for a free-chances result, each with a plain getter and setter and
 * none checked or limited, plus a toString that prints them; a field that is never set stays at
 * Java's default of 0.
 */
package com.quarinor.zlapp.models.game;

public class FreeChancesGetModel {
    private int error;
    private int leftDays;
    private int leftFreeChances;
    private int tokenStatus;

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

    @Override
    public String toString() {
        // The order here differs from the field declarations, with leftDays first; an untouched
        // instance prints FreeChancesGetModel{leftDays=0, error=0, leftFreeChances=0,
        // tokenStatus=0}.
        return "FreeChancesGetModel{" +
                "leftDays=" + leftDays +
                ", error=" + error +
                ", leftFreeChances=" + leftFreeChances +
                ", tokenStatus=" + tokenStatus +
                '}';
    }
}
