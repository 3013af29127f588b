/*
 * Builds the request string that saves Wi-Fi status, name and password, and describes the router's
 * reply. A caller picks one of two overloads, which fills an ordered map of router keys and passes
 * it with the needEncrypt flag to GsonUtils.buildParamString. The reply is read into Response,
 * whose single field has the same name as firstKey.
 */
package com.quarinor.zlapp.models.router;

import android.text.TextUtils;

import com.quarinor.zlapp.utils.GsonUtils;

import java.net.URLEncoder;
import java.util.LinkedHashMap;
import java.util.Map;

public class SettingWifiSetModel {

  /**
   * Key of the object that wraps the reply; it matches the field name in Response.
   */
  public static final String firstKey = "retWlansetresult";

  /**
   * Overload for 2.4G only. The SSID and password are URL-encoded with the platform default
   * charset, so "My Wifi" becomes "My+Wifi", and either one being null throws.
   */
  public static String getRequestParamsString(boolean needEncrypt, String status,
      String ssid, String pwd) {

    Map<String, String> paramsMap = new LinkedHashMap<>();
    paramsMap.put("action", "set");
    paramsMap.put("STATUS", status);
    paramsMap.put("SSID", URLEncoder.encode(ssid));
    paramsMap.put("PASSWORD", URLEncoder.encode(pwd));
    paramsMap.put("BroadcatsSSID_24G", "ON");
    return GsonUtils.buildParamString(needEncrypt, paramsMap);
  }

  public static String getRequestParamsString(boolean needEncrypt, String status,
      String ssid, String pwd,
      String status5g, String ssid5g, String pwd5g, String smartConnStatus) {

    LinkedHashMap<String, String> paramsMap = new LinkedHashMap<>();
    paramsMap.put("action", "set");

    paramsMap.put("STATUS", status);
    paramsMap.put("SSID", URLEncoder.encode(ssid));
    // An empty password is left out of the request rather than sent blank, and a null one throws
    // here.
    if (!pwd.isEmpty()) {
      paramsMap.put("PASSWORD", URLEncoder.encode(pwd));
    }
    paramsMap.put("BroadcatsSSID_24G", "ON");

    paramsMap.put("STATUS_5G", status5g);
    paramsMap.put("SSID_5G", URLEncoder.encode(ssid5g));
    if (!pwd5g.isEmpty()) {
      paramsMap.put("PASSWORD_5G", URLEncoder.encode(pwd5g));
    }
    paramsMap.put("BroadcatsSSID_5G", "ON");

    // SmartConn is sent only when a value is given, so null and "" both skip it.
    if (!TextUtils.isEmpty(smartConnStatus)) {
      paramsMap.put("SmartConn", smartConnStatus);
    }

    return GsonUtils.buildParamString(needEncrypt, paramsMap);
  }

  public static class Response {

    private ResponseBean retWlansetresult;

    public ResponseBean getRetWlansetresult() {
      return retWlansetresult;
    }

  }

  public static class ResponseBean {

    private int ErrorCode;
    private String ALREADYLOGIN;
    private String Wlansetresult;
    /**
     * Stays -1 unless the reply sets it.
     */
    private int rebootTimeout = -1;

    public int getErrorCode() {
      return ErrorCode;
    }

    public String getALREADYLOGIN() {
      return ALREADYLOGIN;
    }

    public String getWlansetresult() {
      return Wlansetresult;
    }

    public int getRebootTimeout() {
      return rebootTimeout;
    }
  }
}
