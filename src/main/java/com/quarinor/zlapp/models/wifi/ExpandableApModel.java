/*
 * Holds one access point entry: link state, connection type, SSID, BSSID, signal values, channel,
 * security mode, encryption algorithm, password and a selection flag. The constructor sets every
 * field, and setters can change them later. Getters return the stored value, except for the SSID.
 * The SSID is stored as Base64 text and decoded on each read, so the constructor and setSsid must
 * be given the encoded form.
 */
package com.quarinor.zlapp.models.wifi;

import com.quarinor.zlapp.utils.Base64Codec;

import java.io.Serializable;

public class ExpandableApModel implements Serializable {

  private int connected;
  private String connType;
  private String ssid;
  private String bssid;
  private int rssiPercent;
  private int channel;
  private String securityMode;
  private String encryptAlgo;
  private int signalLevel;
  private String password;
  private boolean isSelected = false;

  public ExpandableApModel(int connected, String connType, String ssid, String bssid,
      int rssiPercent, int channel, String securityMode, String encryptAlgo, int signalLevel,
      String password, boolean isSelected) {
    this.connected = connected;
    this.connType = connType;
    this.ssid = ssid;
    this.bssid = bssid;
    this.rssiPercent = rssiPercent;
    this.channel = channel;
    this.securityMode = securityMode;
    this.encryptAlgo = encryptAlgo;
    this.signalLevel = signalLevel;
    this.password = password;
    this.isSelected = isSelected;
  }

  public void setConnType(String connType) {
    this.connType = connType;
  }

  public int getConnected() {
    return connected;
  }

  public void setConnected(int connected) {
    this.connected = connected;
  }

  public int getRssiPercent() {
    return rssiPercent;
  }

  public String getPassword() {
    return password;
  }

  public void setPassword(String password) {
    this.password = password;
  }

  public void setSsid(String ssid) {
    this.ssid = ssid;
  }

  public void setBssid(String bssid) {
    this.bssid = bssid;
  }

  public void setRssiPercent(int rssiPercent) {
    this.rssiPercent = rssiPercent;
  }

  public void setChannel(int channel) {
    this.channel = channel;
  }

  public void setSecurityMode(String securityMode) {
    this.securityMode = securityMode;
  }

  public void setEncryptAlgo(String encryptAlgo) {
    this.encryptAlgo = encryptAlgo;
  }

  public void setSelected(boolean selected) {
    isSelected = selected;
  }

  public int getSignalLevel() {
    return signalLevel;
  }

  public void setSignalLevel(int signalLevel) {
    this.signalLevel = signalLevel;
  }

  public String getConnType() {
    return connType;
  }

  public String getSsid() {
    // A null SSID yields an empty string, and no decode is attempted.
    if (ssid == null) {
      return "";
    }
    // Each call runs the stored text through Base64Codec.decode and builds a String with the
    // platform default charset; the decoded value is never cached.
    return new String(Base64Codec.decode(ssid));
  }

  public String getBssid() {
    return bssid;
  }

  /**
   * Returns the same rssiPercent value as getRssiPercent, with no conversion.
   */
  public int getRssi() {
    return rssiPercent;
  }

  public int getChannel() {
    return channel;
  }

  public String getSecurityMode() {
    return securityMode;
  }

  public String getEncryptAlgo() {
    return encryptAlgo;
  }

  public boolean isSelected() {
    return isSelected;
  }

}
