/*
 * Converts between bytes and standard Base64 text with '=' padding, using two lookup tables that
 * the static block fills once. encode turns each 3-byte group into 4 characters and pads a 1- or
 * 2-byte tail. decode drops spaces, tabs and line breaks, then maps each 4-character group back to
 * 3 bytes. decode returns null for null input, a length not divisible by 4, a character outside
 * the alphabet or padding that leaves stray bits.
 */
package com.quarinor.phicloud.helper;

/**
 * Base 64
 */
public class Base642 {
  private final static int ASCII_LIMIT = 128;
  private final static int SIX_BIT_RANGE = 64;
  private final static int BITS_PER_TRIPLE = 24;
  private final static int BITS_PER_BYTE = 8;
  private final static int HALF_TRIPLE_BITS = 16;
  private final static int QUARTET_SIZE = 4;
  private final static int SIGN_BIT_MASK = -128;

  private static char PAD_CHAR = '=';
  /**
   * Maps each ASCII code to its 6-bit value, or to -1 for any character outside the alphabet,
   * including '='.
   */
  private static byte[] DECODE_TABLE = new byte[ASCII_LIMIT];
  /**
   * Maps each 6-bit value 0..63 to its character, in the order A-Z, a-z, 0-9, '+', '/'.
   */
  private static char[] ENCODE_TABLE = new char[SIX_BIT_RANGE];

  static {
    for (int i = 0; i < ASCII_LIMIT; i++) {
      DECODE_TABLE[i] = -1;
    }
    for (int i = 'Z'; i >= 'A'; i--) {
      DECODE_TABLE[i] = (byte) (i - 'A');
    }
    for (int i = 'z'; i >= 'a'; i--) {
      DECODE_TABLE[i] = (byte) (i - 'a' + 26);
    }
    for (int i = '9'; i >= '0'; i--) {
      DECODE_TABLE[i] = (byte) (i - '0' + 52);
    }
    DECODE_TABLE['+'] = 62;
    DECODE_TABLE['/'] = 63;
    for (int i = 0; i <= 25; i++) {
      ENCODE_TABLE[i] = (char) ('A' + i);
    }
    for (int i = 26, j = 0; i <= 51; i++, j++) {
      ENCODE_TABLE[i] = (char) ('a' + j);
    }
    for (int i = 52, j = 0; i <= 61; i++, j++) {
      ENCODE_TABLE[i] = (char) ('0' + j);
    }
    ENCODE_TABLE[62] = '+';
    ENCODE_TABLE[63] = '/';
  }

  private static boolean isWhitespace(char ch) {
    return ch == ' ' || ch == '\r' || ch == '\n' || ch == '\t';
  }

  private static boolean isPadChar(char ch) {
    return ch == PAD_CHAR;
  }

  private static boolean isBase64Char(char ch) {
    // The range check comes first, so a character at or above 128 never indexes past the decode
    // table.
    return ch < ASCII_LIMIT && DECODE_TABLE[ch] != -1;
  }

  /**
   * Encodes the byte array in Base64
   */
  public static String encode(byte[] bytes) {
    if (bytes == null) {
      return null;
    }

    int totalBits = bytes.length * BITS_PER_BYTE;
    if (totalBits == 0) {
      return "";
    }
    int remainderBits = totalBits % BITS_PER_TRIPLE;
    int triples = totalBits / BITS_PER_TRIPLE;
    // Output is 4 characters for each started 3-byte group. For example, 1 byte gives 8 bits,
    // remainder 8 and zero triples, so 4 characters; 4 bytes give 1 triple plus remainder 8, so 8
    // characters.
    int characters = (remainderBits != 0 ? (triples + 1) : triples) * QUARTET_SIZE;

    char[] output = new char[characters];
    int i = 0;
    int k = 0;
    int outIndex = 0;
    byte b1;
    byte b2;
    byte l;
    byte low4;
    byte low2;
    byte high2;
    for (; i < triples; i++) {
      b1 = bytes[k++];
      b2 = bytes[k++];
      l = bytes[k++];
      low4 = (byte) (b2 & 0xf);
      low2 = (byte) (b1 & 3);
      // Shifting a negative byte copies its sign bit into the high bits, and the XOR clears them
      // so the index stays in 0..63: 0xFF >> 2 gives 63. Traced for "Man" (77, 97, 110), the
      // indexes are 19, 22, 5 and 46, giving "TWFu".
      byte b3 = (b1 & SIGN_BIT_MASK) == 0 ? (byte) (b1 >> 2) : (byte) ((b1) >> 2 ^ 0xc0);
      byte b4 = (b2 & SIGN_BIT_MASK) == 0 ? (byte) (b2 >> 4) : (byte) ((b2) >> 4 ^ 0xf0);
      high2 = (l & SIGN_BIT_MASK) == 0 ? (byte) (l >> 6) : (byte) ((l) >> 6 ^ 0xfc);
      output[outIndex++] = ENCODE_TABLE[b3];
      output[outIndex++] = ENCODE_TABLE[b4 | (low2 << 4)];
      output[outIndex++] = ENCODE_TABLE[high2 | (low4 << 2)];
      output[outIndex++] = ENCODE_TABLE[l & 0x3f];
    }
    // A one-byte tail gives two characters plus "==", so "M" becomes "TQ==". A two-byte tail gives
    // three characters plus one '=', so "Ma" becomes "TWE=".
    if (remainderBits == BITS_PER_BYTE) {
      b1 = bytes[k++];
      low2 = (byte) (b1 & 3);
      byte b3 = (b1 & SIGN_BIT_MASK) == 0 ? (byte) (b1 >> 2) : (byte) ((b1) >> 2 ^ 0xc0);
      output[outIndex++] = ENCODE_TABLE[b3];
      output[outIndex++] = ENCODE_TABLE[low2 << 4];
      output[outIndex++] = PAD_CHAR;
      output[outIndex++] = PAD_CHAR;
    } else if (remainderBits == HALF_TRIPLE_BITS) {
      b1 = bytes[k++];
      b2 = bytes[k++];
      low4 = (byte) (b2 & 0xf);
      low2 = (byte) (b1 & 3);
      byte b3 = (b1 & SIGN_BIT_MASK) == 0 ? (byte) (b1 >> 2) : (byte) ((b1) >> 2 ^ 0xc0);
      byte b4 = (b2 & SIGN_BIT_MASK) == 0 ? (byte) (b2 >> 4) : (byte) ((b2) >> 4 ^ 0xf0);
      output[outIndex++] = ENCODE_TABLE[b3];
      output[outIndex++] = ENCODE_TABLE[b4 | (low2 << 4)];
      output[outIndex++] = ENCODE_TABLE[low4 << 2];
      output[outIndex++] = PAD_CHAR;
    }
    return (new String(output));
  }

