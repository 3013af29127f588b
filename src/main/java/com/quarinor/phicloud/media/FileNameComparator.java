/*
 * Orders FileBean objects by name. It first ranks them by the class of the first character:
 * Chinese ideograph 1, Latin letter 2, digit 1–9 as 3, anything else 4. Within a class, two
 * ideograph names compare with a Chinese Collator, and other same-class names use
 * String.compareTo. The order is ascending only when ascending is AppConstants.tabType3 and
 * reversed otherwise; an empty or null name makes the pair compare as equal.
 */
package com.quarinor.phicloud.media;

import android.text.TextUtils;

import com.quarinor.phicloud.bean.FileBean;
import com.quarinor.phicloud.util.AppConstants;

import java.text.Collator;
import java.util.Comparator;
import java.util.Locale;

public class FileNameComparator implements Comparator<Object> {
    private String ascending;

    public FileNameComparator(String ascending) {
        this.ascending = ascending;
    }

    @Override
    public int compare(Object object1, Object object2) {
        int flag = 0;
        FileBean file1 = (FileBean) object1;
        FileBean file2 = (FileBean) object2;
        String name1 = file1.getName();
        String name2 = file2.getName();
        if (!TextUtils.isEmpty(name1) && !TextUtils.isEmpty(name2)) {
            // The first character is lowercased for the letter test only; a leading '0' falls into
            // the other class, 4.
            char[] chars = {name1.toLowerCase().charAt(0), name2.toLowerCase().charAt(0)};
            String[] strings = {name1.substring(0, 1), name2.substring(0, 1)};
            int[] flags = {1, 1};
            for (int i = 0; i < 2; i++) {
                if (strings[i].matches("[\\u4e00-\\u9fbb]+")) {
                    flags[i] = 1; //汉字
                } else if (chars[i] >= 'a' && chars[i] <= 'z') {
                    flags[i] = 2; //英文
                } else if (chars[i] >= '1' && chars[i] <= '9') {
                    flags[i] = 3; //阿拉伯数字
                } else {
                    flags[i] = 4; //其他
                }
            }
            if (flags[0] == 1 && flags[1] == 1) {
                if (ascending == AppConstants.tabType3) {
                    flag = Collator.getInstance(Locale.CHINESE).compare(name1, name2);
                } else {
                    flag = Collator.getInstance(Locale.CHINESE).compare(name2, name1);
                }
            } else if (flags[0] == flags[1]) {
                if (ascending == AppConstants.tabType3) {
                    flag = name1.compareTo(name2);
                } else {
                    flag = name2.compareTo(name1);
                }
            } else {
                if (ascending == AppConstants.tabType3) {
                    // Different classes compare by rank: "abc" (2) against "5x" (3) gives -1
                    // ascending, so letters come before digits, and +1 otherwise.
                    flag = flags[0] - flags[1];
                } else {
                    flag = flags[1] - flags[0];
                }
            }
        }
        return flag;
    }
}
