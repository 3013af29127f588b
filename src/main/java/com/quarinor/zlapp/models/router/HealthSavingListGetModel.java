/*
 * Builds the request that lists the healthy-internet schedule entries and holds the reply types.
 * The request is a one-entry action=get map. In the reply, the object under firstKey holds the
 * entry list under secondKey, and each entry is read into a HealthItem. Each HealthItem has
 * setters and a checked flag, so callers can mark items and edit their values on the same objects
 * before handing them to the add, update or delete models.
 */
package com.quarinor.zlapp.models.router;

import com.quarinor.zlapp.utils.GsonUtils;

import java.io.Serializable;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 健康上网 列表获取
 */
public class HealthSavingListGetModel {

    public static final String firstKey = "retPowersave";

    /**
     * The name of the list inside the first-level object, matching the Powersavelist field of
     * ResponseBean.
     */
    public static final String secondKey = "Powersavelist";

    public static String getRequestParamsString(boolean isEncrypted) {
        Map<String, String> mapParams = new HashMap<>();
        mapParams.put("action", "get");
        return GsonUtils.buildParamString(isEncrypted, mapParams);
    }

    public static class Response {

        private ResponseBean retPowersave;

        public ResponseBean getRetPowersave() {
            return retPowersave;
        }
    }

    public static class ResponseBean {

        private String ALREADYLOGIN;
        /**
         * Stays null when the reply carries no list, so callers need a null check before
         * iterating.
         */
        private List<HealthItem> Powersavelist;

        public String getALREADYLOGIN() {
            return ALREADYLOGIN;
        }

        public List<HealthItem> getPowersavelist() {
            return Powersavelist;
        }
    }

    public static class HealthItem implements Serializable {

        private String Num;

        private String Day;

        private String StartTime;

        private String EndTime;

        private String Wlanstatus;

        /**
         * Not a reply field; it starts false and changes only through setChecked.
         */
        private boolean checked = false;

        public String getNum() {
            return Num;
        }

        public void setNum(String num) {
            Num = num;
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

        public String getWlanstatus() {
            return Wlanstatus;
        }

        public void setWlanstatus(String wlanStatus) {
            Wlanstatus = wlanStatus;
        }

        public String getEndTime() {
            return EndTime;
        }

        public void setEndTime(String endTime) {
            EndTime = endTime;
        }

        public boolean isChecked() {
            return checked;
        }

        public void setChecked(boolean checked) {
            this.checked = checked;
        }
    }

}
