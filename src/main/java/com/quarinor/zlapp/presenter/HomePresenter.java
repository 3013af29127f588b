/*
 * Collects the data behind the home screen and pushes it into a HomeView. Connected clients come
 * from a DeviceListManager built once in the constructor, satellite routers from the router, bound
 * cloud routers via EventBus, and hidden modules and articles from the business API. A delayed
 * silent firmware check also runs from here. Each load method reports through its own HomeView
 * callbacks, and sumRates and reportFamilyDeviceAmount are helpers with no network access.
 */
package com.quarinor.zlapp.presenter;

import android.os.Handler;
import android.text.TextUtils;

import com.quarinor.zlapp.ZLApplication;
import com.quarinor.zlapp.events.RouterListUpdateEvent;
import com.quarinor.zlapp.manager.CloudRouterManager;
import com.quarinor.zlapp.manager.DeviceListManager;
import com.quarinor.zlapp.models.bussiness.HiddenModuleInfoModel;
import com.quarinor.zlapp.models.bussiness.QuarinorArticleModel;
import com.quarinor.zlapp.models.cloud.CloudBindRouterListGetModel;
import com.quarinor.zlapp.models.custom.Client;
import com.quarinor.zlapp.models.router.SatRouterListModel;
import com.quarinor.zlapp.models.router.SettingWifiInfoGetModel;
import com.quarinor.zlapp.net.BusinessApi;
import com.quarinor.zlapp.net.NetHelper;
import com.quarinor.zlapp.net.SatRouterRequests;
import com.quarinor.zlapp.presenter.view.HomeView;
import com.quarinor.zlapp.presenter.view.LoadingView;
import com.quarinor.zlapp.configs.RouterSession;
import com.quarinor.zlapp.utils.JsonUtils2;
import com.quarinor.zlapp.utils.NetworkHelper;
import com.quarinor.zlapp.utils.UMengUtils;

