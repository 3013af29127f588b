/*
 * Builds a Wi-Fi power read request carrying only action=get, and describes the reply, which sits
 * under the field that matches firstKey.
 */
package com.quarinor.zlapp.models.router;

import com.quarinor.zlapp.utils.GsonUtils;

import java.util.HashMap;

public class WifiPowerGetModel {

  public static final String firstKey = "retWIFIPowerInfo";

  public static String getRequestParamsString(boolean needEncrypt) {
    HashMap<String, String> paramsMap = new HashMap<>();
    paramsMap.put("action", "get");
    return GsonUtils.buildParamString(needEncrypt, paramsMap);
  }

  public static class Response {

    private ResponseBean retWIFIPowerInfo;

    public ResponseBean getRetWIFIPowerInfo() {
      return retWIFIPowerInfo;
    }
  }

  public static class ResponseBean {

    private int ALREADYLOGIN;
    /**
     * WIFIPowerNum and WIFIPowerLevel come back as plain ints, while WifiPowerSetModel sends a
     * level as a string under the same WIFIPowerLevel key.
     */
    private int WIFIPowerNum;
    private int WIFIPowerLevel;
    private int reboot_enable;

    public int getALREADYLOGIN() {
      return ALREADYLOGIN;
    }

    public int getWIFIPowerNum() {
      return WIFIPowerNum;
    }

    public int getWIFIPowerLevel() {
      return WIFIPowerLevel;
    }

    public int getRebootEnable() {
      return reboot_enable;
    }
  }

}
