/*
 * Builds a read request for one timed Wi-Fi switch setting, chosen by typeStr, and describes the
 * reply, which holds its enable flag and its off and on times under firstKey.
 */
package com.quarinor.zlapp.models.router;

import com.quarinor.zlapp.utils.GsonUtils;

import java.util.HashMap;
import java.util.Map;

public class WifiOnTimeRebootGetModel {

  public static final String firstKey = "retWIFITimeSwitchInfo";

  public static String getRequestParamsString(boolean needEncrypt, String typeStr) {
    Map<String, String> paramsMap = new HashMap<>();
    paramsMap.put("action", "get");
    // TimeSwitchType picks which schedule the router reports, and WifiOnTimeRebootSetModel sends
    // the same key when saving.
    paramsMap.put("TimeSwitchType", typeStr);
    return GsonUtils.buildParamString(needEncrypt, paramsMap);
  }

  public static class Response {

    private ResponseBean retWIFITimeSwitchInfo;

    public ResponseBean getRetWIFITimeSwitchInfo() {
      return retWIFITimeSwitchInfo;
    }
  }

  public static class ResponseBean {

    private int TimeSwitchEnable;
    private int OffTimeHour;
    private int OffTimeMinute;
    private int OnTimeHour;
    private int OnTimeMinute;
    private int ALREADYLOGIN;

    /**
     * The getter name differs in case from the field, but it returns ALREADYLOGIN.
     */
    public int getAlreadylogin() {
      return ALREADYLOGIN;
    }

    public int getTimeSwitchEnable() {
      return TimeSwitchEnable;
    }

    public int getOffTimeHour() {
      return OffTimeHour;
    }

    public int getOffTimeMinute() {
      return OffTimeMinute;
    }

    public int getOnTimeHour() {
      return OnTimeHour;
    }

    public int getOnTimeMinute() {
      return OnTimeMinute;
    }
  }

}
