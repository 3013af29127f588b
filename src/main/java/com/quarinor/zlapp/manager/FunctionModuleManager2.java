/*
 * Translates between the integer tool ids reported by the cloud function list and FunctionModule
 * entries, and keeps the user's saved order of those ids in step with that list. syncFunctionSort
 * extracts the ids from a response, merges them into the order held by RouterSortManager and saves
 * the result when it changed. buildModules turns an ordered id list into modules, choosing
 * extension variants when the session reports an extension. toSortId maps a module back to its id
 * for RouterSortManager's buildSortModel. showUpgradePrompt separately asks the user to start a
 * firmware update. One lazily created instance serves all callers and owns the module list that
 * buildModules refills.
 */
package com.quarinor.zlapp.manager;

import android.content.Context;
import android.content.Intent;

import com.quarinor.cloud.soho.router.R;
import com.quarinor.zlapp.activities.DelegateActivity;
import com.quarinor.zlapp.configs.RouterSession;
import com.quarinor.zlapp.models.cloudv1.CloudV1GetFunctionListModel;
import com.quarinor.zlapp.models.custom.FunctionModule;
import com.quarinor.zlapp.presenter.view.LoadingView;
import com.quarinor.zlapp.views.ConfirmDialog2;
import com.quarinor.zlapp.views.TipDialog2;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class FunctionModuleManager2 {

    /**
     * Tool ids shared by the cloud function list and the saved sort orders. buildModules maps each
     * id to a FunctionModule type and toSortId maps types back, so a new id needs a case in both
     * switches to appear in the list and keep its place in a saved order.
     */
    public static final int CLIENT_MANAGEMENT = 1001;

    public static final int HEALTH_SAVING = 1002;

    public static final int WIFI_POWER_SETTING = 1003;

    public static final int PARENT_CONTROL = 1004;

    public static final int WIFI_SETTING = 1005;

    public static final int SPEED_TEST = 1006;

    public static final int WIFI_ONTIME = 1007;

    public static final int GUEST_NETWORK = 1008;

    public static final int STORAGE_MANAGE = 1009;

    public static final int REBOOT_ROUTER = 1010;

    public static final int WIRELESS_EXTEND = 1011;

    public static final int FIRMWARE_UPDATE = 1012;

    public static final int EXAMINATION = 1013;

    public static final int DEVICE_ONLINE_REPORT = 1014;

    public static final int SHARED_WIFI = 1015;

    public static final int WHITE_LIST = 1016;

    public static final int ROUTER_SETTING = 1017;

    public static final int NETWORK_SETTING = 1018;

    public static final int PHI_BOX = 10184;

    public static final int GAME_ACCELERATE = 1021;

    public static final int BIND_ROUTER = 1022;

    public static final int DAILY_GAIN = 1023;

    public static final int RESET_EXTENSION = 1024;

    public static final int ADMIN_PWD_EXTENSION = 1025;

    public static final int LIGHT_ON_OFF = 1026;

    public static final int FACTORY_RESET_EXTENSION = 1028;

    public static final int EXTENSION_INFO = 1027;

    private FunctionModule functionModule;

    /**
     * Owned by this singleton and returned by buildModules itself, not as a copy, so each call
     * clears and refills the list that an earlier caller may still hold.
     */
    private List<FunctionModule> modules = new ArrayList<>();

    private static FunctionModuleManager2 instance;

    private FunctionModuleManager2() {
    }

    /**
     * Lazily creates the one shared instance. The second null check inside the lock stops two
     * threads that both saw null from each building an instance.
     */
    public static FunctionModuleManager2 getInstance() {
        if (instance == null) {
            synchronized (FunctionModuleManager2.class) {
                if (instance == null) {
                    instance = new FunctionModuleManager2();
                }
            }
        }
        return instance;
    }

    /**
     * When the session allows only remote access, shows a one-button message whose click does
     * nothing. Otherwise it asks for confirmation and, on confirm, opens DelegateActivity with the
     * extra "type" set to 168. Cancel does nothing.
     */
    public void showUpgradePrompt(final Context context, LoadingView loadingView) {
        if (RouterSession.getInstance().isRemoteAccessOnly()) {
            DialogManager.getInstance().showMessageDialogWithTwoIds(context, R.string.firmware_update_disable_remote,
                    com.quarinor.communitynative.R.string.sure, new TipDialog2.ClickListener() {
                        @Override
                        public void onClick() {

                        }
                    });
        } else {
            DialogManager.getInstance()
                    .showConfirmDialogDefaultTitle(context, R.string.firmware_need_to_update_tips, R.string.upgrade_now,
                            R.string.cancel, new ConfirmDialog2.ConfirmClickCallback() {
                                @Override
                                public void onCancel() {
                                }

                                @Override
                                public void onConfirm() {
                                    Intent intent = new Intent(context, DelegateActivity.class);
                                    intent.putExtra("type", 168);
                                    context.startActivity(intent);
                                }
                            });
        }
    }

    /**
     * Keeps the current router's saved order in step with the ids in a cloud response. Ids already
     * saved keep their positions, new ids are appended in response order, and ids the response no
     * longer lists are dropped. For example, saved [1001, 1005, 1009] and response [1005, 1001,
     * 1012] become [1001, 1005, 1009, 1012] after appending and [1001, 1005, 1012] after removal.
     * A null response, or a router with no saved order, leaves storage untouched.
     */
    public void syncFunctionSort(CloudV1GetFunctionListModel.Response response) {
        if (response != null) {
            ArrayList<Integer> functionIds = extractToolIds(response);

            ArrayList<Integer> currentSort = RouterSortManager.getInstance().getCurrentSortIds();
            // Result of a second fetch, compared below with the edited list to decide whether
            // anything needs writing.
            ArrayList<Integer> saveSort = RouterSortManager.getInstance().getCurrentSortIds();
            if (currentSort != null) {
                for (int id : functionIds) {
                    if (!currentSort.contains(id)) {
                        currentSort.add(id);
                    }
                }
                // Removal goes through the iterator because removing from the list inside a
                // for-each would throw ConcurrentModificationException on the next step.
                Iterator<Integer> iterator = currentSort.iterator();
                while (iterator.hasNext()) {
                    Integer id = iterator.next();
                    if (!functionIds.contains(id)) {
                        iterator.remove();
                    }
                }

                // Writes only when the merge changed the order. saveSortIds inserts or updates the
                // row keyed on the current router MAC and cloud user.
                if (!currentSort.equals(saveSort)) {
                    RouterSortManager.getInstance().saveSortIds(currentSort);
                }
            }
        }
    }

    /**
     * Parses each entry's tool_id in response order, keeping duplicates. A tool_id that is not a
     * decimal integer makes Integer.parseInt throw NumberFormatException, which aborts the whole
     * extraction.
     */
    public ArrayList<Integer> extractToolIds(CloudV1GetFunctionListModel.Response response) {
        ArrayList<Integer> toolIdList = new ArrayList<>();
        for (CloudV1GetFunctionListModel.DataBean data : response.getData()) {
            toolIdList.add(Integer.parseInt(data.getTool_id()));
        }
        return toolIdList;
    }

    /**
     * Builds modules in the order of toolIdList, so the caller's id order becomes the module
     * order. Unknown ids are skipped, and a repeated id yields a repeated module. For
     * FIRMWARE_UPDATE, REBOOT_ROUTER and BIND_ROUTER, the session's isExtension flag picks the
     * variant. For example, [1010, 9999] on an extension gives a single RebootExtension module.
     */
    public List<FunctionModule> buildModules(ArrayList<Integer> toolIdList) {
        FunctionModule module = null;
        RouterSession session = RouterSession.getInstance();
        final boolean isExtension = session.isExtension();
        modules.clear();
        for (int sortId : toolIdList) {
            switch (sortId) {
                case CLIENT_MANAGEMENT:
                    module = new FunctionModule(FunctionModule.FunctionType.ClientManagement);
                    break;
                case WIFI_POWER_SETTING:
                    module = new FunctionModule(FunctionModule.FunctionType.WifiPowerSetting);
                    break;
                case HEALTH_SAVING:
                    module = new FunctionModule(FunctionModule.FunctionType.HealthSaving);
                    break;
                case WIFI_ONTIME:
                    module = new FunctionModule(FunctionModule.FunctionType.WifiOntime);
                    break;
                case WIFI_SETTING:
                    module = new FunctionModule(FunctionModule.FunctionType.WifiSetting);
                    break;
                case NETWORK_SETTING:
                    module = new FunctionModule(FunctionModule.FunctionType.NetWorkSetting);
                    break;
                case GUEST_NETWORK:
                    module = new FunctionModule(FunctionModule.FunctionType.GuestNetwork);
                    break;
                case DAILY_GAIN:
                    module = new FunctionModule(FunctionModule.FunctionType.DailyGain);
                    break;
                case PARENT_CONTROL:
                    module = new FunctionModule(FunctionModule.FunctionType.ParentControl);
                    break;
                case GAME_ACCELERATE:
                    module = new FunctionModule(FunctionModule.FunctionType.GameAccelerate);
                    break;
                case ROUTER_SETTING:
                    module = new FunctionModule(FunctionModule.FunctionType.RouterSetting);
                    break;
                case EXAMINATION:
                    module = new FunctionModule(FunctionModule.FunctionType.Examination);
                    break;
                case FIRMWARE_UPDATE:
                    // isExtension is read once before the loop, so every variant in one build
                    // follows the same session state.
                    if (isExtension){
                        module = new FunctionModule(FunctionModule.FunctionType.UpdateFirmwareAssistant);
                    }else{
                        module = new FunctionModule(FunctionModule.FunctionType.FirmwareUpdate);
                    }
                    break;
                case STORAGE_MANAGE:
                    module = new FunctionModule(FunctionModule.FunctionType.StorageManage);
                    break;
                case SPEED_TEST:
                    module = new FunctionModule(FunctionModule.FunctionType.SpeedTest);
                    break;
                case REBOOT_ROUTER:
                    if (isExtension){
                        module = new FunctionModule(FunctionModule.FunctionType.RebootExtension);
                    }else{
                        module = new FunctionModule(FunctionModule.FunctionType.RebootRouter);
                    }
                    break;
                case WIRELESS_EXTEND:
                    module = new FunctionModule(FunctionModule.FunctionType.WirelessExtend);
                    break;
                case SHARED_WIFI:
                    module = new FunctionModule(FunctionModule.FunctionType.SharedWiFi);
                    break;
                case WHITE_LIST:
                    module = new FunctionModule(FunctionModule.FunctionType.WhiteList);
                    break;
                case DEVICE_ONLINE_REPORT:
                    module = new FunctionModule(FunctionModule.FunctionType.DeviceOnlineReport);
                    break;
                case PHI_BOX:
                    module = new FunctionModule(FunctionModule.FunctionType.PhiBox);
                    break;
                case BIND_ROUTER:
                    if (isExtension){
                        module = new FunctionModule(FunctionModule.FunctionType.BindExtension);
                    }else{
                        module = new FunctionModule(FunctionModule.FunctionType.BindRouter);
                    }
                    break;
                case RESET_EXTENSION:
                    module = new FunctionModule(FunctionModule.FunctionType.ResetExtension);
                    break;
                case ADMIN_PWD_EXTENSION:
                    module = new FunctionModule(FunctionModule.FunctionType.AdminPwdExtension);
                    break;
                case LIGHT_ON_OFF:
                    module = new FunctionModule(FunctionModule.FunctionType.LightOnOff);
                    break;
                case EXTENSION_INFO:
                    module = new FunctionModule(FunctionModule.FunctionType.ExtensionInfo);
                    break;
                case FACTORY_RESET_EXTENSION:
                    module = new FunctionModule(FunctionModule.FunctionType.FactoryResetExtension);
                    break;
                default:
                    // Resetting to null here keeps an unknown id from re-adding the module left
                    // over from the previous pass.
                    module = null;
                    break;
            }
            if (module != null) {
                modules.add(module);
            }
        }
        return modules;
    }

    /**
     * Inverse of buildModules. Each extension variant maps to the same id as its router
     * counterpart: UpdateFirmwareAssistant and FirmwareUpdate both give 1012, RebootExtension and
     * RebootRouter give 1010, and BindExtension and BindRouter give 1022, so both variants share
     * one slot in a saved order. A type without a case yields -1, and buildSortModel in
     * RouterSortManager leaves such modules out of the saved order.
     */
    public int toSortId(FunctionModule functionModule) {
        int id = -1;
        switch (functionModule.getType()) {
            case ClientManagement:
                id = CLIENT_MANAGEMENT;
                break;
            case HealthSaving:
                id = HEALTH_SAVING;
                break;
            case WifiPowerSetting:
                id = WIFI_POWER_SETTING;
                break;
            case ParentControl:
                id = PARENT_CONTROL;
                break;
            case WifiSetting:
                id = WIFI_SETTING;
                break;
            case NetWorkSetting:
                id = NETWORK_SETTING;
                break;
            case SpeedTest:
                id = SPEED_TEST;
                break;
            case WifiOntime:
                id = WIFI_ONTIME;
                break;
            case GuestNetwork:
                id = GUEST_NETWORK;
                break;
            case StorageManage:
                id = STORAGE_MANAGE;
                break;
            case RebootRouter:
                id = REBOOT_ROUTER;
                break;
            case WirelessExtend:
                id = WIRELESS_EXTEND;
                break;
            case FirmwareUpdate:
                id = FIRMWARE_UPDATE;
                break;
            case Examination:
                id = EXAMINATION;
                break;
            case DeviceOnlineReport:
                id = DEVICE_ONLINE_REPORT;
                break;
            case SharedWiFi:
                id = SHARED_WIFI;
                break;
            case WhiteList:
                id = WHITE_LIST;
                break;
            case RouterSetting:
                id = ROUTER_SETTING;
                break;
            case UpdateFirmwareAssistant:
                id = FIRMWARE_UPDATE;
                break;
            case RebootExtension:
                id = REBOOT_ROUTER;
                break;
            case BindRouter:
                id = BIND_ROUTER;
                break;
            case DailyGain:
                id = DAILY_GAIN;
                break;
            case ExtensionInfo:
                id = EXTENSION_INFO;
                break;
            case FactoryResetExtension:
                id = FACTORY_RESET_EXTENSION;
                break;
            case ResetExtension:
                id = RESET_EXTENSION;
                break;
            case AdminPwdExtension:
                id = ADMIN_PWD_EXTENSION;
                break;
            case LightOnOff:
                id = LIGHT_ON_OFF;
                break;
            case BindExtension:
                id = BIND_ROUTER;
                break;
            default:
                id = -1;
                break;
        }
        return id;
    }
}
