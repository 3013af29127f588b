/*
 * Encryption kinds whose toString text equals the constant name. getEncryptionCrypto parses that
 * text back and falls back to NONE for anything valueOf rejects, null included.
 */
package com.quarinor.zlapp.net;

public enum EncryptionCrypto {
  AES("AES"), TKIP("TKIP"), AUTO("AUTO"), WEP("WEP"), NONE("NONE");

  private final String mEncryptionCrypto;

  private EncryptionCrypto(String encryption) {
    mEncryptionCrypto = encryption;
  }

  @Override
  public String toString() {
    return this.mEncryptionCrypto;
  }

  public static EncryptionCrypto getEncryptionCrypto(String encryption) {
    EncryptionCrypto value;
    try {
      value = valueOf(encryption);
    } catch (Exception error) {
      value = NONE;
    }
    return value;
  }
}
