/*
 * Asks CloudRouterManager for the routers bound to the account and posts that list on the default
 * EventBus as a CloudRouterListEvent. Each refresh call starts its own request, with no guard
 * against overlap.
 */
package com.quarinor.zlapp.managers;

import com.quarinor.zlapp.events.CloudRouterListEvent;
import com.quarinor.zlapp.manager.CloudRouterManager;
import com.quarinor.zlapp.models.cloud.CloudBindRouterListGetModel;

import org.greenrobot.eventbus.EventBus;

import java.util.List;

/**
 * 云账号登录状态刷新：绑定或解绑之后重新取账号下的路由器列表，并用 CloudRouterListEvent 通知页面。
 */
public class LoginManager {
    private static LoginManager instance;

    private LoginManager() {
    }

    public static synchronized LoginManager getInstance() {
        if (instance == null) {
            instance = new LoginManager();
        }
        return instance;
    }

    public void refresh() {
        CloudRouterManager.getInstance().loadBindRouters(new CloudRouterManager.RouterListCallback() {
            @Override
            public void onRouterListResult(boolean success, List<CloudBindRouterListGetModel.Router> routers) {
                // A failed load posts nothing, so subscribers get no event at all rather than an
                // empty list.
                if (success) {
                    EventBus.getDefault().post(new CloudRouterListEvent(routers));
                }
            }
        });
    }
}
