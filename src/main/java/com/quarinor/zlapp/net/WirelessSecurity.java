/*
 * Security types whose toString text equals the constant name. getWirelessSecurity parses that
 * text and falls back to NONE for anything valueOf rejects. getObWirelessSecurity reads the short
 * tokens written by APInfo.getSecurityOnboardingString.
 */
package com.quarinor.zlapp.net;

public enum WirelessSecurity {
  WPA2_PSK("WPA2_PSK"), WPA2_ENT("WPA2_ENT"), WPA_PSK("WPA_PSK"), WPA_ENT(
      "WPA_ENT"), WPA_AUTO("WPA_AUTO"), NONE("NONE");

  private final String mSecurityType;

  private WirelessSecurity(String type) {
    mSecurityType = type;
  }

  @Override
  public String toString() {
    return this.mSecurityType;
  }

  public static WirelessSecurity getWirelessSecurity(String security) {
    WirelessSecurity value;
    try {
      value = valueOf(security);
    } catch (Exception error) {
      value = NONE;
    }
    return value;
  }

  public static WirelessSecurity getObWirelessSecurity(String security) {
    // An unknown token gives NONE. A null argument throws, because equals is called on it.
    return (security.equals("PSK2")) ? WPA2_PSK
        : ((security.equals("ENT2")) ? WPA2_ENT
            : ((security.equals("PSK")) ? WPA_PSK
                : ((security.equals("ENT")) ? WPA_ENT
                    : ((security.equals("PSK_AUTO")) ? WPA_AUTO : NONE))));
  }
}
