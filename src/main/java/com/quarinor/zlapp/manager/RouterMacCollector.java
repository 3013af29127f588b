/*
 * Builds a comma-separated string of router MAC addresses from a primary router and a list of
 * supported routers, and remembers the primary router so its MAC can be appended later. State
 * lives in the single shared instance and is rebuilt on each collectMacs call, while getMacs reads
 * the current string.
 */
package com.quarinor.zlapp.manager;

import com.quarinor.zlapp.configs.RouterSession;
import com.quarinor.zlapp.models.cloud.CloudBindRouterListGetModel;

import java.util.List;

public class RouterMacCollector {

    private CloudBindRouterListGetModel.Router currentRouter;
    private StringBuilder macBuilder = new StringBuilder("");
    private static RouterMacCollector instance;

    private RouterMacCollector() {

    }

    public static RouterMacCollector getInstance() {
        if (instance == null) {
            synchronized (RouterMacCollector.class) {
                if (instance == null) {
                    instance = new RouterMacCollector();
                }
            }
        }
        return instance;
    }

    public void collectMacs(CloudBindRouterListGetModel.Router primaryRouter,
            List<CloudBindRouterListGetModel.Router> supportedRouters) {
        // Clears the previous result so each call starts from an empty string.
        macBuilder.delete(0, macBuilder.length());
        if (primaryRouter != null) {
            // The primary MAC goes in only while the session is ready. The router is remembered
            // either way, so appendCurrentRouterMac can add it later.
            if (RouterSession.getInstance().isReady()) {
                if (primaryRouter.getMacAdd() != null) {
                    macBuilder.append(primaryRouter.getMacAdd());
                }
            }
            currentRouter = primaryRouter;
        }
        if (supportedRouters != null && !supportedRouters.isEmpty()) {
            for (CloudBindRouterListGetModel.Router router : supportedRouters) {
                // Skips empty MACs and MACs the string already contains. For example, primary AA
                // plus supported [AA, BB, ""] gives "AA,BB".
                if (!macBuilder.toString().contains(router.getMacAdd()) && !router.getMacAdd()
                        .isEmpty()) {
                    // A comma goes in only between entries, never before the first one.
                    if (!macBuilder.toString().isEmpty()) {
                        macBuilder.append(",");
                    }
                    macBuilder.append(router.getMacAdd());
                }
            }
        }
    }

    /**
     * Adds the remembered primary router's MAC when the string lacks it, with a comma if the
     * string is not empty. Nothing happens until collectMacs has received a non-null primary
     * router.
     */
    public void appendCurrentRouterMac() {
        if (currentRouter != null && currentRouter.getMacAdd() != null
                && !macBuilder.toString().contains(currentRouter.getMacAdd())) {
            if (!macBuilder.toString().isEmpty()) {
                macBuilder.append(",");
            }
            macBuilder.append(currentRouter.getMacAdd());
        }
    }

    public String getMacs() {
        return macBuilder.toString();
    }
}
