/*
 * Builds the "get" request that asks for extend status and models the reply. Response wraps a
 * RetExtendStatusInfo, which carries extendStatus and a login flag read from the JSON key
 * ALREADYLOGIN. Both reply classes are inner classes with private fields and no setters, so their
 * values come in by field reflection as Gson does.
 */
package com.quarinor.zlapp.models.wifi;

import com.google.gson.annotations.SerializedName;
import com.quarinor.zlapp.utils.GsonUtils;

import java.util.LinkedHashMap;
import java.util.Map;

public class ExtendStatusGetModel {

  /**
   * Builds the request parameter string for a "get" action.
   */

  public static String getRequestParamsString(boolean enGlobal) {
    // LinkedHashMap keeps parameters in insertion order when they are passed to buildParamString.
    Map<String, String> params = new LinkedHashMap<>();
    params.put("action", "get");
    return GsonUtils.buildParamString(enGlobal, params);
  }

  public class Response {

    private RetExtendStatusInfo retExtendStatusInfo;

    public RetExtendStatusInfo getRetExtendStatusInfo() {
      return retExtendStatusInfo;
    }

    @Override
    public String toString() {
      return "Response{"
          + "retExtendStatusInfo=" + retExtendStatusInfo
          + '}';
    }

  }

  public class RetExtendStatusInfo {

    private int extendStatus;
    /**
     * The JSON key is upper case and does not match the field name, so this mapping is what fills
     * the field.
     */
    @SerializedName("ALREADYLOGIN")
    private int alreadyLogin;

    public int getAlreadyLogin() {
      return alreadyLogin;
    }

    public int getExtendStatus() {
      return extendStatus;
    }

    @Override
    public String toString() {
      return "RetExtendStatusInfo{"
          + "alreadyLogin=" + alreadyLogin
          + ", extendStatus=" + extendStatus + '}';
    }
  }
}
