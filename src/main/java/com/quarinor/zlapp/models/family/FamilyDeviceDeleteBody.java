/*
 * Carries the ids of family devices to delete as one string, stored exactly as passed; joining the
 * ids with commas is the caller's job.
 */
package com.quarinor.zlapp.models.family;

public class FamilyDeviceDeleteBody {
    public FamilyDeviceDeleteBody(String devicesIdList) {
        this.devicesIdList = devicesIdList;
    }

    private String devicesIdList; //string 必填，表id列表，逗号隔开  232,44444

    public String getDevicesIdList() {
        return devicesIdList;
    }

    public void setDevicesIdList(String devicesIdList) {
        this.devicesIdList = devicesIdList;
    }
}
