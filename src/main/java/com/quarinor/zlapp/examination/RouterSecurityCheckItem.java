/*
 * Runs one SecurityStatus.asp request and spreads its five flags over separate item models for
 * remote management, port forwarding, DMZ, UPnP and the firewall. putItemModel registers these
 * models before the check runs, and a flag whose model isn't registered is skipped. Each updated
 * model gets a label, a colour and a good or bad state. The health circle receives 2 for each
 * closed remote-management, port-forward or DMZ feature. The adapter refresh and finishItem then
 * run once after all items.
 */
package com.quarinor.zlapp.examination;

import android.content.Context;

import com.quarinor.cloud.soho.router.R;
import com.quarinor.zlapp.adapter.ExaminationAdapter;
import com.quarinor.zlapp.configs.RouterSession;
import com.quarinor.zlapp.fragments.ExaminationFragment;
import com.quarinor.zlapp.models.router.ExaminationItemModel;
import com.quarinor.zlapp.models.router.ExaminationSecurityStatusModel;
import com.quarinor.zlapp.net.ExaminationNet;
import com.quarinor.zlapp.net.NetHelper;
import com.quarinor.zlapp.presenter.view.ExaminationCallback;
import com.quarinor.zlapp.utils.DeviceUtils;
import com.quarinor.zlapp.views.CheckItemView;
import com.quarinor.zlapp.views.HealthCircle;

import java.util.HashMap;
import java.util.Map;

public class RouterSecurityCheckItem extends BaseExaminationCheck {
    private ExaminationFragment.ItemEnum remoteDebugItem = ExaminationFragment.ItemEnum.REMOTE_DUBUG;
    private ExaminationFragment.ItemEnum dmzItem = ExaminationFragment.ItemEnum.DMZ_STATE;
    private ExaminationFragment.ItemEnum upnpItem = ExaminationFragment.ItemEnum.UPNP_STATE;
    private ExaminationFragment.ItemEnum portTranspondItem = ExaminationFragment.ItemEnum.PORT_TRANSPOND;
    private ExaminationFragment.ItemEnum firewallItem = ExaminationFragment.ItemEnum.FIREWALL_STATE;
    /**
     * Keyed by item type; updateItem looks models up here, so only registered items change.
     */
    private Map<ExaminationFragment.ItemEnum, ExaminationItemModel> itemModels = new HashMap<>();
    private ExaminationFragment.ItemEnum currentItem = remoteDebugItem;

    public RouterSecurityCheckItem(Context context, HealthCircle circle, ExaminationAdapter adapter,
            ExaminationCallback callback) {
        super(context, circle, adapter, callback);
    }

    /**
     * The first item put into an empty map becomes currentItem. Example: registering DMZ and then
     * UPnP shows DMZ.
     */
    public void putItemModel(ExaminationFragment.ItemEnum item, ExaminationItemModel model) {
        // the first registered item is the one shown
        if (itemModels.size() == 0) {
            currentItem = item;
        }
        itemModels.put(item, model);
    }

    /**
     * currentItem is not reset here, but the next putItemModel does reset it because the map is
     * empty again.
     */
    public void clearItemModels() {
        itemModels.clear();
    }

    @Override
    public void showItem() {
        if (view != null) {
            view.onItemSelected(currentItem);
        }
    }

    @Override
    public void performCheck() {
        checkSecurityStatus();
    }

    private void updateAllItems(int remoteStatus, int portTranspond, int dmzStatus,
            int upnpStatus, int firewall) {
        // Arguments are the open text, the closed text and whether the item is counted as safe;
        // safe items never add score.
        updateItem(remoteDebugItem, remoteStatus, DeviceUtils.getStringById(R.string.exam_remote_debug_opened),
                DeviceUtils.getStringById(R.string.exam_remote_debug_closed), false);
        updateItem(portTranspondItem, portTranspond, DeviceUtils.getStringById(R.string.exam_port_transpond_opened),
                DeviceUtils.getStringById(R.string.exam_port_transpond_closed), false);
        updateItem(dmzItem, dmzStatus, DeviceUtils.getStringById(R.string.exam_dmz_opened),
                DeviceUtils.getStringById(R.string.exam_dmz_closed), false);
        updateItem(upnpItem, upnpStatus, DeviceUtils.getStringById(R.string.exam_upnp_opened),
                DeviceUtils.getStringById(R.string.exam_upnp_closed), true);
        // The label arguments are swapped to match the inverted flag: status 1 (firewall off)
        // shows exam_firewall_closed in orange.
        updateItem(firewallItem, firewall, DeviceUtils.getStringById(R.string.exam_firewall_closed),
                DeviceUtils.getStringById(R.string.exam_firewall_opened), true);
        getAdapter().notifyDataSetChanged();
        finishItem();
    }

