/*
 * Answers connectivity questions through Android's ConnectivityManager and can open the system
 * wireless settings screen. isNetworkUsable combines isNetworkAvailable, isWifiConnected and the
 * mobile-data switch read from AppSettings into one yes-or-no answer. It shows a toast each time
 * that answer is no. Every method reads fresh state on each call, and nothing is cached.
 */
package com.quarinor.phicloud.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.provider.Settings;

/**
 * @Description 网络工具类
 */
public class NetworkUtils2 {

    /**
     * 判断是否有可用网络
     * @param context
     * @return
     */
    public static boolean isNetworkAvailable(Context context) {
        // Stays false when there is no active network, or when any step throws, such as the
        // service lookup.
        boolean ret = false;
        try {
            //获取手机所有连接管理对象（包括对wi-fi,net等连接的管理）
            ConnectivityManager connectivity = (ConnectivityManager) 
            		context.getSystemService(Context.CONNECTIVITY_SERVICE);
            if (connectivity.getActiveNetworkInfo() != null) {
                //获取网络连接管理的对象
                ret = connectivity.getActiveNetworkInfo().isAvailable();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        
        return ret;
    }

    /**
     * 获取wifi状态
     * @param context
     * @return
     */
    public static NetworkInfo.State getWifiState(Context context) {
    	 //获取手机所有连接管理对象（包括对wi-fi,net等连接的管理）
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        //获取网络连接管理的对象
        return cm.getNetworkInfo(ConnectivityManager.TYPE_WIFI).getState();
    }
    
    /**
	 * 判断Wifi网是否连接
	 * @param context
	 * @return
	 */
	public static boolean isWifiConnected(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (cm != null) {
            NetworkInfo[] info = cm.getAllNetworkInfo();
            if (info != null) {
                for (int i = 0; i < info.length; i++) {
                    // The type name must equal the exact, case-sensitive string WIFI. The first
                    // connected match returns true; a null manager, a null array or no match falls
                    // through to false.
                    if (info[i].getTypeName().equals("WIFI") && info[i].isConnected()) {
                        return true;
                    }
                }
            }
        }
        return false;
    }

    /**
     * 获取移动网络状态
     * @param context
     * @return
     */
    public static NetworkInfo.State getMobileState(Context context) {
    	 //获取手机所有连接管理对象（包括对wi-fi,net等连接的管理）
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        //获取网络连接管理的对象
        return cm.getNetworkInfo(ConnectivityManager.TYPE_MOBILE).getState();
    }
    
    /**
     * 网络是可用
     * 
     * @param context
     * @return
     */
    public static boolean isNetworkUsable(Context context) {
        // Every branch below overwrites this value, so the initial true never reaches the caller.
        boolean usable = true;
        // 判断网络是否可用
        if (NetworkUtils2.isNetworkAvailable(context)) {
            // 是否是Wifi
            if (NetworkUtils2.isWifiConnected(context)) {
                usable = true;
            } else {
                // 是否允许使用移动网络
                if (AppSettings.isMobileFlow()) {
                    usable = true;
                } else {
                    // Reached only when a network is active but no WIFI entry is connected and the
                    // mobile-data switch is off, for example on cellular data with the switch off.
                    // The toast explains the refusal, and false is returned.
                    usable = false;
                	//移动网络被禁止
                    ToastUtils.showShortToast("\u5f53\u524d\u7981\u6b62\u4f7f\u7528\u79fb\u52a8\u7f51\u7edc\uff0c\u53ef\u53bb\u901a\u7528\u8bbe\u7f6e\u91cc\u5f00\u542f");
                }
            }
        } else {
            // With no available active network, a toast is shown and false is returned without
            // checking Wi-Fi or the mobile-data switch.
            usable = false;
            //网络不可用
            ToastUtils.showShortToast("\u8bf7\u68c0\u67e5\u7f51\u7edc");
        }

        return usable;
    }

    /**
     * 打开无线网络设置
     * 
     * @param act
     */
    public static void openWirelessSettings(Activity act) {
        // Starts the system wireless settings screen from the given activity; no result is
        // awaited.
        act.startActivity(new Intent(Settings.ACTION_WIRELESS_SETTINGS));
    }

    /**
     * 判断是否有网络
     */
    public boolean isNetworkConnected(Activity context) {
        // Unlike the other helpers this is an instance method, so callers need a NetworkUtils2
        // object. It returns true only when an active network exists and reports itself connected.
        ConnectivityManager connectivityManager = (ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo mActiveNetworkInfo = connectivityManager.getActiveNetworkInfo();
        if (mActiveNetworkInfo != null) {
            return mActiveNetworkInfo.isConnected();
        } else {
            return false;
        }
    }
}
