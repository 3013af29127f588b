/*
 * Loads the routers the user can manage and reports them through one callback with login and
 * connection flags. A logged-in user with a network gets cloud results from two concurrent
 * requests, which fill the shared routers list and a LoadStatus. Whichever reply arrives second
 * calls pickPrimaryRouter, which orders the list and invokes the callback. Without login the
 * manager only tries a direct Wi-Fi connection, and without Wi-Fi it reports at once. routers and
 * loadStatus belong to the single shared instance, so a new load clears the list of any earlier
 * one.
 */
package com.quarinor.zlapp.managers;

import android.text.TextUtils;

import com.quarinor.zlapp.ZLApplication;
import com.quarinor.zlapp.enums.RouterNetMode;
import com.quarinor.zlapp.manager.CloudRouterManager;
import com.quarinor.zlapp.manager.RouterConnManager;
import com.quarinor.zlapp.manager.RouterConnectManager;
import com.quarinor.zlapp.models.cloud.CloudBindRouterListGetModel;
import com.quarinor.zlapp.utils.AppPreferences;
import com.quarinor.zlapp.utils.NetworkHelper;

import java.util.ArrayList;
import java.util.List;

public class RouterListManager {


    private static RouterListManager instance;

    /**
     * Filled by both cloud callbacks and handed to the caller as is, not copied.
     */
    private List<CloudBindRouterListGetModel.Router> routers = new ArrayList<>();

    /**
     * Recreated by each load that starts a request.
     */
    private LoadStatus loadStatus;


    private RouterListManager() {

    }


    public static RouterListManager getInstance() {
        if (instance == null) {
            synchronized (RouterListManager.class) {
                if (instance == null) {
                    instance = new RouterListManager();
                }
            }
        }
        return instance;
    }


    /**
     * There are four outcomes. Logged in but offline gives (true, false, empty list). Logged in
     * and online starts the cloud load. Logged out on Wi-Fi tries a local connection. Logged out
     * without Wi-Fi gives (false, false, null).
     */
    public void load(final Callback callback) {
        routers.clear();
        if (AppPreferences.getInstance().isCloudLoggedIn()) {
            if (!NetworkHelper.getInstance(ZLApplication.getInstance()).isAvailable()) {
                callback.onResult(true, false, new ArrayList<CloudBindRouterListGetModel.Router>());
            } else {
                loadStatus = new LoadStatus(false, false);
                loadCloudRouters(callback);
            }
        } else if (NetworkHelper.getInstance(ZLApplication.getInstance()).isWifi()) {
            loadStatus = new LoadStatus(false, true);
            loadLocalRouters(callback);
        } else {
            callback.onResult(false, false, null);
        }
    }

    private void loadLocalRouters(final Callback callback) {

        RouterConnManager.getInstance().connectRouter(null, new RouterConnManager.ConnectCallback() {
            @Override
            public void onResult(RouterConnManager.RouterConnState status) {
                // Reports not logged in, connected only when the connection result is non-null,
                // and no list.
                callback.onResult(false, status != null, null);
            }
        });
    }

    // Both queries run in parallel; the list is handed out once both have returned.
    private void loadCloudRouters(final Callback callback) {
        RouterConnectManager.getInstance().checkLogin(
                new RouterConnectManager.RouterCallback() {
                    @Override
                    public void onRouterResult(
                            CloudBindRouterListGetModel.Router router) {
                        if (router != null) {
                            // checkLogin yields at most one router, and it sets the flag named
                            // cloudLoaded whether or not it found one.
                            routers.add(router);
                        }
                        loadStatus.setCloudLoaded(true);
                        if (loadStatus.isReady()) {
                            pickPrimaryRouter(callback);
                        }
                    }
                });
        CloudRouterManager.getInstance().loadBindRouters(new CloudRouterManager.RouterListCallback() {
            @Override
            public void onRouterListResult(boolean isSuccess,
                    List<CloudBindRouterListGetModel.Router> rs) {
                // The bound-router reply sets the flag named localLoaded, so the two flags track
                // the two requests rather than cloud versus local access.
                routers.addAll(rs);
                loadStatus.setLocalLoaded(true);
                if (loadStatus.isReady()) {
                    pickPrimaryRouter(callback);
                }
            }
        });
    }


