/*
 * Limits text to maxLength UTF-16 chars by trimming each insertion to the room left, or rejecting
 * it with a short toast when none remains.
 */
package com.quarinor.phicloud.filter;

import android.text.InputFilter;
import android.text.Spanned;

import com.quarinor.phicloud.util.ToastUtils;

public class LengthInputFilter implements InputFilter {
    private int maxLength;

    public LengthInputFilter(int maxLength) {
        this.maxLength = maxLength;
    }

    @Override
    public CharSequence filter(CharSequence source, int start, int end, Spanned dest,
                               int dstart, int dend) {
        // Room left once the replaced span is gone. For example, with maxLength 10, dest length 8,
        // nothing replaced and 5 pasted, dindex is 2 and the first 2 chars are kept.
        int dindex = maxLength - (dest.length() - (dend - dstart));
        if (dindex <= 0) {
            ToastUtils.showShortToast(String.format("字符不能超过%d个", maxLength));
            return "";
        } else if (dindex >= end - start) {
            return null;
        } else {
            int newEnd = start + dindex;
            // Cutting right after a high surrogate would split a pair, so the cut steps back one
            // char, and the insert is dropped if nothing remains.
            if (Character.isHighSurrogate(source.charAt(newEnd - 1))) {
                if (--newEnd == start) {
                    return "";
                }
            }
            return source.subSequence(start, newEnd);
        }
    }
}
