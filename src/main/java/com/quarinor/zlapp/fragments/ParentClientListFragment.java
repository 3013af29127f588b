/*
 * Lists the router's client devices so one can be picked and handed to OperateRuleFragment to get
 * a parental-control rule. initData wires the adapter, touch and refresh listeners, may offer a
 * one-time family-bind dialog, then schedules the first load. onRefresh asks ClientListPresenter
 * to load. The shown list is refilled either from a ClientListEvent delivered on the main thread
 * or from onClientsLoaded when it reports failure, while onLoadStart switches the screen into its
 * reload state. EventBus registration spans initData to onDestroy, and manual polling runs between
 * onStart and onStop.
 */
package com.quarinor.zlapp.fragments;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.quarinor.cloud.soho.router.R;
import com.quarinor.zlapp.ZLApplication;
import com.quarinor.zlapp.adapter.ClientListAdapter2;
import com.quarinor.zlapp.base.BaseFragment;
import com.quarinor.zlapp.configs.RouterSession;
import com.quarinor.zlapp.database.ClientDao;
import com.quarinor.zlapp.events.ClientListEvent;
import com.quarinor.zlapp.presenter.ClientListLoader2;
import com.quarinor.zlapp.presenter.ClientListPresenter;
import com.quarinor.zlapp.presenter.view.ClientListLoadView;
import com.quarinor.zlapp.presenter.view.LoadingView;
import com.quarinor.zlapp.manager.ClientListManager;
import com.quarinor.zlapp.manager.DialogManager;
import com.quarinor.zlapp.manager.PollingManager;
import com.quarinor.zlapp.models.custom.Client;
import com.quarinor.zlapp.utils.DeviceUtils;
import com.quarinor.zlapp.utils.AppPreferences;
import com.quarinor.zlapp.utils.FragmentStackUtils;
import com.quarinor.zlapp.utils.UMengUtils;
import com.quarinor.zlapp.views.ConfirmDialog2;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class ParentClientListFragment extends BaseFragment
        implements SwipeRefreshLayout.OnRefreshListener, View.OnTouchListener,
        AdapterView.OnItemClickListener, LoadingView, ClientListLoadView {

    private ClientListPresenter bindPresenter;
    /**
     * Backing list given to clientAdapter. It is cleared and refilled in place, each time followed
     * by notifyDataSetChanged, and onItemClick indexes it by list position.
     */
    private List<Client> clients = new ArrayList<>();

    private SwipeRefreshLayout swipeRefreshLayout;
    private ListView clientListView;
    private LinearLayout noClientLayout;
    private TextView reloadText;
    private ClientListAdapter2 clientAdapter;
    private Client selectedClient = null;
    /**
     * Set false once the bind dialog is offered, so showBindDialog shows it at most once per
     * fragment instance.
     */
    private boolean canBind = true;
    /**
     * Main-looper handler for the delayed refresh runnables, so they run on the UI thread
     * whichever thread posts them.
     */
    private Handler handler;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_parent_client_list, container, false);
        return initView(view);
    }

    @Override
    protected void bindViews(View view) {
        super.bindViews(view);

        swipeRefreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.srl_parent);
        clientListView = (ListView) view.findViewById(R.id.lv_parent_client_list);
        noClientLayout = (LinearLayout) view.findViewById(R.id.ll_parent_no_client);
        reloadText = (TextView) view.findViewById(R.id.tv_parent_reload);

    }

    @Override
    protected void initData() {
        super.initData();

        // Registered here and unregistered in onDestroy; ClientListEvent posts reach
        // onEventMainThread only in between.
        EventBus.getDefault().register(this);

        titleView.setText(R.string.add_device);
        rightTextView.setVisibility(View.GONE);
        handler = new Handler(Looper.getMainLooper());

        bindPresenter = new ClientListPresenter(this, this);

        clientAdapter = new ClientListAdapter2(getActivity(), clients);

        clientListView.setAdapter(clientAdapter);
        clientListView.setOnItemClickListener(this);
        clientListView.setOnTouchListener(this);
        showBindDialog();
        //设置下拉框初始化的view
        swipeRefreshLayout.setOnRefreshListener(this);

        swipeRefreshLayout.setColorSchemeResources(android.R.color.holo_orange_dark, android.R.color.holo_green_light,
                android.R.color.holo_orange_light, android.R.color.holo_red_light);
        // The first load starts about one second after setup: 500 ms here, then another 500 ms
        // inside onRefresh.
        startRefreshDelayed();

    }

    @Override
    public void onStart() {
        super.onStart();
        // Manual polling runs only while the fragment is started; onStop stops it again.
        PollingManager.getInstance().startManualPolling();
    }

    @Override
    public void onStop() {
        super.onStop();
        PollingManager.getInstance().stopManualPolling();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    private void showBindDialog() {
        // The dialog needs three things: a cloud login, no earlier offer from this instance, and
        // cached clients reported by the presenter.
        if (AppPreferences.getInstance().isCloudLoggedIn()
                && canBind
                && bindPresenter.hasCachedClients()) {
            canBind = false;
            DialogManager.getInstance().showFamilyBindDialog(getContext(), new ConfirmDialog2.ConfirmCheckedCallback() {
                @Override
                public void onCancel(boolean check) {
                    // Cancel with the box checked drops the cached clients; unchecked keeps them,
                    // though canBind still blocks a second offer from this instance.
                    if (check) {
                        ClientDao.getInstance().clearClients();
                    }
                }

                @Override
                public void onConfirm(boolean check) {
                    String routerMac = RouterSession.getInstance().getRouterMac();
                    String cloudUid = AppPreferences.getInstance().getUid();
                    showBlockingDialog(R.string.binding);
                    // Binds using the router MAC from the session and the stored cloud uid. The
                    // blocking dialog is dismissed in the callback whichever way the request ends.
                    bindPresenter.addFamilyDevices(routerMac, cloudUid,
                            new ClientListLoader2.OperationCallback() {
                                @Override
                                public void onResult(boolean success) {
                                    dismissDialog();
                                    // On success the cache is cleared and the list is reloaded. On
                                    // failure the cache is cleared only if the box was checked.
                                    if (success) {
                                        ClientDao.getInstance().clearClients();
                                        bindPresenter.loadClientList();
                                    } else {
                                        if (check) {
                                            ClientDao.getInstance().clearClients();
                                        }
                                    }
                                    DeviceUtils.showShortToast(getActivity(), success ? R.string.bind_ok : R.string.bind_fail);
                                }
                            });
                }
            });
        }
    }

    private void startRefreshDelayed() {
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                // setRefreshing shows the spinner but does not call the refresh listener, so
                // onRefresh is invoked directly.
                swipeRefreshLayout.setRefreshing(true);
                onRefresh();
            }
        }, 500);
    }

    @Override
    public void onRefresh() {
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                // Skips the load if the fragment was detached during the 500 ms delay. The empty
                // and reload views are hidden first, so only the result decides which of them
                // shows.
                if (getActivity() != null) {
                    noClientLayout.setVisibility(View.GONE);
                    reloadText.setVisibility(View.GONE);
                    bindPresenter.loadClientList();
                    UMengUtils.logEvent(ZLApplication.getInstance(), "PARENT_DEVICE_LIST");
                }
            }
        }, 500);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_back:
                FragmentStackUtils.goBack(getActivity());
                break;
            // The reload link hides itself and runs the same delayed refresh as the first load.
            case R.id.tv_parent_reload:
                reloadText.setVisibility(View.GONE);
                startRefreshDelayed();
                break;
        }


    }

    @Override
    public void onClientsLoaded(List<Client> clients, boolean success) {
        // On success only each client's rename is saved to preferences under its MAC, and the
        // shown list is left as is. On failure the given clients replace the list, and the empty
        // layout shows when there are none.
        if (success) {
            if (getActivity() != null) {
                UMengUtils.logEvent(ZLApplication.getInstance(), "PARENT_DEVICE_LIST_SUCCESS");
                for (Client client : clients) {
                    AppPreferences.getInstance().setControlRuleDeviceName(client.getMAC(), client.getDeviceRename());
                }
            }
        } else {
            clientListView.setVisibility(View.VISIBLE);
            swipeRefreshLayout.setRefreshing(false);
            this.clients.clear();
            this.clients.addAll(clients);
            clientAdapter.notifyDataSetChanged();
            if (clients.size() == 0) {
                noClientLayout.setVisibility(View.VISIBLE);
            } else {
                noClientLayout.setVisibility(View.GONE);
            }
            reloadText.setVisibility(View.GONE);
        }
    }

    @Override
    public void onLoadStart() {
        // Puts the screen in its failure state on the UI thread: failure toast and event, spinner
        // stopped, list and empty layout hidden, reload link shown.
        if (getActivity() != null) {
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    UMengUtils.logEvent(ZLApplication.getInstance(), "PARENT_DEVICE_LIST_FAIL");
                    DeviceUtils.showToast(getActivity(), R.string.get_client_list_fail);
                    swipeRefreshLayout.setRefreshing(false);
                    reloadText.setVisibility(View.VISIBLE);
                    clientListView.setVisibility(View.GONE);
                    noClientLayout.setVisibility(View.GONE);
                }
            });
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Bundle bundle = new Bundle();
        // The chosen client travels serialized under "client", with the int 10 under "type", to an
        // OperateRuleFragment pushed onto the rootView stack.
        selectedClient = clients.get(position);
        bundle.putSerializable("client", selectedClient);
        bundle.putInt("type", 10);
        FragmentStackUtils.pushFragment(getActivity(), R.id.rootView, this,
                new OperateRuleFragment(), bundle);
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // On each move, pull-to-refresh is enabled only when the list is at its very top: first
        // item visible and its top not above the list padding. With no children the previous
        // enabled state is kept. Returning false lets the ListView still handle the scroll itself.
        if (event.getAction() == MotionEvent.ACTION_MOVE) {
            if (clientListView.getChildCount() > 0) {
                if (clientListView.getFirstVisiblePosition() == 0 &&
                        clientListView.getChildAt(0).getTop() >= clientListView.getListPaddingTop()) {
                    swipeRefreshLayout.setEnabled(true);
                } else {
                    swipeRefreshLayout.setEnabled(false);
                }
            }
        }
        return false;
    }

    @Override
    public void showLoading(int titleId) {
        showDialog(titleId);
    }

    @Override
    public void updateLoadingTip(int tipId) {
    }

    @Override
    public void hideLoading() {
        dismissDialog();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(ClientListEvent event) {
        // Replaces the shown list with the event's clients and lets ClientListManager arrange them
        // before the adapter is notified. The spinner then stops, and the empty layout shows when
        // nothing is left.
        clients.clear();
        clients.addAll(event.getClients());
        ClientListManager.getInstance().arrangeClients(clients);
        clientAdapter.notifyDataSetChanged();
        swipeRefreshLayout.setRefreshing(false);
        if (clients == null || clients.size() == 0) {
            noClientLayout.setVisibility(View.VISIBLE);
        } else {
            noClientLayout.setVisibility(View.GONE);
        }
        reloadText.setVisibility(View.GONE);
    }
}
