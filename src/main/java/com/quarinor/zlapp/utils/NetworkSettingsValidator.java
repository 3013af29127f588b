/*
 * Checks router settings typed by the user: Wi-Fi bands, admin passwords, WAN modes and LAN
 * addresses. Each check returns the Android string resource id of the first rule that fails, or -1
 * when every rule passes. The rules depend on the input rule version read from RouterSession's
 * Wi-Fi info. Missing info or version 1 selects the stricter older character and length rules,
 * versions above 1 relax them, and version 3 adds checks against the visitor network SSID and
 * 127.x addresses. Top-level validators call the field checks in a fixed order, so reordering them
 * changes which message the user sees when several fields are wrong.
 */
package com.quarinor.zlapp.utils;

import android.text.TextUtils;

import com.quarinor.cloud.soho.router.R;
import com.quarinor.zlapp.configs.RouterSession;
import com.quarinor.zlapp.enums.Status;
import com.quarinor.zlapp.models.router.VistorNetworkGetModel;

import java.util.regex.Pattern;

public class NetworkSettingsValidator {
    /**
     * Missing Wi-Fi info returns false here, so the old rules apply.
     */
    public static boolean isRuleVersionAbove1() {
        return RouterSession.getInstance().getWifiInfo() != null
            && RouterSession.getInstance().getWifiInfo().inputRuleVersion() > 1;
    }

    public static boolean isRuleVersion3() {
        return RouterSession.getInstance().getWifiInfo() != null
            && RouterSession.getInstance().getWifiInfo().inputRuleVersion() == 3;
    }

    public static int validateWifiSettings(boolean allowSameSsid, String wifiStatus, String ssid24, String pwd24,
                                           String wifi5Status, String ssid5, String pwd5) {
        // validateWifiBand checks a band only when its status is ON; the 2.4 GHz band goes first,
        // so its error wins when both bands fail.
        int errorCode = validateWifiBand(wifiStatus, ssid24, pwd24);
        if (errorCode != -1) {
            return errorCode;
        }

        errorCode = validateWifiBand(wifi5Status, ssid5, pwd5);
        if (errorCode != -1) {
            return errorCode;
        }

        // This comparison runs even for bands that are off, and ssid24 must be non-null because
        // equals is called on it.
        if (ssid24.equals(ssid5) && !allowSameSsid) {
            return R.string.wifi_name_24g_5g_can_not_be_same;
        }

        // 新规则
        if (isRuleVersion3()) {
            // Under version 3, the two bands may share a name (when allowSameSsid permits it) only
            // if they also share a password.
            if (ssid24.equals(ssid5) && !pwd24.equals(pwd5)) {
                return R.string.wifi_name_same_pwd_same;
            }
            VistorNetworkGetModel.ResponseBean visitorNetwork = RouterSession.getInstance().getVisitorNetwork();
            // These visitor-network checks cover both bands whatever their ON status, unlike the
            // per-band check in validateWifiBand.
            if (visitorNetwork != null && ssid24.equals(visitorNetwork.getSSID())) {
                return R.string.wifi_name24_same_visitor;
            }
            if (visitorNetwork != null && ssid5.equals(visitorNetwork.getSSID())) {
                return R.string.wifi_name5_same_visitor;
            }
            return -1;
        }

        return -1;
    }