    /**
     * Status 1 means the feature is on. That gives the open text, orange colour and CheckBad; any
     * other value gives the closed text, gray colour and CheckGood.
     */
    private void updateItem(ExaminationFragment.ItemEnum item, int status, String textOpen, String textClose,
            boolean safe) {
        ExaminationItemModel model = itemModels.get(item);
        if (model != null) {
            model.setShowTopLine(true).getItems().get(0)
                    .setShowLine(true).setLabel(status == 1 ? textOpen : textClose)
                    .setColorId(status == 1 ? R.color.orange : com.quarinor.communitynative.R.color.gray);
            model.setShowItem1TopLine(true).setShowItem4BottomLine(true);
            model.setState(status == 1 ? CheckItemView.CheckState.CheckBad : CheckItemView.CheckState.CheckGood);
            // Example: remote debug with status 0 and safe false adds 2. UPnP with safe true adds
            // 0 whatever its status, and any status of 1 adds 0.
            getCircle().addTargetScore(!safe && status != 1 ? 2 : 0);
        }
    }

    /**
     * Forces status 1 with check_fail text on the remote-debug, port-forward, DMZ and UPnP models,
     * so those are marked bad and add no score.
     */
    private void markAllFailed() {
        updateItem(remoteDebugItem, 1, DeviceUtils.getStringById(R.string.check_fail),
                DeviceUtils.getStringById(R.string.check_fail), false);
        updateItem(portTranspondItem, 1, DeviceUtils.getStringById(R.string.check_fail),
                DeviceUtils.getStringById(R.string.check_fail), false);
        updateItem(dmzItem, 1, DeviceUtils.getStringById(R.string.check_fail),
                DeviceUtils.getStringById(R.string.check_fail), false);
        updateItem(upnpItem, 1, DeviceUtils.getStringById(R.string.check_fail),
                DeviceUtils.getStringById(R.string.check_fail), false);

        getAdapter().notifyDataSetChanged();
        finishItem();
    }

    private void checkSecurityStatus() {
        boolean needEncryption = true;
        // Encryption defaults to on when the session has no Wi-Fi info.
        if (RouterSession.getInstance().getWifiInfo() != null) {
            needEncryption = RouterSession.getInstance().getWifiInfo().isSupportEncryption();
        }
        ExaminationNet.checkSecurityStatus(needEncryption, RouterSession.getInstance()
                        .buildRequestUrl("SecurityStatus.asp"),
                RouterSession.getInstance().wrapRemoteParams("SecurityStatus.asp",
                        ExaminationSecurityStatusModel.getRequestParamsString(needEncryption)),
                new NetHelper.ResultCallback() {

                    @Override
                    public void onResult(int statusCode, Object resultObject) {
                        if (statusCode == NetHelper.NetCode_OK) {
                            ExaminationSecurityStatusModel.Response response = (ExaminationSecurityStatusModel.Response) resultObject;
                            // firewall status is inverted: an enabled firewall counts as not risky
                            updateAllItems(response.getRetSecurityStatusInfo().getRemoteManageStatus(),
                                    response.getRetSecurityStatusInfo().getPortForwardStatus(),
                                    response.getRetSecurityStatusInfo().getDmzStatus(),
                                    response.getRetSecurityStatusInfo().getUpnpStatus(),
                                    response.getRetSecurityStatusInfo().getFirewallStatus() == 1 ? 0 : 1);
                        } else {
                            markAllFailed();
                        }
                    }
                });
    }

}
