/*
 * Gathers integer error codes as constants, grouped by their leading digits: 60xxx to 65xxx and
 * 75xxx. Each value equals its name's digits, and all are compile-time constants, so a changed
 * value reaches other classes only after they are recompiled.
 */
package com.quarinor.zlapp.constants;

public class ErrorCodes {
    /**
     * The 65xxx group is split: 65003 to 65007 here, 65001 and 65002 near the end.
     */
    public static final int errorCode65003 = 65003;
    public static final int errorCode65004 = 65004;
    public static final int errorCode65005 = 65005;
    public static final int errorCode65006 = 65006;
    public static final int errorCode65007 = 65007;

    public static final int errorCode75001 = 75001;
    public static final int errorCode75002 = 75002;
    public static final int errorCode75003 = 75003;
    public static final int errorCode75004 = 75004;
    public static final int errorCode75005 = 75005;
    public static final int errorCode75006 = 75006;
    public static final int errorCode75007 = 75007;

    /**
     * These repeat 75001 to 75007 exactly, so in one switch an errorCodeAltA name and its
     * errorCode twin would be duplicate case labels and fail to compile; comparing either with ==
     * gives the same result.
     */
    public static final int errorCodeAltA75001 = 75001;
    public static final int errorCodeAltA75002 = 75002;
    public static final int errorCodeAltA75003 = 75003;
    public static final int errorCodeAltA75004 = 75004;
    public static final int errorCodeAltA75005 = 75005;
    public static final int errorCodeAltA75006 = 75006;
    public static final int errorCodeAltA75007 = 75007;

    public static final int errorCode60001 = 60001;
    public static final int errorCode60002 = 60002;
    public static final int errorCode60003 = 60003;
    public static final int errorCode60004 = 60004;

    public static final int errorCode61001 = 61001;
    public static final int errorCode61002 = 61002;
    public static final int errorCode61003 = 61003;
    public static final int errorCode61004 = 61004;

    public static final int errorCode62001 = 62001;
    public static final int errorCode62002 = 62002;
    public static final int errorCode62003 = 62003;
    public static final int errorCode62004 = 62004;

    public static final int errorCode63001 = 63001;
    public static final int errorCode63002 = 63002;
    public static final int errorCode63003 = 63003;
    public static final int errorCode63004 = 63004;

    /**
     * This group runs to 64008, twice the length of the four-member groups before it.
     */
    public static final int errorCode64001 = 64001;
    public static final int errorCode64002 = 64002;
    public static final int errorCode64003 = 64003;
    public static final int errorCode64004 = 64004;
    public static final int errorCode64005 = 64005;
    public static final int errorCode64006 = 64006;
    public static final int errorCode64007 = 64007;
    public static final int errorCode64008 = 64008;

    public static final int errorCode65001 = 65001;
    public static final int errorCode65002 = 65002;

}
