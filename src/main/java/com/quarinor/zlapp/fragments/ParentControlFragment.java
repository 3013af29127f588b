/*
 * Shows parental-control rules grouped by client MAC. A header switch turns the feature on or off,
 * a footer button opens ParentClientListFragment to add a device, and an edit mode deletes whole
 * groups. ParentControlPresenter delivers rules to onControlListLoaded, which merges them into
 * controlItems, publishes them through ZLApplication and regroups them into clientRules for
 * ParentControlAdapter. Switch changes come back through onEmpty or onRetry, and deletions go
 * through RuleDeletePresenter back to onRequestDone or onRequestFailed. A ControlItemListEvent or
 * a swipe triggers a reload.
 */
package com.quarinor.zlapp.fragments;

import android.os.Bundle;
import android.os.Handler;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.quarinor.cloud.soho.router.R;
import com.quarinor.zlapp.ZLApplication;
import com.quarinor.zlapp.adapter.ParentControlAdapter;
import com.quarinor.zlapp.base.BaseFragment;
import com.quarinor.zlapp.configs.RouterSession;
import com.quarinor.zlapp.events.ControlItemListEvent;
import com.quarinor.zlapp.presenter.view.RequestView;
import com.quarinor.zlapp.presenter.view.LoadingView;
import com.quarinor.zlapp.presenter.view.ParentControlListView;
import com.quarinor.zlapp.presenter.RuleDeletePresenter;
import com.quarinor.zlapp.presenter.ParentControlPresenter;
import com.quarinor.zlapp.models.custom.BundleObj;
import com.quarinor.zlapp.models.custom.Client;
import com.quarinor.zlapp.models.router.ParentControlListGetModel.ControlItem;
import com.quarinor.zlapp.utils.DeviceUtils;
import com.quarinor.zlapp.utils.FragmentStackUtils;
import com.quarinor.zlapp.utils.UMengUtils;
import com.quarinor.zlapp.views.AddTimeSettingBtnView;
import com.quarinor.zlapp.views.SettingBar;
import com.quarinor.zlapp.views.SwitchView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public class ParentControlFragment extends BaseFragment implements SwipeRefreshLayout.OnRefreshListener,
        AdapterView.OnItemClickListener, RequestView, LoadingView, ParentControlListView, SwitchView.OnSwitchClickListener {

    private View headerView;
    private SettingBar ruleSwitchBar;
    private ListView listView;
    private SwipeRefreshLayout swipeRefreshLayout;

    private Button deleteButton;
    private ParentControlAdapter ruleAdapter;
    private TextView deviceLabel;
    /**
     * Footer button; it stays hidden until a load shows the feature enabled.
     */
    private AddTimeSettingBtnView addButton;
    // 原始规则项
    private List<ControlItem> controlItems = new ArrayList<>();
    // 按设备分组后的规则项
    private LinkedHashMap<Client, List<ControlItem>> clientRules = new LinkedHashMap<>();

    private ParentControlPresenter controlPresenter;
    private RuleDeletePresenter deletePresenter;
    /**
     * Becomes true on the first successful load. Before that, a failure shows the full-page error
     * view instead of only a toast.
     */
    private boolean loaded = false;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_parent_control, container, false);
        return initView(view);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    @Override
    protected void bindViews(View view) {
        UMengUtils.logEvent(ZLApplication.getInstance(), "PARENT_PAGE_ENTER");
        super.bindViews(view);
        swipeRefreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.srl);
        listView = (ListView) view.findViewById(R.id.lv);
        deleteButton = (Button) view.findViewById(R.id.btn_delete_setting);
        // Header and footer are added here, before initData sets the adapter. The header takes
        // list position 0, which onItemClick skips.
        initHeader();
        initFooter();
    }

    private void initHeader() {
        headerView = View.inflate(getActivity(), R.layout.layout_head_parent_control, null);

        ruleSwitchBar = (SettingBar) headerView.findViewById(R.id.sb_parent_control);
        deviceLabel = (TextView) headerView.findViewById(R.id.tv_device_label);
        deviceLabel.setVisibility(View.VISIBLE);
        // The header stays hidden until onControlListLoaded reveals it.
        headerView.setVisibility(View.GONE);
        listView.addHeaderView(headerView);

        swipeRefreshLayout.setOnRefreshListener(this);
        swipeRefreshLayout.setColorSchemeResources(android.R.color.holo_orange_dark, android.R.color.holo_green_light,
                android.R.color.holo_orange_light, android.R.color.holo_red_light);
        // Only routers reporting support for the newer parental control get the extra tip on the
        // switch.
        if (RouterSession.getInstance().getWifiInfo() != null
                && RouterSession.getInstance().getWifiInfo().isSupportNewParentCtrl()) {
            ruleSwitchBar.setTip(getResources().getString(R.string.tip2_parent_control));
        }
    }

    private void initFooter() {
        addButton = new AddTimeSettingBtnView(getContext());
        addButton.setTitleText("添加设备");
        addButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Three caps, each ending in a toast: the presenter's device count when it is
                // positive, 10 rules overall on routers without the newer parental control, and 10
                // devices on routers with it. For example, with getParentCtrlDevNum() at 3 and
                // three groups shown, a fourth add is refused.
                if (controlPresenter.getParentCtrlDevNum() > 0) {
                    if (clientRules.size() >= controlPresenter.getParentCtrlDevNum()) {
                        DeviceUtils.showToast(ZLApplication.getInstance(), R.string.control_rule_max);
                        return;
                    }
                }
                if (RouterSession.getInstance().getWifiInfo() != null
                        && RouterSession.getInstance().getWifiInfo().isSupportNewParentCtrl()) {
                } else if (ZLApplication.getInstance().getControlItems() != null) {
                    if (ZLApplication.getInstance().getControlItems().size() >= 10) {
                        DeviceUtils.showToast(ZLApplication.getInstance(), R.string.control_rule_max);
                        return;
                    }
                }
                if (clientRules.size() >= 10
                        && RouterSession.getInstance().getWifiInfo() != null
                        && RouterSession.getInstance().getWifiInfo().isSupportNewParentCtrl()) {
                    DeviceUtils.showToast(ZLApplication.getInstance(), R.string.control_rule_max);
                    return;
                }
                // Does not push a second client list when one is already on top, as after a quick
                // double tap.
                if (!(FragmentStackUtils.getTopFragment(getActivity()) instanceof ParentClientListFragment)) {
                    FragmentStackUtils.pushFragment(getActivity(), R.id.rootView, ParentControlFragment.this,
                            new ParentClientListFragment(), null);
                }
            }
        });
        addButton.setVisibility(View.GONE);
        listView.addFooterView(addButton);
    }

    @Override
    protected void initData() {
        super.initData();

        EventBus.getDefault().register(this);

        titleView.setText(R.string.main_parent_control);
        rightAnotherTextView.setText(R.string.edit);
        rightTextView.setText(R.string.finish);
        rightTextView.setVisibility(View.GONE);
        deleteButton.setEnabled(false);
        ruleSwitchBar.setOnSwitchClickListener(this);

        // The adapter works on clientRules, and regroupRulesByClient also hands the rebuilt map
        // over through updateData.
        ruleAdapter = new ParentControlAdapter(getActivity(), clientRules);

        listView.setAdapter(ruleAdapter);
        listView.setOnItemClickListener(this);
        deleteButton.setOnClickListener(this);

        controlPresenter = new ParentControlPresenter(this, this);
        deletePresenter = new RuleDeletePresenter(this, this);
        // Clears the shared rule list before the first load, so the add-button cap sees no rules
        // until this load publishes them.
        ZLApplication.getInstance().setControlItems(null);
        controlPresenter.loadAccessPolicy(true);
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

    @Override
    public void onControlListLoaded(final boolean enabled, List<ControlItem> items) {
        // On the first result only, the initial loading view is removed through hideLoading2.
        if (!loaded) {
            loaded = true;
            hideLoading2();
        }
        swipeRefreshLayout.setRefreshing(false);
        // The switch status is picked from enabled: 10 when on, 11 when off. onRetry uses the same
        // pair.
        ruleSwitchBar.setSwitchStatus(enabled ? 10 : 11);
        // The rest of the update waits 300 ms on a new Handler bound to the calling thread's
        // looper.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                if (!enabled) {
                    ruleAdapter.hideItems();
                    addButton.setVisibility(View.GONE);
                    rightAnotherTextView.setVisibility(View.GONE);
                    deviceLabel.setVisibility(View.GONE);
                } else {
                    ruleAdapter.showItems();
                    addButton.setVisibility(View.VISIBLE);
                    deviceLabel.setVisibility(View.VISIBLE);
                    // In edit mode the add button stays hidden and the delete button stays shown,
                    // matching the state that onClick set on entering edit mode.
                    if (!ruleAdapter.isEditMode()) {
                        rightAnotherTextView.setVisibility(View.VISIBLE);
                    } else {
                        addButton.setVisibility(View.GONE);
                        deleteButton.setVisibility(View.VISIBLE);
                    }
                }

                headerView.setVisibility(View.VISIBLE);
                controlItems.clear();
                ruleAdapter.notifyDataSetChanged();
                listView.setEnabled(true);
                // An empty result clears the shared list and the groups. Otherwise the presenter's
                // merged items replace controlItems and are published to ZLApplication, where the
                // add button's cap reads them.
                if (items == null || items.size() == 0) {
                    if (ruleSwitchBar.isSwitchOn()) {
                        ruleAdapter.hideItems();
                        rightAnotherTextView.setVisibility(View.GONE);
                        deviceLabel.setVisibility(View.VISIBLE);
                    }
                    ZLApplication.getInstance().setControlItems(null);
                    regroupRulesByClient();
                } else {
                    //合并规则
                    controlItems.addAll(controlPresenter.mergeItems(items));
                    ZLApplication.getInstance().setControlItems(controlItems);
                    regroupRulesByClient();
                }
            }
        }, 300);

    }

    /**
     * Rebuilds clientRules from controlItems: one new Client per distinct non-null MAC, mapped to
     * all items with that MAC in their controlItems order. Group order follows HashSet iteration,
     * not item order. For example, items with MACs A, B, A give group A with two items and group B
     * with one.
     */
    private void regroupRulesByClient() {
        clientRules.clear();
        HashSet<String> macs = new HashSet<>();
        for (ControlItem item : controlItems) {
            if (item != null) {
                macs.add(item.getMAC());
            }
        }
        for (String mac : macs) {
            List<ControlItem> list = new ArrayList<>();
            for (ControlItem item : controlItems) {
                if (item != null && mac.equals(item.getMAC())) {
                    list.add(item);
                }
            }
            Client client = new Client();
            client.setMAC(mac);
            clientRules.put(client, list);
        }
        ruleAdapter.updateData(clientRules);
    }

    @Override
    public void onLoadFailed() {
        // Before the first success the whole page shows a retry error. Later failures only stop
        // the spinner and show a toast.
        if (!loaded) {
            showErrorInfo(R.string.load_fail_retry);
        }
        hideLoading();
        swipeRefreshLayout.setRefreshing(false);
        DeviceUtils.showToast(ZLApplication.getInstance(), "获取家长控制规则列表失败");
    }

    @Override
    public void onEmpty() {
        // Runs after a switch change completes. It re-enables the switch that onSwitchClick
        // disabled, confirms the state by toast, and shows or hides the rule section to match. The
        // edit entry stays hidden while there are no rules.
        ruleSwitchBar.setEnabled(true);
        if (ruleSwitchBar.isSwitchOn()) {
            DeviceUtils.showToast2(getView(), "已经开启家长控制");
        } else {
            DeviceUtils.showToast2(getView(), "已经关闭家长控制");
        }
        if (ruleSwitchBar.isSwitchOn()) {
            ruleAdapter.showItems();
            addButton.setVisibility(View.VISIBLE);
            rightAnotherTextView.setVisibility(View.VISIBLE);
            deviceLabel.setVisibility(View.VISIBLE);

            if (controlItems.size() == 0) {
                rightAnotherTextView.setVisibility(View.GONE);
            }
            listView.setEnabled(true);
        } else {
            ruleAdapter.hideItems();
            listView.setEnabled(false);
            deviceLabel.setVisibility(View.GONE);
            addButton.setVisibility(View.GONE);
            rightAnotherTextView.setVisibility(View.GONE);
        }
    }

    @Override
    public void onRetry() {
        // The switch change did not apply. The section is laid out as if the switch were in its
        // other state, and the final line flips the status to that state.
        ruleSwitchBar.setEnabled(true);
        if (ruleSwitchBar.isSwitchOn()) {
            ruleAdapter.hideItems();
            deviceLabel.setVisibility(View.GONE);
            addButton.setVisibility(View.GONE);
            rightAnotherTextView.setVisibility(View.GONE);
        } else {
            ruleAdapter.showItems();
            deviceLabel.setVisibility(View.VISIBLE);
            addButton.setVisibility(View.VISIBLE);
            if (controlItems.size() == 0) {
                rightAnotherTextView.setVisibility(View.GONE);
            } else {
                rightAnotherTextView.setVisibility(View.VISIBLE);
            }
        }
        ruleSwitchBar.setSwitchStatus(ruleSwitchBar.isSwitchOn() ? 11 : 10);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_back:
                FragmentStackUtils.goBack(getActivity());
                break;
            case R.id.tv_actionbar_right_another:
                // Entering edit mode: back, add and swipe refresh are hidden or disabled, and the
                // finish action and delete button take their place.
                rightAnotherTextView.setVisibility(View.GONE);
                backButton.setVisibility(View.GONE);
                deleteButton.setVisibility(View.VISIBLE);
                rightTextView.setVisibility(View.VISIBLE);
                rightTextView.setText(R.string.finish);
                addButton.setVisibility(View.GONE);
                swipeRefreshLayout.setEnabled(false);
                ruleAdapter.setEditMode(true);
                break;
            case R.id.tv_actionbar_right:
                // Leaving edit mode restores the normal bar. The edit entry shows only when rules
                // exist and is enabled only while the switch is on.
                swipeRefreshLayout.setEnabled(true);
                backButton.setVisibility(View.VISIBLE);
                rightTextView.setVisibility(View.GONE);
                deleteButton.setEnabled(false);
                deleteButton.setVisibility(View.GONE);
                if (controlItems.size() == 0) {
                    rightAnotherTextView.setVisibility(View.GONE);
                } else {
                    rightAnotherTextView.setVisibility(View.VISIBLE);
                    rightAnotherTextView.setEnabled(ruleSwitchBar.isSwitchOn());
                }
                addButton.setVisibility(View.VISIBLE);
                ruleAdapter.setEditMode(false);
                break;
            case R.id.btn_delete_setting:
                // Deletion is sent only in edit mode, as the joined rule numbers of every checked
                // group.
                if (ruleAdapter.isEditMode()) {
                    deletePresenter.deleteAccessPolicy(buildDeleteRuleNums());
                }
                break;
            case R.id.ll_retry:
                hideReloadView();
                controlPresenter.loadAccessPolicy(true);
                break;
            default:
                break;
        }
    }

    /**
     * Collects the numbers of every rule in the checked groups, joins them with |, splits them
     * back, sorts them largest first and joins the non-empty ones with | again. For example,
     * numbers 2, 7, 4 give "7|4|2". With nothing checked the split yields one empty string, which
     * is skipped, so the result is empty.
     */
    private String buildDeleteRuleNums() {
        List<ControlItem> ruleItems = getSelectedRuleItems();
        StringBuffer numsbuff = new StringBuffer();
        for (int i = 0; i < ruleItems.size(); i++) {
            if (i != 0) {
                numsbuff.append("|");
            }
            numsbuff.append(ruleItems.get(i).getNum());
        }
        List<String> rulenums = Arrays.asList(numsbuff.toString().split("\\|"));
        Collections.sort(rulenums, new Comparator<String>() {
            @Override
            public int compare(String o1, String o2) {
                return compareNumbers(o1, o2);
            }

            // Returns -1 when o1 parses to the larger number, and 1 otherwise, including for equal
            // values and parse failures.
            public int compareNumbers(String o1, String o2) {
                int n1 = 0, n2 = 0;
                try {
                    n1 = Integer.parseInt(o1);
                    n2 = Integer.parseInt(o2);
                    if (n1 > n2) {
                        return -1;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return 1;
            }
        });

        StringBuilder sb = new StringBuilder("");
        if (rulenums.isEmpty()) {
        } else {
            for (String num : rulenums) {
                if (!TextUtils.isEmpty(num)) {
                    sb.append(num);
                    sb.append("|");
                }
            }
            if (sb.length() > 0) {
                sb.delete(sb.length() - 1, sb.length());
            }
        }
        return sb.toString();
    }

    @Subscribe
    public void onEventMainThread(ControlItemListEvent event) {
        // Any ControlItemListEvent reloads the rules with the same flag that swipe refresh uses.
        controlPresenter.loadAccessPolicy(false);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Position 0 is the header, so position 1 maps to adapter client 0.
        if (position >= 1) {
            Client client = ruleAdapter.getClient(position - 1);
            // Edit mode toggles the group's check and enables delete only while at least one group
            // is checked. Otherwise a group that has rules opens ParentControlRulesFragment with
            // the client and its rules in a serialized BundleObj.
            if (ruleAdapter.isEditMode()) {
                client.setChecked(!client.isChecked());
                if (ruleAdapter.getCheckedClients().size() == 0) {
                    deleteButton.setEnabled(false);
                } else {
                    deleteButton.setEnabled(true);
                }
                ruleAdapter.notifyDataSetChanged();
            } else {
                if (client != null) {
                    List<ControlItem> rules = clientRules.get(client);
                    if (rules != null && rules.size() > 0) {
                        BundleObj obj = new BundleObj(client, rules);
                        Bundle bundle = new Bundle();
                        bundle.putSerializable("obj", obj);
                        FragmentStackUtils.pushFragment(getActivity(), R.id.rootView, this, new ParentControlRulesFragment(), bundle);
                    }
                }
            }
        }
    }

    /**
     * Gathers every rule of each group whose MAC the adapter reports as checked, in clientRules
     * order.
     */
    private List<ControlItem> getSelectedRuleItems() {
        List<ControlItem> items = new ArrayList<>();
        for (Client client : clientRules.keySet()) {
            if (ruleAdapter.isMacChecked(client.getMAC())) {
                items.addAll(clientRules.get(client));
            }
        }
        return items;
    }

    @Override
    public void onRequestDone() {
        // Removes each deleted rule from controlItems by identity. The break leaves the inner loop
        // right after the removal, before its iterator is used again.
        List<ControlItem> items = getSelectedRuleItems();
        for (ControlItem item : items) {
            for (ControlItem item1 : controlItems) {
                if (item == item1) {
                    controlItems.remove(item1);
                    break;
                }
            }
        }
        // The groups are rebuilt from the trimmed list, then resetEditState leaves edit mode and
        // reloads from the router.
        regroupRulesByClient();
        resetEditState();
        DeviceUtils.showSuccessToast(ZLApplication.getInstance(), "删除规则成功");
    }

    /**
     * Shared by success and failure of a delete: it leaves edit mode, restores the normal bar and
     * starts a fresh load.
     */
    private void resetEditState() {
        backButton.setVisibility(View.VISIBLE);
        deleteButton.setVisibility(View.GONE);
        deleteButton.setEnabled(false);
        if (controlItems.size() == 0) {
            rightAnotherTextView.setVisibility(View.GONE);
        } else {
            rightAnotherTextView.setVisibility(View.VISIBLE);
            rightAnotherTextView.setEnabled(ruleSwitchBar.isSwitchOn());
        }
        addButton.setVisibility(View.VISIBLE);
        ruleAdapter.setEditMode(false);
        swipeRefreshLayout.setEnabled(true);
        controlPresenter.loadAccessPolicy(true);
        rightTextView.setVisibility(View.GONE);
    }

    @Override
    public void onRequestFailed() {
        resetEditState();
        DeviceUtils.showToast(ZLApplication.getInstance(), "删除规则失败");
    }

    @Override
    public void onSwitchClick(SwitchView view) {
        // The switch stays disabled until onEmpty or onRetry re-enables it, and any edit mode is
        // left first.
        ruleSwitchBar.setEnabled(false);

        if (ruleAdapter.isEditMode()) {
            ruleAdapter.setEditMode(false);
            deleteButton.setVisibility(View.GONE);
            backButton.setVisibility(View.VISIBLE);
            addButton.setVisibility(View.VISIBLE);
            rightTextView.setVisibility(View.GONE);
        }

        // When the switch reports on, the request disables control and the add and edit entries
        // are hidden at once. Otherwise the request enables control.
        if (view.isOn()) {
            addButton.setVisibility(View.GONE);
            rightAnotherTextView.setVisibility(View.GONE);
            controlPresenter.setParentControlEnabled(false);
        } else {
            controlPresenter.setParentControlEnabled(true);
        }
    }

    @Override
    public void onRefresh() {
        // Swipe refresh reloads after a 500 ms delay.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                controlPresenter.loadAccessPolicy(false);
            }
        }, 500);
    }
}
