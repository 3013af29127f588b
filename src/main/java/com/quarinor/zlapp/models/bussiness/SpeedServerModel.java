/*
 * Builds the request parameters for fetching speed-test servers and describes the server list that
 * comes back. getRequestParamsString reads the OS version, app version, network type and locale
 * from the device at call time, so two calls can differ if the network changes in between.
 * Response carries an error code, a message and a list of ResponseBean hosts. Each host has a site
 * name, a ping path, and lists of download and upload paths.
 */
package com.quarinor.zlapp.models.bussiness;

import com.quarinor.zlapp.ZLApplication;
import com.quarinor.zlapp.utils.AppInfoUtils;
import com.quarinor.zlapp.utils.GsonUtils;
import com.quarinor.zlapp.utils.NetworkHelper;
import com.quarinor.zlapp.utils.SystemInfoUtils;

import java.io.Serializable;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * 获取测速服务器列表
 *
 */
public class SpeedServerModel {
    /**
     * Key order follows insertion into the LinkedHashMap. ostype is always "android", and the
     * other device values are looked up through the application instance on each call.
     */
    public static String getRequestParamsString() {
        Map<String, String> paramMap = new LinkedHashMap<>();

        paramMap.put("appid", "YOUR_APP_ID");
        paramMap.put("ostype", "android");
        paramMap.put("osver", SystemInfoUtils.getSystemVersion());
        paramMap.put("appver", AppInfoUtils.getVersionName(ZLApplication.getInstance()));
        paramMap.put("nettype", NetworkHelper.getNetworkType(ZLApplication.getInstance()));
        paramMap.put("locale", SystemInfoUtils.getLocale());

        return GsonUtils.buildParamString(false, paramMap);
    }

    /**
     * 返回结果的Bean类
     */
    public static class ResponseBean implements Serializable {
        private String host;// ip或者域名
        private String pingPath;// Ping
        /**
         * The path lists have no default, so they are null on a newly constructed bean rather than
         * empty.
         */
        private List<String> downloadPathList;// 下载路径
        private List<String> uploadPathList;// 上传路径
        private String siteName;

        public String getHost() {
            return host;
        }

        public String getPingPath() {
            return pingPath;
        }

        public List<String> getDownloadPathList() {
            return downloadPathList;
        }

        public List<String> getUploadPathList() {
            return uploadPathList;
        }

        public String getSiteName() {
            return siteName;
        }
    }

    public static class Response {
        private int errCode;
        private String errMsg;
        /**
         * Has no default value, so getHostList returns null unless the field was filled; callers
         * need to check before iterating.
         */
        private List<ResponseBean> hostList;

        public int getErrCode() {
            return errCode;
        }

        public String getErrMsg() {
            return errMsg;
        }

        public List<ResponseBean> getHostList() {
            return hostList;
        }
    }
}