    public static int validateWifiBand(String wifiStatus, String ssid, String password) {
        // Any status other than ON skips every check below, and the band passes.
        if (Status.ON.getStatus().equals(wifiStatus)) {
            if (TextUtils.isEmpty(ssid)) {
                return R.string.wifi_name_is_null;
            }
            int errorCode = isRuleVersionAbove1() ? validateWifiNameNewRule(ssid) : validateWifiNameOldRule(ssid);
            if (errorCode != -1) {
                return errorCode;
            }
            // 新规则 与 访客网络的wifi 不能相同
            if (isRuleVersion3()) {
                VistorNetworkGetModel.ResponseBean visitorNetwork = RouterSession.getInstance().getVisitorNetwork();
                if (visitorNetwork != null && ssid.equals(visitorNetwork.getSSID())) {
                    return R.string.wifi_name_same_visitor;
                }
            }
            if (TextUtils.isEmpty(password)) {
                return R.string.wifi_pwd_is_null;
            }
            // Newer rules reject only what containsNonPrintable flags; the old rules also reject
            // the punctuation matched by containsIllegalWifiChar.
            if (isRuleVersionAbove1()) {
                if (StringUtils2.containsNonPrintable(password)) {
                    return R.string.wifi_pwd_illegal;
                }
            } else if (StringUtils2.containsNonPrintable(password) || containsIllegalWifiChar(password)) {
                return R.string.wifi_pwd_illegal;
            }
            if (StringUtils2.countChineseChars(password) > 0) {
                return R.string.wifi_pwd_illegal_chinese;
            }
            // The length must be 8 to 63 characters inclusive: a 7-character password fails, and a
            // 63-character one passes.
            if (password.length() < 8 || password.length() > 63) {
                return R.string.wifi_pwd_length_illegal;
            }
        }
        return -1;
    }

    public static int validateWifiNameOldRule(String ssid) {
        // nonAsciiCount is the number of characters removeChineseChars stripped; the punctuation
        // test runs only on what remains.
        String asciiOnly = StringUtils2.removeChineseChars(ssid);
        int nonAsciiCount = ssid.length() - asciiOnly.length();
        if (StringUtils2.containsNonPrintable(asciiOnly) || containsIllegalWifiChar(asciiOnly)) {
            return R.string.wifi_name_illegal;
        }
        // Each stripped character weighs three toward a 32 limit. For example, 10 stripped
        // characters plus 3 others give 13 + 10 × 2 = 33, which fails.
        if (ssid.length() + nonAsciiCount * 2 > 32) {
            return R.string.wifi_name_length_illegal;
        }
        return -1;
    }

    public static int validateWifiNameNewRule(String ssid) {
        // The newer rules ban only the double quote; length uses the same three-per-character
        // weighting, counted by countChineseChars.
        if (ssid.contains("\"")) {
            return R.string.wifi_name_illegal;
        }
        int chineseCount = StringUtils2.countChineseChars(ssid);
        int byteLength = ssid.length() + chineseCount * 2;
        if (byteLength > 32) {
            return R.string.wifi_name_length_illegal;
        }
        return -1;
    }

    public static int validateChangePassword(String oldPwd, String newPwd) {
        if (TextUtils.isEmpty(oldPwd)) {
            return R.string.old_pwd_is_null;
        }
        if (RouterSession.getInstance().getWifiInfo() != null) {
            // Version 2 bounds the old password to 5–63 characters, and versions above 2 only cap
            // it at 63. With no Wi-Fi info, the old password only has to be non-empty.
            if (RouterSession.getInstance().getWifiInfo().inputRuleVersion() == 2) {// 2.升级版内容支持63个字符
                if (oldPwd.length() < 5 || oldPwd.length() > 63) {
                    return R.string.admin_psw_length3_illegal;
                }
            } else if (RouterSession.getInstance().getWifiInfo().inputRuleVersion() > 2) {
                if (oldPwd.length() > 63) {
                    return R.string.old_pwd_error;
                }
            }
        }
        if (TextUtils.isEmpty(newPwd)) {
            return R.string.new_pwd_is_null;
        }

        // Newer rules test against the range 0x20–0x7E and then allow 5 to 63 characters. Older
        // rules use a pattern of letters, digits and underscore with 5 to 16 characters.
        if (isRuleVersionAbove1()) {
            if (!StringUtils2.matchesRegex("[\\x20-\\x7e]{1,}", newPwd)) {
                return R.string.admin_psw_word_illegal;
            }
            if (newPwd.length() < 5 || newPwd.length() > 63) {
                return R.string.admin_psw_length2_illegal;
            }
        } else {
            if (!StringUtils2.matchesRegex("[a-zA-Z_0-9]{5,16}", newPwd)) {
                return R.string.admin_psw_illegal;
            }
        }

        // Checked last, so a malformed new password is reported before a merely repeated one.
        if (oldPwd.contentEquals(newPwd)) {
            return R.string.admin_pwd_not_same;
        }
        return -1;
    }

