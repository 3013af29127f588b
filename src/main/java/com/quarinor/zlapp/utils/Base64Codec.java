/*
 * Converts between byte arrays and standard Base64 text using the A–Z, a–z, 0–9, '+', '/' alphabet
 * with '=' padding. A static initializer fills an encode table that maps 6-bit values 0–63 to
 * characters and a decode table that maps ASCII codes back to those values, and both encode and
 * decode read only these tables. encode emits padded output in whole 4-character blocks. decode
 * first removes whitespace from a copy of the input, then checks the block count, the alphabet and
 * the padding, and returns null instead of throwing when the text is malformed. Null input yields
 * null from both methods.
 */
package com.quarinor.zlapp.utils;

/**
 * Base64 codec implementation.
 */
public final class Base64Codec {

    /**
     * One group of three input bytes (24 bits) becomes one block of four 6-bit characters; the
     * encoder uses this to split input into full groups and a remainder of 0, 8 or 16 bits.
     */
    private static final int BITS_PER_GROUP = 24;
    private static final int BITS_PER_BYTE = 8;
    private static final int TWO_BYTE_GROUP_BITS = 16;
    private static final int CHARS_PER_BLOCK = 4;
    private static final char PAD_CHAR = '=';
    private static final int DECODE_TABLE_SIZE = 128;
    /**
     * Indexed by character code below 128; holds the 6-bit value of each alphabet character and
     * 0xFF for every other code, which isValidBase64Char treats as not in the alphabet.
     */
    private static final byte[] DECODE_TABLE = new byte[DECODE_TABLE_SIZE];
    private static final int ENCODE_TABLE_SIZE = 64;
    /**
     * Indexed by a 6-bit value 0–63; the inverse of DECODE_TABLE for the 64 alphabet characters.
     */
    private static final char[] ENCODE_TABLE = new char[ENCODE_TABLE_SIZE];
    /**
     * Masking a byte with this value tests its sign bit, which tells the encoder whether a right
     * shift will bring in sign-extended ones.
     */
    private static final int NEGATIVE_BYTE_FLAG = -128;
    private static final boolean UNUSED_FLAG = false;

    static {
        int i;
        int j;

        for (i = 0; i < DECODE_TABLE_SIZE; i++) {
            // Every slot gets the 0xFF marker first, so only the characters assigned below count
            // as valid.
            DECODE_TABLE[i] = (byte) 0xFF;
        }

        // Upper case letters take values 0–25, lower case 26–51 and digits 52–61; for example 'C'
        // maps to 2 and 'c' to 28.
        for (i = 'Z'; i >= 'A'; i--) {
            DECODE_TABLE[i] = (byte) (i - 'A');
        }

        for (i = 'z'; i >= 'a'; i--) {
            DECODE_TABLE[i] = (byte) (i - 'a' + 26);
        }

        for (i = '9'; i >= '0'; i--) {
            DECODE_TABLE[i] = (byte) (i - '0' + 52);
        }

        // '+' and '/' close the alphabet at 62 and 63; '=' keeps the marker and is handled only
        // through isPadChar.
        DECODE_TABLE['+'] = 62;
        DECODE_TABLE['/'] = 63;

        // The encode table is built in the same order, so ENCODE_TABLE[DECODE_TABLE[c]] equals c
        // for every alphabet character.
        for (i = 0; i <= 25; i++) {
            ENCODE_TABLE[i] = (char) ('A' + i);
        }

        for (i = 26, j = 0; i <= 51; i++, j++) {
            ENCODE_TABLE[i] = (char) ('a' + j);
        }

        for (i = 52, j = 0; i <= 61; i++, j++) {
            ENCODE_TABLE[i] = (char) ('0' + j);
        }

        ENCODE_TABLE[62] = '+';
        ENCODE_TABLE[63] = '/';
    }

    /**
     * Only space, carriage return, line feed and tab are dropped before decoding; any other
     * character outside the alphabet makes decode return null.
     */
    private static boolean isWhitespace(final char c) {
        return c == ' ' || c == '\r' || c == '\n' || c == '\t';
    }

    private static boolean isPadChar(final char c) {
        return c == PAD_CHAR;
    }

    private static boolean isValidBase64Char(final char c) {
        // The bound check comes first, so characters at or above 128 are rejected before they can
        // index past the table.
        return c < DECODE_TABLE_SIZE && DECODE_TABLE[c] != (byte) 0xFF;
    }

