/*
 * Builds the "get" request for the router's security feature states and describes its reply. The
 * ResponseBean under firstKey carries one integer status each for remote management, port
 * forwarding, DMZ, UPnP and firewall.
 */
package com.quarinor.zlapp.models.router;

import com.google.gson.annotations.SerializedName;
import com.quarinor.zlapp.utils.GsonUtils;

import java.util.HashMap;
import java.util.Map;

/**
 * 安全功能状态model
 */
public class ExaminationSecurityStatusModel {
  public static final String firstKey = "retSecurityStatusInfo";

  public static String getRequestParamsString(boolean needEncrypt) {
    Map<String, String> params = new HashMap<>();
    params.put("action", "get");
    return GsonUtils.buildParamString(needEncrypt, params);
  }

  public static class ResponseBean {

    private String ALREADYLOGIN;
    /**
     * Each status starts at -1, and that value stays when the reply omits the key, so a missing
     * status reads as -1 rather than 0.
     */
    private int remoteManageStatus = -1;
    private int portForwardStatus = -1;
    /**
     * Gson reads the JSON key DMZStatus into this field; the same applies to UPnPStatus below.
     */
    @SerializedName(value = "DMZStatus")
    private int dmzStatus = -1;
    @SerializedName(value = "UPnPStatus")
    private int upnpStatus = -1;
    private int firewallStatus = -1;

    public int getRemoteManageStatus() {
      return remoteManageStatus;
    }

    public int getPortForwardStatus() {
      return portForwardStatus;
    }

    public int getDmzStatus() {
      return dmzStatus;
    }

    public int getUpnpStatus() {
      return upnpStatus;
    }

    public int getFirewallStatus() {
      return firewallStatus;
    }
  }

  public static class Response {
    private ResponseBean retSecurityStatusInfo;

    public ResponseBean getRetSecurityStatusInfo() {
      return retSecurityStatusInfo;
    }
  }
}
