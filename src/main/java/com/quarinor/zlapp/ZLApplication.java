package com.quarinor.zlapp;

import android.app.ActivityManager;
import android.content.Context;
import android.text.TextUtils;

import com.quarinor.communitynative.consts.CommunityConfig;
import com.quarinor.phicloud.BasePhiboxApp;
import com.quarinor.zlapp.community.CommunityHost;
import com.quarinor.zlapp.configs.RouterSession;
import com.quarinor.zlapp.events.DeviceBindEvent;
import com.quarinor.zlapp.jsbridge.BridgeImpl;
import com.quarinor.zlapp.jsbridge.FXJSBridge;
import com.quarinor.zlapp.models.router.HealthSavingListGetModel;
import com.quarinor.zlapp.models.router.ParentControlListGetModel;
import com.quarinor.zlapp.services.LocationHelper;
import com.quarinor.zlapp.utils.AppPreferences;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.umeng.message.PushAgent;
import com.umeng.message.UmengMessageHandler;
import com.umeng.message.entity.UMessage;

import org.greenrobot.eventbus.EventBus;

import java.util.List;

/**
 * The app's Application. One process has one Application, and the cloud module relies on its
 * BasePhiboxApp being it, so this extends BasePhiboxApp.
 */
public class ZLApplication extends BasePhiboxApp {
    private static ZLApplication instance;

    /**
     * The location service the location manager starts; set up with the app.
     */
    public LocationHelper locationService;

    /**
     * The parental-control rules of the current router, as last loaded; null when not loaded.
     */
    private List<ParentControlListGetModel.ControlItem> controlItems;

    /**
     * The health-saving (Wi-Fi schedule) items of the current router, as last loaded.
     */
    private List<HealthSavingListGetModel.HealthItem> healthItems;

    public static ZLApplication getInstance() {
        return instance;
    }

    @Override
    public void onCreate() {
        instance = this;
        super.onCreate();
        CommunityConfig.initApplication(this);
        CommunityHost communityHost = new CommunityHost();
        CommunityConfig.setListener(communityHost, communityHost);
        setupCommunityDomain();
        FXJSBridge.register("JsInvokeJavaScope", BridgeImpl.class);
        NetStatusChangeReceiver.getInstance().register(this);
        WifiStatusChangeReceiver.getInstance().register(this);
        locationService = new LocationHelper(getApplicationContext());
        // The cloud module shares to WeChat through the app's registration.
        iwxapi = WXAPIFactory.createWXAPI(this, RouterSession.WECHAT_APP_ID, true);
        iwxapi.registerApp(RouterSession.WECHAT_APP_ID);
        // A device-bind push carries its two flags in its extras; Main shows its notice.
        PushAgent.getInstance(this).setMessageHandler(new UmengMessageHandler() {
            @Override
            public void dealWithNotificationMessage(Context context, UMessage msg) {
                super.dealWithNotificationMessage(context, msg);
                if (msg.extra != null && msg.extra.containsKey("valid") && msg.extra.containsKey("success")) {
                    EventBus.getDefault().post(new DeviceBindEvent(msg.title, msg.text,
                            Boolean.parseBoolean(msg.extra.get("valid")), Boolean.parseBoolean(msg.extra.get("success"))));
                }
            }
        });
    }

    /**
     * The community's URLs are fixed when its URIConsts loads, so they take the forum domain that
     * TabConfigManager stored on an earlier run; it sets them itself only when the tabs change.
     */
    private void setupCommunityDomain() {
        String forumDomain = AppPreferences.getInstance().getForumDomain();
        if (!TextUtils.isEmpty(forumDomain)) {
            CommunityConfig.setUrlDomainPart(forumDomain, "0HWM".equalsIgnoreCase("qa"));
        }
    }

    public List<ParentControlListGetModel.ControlItem> getControlItems() {
        return controlItems;
    }

    public void setControlItems(List<ParentControlListGetModel.ControlItem> controlItems) {
        this.controlItems = controlItems;
    }

    public void setHealthItems(List<HealthSavingListGetModel.HealthItem> healthItems) {
        this.healthItems = healthItems;
    }

    /**
     * Whether a service of this app with the given class name is running.
     */
    @SuppressWarnings("deprecation")
    public static boolean isServiceRunning(Context context, String serviceClassName) {
        ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        if (manager == null) {
            return false;
        }
        List<ActivityManager.RunningServiceInfo> services = manager.getRunningServices(Integer.MAX_VALUE);
        if (services == null) {
            return false;
        }
        for (ActivityManager.RunningServiceInfo info : services) {
            if (info.service != null && serviceClassName.equals(info.service.getClassName())) {
                return true;
            }
        }
        return false;
    }
}
