/*
 * Builds the request that adds a MAC address to the white list or removes it, and describes the
 * reply under firstKey.
 */
package com.quarinor.zlapp.models.router;

import com.quarinor.zlapp.utils.GsonUtils;

import java.util.HashMap;

/**
 * 白名单添加或和删除
 */

public class WhiteListUpdateModel {

  public static final String firstKey = "retOpWhiteListResult";

  /**
   * Pass one of these as addOrDel: "1" adds the address and "0" deletes it. The value goes out
   * under add_del.
   */
  public static final String ADD_ACTION = "1";
  public static final String DEL_ACTION = "0";

  public static String getRequestParamsString(boolean needEncrypt, String addOrDel,
      String macAddr) {
    HashMap<String, String> paramsMap = new HashMap<>();
    paramsMap.put("action", "set");
    paramsMap.put("add_del", addOrDel);
    // MAC is always put into the map, even when it is null or empty.
    paramsMap.put("MAC", macAddr);
    return GsonUtils.buildParamString(needEncrypt, paramsMap);
  }

  public static class Response {
    private ResponseBean retOpWhiteListResult;

    public ResponseBean getRetOpWhiteListResult() {
      return retOpWhiteListResult;
    }
  }

  public static class ResponseBean {

    private int ALREADYLOGIN;
    private int opWhiteListResult;

    public int getALREADYLOGIN() {
      return ALREADYLOGIN;
    }

    public int getOpWhiteListResult() {
      return opWhiteListResult;
    }
  }
}
