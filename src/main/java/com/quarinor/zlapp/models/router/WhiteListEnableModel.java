/*
 * Builds the request that switches the white list on or off, optionally for one MAC address, and
 * describes the reply read under firstKey.
 */
package com.quarinor.zlapp.models.router;

import android.text.TextUtils;

import com.quarinor.zlapp.utils.GsonUtils;

import java.util.HashMap;

/**
 * 白名单开关开启以及指定MAC设置
 */

public class WhiteListEnableModel {

  public static final String firstKey = "retWhiteListResult";

  /**
   * Values for the enable argument: "1" turns the list on and "0" turns it off.
   */
  public static final String ENABLE = "1";
  public static final String DISABLE = "0";

  public static String getRequestParamsString(boolean needEncrypt, String enable, String macAddr) {
    HashMap<String, String> paramsMap = new HashMap<>();
    paramsMap.put("action", "set");
    paramsMap.put("enable", enable);
    // MAC is added only for a non-empty address, so null or "" sends just action and enable.
    if (!TextUtils.isEmpty(macAddr)) {
      paramsMap.put("MAC", macAddr);
    }
    return GsonUtils.buildParamString(needEncrypt, paramsMap);
  }

  public static class Response {

    private ResponseBean retWhiteListResult;

    public ResponseBean getRetWhiteListResult() {
      return retWhiteListResult;
    }

  }

  public static class ResponseBean {

    private int ALREADYLOGIN;
    private int whiteListResult;

    public int getALREADYLOGIN() {
      return ALREADYLOGIN;
    }

    public int getWhiteListResult() {
      return whiteListResult;
    }
  }
}
