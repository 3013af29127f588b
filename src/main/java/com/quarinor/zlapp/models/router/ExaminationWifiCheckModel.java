/*
 * Builds the "get" request for the Wi-Fi check and describes its reply. The ResponseBean under
 * firstKey holds link, crowding and device count values for the 24G and 5G keys, plus a power
 * level and a smart connect status, all as integers.
 */
package com.quarinor.zlapp.models.router;

import com.google.gson.annotations.SerializedName;
import com.quarinor.zlapp.utils.GsonUtils;

import java.util.HashMap;
import java.util.Map;

/**
 * 检查WIFI状态
 */
public class ExaminationWifiCheckModel {
  public static final String firstKey = "retWIFICheckinfo";

  public static String getRequestParamsString(boolean needEncrypt) {
    Map<String, String> params = new HashMap<>();
    params.put("action", "get");
    return GsonUtils.buildParamString(needEncrypt, params);
  }

  public static class ResponseBean {
    @SerializedName(value = "24GLink")
    private int wifi24gOpen = -1;
    @SerializedName(value = "5GLink")
    private int wifi5gOpen = -1;
    @SerializedName(value = "24GCrowded")
    private int crowd24 = -1;
    @SerializedName(value = "5GCrowded")
    private int crowd5 = -1;
    @SerializedName(value = "24GDeviceNum")
    private int deciceNum24 = -1;
    @SerializedName(value = "5GDeviceNum")
    private int deviceNum5 = -1;
    @SerializedName(value = "WIFIPowerLevel")
    private int wifiPowerLevel = -1;
    private int smartConnStatus = -1;

    public int getWifi24gOpen() {
      return wifi24gOpen;
    }

    public int getCrowd24() {
      return crowd24;
    }

    public int getCrowd5() {
      return crowd5;
    }

    public int getWifi5gOpen() {
      return wifi5gOpen;
    }

    public int getDeciceNum24() {
      return deciceNum24;
    }

    public int getDeviceNum5() {
      return deviceNum5;
    }

    public int getWifiPowerLevel() {
      return wifiPowerLevel;
    }

    public int getSmartConnStatus() {
      return smartConnStatus;
    }
  }

  public static class Response {
    private ResponseBean retWIFICheckinfo;

    public ResponseBean getRetWIFICheckinfo() {
      return retWIFICheckinfo;
    }
  }
}
