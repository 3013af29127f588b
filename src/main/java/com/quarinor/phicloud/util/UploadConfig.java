package com.quarinor.phicloud.util;

import com.qiniu.android.common.FixedZone;
import com.qiniu.android.common.Zone;

/**
 * Where the cloud lives. Every address is a setting: the system properties phibox.base.url,
 * phibox.api.url and phibox.upload.url, which default to this machine.
 */
public class UploadConfig {
    /** Base of the "phibox/..." REST paths. */
    public static String PHIBOX_BASE_URL = System.getProperty("phibox.base.url", "http://localhost:8765/");
    /** Base of the "public/..." paths: banner, app version and VIP content. */
    public static String apiBaseUrl = System.getProperty("phibox.api.url", PHIBOX_BASE_URL);
    /** Viewer page for saved WeChat notes; the note's key is appended. */
    public static String wechatViewUrl = PHIBOX_BASE_URL + "phibox/wechat/view?key=";
    /** The file-storage upload host as host[:port]: the storage SDK adds the scheme itself. */
    public static String uploadUrl = System.getProperty("phibox.upload.url", PHIBOX_BASE_URL.replaceAll("^\\w+://|/+$", ""));

    /** Sent as "registersrc"; empty, this app registers under no partner source. */
    public static String getAppId() {
        return "";
    }

    public static Zone getZone() {
        return new FixedZone(new String[]{uploadUrl});
    }
}
