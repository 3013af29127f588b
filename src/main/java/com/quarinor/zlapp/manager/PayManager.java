/*
 * Starts payments through the WeChat Open SDK and the Alipay SDK. The WeChat path registers an API
 * object for the model's app id, checks that the app is installed and that its supported API level
 * meets a threshold, shows a toast and returns when either check fails, and otherwise builds and
 * sends a PayReq from the model. The Alipay path runs PayTask.payV2 on a new thread and posts the
 * result map to the caller's handler with what set to 2.
 */
package com.quarinor.zlapp.manager;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.widget.Toast;

import com.alipay.sdk.app.PayTask;
import com.quarinor.zlapp.models.game.CallWxPayParamsModel;
import com.quarinor.zlapp.utils.DeviceUtils;
import com.quarinor.zlapp.utils.FileLogger;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import java.util.Map;

/**
 * 描述：支付管理类，调用第三方支付（支付宝、微信等）接口
 */

public class PayManager {
    private static final String TAG = "PayManager";

    private static PayManager instance;

    public static PayManager getInstance() {
        if (instance == null) {
            synchronized (PayManager.class) {
                if (instance == null) {
                    instance = new PayManager();
                }
            }
        }
        return instance;
    }

    private IWXAPI wxApi;

    public void payWithWeChat(Context context, CallWxPayParamsModel model) {
        // A new API object is created and registered on every call, replacing the one kept in the
        // field.
        wxApi = WXAPIFactory.createWXAPI(context, model.getAppId());
        wxApi.registerApp(model.getAppId());
        if (!wxApi.isWXAppInstalled()) {
            DeviceUtils.showToast(context, "请安装微信客户端");
            return;
        }
        // 支持支付所需的最低微信版本
        if (wxApi.getWXAppSupportAPI() < 570425345) {
            DeviceUtils.showToast(context, "您的微信版本不支持支付，请更新");
            return;
        }
        try {
            PayReq request = new PayReq();
            request.appId = model.getAppId();
            request.partnerId = model.getPartnerId();
            request.prepayId = model.getPrePayId();
            request.nonceStr = model.getNoncestr();
            request.timeStamp = model.getTimeStamp();
            request.packageValue = model.getPackageMap();
            request.sign = model.getSign();
            request.extData = "app data";
            FileLogger.verbose(TAG, "正常调起支付");
            wxApi.sendReq(request);
        } catch (Exception e) {
            Log.e("PAY_GET", "异常：" + e.getMessage());
            Toast.makeText(context, "异常：" + e.getMessage(), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * 支付宝支付
     *
     * @param activity 支付宝支付界面的载体。一般为调用支付的Activity。
     * @param hander   用于通知结果处理。
     * @param orderStr 完整的支付信息，包含了订单信息和签名信息
     */
    public void payWithAlipay(final Activity activity,
                              final Handler hander,
                              final String orderStr) {
        Runnable payRunnable = new Runnable() {
            @Override
            public void run() {
                PayTask alipay = new PayTask(activity);
                // payV2 blocks until the payment finishes, so it runs on the new thread. The
                // second argument asks the SDK to show its loading UI.
                Map<String, String> result = alipay.payV2(orderStr, true);
                Log.i("msp", result.toString());

                Message msg = new Message();
                // what=2 tags this message for the receiving handler. obj carries the Map that
                // payV2 returned.
                msg.what = 2;
                msg.obj = result;
                // The message is handled on whatever thread runs the handler's looper, which the
                // caller chooses.
                hander.sendMessage(msg);
            }
        };

        Thread payThread = new Thread(payRunnable);
        payThread.start();
    }
}
