/*
 * Keeps process-wide state for the router the app is working with, all in one lazily created
 * instance from getInstance. Router identity and data fetched from the router (login status,
 * Wi-Fi, router info, guest network, white list, wisp state) sit beside many plain flags that
 * other screens set and read. setCurrentRouter, setRouterInfo and reset post EventBus events after
 * changing state. setRouterInfo also saves the router's model, MAC and versions to preferences for
 * loadLastLoginRouter. The URL and parameter builders turn a command path into a request for the
 * local host, the router's public or UPnP address, or the fixed relay URL, depending on the
 * current router's mode and net type.
 */
package com.quarinor.zlapp.configs;

import android.app.Activity;
import android.text.TextUtils;

import com.quarinor.cloud.soho.router.R;
import com.quarinor.zlapp.ZLApplication;
import com.quarinor.zlapp.constants.ServiceUrls;
import com.quarinor.zlapp.enums.RouterNetMode;
import com.quarinor.zlapp.enums.Status;
import com.quarinor.zlapp.events.RouterClearedEvent;
import com.quarinor.zlapp.events.RouterEvent;
import com.quarinor.zlapp.events.RouterInfoChangedEvent;
import com.quarinor.zlapp.manager.RouterConnManager;
import com.quarinor.zlapp.models.cloud.CloudBindRouterListGetModel;
import com.quarinor.zlapp.models.router.LoginStatusModel;
import com.quarinor.zlapp.models.router.SettingRouterInfoGetModel;
import com.quarinor.zlapp.models.router.SettingWifiInfoGetModel;
import com.quarinor.zlapp.models.router.VistorNetworkGetModel;
import com.quarinor.zlapp.models.router.WhiteListGetModel;
import com.quarinor.zlapp.models.router.WirelessExpandModel;
import com.quarinor.zlapp.utils.FileLogger;
import com.quarinor.zlapp.utils.StringUtils2;
import com.quarinor.zlapp.utils.DeviceUtils;
import com.quarinor.zlapp.utils.AppPreferences;

import java.lang.ref.SoftReference;

import org.greenrobot.eventbus.EventBus;

/**
 * App设备连接参数
 */
public class RouterSession {

    public static final String WECHAT_APP_ID = "YOUR_WECHAT_APP_ID";
    public static final String DEVICE_CODE = "YOUR_DEVICE_CODE";
    /**
     * Relay endpoint used when the router has the private or an unrecognised net type; the real
     * command path then travels inside the parameters built by wrapRemoteParams or wrapParams.
     */
    public static final String DEFAULT_URL = ServiceUrls.deviceCommandUrl;
    private int position = 0;

    public static final int STATE_1 = 1;
    public static final int STATE_2 = 2;
    public static final int STATE_3 = 3;



    /**
     * 获取当前的router
     */
    private CloudBindRouterListGetModel.Router currentRouter;
    /**
     * 获取宽带连接wisp路由器状态
     */
    private WirelessExpandModel.Response wirelessExpand;
    /**
     * 路由器wifi信息，从router获取
     */
    private SettingWifiInfoGetModel.ResponseBean wifiInfo;
    /**
     * 路由器信息，从router获取
     */
    private SettingRouterInfoGetModel.ResponseBean routerInfo;
    /**
     * 是否登录路由器成功
     */
    private LoginStatusModel.ResponseBean loginStatus;
    /**
     * 来宾网络状态信息
     */
    private VistorNetworkGetModel.ResponseBean visitorNetwork;
    /**
     * 白名单状态信息
     */
    private WhiteListGetModel.ResponseBean whiteList;

