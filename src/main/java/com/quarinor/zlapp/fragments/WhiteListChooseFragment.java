/*
 * Lets the user choose connected clients to add to a whitelist and then turn the whitelist on.
 * initData creates the presenter and requests the whitelist at STAGE_LOAD. onClientsSplit stores
 * the whitelisted and other clients and then asks for the full client list, which onClientsLoaded
 * shows as checkable rows. Each button goes through a confirm dialog to presenter.enableWhiteList.
 * onEmpty records success, and onFinish records failure and reloads the whitelist at STAGE_ENABLE.
 * The enableSucceeded flag is shared between those callbacks and a delayed handler task that
 * closes the page.
 */
package com.quarinor.zlapp.fragments;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.quarinor.cloud.soho.router.R;
import com.quarinor.zlapp.ZLApplication;
import com.quarinor.zlapp.adapter.ClientListAdapter;
import com.quarinor.zlapp.base.BaseFragment;
import com.quarinor.zlapp.events.GatedBooleanEvent;
import com.quarinor.zlapp.events.BooleanResultEvent;
import com.quarinor.zlapp.presenter.view.LoadingView;
import com.quarinor.zlapp.presenter.view.ClientPairCallback;
import com.quarinor.zlapp.presenter.ClientListPresenter2;
import com.quarinor.zlapp.manager.ClientListManager;
import com.quarinor.zlapp.manager.DialogManager;
import com.quarinor.zlapp.models.custom.Client;
import com.quarinor.zlapp.utils.FileLogger;
import com.quarinor.zlapp.utils.UMengUtils;
import com.quarinor.zlapp.utils.DeviceUtils;
import com.quarinor.zlapp.utils.FragmentStackUtils;
import com.quarinor.zlapp.views.ConfirmDialog2;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

public class WhiteListChooseFragment extends BaseFragment implements LoadingView, ClientPairCallback {
    /**
     * The stage values tag which request a whitelist result belongs to, so onClientsSplit can tell
     * a first load from a recheck after enabling.
     */
    public static final int STAGE_LOAD = 0;
    public static final int STAGE_ENABLE = 1;
    public static final String ENABLE_ON = "1";
    public static final String ENABLE_OFF = "0";
    private ListView whiteListView;
    private TextView tipView;
    private Button addButton;
    private Button ignoreButton;
    private Button addSelectedButton;
    private LinearLayout addAndIgnoreLayout;

    private Button retryButton;
    private LinearLayout retryLayout;


    /**
     * whiteListClients and otherClients are replaced on each STAGE_LOAD result; allClients is the
     * same list instance the adapter displays.
     */
    private List<Client> whiteListClients = new ArrayList<>();
    private List<Client> otherClients = new ArrayList<>();
    private List<Client> allClients = new ArrayList<>();
    /**
     * Set true when any whitelisted client is the device itself; nothing in this class resets it
     * to false.
     */
    private boolean selfInWhiteList;

    private ClientListAdapter clientAdapter;

