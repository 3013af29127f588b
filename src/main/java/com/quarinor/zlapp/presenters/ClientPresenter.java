/*
 * Connects a ClientListLoader2 to a page callback. The loader's three list updates are passed on
 * one to one as the blacklist, family and strange lists, and are dropped while no callback is set.
 * Loading and list updates go straight to the loader. The family count that the page reports is
 * kept here and feeds needBind. bind asks RouterBindManager to bind the router and turns the
 * status it returns into a yes or no.
 */
package com.quarinor.zlapp.presenters;

import com.quarinor.zlapp.configs.RouterSession;
import com.quarinor.zlapp.manager.RouterBindManager;
import com.quarinor.zlapp.models.cloud.CloudBindRouterListGetModel;
import com.quarinor.zlapp.models.custom.Client;
import com.quarinor.zlapp.presenter.ClientListLoader2;
import com.quarinor.zlapp.presenter.view.ClientListView;
import com.quarinor.zlapp.utils.AppManager;

import java.util.List;

/**
 * 设备列表页：拉取路由器的终端列表，分成黑名单、家庭设备和陌生设备交给页面，并在需要时把路由器绑定到云账号。
 * The list is fetched and split by ClientListLoader2; a failed fetch reaches the ClientListView.
 */
public class ClientPresenter {

    public interface ClientPresenterCallback {
        void onClientsLoaded(boolean force, List<Client> clients);

        void onLoadFailed(boolean background);

        void stopRefreshing();

        void onBlacklistLoaded(List<Client> clients);

        void onFamilyListLoaded(List<Client> clients);

        void onStrangeListLoaded(List<Client> clients);
    }

    public interface BindResultCallback {
        void onResult(boolean success);
    }

    /**
     * Built with the view so the loader can report failed fetches there directly; list results
     * come back through the listener set below.
     */
    private final ClientListLoader2 loader;
    /**
     * May be null or replaced at any time; each forwarding method checks it, so updates that
     * arrive before setCallback are dropped rather than queued.
     */
    private ClientPresenterCallback callback;
    /**
     * Only setFamilyCount writes it; it starts at 0, so needBind can be true before the page has
     * reported any count.
     */
    private int familyCount;

    public ClientPresenter(ClientListView view) {
        loader = new ClientListLoader2(view);
        loader.setListener(new ClientListLoader2.ClientListListener() {
            @Override
            public void onClientsUpdated(List<Client> blocked) {
                if (callback != null) {
                    callback.onBlacklistLoaded(blocked);
                }
            }

            @Override
            public void onFamilyClientsUpdated(List<Client> clients) {
                if (callback != null) {
                    callback.onFamilyListLoaded(clients);
                }
            }

            @Override
            public void onNonFamilyClientsUpdated(List<Client> clients) {
                if (callback != null) {
                    callback.onStrangeListLoaded(clients);
                }
            }
        });
    }

    public void setCallback(ClientPresenterCallback callback) {
        this.callback = callback;
    }

    /** background is a timed reload, not a pull to refresh. */
    public void loadClients(boolean background) {
        // Passes the inverse of background, so a pull to refresh calls pollClients(true) and a
        // timed reload calls pollClients(false).
        loader.pollClients(!background);
    }

    public void updateClients(boolean force, List<Client> clients) {
        loader.updateClients(force, clients);
    }

    public void setFamilyCount(int count) {
        familyCount = count;
    }

    /**
     * Family devices live in the cloud account, so a router reached only locally, with no family
     * device yet, has to be bound first.
     */
    public boolean needBind() {
        CloudBindRouterListGetModel.Router router = RouterSession.getInstance().getCurrentRouter();
        // All four conditions must hold; for example, logged in with a local-only router but
        // familyCount 3 gives false.
        return AppManager.getInstance().isLoggedIn() && router != null && router.isLocalAccessOnly()
                && familyCount == 0;
    }

    public void bind(String mac, String userId, final BindResultCallback result) {
        RouterBindManager.getInstance().bindRouter(new RouterBindManager.StatusCallback() {
            @Override
            public void onStatus(int status, int reason) {
                // Any status other than RESULT_BIND_OK, whatever the reason code, reports false;
                // result is called without a null check, so it must be set.
                result.onResult(status == RouterBindManager.RESULT_BIND_OK);
            }
        });
    }
}
