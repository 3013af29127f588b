/*
 * Fetches the routers bound to the user's cloud account, refreshing the access token first when
 * needed. loadBindRouters picks one of three paths from the token state kept in AppPreferences:
 * request the devices directly, refresh the access token and then request them, or give up at
 * once. Every path ends in exactly one onRouterListResult call with a non-null list. Some error
 * codes also post EventBus events.
 */
package com.quarinor.zlapp.manager;

import android.os.Handler;
import android.os.Looper;

import com.quarinor.zlapp.ZLApplication;
import com.quarinor.zlapp.events.EmptyEvent;
import com.quarinor.zlapp.events.LoginRequiredEvent;
import com.quarinor.zlapp.models.cloud.CloudBindRouterListGetModel.Router;
import com.quarinor.zlapp.models.cloudv1.CloudV1GetBindDevices;
import com.quarinor.zlapp.models.cloudv1.CloudV1RefreshToken;
import com.quarinor.zlapp.utils.AppPreferences;
import com.quarinor.zlapp.utils.FileLogger;
import com.quarinor.zlapp.utils.JsonUtils2;
import com.quarinor.zlapp.utils.UMengUtils;

import org.greenrobot.eventbus.EventBus;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class CloudRouterManager {
    private static CloudRouterManager instance = null;

    private CloudRouterManager() {
        super();
    }

    public static CloudRouterManager getInstance() {
        if (null == instance) {
            synchronized (CloudRouterManager.class) {
                if (null == instance) {
                    instance = new CloudRouterManager();
                }
            }
        }
        return instance;
    }

    public void loadBindRouters(RouterListCallback callback) {
        FileLogger.verbose("remote", AppPreferences.getInstance().getAccessTokenExpiredTime() + ":" +
                AppPreferences.getInstance().getAccessTokenGetTime() + ":" +
                AppPreferences.getInstance().isAccessTokenValid());
        if (AppPreferences.getInstance().isAccessTokenValid()) {

            loadBoundDevices(callback);

        } else {

            // With both tokens invalid, the result is posted to the main looper instead of being
            // delivered synchronously, so the callback never runs inside the caller's stack frame.
            if (AppPreferences.getInstance().isRefreshTokenValid()) {

                refreshTokenAndLoad(callback);

            } else {

                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        EventBus.getDefault().post(new EmptyEvent());
                        FileLogger.verbose("expired", "dr");
                        callback.onRouterListResult(false, new ArrayList<Router>());
                    }
                });
            }
        }
    }

    private void refreshTokenAndLoad(final RouterListCallback callback) {
        // The refresh request body is built from the stored authorization code, while the refresh
        // token is passed as a separate argument.
        Map<String, String> params = JsonUtils2.toStringMap(new CloudV1RefreshToken.Request(
                AppPreferences.getInstance().getAuthorizationCode()
        ));

        CloudApiClient.requestRefreshToken(params,
                AppPreferences.getInstance().getRefreshToken(),
                new CloudApiClient.RequestCallback() {
                    @Override
                    public void onRequestOK(Object result) {
                        CloudV1RefreshToken.Response response = (CloudV1RefreshToken.Response) result;
                        FileLogger.verbose("disconver", response.toString());
                        // Error code 6 ends the flow with an EmptyEvent and a false result, the
                        // same outcome as having no valid refresh token.
                        if ("6".equals(response.getError())) {
                            EventBus.getDefault().post(new EmptyEvent());
                            FileLogger.verbose("expired", "disconverremote");
                            callback.onRouterListResult(false, new ArrayList<Router>());

                        } else if ("0".equals(response.getError())) {

                            // Stores the new token, its expiry, and the current time as its fetch
                            // time; these are the values logged at the start of loadBindRouters.
                            // The device request then reads the token back from AppPreferences.
                            AppPreferences.getInstance().setAccessToken(response.getAccess_token());
                            AppPreferences.getInstance().setAccessTokenExpiredTime(response.getAccess_token_expire());
                            AppPreferences.getInstance().setAccessTokenGetTime(System.currentTimeMillis());
                            loadBoundDevices(callback);

                        } else {
                            // Any other error code reports false without posting an event, just
                            // like a failed request.
                            callback.onRouterListResult(false, new ArrayList<Router>());
                        }
                    }

                    @Override
                    public void onRequestFail(boolean isNetError) {
                        callback.onRouterListResult(false, new ArrayList<Router>());
                    }

                });
    }

    /**
     * Loads the devices bound to the account from the cloud.
     *
     * @param callback receives the router list
     */
    private void loadBoundDevices(final RouterListCallback callback) {

        // The device request carries no fields of its own; the access token read from
        // AppPreferences is passed alongside it.
        Map<String, String> params = JsonUtils2.toStringMap(new CloudV1GetBindDevices.Request());
        FileLogger.verbose("disconver---", "start");
        CloudApiClient.requestBindDevices(params, AppPreferences.getInstance().getAccessToken(), new CloudApiClient.RequestCallback() {
            @Override
            public void onRequestOK(Object result) {
                CloudV1GetBindDevices.Response response = (CloudV1GetBindDevices.Response) result;
                FileLogger.verbose("disconver---", response.toString());
                if ("0".equals(response.getError())) {
                    // A success with null or empty data still reports true, paired with an empty
                    // list, so callers can tell no bound routers apart from a failure.
                    if (response.getData() == null || response.getData().size() == 0) {
                        UMengUtils.logEvent(ZLApplication.getInstance(), "ROUTER_CONN_FAILPAGE_URL_NOROUTER");
                        callback.onRouterListResult(true, new ArrayList<Router>());
                    } else {
                        List<Router> routers = new ArrayList<>();
                        // Copies each device's MAC, model, name, remote IP and port, network type
                        // and online flag into a Router, keeping the server's order.
                        for (CloudV1GetBindDevices.Device device : response.getData()) {
                            Router router = new Router();
                            router.setMacAdd(device.getDevMac());
                            router.setDevcTyp(device.getDevModel());
                            router.setOtherNm(device.getDevName());
                            router.setDevcCntro(device.getDevRemoteIP());
                            router.setPort(device.getDevRemotePort());
                            router.setNetType(device.getNetType());
                            router.setOnline(device.getOnline());
                            routers.add(router);
                        }
                        callback.onRouterListResult(true, routers);
                    }
                } else if ("113".equals(response.getError())) {
                    UMengUtils.logEvent(ZLApplication.getInstance(), "ROUTER_CONN_FAILPAGE_URL_NOROUTER");
                    callback.onRouterListResult(true, new ArrayList<Router>());
                } else {
                    // Every remaining code reports false. Code 5 also posts LoginRequiredEvent,
                    // codes 26 and 30 post EmptyEvent, and the others post nothing.
                    if ("5".equals(response.getError())) {

                        EventBus.getDefault().post(new LoginRequiredEvent());
                        callback.onRouterListResult(false, new ArrayList<Router>());

                    } else if ("26".equals(response.getError()) ||
                            "30".equals(response.getError())) {

                        EventBus.getDefault().post(new EmptyEvent());
                        callback.onRouterListResult(false, new ArrayList<Router>());

                    } else {
                        callback.onRouterListResult(false, new ArrayList<Router>());
                    }
                }
            }

            @Override
            public void onRequestFail(boolean isNetError) {
                FileLogger.verbose("disconver---", "fail:" + isNetError);
                callback.onRouterListResult(false, new ArrayList<Router>());
            }
        });
    }

    public interface RouterListCallback {
        /**
         * isCloud is true only when the bound-device request succeeded or returned code 113;
         * routers is never null.
         */
        void onRouterListResult(boolean isCloud, List<Router> routers);
    }
}