    /**
     * Set by markReady and cleared by markNotReady and reset; volatile makes a write on one thread
     * visible to reads on others.
     */
    private volatile boolean ready = false;
    /**
     * Derived in setCurrentRouter from the router's local-only flag, but setCloudRouter can
     * override it and reset leaves it unchanged.
     */
    private boolean cloudRouter = false;
    /**
     * Backs isCloudSessionActive and setCloudSessionActive; it starts false until set.
     */
    private boolean cloudSynced;
    private boolean wifiChanged = false;
    private boolean routerLocked = false;
    private boolean hasNetwork = false;
    /**
     * Backs hasNetworkFlag, which is separate from hasNetwork and its own field.
     */
    private boolean networkChecked;
    private int retryLimit = 10;
    private int errorCount = 0;
    private boolean updating = false;
    //是否登录路由器中
    private boolean loginPending = false;
    //标志是否强制刷新


    private boolean forceRefresh = false;

    private Status status = Status.UNINITIALIZED;
    private String deviceName = null;
    private String lastUrl = null;
    private boolean firstLaunch = false;

    private boolean syncing = false;
    private boolean busy = false;

    private static RouterSession instance;
    private boolean pendingBind = false;
    private boolean dirtyFlag = false;
    private boolean tokenValid = false;
    private boolean dataReset = false;




    /**
     * Held softly so the session does not keep an activity reachable; once the garbage collector
     * clears it, getCurrentActivity returns null.
     */
    private SoftReference<Activity> currentActivity = null;

    public int getPosition() {
        return position;
    }

    public void setPosition(int position) {
        this.position = position;
    }

    /**
     * 手动添加路由器
     */
    private String bindOtherHint = String.format(ZLApplication.getInstance().getString(R.string.bind_other), "");
    /**
     * 取消绑定其他路由器的hint内容
     */
    private String unbindOtherHint = String.format(ZLApplication.getInstance().getString(R.string.unbind_other), "");
    private boolean routerOnline = false;

    private int retryCounter = 0;
    /**
     * 当前路由器IP
     */
    private String routerHost = DeviceUtils.getGatewayIp();

    /**
     * Replaces the gateway IP that was read when the instance was created; every local URL built
     * below uses this host.
     */
    public void setRouterHost(String routerHost) {
        this.routerHost = routerHost;
    }

    public String getRouterHost() {
        return routerHost;
    }

    /**
     * 是否调试模式
     */
    public static boolean isDebugMode() {
        return false;
    }

    /**
     * 是否生产模式
     */
    public static boolean isProductionMode() {
        return true;
    }

    public static RouterSession getInstance() {
        // Checked once without the lock so later calls skip synchronisation, and again inside it
        // so two threads that both passed the first check do not each create an instance.
        if (instance == null) {
            synchronized (RouterSession.class) {
                if (instance == null) {
                    instance = new RouterSession();
                }
            }
        }
        return instance;
    }

    public boolean isBusy() {
        return busy;
    }

    public void setBusy(boolean busy) {
        this.busy = busy;
    }

    public int getRetryLimit() {
        return retryLimit;
    }

    public void setRetryLimit(int retryLimit) {
        this.retryLimit = retryLimit;
    }

    public boolean isSyncing() {
        return syncing;
    }

    public void setSyncing(boolean syncing) {
        this.syncing = syncing;
    }


    public boolean isRouterOnline() {
        return routerOnline;
    }

    public void setRouterOnline(boolean routerOnline) {
        this.routerOnline = routerOnline;
    }

    public Activity getCurrentActivity() {
        // Null both when nothing was ever set and when the held activity has been collected.
        return currentActivity == null ? null : currentActivity.get();
    }

    public void setCurrentActivity(Activity currentActivity) {
        // A null argument is ignored, so it cannot clear the held activity.
        if (currentActivity != null) {
            this.currentActivity = new SoftReference<>(currentActivity);
        }
    }

    public boolean isCurrentActivity(String clsName) {
        // Compares against the fully qualified class name, so callers pass Class.getName() rather
        // than the simple name; false if nothing is held, the referent was cleared or clsName is
        // null.
        return currentActivity != null && currentActivity.get() != null && clsName != null && currentActivity.get().getClass().getName().equals(clsName);
    }

    public boolean isLoginPending() {
        return loginPending;
    }

    public void setLoginPending(boolean loginPending) {
        this.loginPending = loginPending;
    }




