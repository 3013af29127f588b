/*
 * Loads the router's white and block lists, changes one device's white-list entry, clears the
 * block list, and saves a single entry. Each constructor sets either the ClientSplitCallback or
 * the WhiteListCallback and leaves the other null. saveWhiteList needs the second constructor; the
 * other methods need the first. The three network methods follow one pattern. encrypt comes from
 * RouterSession's Wi-Fi info and defaults to true. The URL and wrapped parameters use one page
 * name. The loading view is hidden on any reply, and a router result of 1 selects the success
 * callback.
 */
package com.quarinor.zlapp.presenter;

import com.quarinor.cloud.soho.router.R;
import com.quarinor.zlapp.configs.RouterSession;
import com.quarinor.zlapp.models.custom.Client;
import com.quarinor.zlapp.models.custom.WhiteClient;
import com.quarinor.zlapp.models.router.WhiteListClearBlockModel;
import com.quarinor.zlapp.models.router.WhiteListGetModel;
import com.quarinor.zlapp.models.router.WhiteListUpdateModel;
import com.quarinor.zlapp.net.NetHelper;
import com.quarinor.zlapp.net.WhiteListApi;
import com.quarinor.zlapp.presenter.view.ClientSplitCallback;
import com.quarinor.zlapp.presenter.view.LoadingView;
import com.quarinor.zlapp.presenter.view.ProgressView;
import com.quarinor.zlapp.presenter.view.WhiteListCallback;

import java.util.ArrayList;
import java.util.List;

public class WhiteListPresenter {
    /**
     * Set only by the first constructor; used by loadWhiteList, updateWhiteList and
     * clearBlockList.
     */
    private ClientSplitCallback callback;
    private LoadingView view;
    /**
     * Set only by the second constructor; used only by saveWhiteList.
     */
    private WhiteListCallback whiteListCallback;

    public WhiteListPresenter(ClientSplitCallback callback, LoadingView view) {
        this.callback = callback;
        this.view = view;
    }

    /**
     * For the single white-list entry screen, which only saves the entry.
     */
    public WhiteListPresenter(WhiteListCallback whiteListCallback, LoadingView view) {
        this.whiteListCallback = whiteListCallback;
        this.view = view;
    }

    /**
     * Saves one white-list entry (name, rate limits, removal flag "1"/"0") with the same
     * setWhiteList.asp request as ClientPresenter.setWhiteList; a refused or failed save is
     * reported as R.string.save_fail.
     */
    public void saveWhiteList(String hostName, String downMax, String upMax, String remove, String mac) {
        // A throwaway ClientPresenter does the work. This adapter treats hideProgress as success
        // and onCancel as failure; showProgress, showResult and onSelect do nothing.
        new ClientPresenter(view, new ProgressView() {
            @Override
            public void showProgress() {
            }

            @Override
            public void showResult(int progress) {
            }

            @Override
            public void hideProgress() {
                whiteListCallback.onSaveSuccess();
            }

            @Override
            public void onCancel() {
                whiteListCallback.onWhiteListError(R.string.save_fail);
            }

            @Override
            public void onSelect(int position) {
            }
        }).setWhiteList(hostName, downMax, upMax, remove, mac);
    }

    /**
     * Unlike ClientListPresenter2.loadWhiteList, this version takes no level, hides the loading
     * view on reply, and leaves the lists without any self marking or reordering.
     */
    public void loadWhiteList() {
        view.showLoading(R.string.loading);
        boolean encrypt = RouterSession.getInstance().getWifiInfo() == null ? true : RouterSession.getInstance()
                .getWifiInfo().isSupportEncryption();
        WhiteListApi
                .getWhiteList(encrypt, RouterSession.getInstance().buildRequestUrl("getWhiteList.asp"),
                        RouterSession.getInstance().wrapRemoteParams("getWhiteList.asp",
                                WhiteListGetModel.getRequestParamsString(encrypt)),
                        new NetHelper.ResultCallback() {
                            @Override
                            public void onResult(int msgID, Object object) {
                                view.hideLoading();
                                // A null response, NetCode_Fail and any other code all become
                                // onLoadFail.
                                if (msgID == NetHelper.NetCode_OK) {
                                    WhiteListGetModel.Response response = (WhiteListGetModel.Response) object;
                                    if (response != null) {
                                        WhiteListGetModel.ResponseBean ret = response.getRetWhiteListInfo();
                                        List<Client> whiteList = new ArrayList<>();
                                        List<Client> blockList = new ArrayList<>();
                                        // Entries are converted in router order; white and block
                                        // are built separately and passed on together.
                                        for (WhiteClient client : ret.getWhiteList()) {
                                            whiteList.add(Client.createClientByWhiteDevice(client));
                                        }
                                        for (WhiteClient client : ret.getBlockList()) {
                                            blockList.add(Client.createClientByWhiteDevice(client));
                                        }
                                        callback.onClientsSplit(ret.getWhiteListEnable(), whiteList, blockList);
                                    } else {
                                        callback.onLoadFail();
                                    }
                                } else if (msgID == NetHelper.NetCode_Fail) {
                                    callback.onLoadFail();
                                } else {
                                    callback.onLoadFail();
                                }
                            }
                        });
    }

