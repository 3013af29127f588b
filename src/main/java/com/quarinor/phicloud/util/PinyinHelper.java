package com.quarinor.phicloud.util;

import android.icu.text.Transliterator;

import java.util.Locale;

/**
 * Chinese text to toneless pinyin, syllables joined without spaces ("张三" gives "zhangsan"),
 * through the platform's ICU transliterator. Other characters pass through unchanged.
 */
public class PinyinHelper {
    private static Transliterator transliterator;

    public static synchronized String toPinyin(String text) {
        if (text == null) {
            return "";
        }
        if (transliterator == null) {
            transliterator = Transliterator.getInstance("Han-Latin; Latin-ASCII");
        }
        return transliterator.transliterate(text).replace(" ", "").toLowerCase(Locale.US);
    }
}
