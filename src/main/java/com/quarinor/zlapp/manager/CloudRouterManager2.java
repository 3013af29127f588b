/*
 * Loads the current router and the bound-router list in parallel and merges both results into one
 * RouterListCallback. loadRouters resets the shared fields, then starts
 * RouterConnectManager.checkLogin and CloudRouterManager.loadBindRouters. Each result handler
 * stores its outcome and checks the other request's loaded flag to decide whether to report now. A
 * found current router is reported as soon as it arrives, while a null one is reported only after
 * both requests have returned.
 */
package com.quarinor.zlapp.manager;

import com.quarinor.zlapp.models.cloud.CloudBindRouterListGetModel;

import java.util.ArrayList;
import java.util.List;

/**
 *  云路由器管理
 */

public class CloudRouterManager2 {

    public interface RouterListCallback {
        void onCurrentRouter(CloudBindRouterListGetModel.Router current, List<CloudBindRouterListGetModel.Router> routers);
        void onRouters(List<CloudBindRouterListGetModel.Router> routers);
    }

    private static CloudRouterManager2 instance = null;

    private List<CloudBindRouterListGetModel.Router> routers = null;
    private boolean routerListLoaded = false;

    private CloudBindRouterListGetModel.Router currentRouter = null;
    private boolean currentRouterLoaded = false;

    private CloudRouterManager2() {
    }

    public static CloudRouterManager2 getInstance() {
        if (instance == null) {
            synchronized (CloudRouterManager2.class) {
                if (instance == null) {
                    instance = new CloudRouterManager2();
                }
            }
        }
        return instance;
    }

    /**
     * If a non-null current router arrives first, onCurrentRouter gets it at once and the list
     * later arrives through onRouters. If the list arrives first, a single onCurrentRouter call
     * carries both.
     */
    public void loadRouters(final RouterListCallback callback) {
        currentRouterLoaded = false;
        routerListLoaded = false;
        currentRouter = null;

        // A fresh empty list, so a current router reported before the list arrives comes with an
        // empty list rather than the previous call's list.
        routers = new ArrayList<>();

        RouterConnectManager.getInstance().checkLogin(new RouterConnectManager.RouterCallback() {
            @Override
            public void onRouterResult(CloudBindRouterListGetModel.Router router) {
                currentRouterLoaded = true;
                currentRouter = router;

                if (currentRouter != null) {
                    callback.onCurrentRouter(router, routers);
                } else if (routerListLoaded) {
                    callback.onCurrentRouter(currentRouter, routers);
                }
            }
        });

        CloudRouterManager.getInstance().loadBindRouters(new CloudRouterManager.RouterListCallback() {
            @Override
            public void onRouterListResult(boolean success, List<CloudBindRouterListGetModel.Router> value) {
                routerListLoaded = true;
                routers = value;

                // While the current-router check is still pending nothing is reported here; that
                // handler reports later using the stored list.
                if (currentRouterLoaded) {
                    if (currentRouter == null) {
                        callback.onCurrentRouter(null, value);
                    } else {
                        callback.onRouters(value);
                    }
                }
            }
        });
    }

}