    public boolean isRouterLocked() {
        return routerLocked;
    }

    public void setRouterLocked(boolean routerLocked) {
        this.routerLocked = routerLocked;
    }

    public boolean hasNetwork() {
        return hasNetwork;
    }

    public void setHasNetwork(boolean hasNetwork) {
        this.hasNetwork = hasNetwork;
    }

    public CloudBindRouterListGetModel.Router getCurrentRouter() {
        return currentRouter;
    }

    public boolean isRemoteAccessOnly() {
        // False when no router is selected.
        return currentRouter == null ? false : currentRouter.isRemoteAccessOnly();
    }

    /**
     * 判断是否本地路由器
     */
    public boolean isLocalMode() {
        // Defaults to local when no router is selected; any other mode, ALL included, gives false.
        return currentRouter == null || currentRouter.getMode() == RouterNetMode.LOCAL;
    }

    /**
     * 判断是否远程路由器
     */
    public boolean isRemoteMode() {
        // REMOTE counts here, as in the URL builders, and so does ALL.
        return currentRouter != null && (currentRouter.getMode() == RouterNetMode.REMOTE || currentRouter.getMode() == RouterNetMode.ALL);
    }

    public SettingWifiInfoGetModel.ResponseBean getWifiInfo() {
        return wifiInfo;
    }

    public void setWifiInfo(SettingWifiInfoGetModel.ResponseBean wifiInfo) {
        this.wifiInfo = wifiInfo;
    }

    public boolean isExtension() {
        // False when no Wi-Fi info has been loaded.
        return wifiInfo == null ? false : wifiInfo.isExtension();
    }

    public VistorNetworkGetModel.ResponseBean getVisitorNetwork() {
        return visitorNetwork;
    }

    public void setVisitorNetwork(VistorNetworkGetModel.ResponseBean visitorNetwork) {
        this.visitorNetwork = visitorNetwork;
    }

    public WhiteListGetModel.ResponseBean getWhiteList() {
        return whiteList;
    }

    public void setWhiteList(WhiteListGetModel.ResponseBean whiteList) {
        this.whiteList = whiteList;
    }

    public Status getStatus() {
        return status;
    }

    public void setStatus(Status status) {
        this.status = status;
    }


    /**
     * Copies Wi-Fi info, login status and router info from a finished connection and marks the
     * router online; unlike setRouterInfo, it neither saves to preferences nor posts
     * RouterInfoChangedEvent.
     */
    public void applyLoginData(RouterConnManager.RouterConnState connectedData) {
        this.wifiInfo = connectedData.getWifiInfo();
        this.loginStatus = connectedData.getLoginStatus();
        this.routerInfo = connectedData.getRouterInfo();
        this.routerOnline = true;
    }

    public SettingRouterInfoGetModel.ResponseBean getRouterInfo() {
        return routerInfo;
    }

    public void setRouterInfo(SettingRouterInfoGetModel.ResponseBean routerInfo) {
        // A null argument leaves everything unchanged. The value is stored and saved before the
        // event is posted, so subscribers that read getRouterInfo see the new router.
        if (routerInfo != null) {
            this.routerInfo = routerInfo;
            saveLastLoginRouter(routerInfo);
            FileLogger.verbose("routerInfo mac", routerInfo.getMAC() + "...");
            checkRouterInfo();
            EventBus.getDefault().post(new RouterInfoChangedEvent());
        }
    }

    private void checkRouterInfo() {
        if (routerInfo == null) {
        }
    }

    /**
     * Writes the four preference keys that loadLastLoginRouter reads back; routerInfo must not be
     * null, since each getter is called on it.
     */
    public void saveLastLoginRouter(SettingRouterInfoGetModel.ResponseBean routerInfo) {
        AppPreferences.getInstance().putString("sp_key_last_login_router_model", routerInfo.getMODEL());
        AppPreferences.getInstance().putString("sp_key_last_login_router_mac", routerInfo.getMAC());
        AppPreferences.getInstance().putString("sp_key_last_login_router_hw", routerInfo.getHWVER());
        AppPreferences.getInstance().putString("sp_key_last_login_router_sw", routerInfo.getSWVER());
    }

