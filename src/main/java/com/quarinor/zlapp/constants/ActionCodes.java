/*
 * Declares numeric codes as String constants, so callers compare them as text, not as numbers.
 * Each name spells out its own digits, and values repeat across groups.
 */
package com.quarinor.zlapp.constants;

public class ActionCodes {
    /**
     * These three equal codeOne to codeThree, so one String switch cannot take both names as case
     * labels.
     */
    public static final String requestTypeOne = "1";
    public static final String requestTypeTwo = "2";
    public static final String requestTypeThree = "3";

    public static final String codeZero = "0";
    public static final String codeOne = "1";
    public static final String codeTwo = "2";
    public static final String codeThree = "3";

    /**
     * Compare with equals, not ==: a code parsed from input is a separate String object, so == may
     * be false even when the digits match.
     */
    public static final String code11 = "11";
    public static final String code13 = "13";
    public static final String code23 = "23";
    public static final String code8 = "8";
    public static final String code4 = "4";
    public static final String code5 = "5";
    public static final String code21 = "21";
    public static final String code27 = "27";
    public static final String code7 = "7";
    public static final String code22 = "22";
    public static final String code24 = "24";
    public static final String code14 = "14";
    public static final String code6 = "6";
    public static final String code42 = "42";
    public static final String code111 = "111";
    public static final String code113 = "113";
    public static final String code114 = "114";
    public static final String code100 = "100";
    public static final String code101 = "101";
    public static final String code102 = "102";
    public static final String code26 = "26";
    public static final String code30 = "30";
}
