/*
 * Builds the HTTP and socket addresses the app talks to, reading the base server addresses from
 * the application's manifest meta-data and falling back to built-in defaults when a key is absent.
 * buildUrl appends relative paths to the API base. The upload and customer-update addresses also
 * get a query string carrying the current time, a token hashed from that time, and the namespace.
 */
package com.torretro.wskcss;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

import com.torretro.wskcss.util.TokenHasher;

/**
 * 常用的服务器urls 的简单管理
 */
public class ServerUrls {

    /**
     * 请求聊天会话的消息的url
     */
    public static String getQueryUrl(Context context){
        return buildUrl(context,"open/mobileChat/query");
    }

    public static String getReceiveUrl(Context context){
        return buildUrl(context,"open/mobileChat/receive");
    }

    public static String getUploadUrl(Context context){
        // The signed query is joined with "?", so the path passed in must not already carry a
        // query string; the timestamp and token are fresh on each call.
        return buildSignedUrl(buildUrl(context, "open/upload"));
    }

    public static String getCustomerUpdateUrl(Context context){
        return buildSignedUrl(buildUrl(context, "open/customer/update"));
    }

    /**
     * 链接到消息接收的服务的地址
     */
    public static String getNodeServerUrl(Context context){
        String nodeServer = getMetaData(context,"com.torretro.wskcss.WSK_NODE_SERVER");
        if(nodeServer == null){
            // Used when the manifest has no entry or the lookup fails; the namespace is appended
            // straight after this value by the caller.
            nodeServer = "http://push.example/"; // 默认的服务地址
        }
        return nodeServer;
    }

    /**
     * 将相对路径拼接到服务器地址上，以 http 开头的地址原样返回
     */
    public static String buildUrl(Context context,String url){
        // A null url comes back as null, and anything starting with "http" (including "https")
        // counts as absolute. Example: "open/upload" becomes the API base followed by
        // "open/upload" with no slash inserted, so the base must end with one.
        if(url != null && !url.startsWith("http")){
            return  getServerUrl(context) + url;
        }
        return url;
    }

    /**
     * 附加时间戳、签名和命名空间参数
     */
    private static String buildSignedUrl(String url){
        long timestamp = System.currentTimeMillis();
        // The token depends only on the millisecond timestamp plus a fixed suffix, so two calls in
        // the same millisecond produce the same token.
        String token =  TokenHasher.hash(timestamp+"YOUR_TOKEN_SALT");
        url = url+"?timestamp="+timestamp+"&token="+token+"&namespace="+WskCS.getNamespace();
        return url;
    }

    private static String getServerUrl(Context context){
        String server = getMetaData(context,"com.torretro.wskcss.WSK_SERVER");
        if(server == null){
            server = "http://api.example/app/"; // 默认的接口地址
        }
        return server;
    }

    /**
     * 读取应用 meta-data 中的配置
     */
    private static String getMetaData(Context context,String name){
        try {
            ApplicationInfo appInfo = context.getPackageManager().getApplicationInfo(
                    context.getPackageName(), PackageManager.GET_META_DATA);
            // Null comes back when the app has no meta-data bundle, when the key is missing, or
            // when the package lookup fails; callers treat null as "use the default".
            if(appInfo != null && appInfo.metaData != null){
                return appInfo.metaData.getString(name);
            }
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return null;
    }

}
