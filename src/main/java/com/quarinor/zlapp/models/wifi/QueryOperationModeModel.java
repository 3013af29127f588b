/*
 * Builds the "get" request that queries the device's operation mode and models the reply. Response
 * holds an error code and message, the mode string and a list of root AP entries. Response is an
 * inner class, while RootAp is static and can be built on its own. Both have only constructors and
 * getters, so their fields do not change after construction except through reflection.
 */
package com.quarinor.zlapp.models.wifi;

import com.quarinor.zlapp.utils.GsonUtils;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class QueryOperationModeModel {

  /**
   * Builds the request parameter string for a "get" action.
   */

  public static String getRequestParamsString(boolean enGlobal) {
    // A plain HashMap is enough here, because with only the single "action" entry, iteration order
    // cannot vary.
    Map<String, String> params = new HashMap<>();
    params.put("action", "get");
    return GsonUtils.buildParamString(enGlobal, params);
  }

  public class Response {

    private int errCode;
    private String errMsg;
    private String operationMode;
    private List<RootAp> rootApList;

    public Response(int errCode, String errMsg, String operationMode, List<RootAp> rootApList) {
      this.errCode = errCode;
      this.errMsg = errMsg;
      this.operationMode = operationMode;
      this.rootApList = rootApList;
    }

    public int getErrCode() {
      return errCode;
    }

    public String getErrMsg() {
      return errMsg;
    }

    public String getOperationMode() {
      return operationMode;
    }

    /**
     * Returns the list object itself, so any change a caller makes to it is seen by this Response.
     */
    public List<RootAp> getRootApList() {
      return rootApList;
    }

    @Override
    public String toString() {
      return "Response{"
          + "errCode=" + errCode
          + ", errMsg='" + errMsg + '\''
          + ", operationMode='" + operationMode + '\''
          + ", rootApList=" + rootApList
          + '}';
    }
  }

  /**
   * One root AP entry from the reply. Unlike ExpandableApModel, getSsid here returns the SSID
   * exactly as stored, with no Base64 decoding.
   */
  public static class RootAp {

    private int connected;
    private String connType;
    private String ssid;
    private String bssid;
    private int channel;
    private String securityMode;

    public RootAp(int connected, String connType, String ssid, String bssid, int channel,
        String securityMode) {
      this.connected = connected;
      this.connType = connType;
      this.ssid = ssid;
      this.bssid = bssid;
      this.channel = channel;
      this.securityMode = securityMode;
    }

    public int getConnected() {
      return connected;
    }

    public String getConnType() {
      return connType;
    }

    public String getSsid() {
      return ssid;
    }

    public String getBssid() {
      return bssid;
    }

    public int getChannel() {
      return channel;
    }

    public String getSecurityMode() {
      return securityMode;
    }
  }

}
