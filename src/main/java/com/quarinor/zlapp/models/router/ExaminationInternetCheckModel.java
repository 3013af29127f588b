/*
 * Builds the "get" request for the internet connection check and describes its reply. The
 * ResponseBean under firstKey holds the ping, network type, WAN address, error code and DNS
 * results as strings, plus two integer values.
 */
package com.quarinor.zlapp.models.router;

import com.quarinor.zlapp.utils.GsonUtils;

import java.util.HashMap;
import java.util.Map;

/**
 * 检查上网状态的model
 */
public class ExaminationInternetCheckModel {
  public static final String firstKey = "retInternetCheckinfo";

  public static String getRequestParamsString(boolean needEncrypt) {
    Map<String, String> params = new HashMap<>();
    params.put("action", "get");
    return GsonUtils.buildParamString(needEncrypt, params);
  }

  public static class ResponseBean {

    private String ALREADYLOGIN;
    /**
     * These strings keep whatever text the reply carries, and nothing here converts them.
     */
    private String PingQQ;
    private String NetworkType;
    private String WanIp;
    private String ErrorCode;
    private String PingWan;
    private String DNS;
    /**
     * urlAnalysis and surfRate start at -1, and that value stays when the reply does not set them,
     * so a missing key reads as -1 rather than 0.
     */
    private int urlAnalysis = -1;
    private int surfRate = -1;

    public int getUrlAnalysis() {
      return urlAnalysis;
    }

    public int getSurfRate() {
      return surfRate;
    }

    public String getALREADYLOGIN() {
      return ALREADYLOGIN;
    }

    public String getPingQQ() {
      return PingQQ;
    }

    public String getNetworkType() {
      return NetworkType;
    }

    public String getWanIp() {
      return WanIp;
    }

    public String getErrorCode() {
      return ErrorCode;
    }

    public String getPingWan() {
      return PingWan;
    }

    public String getDNS() {
      return DNS;
    }
  }

  public static class Response {
    private ResponseBean retInternetCheckinfo;

    public ResponseBean getRetInternetCheckinfo() {
      return retInternetCheckinfo;
    }
  }
}
