/*
 * Builds a guest network read request carrying only action=get, and describes the reply, which
 * Response exposes under the field that matches firstKey.
 */
package com.quarinor.zlapp.models.router;

import com.quarinor.zlapp.utils.GsonUtils;

import java.util.HashMap;
import java.util.Map;

public class VistorNetworkGetModel {

  public static final String firstKey = "retGuestNetworkInfo";

  public static String getRequestParamsString(boolean needEncrypt) {
    // A HashMap is enough here because there is only one key, so key order cannot vary.
    Map<String, String> paramsMap = new HashMap<>();
    paramsMap.put("action", "get");
    return GsonUtils.buildParamString(needEncrypt, paramsMap);
  }

  public static class Response {

    private ResponseBean retGuestNetworkInfo;

    public ResponseBean getRetGuestNetworkInfo() {
      return retGuestNetworkInfo;
    }
  }

  public static class ResponseBean {

    private String ALREADYLOGIN;
    /**
     * STATUS is read as a number, while SSID and PASSWORD beside it are strings.
     */
    private int STATUS;
    private String SSID;
    private String PASSWORD;

    public String getALREADYLOGIN() {
      return ALREADYLOGIN;
    }

    public int getSTATUS() {
      return STATUS;
    }

    public String getSSID() {
      return SSID;
    }

    public String getPASSWORD() {
      return PASSWORD;
    }
  }
}
