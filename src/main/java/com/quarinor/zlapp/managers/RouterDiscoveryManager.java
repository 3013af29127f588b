package com.quarinor.zlapp.managers;

import com.quarinor.zlapp.manager.CloudRouterManager;
import com.quarinor.zlapp.models.cloud.CloudBindRouterListGetModel;
import com.quarinor.zlapp.utils.AppPreferences;

import java.util.ArrayList;
import java.util.List;

/**
 * 发现路由器：向云端重新取当前账号绑定的路由器列表，交给首页合并。
 * One request runs at a time; a second discover while one is pending only replaces the callback.
 * A cloud answer that was not a success reports the session as expired when neither the access
 * token nor the refresh token is still valid.
 */
public class RouterDiscoveryManager {
    private static RouterDiscoveryManager instance;
    private boolean running;
    private Callback pending;

    public interface Callback {
        void onRouterStateChanged(boolean sessionExpired, boolean timeout, boolean discoverReqCompleted,
                                  List<CloudBindRouterListGetModel.Router> routers);
    }

    private RouterDiscoveryManager() {
    }

    public static synchronized RouterDiscoveryManager getInstance() {
        if (instance == null) {
            instance = new RouterDiscoveryManager();
        }
        return instance;
    }

    /** force starts a new request even while one is pending. */
    public synchronized void discover(boolean force, Callback callback) {
        pending = callback;
        if (running && !force) {
            return;
        }
        running = true;
        CloudRouterManager.getInstance().loadBindRouters(new CloudRouterManager.RouterListCallback() {
            @Override
            public void onRouterListResult(boolean success, List<CloudBindRouterListGetModel.Router> routers) {
                Callback target;
                synchronized (RouterDiscoveryManager.this) {
                    running = false;
                    target = pending;
                    pending = null;
                }
                if (target != null) {
                    boolean expired = !success && !AppPreferences.getInstance().isAccessTokenValid()
                            && !AppPreferences.getInstance().isRefreshTokenValid();
                    target.onRouterStateChanged(expired, false, success,
                            routers == null ? new ArrayList<CloudBindRouterListGetModel.Router>() : routers);
                }
            }
        });
    }
}
