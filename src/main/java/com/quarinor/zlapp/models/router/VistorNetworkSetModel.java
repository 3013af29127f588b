/*
 * Builds a guest network save request from a caller-supplied ordered map and describes the
 * router's reply, which sits under the field named like firstKey.
 */
package com.quarinor.zlapp.models.router;

import com.quarinor.zlapp.utils.GsonUtils;

import java.util.LinkedHashMap;

public class VistorNetworkSetModel {

  public static final String firstKey = "retGuestNetworkresult";

  public static String getRequestParamsString(boolean needEncrypt,
      LinkedHashMap<String, String> paramsMap) {
    LinkedHashMap<String, String> requestMap = new LinkedHashMap<>();
    requestMap.put("action", "set");
    // The caller's entries follow action in their own order. If they include an action key, its
    // value replaces set but keeps the first position.
    requestMap.putAll(paramsMap);
    return GsonUtils.buildParamString(needEncrypt, requestMap);
  }

  public static class Response {

    private ResponseBean retGuestNetworkresult;

    public ResponseBean getRetGuestNetworkresult() {
      return retGuestNetworkresult;
    }
  }

  public static class ResponseBean {

    private int ErrorCode;
    private String ALREADYLOGIN;
    private int GuestNetworkresult;
    /**
     * Stays -1 until the reply supplies a value.
     */
    private int rebootTimeout = -1;

    public int getRebootTimeout() {
      return rebootTimeout;
    }

    public int getErrorCode() {
      return ErrorCode;
    }

    public String getALREADYLOGIN() {
      return ALREADYLOGIN;
    }

    public int getGuestNetworkresult() {
      return GuestNetworkresult;
    }
  }
}