    public RouterInfo loadLastLoginRouter() {
        // Keys never written read back as empty strings, so hasModel is false until a router has
        // been saved.
        RouterInfo info = new RouterInfo();
        info.model = AppPreferences.getInstance().getString("sp_key_last_login_router_model", "");
        info.mac = AppPreferences.getInstance().getString("sp_key_last_login_router_mac", "");
        info.swVersion = AppPreferences.getInstance().getString("sp_key_last_login_router_sw", "");
        info.model = AppPreferences.getInstance().getString("sp_key_last_login_router_model", "");
        info.hwVersion = AppPreferences.getInstance().getString("sp_key_last_login_router_hw", "");
        return info;
    }

    public String getRouterMac() {
        // Prefers the MAC from the router's login status, then the selected cloud router's MAC,
        // then an empty string.
        return loginStatus != null ? loginStatus.getMAC() : currentRouter != null ? currentRouter.getMacAdd() : "";
    }

    public LoginStatusModel.ResponseBean getLoginStatus() {
        return loginStatus;
    }

    public void setLoginStatus(LoginStatusModel.ResponseBean loginStatus) {
        // The argument is dereferenced for logging before it is stored, so passing null throws and
        // the old status stays.
        FileLogger.verbose("loginstatus mac", loginStatus.getMAC() + "...");
        this.loginStatus = loginStatus;
    }

    public boolean isReady() {
        return ready;
    }

    public void markReady() {
        ready = true;
    }

    public void setCurrentRouter(CloudBindRouterListGetModel.Router currentRouter) {
        // Logs placeholder text instead of a MAC when the router is cleared.
        FileLogger.verbose("currentRouter", currentRouter == null ? "空..." : currentRouter.getMacAdd());
        this.currentRouter = currentRouter;
        // A router from the account's cloud list (not local-only) is bound to this account.
        this.cloudRouter = currentRouter != null && !currentRouter.isLocalAccessOnly();
        // Posted after both fields change and carries the new router, which may be null.
        EventBus.getDefault().post(new RouterEvent(this.currentRouter));
    }

    public boolean isPendingBind() {
        return pendingBind;
    }

    public void setPendingBind(boolean pendingBind) {
        this.pendingBind = pendingBind;
    }

    public boolean hasNetworkFlag() {
        return networkChecked;
    }

    public void setNetworkChecked(boolean networkChecked) {
        this.networkChecked = networkChecked;
    }

    /**
     * 重置Session
     */
    public void reset() {
        // Clears router data and login state and restores the UNINITIALIZED status and default
        // hints. currentRouter is nulled directly, so no RouterEvent is posted and cloudRouter
        // keeps its value; whiteList, routerOnline and the other flags are left as they were.
        ready = false;
        loginStatus = null;
        currentRouter = null;
        wifiInfo = null;
        this.routerInfo = null;
        visitorNetwork = null;
        dataReset = false;
        wirelessExpand = null;
        loginPending = false;
        status = Status.UNINITIALIZED;
        resetUnbindHint();
        resetBindHint();

        FileLogger.verbose("currentRouter", "clear");
        // Posted last, so subscribers see a session that is already cleared.
        EventBus.getDefault().post(new RouterClearedEvent());

    }

    public void markNotReady() {
        ready = false;
    }


    /**
     * 构造URL,如果是远程模式，则更改URL
     */
    public String buildRequestUrl(String url) {
        if (currentRouter != null && currentRouter.getMode() == RouterNetMode.REMOTE) {
            if (TextUtils.isEmpty(currentRouter.getNetType())) {
                url = String.format("http://%s/%s", routerHost, url);
            } else {
                switch (currentRouter.getNetType()) {
                    case "public":
                    case "upnp": {
                        url = String.format("http://%s:%s/%s", currentRouter.getDevcCntro(), currentRouter.getPort(), url);
                    }
                    break;
                    case "private": {
                        // The path is dropped for the relay URL; wrapRemoteParams, which tests the
                        // same mode and net type, puts it into the parameters.
                        url = DEFAULT_URL;
                    }
                    break;
                    default: {
                        url = DEFAULT_URL;
                    }
                    break;
                }
            }
        } else {
            url = String.format("http://%s/%s", routerHost, url);
        }
        return url;
    }