    /**
     * Sends mac and value to opWhiteList.asp. level plays no part in the request and is echoed
     * back in whichever callback fires.
     */
    public void updateWhiteList(String mac, String value, final int level) {
        view.showLoading(R.string.loading);
        boolean encrypt = RouterSession.getInstance().getWifiInfo() == null ? true : RouterSession.getInstance()
                .getWifiInfo().isSupportEncryption();
        WhiteListApi
                .updateWhiteList(encrypt,
                        RouterSession.getInstance().buildRequestUrl("opWhiteList.asp"),
                        RouterSession.getInstance().wrapRemoteParams("opWhiteList.asp",
                                WhiteListUpdateModel.getRequestParamsString(encrypt, mac, value)),
                        new NetHelper.ResultCallback() {
                            @Override
                            public void onResult(int msgID, Object object) {
                                view.hideLoading();
                                if (msgID == NetHelper.NetCode_OK) {
                                    WhiteListUpdateModel.Response response = (WhiteListUpdateModel.Response) object;
                                    if (response != null) {
                                        WhiteListUpdateModel.ResponseBean ret = response.getRetOpWhiteListResult();
                                        // A result of exactly 1 calls onSelect(level). A null bean
                                        // or any other value calls onLevelChange(level). Example:
                                        // a result of 0 gives onLevelChange(level).
                                        if (ret != null && ret.getOpWhiteListResult() == 1) {
                                            callback.onSelect(level);
                                        } else {
                                            callback.onLevelChange(level);
                                        }
                                    }
                                } else if (msgID == NetHelper.NetCode_Fail) {
                                    callback.onLevelChange(level);
                                } else {
                                    callback.onLevelChange(level);
                                }
                            }
                        });
    }

    /**
     * A result of exactly 1 calls onEnd. A null result bean, any other value, NetCode_Fail or
     * another code calls onFinish.
     */
    public void clearBlockList() {
        view.showLoading(R.string.loading);
        boolean encrypt = RouterSession.getInstance().getWifiInfo() == null ? true : RouterSession.getInstance()
                .getWifiInfo().isSupportEncryption();
        WhiteListApi
                .clearBlockList(encrypt,
                        RouterSession.getInstance().buildRequestUrl("clearBlockList.asp"),
                        RouterSession.getInstance().wrapRemoteParams("clearBlockList.asp",
                                WhiteListClearBlockModel.getRequestParamsString(encrypt)),
                        new NetHelper.ResultCallback() {
                            @Override
                            public void onResult(int msgID, Object object) {
                                view.hideLoading();
                                if (msgID == NetHelper.NetCode_OK) {
                                    WhiteListClearBlockModel.Response response = (WhiteListClearBlockModel.Response)
                                            object;
                                    if (response != null) {
                                        WhiteListClearBlockModel.ResponseBean ret = response
                                                .getRetClearBlockListResult();
                                        if (ret != null && ret.getClearBlockListResult() == 1) {
                                            callback.onEnd();
                                        } else {
                                            callback.onFinish();
                                        }
                                    }
                                } else if (msgID == NetHelper.NetCode_Fail) {
                                    callback.onFinish();
                                } else {
                                    callback.onFinish();
                                }
                            }
                        });
    }
}
