/*
 * Builds the "set" request that turns the 2.4G and 5G extender on or off through STATUS and
 * STATUS_5G, and adds root AP details for each band. It also models the reply, a Response wrapping
 * RetWifiExtendResult with an error code, a message and the ALREADYLOGIN flag. The constants are
 * the values the builder compares its arguments against.
 */
package com.quarinor.zlapp.models.wifi;

import com.google.gson.annotations.SerializedName;
import com.quarinor.zlapp.utils.GsonUtils;

import java.util.LinkedHashMap;
import java.util.Map;

public class RootApExtendStatusModel {

  public static final String STATUS_ON = "ON";
  public static final String STATUS_OFF = "OFF";
  public static final String MODE_REPEATER = "repeater";
  /**
   * The security mode that makes the builder leave out the encryption algorithm and password keys,
   * matched with this exact spelling.
   */
  public static final String NO_ENCRYPT = "noEncryp";

  /**
   * Builds the request parameter string for a "set" action; root AP details are only
   * included for a band that is on while in repeater mode.
   */

  public static String getRequestParamsString(boolean enGlobal, String operationMode,
      String wiseStatus,
      String rootApSSID, String rootApBSSID, String rootApSecurityMode, String rootApEncryptAlgo,
      String rootApPassword, String wiseStatus5G, String rootApSSID5G, String rootApBSSID5G,
      String rootApSecurityMode5G, String rootApEncryptAlgo5G, String rootApPassword5G) {
    // LinkedHashMap keeps the order action, STATUS, the 2.4G root fields, STATUS_5G, then the 5G
    // root fields, when passed to buildParamString.
    Map<String, String> params = new LinkedHashMap<>();
    params.put("action", "set");

    // 2.4G root ap
    params.put("STATUS", wiseStatus);
    // Root AP keys are added only if the status is exactly "ON" and the mode exactly "repeater".
    // With status "OFF", or any other mode, only STATUS goes out for the band, whatever the other
    // arguments are. Because the constant is on the left of equals, a null status or mode fails
    // the test instead of throwing.
    if (STATUS_ON.equals(wiseStatus) && MODE_REPEATER.equals(operationMode)) {
      params.put("rootApSSID", rootApSSID);
      // The BSSID is optional; when it is null, its key is left out, while SSID and security mode
      // are always put.
      if (rootApBSSID != null) {
        params.put("rootApBSSID", rootApBSSID);
      }
      params.put("rootApSecurityMode", rootApSecurityMode);
      // A null security mode does not equal "noEncryp", so it still adds the algorithm and
      // password keys.
      if (!NO_ENCRYPT.equals(rootApSecurityMode)) {
        params.put("rootApEncryptAlgo", rootApEncryptAlgo);
        params.put("rootApPassword", rootApPassword);
      }
    }
    // 5G root ap
    params.put("STATUS_5G", wiseStatus5G);
    // Same rules for the 5G band, using the status, mode check and _5G keys.
    if (STATUS_ON.equals(wiseStatus5G) && MODE_REPEATER.equals(operationMode)) {
      params.put("rootApSSID_5G", rootApSSID5G);
      if (rootApBSSID5G != null) {
        params.put("rootApBSSID_5G", rootApBSSID5G);
      }
      params.put("rootApSecurityMode_5G", rootApSecurityMode5G);
      if (!NO_ENCRYPT.equals(rootApSecurityMode5G)) {
        params.put("rootApEncryptAlgo_5G", rootApEncryptAlgo5G);
        params.put("rootApPassword_5G", rootApPassword5G);
      }
    }
    return GsonUtils.buildParamString(enGlobal, params);
  }

  public static class Response {

    /**
     * The JSON key begins "retwifi" in lower case, so this mapping is needed to fill the field.
     */
    @SerializedName("retwifiExtendResult")
    private RetWifiExtendResult retWifiExtendResult;

    public RetWifiExtendResult getRetWifiExtendResult() {
      return retWifiExtendResult;
    }

    public void setRetWifiExtendResult(RetWifiExtendResult retWifiExtendResult) {
      this.retWifiExtendResult = retWifiExtendResult;
    }

    @Override
    public String toString() {
      return "Response{"
          + "retWifiExtendResult=" + retWifiExtendResult
          + '}';
    }
  }

  public static class RetWifiExtendResult {

    private int errCode;
    @SerializedName("ALREADYLOGIN")
    private int alreadyLogin;
    private String errMsg;

    public int getAlreadyLogin() {
      return alreadyLogin;
    }

    public void setAlreadyLogin(int alreadyLogin) {
      this.alreadyLogin = alreadyLogin;
    }

    public int getErrCode() {
      return errCode;
    }

    public void setErrCode(int errCode) {
      this.errCode = errCode;
    }

    public String getErrMsg() {
      return errMsg;
    }

    public void setErrMsg(String errMsg) {
      this.errMsg = errMsg;
    }

    @Override
    public String toString() {
      return "RetWifiExtendResult{"
          + "alreadyLogin=" + alreadyLogin
          + ", errCode=" + errCode
          + ", errMsg=" + errMsg + '}';
    }
  }

}