    /**
     *指定命令后获取对应的url
     * @return url
     */
    public String buildNetTypeUrl(String urls) {
        String url;
        // Unlike buildRequestUrl, the mode is not checked: any router with a net type gets the
        // remote form, and only a missing router or an empty net type uses the local host. The
        // case labels match case-sensitively, so a value such as "PUBLIC" takes the default
        // branch.
        if (currentRouter != null && !TextUtils.isEmpty(currentRouter.getNetType())) {
            switch (currentRouter.getNetType()) {
                case "public":
                case "upnp": {
                    url = String.format("http://%s:%s/%s", currentRouter.getDevcCntro(), currentRouter.getPort(), urls);
                }
                break;
                case "private": {
                    // Pairs with wrapParams, which wraps the path under the same conditions.
                    url = DEFAULT_URL;
                }
                break;
                default: {
                    url = DEFAULT_URL;
                }
                break;
            }
        } else {
            url = String.format("http://%s/%s", routerHost, urls);
        }
        return url;

    }

    /**
     * 忽略远程模式，使用本地地址
     */
    public String buildLocalUrl(String url) {
        return String.format("http://%s/%s", routerHost, url);
    }

    /**
     * 处理url跟params
     * 如果是远程模式，则需要包装原始URL到param中
     */
    public String wrapRemoteParams(String url, String params) {
        // Wraps only under the condition in which buildRequestUrl returns the relay URL. Public
        // and UPnP leave params as given, because their URL already reaches the device; other
        // types give e.g. MAC m, url "cmd", params "a=1" → "mac=m&url=cmd?a=1".
        if (currentRouter != null && currentRouter.getMode() == RouterNetMode.REMOTE && !TextUtils.isEmpty(currentRouter.getNetType())) {
            switch (currentRouter.getNetType()) {
                case "public":
                case "upnp": {
                }
                break;
                case "private": {
                    params = String.format("mac=%s&url=%s?%s", currentRouter.getMacAdd(), url, params);
                }
                break;
                default: {
                    params = String.format("mac=%s&url=%s?%s", currentRouter.getMacAdd(), url, params);
                }
                break;
            }
        }
        return params;
    }

    /**
     * 处理url跟params
     * 如果网络类型不是public/upnp，则需要包装原始URL到param中
     */
    public String wrapParams(String url, String params) {
        // Ignores the mode, as buildNetTypeUrl does, so use the two together for one request.
        if (currentRouter != null && !TextUtils.isEmpty(currentRouter.getNetType())) {
            switch (currentRouter.getNetType()) {
                case "public":
                case "upnp": {
                }
                break;
                case "private": {
                    params = String.format("mac=%s&url=%s?%s", currentRouter.getMacAdd(), url, params);
                }
                break;
                default: {
                    params = String.format("mac=%s&url=%s?%s", currentRouter.getMacAdd(), url, params);
                }
                break;
            }
        }
        return params;
    }


    /**
     * 获取保存过的账号信息
     */
    public String getSavedWifiName() {
        // Returns the cloud account's stored username, or null when not signed in to the cloud or
        // when the name is blank.
        if (AppPreferences.getInstance().isCloudLoggedIn()) {
            String savedName = AppPreferences.getInstance().getCloudUsername();
            if (StringUtils2.isBlank(savedName)) {
                return null;
            } else {
                return savedName;
            }
        }
        return null;
    }




    public boolean isDirtyFlag() {
        return dirtyFlag;
    }

    public void setDirtyFlag(boolean dirtyFlag) {
        this.dirtyFlag = dirtyFlag;
    }

