/*
 * Builds a white list read request with action=get only, and describes the reply: the switch state
 * plus two client lists, held under the field that matches firstKey.
 */
package com.quarinor.zlapp.models.router;

import com.quarinor.zlapp.models.custom.WhiteClient;
import com.quarinor.zlapp.utils.GsonUtils;

import java.util.HashMap;
import java.util.List;

public class WhiteListGetModel {

  public static final String firstKey = "retWhiteListInfo";

  /**
   * Names of the two list keys inside the reply, in the same order as the whiteList and blockList
   * fields.
   */
  public static final String[] secondKey = new String[]{"whiteList", "blockList"};

  public static String getRequestParamsString(boolean needEncrypt) {
    HashMap<String, String> paramsMap = new HashMap<>();
    paramsMap.put("action", "get");
    return GsonUtils.buildParamString(needEncrypt, paramsMap);
  }

  public static class Response {

    private ResponseBean retWhiteListInfo;

    public ResponseBean getRetWhiteListInfo() {
      return retWhiteListInfo;
    }

  }

  public static class ResponseBean {

    private int whiteListEnable;
    private int ALREADYLOGIN;
    private List<WhiteClient> whiteList;
    private List<WhiteClient> blockList;

    public int getALREADYLOGIN() {
      return ALREADYLOGIN;
    }

    public int getWhiteListEnable() {
      return whiteListEnable;
    }

    /**
     * True only when the switch reads 1; 0 and any other number give false.
     */
    public boolean isWhiteListEnable() {
      return 1 == whiteListEnable;
    }
    public List<WhiteClient> getWhiteList() {
      return whiteList;
    }

    public List<WhiteClient> getBlockList() {
      return blockList;
    }
  }
}
