package com.quarinor.communitynative.utils;

import android.util.Base64;

import java.nio.charset.StandardCharsets;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * AES-128 (ECB, PKCS5 padding) with Base64 text, for the community server's encrypted bodies.
 */
public class AES128Utils {
    private static final String TRANSFORMATION = "AES/ECB/PKCS5Padding";

    /** Returns the Base64 of the encrypted UTF-8 text, or null if the key is unusable. */
    public static String encrypt(String content, String key) {
        try {
            Cipher cipher = Cipher.getInstance(TRANSFORMATION);
            cipher.init(Cipher.ENCRYPT_MODE, keySpec(key));
            byte[] out = cipher.doFinal(content.getBytes(StandardCharsets.UTF_8));
            return Base64.encodeToString(out, Base64.NO_WRAP);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /** Returns the UTF-8 text of the Base64 cipher text, or null if it does not decrypt. */
    public static String decrypt(String content, String key) {
        try {
            Cipher cipher = Cipher.getInstance(TRANSFORMATION);
            cipher.init(Cipher.DECRYPT_MODE, keySpec(key));
            byte[] out = cipher.doFinal(Base64.decode(content, Base64.DEFAULT));
            return new String(out, StandardCharsets.UTF_8);
        } catch (Exception e) {
            e.printStackTrace();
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
