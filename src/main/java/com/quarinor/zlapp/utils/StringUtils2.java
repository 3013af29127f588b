/*
 * Stateless static helpers for the app's strings: date and duration formatting, format checks for
 * phone numbers, e-mail, IP addresses and netmasks, character scans for name and symbol rules,
 * HTML and SQL escaping, version comparison and MD5 hex digests. Most validators go through
 * matchesRegex, which compiles its pattern on each call and needs the whole input to match. The
 * contains* methods use find instead, so any single hit is enough. The only shared state is the
 * constant hex table read on the MD5 path, md5Hash to bytesToHex to byteToHex. Many methods read
 * their argument without a null check, while a few guard it, each in its own way.
 */
package com.quarinor.zlapp.utils;

import android.annotation.SuppressLint;
import android.text.TextUtils;

import java.math.BigDecimal;
import java.net.URI;
import java.net.URLEncoder;
import java.security.MessageDigest;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class StringUtils2 {
    /**
     * Lowercase hex characters indexed by nibble value 0–15, so digests come out lowercase unless
     * md5Hash uppercases them.
     */
    private static final String[] HEX_DIGITS = { "0", "1", "2", "3", "4", "5",
            "6", "7", "8", "9", "a", "b", "c", "d", "e", "f" };

    /**
     * True for null and for text that trims to empty; trim strips every character up to U+0020, so
     * a run of spaces, tabs or newlines counts as blank.
     */
    public static boolean isBlank(final String string) {
        if (string == null || string.trim().equals("")
                || (string.equals("\\s"))) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Multiplies by 1000 because formatDateTime expects epoch milliseconds; output is in the
     * device's default time zone.
     */
    public static String formatUnixSeconds(long seconds) {
        return formatDateTime(seconds * 1000);
    }

    /**
     * A new SimpleDateFormat is built on each call because the class is not thread-safe, so
     * concurrent callers never share one.
     */
    @SuppressLint("SimpleDateFormat")
    public static String formatDateTime(long time) {
        Date date = new Date(time);
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        return format.format(date);
    }

    @SuppressLint("SimpleDateFormat")
    public static String formatDate(long time) {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
        return format.format(time);
    }

    @SuppressLint("SimpleDateFormat")
    public static long parseTime(String pattern, String dateString) {
        long timestamp = 0;
        try {
            SimpleDateFormat format = new SimpleDateFormat(pattern);
            Date date = format.parse(dateString);
            timestamp = date.getTime();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return timestamp;
    }

    public static long parseDateTime(String dateString) {
        return parseTime("yyyy-MM-dd HH:mm:ss", dateString);
    }

    /**
     * Formats seconds as MM:SS, or as H:MM:SS once an hour is reached, with the hour unpadded;
     * e.g. 3725 gives hour 1, remainder 125, minutes 2 and seconds 5, so "1:02:05", and 59 gives
     * "00:59".
     */
    public static String formatDuration(int duration) {
        StringBuffer buffer = new StringBuffer("");
        int hour = duration / 3600;
        int min_nosec = duration % 3600;
        if (hour > 0) {
            buffer.append(hour + ":");
        }
        int min = min_nosec / 60;

        int sec_nomin = min_nosec % 60;
        // For non-negative input, min / 10 > 0 means two digits, so single-digit minutes get a
        // leading zero; minutes stay below 60 because they come from the remainder of an hour.
        if ((min / 10) > 0) {
            buffer.append(min + ":");
        } else {
            buffer.append("0").append(min).append(":");
        }
        int sec = sec_nomin % 60;
        if ((sec / 10) > 0) {
            buffer.append(sec);
        } else {
            buffer.append("0").append(sec);
        }
        return buffer.toString();
    }

    /**
     * Percent-encodes as UTF-8 only the path segments holding a character in U+4E00–U+9FA5, then
     * splices the rebuilt path back into the URL; any exception, such as a malformed URI, returns
     * the input unchanged.
     */
    public static String encodeUrlPath(String url) {
        try {
            URI uri = new URI(url);
            String path = uri.getPath();
            // A leading slash yields an empty first segment, which still gets its '/' appended, so
            // the rebuilt path keeps its leading slash.
            String[] array = path.split("/");
            Pattern pattern = Pattern.compile("([\\u4e00-\\u9fa5]+)");

            StringBuffer buffer = new StringBuffer(47);
            for (String section : array) {
                Matcher matcher = pattern.matcher(section);

                if (matcher.find()) {
                    // URLEncoder encodes the whole segment, so ASCII characters next to the
                    // matched ones are escaped too, and a space becomes '+'.
                    section = URLEncoder.encode(section, "UTF-8");
                }
                buffer.append(section).append('/');
            }
            // Drops the separator appended after the last segment.
            buffer.deleteCharAt(buffer.length() - 1);
            url = url.replace(path, buffer.toString());
        } catch (Exception e) {
            e.printStackTrace();
        }
        return url;
    }

    /**
     * Any 11 ASCII digits, a leading zero included; matches() needs the whole string, so no
     * anchors are required.
     */
    public static boolean isElevenDigits(String value) {
        boolean result = false;
        if (!TextUtils.isEmpty(value)) {
            result = value.matches("[0-9]{11}");
        }
        return result;
    }

    /**
     * Exactly eleven characters, a 1 followed by ten digits; null or empty returns false without
     * running the regex.
     */
    public static boolean isMobilePhone(String value) {
        boolean result = false;
        if (!TextUtils.isEmpty(value)) {
            result = value
                    .matches("^1\\d{10}$");
        }
        return result;
    }

    /**
     * Eleven or more digits with no leading zero; unlike isElevenDigits there is no upper length
     * bound.
     */
    public static boolean isLongNumber(String value) {
        boolean result = false;
        if (!TextUtils.isEmpty(value)) {
            result = value.matches("[1-9][0-9]{10,}");
        }
        return result;
    }

    /**
     * The first three characters must equal one listed prefix; input shorter than three characters
     * or null throws from substring.
     */
    public static boolean isChinaTelecomNumber(String msisdn) {
        String subMsisdn = msisdn.substring(0, 3);
        String chinaTelecom = "133|153|177|178|180|181|189";
        return matchesRegex(chinaTelecom, subMsisdn);
    }

    /**
     * Accepts a listed three-digit prefix, or 134 followed by 0–8; substring(0, 4) runs first, so
     * input needs at least four characters even when the three-digit prefix would match.
     */
    public static boolean isChinaMobileNumber(String msisdn) {
        String subMsisdn = msisdn.substring(0, 3);
        String chinaMobile = "135|136|137|138|139|147|150|151|152|157|158|159|170|171|173|178|182|183|184|187|188";
        String msisdnFourDigits = msisdn.substring(0, 4);
        String missAddMobile = "134[0-8]";
        return matchesRegex(chinaMobile, subMsisdn)
                || matchesRegex(missAddMobile, msisdnFourDigits);
    }

    /**
     * Same three-character prefix test as the other prefix checks, with its own list.
     */
    public static boolean isChinaUnicomNumber(String msisdn) {
        String subMsisdn = msisdn.substring(0, 3);
        String chinaUnicom = "130|131|132|145|155|156|176|178|185|186|189";
        return matchesRegex(chinaUnicom, subMsisdn);
    }

    /**
     * The first four characters must fully match the bracket pattern, so input needs at least four
     * characters.
     */
    public static boolean isVirtualOperatorNumber(String msisdn) {
        String subMsisdn = msisdn.substring(0, 4);
        String virtualIsp = "170[0|5|9]";

        return matchesRegex(virtualIsp, subMsisdn);
    }

    /**
     * The lookahead checks the shape: word runs joined by - + . or ' before the @, and a domain
     * with at least one dot after it; the trailing .{6,30} then bounds the total length to 6–30
     * characters.
     */
    public static boolean isEmail(String value) {
        boolean result = false;
        if (!TextUtils.isEmpty(value)) {
            result = value
                    .matches("^(?=\\w+([-+.']\\w+)*@\\w+([-.]\\w+)*\\.\\w+([-.]\\w+)*$).{6,30}$");
        }
        return result;
    }

    /**
     * Same shape check as isEmail with the length bound raised to 64.
     */
    public static boolean isLongEmail(String value) {
        boolean result = false;
        if (!TextUtils.isEmpty(value)) {
            result = value
                    .matches("^(?=\\w+([-+.']\\w+)*@\\w+([-.]\\w+)*\\.\\w+([-.]\\w+)*$).{6,64}$");
        }
        return result;
    }

    /**
     * The first division is integer division, so any remainder below a whole KiB is dropped; e.g.
     * 1,572,864 gives 1536 / 1024.0 = 1.5, then rounded half-up to one decimal place.
     */
    public static double bytesToMegabytes(int bytes) {
        double megabytes = bytes / 1024 / 1024.0;
        BigDecimal megabytesDecimal = new BigDecimal(megabytes);
        megabytesDecimal = megabytesDecimal.setScale(1,
                BigDecimal.ROUND_HALF_UP);
        return megabytesDecimal.doubleValue();
    }

    /**
     * Replaces the five HTML-significant characters in one pass, so an '&' already in the input
     * becomes "&amp;" and existing entities get escaped again; null or empty returns "".
     */
    public static String escapeHtml(String content) {
        StringBuilder sb = new StringBuilder();
        if (!TextUtils.isEmpty(content)) {
            for (int i = 0; i < content.length(); i++) {
                char ch = content.charAt(i);
                switch (ch) {
                case '\'':
                    sb.append("&#39;");
                    break;
                case '"':
                    sb.append("&quot;");
                    break;
                case '&':
                    sb.append("&amp;");
                    break;
                case '<':
                    sb.append("&lt;");
                    break;
                case '>':
                    sb.append("&gt;");
                    break;
                default:
                    sb.append(ch);
                }
            }

        }
        return sb.toString();
    }

    /**
     * A null input throws inside the try and comes back as null.
     */
    public static String unescapeHtml(String contentEscaped) {
        String unescaped = contentEscaped;
        try {
            // "&lt;" and "&gt;" are replaced before "&amp;", so "&amp;lt;" becomes "&lt;" rather
            // than "<".
            unescaped = contentEscaped.replace("&lt;", "<")
                    .replace("&gt;", ">").replace("&amp;", "&")
                    .replace("&#39;", "'").replace("&quot;", "\"");
        } catch (Exception e) {
            e.printStackTrace();
        }
        return unescaped;
    }

    /**
     * 整数除以100为主版本号，余数补足两位作为小数部分，如:112显示为1.12
     */
    public static String formatVersion(int version) {
        int subVersion = version % 100;
        int mainVersion = version / 100;
        StringBuffer buffer = new StringBuffer(mainVersion + ".");
        // Only 0–9 is padded, so 1005 gives "10.05" and 1230 gives "12.30".
        if ((subVersion < 10) && (subVersion >= 0)) {
            buffer.append("0").append(subVersion);
        } else {
            buffer.append(subVersion);
        }
        return buffer.toString();
    }

    /**
     * The shift truncates to whole KiB before a unit is chosen; under 1024 KiB it prints the
     * integer with "Kb", under 1024 MiB two decimals with "M", else GB; e.g. 5,242,880 bytes gives
     * 5120 KiB, 5120 >> 10 = 5, so "5.00 M". Decimal separators follow the default locale.
     */
    public static String formatFileSize(long size) {
        size = size >> 10;
        return (size < 1024) ? String.format("%d Kb", size) : (((size >> 10) < 1024) ? String
                .format("%.2f M", size / 1024.0) : String.format("%.2f GB",
                size / (1024.0 * 1024.0)));
    }

    /**
     * Larger counts are truncated to units of ten thousand or one hundred million, not rounded:
     * 19,999 gives "1万" and 250,000,000 gives "2亿"; negative counts are below 10,000 and print
     * unchanged.
     */
    public static String formatCount(int count) {
        String result;
        if (count < 10000) {
            result = String.valueOf(count);
        } else if (count < 100000000) {
            result = String.valueOf(count / 10000) + "万";
        } else {
            result = String.valueOf(count / 100000000) + "亿";
        }
        return result;
    }

    /**
     * Compiles the pattern on every call and needs the whole input to match, unlike the find-based
     * contains* methods.
     */
    public static boolean matchesRegex(String regex, String input) {
        Pattern pattern = Pattern.compile(regex);
        Matcher matcher = pattern.matcher(input);
        return matcher.matches();
    }

    public static boolean isDigitsOnly(String input) {
        // An empty string passes because the class allows zero digits.
        return matchesRegex("^[0-9]*$", input);
    }

    /**
     * Returns -1 for null, non-numeric, space-padded or out-of-int-range text, so a parsed -1
     * looks the same as a failure.
     */
    public static int parseIntSafe(String input) {
        int value = -1;
        try {
            value = Integer.parseInt(input);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return value;
    }

    public static int[] parseIpAddress(String address) {
        if (address == null || address.startsWith(".") || address.endsWith(".")) {
            return null;
        }
        int[] segments = null;
        String[] stringSegments = address.split("\\.");
        int total = stringSegments.length;
        if (total == 4) {
            try {
                segments = new int[total];
                for (int i = 0; i < total; i++) {
                    segments[i] = Integer.parseInt(stringSegments[i]);
                    if ((segments[i] < 0) || (segments[i] > 255)) {
                        // An out-of-range octet discards the partly filled array.
                        segments = null;
                        break;
                    }
                }
            } catch (Exception e) {
                segments = null;
            }
        }
        return segments;
    }

    public static boolean isValidIpAddress(String address) {
        boolean isValid = false;
        if (address == null || address.startsWith(".") || address.endsWith(".")) {
            return isValid;
        }

        // The alternatives cover 0–255 written without leading zeros: "0", "99", "199", "249" and
        // "255" match, while "256", "01" and "" do not.
        final String regex = "\\d|[1-9][0-9]|1[0-9][0-9]|2(([0-4][0-9])|(5[0-5]))";
        String[] stringSegments = address.split("\\.");
        int total = stringSegments.length;

        if (total == 4) {
            for (int i = 0; i < total; i++) {
                // isValid is reassigned per segment and the loop stops at the first failure, so it
                // ends true only when all four match; any other segment count leaves it false.
                isValid = matchesRegex(regex, stringSegments[i]);
                if (!isValid) {
                    break;
                }
            }
        }
        return isValid;
    }

    public static boolean isValidNetmask(String address) {
        boolean isValid = false;

        final int[] segments = parseIpAddress(address);
        if (segments != null) {
            if (segments[0] != 255) {
                if (segments[1] == 0 && segments[2] == 0 && segments[3] == 0
                        && (segments[0] == 128 || segments[0] == 192
                                || segments[0] == 224 || segments[0] == 240
                                || segments[0] == 248 || segments[0] == 252 || segments[0] == 254)) {
                    isValid = true;
                }
            } else if (segments[1] != 255) {
                if (segments[2] == 0 && segments[3] == 0
                        && (segments[1] == 128 || segments[1] == 0
                                || segments[1] == 192 || segments[1] == 224
                                || segments[1] == 240 || segments[1] == 248
                                || segments[1] == 252 || segments[1] == 254)) {
                    isValid = true;
                }
            } else if (segments[2] != 255) {
                if (segments[3] == 0
                        && (segments[2] == 128 || segments[2] == 0
                                || segments[2] == 192 || segments[2] == 224
                                || segments[2] == 240 || segments[2] == 248
                                || segments[2] == 252 || segments[2] == 254)) {
                    isValid = true;
                }
            } else if (segments[3] == 128 || segments[3] == 0 || segments[3] == 192
                    || segments[3] == 224 || segments[3] == 240 || segments[3] == 248
                    || segments[3] == 252 || segments[3] == 254) {
                isValid = true;
            }
        }

        return isValid;
    }

    /**
     * ASCII A–Z only (0x41–0x5A); find succeeds on the first hit anywhere.
     */
    public static boolean containsUpperCase(String content) {
        Pattern pattern = Pattern.compile("[\\x41-\\x5a]");
        Matcher matcher = pattern.matcher(content);
        return matcher.find();
    }

    /**
     * ASCII a–z only (0x61–0x7A).
     */
    public static boolean containsLowerCase(String content) {
        Pattern pattern = Pattern.compile("[\\x61-\\x7a]");
        Matcher matcher = pattern.matcher(content);
        return matcher.find();
    }

    /**
     * ASCII 0–9 only (0x30–0x39).
     */
    public static boolean containsDigit(String content) {
        Pattern pattern = Pattern.compile("[\\x30-\\x39]");
        Matcher matcher = pattern.matcher(content);
        return matcher.find();
    }

    public static boolean containsSpecialChar(String content) {
        // The ranges cover control characters 0x11–0x1F, space, and the punctuation from ! to /, ;
        // to @, [ to ` and { to ~; 0x3A is in none of them.
        String regex = "[\\x11-\\x2f]" 
                + "|[\\x3b-\\x40]" 
                + "|[\\x5b-\\x60]" 
                + "|[\\x7b-\\x7e]";

        Pattern pattern = Pattern.compile(regex);
        Matcher matcher = pattern.matcher(content);
        return matcher.find();
    }

    public static boolean containsNonPrintable(String content) {
        // Null counts as empty and gives false; tab, newline and any non-ASCII character lie
        // outside 0x20–0x7E and give true.
        content = (content == null) ? "" : content;
        Pattern pattern = Pattern.compile("[^\\x20-\\x7e]");
        Matcher matcher = pattern.matcher(content);
        return matcher.find();
    }

    public static boolean containsDisallowedSymbol(String content) {
        // True when find hits a character the negated class matches; the class lists ASCII letters
        // and digits plus ! _ # $ * + - . / : ; = ? @ [ ] ^ ` and |, and the '|' joining the parts
        // is itself literal inside a class.
        String regex = "[^["
                + "[\\x41-\\x5a]" 
                + "|[\\x61-\\x7a]" 
                + "|[\\x30-\\x39]" 
                + "|[\\x21]" 
                + "|[\\x5f]" 
                + "|[\\x23]" 
                + "|[\\x24]" 
                + "|[\\x2a]" 
                + "|[\\x2b]" 
                + "|[\\x2d]" 
                + "|[\\x2e]" 
                + "|[\\x2f]" 
                + "|[\\x3a]" 
                + "|[\\x3b]" 
                + "|[\\x3d]" 
                + "|[\\x3f]" 
                + "|[\\x40]" 
                + "|[\\x5b]"
                + "|[\\x5d]" 
                + "|[\\x5e]" 
                + "|[\\x60]" 
                + "|[\\x7c]" 
                + "]]";
        Pattern pattern = Pattern.compile(regex);
        Matcher matcher = pattern.matcher(content);
        return matcher.find();
    }

    public static boolean containsInvalidNameChar(String content) {
        // Same negated-class scan, with an allowed set of U+4E00–U+9FA5, ASCII letters and digits,
        // underscore, hyphen and dot.
        String regex = "[^["
                + "[\u4e00-\u9fa5]" 
                + "|[\\x41-\\x5a]" 
                + "|[\\x61-\\x7a]" 
                + "|[\\x30-\\x39]" 
                + "|[\\x5f]" 
                + "|[\\x2d]" 
                + "|[\\x2e]" 
                + "]]";
        Pattern pattern = Pattern.compile(regex);
        Matcher matcher = pattern.matcher(content);
        return matcher.find();
    }

    public static boolean containsWhitespace(String content) {
        String regex = "[\\s]";
        Pattern pattern = Pattern.compile(regex);
        Matcher matcher = pattern.matcher(content);
        return matcher.find();
    }

    /**
     * Keeps only characters from 0x20 to 0xFF, tested one char at a time, so controls below 0x20
     * and everything above 0xFF, CJK text included, are dropped; e.g. "a\tb中" becomes "ab". Null
     * throws at length().
     */
    public static String stripControlChars(String content) {
        StringBuffer ret = new StringBuffer("");
        int len = content.length();

        for (int i = 0; i < len; i++) {
            String substr = String.valueOf(content.charAt(i));
            if (substr.matches("[\\x20-\\xFF]")) {
                ret.append(substr);
            }
        }
        return ret.toString();
    }

    /**
     * Counts exactly the characters stripControlChars drops, so "a\tb中" gives 2; null throws.
     */
    public static int countControlChars(String content) {
        int count = 0;
        int len = content.length();

        for (int i = 0; i < len; i++) {
            String substr = String.valueOf(content.charAt(i));
            if (!substr.matches("[\\x20-\\xFF]")) {
                count++;
            }
        }

        return count;
    }

    /**
     * Drops each char in U+4E00–U+9FA5 and the full stop "。", keeping the rest, so "ab中。c" gives
     * "abc".
     */
    public static String removeChineseChars(String content) {
        StringBuffer ret = new StringBuffer("");
        int len = content.length();
        final String delimiter = "。";

        for (int i = 0; i < len; i++) {
            String substr = String.valueOf(content.charAt(i));
            if (!substr.matches("[\u4e00-\u9fa5]") && !delimiter.contains(substr)) {
                ret.append(substr);
            }
        }
        return ret.toString();
    }

    public static int countChineseChars(String content) {
        // Null counts as empty, so the result is 0.
        content = (content == null) ? "" : content;
        int count = 0;
        for (int i = 0; i < content.length(); i++) {
            String substr = String.valueOf(content.charAt(i));
            if (substr.matches("[\u4e00-\u9fa5]")) {
                count++;
            }
        }

        return count;
    }

    public static boolean containsChinese(String content) {
        // Find-based, so one character in U+4E00–U+9FA5 anywhere is enough.
        String regex = "[\u4e00-\u9fa5]";
        Pattern pattern = Pattern.compile(regex);
        Matcher matcher = pattern.matcher(content);
        return matcher.find();
    }

    public static boolean containsSpecialSymbols(String content) {
        // The class holds backslash, double quote, single quote, underscore, ~, &, <, (, ), >, %
        // and the two braces; the four source backslashes become one escaped backslash in the
        // regex.
        String regex = "[\\\\\"'_~&<()>%{}]";
        Pattern pattern = Pattern.compile(regex);
        Matcher matcher = pattern.matcher(content);
        return matcher.find();
    }

    /**
     * Skips leading segments equal as text, compares the first differing pair as integers and
     * returns -1, 0 or 1; if one runs out first, the longer wins. E.g. "1.2.10" vs "1.2.9" gives
     * 1, "1.2" vs "1.2.0" gives -1, and "1.02" vs "1.2" gives 0. A non-numeric differing segment
     * throws NumberFormatException.
     */
    public static int compareVersions(String version1, String version2) {
        String[] v1 = version1.split("\\.");
        String[] v2 = version2.split("\\.");
        int i = 0;
        while (i < v1.length && i < v2.length && v1[i].equals(v2[i])) {
            i++;
        }

        if (i < v1.length && i < v2.length) {
            return Integer.signum(Integer.valueOf(v1[i]).compareTo(Integer.valueOf(v2[i])));
        }
        else {
            return Integer.signum(v1.length - v2.length);
        }
    }

    public static String md5Uppercase(String source) {
        return md5Hash(source, true);
    }

    /**
     * Digests the source's default-charset bytes into 32 lowercase hex characters, uppercased on
     * request; if hashing throws, the source text is returned instead.
     */
    public static String md5Hash(String source, boolean uppercase) {
        String destMD5 = source;
        try {
            MessageDigest md = MessageDigest.getInstance("MD5");
            md.update(source.getBytes());
            byte[] digest = md.digest();
            destMD5 = bytesToHex(digest);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return uppercase ? destMD5.toUpperCase() : destMD5;
    }

    private static String bytesToHex(byte[] bytes) {
        StringBuilder sb = new StringBuilder();
        for (byte b : bytes) {
            sb.append(byteToHex(b));
        }
        return sb.toString();
    }

    /**
     * Adding 256 maps signed bytes -128–127 onto 0–255, e.g. -1 becomes 255; division and
     * remainder by 16 then give "f" and "f".
     */
    private static String byteToHex(byte b) {
        int integerBase = b;
        if (integerBase < 0) {
            integerBase += 256;
        }

        int d1 = integerBase / 16;
        int d2 = integerBase % 16;
        return HEX_DIGITS[d1] + HEX_DIGITS[d2];
    }

    public static String removeSymbols(String input) {
        // The leading '-' in the class is literal, not a range, so each listed symbol is removed.
        return input.replaceAll("[-+.^:,@*&%$!#]", "");
    }

    /**
     * 去掉小数零后面多余的零
     * 
     * 如：2.20→2.2；2.00→2
     */
    public static String stripTrailingZeros(String value) {
        // Only text containing a dot is changed, so "100" stays while "10.0" becomes "10." and
        // then "10".
        if (!TextUtils.isEmpty(value) && value.indexOf(".") > -1) {
            // The reluctant 0+? is anchored to the end, so it still removes the whole trailing run
            // of zeros.
            value = value.replaceAll("0+?$", "");// 去掉多余的0
            value = value.replaceAll("[.]$", "");// 如最后一位是.则去掉
        }
        return value;
    }

    /**
     * The cloud username as the message tables store it in their userName column ("" for none).
     */
    public static String encodeUserName(String userName) {
        return userName == null ? "" : userName.trim();
    }

    /**
     * The stored username as an SQL string literal, for the queries that are built as text.
     */
    public static String sqlQuote(String userName) {
        // sqlEscapeString wraps the trimmed name in single quotes and doubles inner ones, so " o'k
        // " gives 'o''k' and null gives ''.
        return android.database.DatabaseUtils.sqlEscapeString(encodeUserName(userName));
    }

    /**
     * A cloud account the app signs in with: an e-mail address or a mobile number.
     */
    public static boolean isValidAccount(String account) {
        return isEmail(account) || isMobilePhone(account);
    }

    /**
     * A username left from an older login that the cloud no longer accepts.
     */
    public static boolean isStaleAccount(String account) {
        // Null or empty is never stale; only a non-empty value failing both the e-mail and mobile
        // checks is.
        return !TextUtils.isEmpty(account) && !isValidAccount(account);
    }

    /**
     * A time of day written as HHmm, as the router's rules carry it ("2130").
     */
    public static boolean isValidTime(String time) {
        // Trimmed first; hours 00–23 and minutes 00–59 both need two digits, so "930" and "2400"
        // fail.
        return time != null && matchesRegex("([01][0-9]|2[0-3])[0-5][0-9]", time.trim());
    }

    /**
     * The text with quotes doubled, to sit inside a quoted SQL value.
     */
    public static String toDbString(String value) {
        // Null throws; e.g. it's becomes it''s.
        return value.replaceAll("'", "''").replaceAll("\"", "\"\"");
    }

    /**
     * The value read back from the params column (SQLite has already undone the doubled single
     * quotes; the doubled double quotes are undone here).
     */
    public static String parseParams(String value) {
        return value == null ? null : value.replace("\"\"", "\"");
    }
}
