/*
 * Builds the "get" request for the root AP list and models its reply. Unlike the other router
 * models here it has no firstKey: Response itself carries errCode, errMsg and a list of RootAp
 * entries. Each RootAp holds a connection type, status, a connected value, ssid, bssid and a
 * signal percentage. Both classes also have all-argument constructors and setters, so they can be
 * filled by hand as well as from a reply.
 */
package com.quarinor.zlapp.models.router;

import com.quarinor.zlapp.utils.Base64Codec;
import com.quarinor.zlapp.utils.GsonUtils;

import java.io.Serializable;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ExtendWifiGetModel {
  public static String getRequestParamsString(boolean needEncrypt) {
    Map<String, String> params = new HashMap<>();
    params.put("action", "get");
    return GsonUtils.buildParamString(needEncrypt, params);
  }

  /**
   * Serializable lets a RootAp go through Java serialization, although the Response holding the
   * list is not Serializable.
   */
  public static class RootAp implements Serializable {
    private String connType;
    private String STATUS;
    private int connected;
    /**
     * Stored Base64-encoded, as received; only getSsid decodes it.
     */
    private String ssid;
    private String bssid;
    private int rssiPercent;

    public RootAp(String connType, String status, int connected, String ssid, String bssid, int rssiPercent) {
      this.connType = connType;
      STATUS = status;
      this.connected = connected;
      this.ssid = ssid;
      this.bssid = bssid;
      this.rssiPercent = rssiPercent;
    }

    public String getConnType() {
      return connType;
    }

    public void setConnType(String connType) {
      this.connType = connType;
    }

    public String getSTATUS() {
      return STATUS;
    }

    public void setSTATUS(String STATUS) {
      this.STATUS = STATUS;
    }

    public int getConnected() {
      return connected;
    }

    public void setConnected(int connected) {
      this.connected = connected;
    }

    /**
     * Decodes the stored Base64 text into bytes and builds a String with the platform default
     * charset. A null ssid gives "" rather than null. setSsid stores its argument unchanged, so it
     * must be given encoded text for this method to return a readable name.
     */
    public String getSsid() {
      return ssid == null ? "" : (new String(Base64Codec.decode(ssid)));
    }

    public void setSsid(String ssid) {
      this.ssid = ssid;
    }

    public String getBssid() {
      return bssid;
    }

    public void setBssid(String bssid) {
      this.bssid = bssid;
    }

    public int getRssiPercent() {
      return rssiPercent;
    }

    public void setRssiPercent(int rssiPercent) {
      this.rssiPercent = rssiPercent;
    }

    @Override
    public String toString() {
      return "RootAp{" +
          "connType='" + connType + '\'' +
          ", STATUS='" + STATUS + '\'' +
          ", connected=" + connected +
          ", ssid='" + ssid + '\'' +
          ", bssid='" + bssid + '\'' +
          ", rssiPercent=" + rssiPercent +
          '}';
    }
  }

  public static class Response {
    private int errCode;
    private String errMsg;
    /**
     * No default is set, so a reply without rootApList, or a Response built with null, makes
     * getRootApList return null.
     */
    private List<RootAp> rootApList;

    public int getErrCode() {
      return errCode;
    }

    public String getErrMsg() {
      return errMsg;
    }

    public void setErrCode(int errCode) {
      this.errCode = errCode;
    }

    public void setErrMsg(String errMsg) {
      this.errMsg = errMsg;
    }

    public List<RootAp> getRootApList() {
      return rootApList;
    }

    public void setRootApList(List<RootAp> rootApList) {
      this.rootApList = rootApList;
    }

    public Response(int errCode, String errMsg, List<RootAp> rootApList) {
      this.errCode = errCode;
      this.errMsg = errMsg;
      this.rootApList = rootApList;
    }

    @Override
    public String toString() {
      return "Response{" +
          "errCode=" + errCode +
          ", errMsg='" + errMsg + '\'' +
          ", rootApList=" + rootApList +
          '}';
    }
  }
}
