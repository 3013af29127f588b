/*
 * Starts disk formatting on the router and reloads disk information for a DiskFormatView. Both
 * methods choose encryption from the session's Wi-Fi info, send one .asp request through
 * RouterDiskApi, log the raw response and cast it to the matching model. formatDisks reports
 * whether the router accepted the format request. loadDiskInfo returns the caller's type together
 * with the disk count, status and list, or calls onFormatStatus with that type when nothing usable
 * came back.
 */
package com.quarinor.zlapp.presenter;

import com.quarinor.cloud.soho.router.R;
import com.quarinor.zlapp.configs.RouterSession;
import com.quarinor.zlapp.models.custom.DiskType;
import com.quarinor.zlapp.models.router.DiskFormatSetModel;
import com.quarinor.zlapp.models.router.DiskInformationGetModel;
import com.quarinor.zlapp.net.NetHelper.ResultCallback;
import com.quarinor.zlapp.net.RouterDiskApi;
import com.quarinor.zlapp.presenter.view.DiskFormatView;
import com.quarinor.zlapp.presenter.view.LoadingView;
import com.quarinor.zlapp.utils.FileLogger;

import java.util.List;

public class DiskFormatPresenter {
    /**
     * Tag for the verbose logs of raw responses that both callbacks write.
     */
    private static final String TAG = "DailyGainFormatPresenter";
    private DiskFormatView view;
    private LoadingView loadingView;

    public DiskFormatPresenter(LoadingView loadingView, DiskFormatView view) {
        this.loadingView = loadingView;
        this.view = view;
    }

    /**
     * Shows no loading indicator itself but hides it on any result, so an indicator the caller
     * showed beforehand is cleared. onFormatStart needs code 10, a non-null result object and
     * errorCode 0; anything else calls onFormatFail.
     */
    public void formatDisks(List<DiskType> disks) {
        boolean hasWifi = true;
        if (RouterSession.getInstance().getWifiInfo() != null) {
            hasWifi = RouterSession.getInstance().getWifiInfo().isSupportEncryption();
        }
        boolean encrypted = hasWifi;
        RouterDiskApi.setDiskFormatting(encrypted,
                RouterSession.getInstance().buildRequestUrl("setDiskFormatting.asp"),
                RouterSession.getInstance().wrapRemoteParams("setDiskFormatting.asp",
                        DiskFormatSetModel.getRequestParamsString(encrypted, disks)),
                new ResultCallback() {
                    @Override
                    public void onResult(int code, Object response) {
                        loadingView.hideLoading();
                        if (10 == code && response != null) {
                            FileLogger.verbose(TAG, response.toString());
                            // The cast expects a DiskFormatSetModel.Response for this call; any
                            // other type would throw ClassCastException.
                            DiskFormatSetModel.Response retDiskFormat = (DiskFormatSetModel.Response) response;
                            if (retDiskFormat.getRetSetDiskFormattingResult() != null &&
                                    retDiskFormat.getRetSetDiskFormattingResult().getErrorCode() == 0) {
                                view.onFormatStart();
                            } else {
                                view.onFormatFail();
                            }
                        } else {
                            view.onFormatFail();
                        }
                    }
                });
    }

    /**
     * type is final so that the anonymous callback can read it. It is never sent to the router; it
     * is only passed back to the view.
     */
    public void loadDiskInfo(final int type) {
        loadingView.showLoading(R.string.loading);
        boolean hasWifi = true;
        if (RouterSession.getInstance().getWifiInfo() != null) {
            hasWifi = RouterSession.getInstance().getWifiInfo().isSupportEncryption();
        }
        boolean encrypted = hasWifi;
        RouterDiskApi.getDiskInfo(encrypted,
                RouterSession.getInstance().buildRequestUrl("getDiskInfo.asp"),
                RouterSession.getInstance().wrapRemoteParams("getDiskInfo.asp",
                        DiskInformationGetModel.getRequestParamsString(encrypted)),
                new ResultCallback() {
                    @Override
                    public void onResult(int code, Object response) {
                        // Both failure branches call onFormatStatus with the original type instead
                        // of a separate failure method. For example, code 10 with no disk-info
                        // object gives onFormatStatus(type).
                        if (10 == code && response != null) {
                            FileLogger.verbose(TAG, response.toString());
                            DiskInformationGetModel.Response retList = (DiskInformationGetModel.Response) response;
                            if (retList.getRetDiskInfo() != null) {
                                view.onDiskInfoLoaded(type, retList.getRetDiskInfo().getDiskNum(),
                                        retList.getRetDiskInfo().getDiskStatus(),
                                        retList.getRetDiskInfo().getDiskList());
                            } else {
                                view.onFormatStatus(type);
                            }
                        } else {
                            view.onFormatStatus(type);
                        }
                    }
                });
    }

}
