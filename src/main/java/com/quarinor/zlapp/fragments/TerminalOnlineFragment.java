/*
 * Shows and changes the router's device online report: whether it is on and which notification
 * mode is used. When the concern mode is active, it also shows and edits the list of clients in
 * that mode. initData loads the client list and the switch state. onStateChanged then loads the
 * mode, and onSecondValue turns the router's zero-based mode into a local index one higher, e.g.
 * "2" becomes modeConcern. Choosing an option calls setFeatureEnabled and keeps pendingMode.
 * onReset sends pendingMode minus one to setOnlineMode, and onTop makes pendingMode the current
 * mode. The concern list is built from allClients and concernMacs, removals use setConcernList
 * with "0", and additions come back through ConcernListChangedEvent.
 */
package com.quarinor.zlapp.fragments;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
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
import com.quarinor.zlapp.configs.RouterSession;
import com.quarinor.zlapp.events.ConcernListChangedEvent;
import com.quarinor.zlapp.events.FunctionStateEvent;
import com.quarinor.zlapp.presenter.ClientListLoader;
import com.quarinor.zlapp.presenter.DeviceReportPresenter;
import com.quarinor.zlapp.presenter.OnlineModeLoader;
import com.quarinor.zlapp.presenter.view.ClientListCallback;
import com.quarinor.zlapp.presenter.view.LoadingView;
import com.quarinor.zlapp.presenter.view.ToggleStateCallback;
import com.quarinor.zlapp.presenter.view.ValueCallback2;
import com.quarinor.zlapp.manager.ClientListManager;
import com.quarinor.zlapp.manager.DialogManager;
import com.quarinor.zlapp.models.custom.Client;
import com.quarinor.zlapp.models.custom.FunctionModule;
import com.quarinor.zlapp.utils.AppPreferences;
import com.quarinor.zlapp.utils.DeviceUtils;
import com.quarinor.zlapp.utils.FragmentStackUtils;
import com.quarinor.zlapp.utils.StringUtils2;
import com.quarinor.zlapp.utils.UMengUtils;
import com.quarinor.zlapp.views.AddTimeSettingBtnView;
import com.quarinor.zlapp.views.ConfirmDialog2;
import com.quarinor.zlapp.views.ListViewInScrollView;
import com.quarinor.zlapp.views.OptionsCircleCornerView;
import com.quarinor.zlapp.views.SettingBar;
import com.quarinor.zlapp.manager.LocationPermissionManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class TerminalOnlineFragment extends BaseFragment implements LoadingView, ClientListCallback, ValueCallback2,
        ToggleStateCallback {
    /**
     * Request code for the app settings screen; onActivityResult uses it to check location again
     * and retry turning the report on.
     */
    public static final int REQUEST_OPEN_SETTINGS = 9902;

    /**
     * Local mode indexes; they match the first four entries of modeLabels and MODE_KEYS, and the
     * router's mode values are these minus one.
     */
    private final int modeNone = 0;
    private final int modeAll = 1;
    private final int modeFamily = 2;
    private final int modeConcern = 3;

    /**
     * The on/off choice last requested from the options; onReset reads it to decide whether to go
     * on and set a mode or show the closed state.
     */
    private boolean featureEnabled;
    /**
     * Option index chosen but not yet confirmed; it only becomes currentMode in onTop.
     */
    private int pendingMode;
    /**
     * Mode last shown as confirmed; onSave shows it again when a change fails, and onError uses it
     * to decide whether the concern section is shown.
     */
    private int currentMode;

    /**
     * Analytics values indexed by local mode, so MODE_KEYS[pendingMode] names the mode chosen.
     */
    private static String[] MODE_KEYS = new String[]{"NONOTICE", "ALLNOTICE", "FAMILY",
            "ATTENTION",};

    private SettingBar modeBar;
    private OptionsCircleCornerView optionsView;
    private List<String> modeLabels = new ArrayList<>();
    private TextView concernTitle;
    private ListViewInScrollView concernList;
    private Button removeButton;
    private AddTimeSettingBtnView addDeviceButton;

    private DeviceReportPresenter switchPresenter;
    private OnlineModeLoader modePresenter;
    private ClientListLoader concernPresenter;

    /**
     * Rows shown by deviceAdapter; rebuilt in place by rebuildConcernClients so the adapter keeps
     * the same list instance.
     */
    private List<Client> concernClients = new ArrayList<>();
    private ClientListAdapter deviceAdapter;
    /**
     * Every client from the last client list load, used to fill concern rows with full client
     * data.
     */
    private List<Client> allClients = new ArrayList<>();
    /**
     * MACs from the last concern list result, trimmed, with blanks left out.
     */
    private List<String> concernMacs = new ArrayList<>();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_terminal_online, container, false);
        return initView(view);
    }

    @Override
    protected void bindViews(View view) {
        super.bindViews(view);
        modeBar = (SettingBar) view.findViewById(R.id.sb_device_online_report);
        optionsView = (OptionsCircleCornerView) view.findViewById(R.id.options_view_terminal_online);
        concernTitle = (TextView) view.findViewById(R.id.tv_terminal_online_concern_title);
        concernList = (ListViewInScrollView) view.findViewById(R.id.lvisv_terminal_online_concern_list);
        removeButton = (Button) view.findViewById(R.id.btn_remove_concern_list);

        titleView.setText(R.string.device_online_report);
        rightTextView.setText(R.string.edit);
        rightTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Edit mode is kept only as rightTextView's text: while it reads R.string.edit the
                // list is in browse mode, so a tap passes false and enters edit mode, and when the
                // text is finish it passes true and returns to browse mode.
                updateEditMode(!getResources().getString(R.string.edit).equals(rightTextView.getText()));
                if (!getResources().getString(R.string.edit).equals(rightTextView.getText())) {
                    // Entering edit mode clears all check flags, so no row starts out marked for
                    // removal.
                    uncheckAll();
                }
            }
        });

        // Check mode stays off until updateEditMode turns it on, so rows are not checkable while
        // browsing.
        deviceAdapter = new ClientListAdapter(getContext(), concernClients);
        deviceAdapter.setOnCheckChangedListener(new ClientListAdapter.OnCheckChangedListener() {
            @Override
            public void onCheckChanged(int position, boolean isChecked) {
                removeButton.setEnabled(!TextUtils.isEmpty(getCheckedMacs()));
            }
        });
        deviceAdapter.hideLimit();
        concernList.setAdapter(deviceAdapter);

        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                handleBack();
            }
        });

        // Shows the closed label until the switch state and the mode have loaded.
        modeBar.setDetailResult(getResources().getString(R.string.device_online_report_mode_close));

        modeBar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                optionsView.show();
            }
        });

        removeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                UMengUtils.logEvent(ZLApplication.getInstance(), "WIFI_CONN_NOTICE_ATTENTION_DELETE");
                // "0" removes the checked MACs; onEmpty then reloads the concern list.
                concernPresenter.setConcernList("0", getCheckedMacs());
            }
        });
        // Nothing is checked yet, so the remove button starts disabled.
        removeButton.setEnabled(!TextUtils.isEmpty(getCheckedMacs()));

        setupModeOptions();
        setupAddFooter();
    }

    @Override
    protected void initData() {
        super.initData();
        UMengUtils.logEvent(ZLApplication.getInstance(), "WIFI_CONN_NOTICE_PAGE_ENTER");
        // Registration must happen before ConcernListChangedEvent can arrive from the choose
        // screen; onDestroyView unregisters it.
        EventBus.getDefault().register(this);
        FunctionStateEvent event = null;
        // The new-feature flag is cleared once, on first entry, and the event tells other parts of
        // the app that this function is no longer new.
        if (AppPreferences.getInstance().isOnlineReportNew()) {
            event = new FunctionStateEvent(FunctionModule.FunctionType.DeviceOnlineReport, false);
            EventBus.getDefault().post(event);
            AppPreferences.getInstance().setOnlineReportNew(false);
        }
        switchPresenter = new DeviceReportPresenter(this, this);
        modePresenter = new OnlineModeLoader(this, this);
        concernPresenter = new ClientListLoader(this, this);


        // The client list and the switch state load independently; onClientsLoaded and onError
        // each rebuild the concern rows, so they come out complete whichever result arrives last.
        concernPresenter.loadClientList();
        switchPresenter.loadOnlineReport();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        EventBus.getDefault().unregister(this);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Reached after the user returns from openAppSettings; if location is now enabled, the
        // report is turned on as if the option had been chosen again.
        if (requestCode == REQUEST_OPEN_SETTINGS) {
            if (LocationPermissionManager.getInstance().isLocationEnabled(getActivity())) {
                switchPresenter.setOnlineReport(true);
                showLoading(R.string.setting_network_type);
            }
        }
    }

    private void setupModeOptions() {
        modeLabels.add(getResources().getString(R.string.device_online_report_mode_close));
        modeLabels.add(getResources().getString(R.string.device_online_report_mode_all));
        modeLabels.add(getResources().getString(R.string.device_online_report_mode_family_ignore));
        modeLabels.add(getResources().getString(R.string.device_online_report_mode_concern));
        // The fifth label is cancel, at index 4, one past the last mode index.
        modeLabels.add(getResources().getString(R.string.cancel));


        optionsView.setOptions(modeLabels);
        optionsView.setOnOptionItemClickListener(new OptionsCircleCornerView.OnOptionItemClickListener() {
            @Override
            public void onOptionClicked(int position) {
                // Only real modes at indexes 0 to 3 are logged; cancel at index 4 is not.
                if (position < 4) {
                    HashMap<String, String> eventParams = new HashMap<>();
                    eventParams.put("MODE", MODE_KEYS[position]);
                    UMengUtils.logEvent(ZLApplication.getInstance(), "WIFI_CONN_NOTICE_MODE_CHOOSE", eventParams);
                }
                // Any option, including cancel, leaves edit mode first.
                if (!getResources().getString(R.string.edit).equals(rightTextView.getText())) {
                    updateEditMode(!getResources().getString(R.string.edit).equals(rightTextView.getText()));
                }
                if (position == 0) {
                    setFeatureEnabled(false);
                } else if (position < modeLabels.size() - 1) {
                    setFeatureEnabled(true);
                    setPendingMode(position);
                }
            }
        });
    }

    private void setupAddFooter() {
        LinearLayout footerLayout = new LinearLayout(getActivity());
        addDeviceButton = new AddTimeSettingBtnView(getActivity());
        addDeviceButton.setTitleText(getResources().getString(R.string.add_device));
        addDeviceButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Pushes the choose screen over this one, so that screen's goBack returns here.
                FragmentStackUtils.pushFragment(getActivity(), R.id.rootView, TerminalOnlineFragment.this,
                        new TerminalOnlineChooseFragment(), null);
            }
        });
        footerLayout.addView(addDeviceButton);
        concernList.addFooterView(footerLayout);
    }

    private void updateEditMode(boolean isChecked) {
        // isChecked true means browse mode: the edit label, the add footer shown, the remove
        // button hidden and checkboxes off; false gives edit mode with the opposite state.
        rightTextView.setText(isChecked ? R.string.edit : R.string.finish);
        removeButton.setVisibility(isChecked ? View.GONE : View.VISIBLE);
        addDeviceButton.setVisibility(isChecked ? View.VISIBLE : View.GONE);
        deviceAdapter.setCheckMode(!isChecked);
        deviceAdapter.notifyDataSetChanged();
    }

    private void uncheckAll() {
        for (Client item : concernClients) {
            item.setChecked(false);
        }
    }

    private String getCheckedMacs() {
        StringBuilder stringBuilder = new StringBuilder("");
        // Same comma join as on the choose screen, e.g. "AA,BB"; an empty string disables
        // removeButton.
        for (Client item : concernClients) {
            if (item.isChecked()) {
                if (stringBuilder.length() > 0) {
                    stringBuilder.append(",");
                }
                stringBuilder.append(item.getMAC());
            }
        }
        return stringBuilder.toString();
    }

    private void setFeatureEnabled(boolean enabled) {
        featureEnabled = enabled;
        // Turning the report off needs no location check and shows no loading dialog.
        if (!featureEnabled) {
            switchPresenter.setOnlineReport(featureEnabled);
        } else if (LocationPermissionManager.getInstance().isLocationEnabled(getActivity())) {
            switchPresenter.setOnlineReport(featureEnabled);
            showLoading(R.string.setting_network_type);
        } else {
            // Location is off, so the report is not changed here; confirming opens the app
            // settings, and onActivityResult retries after the user returns.
            DialogManager.getInstance().showConfirmDialogDefaultTitle(getActivity(),
                    R.string.device_online_report_setting_tip, R.string.setting, R.string.cancel,
                    new ConfirmDialog2.ConfirmClickCallback() {
                        @Override
                        public void onCancel() {

                        }

                        @Override
                        public void onConfirm() {
                            openAppSettings();
                        }
                    });
        }
    }

    private void setPendingMode(int index) {
        pendingMode = index;
    }

    private void showMode(int index) {
        String mode = "";
        String tip = "";
        // Any value outside 0 to 3 falls through to the closed label, e.g. a router value of "5"
        // becomes 6 and is shown as closed.
        switch (index) {
            case modeNone:
                mode = getResources().getString(R.string.device_online_report_mode_close);
                tip = getResources().getString(R.string.empty);
                break;
            case modeAll:
                mode = getResources().getString(R.string.device_online_report_mode_all);
                tip = getResources().getString(R.string.empty);
                break;
            case modeFamily:
                mode = getResources().getString(R.string.device_online_report_mode_family_ignore);
                tip = getResources().getString(R.string.device_online_report_mode_family_ignore_tip);
                break;
            case modeConcern:
                mode = getResources().getString(R.string.device_online_report_mode_concern);
                tip = getResources().getString(R.string.device_online_report_mode_concern_tip);
                break;
            default:
                mode = getResources().getString(R.string.device_online_report_mode_close);
                tip = getResources().getString(R.string.empty);
                break;
        }
        modeBar.setDetailResult(mode);
        modeBar.setTip(tip);
    }

    private void openAppSettings() {
        Intent intent = new Intent();
        // From Gingerbread on, the standard app details action is used with a package: URI; older
        // systems open the Settings app's installed-app screen by class name with the package name
        // as an extra.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD) {
            intent.setAction("android.settings.APPLICATION_DETAILS_SETTINGS");
            Uri uri = Uri.fromParts("package", getActivity().getPackageName(), null);
            intent.setData(uri);
        } else { // 2.2 or before
            intent.setAction(Intent.ACTION_VIEW);

            intent.setClassName("com.android.settings", "com.android.settings.InstalledAppDetails");
            intent.putExtra("com.android.settings.ApplicationPkgName", getActivity().getPackageName());
        }
        startActivityForResult(intent, REQUEST_OPEN_SETTINGS);
    }

    public void handleBack() {
        // The edit label is only visible in concern mode; when it shows finish, back leaves edit
        // mode instead of closing the screen.
        if (rightTextView.getVisibility() == View.VISIBLE) {
            if (!getResources().getString(R.string.edit).equals(rightTextView.getText())) {
                // edit state, change to browse state.
                updateEditMode(!getResources().getString(R.string.edit).equals(rightTextView.getText()));
            } else {
                FragmentStackUtils.goBack(getActivity());
            }
        } else {
            FragmentStackUtils.goBack(getActivity());
        }
    }

    private void setConcernVisibility(int visibility) {
        concernTitle.setVisibility(visibility);
        concernList.setVisibility(visibility);
    }

    /**
     * Called with the current state of the device online report switch.
     */
    @Override
    public void onStateChanged(boolean on) {
        // The mode is assumed to be all until loadOnlineMode returns the real one through
        // onSecondValue; even with the report on, a location warning is still shown if location is
        // disabled.
        if (on) {
            currentMode = modeAll;
            modePresenter.loadOnlineMode();
            if (!LocationPermissionManager.getInstance().isLocationEnabled(getActivity())) {
                DialogManager.getInstance().showConfirmDialogDefaultTitle(getActivity(),
                        R.string.device_online_report_setting_tip, R.string.setting, R.string.cancel,
                        new ConfirmDialog2.ConfirmClickCallback() {
                            @Override
                            public void onCancel() {

                            }

                            @Override
                            public void onConfirm() {
                                openAppSettings();
                            }
                        });
            }
        } else {
            // The switch is off, so the mode is shown as closed without loading the mode.
            hideLoading();
            currentMode = modeNone;
            showMode(currentMode);
        }
    }

    /**
     * Called when the switch state could not be loaded.
     */
    @Override
    public void onResumed() {
        // The failure is only shown in debug mode; otherwise it is silent.
        if (RouterSession.isDebugMode()) {
            DeviceUtils.showToast(getActivity(), "获取开关信息失败！");
        }
    }

    @Override
    public void onReset() {
        if (featureEnabled) {
            // Converts the local index to the router's value, e.g. pendingMode modeConcern (3) is
            // sent as "2".
            modePresenter.setOnlineMode(String.valueOf(pendingMode - 1));
        } else {
            HashMap<String, String> eventParams = new HashMap<>();
            eventParams.put("MODE", MODE_KEYS[0]);
            UMengUtils.logEvent(ZLApplication.getInstance(), "WIFI_CONN_NOTICE_MODE_CHOOSE_SUCCESS", eventParams);

            showMode(modeNone);
            // The closed state also hides the edit label and the whole concern section.
            rightTextView.setVisibility(View.GONE);
            setConcernVisibility(View.GONE);
        }
    }

    @Override
    public void onSave() {
        hideLoading();
        // Shows the last confirmed mode again, because the chosen one was not applied.
        showMode(currentMode);
        DeviceUtils.showToast(getActivity(), R.string.device_online_report_change_mode_fail);
    }

    @Override
    public void onTop() {
        HashMap<String, String> eventParams = new HashMap<>();
        // pendingMode is at least 1 here, because only indexes 1 to 3 set it.
        eventParams.put("MODE", MODE_KEYS[pendingMode]);
        UMengUtils.logEvent(ZLApplication.getInstance(), "WIFI_CONN_NOTICE_MODE_CHOOSE_SUCCESS", eventParams);
        if (modeConcern == (pendingMode)) {
            currentMode = pendingMode;
            showMode(currentMode);
            // In concern mode the loading dialog stays up until the concern list result in onError
            // hides it.
            concernPresenter.loadConcernList();
            setConcernVisibility(View.VISIBLE);
        } else {
            currentMode = pendingMode;
            showMode(pendingMode);
            hideLoading();
            rightTextView.setVisibility(View.GONE);
            setConcernVisibility(View.GONE);
        }
    }

    @Override
    public void onFirstValue(String value) {
        DeviceUtils.showToast(getActivity(), R.string.device_online_report_change_mode_fail);
    }

    @Override
    public void onSecondValue(String value) {
        // The router's value is zero-based, so 0 becomes modeAll and 2 becomes modeConcern.
        currentMode = StringUtils2.parseIntSafe(value) + 1;
        showMode(currentMode);
        if (modeConcern == currentMode) {
            concernPresenter.loadConcernList();
        } else {
            hideLoading();
            setConcernVisibility(View.GONE);
        }
    }

    @Override
    public void onBottom() {
        hideLoading();
        // Shows the closed state and closes the loading dialog.
        showMode(modeNone);
    }

    @Override
    public void onEmpty() {
        UMengUtils.logEvent(ZLApplication.getInstance(), "WIFI_CONN_NOTICE_ATTENTION_DELETE_SUCCESS");
        // After a removal the list is loaded again from the router instead of being edited
        // locally.
        concernPresenter.loadConcernList();
    }

    @Override
    public void onFinish() {

    }

    @Override
    public void onError(String value) {
        hideLoading();
        concernMacs.clear();
        // value.trim() is called on value directly, and blank entries such as those from "a,,b"
        // are skipped.
        if (!TextUtils.isEmpty(value.trim())) {
            String[] macList = value.split(",");
            for (String macStr : macList) {
                if (!TextUtils.isEmpty(macStr.trim())) {
                    concernMacs.add(macStr.trim());
                }
            }
        }
        rebuildConcernClients();
        deviceAdapter.notifyDataSetChanged();

        // The edit label and the concern section are shown only when the confirmed mode is
        // concern.
        rightTextView.setVisibility(currentMode == modeConcern ? View.VISIBLE : View.GONE);
        setConcernVisibility(currentMode == modeConcern ? View.VISIBLE : View.GONE);
        // Recomputed because rebuilt rows may not include the ones that were checked before.
        removeButton.setEnabled(!TextUtils.isEmpty(getCheckedMacs()));
        // With no concern rows left there is nothing to edit, so edit mode is left and its label
        // is hidden.
        if (concernClients.size() == 0) {
            if (!getResources().getString(R.string.edit).equals(rightTextView.getText())) {
                updateEditMode(!getResources().getString(R.string.edit).equals
                        (rightTextView.getText()));
            }
            rightTextView.setVisibility(View.GONE);
        }
    }

    @Override
    public void onStopped() {
        hideLoading();
        DeviceUtils.showToast(getContext(), R.string.device_online_report_get_concern_fail);
    }

    private void rebuildConcernClients() {
        concernClients.clear();
        boolean found = false;
        // Each concern MAC becomes one row, in concernMacs order before sorting; repeated MACs
        // give repeated rows.
        for (String item : concernMacs) {
            for (Client client : allClients) {
                // Matching ignores case; the first client found is used.
                if (item.equalsIgnoreCase(client.getMAC())) {
                    concernClients.add(client);
                    found = true;
                    break;
                }
            }
            if (!found) {
                // A MAC with no loaded client still gets a row built from the MAC alone, e.g. MACs
                // [A, B] with only A loaded give A's client row and a MAC-only row for B.
                concernClients.add(Client.createClientByMac(item));
            } else {
                // Reset for the next MAC, since found is shared across the outer loop.
                found = false;
            }
        }
        // Rows are reordered by online state after matching, so the list order can differ from
        // concernMacs order.
        ClientListManager.getInstance().sortByOnline(concernClients);
    }

    @Override
    public void onClientsLoaded(List<Client> list) {
        // Copied into this fragment's own list, and the concern rows are rebuilt at once in case
        // the concern MACs arrived first.
        allClients.clear();
        allClients.addAll(list);
        rebuildConcernClients();
        deviceAdapter.notifyDataSetChanged();
    }

    @Override
    public void onPaused() {
        DeviceUtils.showToast(getContext(), R.string.device_online_report_get_concern_fail);
    }

    @Override
    public void showLoading(int msgId) {
        showDialog(msgId);
    }

    @Override
    public void updateLoadingTip(int strId) {

    }

    @Override
    public void hideLoading() {
        dismissDialog();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(ConcernListChangedEvent event) {
        // Sent by the choose screen after an addition; the dialog shows until onError or onStopped
        // closes it.
        showLoading(R.string.loading);
        concernPresenter.loadConcernList();
    }
}
