package com.quarinor.zlapp.utils;

import java.nio.charset.StandardCharsets;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * The encoding of router and cloud payloads that are sent encrypted: AES-128 (ECB, PKCS5
 * padding) under the first 16 bytes of the key text (zero-padded), carried as Base64, the same
 * scheme as the community module's AES128Utils. An empty key means Base64 alone.
 */
public class CryptoUtils {

    private static final String TRANSFORMATION = "AES/ECB/PKCS5Padding";

    public static String encrypt(String plain, String key) {
        if (plain == null) {
            return null;
        }
        try {
            byte[] data = plain.getBytes(StandardCharsets.UTF_8);
            if (key != null && !key.isEmpty()) {
                Cipher cipher = Cipher.getInstance(TRANSFORMATION);
                cipher.init(Cipher.ENCRYPT_MODE, keySpec(key));
                data = cipher.doFinal(data);
            }
            return Base64Codec.encode(data);
        } catch (Exception e) {
            FileLogger.debug("CryptoUtils", "encrypt: " + e);
            return null;
        }
    }

    /** The plain text, or null when the text is not in this encoding. */
    public static String decrypt(String encoded, String key) {
        if (encoded == null) {
            return null;
        }
        try {
            byte[] data = Base64Codec.decode(encoded.trim());
            if (data == null) {
                return null;
            }
            if (key != null && !key.isEmpty()) {
                Cipher cipher = Cipher.getInstance(TRANSFORMATION);
                cipher.init(Cipher.DECRYPT_MODE, keySpec(key));
                data = cipher.doFinal(data);
            }
            return new String(data, StandardCharsets.UTF_8);
        } catch (Exception e) {
            FileLogger.debug("CryptoUtils", "decrypt: " + e);
            return null;
        }
    }

    private static SecretKeySpec keySpec(String key) {
        byte[] bytes = new byte[16];
        byte[] given = key.getBytes(StandardCharsets.UTF_8);
        System.arraycopy(given, 0, bytes, 0, Math.min(given.length, bytes.length));
        return new SecretKeySpec(bytes, "AES");
    }
}