    public static int validatePassword(String newPwd) {
        if (TextUtils.isEmpty(newPwd)) {
            return R.string.new_pwd_is_null;
        }

        // Same new-password rules as validateChangePassword, with no old password to compare
        // against.
        if (isRuleVersionAbove1()) {
            if (!StringUtils2.matchesRegex("[\\x20-\\x7e]{1,}", newPwd)) {
                return R.string.admin_psw_word_illegal;
            }
            if (newPwd.length() < 5 || newPwd.length() > 63) {
                return R.string.admin_psw_length2_illegal;
            }
        } else {
            if (!StringUtils2.matchesRegex("[a-zA-Z_0-9]{5,16}", newPwd)) {
                return R.string.admin_psw_illegal;
            }
        }
        return -1;
    }

    /**
     * 登录密码校验
     */
    public static int validateLoginPassword(String newPwd) {
        if (TextUtils.isEmpty(newPwd)) {
            return R.string.admin_psw_null;
        }

        // Same rules as validatePassword, but with its own message ids.
        if (isRuleVersionAbove1()) {
            if (!StringUtils2.matchesRegex("[\\x20-\\x7e]{1,}", newPwd)) {
                return R.string.admin_psw_word_illegal_guide;
            }
            if (newPwd.length() < 5 || newPwd.length() > 63) {
                return R.string.admin_psw_length5_illegal;
            }
        } else {
            if (!StringUtils2.matchesRegex("[a-zA-Z_0-9]{5,16}", newPwd)) {
                return R.string.admin_psw_illegal;
            }
        }
        return -1;
    }

    public static int validateWanSettings(String wanType, String pppoeAccount, String pppoePwd, String staticIp,
                                          String subnetMask, String gateway, String dns1, String dns2) {
        // wanType must be non-null, since switching on a null String throws. DHCP and any unknown
        // type pass without checks.
        switch (wanType) {
            case "DHCP":
                // do nothing
                break;
            case "STATIC":
                int errorCode = validateIpField(staticIp, R.string.ip_address);
                if (errorCode != -1) {
                    return errorCode;
                }
                errorCode = validateSubnetMask(subnetMask);
                if (errorCode != -1) {
                    return errorCode;
                }
                errorCode = validateIpField(gateway, R.string.gateway);
                if (errorCode != -1) {
                    return errorCode;
                }

                if (staticIp.equals(gateway)) {
                    return R.string.ip_equals_gateway;
                }

                int[] ipParts = StringUtils2.parseIpAddress(staticIp), gatewayParts = StringUtils2.parseIpAddress(gateway),
                    maskParts = StringUtils2.parseIpAddress(subnetMask);
                for (int i = 0; i < 3; i++) {
                    if ((ipParts[i] & maskParts[i]) != (gatewayParts[i] & maskParts[i])) {
                        return R.string.ip_and_gateway_must_in_same_segment;
                    }
                }

                errorCode = validateIpField(dns1, R.string.prefered_dns_server);
                if (errorCode != -1) {
                    return errorCode;
                }
                // dns2 is optional: validateIpField gives it -1 as the empty error, so an empty
                // value returns -1 and passes.
                errorCode = validateIpField(dns2, R.string.alternative_dns_server);
                if (errorCode != -1) {
                    return errorCode;
                }
                // Only the old rules forbid the static IP from matching either DNS server.
                if (!isRuleVersionAbove1() && (staticIp.equals(dns1) || staticIp.equals(dns2))) {
                    return R.string.ip_equals_dns;
                }
                if (dns1.equals(dns2)) {
                    return R.string.dns1_equals_dns2;
                }
                break;
            case "PPPOE":
                if (TextUtils.isEmpty(pppoeAccount)) {
                    return R.string.pppoe_name_is_null;
                }
                // Newer rules hand off entirely to validatePppoeAccount, which bans the double
                // quote instead of the wider punctuation set.
                if (isRuleVersionAbove1()) {
                    return validatePppoeAccount(pppoeAccount, pppoePwd);
                }

                String asciiOnly = StringUtils2.removeChineseChars(pppoeAccount);
                if (StringUtils2.containsNonPrintable(asciiOnly) || containsIllegalPppoeChar(asciiOnly)) {
                    return R.string.pppoe_name_illegal;
                }
                // Same three-per-stripped-character weighting as validateWifiNameOldRule.
                int nonAsciiCount = pppoeAccount.length() - asciiOnly.length();
                if (pppoeAccount.length() + nonAsciiCount * 2 > 32) {
                    return R.string.pppoe_name_length_illegal;
                }
                if (TextUtils.isEmpty(pppoePwd)) {
                    return R.string.password_is_null;
                }
                if (containsIllegalPppoeChar(pppoePwd) || StringUtils2.containsNonPrintable(pppoePwd)) {
                    return R.string.pppoe_password_illegal;
                }
                // The PPPoE password needs no minimum length beyond being non-empty; it is capped
                // at 32 characters.
                if (pppoePwd.length() > 32) {
                    return R.string.pppoe_password_length_illegal;
                }
                break;
            default:
                break;
        }
        return -1;
    }

