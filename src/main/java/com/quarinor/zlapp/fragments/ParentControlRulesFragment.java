/*
 * Shows the parental-control time rules of one client device as a list with a header row and an
 * "add rule" footer, and offers an edit mode in which tapped rows are checked and then deleted
 * together. The client and its first rules come from the fragment arguments. After that,
 * ParentControlPresenter2 reloads the rules for the client's MAC and deletes them by rule number,
 * and ParentControlPresenter answers ControlItemListEvent by reloading or merging items.
 * controlItems is the one list handed to the adapter, so refreshes clear and refill it in place
 * and then notify the adapter. The EventBus registration made in initData is undone in onDestroy.
 */
package com.quarinor.zlapp.fragments;

import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.TextUtils;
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
import com.quarinor.zlapp.adapter.ParentControlRuleAdapter;
import com.quarinor.zlapp.base.BaseFragment;
import com.quarinor.zlapp.configs.RouterSession;
import com.quarinor.zlapp.events.ControlItemListEvent;
import com.quarinor.zlapp.events.ParentRuleSavedEvent;
import com.quarinor.zlapp.presenter.ParentControlPresenter;
import com.quarinor.zlapp.presenter.ParentControlPresenter2;
import com.quarinor.zlapp.presenter.view.LoadingView;
import com.quarinor.zlapp.presenter.view.ParentControlView;
import com.quarinor.zlapp.presenter.view.ParentControlListView;
import com.quarinor.zlapp.models.custom.BundleObj;
import com.quarinor.zlapp.models.custom.Client;
import com.quarinor.zlapp.models.router.ParentControlListGetModel;
import com.quarinor.zlapp.utils.AppPreferences;
import com.quarinor.zlapp.utils.DeviceUtils;
import com.quarinor.zlapp.utils.FragmentStackUtils;
import com.quarinor.zlapp.utils.StringUtils2;
import com.quarinor.zlapp.utils.UMengUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Acts as its own click, refresh and item listener, and as the view for both presenters, so their
 * callbacks land in the methods below.
 */
