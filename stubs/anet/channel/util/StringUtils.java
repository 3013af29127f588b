// Stand-in for the Alibaba network library (anet.channel), which is not served on Maven Central.
// Only the member the project calls.
package anet.channel.util;

public class StringUtils {
    /** True for null, "" or a string of white space only. */
    public static boolean isBlank(String str) {
        if (str == null) {
            return true;
        }
        for (int i = 0; i < str.length(); i++) {
            if (!Character.isWhitespace(str.charAt(i))) {
                return false;
            }
        }
        return true;
    }
}
