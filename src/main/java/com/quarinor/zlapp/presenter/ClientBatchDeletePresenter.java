/*
 * Deletes a list of clients from the router one at a time, starting each request from the previous
 * request's callback and collecting the ones that succeed. The router's client-rule support, read
 * once per batch, decides between updating the entry through MACConfig.asp and removing it from
 * the block list through macfilter.asp. processedCount is the shared cursor. When it reaches the
 * list size, the batch logs a success or failure analytics event, hides the loading view and hands
 * the succeeded clients to the callback.
 */
package com.quarinor.zlapp.presenter;

import com.quarinor.cloud.soho.router.R;
import com.quarinor.zlapp.ZLApplication;
import com.quarinor.zlapp.configs.RouterSession;
import com.quarinor.zlapp.models.custom.Client;
import com.quarinor.zlapp.models.router.ClientNewItemUpdateModel;
import com.quarinor.zlapp.models.router.ClientOldBlackItemDeleteModel;
import com.quarinor.zlapp.net.ClientApi;
import com.quarinor.zlapp.net.NetHelper;
import com.quarinor.zlapp.presenter.view.ClientView;
import com.quarinor.zlapp.presenter.view.LoadingView;
import com.quarinor.zlapp.utils.UMengUtils;

import java.util.ArrayList;
import java.util.List;

public class ClientBatchDeletePresenter {

    private LoadingView view;
    private ClientView callback;

    /**
     * Index of the next client to send. It only advances inside a request callback, so requests
     * run strictly in sequence.
     */
    private int processedCount = 0;
    /**
     * The same list instance is given to the callback and then cleared at the start of the next
     * batch.
     */
    private List<Client> succeededClients = new ArrayList<>();
    /**
     * Set when any item's request fails or the router answers with something other than "1". It
     * decides which analytics event ends the batch.
     */
    private boolean hasFailure = false;

    public ClientBatchDeletePresenter(LoadingView view,
            ClientView callback) {
        this.view = view;
        this.callback = callback;
    }

    /**
     * 批量删除终端设备（包含固件判断）,逐个删除，最近更新终端设备信息list
     */
    public void deleteClients(List<Client> clients) {
        // When the session is not ready nothing happens: no loading view is shown and no callback
        // is made.
        if (RouterSession.getInstance().isReady()) {
            UMengUtils.logEvent(ZLApplication.getInstance(),
                    "CLIENTM_DEVICE_ACCEPT_CONFIRM");
            processedCount = 0;
            succeededClients.clear();
            view.showLoading(R.string.deleting);
            processNext(clients,
                    RouterSession.getInstance().getWifiInfo().isSupportNewClientRule());
        }
    }

    private void processNext(List<Client> clients, boolean isNewRule) {
        // An empty list completes at once with an empty result. For example, three clients where
        // the second fails end with the first and third in succeededClients and the failure event
        // logged.
        if (processedCount >= clients.size()) {
            if (hasFailure) {
                UMengUtils.logEvent(ZLApplication.getInstance(),
                        "CLIENTM_DEVICE_ACCEPT_FAIL");
            } else {
                UMengUtils.logEvent(ZLApplication.getInstance(),
                        "CLIENTM_DEVICE_ACCEPT_SUCCESS");
            }
            processedCount = 0;
            view.hideLoading();
            callback.onClientsLoaded(succeededClients);
            return;
        }
        final Client client = clients.get(processedCount);
        // Encryption support is read again for every client, while the rule flag stays fixed from
        // the start of the batch.
        boolean isEncrypt = RouterSession.getInstance().getWifiInfo().isSupportEncryption();
        if (isNewRule) {
            ClientApi.updateClientMac(isEncrypt,
                    RouterSession.getInstance().buildRequestUrl("MACConfig.asp"),
                    RouterSession.getInstance()
                            .wrapRemoteParams("MACConfig.asp", ClientNewItemUpdateModel
                                    .getRequestParamsString(isEncrypt, client.getMAC(),
                                            client.getDownMax(),
                                            client.getUpMax(), client.getIP(), "0",
                                            client.getDeviceRename())),
                    new NetHelper.ResultCallback() {
                        @Override
                        public void onResult(int errorCode, Object result) {
                            // Success needs both an OK transport code and a MACConfigresult of
                            // "1". A failure still advances the cursor, so one bad client does not
                            // stop the batch.
                            if (errorCode == NetHelper.NetCode_OK && "1".equals(
                                    ((ClientNewItemUpdateModel.Response) result)
                                            .getRetMACConfigresult().getMACConfigresult())) {
                                succeededClients.add(client);
                                processedCount++;
                                processNext(clients, isNewRule);
                            } else {
                                hasFailure = true;
                                processedCount++;
                                processNext(clients, isNewRule);
                            }

                        }
                    });
        } else {
            // The old rule sends only the MAC, whereas the new rule resends the client's limits,
            // IP and name together with a "0" field.
            ClientApi.deleteBlockItem(isEncrypt,
                    RouterSession.getInstance().buildRequestUrl("macfilter.asp"),
                    RouterSession.getInstance()
                            .wrapRemoteParams("macfilter.asp", ClientOldBlackItemDeleteModel
                                    .getRequestParamsString(isEncrypt, client.getMAC())),
                    new NetHelper.ResultCallback() {
                        @Override
                        public void onResult(int errorCode, Object result) {
                            if (errorCode == NetHelper.NetCode_OK && "1".equals(
                                    ((ClientOldBlackItemDeleteModel.Response) result)
                                            .getRetBlockdelresult().getBlockdelresult())) {
                                succeededClients.add(client);
                                processedCount++;
                                processNext(clients, isNewRule);
                            } else {
                                hasFailure = true;
                                processedCount++;
                                processNext(clients, isNewRule);
                            }
                        }
                    });
        }
    }
}