import org.greenrobot.eventbus.EventBus;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class HomePresenter {

    private HomeView homeView;
    private DeviceListManager deviceListManager;
    private LoadingView loadingView;

    public HomePresenter(HomeView homeView, LoadingView loadingView) {
        this.homeView = homeView;
        this.loadingView = loadingView;
        // The manager is built once with HOME_INIT and this callback. refreshDeviceList only
        // reloads, so client results always arrive through onClientsLoaded or onHomeEmpty.
        deviceListManager = new DeviceListManager(DeviceListManager.Purpose.HOME_INIT, new DeviceListManager.DeviceListCallback() {
            @Override
            public void onSuccess(List<Client> clients) {
                homeView.onClientsLoaded(clients);
            }

            @Override
            public void onFailure() {
                homeView.onHomeEmpty();
            }
        });
    }

    public void refreshDeviceList() {
        deviceListManager.load();
    }

    public void loadSatRouters() {
        // Missing WiFi info defaults the encryption flag to true.
        boolean isSupportEncryption = RouterSession.getInstance().getWifiInfo() == null
                || RouterSession.getInstance().getWifiInfo().isSupportEncryption();
        SatRouterRequests.getSatRouterList(isSupportEncryption,
                RouterSession.getInstance().buildRequestUrl("SonRouterReListGet.asp"),
                RouterSession.getInstance().wrapRemoteParams("SonRouterReListGet.asp",
                        SatRouterListModel.getRequestParamsString(isSupportEncryption)),
                new NetHelper.ResultCallback() {
                    @Override
                    public void onResult(int statusCode, Object response) {
                        if (statusCode == NetHelper.NetCode_OK) {
                            SatRouterListModel.Response rsp = (SatRouterListModel.Response) response;
                            // Any non-OK status asks the view to retry via onHomeRetry.
                            homeView.onSatRoutersLoaded(rsp.getRetReListInfo().getReList());
                        } else {
                            homeView.onHomeRetry();
                        }
                    }
                });
    }

    /**
     * routerInfo is read 5000 ms later, not now, so any changes made to the bean in the meantime
     * are seen. The no-argument Handler binds to the calling thread's Looper, so the caller must
     * be on a Looper thread such as the main thread. The check runs only on WiFi and when
     * getFirmwareUpgrade() returns 1.
     */
    public void checkFirmwareUpgrade(final SettingWifiInfoGetModel.ResponseBean routerInfo) {
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                int upgrade = routerInfo.getFirmwareUpgrade();
                if (NetworkHelper.getInstance(ZLApplication.getInstance()).isWifi() && upgrade == 1) {
                    // The current firmware version is saved before the silent check starts.
                    CheckFwUpdatePresenter.getInstance().saveCurrentFirmwareVersion();
                    CheckFwUpdatePresenter.getInstance().checkFirmwareUpdateSilently(ZLApplication.getInstance());
                }
            }
        }, 5000);
    }

    public void subscribeBindRouters() {
        CloudRouterManager.getInstance().loadBindRouters(new CloudRouterManager.RouterListCallback() {
            @Override
            public void onRouterListResult(boolean success, List<CloudBindRouterListGetModel.Router> routers) {
                // A failure is dropped silently. On success the list is posted as a
                // RouterListUpdateEvent, so EventBus subscribers receive it rather than HomeView.
                if (success) {
                    EventBus.getDefault().post(new RouterListUpdateEvent(routers));
                }
            }
        });
    }

    public void loadHiddenModuleInfo() {
        BusinessApi.getHiddenModuleInfo(new NetHelper.ResultCallback() {
            @Override
            public void onResult(int statusCode, Object data) {
                if (NetHelper.NetCode_OK == statusCode) {
                    HiddenModuleInfoModel.Response response = (HiddenModuleInfoModel.Response) data;
                    // Both error and tokenStatus must be 0. Every other outcome, including a
                    // non-OK status, falls through to onHomeFail.
                    if (response.getError() == 0 && response.getTokenStatus() == 0) {
                        homeView.onHiddenModulesLoaded(response.getInfo());
                        return;
                    }
                }

                homeView.onHomeFail();
            }
        });
    }

    public void loadArticle() {
        Map<String, String> request = JsonUtils2.toStringMap(new QuarinorArticleModel.Request());
        BusinessApi.getArticleResult(request, new NetHelper.ResultCallback() {
            @Override
            public void onResult(int statusCode, Object data) {
                if (NetHelper.NetCode_OK == statusCode) {
                    QuarinorArticleModel.ResponseBean info = (QuarinorArticleModel.ResponseBean) data;
                    homeView.onArticlesLoaded(info.getInfo());
                }

                // onHomeStart runs after every reply, success or failure, and comes after
                // onArticlesLoaded when there is one.
                homeView.onHomeStart();
            }
        });
    }

    /**
     * Returns {up, down} as decimal strings of summed rates, skipping null clients and clients
     * whose ONLINE is "0". Empty rate strings count as zero. E.g. online up rates "10" and "5"
     * plus an offline "100" give rates[0] = "15". Non-empty rates must parse as longs.
     */
    public String[] sumRates(List<Client> list) {
        String[] rates = new String[2];
        long totalUpRate = 0;
        long totalDownRate = 0;
        for (Client client : list) {
            if (client == null || "0".equals(client.getONLINE())) {
                continue;
            }
            if (!TextUtils.isEmpty(client.getDownRate())) {
                totalDownRate += Long.parseLong(client.getDownRate());
            }
            if (!TextUtils.isEmpty(client.getUpRate())) {
                totalUpRate += Long.parseLong(client.getUpRate());
            }
        }
        rates[0] = String.valueOf(totalUpRate);
        rates[1] = String.valueOf(totalDownRate);
        return rates;
    }

    public void reportFamilyDeviceAmount(int amount) {
        HashMap<String, String> type = new HashMap<String, String>();
        // Buckets the count for analytics: 7 is sent as "7", 15 as "11-20" and 35 as "21-50".
        // Above 50 no AMOUNT key is set, and the event is logged with an empty map.
        if (amount <= 10) {
            type.put("AMOUNT", String.valueOf(amount));
        } else if (amount <= 20) {
            type.put("AMOUNT", "11-20");
        } else if (amount <= 50) {
            type.put("AMOUNT", "21-50");
        }
        UMengUtils.logEvent(ZLApplication.getInstance(), "FAMILYDEVICE_AMOUNT", type);
    }
}
