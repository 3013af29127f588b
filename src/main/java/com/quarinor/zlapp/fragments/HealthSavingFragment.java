/*
 * Lists the router's power-saving rules and lets the user add, edit and bulk-delete them. On
 * firmware that supports it, the user can also turn the whole feature on or off from a header
 * switch. Loading and toggling go through HealthSavingPresenter and deleting goes through
 * RuleDeletePresenter, and both report back through the view callbacks here. The rules live in
 * healthItems, which the adapter reads directly. Edit mode is shared state between the adapter
 * flag and the visibility of the action-bar views, the delete button and the footer. EventBus
 * reloads the list after a rule is saved and syncs the switch through StatusEvent; registration
 * happens in initData and is undone in onDestroy.
 */
package com.quarinor.zlapp.fragments;

import android.os.Bundle;
import android.os.Handler;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.quarinor.cloud.soho.router.R;
import com.quarinor.zlapp.ZLApplication;
import com.quarinor.zlapp.adapter.HealthSavingAdapter;
import com.quarinor.zlapp.base.BaseFragment;
import com.quarinor.zlapp.configs.RouterSession;
import com.quarinor.zlapp.enums.Status;
import com.quarinor.zlapp.events.HealthRuleSavedEvent;
import com.quarinor.zlapp.events.StatusEvent;
import com.quarinor.zlapp.manager.DialogManager;
import com.quarinor.zlapp.models.router.HealthSavingListGetModel;
import com.quarinor.zlapp.models.router.SettingRouterInfoGetModel;
import com.quarinor.zlapp.models.router.SettingWifiInfoGetModel;
import com.quarinor.zlapp.presenter.HealthSavingPresenter;
import com.quarinor.zlapp.presenter.RuleDeletePresenter;
import com.quarinor.zlapp.presenter.view.HealthSavingView;
import com.quarinor.zlapp.presenter.view.LoadingView;
import com.quarinor.zlapp.presenter.view.RequestCallback;
import com.quarinor.zlapp.utils.DeviceUtils;
import com.quarinor.zlapp.utils.FragmentStackUtils;
import com.quarinor.zlapp.utils.UMengUtils;
import com.quarinor.zlapp.views.ConfirmDialog2;
import com.quarinor.zlapp.views.SettingBar;
import com.quarinor.zlapp.views.SwitchView;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class HealthSavingFragment extends BaseFragment implements SwipeRefreshLayout.OnRefreshListener,
        AdapterView.OnItemClickListener, RequestCallback, HealthSavingView, LoadingView,
        SwitchView.OnSwitchClickListener {

    private SwipeRefreshLayout refreshLayout;
    private ListView listView;
    private HealthSavingAdapter adapter;
    /**
     * The adapter holds this same list, so it is cleared and refilled in place, never replaced.
     * Because of the header, ListView row n shows healthItems.get(n - 1).
     */
    private List<HealthSavingListGetModel.HealthItem> healthItems = new ArrayList<>();
    private HealthSavingPresenter presenter;
    private RuleDeletePresenter deletePresenter;
    private Button deleteButton;
    private View addTimeView;
    private TextView marginTextView;
    private SettingBar healthSettingBar;
    private View headerView;
    /**
     * This is the initial feature state read from the arguments. It stays true when the switch is
     * unsupported, so the rows are then always shown.
     */
    private boolean status = true;
    private LinearLayout noSettingsLayout;
    /**
     * Holds the rule count from the last load or from the last add click. Adding is refused once
     * it reaches 10.
     */
    private int ruleCount = 0;
    /**
     * Decided once in bindViews from the firmware version. It controls whether the header switch
     * exists and which branch most visibility code takes.
     */
    private boolean supportHealthSwitch = false;
    /**
     * Becomes true on the first successful load. It makes hideLoading2 run once and decides how a
     * failed load is shown.
     */
    private boolean loaded = false;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        return initView(inflater.inflate(R.layout.fragment_health_saving, container, false));
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    @Override
    protected void bindViews(View parentView) {
        // Switch support is computed before initHeaderView, which hides the switch based on it.
        // Without router info it stays false.
        SettingWifiInfoGetModel.ResponseBean wifiInfoBean = RouterSession.getInstance().getWifiInfo();
        SettingRouterInfoGetModel.ResponseBean routerInfoBean = RouterSession.getInstance().getRouterInfo();
        if (routerInfoBean != null) {
            String version = routerInfoBean.getSWVER();
            supportHealthSwitch = wifiInfoBean.isSupportHealthSwitch(version);
        } else {
            supportHealthSwitch = false;
        }
        UMengUtils.logEvent(ZLApplication.getInstance(), "HEALTH_PAGE_ENTER");
        super.bindViews(parentView);
        refreshLayout = (SwipeRefreshLayout) parentView.findViewById(R.id.srl);
        listView = (ListView) parentView.findViewById(R.id.lv);
        noSettingsLayout = (LinearLayout) parentView.findViewById(R.id.ll_no_settings);
        deleteButton = (Button) parentView.findViewById(R.id.btn_delete_setting);
        // Header and footer are added here, before initData calls setAdapter.
        initHeaderView();
        initFooterView();
        refreshLayout.setOnRefreshListener(this);
        refreshLayout.setColorSchemeResources(android.R.color.holo_orange_dark,
                android.R.color.holo_green_light,
                android.R.color.holo_orange_light,
                android.R.color.holo_red_light);
    }


    private void initHeaderView() {
        headerView = View.inflate(getActivity(), R.layout.layout_head_health_saving, null);
        // The header stays hidden until onHealthItemsLoaded shows it.
        headerView.setVisibility(View.GONE);
        healthSettingBar = (SettingBar) headerView.findViewById(R.id.sb_health_saving);
        marginTextView = (TextView) headerView.findViewById(R.id.margin_14dp);
        marginTextView.setVisibility(View.VISIBLE);
        if (!supportHealthSwitch) {
            healthSettingBar.hideSwitch();
        }
        listView.addHeaderView(headerView);
    }

    private void initFooterView() {
        addTimeView = View.inflate(getContext(), R.layout.view_add_time_setting, null);
        addTimeView.setOnClickListener(this);
        // The footer's final visibility is decided in initData and after each load.
        addTimeView.setVisibility(View.GONE);
        listView.addFooterView(addTimeView);
    }

    @Override
    protected void initData() {
        super.initData();
        EventBus.getDefault().register(this);
        if (supportHealthSwitch) {
            // With switch support, the caller must pass a boolean "status" argument; a missing key
            // reads as false. A true value is applied as switch status 10, false as 11.
            status = getArguments().getBoolean("status");
            healthSettingBar.applySwitchStatus(status ? 10 : 11);
        } else {
            addTimeView.setVisibility(View.VISIBLE);
        }
        adapter = new HealthSavingAdapter(getActivity(), healthItems);
        // When the feature is off, the adapter starts with its rows hidden.
        if (!status) {
            adapter.hide();
        }
        rightTextView.setText(R.string.finish);
        titleView.setText(R.string.main_health_saving);
        rightAnotherTextView.setText(R.string.edit);
        // With the feature off, the edit, delete and add controls all start hidden.
        if (supportHealthSwitch && !status) {
            rightAnotherTextView.setVisibility(View.GONE);
            deleteButton.setVisibility(View.GONE);
            addTimeView.setVisibility(View.GONE);
        }
        healthSettingBar.setOnSwitchClickListener(this);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(this);
        deleteButton.setOnClickListener(this);
        // Delete stays disabled until onItemClick checks at least one row.
        deleteButton.setEnabled(false);
        presenter = new HealthSavingPresenter(this, this);
        deletePresenter = new RuleDeletePresenter(this, this);
        ZLApplication.getInstance().setControlItems(null);
        // The first load passes true; a pull-to-refresh reload passes false.
        presenter.loadPowerSaveList(true);
    }

    @Override
    public void showLoading(int msgId) {
        showDialog(msgId);
    }

    @Override
    public void updateLoadingTip(int msgId) {

    }

    @Override
    public void hideLoading() {
        dismissDialog();
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            // Entering edit mode swaps back/edit for finish/delete and hides add. It also disables
            // pull-to-refresh, because a reload clears healthItems and would drop the rows being
            // selected.
            case R.id.tv_actionbar_right_another:
                rightAnotherTextView.setVisibility(View.GONE);
                backButton.setVisibility(View.GONE);
                rightTextView.setVisibility(View.VISIBLE);
                addTimeView.setVisibility(View.GONE);
                rightTextView.setText(R.string.finish);
                rightTextView.setEnabled(true);
                deleteButton.setVisibility(View.VISIBLE);
                refreshLayout.setEnabled(false);
                adapter.setEditMode(true);
                break;
            // Leaving edit mode shows the edit button only for a non-empty list, and enables it
            // only while the switch reads on.
            case R.id.tv_actionbar_right:
                refreshLayout.setEnabled(true);
                backButton.setVisibility(View.VISIBLE);
                leftTextView.setVisibility(View.GONE);
                rightTextView.setVisibility(View.GONE);
                deleteButton.setVisibility(View.GONE);
                addTimeView.setVisibility(View.VISIBLE);
                if (healthItems.size() == 0) {
                    rightAnotherTextView.setVisibility(View.GONE);
                } else {
                    rightAnotherTextView.setVisibility(View.VISIBLE);
                    rightAnotherTextView.setEnabled(healthSettingBar.isSwitchOn());
                }
                addTimeView.setVisibility(View.VISIBLE);
                adapter.setEditMode(false);
                break;
            case R.id.btn_delete_setting:
                // Deletion is requested with the num strings of every checked row.
                deletePresenter.deleteRules(getCheckedNums());
                break;
            case R.id.iv_back:
                FragmentStackUtils.goBack(getActivity());
                break;
            case R.id.rl_add_time_setting:
                // The count is taken at click time. For example, 9 rules opens the editor with
                // type 12, while 10 shows the limit toast.
                ruleCount = healthItems.size();
                if (ruleCount < 10) {
                    Bundle bundle = new Bundle();
                    bundle.putInt("type", 12);
                    FragmentStackUtils.pushFragment(getActivity(), R.id.rootView,
                            this, new OperateRuleFragment(), bundle);
                } else {
                    DeviceUtils.showToast(getActivity(), R.string.health_rule_max);
                }
                break;
            case R.id.ll_retry:
                // This is the retry control of the error view shown by onLoadStart before the
                // first success.
                hideReloadView();
                presenter.loadPowerSaveList(true);
                break;
            default:
                break;
        }

    }

    /**
     * Collects the nums of checked rows in list order. A num holding several values joined by "|"
     * is split, so "3|5" adds "3" and "5" and one row can add several entries.
     */
    private List<String> getCheckedNums() {
        List<String> nums = new ArrayList<>();
        for (HealthSavingListGetModel.HealthItem healthItem : healthItems) {
            if (healthItem.isChecked()) {
                if (healthItem.getNum().contains("|")) {
                    String[] array = healthItem.getNum().split("\\|");
                    for (String each : array) {
                        nums.add(each);
                    }
                } else {
                    nums.add(healthItem.getNum());
                }
            }
        }
        return nums;
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(HealthRuleSavedEvent event) {
        // Any HealthRuleSavedEvent reloads the whole list.
        presenter.loadPowerSaveList(true);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(StatusEvent event) {
        // Only acts when the switch exists. The session flag is always updated, but the switch is
        // changed only when the event and the switch agree as tested below. onLoadFail then
        // re-syncs the list and posts a StatusEvent that this method also receives.
        if (supportHealthSwitch) {
            RouterSession.getInstance().setWifiChanged(event.getStatus() == Status.ON);
            if (event.getStatus() == Status.OFF && !healthSettingBar.isSwitchOn()) {
                healthSettingBar.setSwitchStatus(10);
                onLoadFail();
            } else if (event.getStatus() == Status.ON && healthSettingBar.isSwitchOn()) {
                healthSettingBar.setSwitchStatus(11);
                onLoadFail();
            }
        }
    }

    @Override
    public void onRefresh() {
        // The reload waits 500 ms. The Handler is built on the UI thread, so the reload runs there
        // too.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                presenter.loadPowerSaveList(false);
            }
        }, 500);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // position 0 is the header view
        if (position >= 1) {
            HealthSavingListGetModel.HealthItem healthItem = (HealthSavingListGetModel.HealthItem) parent.getAdapter().getItem(position);
            // The row item comes from healthItems, shifted by the header; for example, position 3
            // maps to index 2.
            healthItem = healthItems.get(position - 1);
            if (adapter.isEditMode()) {
                // In edit mode a tap toggles the row's check, and delete stays enabled exactly
                // while some row is checked.
                healthItem.setChecked(!healthItem.isChecked());
                if (getCheckedItems().size() == 0) {
                    deleteButton.setEnabled(false);
                } else {
                    deleteButton.setEnabled(true);
                }
                adapter.notifyDataSetChanged();
            } else {
                // Outside edit mode a tap opens the rule editor with the item and type 13.
                Bundle bundle = new Bundle();
                bundle.putSerializable("healthItem", healthItem);
                bundle.putInt("type", 13);
                FragmentStackUtils.pushFragment(getActivity(), R.id.rootView,
                        this, new OperateRuleFragment(), bundle);
            }
        }
    }

    private List<HealthSavingListGetModel.HealthItem> getCheckedItems() {
        List<HealthSavingListGetModel.HealthItem> checkedList = new ArrayList<>();
        for (HealthSavingListGetModel.HealthItem healthItem : healthItems) {
            if (healthItem.isChecked()) {
                checkedList.add(healthItem);
            }
        }
        return checkedList;
    }


    @Override
    public void onHealthItemsLoaded(List<HealthSavingListGetModel.HealthItem> items) {
        // Only the first successful load removes the initial loading view.
        if (!loaded) {
            loaded = true;
            hideLoading2();
        }
        refreshLayout.setRefreshing(false);
        headerView.setVisibility(View.VISIBLE);
        // With the feature off, only the edit button is hidden. Otherwise the footer shows, plus
        // the edit button or, in edit mode, the delete button.
        if (!healthSettingBar.isSwitchOn() && supportHealthSwitch) {
            rightAnotherTextView.setVisibility(View.GONE);
        } else {
            addTimeView.setVisibility(View.VISIBLE);
            if (!adapter.isEditMode()) {
                rightAnotherTextView.setVisibility(View.VISIBLE);
            } else {
                deleteButton.setVisibility(View.VISIBLE);
            }
        }
        noSettingsLayout.setVisibility(View.GONE);
        // The old rows are cleared and the adapter notified before the new rows are merged in.
        healthItems.clear();
        adapter.notifyDataSetChanged();
        // A null or empty result becomes an empty list, hides the edit button and clears the
        // app-wide copy. The copy is then set again below from healthItems.
        if (items == null || items.size() == 0) {
            rightAnotherTextView.setVisibility(View.GONE);
            ZLApplication.getInstance().setHealthItems(null);
            items = new ArrayList<>();
        }
        // Counts the items as received, before mergeHealthItems.
        ruleCount = items.size();
        healthItems.addAll(presenter.mergeHealthItems(items));
        ZLApplication.getInstance().setHealthItems(healthItems);
        // The margin is hidden only when the switch is visible and off.
        if (healthSettingBar.isSwitchVisible() && !healthSettingBar.isSwitchOn()) {
            marginTextView.setVisibility(View.GONE);
        } else {
            marginTextView.setVisibility(View.VISIBLE);
        }
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onLoadStart() {
        // Before any success this shows the full error view with retry. Afterwards the current
        // list stays and only the margin is adjusted.
        if (!loaded) {
            showErrorInfo(R.string.load_fail_retry);
        } else if (healthSettingBar.isSwitchVisible() && !healthSettingBar.isSwitchOn()) {
            marginTextView.setVisibility(View.GONE);
        } else {
            marginTextView.setVisibility(View.VISIBLE);
        }
        refreshLayout.setRefreshing(false);
        DeviceUtils.showToast(getActivity(), "获取绿色节能规则失败");
    }

    @Override
    public void onLoadFail() {
        // Without switch support this does nothing.
        if (supportHealthSwitch) {
            // Re-enables the switch that exitEditMode disabled. Rows and controls then follow the
            // switch's current reading.
            healthSettingBar.setEnabled(true);
            if (healthSettingBar.isSwitchOn()) {
                adapter.show();
                DeviceUtils.showToast2(getView(),"已经开启节能模式");
                addTimeView.setVisibility(View.VISIBLE);
                rightAnotherTextView.setVisibility(View.VISIBLE);
                marginTextView.setVisibility(View.VISIBLE);
            } else {
                adapter.hide();
                DeviceUtils.showToast2(getView(),"已经关闭节能模式");
                addTimeView.setVisibility(View.GONE);
                rightAnotherTextView.setVisibility(View.GONE);
                marginTextView.setVisibility(View.GONE);
            }
            if (healthItems == null || healthItems.isEmpty()) {
                rightAnotherTextView.setVisibility(View.GONE);
            }
            refreshLayout.setRefreshing(false);
            // Posts OFF when the switch reads on and ON when it reads off.
            EventBus.getDefault().post(new StatusEvent(healthSettingBar.isSwitchOn() ? Status.OFF : Status.ON));
        }
    }

    @Override
    public void onRefresh4() {
        healthSettingBar.setEnabled(true);
        // The branches are the reverse of onLoadFail: rows and controls are hidden when the switch
        // reads on and shown when it reads off.
        if (healthSettingBar.isSwitchOn()) {
            adapter.hide();
            addTimeView.setVisibility(View.GONE);
            addTimeView.setVisibility(View.GONE);
            rightAnotherTextView.setVisibility(View.GONE);
            marginTextView.setVisibility(View.GONE);
        } else {
            adapter.show();
            addTimeView.setVisibility(View.VISIBLE);
            rightAnotherTextView.setVisibility(View.VISIBLE);
        }
        if (healthItems == null || healthItems.isEmpty()) {
            rightAnotherTextView.setVisibility(View.GONE);
        }
        refreshLayout.setRefreshing(false);
        // Flips the switch, on to 11 and off to 10. The event below is computed from whatever
        // isSwitchOn reports after that.
        healthSettingBar.setSwitchStatus(healthSettingBar.isSwitchOn() ? 11 : 10);
        EventBus.getDefault().post(new StatusEvent(healthSettingBar.isSwitchOn() ? Status.OFF : Status.ON));
    }

    @Override
    public void onRequestFailed() {
        DeviceUtils.showToast(getActivity(), "删除绿色节能规则成功");
        UMengUtils.logEvent(ZLApplication.getInstance(), "HEALTH_RULE_DELETE_SUCCESS");
        List<HealthSavingListGetModel.HealthItem> checkedItems = getCheckedItems();
        // Checked rows are removed by identity. The break stops the inner loop right after remove,
        // so the for-each never goes on over the changed list, which would throw
        // ConcurrentModificationException.
        for (HealthSavingListGetModel.HealthItem checkedItem : checkedItems) {
            for (HealthSavingListGetModel.HealthItem item : healthItems) {
                if (checkedItem == item) {
                    healthItems.remove(item);
                    break;
                }
            }
        }
        // Restores the normal, non-edit layout before reloading from the router.
        backButton.setVisibility(View.VISIBLE);
        leftTextView.setVisibility(View.GONE);
        rightTextView.setVisibility(View.GONE);
        deleteButton.setVisibility(View.GONE);
        deleteButton.setEnabled(false);
        if (healthItems.size() == 0) {
            rightAnotherTextView.setVisibility(View.GONE);
        } else {
            rightAnotherTextView.setVisibility(View.VISIBLE);
            rightAnotherTextView.setEnabled(healthSettingBar.isSwitchOn());
        }
        addTimeView.setVisibility(View.VISIBLE);
        adapter.setEditMode(false);
        refreshLayout.setEnabled(true);
        presenter.loadPowerSaveList(true);
    }

    @Override
    public void onRequestDone() {
        UMengUtils.logEvent(ZLApplication.getInstance(), "HEALTH_RULE_DELETE_FAIL");
        DeviceUtils.showToast(getActivity(), "删除绿色节能规则失败");
    }

    @Override
    public void onSwitchClick(SwitchView swv) {
        // Disables the switch until onLoadFail or onRefresh4 enables it again. A checked switch
        // requests OFF; otherwise it requests ON.
        exitEditMode();
        if (swv.isChecked()) {
            presenter.toggleSignalEnhancement(Status.OFF);
        } else {
            presenter.toggleSignalEnhancement(Status.ON);
        }
    }

    private void exitEditMode() {
        healthSettingBar.setEnabled(false);
        // Leaves edit mode only if it is active, restoring the back button.
        if (adapter.isEditMode()) {
            adapter.setEditMode(false);
            leftTextView.setVisibility(View.GONE);
            rightTextView.setVisibility(View.GONE);
            deleteButton.setVisibility(View.GONE);
            backButton.setVisibility(View.VISIBLE);
        }
        // While the switch reads on, the edit and add controls are hidden.
        if (healthSettingBar.isSwitchOn()) {
            rightAnotherTextView.setVisibility(View.GONE);
            addTimeView.setVisibility(View.GONE);
        }
    }

    private void showCloseWallDialog() {
        // Cancel puts the switch back to status 11. Confirm leaves edit mode and requests ON.
        DialogManager.getInstance().showConfirmDialogById(getContext(),
                R.string.active_health_will_close_wall_through,
                new ConfirmDialog2.ConfirmClickCallback() {
                    @Override
                    public void onCancel() {
                        healthSettingBar.setSwitchStatus(11);
                    }

                    @Override
                    public void onConfirm() {
                        exitEditMode();
                        presenter.toggleSignalEnhancement(Status.ON);
                    }
                });
    }

}
