/*
 * Holds only the ret status string of a family device operation; it is read by the getter and
 * printed by toString.
 */
package com.quarinor.zlapp.models.family;

public class FamilyDeviceOperateResult {
    private String ret;

    public String getRet() {
        return ret;
    }

    @Override
    public String toString() {
        return "FamilyDeviceOperateResult{" +
                "ret='" + ret + '\'' +
                '}';
    }
}
