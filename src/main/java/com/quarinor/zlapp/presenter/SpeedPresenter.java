/*
 * Requests the router's speed status and posts the tx and rx rates as a SpeedRateEvent on the
 * EventBus. It logs a success or fail analytics event for each answer. The querying flag allows
 * one request in flight at a time, and it is cleared first thing in the callback, so a new request
 * can start as soon as the previous answer arrives. registerRouterListener separately starts a
 * NetworkPinger run and turns each of its reported stages into a BackPressedEvent.
 */
package com.quarinor.zlapp.presenter;

import com.quarinor.zlapp.ZLApplication;
import com.quarinor.zlapp.events.BackPressedEvent;
import com.quarinor.zlapp.events.SpeedRateEvent;
import com.quarinor.zlapp.models.router.SettingSpeedStatusGetModel;
import com.quarinor.zlapp.net.NetHelper;
import com.quarinor.zlapp.net.RouterSettingRequests;
import com.quarinor.zlapp.presenter.view.ThreeStepCallback;
import com.quarinor.zlapp.configs.RouterSession;
import com.quarinor.zlapp.utils.NetworkPinger;
import com.quarinor.zlapp.utils.UMengUtils;

import org.greenrobot.eventbus.EventBus;

/**
 * 路由器测速业务逻辑
 *
 */
public class SpeedPresenter {

    /**
     * Set before the request is sent and cleared in its callback. Calls made while it is true are
     * dropped rather than queued.
     */
    boolean querying = false;

    /**
     * 请求测速结果
     */
    public void requestSpeedStatus() {
        if (!querying) {
            querying = true;
            RouterSettingRequests.getSpeedStatus(
                    RouterSession.getInstance().buildRequestUrl("LocalCheckInetSpeedStatus.asp"),
                    RouterSession.getInstance().wrapRemoteParams("LocalCheckInetSpeedStatus.asp",
                            SettingSpeedStatusGetModel.getRequestParamsString()),
                    new NetHelper.ResultCallback() {
                        @Override
                        public void onResult(int code, Object o) {
                            // Cleared before the result is checked, so a failed answer also frees
                            // the presenter for the next request.
                            querying = false;
                            // A non-OK code and an OK code with null data both fall through to the
                            // fail log. Only a non-null response posts the event and returns
                            // early.
                            if (code == NetHelper.NetCode_OK) {
                                SettingSpeedStatusGetModel.Response data =
                                        (SettingSpeedStatusGetModel.Response) o;
                                if (data != null) {
                                    EventBus.getDefault().post(
                                            new SpeedRateEvent(data.getTx_rate(), data.getRx_rate()));
                                    UMengUtils.logEvent(ZLApplication.getInstance(), "ROUTER_WLAN_SPEEDSHOW_SUCCESS");
                                    return;
                                }
                            }
                            UMengUtils.logEvent(ZLApplication.getInstance(),"ROUTER_WLAN_SPEEDSHOW_FAIL");
                        }
                    });
        }
    }

    /**
     * 注册路由器连接状态的监听器
     */
    public void registerRouterListener() {
        // onStart, onProgress and onFinish all post an identical BackPressedEvent, so subscribers
        // cannot tell the stages apart.
        NetworkPinger.getInstance().ping(new ThreeStepCallback() {
            @Override
            public void onStart() {
                EventBus.getDefault().post(new BackPressedEvent());
            }

            @Override
            public void onProgress() {
                EventBus.getDefault().post(new BackPressedEvent());
            }

            @Override
            public void onFinish() {
                EventBus.getDefault().post(new BackPressedEvent());
            }
        });
    }
}