public class ParentControlRulesFragment extends BaseFragment
        implements SwipeRefreshLayout.OnRefreshListener, AdapterView.OnItemClickListener, LoadingView,
        ParentControlView, ParentControlListView {

    private Button deleteButton;
    private LinearLayout noRulesLayout;
    private SwipeRefreshLayout refreshLayout;
    private ListView listView;
    private View headerView;
    private View footerView;
    /**
     * Set once in initData from the arguments; its MAC keys every rule reload and the stored
     * device name.
     */
    private Client client = null;
    private TextView headerTitleView;

    /**
     * Built with this fragment as both of its views; it serves reloads for the client's MAC and
     * the delete request.
     */
    private ParentControlPresenter2 parentControlPresenter;

    /**
     * 规则列表控制器
     */
    private ParentControlPresenter ruleListPresenter;
    private ParentControlRuleAdapter adapter;
    /**
     * The same instance is given to the adapter, so it must only be changed in place; assigning a
     * new list would leave the adapter showing the old one.
     */
    private List<ParentControlListGetModel.ControlItem> controlItems = null;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_parent_control_rules, container, false);
        return initView(view);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Balances the register call in initData, so events stop reaching this fragment once it is
        // destroyed.
        EventBus.getDefault().unregister(this);
    }

    @Override
    protected void bindViews(View view) {
        // 友盟：  家长控制——规则列表页可统计
        UMengUtils.logEvent(ZLApplication.getInstance(), "PARENT_RULE_LIST_PAGE");
        super.bindViews(view);
        refreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.srl);
        listView = (ListView) view.findViewById(R.id.lv);
        noRulesLayout = (LinearLayout) view.findViewById(R.id.ll_no_rules);
        deleteButton = (Button) view.findViewById(R.id.btn_delete_setting);
        initHeader();
        initFooter();
    }

    /**
     * 初始化listView header
     */
    private void initHeader() {
        headerView = View.inflate(getActivity(), R.layout.layout_head_parent_control_rules, null);
        headerTitleView = (TextView) headerView.findViewById(com.selleria.photo.R.id.title);
        listView.addHeaderView(headerView);
        // The header title becomes the "allowed online time" text only when the router reports new
        // parental-control support; otherwise the layout's own title stays.
        if (RouterSession.getInstance().getWifiInfo() != null && RouterSession.getInstance().getWifiInfo().isSupportNewParentCtrl()) {
            headerTitleView.setText(R.string.allow_online_time);
        }
    }

    private void initFooter() {
        // The footer is the "add time rule" row; its clicks go to this fragment's onClick, and it
        // is hidden while edit mode is on.
        footerView = View.inflate(getContext(), R.layout.view_add_time_setting, null);
        footerView.setOnClickListener(this);
        footerView.setVisibility(View.VISIBLE);
        listView.addFooterView(footerView);
    }

    @Override
    protected void initData() {
        super.initData();
        // Registered here rather than in onCreate, so events are received only after the
        // presenters and adapter below exist.
        EventBus.getDefault().register(this);
        // The action bar starts outside edit mode: "finish" is hidden and "edit" is shown.
        rightTextView.setText(R.string.finish);
        rightAnotherTextView.setText(R.string.edit);
        rightTextView.setVisibility(View.GONE);
        rightAnotherTextView.setVisibility(View.VISIBLE);
        deleteButton.setOnClickListener(this);
        parentControlPresenter = new ParentControlPresenter2(this, this);
        ruleListPresenter = new ParentControlPresenter(this, this);
        // The arguments carry a BundleObj under "obj": its first object is the Client and its
        // second the starting rule list.
        BundleObj bundleObj = (BundleObj) getArguments().getSerializable("obj");
        client = (Client) bundleObj.getObject();
        controlItems = (List<ParentControlListGetModel.ControlItem>) bundleObj.getObject2();
        // A missing list becomes an empty one, so the adapter and the later clear, addAll and size
        // calls always have a list to work on.
        if (controlItems == null) {
            controlItems = new ArrayList<>();
        }
        // The title name falls back to the MAC when no name is stored for it. The first rule's
        // device name wins when it is non-empty and differs from its MAC; for example, a rule
        // whose name equals its MAC keeps the stored name.
        String deviceName = AppPreferences.getInstance().getControlRuleDeviceName(client.getMAC());
        if (TextUtils.isEmpty(deviceName)) {
            deviceName = client.getMAC();
        }
        if (controlItems != null && controlItems.size() > 0) {
            ParentControlListGetModel.ControlItem item = controlItems.get(0);
            if (!TextUtils.isEmpty(item.getDeviceName()) && !TextUtils.isEmpty(item.getMAC())
                    && !item.getMAC().equals(item.getDeviceName())) {
                deviceName = item.getDeviceName();
            }

        }
        // Delete stays disabled until a row is checked in edit mode.
        deleteButton.setEnabled(false);
        titleView.setText(deviceName);
        adapter = new ParentControlRuleAdapter(getActivity(), controlItems);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(this);
        refreshLayout.setOnRefreshListener(this);
        refreshLayout.setColorSchemeResources(
                android.R.color.holo_orange_dark,
                android.R.color.holo_green_light,
                android.R.color.holo_orange_light,
                android.R.color.holo_red_light);
    }

    @Override
    public void onClick(View v) {
        int i = v.getId();
        if (i == R.id.tv_actionbar_right_another) {
            // Entering edit mode hides back, footer and "edit", shows delete and "finish", and
            // turns off pull-to-refresh so a reload cannot refill the list in the middle of a
            // selection.
            rightAnotherTextView.setVisibility(View.GONE);
            backButton.setVisibility(View.GONE);
            deleteButton.setVisibility(View.VISIBLE);
            footerView.setVisibility(View.GONE);
            rightTextView.setVisibility(View.VISIBLE);
            adapter.setEditMode(true);
            refreshLayout.setEnabled(false);
        } else if (i == R.id.tv_actionbar_right) {
            // Leaving edit mode restores the normal chrome; "edit" comes back only when there are
            // rules to edit.
            refreshLayout.setEnabled(true);
            backButton.setVisibility(View.VISIBLE);
            deleteButton.setEnabled(false);
            deleteButton.setVisibility(View.GONE);
            footerView.setVisibility(View.VISIBLE);
            rightTextView.setVisibility(View.GONE);
            // 如果没有规则不需要显示“编辑”
            if (controlItems.size() == 0) {
                rightAnotherTextView.setVisibility(View.GONE);
            } else {
                rightAnotherTextView.setVisibility(View.VISIBLE);
            }
            adapter.setEditMode(false);
        } else if (i == R.id.iv_back) {
            FragmentStackUtils.goBack(getActivity());
        } else if (i == R.id.rl_add_time_setting) {
            // The cap of 10 applies only to routers without new parental-control support, and it
            // counts the application-wide list set by the ControlItemListEvent handler. For
            // example, with 10 stored items a toast is shown and no editor opens.
            if (RouterSession.getInstance().getWifiInfo() == null
                    || !RouterSession.getInstance().getWifiInfo().isSupportNewParentCtrl()) {
                if (ZLApplication.getInstance().getControlItems() != null
                        && ZLApplication.getInstance().getControlItems().size() >= 10) {
                    DeviceUtils.showToast(getActivity(), R.string.control_rule_max);
                    return;
                }
            }
            // Pushing only when OperateRuleFragment is not already on top keeps a repeated tap
            // from stacking two editors; type 10 with "client" opens it to add a rule.
            if (!(FragmentStackUtils.getTopFragment(getActivity()) instanceof OperateRuleFragment)) {
                Bundle bundle = new Bundle();
                bundle.putSerializable("client", client);
                bundle.putInt("type", 10);
                FragmentStackUtils.pushFragment(getActivity(), R.id.rootView, this, new OperateRuleFragment(), bundle);
            }
        } else if (i == R.id.btn_delete_setting) {
            // The delete request goes out only in edit mode and carries the checked rule numbers
            // joined by buildDeleteIds.
            if (adapter.isEditMode()) {
                parentControlPresenter.deleteAccessPolicy(buildDeleteIds());
                UMengUtils.logEvent(ZLApplication.getInstance(), "PARENT_DEVICE_DELETE_CONFIRM");
            }
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Position 0 is the header, so rows are shifted by one: position 3 maps to
        // controlItems.get(2).
        if (position < 1) {
            return;
        }
        ParentControlListGetModel.ControlItem item = controlItems.get(position - 1);
        // In edit mode a tap toggles the row's check, and delete is enabled exactly while at least
        // one row is checked.
        if (adapter.isEditMode()) {
            item.setChecked(!item.isChecked());
            if (getCheckedItems().size() == 0) {
                deleteButton.setEnabled(false);
            } else {
                deleteButton.setEnabled(true);
            }
            adapter.notifyDataSetChanged();
        } else {
            // Outside edit mode the editor opens (type 11 with "controlItem") only when both times
            // pass StringUtils2.isValidTime; otherwise a failure toast is shown.
            if (StringUtils2.isValidTime(item.getStartTime())
                    && StringUtils2.isValidTime(item.getEndtime())) {
                Bundle bundle = new Bundle();
                bundle.putSerializable("controlItem", item);
                bundle.putInt("type", 11);
                FragmentStackUtils.pushFragment(getActivity(), R.id.rootView, this, new OperateRuleFragment(), bundle);
            } else {
                DeviceUtils.showToast(getActivity(), "获取设备信息失败！");
            }
        }
    }

    /**
     * Builds the delete argument: the checked rule numbers in descending numeric order, separated
     * by "|". Example: checked nums 2, 7, 5 give "2|7|5", which sorts to 7, 5, 2 and returns
     * "7|5|2". With nothing checked, the split yields one empty string, which is skipped, so "" is
     * returned.
     */
    private String buildDeleteIds() {
        List<ParentControlListGetModel.ControlItem> list = getCheckedItems();
        StringBuffer sb = new StringBuffer();
        for (int i = 0; i < list.size(); i++) {
            if (i != 0) {
                sb.append("|");
            }
            sb.append(list.get(i).getNum());
        }
        // Arrays.asList gives a fixed-size list backed by the split array; sorting it in place is
        // allowed.
        List<String> ids = Arrays.asList(sb.toString().split("\\|"));
        // 按编号从大到小排序
        Collections.sort(ids, new Comparator<String>() {

            @Override
            public int compare(String o1, String o2) {
                 return compareNumbers(o1,o2);
            }

            // Returns -1 when the first number is larger and 1 otherwise; a value that fails to
            // parse prints its stack trace and yields 1.
            public int compareNumbers(String o1, String o2) {
                try {
                    int x = Integer.parseInt(o1);
                    int y = Integer.parseInt(o2);
                    if (x > y) {
                        return -1;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return 1;
            }
        });
        StringBuilder tmp = new StringBuilder("");
        if (ids.isEmpty()) {
            return tmp.toString();
        }
        for (String el : ids) {
            if (!TextUtils.isEmpty(el)) {
                tmp.append(el);
                tmp.append("|");
            }
        }
        if (tmp.length() > 0) {
            // Drops the trailing "|" left by the loop above.
            tmp.delete(tmp.length() - 1, tmp.length());
        }
        return tmp.toString();
    }

    /**
     * Returns a new list of the checked rows in list order; it drives the delete button's state,
     * the delete ids and the local removal after a successful delete.
     */
    private List<ParentControlListGetModel.ControlItem> getCheckedItems() {
        List<ParentControlListGetModel.ControlItem> list = new ArrayList<>();
        for (ParentControlListGetModel.ControlItem item : controlItems) {
            if (item.isChecked()) {
                list.add(item);
            }
        }
        return list;
    }

    // 收到事件后刷新规则列表
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(ParentRuleSavedEvent obj) {
        // A saved rule triggers a reload of this client's rules so the list shows the change.
        parentControlPresenter.loadAccessPolicy(true, client.getMAC());
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(ControlItemListEvent event) {
        List<ParentControlListGetModel.ControlItem> list = event.getControlItems();

        // 列表为null时重新加载规则
        if (list == null) {
            // A null list means the sender had no rules, so the full list is requested through
            // ruleListPresenter instead.
            ruleListPresenter.loadAccessPolicy(true);
        } else {
            // 没有规则则不需要显示“编辑”
            if (list.size() == 0) {
                rightAnotherTextView.setVisibility(View.GONE);
            } else {
                rightAnotherTextView.setVisibility(View.VISIBLE);
            }
            controlItems.clear();
            // The merged result fills the shared list, and a second mergeItems call feeds the
            // application-wide list that the 10-rule cap reads.
            controlItems.addAll(ruleListPresenter.mergeItems(list));
            adapter.notifyDataSetChanged();
            ZLApplication.getInstance().setControlItems(ruleListPresenter.mergeItems(list));
        }
    }

    @Override
    public void showLoading(int id) {
        showDialog(id);
    }

    @Override
    public void updateLoadingTip(int id) {
    }

    @Override
    public void hideLoading() {
        dismissDialog();
    }

    @Override
    public void onControlListLoaded(List<ParentControlListGetModel.ControlItem> controlItems) {
        // The incoming rules replace the shared list's contents; an empty result leaves the page
        // entirely instead of showing an empty list.
        this.controlItems.clear();
        this.controlItems.addAll(controlItems);
        if (this.controlItems.isEmpty()) {
            FragmentStackUtils.goBack(getActivity());
            return;
        }
        adapter.notifyDataSetChanged();
        refreshLayout.setRefreshing(false);
        // Because the empty case returned above, the "no rules" layout is always hidden here and
        // the header is shown.
        noRulesLayout.setVisibility(this.controlItems.size() == 0 ? View.VISIBLE : View.GONE);
        headerView.setVisibility(this.controlItems.size() != 0 ? View.VISIBLE : View.GONE);

        //非编辑模式
        if (!adapter.isEditMode()) {
            rightAnotherTextView.setVisibility(View.VISIBLE);
            footerView.setVisibility(View.VISIBLE);
        } else {
            //编辑模式下显示“完成”
            rightTextView.setVisibility(View.VISIBLE);
        }
    }


    /**
     * Left empty; only the single-argument overload updates this screen.
     */
    @Override
    public void onControlListLoaded(boolean needEditIcon, List<ParentControlListGetModel.ControlItem> controlItems) {
    }

    @Override
    public void onLoadFailed() {
    }

    @Override
    public void onLoadFail() {
        // With no rules to show, a failed load leaves the page; otherwise the current list stays,
        // a toast is shown and the refresh spinner stops.
        if (controlItems.isEmpty()) {
            FragmentStackUtils.goBack(getActivity());
        } else {
            DeviceUtils.showToast(getActivity(), "获取规则列表失败");
            refreshLayout.setRefreshing(false);
        }
    }

    public void onRequestStart() {
    }

    /**
     * This callback is treated as a successful delete: it logs it, removes the checked rows
     * locally, then resets edit mode, which also reloads the list.
     */
    @Override
    public void onLoadStart() {
        // 友盟：家长控制——设备删除成功可统计
        UMengUtils.logEvent(ZLApplication.getInstance(), "PARENT_DEVICE_DELETE_SUCCESS");
        List<ParentControlListGetModel.ControlItem> list = getCheckedItems();
        controlItems.removeAll(list);
        resetEditState();
    }

    /**
     * Restores the non-edit chrome and requests a fresh list from the router, so the local removal
     * is followed by the router's own state.
     */
    private void resetEditState() {
        adapter.setEditMode(false);
        backButton.setVisibility(View.VISIBLE);
        rightTextView.setVisibility(View.GONE);
        deleteButton.setVisibility(View.GONE);
        deleteButton.setEnabled(false);
        footerView.setVisibility(View.VISIBLE);
        // 如果没有规则不需要显示“编辑”
        if (controlItems.size() == 0) {
            rightAnotherTextView.setVisibility(View.GONE);
        } else {
            rightAnotherTextView.setVisibility(View.VISIBLE);
        }
        parentControlPresenter.loadAccessPolicy(true, client.getMAC());
        refreshLayout.setEnabled(true);
    }

    @Override
    public void onEmpty() {
    }

    @Override
    public void onRetry() {
    }

    /**
     * This callback is treated as a failed delete: it logs it, resets edit mode (which also
     * reloads) and shows a toast.
     */
    @Override
    public void onLoadEmpty() {
        // 友盟：家长控制——设备删除失败可统计
        UMengUtils.logEvent(ZLApplication.getInstance(), "PARENT_DEVICE_DELETE_FAIL");
        resetEditState();
        DeviceUtils.showToast(getActivity(), "删除失败");
    }

    @Override
    public void onRefresh() {
        // A swipe reload passes false where the other reloads pass true; the spinner stops in
        // onControlListLoaded or onLoadFail.
        parentControlPresenter.loadAccessPolicy(false, client.getMAC());
    }

}
