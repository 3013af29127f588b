/*
 * Fetches the parent-control policy list: getRequestParamsString builds a get request, and the
 * reply under firstKey holds an overall status string, a device count and a list of ControlItem
 * entries stored under secondKey. ControlItem carries one entry's number, MAC, day, start and end
 * times and device name, plus a checked flag that neither constructor sets.
 */
package com.quarinor.zlapp.models.router;

import com.quarinor.zlapp.configs.RouterSession;
import com.quarinor.zlapp.utils.GsonUtils;

import java.io.Serializable;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ParentControlListGetModel {

    public static final String firstKey = "retAccessPolicyinfo";
    /**
     * Matches the ResponseBean field that holds the entry list, one level below firstKey.
     */
    public static final String secondKey = "AccessPolicylist";

    public static String getRequestParamsString(boolean encrypt) {
        // Unlike the add, update and delete requests this uses a HashMap, so key order inside the
        // map is not fixed.
        Map<String, String> params = new HashMap<>();
        params.put("action", "get");
        if (RouterSession.getInstance().getWifiInfo() != null && RouterSession.getInstance().getWifiInfo().isSupportNewParentCtrl()) {
            params.put("version", "V2");
        }
        return GsonUtils.buildParamString(encrypt, params);
    }

    public static class Response {
        private ResponseBean retAccessPolicyinfo;

        public ResponseBean getRetAccessPolicyinfo() {
            return retAccessPolicyinfo;
        }
    }

    public static class ResponseBean {
        private String ALREADYLOGIN;
        private String AccessPolicyStatus;
        private List<ControlItem> AccessPolicylist;
        /**
         * Read as an int, unlike the string-typed status and login fields beside it.
         */
        private int parentCtrlDevNum;

        public String getALREADYLOGIN() {
            return ALREADYLOGIN;
        }

        public String getAccessPolicyStatus() {
            return AccessPolicyStatus;
        }

        public int getParentCtrlDevNum() {
            return parentCtrlDevNum;
        }

        /**
         * No default list is created, so this returns null unless the list was filled.
         */
        public List<ControlItem> getAccessPolicylist() {
            return AccessPolicylist;
        }
    }

    /**
     * Serializable so an entry can go through Java serialization; all its String fields and the
     * checked flag are included.
     */
    public static class ControlItem implements Serializable {

        /**
         * Starts false for both constructors and is changed only through setChecked.
         */
        private boolean checked = false;

        public ControlItem() {
        }

        /**
         * Argument names differ from the fields they fill: no goes to Num and date goes to Day.
         */
        public ControlItem(String no, String mac, String date,
                           String startTime, String endTime, String deviceName) {
            this.Num = no;
            this.MAC = mac;
            this.Day = date;
            this.StartTime = startTime;
            this.EndTime = endTime;
            this.deviceName = deviceName;
        }

        private String Num;
        private String MAC; // device mac
        private String Day;
        private String StartTime;
        private String EndTime;
        private String deviceName;

        public String getNum() {
            return Num;
        }

        public void setNum(String num) {
            Num = num;
        }

        public String getMAC() {
            return MAC;
        }

        public void setMAC(String mac) {
            MAC = mac;
        }

        public String getDay() {
            return Day;
        }

        public void setDay(String day) {
            Day = day;
        }

        public String getStartTime() {
            return StartTime;
        }

        public void setStartTime(String startTime) {
            StartTime = startTime;
        }

        /**
         * Reads EndTime; its setter is setEndTime further down.
         */
        public String getEndtime() {
            return EndTime;
        }

        public boolean isChecked() {
            return checked;
        }

        public void setChecked(boolean checked) {
            this.checked = checked;
        }

        public String getDeviceName() {
            return deviceName;
        }

        public void setDeviceName(String deviceName) {
            this.deviceName = deviceName;
        }

        public void setEndTime(String endTime) {
            EndTime = endTime;
        }

    }
}
