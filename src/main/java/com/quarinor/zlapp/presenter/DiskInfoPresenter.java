/*
 * Lists the router's disks and checks disk serial numbers with a remote service, reporting both to
 * a DiskSnView. loadDiskInfo queries the router, while checkDiskSn sends a serial list with the
 * stored access token and device info through SnCheckManager. The two methods do not depend on
 * each other, and neither uses the LoadingView held here.
 */
package com.quarinor.zlapp.presenter;

import android.text.TextUtils;

import com.quarinor.cloud.soho.router.R;
import com.quarinor.zlapp.models.dailyGain.DiskSnCheckModel;
import com.quarinor.zlapp.models.router.DiskInformationGetModel;
import com.quarinor.zlapp.models.scores.DevInfo;
import com.quarinor.zlapp.manager.SnCheckManager;
import com.quarinor.zlapp.net.NetHelper;
import com.quarinor.zlapp.net.RouterDiskApi;
import com.quarinor.zlapp.presenter.view.DiskSnView;
import com.quarinor.zlapp.presenter.view.LoadingView;
import com.quarinor.zlapp.utils.AppPreferences;
import com.quarinor.zlapp.utils.FileLogger;
import com.quarinor.zlapp.configs.RouterSession;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class DiskInfoPresenter {
    private LoadingView view;
    private DiskSnView listener;

    public DiskInfoPresenter(LoadingView view, DiskSnView listener) {
        this.view = view;
        this.listener = listener;
    }

    /**
     * The flag is not checked: any non-null response is cast, and onEmpty is called when the
     * response is null or has no disk info.
     */
    public void loadDiskInfo() {
        boolean isSupportEncryption = RouterSession.getInstance().getWifiInfo() == null ? true : RouterSession
                .getInstance().getWifiInfo().isSupportEncryption();
        RouterDiskApi.getDiskInfo(isSupportEncryption, RouterSession.getInstance().buildRequestUrl("getDiskInfo.asp"),
                RouterSession.getInstance().wrapRemoteParams(
                        "getDiskInfo.asp",
                        DiskInformationGetModel.getRequestParamsString(isSupportEncryption)),
                new NetHelper.ResultCallback() {
                    @Override
                    public void onResult(int flag, Object response) {
                        if (response != null) {
                            DiskInformationGetModel.Response resp = (DiskInformationGetModel.Response) response;
                            if (resp.getRetDiskInfo() != null) {
                                listener.onDisksLoaded(resp.getRetDiskInfo().getDiskStatus(),
                                        resp.getRetDiskInfo().getDiskList());
                                return;
                            }
                        }
                        listener.onEmpty();
                    }
                });
    }

    /**
     * The request body is a map with the single key snList holding the given list.
     */
    public void checkDiskSn(List<String> list) {
        Map<String, List<String>> map = new HashMap<>();
        map.put("snList", list);
        // the token itself is never written to the log
        FileLogger.verbose("zj", "token:"
                + (TextUtils.isEmpty(AppPreferences.getInstance().getAccessToken()) ? "empty" : "<hidden>"));
        FileLogger.verbose("zj", "devInfo:" + DevInfo.getDevInfo());
        SnCheckManager.checkDiskSn(map, AppPreferences.getInstance().getAccessToken(), DevInfo.getDevInfo(),
                new SnCheckManager.SnCheckCallback() {
                    @Override
                    public void onResult(Object response) {
                        if (response != null) {
                            DiskSnCheckModel.Response diskResponse = (DiskSnCheckModel.Response) response;
                            // Both the error code and the token status must be 0 for the data to
                            // reach the listener; any other case, or a null response, shows the
                            // certify-fail message.
                            if (diskResponse.getError() == 0 && diskResponse.getTokenStatus() == 0) {
                                listener.onSnCheckResult(diskResponse.getData());
                                return;
                            }
                        }
                        listener.onDiskCount(R.string.tip_certify_fail);
                    }

                    // The flag value is not read; this callback always shows the request-fail
                    // message.
                    @Override
                    public void onResultFlag(boolean flag) {
                        listener.onDiskCount(R.string.tip_certify_request_fail);
                    }
                });
    }
}
