/*
 * Drives the router's WiFi signal-enhancement switch and its power-save schedule list, talking to
 * the router through RouterSession. RouterSession supplies the request URLs, the remote-parameter
 * wrapping and the cached WiFi info. Each request reads the encryption-support flag from that
 * cached info and passes it both to the parameter builder and to the transport call. A successful
 * toggle writes the new state back into the cached WiFi info, so later reads of RouterSession see
 * it without another request. mergeHealthItems is a list transformation with no network access.
 */
package com.quarinor.zlapp.presenter;

import com.quarinor.cloud.soho.router.R;
import com.quarinor.zlapp.ZLApplication;
import com.quarinor.zlapp.configs.RouterSession;
import com.quarinor.zlapp.enums.Status;
import com.quarinor.zlapp.models.router.HealthSavingListGetModel;
import com.quarinor.zlapp.models.router.HealthSavingListGetModel.HealthItem;
import com.quarinor.zlapp.models.router.OneKeySignalEnhancementModel;
import com.quarinor.zlapp.models.router.SettingWifiInfoGetModel;
import com.quarinor.zlapp.net.HealthSavingNet;
import com.quarinor.zlapp.net.NetHelper;
import com.quarinor.zlapp.net.RouterApi;
import com.quarinor.zlapp.presenter.view.HealthSavingView;
import com.quarinor.zlapp.presenter.view.LoadingView;
import com.quarinor.zlapp.utils.UMengUtils;

import java.util.ArrayList;
import java.util.List;

public class HealthSavingPresenter {

    private LoadingView view;
    private HealthSavingView savingView;

    public HealthSavingPresenter(LoadingView view, HealthSavingView savingView) {
        this.view = view;
        this.savingView = savingView;
    }

    /**
     * currentStatus is the state shown now, and the target is its opposite. Any value other than
     * OFF is treated as on and switched to OFF.
     */
    public void toggleSignalEnhancement(Status currentStatus) {
        Status targetStatus;
        if (currentStatus == Status.OFF) {
            targetStatus = Status.ON;
            UMengUtils.logEvent(ZLApplication.getInstance(), "HEALTH_TURN_OFF");
        } else {
            UMengUtils.logEvent(ZLApplication.getInstance(), "HEALTH_TURN_ON");
            targetStatus = Status.OFF;
        }
        // getWifiInfo() is dereferenced here without a null check, so the cached WiFi info must be
        // loaded before this is called.
        boolean isSupportEncryption = RouterSession.getInstance().getWifiInfo().isSupportEncryption();
        // Copied into a final local so the anonymous callback can read it.
        final Status finalTarget = targetStatus;
        RouterApi.setSignalEnhancement(isSupportEncryption,
                RouterSession.getInstance().buildRequestUrl("WIFISignalEnhancement.asp"),
                RouterSession.getInstance().wrapRemoteParams("WIFISignalEnhancement.asp",
                        OneKeySignalEnhancementModel.getRequestParamsString(isSupportEncryption,
                                targetStatus.getStatus())),
                new NetHelper.ResultCallback() {
                    @Override
                    public void onResult(int statusCode, Object response) {
                        if (statusCode == NetHelper.NetCode_OK) {
                            OneKeySignalEnhancementModel.Response rsp
                                    = (OneKeySignalEnhancementModel.Response) response;
                            String isSuccess = rsp.getRetWIFISignalEnhancementSetResult().getWIFISignalEnhancementResult();
                            // The router reports success as the string "1". Any other value, and
                            // any non-OK status, takes the failure branch, which calls onRefresh4.
                            if ("1".equals(isSuccess)) {
                                // The cached WiFi info is updated only if it is still present when
                                // the reply arrives. setWifiChanged receives true only when
                                // enhancement was switched on.
                                if (RouterSession.getInstance().getWifiInfo() != null) {
                                    RouterSession.getInstance().getWifiInfo().setWIFISignalEnhancement(finalTarget.getStatus());
                                    RouterSession.getInstance().setWifiChanged(finalTarget == Status.ON);
                                }
                                // The view is notified via onLoadFail after the cache update,
                                // whether or not cached info was present.
                                savingView.onLoadFail();
                                UMengUtils.logEvent(ZLApplication.getInstance(),
                                        finalTarget == Status.ON ? "HEALTH_TURN_OFF_SUCCESS" : "HEALTH_TURN_ON_SUCCESS");
                            } else {
                                UMengUtils.logEvent(ZLApplication.getInstance(),
                                        finalTarget == Status.ON ? "HEALTH_TURN_OFF_FAIL" : "HEALTH_TURN_ON_FAIL");
                                savingView.onRefresh4();
                            }
                        } else {
                            UMengUtils.logEvent(ZLApplication.getInstance(),
                                    finalTarget == Status.ON ? "HEALTH_TURN_OFF_FAIL" : "HEALTH_TURN_ON_FAIL");
                            savingView.onRefresh4();
                        }
                    }
                });
    }