    /**
     * Encodes the specified binary data into a Base64-encoded string.
     *
     * @param binaryData binary data to be encoded
     * @return base64 encoded string
     */
    public static String encode(final byte[] binaryData) {
        // Stays null when binaryData is null, so null input returns null rather than an empty
        // string.
        String encodedString = null;

        if (binaryData != null) {
            final int binaryDataBitCount = binaryData.length * BITS_PER_BYTE;

            final int encodedStringLength;

            if (binaryDataBitCount == 0) {
                encodedString = "";
            } else {
                // Output length rounds up to whole blocks: 5 bytes are 40 bits, which is one full
                // group plus 16 leftover bits, giving 2 blocks and 8 characters.
                final int bitsInTrailingGroup = binaryDataBitCount % BITS_PER_GROUP;
                final int fullGroupCount = binaryDataBitCount / BITS_PER_GROUP;
                if (bitsInTrailingGroup != 0) {
                    encodedStringLength = (fullGroupCount + 1) * CHARS_PER_BLOCK;
                } else {
                    encodedStringLength = fullGroupCount * CHARS_PER_BLOCK;
                }

                final char[] encodedStringChars = new char[encodedStringLength];

                int binaryDataByteNumber = 0;
                int encodedStringCharNumber = 0;

                // Each full group maps bits 7–2 of b1, then b1's low 2 bits joined with b2's high
                // 4, then b2's low 4 joined with b3's high 2, then b3's low 6. For "Man" (77, 97,
                // 110) this gives the values 19, 22, 5 and 46, which is the text "TWFu".
                for (int b = 0; b < fullGroupCount; b++) {
                    final byte b1 = binaryData[binaryDataByteNumber++];
                    final byte b2 = binaryData[binaryDataByteNumber++];
                    final byte b3 = binaryData[binaryDataByteNumber++];

                    final byte leftover1 = (byte) (b2 & 0x0F);
                    final byte leftover2 = (byte) (b1 & 0x03);

                    // Java's >> keeps the sign, so shifting a negative byte fills the top bits
                    // with ones, and the XOR with 0xC0 clears them. For 0xFF, -1 >> 2 is still -1,
                    // and after the XOR and the byte cast the result is 0x3F, which is 63.
                    final byte firstChar = ((b1 & NEGATIVE_BYTE_FLAG) == 0 ? (byte) (b1 >> 2) :
                            (byte) ((b1) >> 2 ^ 0xC0));

                    // The masks 0xF0 and 0xFC do the same job for shifts of 4 and 6, which keeps
                    // these results within 0–15 and 0–3.
                    final byte secondChar = ((b2 & NEGATIVE_BYTE_FLAG) == 0 ? (byte) (b2 >> 4) :
                            (byte) ((b2) >> 4 ^ 0xF0));

                    final byte thirdChar = ((b3 & NEGATIVE_BYTE_FLAG) == 0 ? (byte) (b3 >> 6) :
                            (byte) ((b3) >> 6 ^ 0xFC));

                    encodedStringChars[encodedStringCharNumber++] = ENCODE_TABLE[firstChar];
                    encodedStringChars[encodedStringCharNumber++] = ENCODE_TABLE[secondChar |
                            (leftover2 << 4)];
                    encodedStringChars[encodedStringCharNumber++] = ENCODE_TABLE[thirdChar |
                            (leftover1 << 2)];
                    encodedStringChars[encodedStringCharNumber++] = ENCODE_TABLE[b3 & 0x3F];
                }
                // A single leftover byte gives two characters plus "=="; its low 2 bits move to
                // the top of the second 6-bit value, so 77 alone encodes as "TQ==".
                if (bitsInTrailingGroup == BITS_PER_BYTE) {
                    final byte b = binaryData[binaryDataByteNumber];
                    final byte leftover = (byte) (b & 0x03);
                    final byte firstChar = ((b & -128) == 0 ? (byte) (b >> 2) : (byte) ((b) >> 2 ^ 0xC0));
                    encodedStringChars[encodedStringCharNumber++] = ENCODE_TABLE[firstChar];
                    encodedStringChars[encodedStringCharNumber++] = ENCODE_TABLE[leftover << 4];
                    encodedStringChars[encodedStringCharNumber++] = PAD_CHAR;
                    encodedStringChars[encodedStringCharNumber++] = PAD_CHAR;
                } else if (bitsInTrailingGroup == TWO_BYTE_GROUP_BITS) {
                    final byte b1 = binaryData[binaryDataByteNumber];
                    final byte b2 = binaryData[binaryDataByteNumber + 1];
                    final byte leftover1 = (byte) (b2 & 0x0F);
                    final byte leftover2 = (byte) (b1 & 0x03);
                    final byte firstChar = ((b1 & -128) == 0 ? (byte) (b1 >> 2) : (byte) ((b1) >> 2 ^ 0xC0));
                    final byte secondChar = ((b2 & -128) == 0 ? (byte) (b2 >> 4) :
                            (byte) ((b2) >> 4 ^ 0xF0));
                    encodedStringChars[encodedStringCharNumber++] = ENCODE_TABLE[firstChar];
                    encodedStringChars[encodedStringCharNumber++] = ENCODE_TABLE[secondChar |
                            (leftover2 << 4)];
                    encodedStringChars[encodedStringCharNumber++] = ENCODE_TABLE[leftover1 << 2];
                    encodedStringChars[encodedStringCharNumber++] = PAD_CHAR;
                }

                encodedString = new String(encodedStringChars);
            }
        }

        return encodedString;
    }

