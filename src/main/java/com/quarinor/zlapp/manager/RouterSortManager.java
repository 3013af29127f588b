/*
 * Stores and reads the user's order of tool ids, keyed per router MAC and cloud user name, through
 * ToolsSortStore. Reads either take an explicit MAC and name or use the session's current router
 * and the saved cloud user. Writes arrive either as a list of modules, converted to ids by
 * FunctionModuleManager2.toSortId, or as a ready id list. Each write first checks whether a row
 * exists for the key, then inserts or updates.
 */
package com.quarinor.zlapp.manager;

import com.quarinor.zlapp.configs.RouterSession;
import com.quarinor.zlapp.database.ToolsSortStore;
import com.quarinor.zlapp.models.custom.FunctionModule;
import com.quarinor.zlapp.models.router.SettingRouterInfoGetModel;
import com.quarinor.zlapp.models.router.tools.RouterToolsSortModel;
import com.quarinor.zlapp.utils.AppPreferences;

import java.util.ArrayList;
import java.util.List;

public class RouterSortManager {

    private static RouterSortManager instance;

    private RouterSortManager() {
    }

    public static RouterSortManager getInstance() {
        if (instance == null) {
            synchronized (RouterSortManager.class) {
                if (instance == null) {
                    instance = new RouterSortManager();
                }
            }
        }
        return instance;
    }

    /**
     * Returns null when no order is stored for this MAC and cloud name.
     */
    public ArrayList<Integer> getSortIds(String routerMac, String cloudName) {
        RouterToolsSortModel toolsSortModel = ToolsSortStore.getInstance().getSortList(routerMac, cloudName);
        return toolsSortModel == null ? null : toolsSortModel.getSortIDs();
    }

    /**
     * Keys the lookup on the current session's router MAC and the logged-in cloud user name. Null
     * means no order was saved for that pair, and FunctionModuleManager2.syncFunctionSort then
     * does nothing.
     */
    public ArrayList<Integer> getCurrentSortIds() {
        SettingRouterInfoGetModel.ResponseBean routerInfo = RouterSession.getInstance().getRouterInfo();
        RouterToolsSortModel toolsSortModel = ToolsSortStore.getInstance()
                .getSortList(routerInfo.getMAC(), AppPreferences.getInstance().getCloudUsername());
        return toolsSortModel == null ? null : toolsSortModel.getSortIDs();
    }

    /**
     * Persists the order of the given modules for the current router. Nothing is written when the
     * session has no router or when no module maps to an id, so an empty list never replaces a
     * stored order.
     */
    public void saveModuleSort(List<FunctionModule> functionModules) {
        RouterToolsSortModel toolsSortModel = buildSortModel(functionModules);
        if (toolsSortModel != null && !toolsSortModel.getSortIDs().isEmpty()) {
            // The store has separate insert and update calls, so the existing row is looked up
            // first to choose between them.
            if (ToolsSortStore.getInstance().getSortList(toolsSortModel.getRouterMac(),
                    toolsSortModel.getUserName()) == null) {
                ToolsSortStore.getInstance()
                        .saveSortList(toolsSortModel.getRouterMac(), toolsSortModel.getUserName(), toolsSortModel);
            } else {
                ToolsSortStore.getInstance()
                        .updateSortList(toolsSortModel.getRouterMac(), toolsSortModel.getUserName(), toolsSortModel);
            }
        }
    }

    /**
     * Saves the id list as given, even an empty one, keyed on the current router and cloud user.
     * Without router info it does nothing.
     */
    public void saveSortIds(ArrayList<Integer> sortIds) {
        RouterToolsSortModel toolsSortModel = new RouterToolsSortModel();
        SettingRouterInfoGetModel.ResponseBean router = RouterSession.getInstance().getRouterInfo();
        if (router != null) {
            toolsSortModel.setRouterMac(router.getMAC());
            toolsSortModel.setUserName(AppPreferences.getInstance().getCloudUsername());
            toolsSortModel.setSortIDs(sortIds);
            if (ToolsSortStore.getInstance().getSortList(toolsSortModel.getRouterMac(),
                    toolsSortModel.getUserName()) == null) {
                ToolsSortStore.getInstance()
                        .saveSortList(toolsSortModel.getRouterMac(), toolsSortModel.getUserName(), toolsSortModel);
            } else {
                ToolsSortStore.getInstance()
                        .updateSortList(toolsSortModel.getRouterMac(), toolsSortModel.getUserName(), toolsSortModel);
            }
        }
    }

    /**
     * Returns null without router info. Otherwise it holds the ids of the modules in list order,
     * leaving out any that toSortId maps to -1.
     */
    private RouterToolsSortModel buildSortModel(List<FunctionModule> functionModules) {
        RouterToolsSortModel toolsSortModel = new RouterToolsSortModel();
        SettingRouterInfoGetModel.ResponseBean router = RouterSession.getInstance().getRouterInfo();
        if (router == null) {
            return null;
        }
        toolsSortModel.setRouterMac(router.getMAC());
        toolsSortModel.setUserName(AppPreferences.getInstance().getCloudUsername());
        ArrayList<Integer> sortIds = new ArrayList<>();
        for (FunctionModule functionModule : functionModules) {
            int sortId = FunctionModuleManager2.getInstance().toSortId(functionModule);
            if (sortId != -1) {
                sortIds.add(sortId);
            }
        }
        toolsSortModel.setSortIDs(sortIds);
        return toolsSortModel;
    }
}