    // Moves the locally reachable router, or else the last managed one, to the front of the list.
    private void pickPrimaryRouter(Callback callback) {
        // An empty list is reported as logged in but not connected, together with that empty list.
        if (routers.size() > 0) {
            CloudBindRouterListGetModel.Router top = null;
            // The primary candidate is a LOCAL entry at the front, else a LOCAL entry at the back,
            // else the first entry marked local-access-only. Entries in the middle are not checked
            // for LOCAL mode.
            if (routers.get(0).getMode() == RouterNetMode.LOCAL) {
                top = routers.remove(0);
            } else if (routers.get(routers.size() - 1).getMode() == RouterNetMode.LOCAL) {
                top = routers.remove(routers.size() - 1);
            } else {
                for (CloudBindRouterListGetModel.Router router : routers) {
                    if (router != null && router.isLocalAccessOnly()) {
                        top = router;
                        // Each removal inside a for-each is followed by break, so the loop ends
                        // before its iterator would throw ConcurrentModificationException.
                        routers.remove(top);
                        break;
                    }
                }
            }
            if (top == null) {
                // With no local candidate, the router whose MAC matches the last managed MAC,
                // ignoring case, moves to the front, and the rest keep their order.
                String lastMac = AppPreferences.getInstance().getLastManageRouterMac();
                CloudBindRouterListGetModel.Router lastRouter = null;
                for (CloudBindRouterListGetModel.Router router : routers) {
                    if (!TextUtils.isEmpty(lastMac) && lastMac
                            .equalsIgnoreCase(router.getMacAdd())) {
                        lastRouter = router;
                        routers.remove(lastRouter);
                        break;
                    }
                }
                if (lastRouter != null) {
                    routers.add(0, lastRouter);
                }

                callback.onResult(true, true, routers);
            } else {
                // A cloud entry for the same router is merged into one entry reachable both ways.
                CloudBindRouterListGetModel.Router localAccessRouter = top;
                // For [A local aa, B bb, C aA], A is removed first as top. C matches its MAC, is
                // removed, gets mode ALL and goes to the front, giving [C, B], and A itself is
                // dropped. With no match, top goes back to the front unchanged.
                for (CloudBindRouterListGetModel.Router router : routers) {
                    if (router != null && top.getMacAdd()
                            .equalsIgnoreCase(router.getMacAdd())) {
                        localAccessRouter = router;
                        routers.remove(localAccessRouter);
                        localAccessRouter.setMode(RouterNetMode.ALL);
                        break;
                    }
                }
                routers.add(0, localAccessRouter);
                callback.onResult(true, true, routers);
            }
        } else {
            callback.onResult(true, false, routers);
        }
    }


    public interface Callback {

        /**
         * routers may be null, empty or filled depending on the path taken in load.
         */
        void onResult(boolean logined, boolean connected,
                List<CloudBindRouterListGetModel.Router> routers);

    }

    /**
     * Tracks the two concurrent cloud replies. isReady is true once both flags are set, which is
     * when pickPrimaryRouter runs.
     */
    public class LoadStatus {

        private boolean cloudLoaded;

        private boolean localLoaded;

        public LoadStatus(boolean cloudLoaded, boolean localLoaded) {
            this.cloudLoaded = cloudLoaded;
            this.localLoaded = localLoaded;
        }

        public void setCloudLoaded(boolean cloudLoaded) {
            this.cloudLoaded = cloudLoaded;
        }

        public void setLocalLoaded(boolean localLoaded) {
            this.localLoaded = localLoaded;
        }

        public boolean isReady() {
            return cloudLoaded && localLoaded;
        }

    }
}
