/*
 * Two connection paths share one ConnectCallback. A router marked remote-only is stored as the
 * current router first, and then a delayed connect runs. Any other router, or an empty Router when
 * none is given, goes straight to connectRouter. When the callback gets a state, it applies the
 * login data and sets the current router before it reports success.
 */
package com.quarinor.zlapp.managers;

import com.quarinor.zlapp.configs.RouterSession;
import com.quarinor.zlapp.manager.RouterConnManager;
import com.quarinor.zlapp.models.cloud.CloudBindRouterListGetModel;

/**
 * 加载一台路由器：连接并登录，把无线信息、登录状态和路由器信息存进 RouterSession。
 * A remote-only router is reached through the cloud relay; any other router, or none (no cloud
 * login), through the local network. The callback tells whether the router answered.
 */
public class RouterLoadManager {
    /**
     * Created lazily on the first getInstance call; because that method is synchronized,
     * concurrent first calls still build only one instance.
     */
    private static RouterLoadManager instance;

    public interface Callback {
        void onResult(boolean success);
    }

    private RouterLoadManager() {
    }

    public static synchronized RouterLoadManager getInstance() {
        if (instance == null) {
            instance = new RouterLoadManager();
        }
        return instance;
    }

    public void load(final CloudBindRouterListGetModel.Router router, final Callback callback) {
        RouterConnManager.ConnectCallback connected = new RouterConnManager.ConnectCallback() {
            @Override
            public void onResult(RouterConnManager.RouterConnState state) {
                // A null state counts as a failed connection: the caller gets false and the
                // session is not touched here.
                if (state == null) {
                    callback.onResult(false);
                    return;
                }
                RouterSession.getInstance().applyLoginData(state);
                // The router variable is still the caller's argument, so when it was null the
                // current router comes from the connection state through buildLocalRouter rather
                // than from the empty Router passed to connectRouter.
                RouterSession.getInstance().setCurrentRouter(router != null ? router
                        : RouterConnManager.getInstance().buildLocalRouter(state));
                callback.onResult(true);
            }
        };
        if (router != null && router.isRemoteAccessOnly()) {
            // The router is stored before the connect starts, and this callback does not clear it
            // when the state comes back null.
            RouterSession.getInstance().setCurrentRouter(router);
            RouterConnManager.getInstance().connectRouterDelayed(connected);
        } else {
            // A null router is swapped for an empty Router so that connectRouter always receives
            // an object.
            RouterConnManager.getInstance().connectRouter(
                    router != null ? router : new CloudBindRouterListGetModel.Router(), connected);
        }
    }
}