    /**
     * 判断是否是公网网络
     */
    public boolean isPublicNet() {
        // Null-safe and case-insensitive, unlike the case labels in the URL builders.
        return currentRouter != null && currentRouter.getNetType() != null && "public".equalsIgnoreCase(currentRouter.getNetType());
    }


    /**
     * 判断是否是私网网络
     */
    public boolean isPrivateNet() {
        return currentRouter != null && currentRouter.getNetType() != null && "private".equalsIgnoreCase(currentRouter.getNetType());
    }

    /**
     * 判断是否是upnp网络
     */
    public boolean isUpnpNet() {
        return currentRouter != null && currentRouter.getNetType() != null && "upnp".equalsIgnoreCase(currentRouter.getNetType());
    }

    public boolean isTokenValid() {
        return tokenValid;
    }

    public void setTokenValid(boolean tokenValid) {
        this.tokenValid = tokenValid;
    }

    public boolean isDataReset() {
        return dataReset;
    }

    public void setDataReset(boolean dataReset) {
        this.dataReset = dataReset;
    }


    public void setBindOtherHint(String bindOtherHint) {
        this.bindOtherHint = bindOtherHint;
    }

    public void setUnbindOtherHint(String unbindOtherHint) {
        this.unbindOtherHint = unbindOtherHint;
    }

    //获取取消绑定字符串
    public String getUnbindOtherHint() {
        return unbindOtherHint;
    }

    //手动绑定字符串
    public String getBindOtherHint() {
        return bindOtherHint;
    }

    /**
     * 重置取消路由器字符串
     */
    public void resetUnbindHint() {
        // Rebuilds the text from the string resource with an empty argument, which is the same
        // value the field starts with.
        this.unbindOtherHint = String.format(ZLApplication.getInstance().getString(R.string.unbind_other), "");
    }

    /**
     * 重置添加路由器字符串
     */
    public void resetBindHint() {
        this.bindOtherHint = String.format(ZLApplication.getInstance().getString(R.string.bind_other), "");
    }

    public WirelessExpandModel.Response getWirelessExpand() {
        return wirelessExpand;
    }

    public void setWirelessExpand(WirelessExpandModel.Response wirelessExpand) {
        this.wirelessExpand = wirelessExpand;
    }

    /**
     * 判断wisp状态是否连接成功
     */
    public boolean isWispConnected() {
        // True only when wisp state is loaded, has a wisp object and that object reports connected
        // as 1.
        return wirelessExpand != null && wirelessExpand.getWispObject() != null && wirelessExpand.getWispObject().getConnected() == 1;
    }

    /**
     * 判断该路由器的信息是否保存过
     */
    public boolean hasSavedRouter() {
        // Looks up saved admin credentials by the login-status MAC first, then by the router-info
        // MAC only if the first is missing or finds nothing.
        boolean isSaved = false;
        if (loginStatus != null) {
            String mac = loginStatus.getMAC();
            isSaved = AppPreferences.getInstance().hasAdminCredentials(mac);
        }
        if (!isSaved && routerInfo != null) {
            String mac = routerInfo.getMAC();
            isSaved = AppPreferences.getInstance().hasAdminCredentials(mac);
        }
        return isSaved;
    }


    public boolean isCloudRouter() {
        return cloudRouter;
    }

    public void setCloudRouter(boolean cloudRouter) {
        this.cloudRouter = cloudRouter;
    }

    public int getErrorCount() {
        return errorCount;
    }

    public void setErrorCount(int errorCount) {
        this.errorCount = errorCount;
    }


    public boolean isForceRefresh() {
        return forceRefresh;
    }

    public void setForceRefresh(boolean forceRefresh) {
        this.forceRefresh = forceRefresh;
    }

    public String getDeviceName() {
        return deviceName;
    }

    public void setDeviceName(String deviceName) {
        this.deviceName = deviceName;
    }

    public String getLastUrl() {
        return lastUrl;
    }

    public void setLastUrl(String lastUrl) {
        this.lastUrl = lastUrl;
    }

    public boolean isFirstLaunch() {
        return firstLaunch;
    }

