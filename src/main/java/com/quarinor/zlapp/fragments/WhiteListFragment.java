/*
 * Shows the router's whitelist in a checkable list, with a switch that turns the whitelist on or
 * off, an edit mode for removing checked devices, and a footer button for adding devices. initData
 * creates the presenter and loads the whitelist with an OP_ code. The presenter answers through
 * the callback methods and passes the same code back, so each answer can pick the next step:
 * finish loading, fetch the full client list, or open another fragment. The clients list is the
 * one the adapter was built with, so it is always changed in place and then refreshed with
 * notifyDataSetChanged. EventBus events from other screens update the list and the switch while
 * the fragment is registered, between initData and onDestroyView.
 */
package com.quarinor.zlapp.fragments;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.quarinor.cloud.soho.router.R;
import com.quarinor.zlapp.ZLApplication;
import com.quarinor.zlapp.adapter.ClientListAdapter;
import com.quarinor.zlapp.base.BaseFragment;
import com.quarinor.zlapp.events.BooleanResultEvent;
import com.quarinor.zlapp.events.ClientEvent;
import com.quarinor.zlapp.events.ClientListEvent;
import com.quarinor.zlapp.events.FunctionStateEvent;
import com.quarinor.zlapp.events.GatedBooleanEvent;
import com.quarinor.zlapp.presenter.WhiteListPresenter2;
import com.quarinor.zlapp.presenter.view.ClientFullCallback;
import com.quarinor.zlapp.presenter.view.LoadingView;
import com.quarinor.zlapp.manager.ClientListManager;
import com.quarinor.zlapp.manager.DialogManager;
import com.quarinor.zlapp.models.custom.BundleObj;
import com.quarinor.zlapp.models.custom.Client;
import com.quarinor.zlapp.models.custom.FunctionModule;
import com.quarinor.zlapp.configs.RouterSession;
import com.quarinor.zlapp.utils.AppPreferences;
import com.quarinor.zlapp.utils.FileLogger;
import com.quarinor.zlapp.utils.FragmentStackUtils;
import com.quarinor.zlapp.utils.UMengUtils;
import com.quarinor.zlapp.views.AddTimeSettingBtnView;
import com.quarinor.zlapp.views.ConfirmDialog2;
import com.quarinor.zlapp.views.ListViewInScrollView;
import com.quarinor.zlapp.views.SettingBar;
import com.quarinor.zlapp.views.SwitchView;
import com.quarinor.zlapp.views.ToastUtil;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class WhiteListFragment extends BaseFragment implements LoadingView, ClientFullCallback {

    /**
     * Codes passed into every presenter load and returned with its answer. OP_LOAD is the plain
     * load, OP_RETRY follows a GatedBooleanEvent, OP_SWITCH is the turn-on path and OP_ADD_DEVICE
     * comes from the footer button.
     */
    public static final int OP_LOAD = 0;
    public static final int OP_RETRY = 1;
    public static final int OP_SWITCH = 2;
    public static final int OP_ADD_DEVICE = 3;

    /**
     * Mirrors the adapter's edit mode. It is always recomputed from adapter.isEditMode() before
     * use, so the adapter stays the source of truth.
     */
    private boolean editing;

    /**
     * Set from the presenter's int flag, where only 1 means enabled. GatedBooleanEvent can also
     * flip it locally.
     */
    private boolean whitelistEnabled;

    private ListViewInScrollView whitelistListView;
    private View headerView;
    private TextView headerTitle;
    private SettingBar whitelistSwitchBar;
    private AddTimeSettingBtnView addDeviceButton;
    private Button removeButton;

    private ClientListAdapter adapter;

    private WhiteListPresenter2 presenter;

    private List<Client> clients = new ArrayList<>();
    private List<Client> otherClients = new ArrayList<>();
    /**
     * Client list from loadClientList, filtered against the whitelist. It becomes the device pool
     * for the chooser and manage screens.
     */
    private List<Client> offlineClients = new ArrayList<>();

    /**
     * Counts consecutive OP_RETRY load failures and is reset only after giving up.
     */
    private int retryCount;
    /**
     * Bound to the main looper, so the delayed runnables posted through it touch views on the UI
     * thread.
     */
    private WhiteListHandler uiHandler = new WhiteListHandler(Looper.getMainLooper());

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        return this.initView(inflater.inflate(R.layout.fragment_white_list, container, false));
    }

    @Override
    protected void bindViews(View view) {
        super.bindViews(view);
        // Logs the page-entry analytics event each time the views are bound.
        UMengUtils.logEvent(ZLApplication.getInstance(), "WHITELIST_PAGE_ENTER");
        whitelistListView = (ListViewInScrollView) view.findViewById(R.id.lvisv_white_list);
        removeButton = (Button) view.findViewById(R.id.btn_remove_whitelist);
        whitelistSwitchBar = (SettingBar) view.findViewById(R.id.sb_white_list);
        titleView.setText(R.string.whitelist_model);

        rightTextView.setText(R.string.edit);
        rightTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The new mode is the inverse of the adapter's current mode, so repeated taps
                // alternate between edit and normal mode.
                editing = !adapter.isEditMode();
                updateEditMode(editing);

                // Entering edit mode clears earlier checks, so the remove action starts with
                // nothing selected.
                if (editing) {
                    uncheckAll();
                }
                adapter.setEditMode(editing);
                adapter.notifyDataSetChanged();
            }
        });

        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                FragmentStackUtils.goBack(getActivity());
            }
        });

        whitelistSwitchBar.setOnSwitchClickListener(new SwitchView.OnSwitchClickListener() {
            @Override
            public void onSwitchClick(SwitchView switchView) {
                // When isOpened reports false, the whitelist is not enabled directly. It is
                // reloaded with OP_SWITCH, continues in onClientsSplitWithCode and then in
                // onClientsLoadedWithCode, which asks for confirmation or opens the chooser.
                if (!switchView.isOpened()) {
                    showBlockingDialog(R.string.loading);
                    presenter.loadWhiteList(OP_SWITCH);
                    // After 4000 ms the blocking dialog becomes cancelable, so the user can
                    // dismiss it if no answer has arrived.
                    uiHandler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            setDialogCancelable(true);
                        }
                    }, 4000);
                } else {
                    DialogManager.getInstance().showConfirmDialogDefaultTitle(getContext(), R.string.whitelist_enable_tip, com
                            .quarinor.communitynative.R.string.sure, R.string.cancel,
                            new ConfirmDialog2.ConfirmClickCallback() {
                                @Override
                                public void onConfirm() {
                                    UMengUtils.logEvent(ZLApplication.getInstance(), "WHITELIST_TURN_OFF");
                                    showBlockingDialog(R.string.loading);
                                    // Turning off sends "0" with an empty second argument.
                                    // onFinish or onStopped then settles the switch and the list.
                                    presenter.enableWhiteList("0", "");
                                }

                                @Override
                                public void onCancel() {
                                    // Cancelling the turn-off puts the switch back to on (status
                                    // 10).
                                    whitelistSwitchBar.setSwitchStatus(10);
                                }
                            });
                }
            }
        });
        adapter = new ClientListAdapter(getContext(), clients);
        adapter.setOnCheckChangedListener(new ClientListAdapter.OnCheckChangedListener() {
            @Override
            public void onCheckChanged(int position, boolean isChecked) {
                // getSelectedMacs returns "" when nothing is checked, so the remove button is
                // enabled only while at least one row is checked.
                removeButton.setEnabled(!TextUtils.isEmpty(getSelectedMacs()));
            }
        });
        adapter.setupCheckable();
        adapter.setupWhiteListStyle();
        whitelistListView.setAdapter(adapter);

        removeButton.setEnabled(false);
        removeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                FileLogger.log("zj", "remove Mac: " + getSelectedMacs());
                DialogManager.getInstance().showConfirmDialogDefaultTitle(getContext(), R.string.whitelist_remove_make_sure, com
                        .quarinor.communitynative.R.string.sure, R.string.cancel, new ConfirmDialog2.ConfirmClickCallback() {
                    @Override
                    public void onConfirm() {
                        UMengUtils.logEvent(ZLApplication.getInstance(), "WHITELIST_MOVE_OUT_CLICK");
                        // The checks must stay as they are after this call, because onPaused
                        // removes the rows that are still checked from the list.
                        presenter.updateWhiteList("0", getSelectedMacs());
                    }

                    @Override
                    public void onCancel() {
                        UMengUtils.logEvent(ZLApplication.getInstance(), "WHITELIST_MOVE_OUT_CANCEL");
                    }
                });
            }
        });
        createHeaderView();
        createFooterView();
    }

    private void createHeaderView() {
        headerView = LayoutInflater.from(getActivity()).inflate(R.layout.layout_head_white_list, null);
        headerTitle = (TextView) headerView.findViewById(R.id.tv_whitelist_header_title);
        // The header is added before setAdapter has any effect on the header count. It uses a view
        // inflated without a parent.
        whitelistListView.addHeaderView(headerView);
    }

    private void createFooterView() {
        LinearLayout footerLayout = new LinearLayout(getActivity());
        addDeviceButton = new AddTimeSettingBtnView(getContext());
        addDeviceButton.setTitleText("添加设备");
        addDeviceButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Adding a device first reloads the whitelist with OP_ADD_DEVICE, so the manage
                // screen gets a fresh client pool.
                presenter.loadWhiteList(OP_ADD_DEVICE);
            }
        });
        footerLayout.addView(addDeviceButton);
        whitelistListView.addFooterView(footerLayout);
        // Visible at start. updateEditMode hides it while editing.
        addDeviceButton.setVisibility(View.VISIBLE);
    }

    @Override
    protected void initData() {
        super.initData();
        // Pairs with the unregister in onDestroyView.
        EventBus.getDefault().register(this);

        // In local mode only, the whitelist "new" marker is cleared once and a FunctionStateEvent
        // with false is posted. Remote mode leaves the flag set.
        if (!RouterSession.getInstance().isRemoteMode()) {
            if (AppPreferences.getInstance().isWhiteListNew()) {
                EventBus.getDefault().post(new FunctionStateEvent(FunctionModule.FunctionType.WhiteList, false));
                AppPreferences.getInstance().setWhiteListNew(false);
            }
        }
        // The presenter exists only from here on, and the click listeners set in bindViews call
        // it.
        presenter = new WhiteListPresenter2(this, this);
        presenter.loadWhiteList(OP_LOAD);
    }

    /**
     * Joins each checked MAC followed by "|", including a trailing one. For example, checked rows
     * A and B give "A|B|", and no checked rows give "".
     */
    private String getSelectedMacs() {
        StringBuilder builder = new StringBuilder("");
        for (Client client : clients) {
            if (client.isChecked()) {
                builder.append(client.getMAC()).append("|");
            }
        }
        return builder.toString();
    }

    /**
     * Same "|"-terminated format as getSelectedMacs, but it covers every client in the given list.
     */
    private String joinMacs(List<Client> clients) {
        StringBuilder builder = new StringBuilder("");
        for (Client client : clients) {
            builder.append(client.getMAC()).append("|");
        }
        return builder.toString();
    }

    // Switch status 10 shows the switch on, 11 shows it off
    private void updateListVisibility(boolean visible) {
        // Only visibility and the switch change here. The list contents are untouched, and hiding
        // does not leave edit mode.
        if (visible) {
            rightTextView.setVisibility(View.VISIBLE);
            whitelistListView.setVisibility(View.VISIBLE);

            whitelistSwitchBar.setSwitchStatus(10);
            adapter.notifyDataSetChanged();
        } else {
            rightTextView.setVisibility(View.GONE);
            whitelistListView.setVisibility(View.GONE);
            whitelistSwitchBar.setSwitchStatus(11);
        }
    }

    /**
     * Clears checks on whitelist rows only. The other lists are not checkable here.
     */
    private void uncheckAll() {
        for (Client client : clients) {
            client.setChecked(false);
        }
    }

    /**
     * Shows the remove button and hides back and add while editing, and the reverse otherwise.
     */
    private void updateEditMode(boolean editing) {
        backButton.setVisibility(editing ? View.GONE : View.VISIBLE);
        rightTextView.setText(editing ? R.string.finish : R.string.edit);
        removeButton.setVisibility(editing ? View.VISIBLE : View.GONE);
        addDeviceButton.setVisibility(editing ? View.GONE : View.VISIBLE);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        EventBus.getDefault().unregister(this);
    }

    @Override
    public void onClientsSplitWithCode(int whiteListEnabled, List<Client> clients, List<Client> other, int code) {
        this.clients.clear();
        this.otherClients.clear();
        this.clients.addAll(clients);
        this.otherClients.addAll(other);
        FileLogger.log("zj", "get whitelist size: " + this.clients.size());
        whitelistEnabled = whiteListEnabled == 1 ? true : false;
        if (code == OP_LOAD || code == OP_RETRY) {
            hideLoading();
            updateListVisibility(whitelistEnabled);
        }
        if (code == OP_SWITCH) {
            presenter.loadClientList(code);
        }

        if (code == OP_ADD_DEVICE) {
            if (whitelistEnabled) {
                presenter.loadClientList(code);
            } else {
                // With the whitelist off, the add-device tap only ends loading and hides the list,
                // and no fragment opens.
                hideLoading();
                updateListVisibility(whitelistEnabled);
            }
        }
    }

    @Override
    public void onSelect(int code) {
        if (code == OP_LOAD) {
            hideLoading();
            ToastUtil.show(getActivity(), "获取白名单失败！", 0);
        }

        if (code == OP_RETRY) {
            // Retries while the count is below 3. Starting from 0, failures 1 to 3 each trigger a
            // reload, and the fourth failure gives up and resets the count. A successful load does
            // not reset the count.
            if (retryCount < 3) {
                retryCount += 1;
                presenter.loadWhiteList(code);
            } else {
                hideLoading();
                retryCount = 0;
            }
        }

        if (code == OP_SWITCH) {
            hideLoading();
            ToastUtil.show(getActivity(), "打开白名单失败！", 0);
            // Reverts the switch to the opposite of what it currently shows.
            whitelistSwitchBar.setSwitchStatus(whitelistSwitchBar.isSwitchOn() ? 11 : 10);
        }
    }

    @Override
    public void onSettingSuccess() {
    }

    @Override
    public void onEnd() {
        ToastUtil.show(getActivity(), "设置失败！", 0);
    }

    /**
     * The dialog closes 4000 ms later rather than at once. The posted BooleanResultEvent carries
     * the switch state as it reads now.
     */
    @Override
    public void onFinish() {
        uiHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                hideLoading();
            }
        }, 4000);
        EventBus.getDefault().post(new BooleanResultEvent(whitelistSwitchBar.isSwitchOn()));
        if (whitelistSwitchBar.isSwitchOn()) {
            UMengUtils.logEvent(ZLApplication.getInstance(), "WHITELIST_TURN_ON_SUCCESS");
            rightTextView.setVisibility(View.VISIBLE);
            whitelistListView.setVisibility(View.VISIBLE);
            adapter.notifyDataSetChanged();
        } else {
            UMengUtils.logEvent(ZLApplication.getInstance(), "WHITELIST_TURN_OFF_SUCCESS");
            rightTextView.setVisibility(View.GONE);
            whitelistListView.setVisibility(View.GONE);
            // Turning the whitelist off also leaves edit mode. The next line then resyncs the
            // buttons with the adapter.
            adapter.setEditMode(false);
        }
        updateEditMode(adapter.isEditMode());
    }

    @Override
    public void onStopped() {
        hideLoading();
        if (whitelistSwitchBar.isSwitchOn()) {
            UMengUtils.logEvent(ZLApplication.getInstance(), "WHITELIST_TURN_ON_FAIL");
            whitelistSwitchBar.setSwitchStatus(11);
        } else {
            UMengUtils.logEvent(ZLApplication.getInstance(), "WHITELIST_TURN_OFF_FAIL");
            whitelistSwitchBar.setSwitchStatus(10);
        }
    }

    @Override
    public void onPaused() {
        UMengUtils.logEvent(ZLApplication.getInstance(), "WHITELIST_MOVE_OUT_SUCCESS");
        presenter.loadWhiteList(OP_LOAD);
        updateListVisibility(true);
        List<Client> removes = new ArrayList<>();
        for (Client client : clients) {
            if (client.isChecked()) {
                removes.add(client);
            }
        }
        // removeAll matches with equals on Client. Rows that are still checked are the ones the
        // confirmed removal sent.
        clients.removeAll(removes);
        adapter.notifyDataSetChanged();
        removeButton.setEnabled(false);
    }

    @Override
    public void onQuit() {
        UMengUtils.logEvent(ZLApplication.getInstance(), "WHITELIST_MOVE_OUT_FAIL");
        ToastUtil.show(getActivity(), "移除白名单失败！", 0);
    }

    @Override
    public void onClientsLoadedWithCode(List<Client> clients, int code) {
        offlineClients.clear();
        offlineClients.addAll(clients);
        ClientListManager.getInstance().excludeClients(offlineClients, this.clients);
        if (code == OP_SWITCH) {
            // hasSelf is true when this phone is already in the whitelist.
            boolean hasSelf = false;
            for (Client client : this.clients) {
                if (client.isSelf()) {
                    hasSelf = true;
                    break;
                }
            }
            boolean hasWifi = false;
            for (Client client : offlineClients) {
                // hasWifi becomes true on the first loaded client whose interface type is not "0".
                if (!"0".equals(client.getIfType())) {
                    hasWifi = true;
                    break;
                }
            }
            // Confirm before enabling when this device is listed and every other client has interface type "0"
            if (hasSelf && !hasWifi) {
                DialogManager.getInstance().showConfirmDialogDefaultTitle(getContext(), R.string.whitelist_enable_tip, com.quarinor
                                .communitynative.R.string.sure, R.string.cancel,
                        new ConfirmDialog2.ConfirmClickCallback() {
                            @Override
                            public void onConfirm() {
                                UMengUtils.logEvent(ZLApplication.getInstance(), "WHITELIST_TURN_ON");
                                presenter.enableWhiteList("1", "");
                            }

                            @Override
                            public void onCancel() {
                                hideLoading();
                                // Cancelling the turn-on confirmation ends loading and sets the
                                // switch off.
                                whitelistSwitchBar.setSwitchStatus(11);
                            }
                        });
            } else {
                hideLoading();
                // Otherwise the user picks devices in WhiteListChooseFragment before the whitelist
                // is turned on.
                FragmentStackUtils.pushFragment(getActivity(), R.id.rootView, this, new WhiteListChooseFragment(), null);
            }
        }

        if (code == OP_ADD_DEVICE) {
            hideLoading();
            Bundle bundle = new Bundle();

            // A copy is filtered again so offlineClients itself stays unchanged. It is wrapped in
            // a BundleObj under "offlineList".
            List<Client> newClients = new ArrayList<>();
            newClients.addAll(offlineClients);
            ClientListManager.getInstance().excludeClients(newClients, this.clients);

            bundle.putSerializable("offlineList", new BundleObj(newClients));

            FragmentStackUtils.pushFragment(getActivity(), R.id.rootView, this, new WhiteListManageFragment(), bundle);
        }
    }

    @Override
    public void onLevelChange(int code) {
        hideLoading();
        ToastUtil.show(getActivity(), "获取设备信息失败！", 0);
        if (code == OP_SWITCH) {
            whitelistSwitchBar.setSwitchStatus(11);
        }

        if (code == OP_ADD_DEVICE) {
            Bundle bundle = new Bundle();
            // The manage screen still opens, with a null "offlineList".
            bundle.putSerializable("offlineList", null);
            FragmentStackUtils.pushFragment(getActivity(), R.id.rootView, this, new WhiteListManageFragment(), bundle);
        }
    }

    @Override
    public void showLoading(int msgResId) {
        showDialog(msgResId);
    }

    @Override
    public void updateLoadingTip(int msgResId) {

    }

    @Override
    public void hideLoading() {
        dismissDialog();
    }

    /**
     * A static nested class, so the handler holds no implicit fragment reference. It only passes
     * messages on, and the fragment uses it just for postDelayed.
     */
    private static class WhiteListHandler extends Handler {
        private WhiteListHandler(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(GatedBooleanEvent event) {
        if (event.getEnabled()) {
            if (event.getVisible()) {
                whitelistEnabled = !whitelistEnabled;
                updateListVisibility(whitelistEnabled);
            }
            presenter.loadWhiteList(OP_RETRY);
        }
        if (whitelistEnabled) {
            whitelistSwitchBar.setSwitchStatus(10);
        } else {
            whitelistSwitchBar.setSwitchStatus(11);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(ClientEvent event) {
        Client client = event.getClient();
        for (Client oldClient : clients) {
            if (oldClient != null && client != null && oldClient.getMAC().equalsIgnoreCase(client.getMAC()))
            {
                if (!client.isRemoveWhiteList()) {
                    clients.add(clients.indexOf(oldClient), client);
                }
                clients.remove(oldClient);
                // The break right after changing the list stops the for-each iterator before it
                // moves on.
                break;
            }
        }
        presenter.loadWhiteList(OP_LOAD);
        adapter.notifyDataSetChanged();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(ClientListEvent event) {
        // Check states are copied by MAC onto the new objects, so selections survive the refresh.
        // Then only whitelisted clients are kept.
        List<Client> newClients = event.getClients();
        if (newClients != null) {
            List<Client> newWhiteList = new ArrayList<>();
            for (Client old : clients) {
                for (Client client : newClients) {
                    if (old.getMAC().equalsIgnoreCase(client.getMAC())) {
                        client.setChecked(old.isChecked());
                    }
                }
            }
            for (Client client : newClients) {
                if (client.isWhiteList()) {
                    newWhiteList.add(client);
                }
            }
            // An empty result keeps the current list instead of clearing it. Whatever list is kept
            // is then sorted with this phone first.
            if (newWhiteList.size() != 0) {
                clients.clear();
                clients.addAll(newWhiteList);
            }
            FileLogger.log("zj", "fresh whitelist size: " + clients.size());
            ClientListManager.getInstance().moveSelfToFront(clients);
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * If a dialog was showing and got dismissed, loading ends and the switch reverts. Otherwise
     * back leaves edit mode first and leaves the screen only from normal mode.
     */
    public void handleBack() {
        if (DialogManager.getInstance().dismissIfShowing(getContext())) {
            hideLoading();
            whitelistSwitchBar.setSwitchStatus(whitelistSwitchBar.isSwitchOn() ? 11 : 10);
        } else {
            editing = adapter.isEditMode();
            if (!editing) {
                FragmentStackUtils.goBack(getActivity());
            } else {
                // Same view changes as updateEditMode(false), plus switching the adapter out of
                // edit mode.
                editing = false;
                backButton.setVisibility(View.VISIBLE);
                rightTextView.setText(R.string.edit);
                removeButton.setVisibility(View.GONE);
                addDeviceButton.setVisibility(View.VISIBLE);
                adapter.setEditMode(editing);
                adapter.notifyDataSetChanged();
            }
        }
    }
}
