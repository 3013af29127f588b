/*
 * Holds a ret status string and a list of FamilyDevice entries. toString prints the list through
 * List.toString, which calls FamilyDevice.toString for each entry.
 */
package com.quarinor.zlapp.models.family;

import java.util.List;

public class FamilyDeviceList {
    public String getRet() {
        return ret;
    }

    public List<FamilyDevice> getList() {
        return list;
    }

    private String ret;
    private List<FamilyDevice> list;

    @Override
    public String toString() {
        return "FamilyDeviceList{" +
                "ret='" + ret + '\'' +
                ", list=" + list +
                '}';
    }
}