    private static int validatePppoeAccount(String pppoeAccount, String pppoePwd) {
        if (pppoeAccount.contains("\"")) {
            return R.string.pppoe_name_illegal;
        } else {
            // Each counted character adds two beyond its own length, as in
            // validateWifiNameNewRule.
            int chineseCount = StringUtils2.countChineseChars(pppoeAccount);
            if (pppoeAccount.length() + chineseCount * 2 > 32) {
                return R.string.pppoe_name_length_illegal;
            }
            if (TextUtils.isEmpty(pppoePwd)) {
                return R.string.password_is_null;
            }
            if (StringUtils2.containsNonPrintable(pppoePwd) || pppoePwd.contains("\"")) {
                return R.string.pppoe_password_illegal;
            } else {
                if (pppoePwd.length() > 32) {
                    return R.string.pppoe_password_length_illegal;
                }
            }
        }
        return -1;
    }

    public static int validateSubnetMask(String subnetMask) {
        if (TextUtils.isEmpty(subnetMask)) {
            return R.string.subnetmask_is_null;
        }
        // Whether the mask is valid is decided entirely by StringUtils2.isValidNetmask.
        if (!StringUtils2.isValidNetmask(subnetMask)) {
            return R.string.subnetmask_illegal;
        }
        return -1;
    }

    public static int validateLanIp(String newIp, String originalIp) {
        if (TextUtils.isEmpty(newIp)) {
            return R.string.ip_is_null;
        }
        // Resubmitting the current address is rejected with its own message.
        if (newIp.equals(originalIp)) {
            return R.string.lan_ip_not_change;
        }
        if (isRuleVersionAbove1()) {
            // The empty-error id passed here can no longer be returned, because emptiness was
            // already checked above.
            int errorCode = checkHostIp(newIp, R.string.ip_is_null, R.string.ip_illegal);
            if (errorCode == -1 && isRuleVersion3()) {
                errorCode = checkLoopbackIp(newIp, R.string.ip_is_null, R.string.ip_illegal);
            }
            return errorCode;
        } else {
            if (!Pattern.compile("[0-9]{1,3}\\.[0-9]{1,3}\\.[0-9]{1,3}\\.[0-9]{1,3}").matcher(newIp).matches()) {
                return R.string.ip_is_illegal;
            }
            final String[] ipParts = newIp.split("\\.");
            try {
                for (String part : ipParts) {
                    if (TextUtils.isEmpty(part) || Integer.parseInt(part) > 255) {
                        return R.string.ip_is_illegal;
                    }
                }
            } catch (Exception e) {
                return R.string.ip_is_illegal;
            }
            int firstOctet = Integer.parseInt(ipParts[0]), lastOctet = Integer.parseInt(ipParts[3]);
            if (firstOctet == 0 || firstOctet == 127 || firstOctet > 223) {
                return R.string.ip_is_illegal;
            }
            if (lastOctet == 0 || lastOctet == 255) {
                return R.string.ip_is_illegal;
            }
            return -1;
        }
    }

