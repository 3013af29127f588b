/*
 * Static entry point that holds process-wide SDK state: connection config, UI config, user info
 * and a URL-click listener. init builds a new WskCsConfig on each call, starts WskCSService and
 * asks it, by local broadcast, to register a node. On the first call that request is delayed 2
 * seconds; later calls send it at once, and only when the app key or user changed. toWSKCS opens
 * the chat screen once init has run, and several getters dereference wskCsConfig, so they need
 * init first.
 */
package com.torretro.wskcss;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.content.LocalBroadcastManager;
import android.widget.Toast;

import com.google.gson.Gson;
import com.torretro.core.net.RequestManager;
import com.torretro.core.net.ResultCallback;
import com.torretro.wskcss.bean.HandleResult;
import com.torretro.wskcss.bean.UserInfo;
import com.torretro.wskcss.bean.WskCsConfig;
import com.torretro.wskcss.bean.WskCsUIConfig;

import org.json.JSONException;
import org.json.JSONObject;

public class WskCS {

    /**
     * Null until the first init. Whether it is null is how init tells a first call from a later
     * one, and how toWSKCS decides whether to open the chat.
     */
    private static WskCsConfig wskCsConfig;

    /**
     * Replaced by a fresh default on every init, so a configUI call only lasts if it is made after
     * init.
     */
    private static WskCsUIConfig wskCsUIConfig;

    private static UserInfo mUserInfo;

    private static UrlMsgClickListener urlMsgClickListener;


    /**
     * A null argument is ignored and the current UI config is kept.
     */
    public static void configUI(WskCsUIConfig uiConfig){
        if(uiConfig!=null){
            WskCS.wskCsUIConfig = uiConfig;
        }
    }

    public static String getAppid() {
        return wskCsConfig.getAppid();
    }

    public static String getNamespace() {
        return wskCsConfig.getNamespace();
    }

    public static String getNickName() {
        return wskCsConfig.getNickName();
    }

    public static WskCsUIConfig getUIConfig() {
        return wskCsUIConfig;
    }

    public static UrlMsgClickListener getUrlMsgClickListener() {
        return urlMsgClickListener;
    }

    public static String getUserId() {
        return wskCsConfig.getUserId();
    }

    public static UserInfo getUserInfo() {
        return mUserInfo;
    }

    public static String getUuid() {
        return wskCsConfig.getUuid();
    }

    public static WskCsConfig getWskCsConfig() {
        return wskCsConfig;
    }

    public static void init(@NonNull Context context,@NonNull String appKeyb64 ){
        init(context,null,null,appKeyb64);
    }

    /**
     * openId becomes the user id and customerName the nickname; the user info is then also posted
     * to the server.
     */
    public static void init(Context mContext, @NonNull String appKeyb64, @NonNull UserInfo userInfo) {
        String userId = userInfo.getOpenId();
        String userName = userInfo.getCustomerName();
        init(mContext, userId, userName, appKeyb64);
        sysnUserInfo(mContext,userInfo);
    }

    /**
     * 初始化
     *
     * @param mContext Context
     * @param appKeyb64 String
     * @param userId 唯一的用户id
     * @param nickName 用户昵称
     */
    public static void init(@NonNull Context mContext, @Nullable String userId, @Nullable String nickName, @NonNull String appKeyb64) {
        boolean needReconnect = false;
        if (wskCsConfig == null) {
            // first init: the node is registered after a delay
            postConnectNode(mContext);
        }else {
            // Reconnect if a stored app key exists and differs from the new one.
            if(wskCsConfig.getAppKeyb64()!=null && !wskCsConfig.getAppKeyb64().equals(appKeyb64)){
                needReconnect = true;
            }
            // Also reconnect if the user changed. With a null userId the stored id is compared
            // with getDefUserId; otherwise it is compared with the new userId. For example, stored
            // "a" and new "b" differ, so a reconnect is sent.
            if(!(userId==null? wskCsConfig.getUserId().equals(wskCsConfig.getDefUserId()):wskCsConfig.getUserId().equals(userId))){
                needReconnect =true;
            }
        }

        // New config objects replace the old ones on each call, so nothing set earlier carries
        // over, including a UI config given to configUI.
        wskCsConfig = new WskCsConfig(mContext);
        wskCsUIConfig = new WskCsUIConfig();

        wskCsConfig.setAppKeyb64(appKeyb64);
        wskCsConfig.setUserId(userId);

        wskCsConfig.setNickName(nickName);

        // Runs on every init; starting a service that is already running does not create a second
        // instance.
        mContext.startService(new Intent(mContext, WskCSService.class));

        if (needReconnect) {
            // Sent only after the new config is in place, so the broadcast carries the new values.
            sendConnectNode(mContext);
        }
    }

