/*
 * Builds the request that sets one client's entry by MAC, with a host name, download and upload
 * limits and a remove flag, and describes the reply under firstKey.
 */
package com.quarinor.zlapp.models.router;

import com.quarinor.zlapp.utils.GsonUtils;

import java.util.HashMap;

public class WhiteListSetModel {

  public static final String firstKey = "retSetWhiteListResult";

  public static String getRequestParamsString(boolean needEncrypt, String hostname, String downMax,
      String upMax, String remove, String macAddr) {
    // All five values are put as given with no checks, so null ones reach buildParamString as null
    // map values, and a HashMap gives no fixed key order.
    HashMap<String, String> paramsMap = new HashMap<>();
    paramsMap.put("action", "set");
    paramsMap.put("hostname", hostname);
    paramsMap.put("downMax", downMax);
    paramsMap.put("upMax", upMax);
    paramsMap.put("remove", remove);
    paramsMap.put("MAC", macAddr);
    return GsonUtils.buildParamString(needEncrypt, paramsMap);
  }

  public static class Response {

    private ResponseBean retSetWhiteListResult;

    public ResponseBean getRetSetWhiteListResult() {
      return retSetWhiteListResult;
    }
  }

  public static class ResponseBean {

    private int ALREADYLOGIN;
    private int setWhiteListResult;

    public int getALREADYLOGIN() {
      return ALREADYLOGIN;
    }

    public int getSetWhiteListResult() {
      return setWhiteListResult;
    }
  }
}