    public static int validateIpField(String ipAddress, int fieldType) {
        // The field's label resource picks which pair of empty and illegal messages checkIpAddress
        // reports; any other label passes unchecked.
        switch (fieldType) {
            case R.string.ip_address:
                int errorCode = checkIpAddress(ipAddress, R.string.ip_is_null, R.string.ip_illegal);
                if (errorCode != -1) {
                    return errorCode;
                }
                break;
            case R.string.gateway:
                errorCode = checkIpAddress(ipAddress, R.string.gateway_is_null, R.string.gateway_illegal);
                if (errorCode != -1) {
                    return errorCode;
                }
                break;
            case R.string.prefered_dns_server:
                errorCode = checkIpAddress(ipAddress, R.string.dns1_is_null, R.string.dns1_illegal);
                if (errorCode != -1) {
                    return errorCode;
                }
                break;
            case R.string.alternative_dns_server:
                // Passing -1 as the empty error lets an empty alternative DNS count as valid.
                errorCode = checkIpAddress(ipAddress, -1, R.string.dns2_illegal);
                if (errorCode != -1) {
                    return errorCode;
                }
                break;
            default:
                break;
        }
        return -1;
    }

    private static int checkIpAddress(String ipAddress, int emptyError, int illegalError) {
        if (isRuleVersionAbove1()) {
            int errorCode = checkHostIp(ipAddress, emptyError, illegalError);
            if (errorCode == -1 && isRuleVersion3()) {
                errorCode = checkLoopbackIp(ipAddress, emptyError, illegalError);
            }
            return errorCode;
        } else {
            if (TextUtils.isEmpty(ipAddress)) {
                return emptyError;
            }
            if (!StringUtils2.isValidIpAddress(ipAddress)) {
                return illegalError;
            }
            int[] ipParts = StringUtils2.parseIpAddress(ipAddress);
            // The old rules reject exactly first octets 0, 127, 224 and 255 and last octets 0 and
            // 255.
            if (ipParts[0] == 0 || ipParts[0] == 127 || ipParts[0] == 224 || ipParts[0] == 255) {
                return illegalError;
            }
            if (ipParts[3] == 0 || ipParts[3] == 255) {
                return illegalError;
            }
            return -1;
        }
    }

    /**
     * 不能为0.0.0.0、255.255.255.255、127.0.0.1，首段不能大于等于224
     */
    private static int checkHostIp(String ipAddress, int emptyError, int illegalError) {

        if (TextUtils.isEmpty(ipAddress)) {
            return emptyError;
        }
        if (!StringUtils2.isValidIpAddress(ipAddress) || ipAddress.trim().equals("0.0.0.0") || ipAddress.equals("255.255.255.255")
            || ipAddress.equals("127.0.0.1")) {
            return illegalError;
        }
        int[] ipParts = StringUtils2.parseIpAddress(ipAddress);
        // Rejects first octets of 224 and above, the IPv4 multicast and reserved ranges.
        if (ipParts[0] >= 224) {
            return illegalError;
        }

        return -1;
    }

    private static int checkLoopbackIp(String ipAddress, int emptyError, int illegalError) {
        // isIPv4Address check ok
        try {
            if ("127.0.0.0".equals(ipAddress)) {
                return -1;
            }
            String[] ipParts = ipAddress.split("\\.");
            int firstOctet = Integer.parseInt(ipParts[0]);
            if (firstOctet == 127) {
                return illegalError;
            }
        } catch (Exception e) {
            // A value that cannot be parsed, such as an empty string, is only logged and treated
            // as valid; this is how an empty optional DNS passes here.
            e.printStackTrace();
        }
        return -1;
    }

    public static boolean containsIllegalPppoeChar(String s) {
        // The class matches backslash, double quote, single quote, &, <, (, ), >, %, {, }, colon,
        // semicolon and comma; s must be non-null.
        return Pattern.compile("[\\\\\"'&<()>%{}:;,]").matcher(s).find();
    }

    public static boolean containsIllegalWifiChar(String s) {
        // Null is treated as empty and so reports false; the character class is the PPPoE set plus
        // the tilde.
        if (s == null) {
            s = "";
        }
        return Pattern.compile("[\\\\\"'~&<()>%{}:;,]").matcher(s).find();
    }

    public static boolean containsDoubleQuote(String s) {
        return s.contains("\"");
    }
}