    public void setFirstLaunch(boolean flag) {
        this.firstLaunch = flag;
    }

    public boolean isUpdating() {
        return updating;
    }

    public void setUpdating(boolean update) {
        updating = update;
    }

    public boolean isDeviceType(String type) {
        // Reads the Wi-Fi info through getInstance rather than this object; false when that info
        // is missing or type is null.
        return RouterSession.getInstance().getWifiInfo() != null && type != null && type.equals(RouterSession.getInstance().getWifiInfo().getDeviceType());
    }

    private boolean pendingExit = false;

    public void setPendingExit(boolean pendingExit) {
        this.pendingExit = pendingExit;
    }

    public boolean isPendingExit() {
        return this.pendingExit;
    }

    private boolean showConnectGuide = false;
    private boolean sharedEntranceReported = false;
    private boolean showBindDialogLater = false;
    private boolean signalEnhancementOn = false;
    private boolean functionTriggered = false;
    private boolean toolsNeedRefresh = false;
    private int routerType = 0;

    public boolean isShowConnectGuide() {
        return showConnectGuide;
    }

    public void setShowConnectGuide(boolean showConnectGuide) {
        this.showConnectGuide = showConnectGuide;
    }

    public boolean isSharedEntranceReported() {
        return sharedEntranceReported;
    }

    public void setSharedEntranceReported(boolean reported) {
        this.sharedEntranceReported = reported;
    }

    public boolean isShowBindDialogLater() {
        return showBindDialogLater;
    }

    public void setShowBindDialogLater(boolean later) {
        this.showBindDialogLater = later;
    }

    public boolean isSignalEnhancementOn() {
        return signalEnhancementOn;
    }

    public void setSignalEnhancementOn(boolean on) {
        this.signalEnhancementOn = on;
    }

    public boolean isFunctionTriggered() {
        return functionTriggered;
    }

    public void setFunctionTriggered(boolean triggered) {
        this.functionTriggered = triggered;
    }

    public boolean isToolsNeedRefresh() {
        return toolsNeedRefresh;
    }

    public void setToolsNeedRefresh(boolean refresh) {
        this.toolsNeedRefresh = refresh;
    }

    /** The router status page's last load step (see HomeFragment.updateLoadStep). */
    public int getRouterType() {
        return routerType;
    }

    public void setRouterType(int routerType) {
        this.routerType = routerType;
    }

    public boolean isWifiChanged() {
        return wifiChanged;
    }

    public void setWifiChanged(boolean wifiChanged) {
        this.wifiChanged = wifiChanged;
    }

    /** Whether the cloud session of the signed-in account is in use. */
    public boolean isCloudSessionActive() {
        return cloudSynced;
    }

    public void setCloudSessionActive(boolean active) {
        this.cloudSynced = active;
    }

    /** Dialogs wait while the app is leaving or the router's firmware is being updated. */
    public boolean isDialogSuppressed() {
        return pendingExit || updating;
    }

    /** A remote router reached over its WAN address (public or UPnP net type). */
    public boolean isWlanAccess() {
        return isPublicNet() || isUpnpNet();
    }

    /** The operation mode is not read from a router that is reached only remotely. */
    public boolean shouldSkipOperationMode() {
        return isRemoteAccessOnly();
    }

    /** The phone number the cloud account signed in with. */
    public String getLoginPhone() {
        return AppPreferences.getInstance().getCloudUsername();
    }

    //路由器数据信息
    public class RouterInfo {
        /**
         * Filled by loadLastLoginRouter; a field that was never saved holds an empty string.
         */
        public String model;
        public String mac;
        public String hwVersion;
        public String swVersion;

        public boolean hasModel() {
            // False for both null and empty model.
            return !TextUtils.isEmpty(model);
        }

        public String describe() {
            // Joins the four fields with slashes, e.g. "M/m/H1/S1"; null fields print as "null".
            return model
                    + "/" + mac
                    + "/" + hwVersion
                    + "/" + swVersion;
        }
    }
}
