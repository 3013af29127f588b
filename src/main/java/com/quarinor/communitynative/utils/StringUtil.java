package com.quarinor.communitynative.utils;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.Html;

import java.util.regex.Pattern;

/**
 * Text helpers for posts, replies and chat lines.
 */
public class StringUtil {

    private static final Pattern PHONE_NUM = Pattern.compile("^1\\d{10}$");

    /** Drops leading and trailing whitespace (as Html.fromHtml leaves after a trailing br). */
    public static CharSequence trim(CharSequence text) {
        if (text == null) {
            return "";
        }
        int start = 0;
        int end = text.length();
        while (start < end && Character.isWhitespace(text.charAt(start))) {
            start++;
        }
        while (end > start && Character.isWhitespace(text.charAt(end - 1))) {
            end--;
        }
        return text.subSequence(start, end);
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
}
