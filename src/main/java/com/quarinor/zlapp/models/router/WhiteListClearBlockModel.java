/*
 * Builds a request that carries only action=set to clear the block list, and reads the reply under
 * the field that matches firstKey.
 */
package com.quarinor.zlapp.models.router;

import com.quarinor.zlapp.utils.GsonUtils;

import java.util.HashMap;

/**
 * 清空黑名单
 */

public class WhiteListClearBlockModel {

  public static final String firstKey = "retClearBlockListResult";

  public static String getRequestParamsString(boolean needEncrypt) {
    HashMap<String, String> paramsMap = new HashMap<>();
    paramsMap.put("action", "set");
    return GsonUtils.buildParamString(needEncrypt, paramsMap);
  }

  public static class Response {
    private ResponseBean retClearBlockListResult;

    public ResponseBean getRetClearBlockListResult() {
      return retClearBlockListResult;
    }

  }

  public static class ResponseBean {
    /**
     * ALREADYLOGIN is an int here, while the Wi-Fi and guest network beans read it as a String, so
     * its parsed type differs per endpoint.
     */
    private int ALREADYLOGIN;
    private int clearBlockListResult;

    public int getALREADYLOGIN() {
      return ALREADYLOGIN;
    }

    public int getClearBlockListResult() {
      return clearBlockListResult;
    }
  }
}
