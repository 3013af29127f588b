/*
 * Builds the channel save request from a caller's ordered map and describes the reply under
 * firstKey.
 */
package com.quarinor.zlapp.models.router;

import com.google.gson.annotations.SerializedName;
import com.quarinor.zlapp.utils.GsonUtils;

import java.util.LinkedHashMap;

/**
 * 路有器无线信道设置
 */

public class WirelessChannelSetModel {

  public static final String firstKey = "retWlessChresult";

  public static String getRequestParamsString(boolean needEncrypt,
      LinkedHashMap<String, String> paramsMap) {
    LinkedHashMap<String, String> requestParamsMap = new LinkedHashMap<>();
    requestParamsMap.put("action", "set");
    // Entries follow action in the caller's order. An action key in the map would replace set
    // while keeping the first slot.
    requestParamsMap.putAll(paramsMap);
    return GsonUtils.buildParamString(needEncrypt, requestParamsMap);
  }

  public static class Response {

    private ResponseBean retWlessChresult;

    public ResponseBean getRetWlessChresult() {
      return retWlessChresult;
    }
  }

  public static class ResponseBean {

    @SerializedName("WlessChresult")
    private int wlessChresult;
    private String ALREADYLOGIN;

    /**
     * Package-private, unlike the other fields; -1 remains until the reply gives a timeout.
     */
    int rebootTimeout = -1;

    public int getRebootTimeout() {
      return rebootTimeout;
    }

    public String getALREADYLOGIN() {
      return ALREADYLOGIN;
    }

    public int getWlessChresult() {
      return wlessChresult;
    }
  }
}