    public static void postConnectNode(final Context context){
        // new Handler() binds to the calling thread's Looper, so this must run on a thread that
        // has one. The runnable reads wskCsConfig only when it fires, so an init made within those
        // 2000 ms is the one whose values are sent.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                sendConnectNode(context);
            }
        },2000);
    }


    public static void sendConnectNode(Context mContext){
        // The action string must match the one WskCSService listens for; LocalBroadcastManager
        // delivers only within this process.
        Intent intent = new Intent("com.torretro.wskcss.WskCSService.register");
        intent.putExtra("EXTRA_NODE_UUID", wskCsConfig.getUuid());
        intent.putExtra("EXTRA_NODE_APPID", wskCsConfig.getAppid());
        intent.putExtra("EXTRA_NODE_NAMESPACE", wskCsConfig.getNamespace());
        intent.putExtra("EXTRA_NODE_USERID", wskCsConfig.getUserId());
        LocalBroadcastManager.getInstance(mContext).sendBroadcast(intent);
    }

    public static void setUrlMsgClickListener(UrlMsgClickListener urlMsgClickListener) {
        WskCS.urlMsgClickListener = urlMsgClickListener;
    }

    /**
     * Asks the service to stop over a local broadcast; stopSaveOffline travels as
     * EXTRA_STOP_SAVE_OFFLINE.
     */
    public static void stopReceiverPushService(Context mContext,boolean stopSaveOffline) {
        Intent intent = new Intent("com.torretro.wskcss.WskCSService.stop");
        intent.putExtra("EXTRA_STOP_SAVE_OFFLINE",stopSaveOffline);
        LocalBroadcastManager.getInstance(mContext).sendBroadcast(intent);
    }

    /**
     * Keeps the user info in a static field, then posts it as JSON to the customer update URL.
     * Gson turns it into a string, which is parsed into the JSONObject that postJson takes. The
     * result callbacks do nothing, and a JSONException is only printed.
     */
    private static void sysnUserInfo(Context context,@NonNull UserInfo userInfo) {
        mUserInfo = userInfo;
        Gson gson = new Gson();
        String jsonStr = gson.toJson(userInfo);
        try {
            JSONObject userJson = new JSONObject(jsonStr);
            RequestManager.getInstance().postJson(ServerUrls.getCustomerUpdateUrl(context), userJson, new ResultCallback(context) {
                @Override
                public void onResultSuccess(HandleResult result) {

                }

                @Override
                public void onFailure(HandleResult result) {

                }

                @Override
                public void onError(Throwable ex, int result, String message) {
                }
            });
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public static void toWSKCS(Context mContext){
        toWSKCS(mContext,null,null);
    }

    public static void toWSKCS(Context mContext,String title){
        toWSKCS(mContext,null,null,title);
    }

    public static void toWSKCS(Context mContext,String link,String extraInfo){
        toWSKCS(mContext,link,extraInfo,null);
    }

    /**
     * Each shorter overload ends here, with null for the values it lacks.
     */
    public static void toWSKCS(Context mContext,String link,String extraInfo,String title){
        toWSKCS(mContext,link,extraInfo,null,null,title);
    }

    /**
     * subTitle goes under EXTRA_LINK_TITLE and title under EXTRA_TITLE. If init never ran, only a
     * long toast is shown, and nothing at all when mContext is null as well.
     */
    public static void toWSKCS(Context mContext,String link,String extraInfo,String subTitle,String imageUrl,String title){
        if(wskCsConfig!=null){
            Intent intent = new Intent(mContext,WskCSActivity.class);
            intent.putExtra("EXTRA_LINK",link);
            intent.putExtra("EXTRA_LINK_DESCRIPTION",extraInfo);
            intent.putExtra("EXTRA_LINK_IMAGE_URL",imageUrl);
            intent.putExtra("EXTRA_LINK_TITLE",subTitle);
            intent.putExtra("EXTRA_TITLE",title);
            mContext.startActivity(intent);
        }else if(mContext!=null){
            Toast.makeText(mContext,"未初始化客服SDK",Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Set through setUrlMsgClickListener and read with getUrlMsgClickListener; it stays null until
     * set.
     */
    public interface UrlMsgClickListener{
        boolean handlerUrlClick(Context context, String url);
    }
}
