// Stand-in for the Alibaba utdid helper library (com.ta.utdid2), which is not served on Maven
// Central. Only the member the project calls.
package com.ta.utdid2.android.utils;

public class StringUtils {
    /** True for null or "". */
    public static boolean isEmpty(String str) {
        return str == null || str.length() == 0;
    }
}
