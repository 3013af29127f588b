/*
 * Passes a caller's map straight to buildParamString without adding an action key, and describes a
 * reply read at top level with an error code, message and wait time.
 */
package com.quarinor.zlapp.models.router;

import com.quarinor.zlapp.utils.GsonUtils;

import java.util.Map;

public class WirelessExapndSetModel {

  public static String getRequestParamsString(boolean needEncrypt, Map<String, String> paramsMap) {
    return GsonUtils.buildParamString(needEncrypt, paramsMap);
  }

  public static class Response {

    private int errCode;
    private String errMsg;
    private int waitTimeout;

    public int getErrCode() {
      return errCode;
    }

    public String getErrMsg() {
      return errMsg;
    }

    public int getWaitTimeout() {
      return waitTimeout;
    }
  }
}
