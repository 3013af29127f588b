/*
 * Holds the upstream AP settings: an enable flag, SSID, BSSID, security mode, encryption algorithm
 * and password. All six are fixed in the constructor and exposed only through getters, so an
 * instance does not change after it is built. It is Serializable, so every field travels with it
 * when it is serialized.
 */
package com.quarinor.zlapp.models.wifi;

import java.io.Serializable;

public class UpperApInfo implements Serializable {

  private boolean isEnable;
  private String ssid;
  private String bssid;
  private String securityMode;
  private String encryptAlgo;
  private String password;

  public UpperApInfo(boolean isEnable, String ssid, String bssid, String securityMode,
      String encryptAlgo, String password) {
    this.isEnable = isEnable;
    this.ssid = ssid;
    this.bssid = bssid;
    this.securityMode = securityMode;
    this.encryptAlgo = encryptAlgo;
    this.password = password;
  }

  public boolean isEnable() {
    return isEnable;
  }

  public String getSsid() {
    return ssid;
  }

  public String getBssid() {
    return bssid;
  }

  public String getSecurityMode() {
    return securityMode;
  }

  public String getEncryptAlgo() {
    return encryptAlgo;
  }

  public String getPassword() {
    return password;
  }

  /**
   * Lists every field, with text values in single quotes; a null field prints as null inside the
   * quotes.
   */
  @Override
  public String toString() {
    return "UpperApInfo{"
        + "isEnable=" + isEnable
        + ", ssid='" + ssid + '\''
        + ", bssid='" + bssid + '\''
        + ", securityMode='" + securityMode + '\''
        + ", encryptAlgo='" + encryptAlgo + '\''
        + ", password='" + password + '\''
        + '}';
  }
}
