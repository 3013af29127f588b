/*
 * Builds a wireless channel read request with action=get only. It describes the reply, which has a
 * STATUS and CHANNEL set, a matching STATUS_5G and INIC_CHANNEL set, and a flag saying whether
 * channels may be changed.
 */
package com.quarinor.zlapp.models.router;

import com.google.gson.annotations.SerializedName;
import com.quarinor.zlapp.utils.GsonUtils;

import java.util.HashMap;
import java.util.Map;

/**
 * 获取路有器无线信道
 */

public class WirelessChannelGetModel {

  public static final String firstKey = "retWlessChInfo";

  public static String getRequestParamsString(boolean needEncrypt) {
    Map<String, String> paramsMap = new HashMap<>();
    paramsMap.put("action", "get");
    return GsonUtils.buildParamString(needEncrypt, paramsMap);
  }

  public static class Response {

    private ResponseBean retWlessChInfo;

    public ResponseBean getRetWlessChInfo() {
      return retWlessChInfo;
    }
  }

  public static class ResponseBean {


    /**
     * SerializedName ties each upper-case reply key to a lower-case field. Renaming the fields
     * does not change parsing, but the annotation strings must match the reply keys.
     */
    @SerializedName("STATUS")
    private String status;
    @SerializedName("CHANNEL")
    private String channel;
    @SerializedName("CHANNEL_SU")
    private String channel_su;

    @SerializedName("STATUS_5G")
    private String status_5g;
    @SerializedName("INIC_CHANNEL")
    private String inic_channel;
    @SerializedName("INIC_CHANNEL_SU")
    private String inic_channel_su;

    private String ALREADYLOGIN;
    private String channelSetEnable;

    /**
     * True only when channelSetEnable equals "disable" in any case. A missing value (null) gives
     * false, so channel setting counts as supported.
     */
    public boolean isNotSupportChannelSet() {
      return "disable".equalsIgnoreCase(channelSetEnable);
    }

    public String getALREADYLOGIN() {
      return ALREADYLOGIN;
    }

    public String getStatus() {
      return status;
    }

    public String getChannel() {
      return channel;
    }

    public String getChannel_su() {
      return channel_su;
    }

    public String getStatus_5g() {
      return status_5g;
    }

    public String getInic_channel() {
      return inic_channel;
    }

    public String getInic_channel_su() {
      return inic_channel_su;
    }
  }
}
