/*
 * Reads disk state from the router for a DiskStatusView. loadDiskFormat fetches the formatting
 * status, and loadDiskInfo fetches the disk count, status and list; both go through RouterDiskApi
 * with the session's URL and wrapped params. Without wifi info both requests default to encrypted.
 * Only loadDiskInfo drives the loading indicator, and it passes the caller's op back with either
 * outcome so the view can match the result to its action.
 */
package com.quarinor.zlapp.presenter;

import com.quarinor.cloud.soho.router.R;
import com.quarinor.zlapp.configs.RouterSession;
import com.quarinor.zlapp.models.router.DiskFormatGetModel;
import com.quarinor.zlapp.models.router.DiskInformationGetModel;
import com.quarinor.zlapp.net.NetHelper;
import com.quarinor.zlapp.net.RouterDiskApi;
import com.quarinor.zlapp.presenter.view.DiskStatusView;
import com.quarinor.zlapp.presenter.view.LoadingView;
import com.quarinor.zlapp.utils.FileLogger;

public class DailyGainDiskPresenter {
    private static final String TAG = "DailyGainDiskPresenter";
    private LoadingView view;
    private DiskStatusView listener;

    public DailyGainDiskPresenter(LoadingView view, DiskStatusView listener) {
        this.view = view;
        this.listener = listener;
    }

    /**
     * Shows no loading indicator. showStatus receives the formatting value only when the flag is
     * OK, the response is non-null and its result is present; every other case calls
     * onFormatStatusFailed.
     */
    public void loadDiskFormat() {
        boolean isSupportEncryption = RouterSession.getInstance().getWifiInfo() == null ? true : RouterSession
                .getInstance().getWifiInfo().isSupportEncryption();
        RouterDiskApi.getDiskFormatting(isSupportEncryption,
                RouterSession.getInstance().buildRequestUrl("getDiskFormatting.asp"), RouterSession.getInstance()
                        .wrapRemoteParams("getDiskFormatting.asp",
                                DiskFormatGetModel.getRequestParamsString(isSupportEncryption)),
                new NetHelper.ResultCallback() {
                    @Override
                    public void onResult(int flag, Object response) {
                        if (NetHelper.NetCode_OK == flag && response != null) {
                            // Logs the full response text before the cast.
                            FileLogger.verbose(TAG, response.toString());
                            DiskFormatGetModel.Response resp = (DiskFormatGetModel.Response) response;
                            if (resp.getRetGetDiskFormattingResult() != null) {
                                listener.showStatus(resp.getRetGetDiskFormattingResult().getDiskFormatting());
                                return;
                            }
                        }
                        listener.onFormatStatusFailed();
                    }
                });
    }

    /**
     * op is not sent to the router; it is only echoed back to the listener. A failed flag, a null
     * response or missing disk info calls onSwitchChanged(op) instead of onDiskInfoLoaded.
     */
    public void loadDiskInfo(final int op) {
        view.showLoading(R.string.loading);
        boolean isSupportEncryption = RouterSession.getInstance().getWifiInfo() == null ? true : RouterSession
                .getInstance().getWifiInfo().isSupportEncryption();
        RouterDiskApi.getDiskInfo(isSupportEncryption, RouterSession.getInstance().buildRequestUrl("getDiskInfo.asp"),
                RouterSession.getInstance().wrapRemoteParams(
                        "getDiskInfo.asp",
                        DiskInformationGetModel.getRequestParamsString(isSupportEncryption)),
                new NetHelper.ResultCallback() {
                    @Override
                    public void onResult(int flag, Object response) {
                        // Loading is hidden before either outcome is reported.
                        view.hideLoading();
                        if (NetHelper.NetCode_OK == flag && response != null) {
                            FileLogger.verbose(TAG, response.toString());
                            DiskInformationGetModel.Response resp = (DiskInformationGetModel.Response) response;
                            if (resp.getRetDiskInfo() != null) {
                                listener.onDiskInfoLoaded(op, resp.getRetDiskInfo().getDiskNum(), resp
                                        .getRetDiskInfo().getDiskStatus(), resp.getRetDiskInfo().getDiskList());
                                return;
                            }
                        }
                        listener.onSwitchChanged(op);
                    }
                });

    }
}