    private ClientListPresenter2 presenter;
    /**
     * Runs the 4000 ms close check posted after confirming; its pending tasks are cleared in
     * onDestroy.
     */
    private WhiteListChooseFragment.MainHandler mainHandler = new WhiteListChooseFragment.MainHandler(Looper.getMainLooper());
    //true 说明已经启用白名单了
    private boolean enableSucceeded;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_white_list_choose, container, false);
        return initView(view);
    }

    @Override
    protected void bindViews(View view) {
        super.bindViews(view);
        whiteListView = (ListView) view.findViewById(R.id.lv_white_list_choose);
        tipView = (TextView) view.findViewById(R.id.tv_white_list_choose_tip);
        addButton = (Button) view.findViewById(R.id.btn_add_whitelist);
        ignoreButton = (Button) view.findViewById(R.id.btn_whitelist_ignore);
        addSelectedButton = (Button) view.findViewById(R.id.btn_whitelist_add);
        addAndIgnoreLayout = (LinearLayout) view.findViewById(R.id.ll_add_and_ignore);
        retryLayout = (LinearLayout) view.findViewById(R.id.ll_whitelist_retry);
        retryButton = (Button) view.findViewById(R.id.btn_get_again);

        titleView.setText(R.string.device_list);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                closePage();
            }
        });

        // The adapter keeps this exact allClients list, so onClientsLoaded refreshes rows by
        // clearing and refilling it and then notifying.
        clientAdapter = new ClientListAdapter(getContext(), allClients);
        clientAdapter.setOnCheckChangedListener(new ClientListAdapter.OnCheckChangedListener() {
            @Override
            public void onCheckChanged(int position, boolean checked) {
                // getSelectedMacs returns an empty string when no row is checked, so the button is
                // enabled only while at least one client is checked.
                addSelectedButton.setEnabled(!TextUtils.isEmpty(getSelectedMacs()));
            }
        });
        clientAdapter.setCheckMode(true);
        clientAdapter.hideLimit();
        whiteListView.setAdapter(clientAdapter);


        addButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                UMengUtils.logEvent(ZLApplication.getInstance(), "WHITELIST_ADD_CLICK_TURN_ON");
                FileLogger.verbose("zj", "AddMac: " + getSelectedMacs());
                // Unlike addSelectedButton, this path sends the MAC string even when nothing is
                // checked.
                enableWhiteList(WhiteListChooseFragment.ENABLE_ON, getSelectedMacs());
            }
        });

        ignoreButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Turns the whitelist on with an empty MAC list, adding no clients.
                enableWhiteList(WhiteListChooseFragment.ENABLE_ON, "");
            }
        });
        addSelectedButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                UMengUtils.logEvent(ZLApplication.getInstance(), "WHITELIST_ADD_CLICK_TURN_ON");
                String macs = getSelectedMacs();
                if (!TextUtils.isEmpty(macs)) {
                    enableWhiteList(WhiteListChooseFragment.ENABLE_ON, macs);
                } else {
                    DeviceUtils.showToast(getContext(), R.string.whitelist_unselected_to_add);
                }
            }
        });

        // allClients is still empty here, so the button starts disabled until a row is checked.
        addSelectedButton.setEnabled(!TextUtils.isEmpty(getSelectedMacs()));
        retryButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Hides the retry bar and restarts from the whitelist load, which in turn triggers
                // the client list load.
                retryLayout.setVisibility(View.GONE);
                presenter.loadWhiteList(WhiteListChooseFragment.STAGE_LOAD);
            }
        });
    }

    @Override
    protected void initData() {
        super.initData();
        presenter = new ClientListPresenter2(this, this);
        presenter.loadWhiteList(WhiteListChooseFragment.STAGE_LOAD);
    }

    /**
     * Nothing is sent unless the user confirms. On confirm it shows a blocking dialog, calls the
     * presenter, and schedules a 4000 ms task that hides the dialog and closes the page if
     * enableSucceeded was set meanwhile. If success arrives while the dialog is still showing,
     * onEmpty leaves the closing to this task.
     */
    private void enableWhiteList(final String enableFlag, final String macList) {
        DialogManager.getInstance().showConfirmDialogDefaultTitle(getContext(), R.string.whitelist_enable_tip, com.quarinor.communitynative.R.string.sure, R.string.cancel, new ConfirmDialog2.ConfirmClickCallback() {
            @Override
            public void onCancel() {
            }

            @Override
            public void onConfirm() {
                UMengUtils.logEvent(ZLApplication.getInstance(), "WHITELIST_TURN_ON");
                showBlockingDialog(R.string.loading);
                presenter.enableWhiteList(enableFlag, macList);
                mainHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        hideLoading();
                        if (enableSucceeded) {
                            closePageAfterEnable();
                        }
                    }
                }, 4000);
            }
        });

    }

    /**
     * Joins the MAC of each checked client with a trailing "|" after every entry. Two checked
     * clients A and B give "A|B|", and none checked gives "".
     */
    private String getSelectedMacs() {
        StringBuilder builder = new StringBuilder("");
        for (Client client : this.allClients) {
            if (client.isChecked()) {
                builder.append(client.getMAC()).append("|");
            }
        }
        return builder.toString();
    }

    public void closePage() {
        // Posts GatedBooleanEvent(false, false) before leaving, whereas closePageAfterEnable posts
        // (true, true).
        EventBus.getDefault().post(new GatedBooleanEvent(false, false));
        FragmentStackUtils.goBack(getActivity());
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Drops the pending close task so it cannot run after the fragment is destroyed.
        mainHandler.removeCallbacksAndMessages(null);
    }

    @Override
    public void onClientsSplit(int resultCode, List<Client> whiteListClients, List<Client> otherClients, int stage) {
        if (stage == WhiteListChooseFragment.STAGE_LOAD) {
            for (Client client : whiteListClients) {
                // One whitelisted client marked as self is enough, so the loop stops at the first
                // match.
                if (client.isSelf()) {
                    selfInWhiteList = true;
                    break;
                }
            }
            this.whiteListClients.clear();
            this.whiteListClients.addAll(whiteListClients);
            this.otherClients.clear();
            this.otherClients.addAll(otherClients);
            // The client list is requested only after whiteListClients is stored, because
            // onClientsLoaded uses it when building the rows.
            presenter.loadClientList();
        }

        if (stage == WhiteListChooseFragment.STAGE_ENABLE) {
            hideLoading();
            // A result code of 1 counts as enabled and reuses the onEmpty success path; any other
            // code shows the failure toast.
            if (resultCode == 1) {
                this.onEmpty();
            } else {
                DeviceUtils.showToast(getContext(), R.string.whitelist_enable_fail);
            }
        }
    }

    @Override
    public void onCode(int their_resp_code) {
        // Code 0 shows the retry bar and code 1 shows a toast; other codes are ignored.
        if (their_resp_code == 0) {
            retryLayout.setVisibility(View.VISIBLE);
        }
        if (their_resp_code == 1) {
            DeviceUtils.showToast(getContext(), "获取信息失败！");
        }
    }

    private void closePageAfterEnable() {
        EventBus.getDefault().post(new GatedBooleanEvent(true, true));
        FragmentStackUtils.goBack(getActivity());
    }

    @Override
    public void onEmpty() {

        // The second event is logged only when at least one client is checked, so enabling with an
        // empty MAC list logs only the first.
        UMengUtils.logEvent(ZLApplication.getInstance(), "WHITELIST_TURN_ON_SUCCESS");
        if (!TextUtils.isEmpty(getSelectedMacs())) {
            UMengUtils.logEvent(ZLApplication.getInstance(), "WHITELIST_ADD_SUCCESS_TURN_ON");
        }
        enableSucceeded = true;
        EventBus.getDefault().post(new BooleanResultEvent(true));
        // While the blocking dialog is showing, the delayed task from enableWhiteList closes the
        // page instead, which avoids closing twice.
        if (!isDialogShowing()) {
            closePageAfterEnable();
        }
    }

    @Override
    public void onFinish() {

        UMengUtils.logEvent(ZLApplication.getInstance(), "WHITELIST_TURN_ON_FAIL");
        if (!TextUtils.isEmpty(getSelectedMacs())) {
            UMengUtils.logEvent(ZLApplication.getInstance(), "WHITELIST_ADD_FAIL_TURN_ON");
        }
        // Clears the flag so the pending delayed task will not close the page, then rechecks the
        // server state through STAGE_ENABLE.
        enableSucceeded = false;
        presenter.loadWhiteList(WhiteListChooseFragment.STAGE_ENABLE);
    }

    @Override
    public void onClientsLoaded(List<Client> clients) {
        allClients.clear();
        allClients.addAll(clients);
        // allClients and whiteListClients go to ClientListManager.excludeClients before the sizes
        // below decide the layout.
        ClientListManager.getInstance().excludeClients(allClients, whiteListClients);
        int newY;
        // When there are both whitelisted clients and clients to show, the tip appears and the
        // list top margin is 50 dp. Otherwise the tip is hidden and the margin is 14 dp.
        if (whiteListClients.size() > 0 && allClients.size() > 0) {
            tipView.setVisibility(View.VISIBLE);
            newY = DeviceUtils.dpToPx(getActivity(), 50);
        } else {
            tipView.setVisibility(View.GONE);
            newY = DeviceUtils.dpToPx(getActivity(), 14);
        }

        // If the device itself is already whitelisted, the add-and-ignore pair is shown; otherwise
        // only addButton is shown.
        addButton.setVisibility(selfInWhiteList ? View.GONE : View.VISIBLE);
        addAndIgnoreLayout.setVisibility(selfInWhiteList ? View.VISIBLE : View.GONE);
        // The cast requires the list's parent to be a FrameLayout.
        FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) whiteListView.getLayoutParams();
        layoutParams.topMargin = newY;
        whiteListView.setLayoutParams(layoutParams);
        clientAdapter.notifyDataSetChanged();
    }

    @Override
    public void onStopped() {
        // A stopped load shows the retry bar, letting the user restart from the whitelist load.
        retryLayout.setVisibility(View.VISIBLE);
    }

    @Override
    public void showLoading(int stringId) {
        showDialog(stringId);
    }

    @Override
    public void updateLoadingTip(int stringId) {
    }

    @Override
    public void hideLoading() {
        dismissDialog();
    }

    /**
     * Adds no behaviour; it exists only to post delayed tasks on the main looper.
     */
    private static class MainHandler extends Handler {
        private MainHandler(Looper looper) {
            super(looper);
        }
    }
}