    /**
     * showLoading only decides whether the spinner is shown; hideLoading is called on every reply
     * regardless.
     */
    public void loadPowerSaveList(final boolean showLoading) {
        if (showLoading) {
            view.showLoading(R.string.loading);
        }
        RouterPresenter.refreshSignalEnhancement(9);
        SettingWifiInfoGetModel.ResponseBean bean = RouterSession.getInstance().getWifiInfo();
        // Missing WiFi info is tolerated here: the encryption flag then defaults to true.
        boolean isSupportEncryption = bean == null || bean.isSupportEncryption();
        HealthSavingNet.getPowerSaveList(isSupportEncryption, RouterSession.getInstance().buildRequestUrl("powersave.asp"),
                RouterSession.getInstance().wrapRemoteParams("powersave.asp",
                        HealthSavingListGetModel.getRequestParamsString(isSupportEncryption)),
                new NetHelper.ResultCallback() {
                    @Override
                    public void onResult(int statusCode, Object response) {
                        view.hideLoading();

                        if (statusCode == NetHelper.NetCode_OK) {
                            HealthSavingListGetModel.Response rsp = (HealthSavingListGetModel.Response) response;
                            // Null entries are dropped before display, so a reply list [a, null,
                            // b] reaches the view as [a, b]. A missing list or a non-OK status
                            // calls onLoadStart instead, and the early return keeps both calls
                            // from happening for one reply.
                            if (rsp.getRetPowersave().getPowersavelist() != null) {
                                final List<HealthItem> healthItems = rsp.getRetPowersave().getPowersavelist();
                                List<HealthItem> displayItems = new ArrayList<>();
                                for (HealthItem item : healthItems) {
                                    if (item != null) {
                                        displayItems.add(item);
                                    }
                                }
                                savingView.onHealthItemsLoaded(displayItems);
                                return;
                            }
                        }
                        savingView.onLoadStart();
                    }
                });
    }

    /**
     * Modifies dateList in place by removing every paired item. The returned list holds the
     * remaining items in their original order, followed by one merged item per pair. Each merged
     * item keeps the first item's wlanstatus and joins both nums as "smaller|larger", e.g. nums
     * "5" and "3" give "3|5". Nums must parse as integers.
     */
    public List<HealthItem> mergeHealthItems(List<HealthItem> dateList) {
        HealthItem healthItem;
        List<HealthItem> tempList = new ArrayList<HealthItem>();
        List<HealthItem> resultList = new ArrayList<HealthItem>();
        List<HealthItem> list = new ArrayList<HealthItem>();
        boolean mergeFlag = false;
        // The outer loop stops before the last element because a pair needs a later partner. After
        // the inner loop, mergeFlag and item2 describe the first later item canMergeItems
        // accepted, or the last item checked when none was accepted.
        for (int i = 0; i < dateList.size() - 1; i++) {
            HealthItem item = dateList.get(i);
            HealthItem item2 = null;
            for (int p = i + 1; p < dateList.size(); p++) {
                item2 = dateList.get(p);
                mergeFlag = canMergeItems(item, item2);
                if (mergeFlag) {
                    break;
                }
            }
            if (mergeFlag) {
                resultList.add(item);
                resultList.add(item2);
                // For day "1111111", the item whose end time contains "2359" is taken as the first
                // half: its start time and the partner's end time form the range. Otherwise the
                // roles are swapped.
                if ("1111111".equals(item.getDay())) {
                    healthItem = new HealthItem();
                    healthItem.setWlanstatus(item.getWlanstatus());
                    healthItem.setDay(item.getDay());
                    int a = Integer.parseInt(item.getNum());
                    int b = Integer.parseInt(item2.getNum());
                    if (a > b) {
                        healthItem.setNum(String.format("%s|%s", item2.getNum(), item.getNum()));
                    } else {
                        healthItem.setNum(String.format("%s|%s", item.getNum(), item2.getNum()));
                    }
                    if (item.getEndTime().contains("2359")) {
                        healthItem.setStartTime(item.getStartTime());
                        healthItem.setEndTime(item2.getEndTime());
                    } else {
                        healthItem.setStartTime(item2.getStartTime());
                        healthItem.setEndTime(item.getEndTime());
                    }
                } else if (item.getDay().equals(
                        String.format("%s%s", item2.getDay().substring(6), item2.getDay().substring(0, 6)))) {
                    healthItem = new HealthItem();
                    healthItem.setWlanstatus(item.getWlanstatus());
                    healthItem.setDay(item2.getDay());

                    healthItem.setStartTime(item2.getStartTime());
                    healthItem.setEndTime(item.getEndTime());
                    int a = Integer.parseInt(item.getNum());
                    int b = Integer.parseInt(item2.getNum());
                    if (a > b) {
                        healthItem.setNum(String.format("%s|%s", item2.getNum(), item.getNum()));
                    } else {
                        healthItem.setNum(String.format("%s|%s", item.getNum(), item2.getNum()));
                    }
                } else {
                    healthItem = new HealthItem();
                    healthItem.setWlanstatus(item.getWlanstatus());
                    healthItem.setDay(item.getDay());
                    healthItem.setStartTime(item.getStartTime());
                    healthItem.setEndTime(item2.getEndTime());
                    int a = Integer.parseInt(item.getNum());
                    int b = Integer.parseInt(item2.getNum());
                    if (a > b) {
                        healthItem.setNum(String.format("%s|%s", item2.getNum(), item.getNum()));
                    } else {
                        healthItem.setNum(String.format("%s|%s", item.getNum(), item2.getNum()));
                    }
                }
                tempList.add(healthItem);
            }
        }
        // removeAll matches by equals, so every element equal to a paired item is removed, not
        // just one occurrence.
        dateList.removeAll(resultList);
        list.addAll(dateList);
        list.addAll(tempList);
        return list;
    }

    private boolean canMergeItems(HealthItem item1, HealthItem item2) {
        return false;
    }
}
