/*
 * Limits file-name input to 50 characters. addLengthFilter attaches a LengthInputFilter with that
 * limit, and trimToLimit shortens a name to the limit while keeping its extension. setTrimmedText
 * applies trimToLimit and then places the cursor.
 */
package com.quarinor.phicloud.util;

import android.text.InputFilter;
import android.text.TextUtils;
import android.widget.EditText;

import com.quarinor.phicloud.filter.LengthInputFilter;

public class EditTextUtils {
    /**
     * 文件名长度限制
     */
    private static final int MAX_FILE_LENGTH = 50;

    private EditTextUtils() {
    }

    /**
     * Appends the length filter after any existing filters instead of replacing them.
     */
    public static void addLengthFilter(@android.support.annotation.NonNull EditText editText) {
        if (null == editText) {
            return;
        }
        InputFilter filters[] = editText.getFilters();
        if (filters != null && filters.length != 0) {
            InputFilter[] newFilters = new InputFilter[filters.length + 1];
            System.arraycopy(filters, 0, newFilters, 0, filters.length);
            newFilters[filters.length] = new LengthInputFilter(MAX_FILE_LENGTH);
            editText.setFilters(newFilters);
        } else {
            editText.setFilters(new InputFilter[]{new LengthInputFilter(MAX_FILE_LENGTH)});
        }
    }

    public static void setTrimmedText(@android.support.annotation.NonNull EditText editText, @android.support.annotation.NonNull String name) {
        if (null == editText || TextUtils.isEmpty(name)) {
            return;
        }
        String newText = trimToLimit(name);
        editText.setText(newText);
        // The cursor goes before the last dot so the base name can be edited without touching the
        // extension; with no dot it goes to the end.
        int start = newText.contains(".") ? newText.lastIndexOf(".") : newText.length();
        editText.setSelection(start);
    }

    public static String trimToLimit(@android.support.annotation.NonNull String name) {
        if (TextUtils.isEmpty(name)) {
            return "";
        }
        String newText = "";
        // Example: a 60-character name ending in .txt has its suffix at index 56, so exist is 10.
        // The 56-character base is cut to 46, and base plus .txt is 50 long. An extension of 50 or
        // more characters is itself cut to its first 50, dot included.
        if (name.length() > MAX_FILE_LENGTH) {
            if (name.contains(".")) {
                //有文件后缀
                int suffixIndex = name.lastIndexOf(".");
                String suffix = name.substring(suffixIndex);
                if (suffix.length() >= MAX_FILE_LENGTH) {
                    newText = suffix.substring(0, MAX_FILE_LENGTH);
                } else {
                    String pre = name.substring(0, suffixIndex);
                    int exist = name.length() - MAX_FILE_LENGTH;
                    String upload = pre.substring(0, pre.length() - exist);
                    newText = upload + suffix;
                }
            } else {
                //没有后缀的文件，直接截取前面
                newText = name.substring(0, MAX_FILE_LENGTH);
            }
        } else {
            newText = name;
        }
        return newText;
    }

}
