/*
 * Builds the save request for a timed Wi-Fi switch and describes the reply under firstKey.
 */
package com.quarinor.zlapp.models.router;

import com.google.gson.annotations.SerializedName;
import com.quarinor.zlapp.utils.GsonUtils;

import java.util.HashMap;
import java.util.Map;

/**
 * 路由器wifi定时重启定时开启功能的设置
 */

public class WifiOnTimeRebootSetModel {

  public static final String firstKey = "retWIFITimeSwitchResult";

  /**
   * The parameters put the minute before the hour for both the off and on times, while the map
   * stores the hour first. Swapping the arguments would send hours as minutes.
   */
  public static String getRequestParamsString(boolean needEncrypt, String typeStr,
      int timeSwitchEnable, String offTimeMinute, String offTimeHour,
      String onTimeMinute, String onTimeHour) {
    Map<String, String> paramsMap = new HashMap<>();
    paramsMap.put("action", "set");
    paramsMap.put("TimeSwitchType", typeStr);
    paramsMap.put("TimeSwitchEnable", "" + timeSwitchEnable);
    // Times are sent only when enabling. With timeSwitchEnable 1 the request has seven keys; with
    // 0 or any other value it has only action, TimeSwitchType and TimeSwitchEnable.
    if (timeSwitchEnable == 1) {
      paramsMap.put("OffTimeHour", offTimeHour);
      paramsMap.put("OffTimeMinute", offTimeMinute);

      paramsMap.put("OnTimeHour", onTimeHour);
      paramsMap.put("OnTimeMinute", onTimeMinute);
    }
    return GsonUtils.buildParamString(needEncrypt, paramsMap);
  }

  public static class Response {
    private ResponseBean retWIFITimeSwitchResult;

    public ResponseBean getRetWIFITimeSwitchResult() {
      return retWIFITimeSwitchResult;
    }
  }

  public static class ResponseBean {
    /**
     * Maps the upper-case reply key onto a lower-case field.
     */
    @SerializedName("ALREADYLOGIN")
    private int alreadylogin;
    private int WIFITimeSwitchResult;

    public int getAlreadylogin() {
      return alreadylogin;
    }

    public int getWIFITimeSwitchResult() {
      return WIFITimeSwitchResult;
    }
  }

}
