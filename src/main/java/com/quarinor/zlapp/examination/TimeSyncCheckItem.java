/*
 * Runs the time-synchronisation step as a single NtpSyn.asp request. The synchronised flag in the
 * response sets the first row's label, colour and good or bad state. A synchronised router passes
 * 0 to the health circle and an unsynchronised one passes 2. A failed request marks the item bad
 * with check_fail and adds nothing. Both paths refresh the adapter and call finishItem.
 */
package com.quarinor.zlapp.examination;

import android.content.Context;

import com.quarinor.cloud.soho.router.R;
import com.quarinor.zlapp.adapter.ExaminationAdapter;
import com.quarinor.zlapp.configs.RouterSession;
import com.quarinor.zlapp.fragments.ExaminationFragment;
import com.quarinor.zlapp.models.router.ExaminationTimeSynchronizationModel;
import com.quarinor.zlapp.net.ExaminationNet;
import com.quarinor.zlapp.net.NetHelper;
import com.quarinor.zlapp.presenter.view.ExaminationCallback;
import com.quarinor.zlapp.utils.DeviceUtils;
import com.quarinor.zlapp.views.CheckItemView;
import com.quarinor.zlapp.views.HealthCircle;

public class TimeSyncCheckItem extends BaseExaminationCheck {
    private ExaminationFragment.ItemEnum timeSyncItem = ExaminationFragment.ItemEnum.TIME_SYNCHRONIZATION;

    public TimeSyncCheckItem(Context context, HealthCircle circle, ExaminationAdapter adapter,
            ExaminationCallback callback) {
        super(context, circle, adapter, callback);
    }

    @Override
    public void showItem() {
        if (view != null) {
            view.onItemSelected(timeSyncItem);
        }
    }

    @Override
    public void performCheck() {
        checkTimeSync();
    }

    /**
     * Public, so it can be started directly as well as through performCheck; it reads no state
     * other than the session.
     */
    public void checkTimeSync() {
        boolean needEncryption = true;
        // Encryption defaults to on when the session has no Wi-Fi info.
        if (RouterSession.getInstance().getWifiInfo() != null) {
            needEncryption = RouterSession.getInstance().getWifiInfo().isSupportEncryption();
        }
        ExaminationNet.checkNtpStatus(needEncryption, RouterSession.getInstance()
                        .buildRequestUrl("NtpSyn.asp"),
                RouterSession.getInstance().wrapRemoteParams("NtpSyn.asp",
                        ExaminationTimeSynchronizationModel.getRequestParamsString(needEncryption)),
                new NetHelper.ResultCallback() {

                    @Override
                    public void onResult(int statusCode, Object resultObject) {
                        if (statusCode == NetHelper.NetCode_OK) {
                            ExaminationTimeSynchronizationModel.Response response = (ExaminationTimeSynchronizationModel.Response) resultObject;
                            updateTimeSyncResult(response.getRetNtpSynStatus().isNtpSychronized());
                        } else {
                            showCheckFailed();
                        }
                    }
                });
    }

    /**
     * Only edits row 0 in place, so itemModel must already hold at least one row. No getContext
     * check is made before the UI work.
     */
    private void updateTimeSyncResult(boolean result) {

        itemModel.setShowItem1TopLine(true)
                .getItems().get(0).setShowLine(true);
        itemModel.getItems().get(0).setLabel(
                result ? DeviceUtils.getStringById(R.string.router_get_time_ok_from_server)
                        : DeviceUtils.getStringById(R.string.router_get_time_fail_from_server));
        itemModel.getItems().get(0).setColorId(result ? com.quarinor.communitynative.R.color.gray : R.color.orange);
        itemModel.setState(result ? CheckItemView.CheckState.CheckGood : CheckItemView.CheckState.CheckBad);
        itemModel.setShowItem4BottomLine(true);
        // Example: true passes 0 to addTargetScore and false passes 2.
        getCircle().addTargetScore(result ? 0 : 2);
        getAdapter().notifyDataSetChanged();
        finishItem();
    }

    /**
     * Sets check_fail on row 0 only, appends no row and leaves the circle score unchanged.
     */
    private void showCheckFailed() {
        itemModel.setState(CheckItemView.CheckState.CheckBad)
                .setShowItem1TopLine(true).setShowItem4BottomLine(true);
        itemModel.getItems().get(0).setLabel(DeviceUtils.getStringById(R.string.check_fail));
        itemModel.getItems().get(0).setColorId(R.color.orange);
        itemModel.getItems().get(0).setShowLine(true);
        getAdapter().notifyDataSetChanged();
        finishItem();
    }

}
