package com.quarinor.communitynative.utils;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.Html;
import android.text.SpannableStringBuilder;
import android.text.Spanned;

import java.util.regex.Pattern;

/**
 * Text helpers for posts, replies and chat lines.
 */
public class StringUtil {

    private static final Pattern PHONE_NUM = Pattern.compile("^1\\d{10}$");
    /** Characters allowed in a nickname: Chinese, letters, digits, "_" and "-". */
    private static final Pattern NICK_CHARS = Pattern.compile("^[\\u4e00-\\u9fa5A-Za-z0-9_-]+$");
    /** Characters a search keeps: Chinese, letters, digits and spaces. */
    private static final Pattern SPECIAL_CHAR = Pattern.compile("[^\\u4e00-\\u9fa5A-Za-z0-9 ]");

    /** Drops leading and trailing whitespace (as Html.fromHtml leaves after a trailing br). */
    public static Spanned trim(Spanned text) {
        if (text == null) {
            return new SpannableStringBuilder();
        }
        int start = 0;
        int end = text.length();
        while (start < end && Character.isWhitespace(text.charAt(start))) {
            start++;
        }
        while (end > start && Character.isWhitespace(text.charAt(end - 1))) {
            end--;
        }
        return new SpannableStringBuilder(text, start, end);
    }

    /** A mainland mobile number: 11 digits starting with 1. */
    public static boolean isPhoneNum(String text) {
        return text != null && PHONE_NUM.matcher(text.trim()).matches();
    }

    /**
     * Draws each face image of the html from the local mipmap of the same name (".../a-b.png" is
     * mipmap a_b) at its own size. A source with no such mipmap draws nothing.
     */
    public static Html.ImageGetter getImageGetter(final Context context) {
        return new Html.ImageGetter() {
            @Override
            public Drawable getDrawable(String source) {
                int slash = source.lastIndexOf('/') + 1;
                int dot = source.lastIndexOf('.');
                String name = (dot > slash ? source.substring(slash, dot) : source.substring(slash)).replace("-", "_");
                int resId = context.getResources().getIdentifier(name, "mipmap", context.getPackageName());
                if (resId == 0) {
                    return null;
                }
                Drawable drawable = context.getResources().getDrawable(resId);
                drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
                return drawable;
            }
        };
    }

    /** The text without its special characters (anything but Chinese, letters, digits, spaces), trimmed. */
    public static String getStringRemoveSpecialChar(String text) {
        return text == null ? "" : SPECIAL_CHAR.matcher(text).replaceAll("").trim();
    }

    /** True when the nickname holds a character that a nickname may not have. */
    public static boolean isContainNoSpecialNickStr(String nick) {
        return nick == null || !NICK_CHARS.matcher(nick).matches();
    }
}