    /**
     * Decodes a Base64-encoded string.
     * Each character must be one of the Base64 alphabet or '=' (pad character).
     * Whitespace characters are stripped before deciding whether the
     * Base64-encoded string is legal. If it is illegal, {@code null} is returned.
     *
     * @param base64EncodedString the Base64-encoded string to convert to a binary array.
     * @return a binary data array
     */
    public static byte[] decode(final String base64EncodedString) {
        // Stays null for null input and for any stripped length that is not a multiple of four;
        // the branches for malformed blocks return null directly.
        byte[] binaryData = null;

        if (base64EncodedString != null) {
            final char[] base64EncodedCharArray = base64EncodedString.toCharArray();
            // Compacts the copy from toCharArray in place; afterwards only the first
            // charArrayLength entries are meaningful, and the index arithmetic below never reads
            // past them.
            final int charArrayLength = stripWhitespace(base64EncodedCharArray);
            if (charArrayLength % CHARS_PER_BLOCK == 0) {
                final int blockCount = charArrayLength / CHARS_PER_BLOCK;
                // An empty or all-whitespace string decodes to an empty array, not to null.
                if (blockCount == 0) {
                    binaryData = new byte[0];
                } else {
                    // Sized for three bytes per block; if the last block is padded, this array is
                    // replaced by a shorter copy further down.
                    binaryData = new byte[blockCount * 3];

                    int base64EncodedCharArrayIndex = 0;
                    int binaryDataIndex = 0;

                    // Every block except the last must be four alphabet characters; '=' is
                    // accepted only in the final block, so padding in the middle returns null.
                    for (int b = 0; b < blockCount - 1; b++) {
                        final char c1 = base64EncodedCharArray[base64EncodedCharArrayIndex++];
                        if (isValidBase64Char(c1)) {
                            final char c2 = base64EncodedCharArray[base64EncodedCharArrayIndex++];
                            if (isValidBase64Char(c2)) {
                                final char c3 = base64EncodedCharArray[base64EncodedCharArrayIndex++];
                                if (isValidBase64Char(c3)) {
                                    final char c4 = base64EncodedCharArray[base64EncodedCharArrayIndex++];
                                    if (isValidBase64Char(c4)) {
                                        final byte b1 = DECODE_TABLE[c1];
                                        final byte b2 = DECODE_TABLE[c2];
                                        final byte b3 = DECODE_TABLE[c3];
                                        final byte b4 = DECODE_TABLE[c4];
                                        // Decoded values are 0–63 and never negative, so a plain
                                        // >> is enough here, and the byte cast drops any bits
                                        // above the low eight. For "TWFu" the third byte is 5 << 6
                                        // | 46 = 366, which is stored as 110.
                                        binaryData[binaryDataIndex++] = (byte) (b1 << 2 | b2 >> 4);
                                        binaryData[binaryDataIndex++] = (byte) ((b2 & 0x0F) << 4 |
                                                ((b3 >> 2) & 0x0F));
                                        binaryData[binaryDataIndex++] = (byte) (b3 << 6 | b4);
                                    } else {
                                        return null;
                                    }
                                } else {
                                    return null;
                                }
                            } else {
                                return null;
                            }
                        } else {
                            return null;
                        }

                    }

                    // The last block is decoded separately because it decides the final length: no
                    // padding gives 3 bytes, "x=" gives 2 and "==" gives 1, while '=' in either of
                    // the first two positions returns null.
                    final char c1 = base64EncodedCharArray[base64EncodedCharArrayIndex++];
                    char c2 = 0;
                    char c3 = 0;
                    char c4 = 0;
                    byte b3 = 0;

                    if (isValidBase64Char(c1)) {
                        c2 = base64EncodedCharArray[base64EncodedCharArrayIndex++];
                        if (isValidBase64Char(c2)) {
                            final byte b1 = DECODE_TABLE[c1];
                            final byte b2 = DECODE_TABLE[c2];
                            c3 = base64EncodedCharArray[base64EncodedCharArrayIndex++];
                            c4 = base64EncodedCharArray[base64EncodedCharArrayIndex++];
                            if (isValidBase64Char(c3) && isValidBase64Char(c4)) {
                                b3 = DECODE_TABLE[c3];
                                final byte b4 = DECODE_TABLE[c4];
                                binaryData[binaryDataIndex++] = (byte) (b1 << 2 | b2 >> 4);
                                binaryData[binaryDataIndex++] = (byte) ((b2 & 0x0F) << 4 |
                                        ((b3 >> 2) & 0x0F));
                                binaryData[binaryDataIndex++] = (byte) (b3 << 6 | b4);
                            } else if (isPadChar(c3) && isPadChar(c4)) {
                                // With two pads only 8 bits are encoded, so the low 4 bits of the
                                // second value must be zero; "TQ==" passes (Q is 16), while "TR=="
                                // returns null.
                                if ((b2 & 0x0F) != 0) {
                                    return null;
                                } else {
                                    // The bytes of the full blocks already written are copied into
                                    // an array one byte longer, and then the single trailing byte
                                    // is appended.
                                    final byte[] tmp = new byte[(blockCount - 1) * 3 + 1];
                                    System.arraycopy(binaryData, 0, tmp, 0, (blockCount - 1) * 3);
                                    binaryData = tmp;
                                    binaryData[binaryDataIndex++] = (byte) (b1 << 2 | b2 >> 4);
                                }
                            } else if (isValidBase64Char(c3) && isPadChar(c4)) {
                                b3 = DECODE_TABLE[c3];
                                // With one pad only 16 bits are encoded, so the low 2 bits of the
                                // third value must be zero, which matches what encode writes.
                                if ((b3 & 0x03) != 0) {
                                    return null;
                                } else {
                                    final byte[] tmp = new byte[(blockCount - 1) * 3 + 2];
                                    System.arraycopy(binaryData, 0, tmp, 0, (blockCount - 1) * 3);
                                    binaryData = tmp;
                                    binaryData[binaryDataIndex++] = (byte) (b1 << 2 | b2 >> 4);
                                    binaryData[binaryDataIndex++] = (byte) ((b2 & 0x0F) << 4 |
                                            ((b3 >> 2) & 0x0F));
                                }

                            } else {
                                // Any other combination, such as '=' followed by an alphabet
                                // character, or a character outside the alphabet, is rejected.
                                return null;
                            }
                        } else {
                            return null;
                        }
                    } else {
                        return null;
                    }

                }
            }
        }

        return binaryData;
    }

    /**
     * Moves every non-whitespace character left over the gaps and returns how many remain; entries
     * past that count keep their old contents and must be ignored. A null array yields 0.
     */
    private static int stripWhitespace(final char[] base64EncodedCharArray) {
        int trimmedCharArrayLength = 0;

        if (base64EncodedCharArray != null) {
            final int origCharArrayLength = base64EncodedCharArray.length;
            for (int b = 0; b < origCharArrayLength; b++) {
                if (!isWhitespace(base64EncodedCharArray[b])) {
                    base64EncodedCharArray[trimmedCharArrayLength++] = base64EncodedCharArray[b];
                }
            }
        }

        return trimmedCharArrayLength;
    }
}