  public static byte[] decode(String str) {
    if (str == null) {
      return null;
    }
    char[] base64 = str.toCharArray();
    // Whitespace is compacted to the front of the char array in place, and only the first len
    // characters are read afterwards.
    int len = stripWhitespace(base64);
    if ((len % QUARTET_SIZE) != 0) {
      return null;
    }
    int characters = len / QUARTET_SIZE;
    if (characters == 0) {
      return new byte[0];
    }
    // Sized for full quartets; when the last quartet is padded, a shorter copy is returned
    // instead.
    byte[] buffer = new byte[characters * 3];
    char ch0;
    char ch1;
    char ch2;
    char ch3;
    int output = 0;
    int input = 0;
    // Every quartet except the last must hold four alphabet characters, so '=' is accepted only in
    // the final quartet.
    for (int i = 0; i < characters - 1; i++) {
      ch0 = base64[input++];
      ch1 = base64[input++];
      ch2 = base64[input++];
      ch3 = base64[input++];
      if (!isBase64Char(ch0) || !isBase64Char(ch1) || !isBase64Char(ch2)
          || !isBase64Char(ch3)) {
        return null;
      }
      byte b0 = DECODE_TABLE[ch0];
      byte b1 = DECODE_TABLE[ch1];
      byte b2 = DECODE_TABLE[ch2];
      byte b3 = DECODE_TABLE[ch3];
      // For "TWFu" the values 19, 22, 5 and 46 give 77, 97, and (5 << 6 | 46) cut to a byte, which
      // is 110.
      buffer[output++] = (byte) ((b0 << 2) | (b1 >> 4));
      buffer[output++] = (byte) (((b1 & 0xf) << 4) | ((b2 >> 2) & 0xf));
      buffer[output++] = (byte) ((b2 << 6) | b3);
    }
    ch0 = base64[input++];
    ch1 = base64[input++];
    if (!isBase64Char(ch0) || !isBase64Char(ch1)) {
      return null;
    }
    byte b0 = DECODE_TABLE[ch0];
    byte b1 = DECODE_TABLE[ch1];
    ch2 = base64[input++];
    ch3 = base64[input++];
    if (!isBase64Char(ch2) || !isBase64Char(ch3)) {
      if (isPadChar(ch2) && isPadChar(ch3)) {
        // Padding must leave no stray bits: in "TQ==" the Q is 16, whose low four bits are zero,
        // and the single byte is 77.
        if ((b1 & 0xf) != 0) {
          return null;
        }
        byte[] tmp = new byte[output + 1];
        System.arraycopy(buffer, 0, tmp, 0, output);
        tmp[output] = (byte) ((b0 << 2) | (b1 >> 4));
        return tmp;
      } else if (!isPadChar(ch2) && isPadChar(ch3)) {
        byte b2 = DECODE_TABLE[ch2];
        // With a single '=', the low two bits of the third value must be zero, and two bytes are
        // returned.
        if ((b2 & 3) != 0) {
          return null;
        }
        byte[] tmp = new byte[output + 2];
        System.arraycopy(buffer, 0, tmp, 0, output);
        tmp[output] = (byte) ((b0 << 2) | (b1 >> 4));
        tmp[output + 1] = (byte) (((b1 & 0xf) << 4) | ((b2 >> 2) & 0xf));
        return tmp;
      } else {
        return null;
      }
    } else {
      byte b2 = DECODE_TABLE[ch2];
      byte b3 = DECODE_TABLE[ch3];
      buffer[output++] = (byte) ((b0 << 2) | (b1 >> 4));
      buffer[output++] = (byte) (((b1 & 0xf) << 4) | ((b2 >> 2) & 0xf));
      buffer[output++] = (byte) ((b2 << 6) | b3);
      return buffer;
    }
  }

  /**
   * Returns the count of kept characters; a null array gives 0.
   */
  private static int stripWhitespace(char[] data) {
    int newSize = 0;
    if (data != null) {
      for (char ch : data) {
        if (!isWhitespace(ch)) {
          data[newSize++] = ch;
        }
      }
    }
    return newSize;
  }
}
