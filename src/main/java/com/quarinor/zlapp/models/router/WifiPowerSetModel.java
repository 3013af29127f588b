/*
 * Builds the request that sets the Wi-Fi power level and describes the reply under firstKey.
 */
package com.quarinor.zlapp.models.router;

import com.quarinor.zlapp.utils.GsonUtils;

import java.util.HashMap;

public class WifiPowerSetModel {

  public static final String firstKey = "retWIFIPowerResult";

  public static String getRequestParamsString(boolean needEncrypt, String powerLevel) {
    HashMap<String, String> paramsMap = new HashMap<>();
    paramsMap.put("action", "set");
    // The level is passed through as given, with no range check here.
    paramsMap.put("WIFIPowerLevel", powerLevel);
    return GsonUtils.buildParamString(needEncrypt, paramsMap);
  }

  public static class Response {

    private ResponseBean retWIFIPowerResult;

    public ResponseBean getRetWIFIPowerResult() {
      return retWIFIPowerResult;
    }
  }

  public static class ResponseBean {

    private int ALREADYLOGIN;
    private int WIFIPowerResult;
    /**
     * Stays 0 when the reply leaves it out, since no other default is set.
     */
    private int waitTimeout;

    public int getALREADYLOGIN() {
      return ALREADYLOGIN;
    }

    public int getWIFIPowerResult() {
      return WIFIPowerResult;
    }

    public int getWaitTimeout() {
      return waitTimeout;
    }
  }

}
