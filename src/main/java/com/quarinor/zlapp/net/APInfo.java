/*
 * Turns an Android ScanResult into a serializable AP record. The constructor copies BSSID, SSID
 * and level, and derives the channel from the frequency. setCapabilities then parses the raw
 * capabilities text into an EncryptionCrypto, a WirelessSecurity and the secured flag, so these
 * three stay in step whenever they are set through it. setSecurity, setEncryption and setIsSecured
 * each change one of them on its own. getSecurityOnboardingString maps security to short tokens
 * that WirelessSecurity.getObWirelessSecurity reads back.
 */
package com.quarinor.zlapp.net;

import android.net.wifi.ScanResult;

import java.io.Serializable;

public class APInfo implements Serializable {

  private static final String TAG = "APInfo";

  private String mSSID;
  private String mBSSID;
  private String mPassphrase;

  private int mChannel;
  private int mRSSI;

  private String mCapabilities;

  private WirelessSecurity mSecurity;
  private EncryptionCrypto mEncryption;
  private boolean mIsSecured;

  /**
   * scanResult.BSSID and capabilities must be non-null, because setBSSID and the parsers call
   * String methods on them.
   */
  public APInfo(ScanResult scanResult) {
    setBSSID(scanResult.BSSID);
    setSSID(scanResult.SSID);
    setChannel(WifiNetworkManager.channelFromFrequency(scanResult.frequency));
    setRSSI(scanResult.level);
    setCapabilities(scanResult.capabilities);
  }

  public String getSSID() {
    return mSSID;
  }

  public void setSSID(String ssid) {
    mSSID = ssid;
  }

  public String getBSSID() {
    // The setter stores the BSSID in lower case, and the first read writes it back in upper case.
    // For example, "ab:cd:ef:01:23:45" becomes "AB:CD:EF:01:23:45", and toString shows that case
    // from then on.
    if (mBSSID != null) {
      mBSSID = mBSSID.toUpperCase();
    }
    return mBSSID;
  }

  public void setBSSID(String bssid) {
    mBSSID = bssid.toLowerCase();
  }

  public String getPassphrase() {
    return mPassphrase;
  }

  public void setPassphrase(String passphrase) {
    mPassphrase = passphrase;
  }

  public int getChannel() {
    return mChannel;
  }

  public void setChannel(int channel) {
    mChannel = channel;
  }

  public int getRSSI() {
    return mRSSI;
  }

  public void setRSSI(int rssi) {
    mRSSI = rssi;
  }

  public WirelessSecurity getSecurity() {
    return mSecurity;
  }

  public String getSecurityOnboardingString() {
    // A null security falls through to "NONE", like WirelessSecurity.NONE. The tokens are the same
    // ones getObWirelessSecurity parses.
    return (mSecurity == WirelessSecurity.WPA_AUTO) ? "PSK_AUTO"
        : ((mSecurity == WirelessSecurity.WPA2_ENT) ? "ENT2"
            : ((mSecurity == WirelessSecurity.WPA2_PSK) ? "PSK2"
                : ((mSecurity == WirelessSecurity.WPA_ENT) ? "ENT"
                    : ((mSecurity == WirelessSecurity.WPA_PSK) ? "PSK" : "NONE"))));
  }

  public void setSecurity(WirelessSecurity security) {
    mSecurity = security;
  }

  public EncryptionCrypto getEncryption() {
    return mEncryption;
  }

  private EncryptionCrypto parseEncryption(String capabilities) {
    // The order of the checks matters: WEP wins first, and both ciphers together come before
    // either alone. For example, "[WPA2-PSK-CCMP+TKIP]" gives AUTO, and "[WPA2-PSK-CCMP]" gives
    // AES.
    if (capabilities.contains("WEP")) {
      return EncryptionCrypto.WEP;
    } else if (capabilities.contains("CCMP") && capabilities.contains("TKIP")) {
      return EncryptionCrypto.AUTO;
    } else if (capabilities.contains("CCMP")) {
      return EncryptionCrypto.AES;
    } else if (capabilities.contains("TKIP")) {
      return EncryptionCrypto.TKIP;
    }
    return EncryptionCrypto.NONE;
  }

  public void setEncryption(EncryptionCrypto encryption) {
    mEncryption = encryption;
  }

  public String getCapabilities() {
    return mCapabilities;
  }

  public void setCapabilities(String capabilities) {
    mCapabilities = capabilities;
    mEncryption = parseEncryption(mCapabilities);
    mSecurity = parseSecurity(mCapabilities);
    // The secured flag comes only from the security parse. For "[WEP][ESS]", security is NONE, so
    // the flag is false even though encryption is WEP.
    mIsSecured = mSecurity != WirelessSecurity.NONE;
  }

  public boolean isSecured() {
    return mIsSecured;
  }

  public void setIsSecured(boolean isSecured) {
    mIsSecured = isSecured;
  }

  public boolean isWireless24() {
    // Any channel up to 14, including 0 or a negative value, counts as 2.4 GHz; isWireless5 is
    // simply the negation.
    return mChannel <= 14;
  }

  public boolean isWireless5() {
    return !isWireless24();
  }

  private Boolean isEnterprise(String capabilities) {
    // Searches the whole capabilities text for "EAP", not just one entry of it.
    if (capabilities.contains("EAP")) {
      return true;
    }
    return false;
  }

  public boolean isWPA() {
    // True if the parsed security is not NONE, or if the raw text contains "WPA" anywhere. The
    // second test also matches entries that parseSecurity classed as NONE.
    if ((mSecurity != null && mSecurity != WirelessSecurity.NONE)
        || (mCapabilities != null && mCapabilities.contains("WPA"))) {
      return true;
    }
    return false;
  }

  public boolean isWEP() {
    if (mEncryption != null && mEncryption == EncryptionCrypto.WEP) {
      return true;
    }
    return false;
  }

  public boolean isOpen() {
    // True if security and encryption both parsed as NONE, or if the raw text has no "WPA" at all.
    if ((mSecurity != null && mSecurity == WirelessSecurity.NONE && mEncryption == EncryptionCrypto.NONE)
        || (mCapabilities != null && !mCapabilities.contains("WPA"))) {
      return true;
    }
    return false;
  }

  private WirelessSecurity parseSecurity(String capabilities) {
    // "WPA-" matches only WPA1 entries, because "WPA2-" does not contain it. So
    // "[WPA-PSK-CCMP][WPA2-PSK-CCMP]" gives WPA_AUTO. The AUTO branch skips the EAP check, so
    // mixed enterprise networks also come out as WPA_AUTO.
    if (capabilities.contains("WPA2") && capabilities.contains("WPA-")) {
      return WirelessSecurity.WPA_AUTO;
    } else if (capabilities.contains("WPA2")) {
      return (isEnterprise(capabilities)) ? WirelessSecurity.WPA2_ENT : WirelessSecurity.WPA2_PSK;
    } else if (capabilities.contains("WPA-")) {
      return (isEnterprise(capabilities)) ? WirelessSecurity.WPA_ENT : WirelessSecurity.WPA_PSK;
    } else {
      return WirelessSecurity.NONE;
    }
  }


  @Override
  public String toString() {
    return "APInfo [ssid=" + mSSID + ", bssid=" + mBSSID + ", security=" + mSecurity
        + ", encryption=" + mEncryption + "]";
  }

}
