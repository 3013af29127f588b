/*
 * Shows the account's bound routers in a list and lets the user check some of them and unbind
 * them. initData builds the presenter and adapter over the routers list and asks the presenter to
 * load. The presenter answers through onRoutersLoaded, and after an unbind request through onEmpty
 * (success toast) or onFinish (failure toast). The edit action puts the adapter into edit mode,
 * and each item click toggles a router's checked flag and updates the delete button. Confirming a
 * delete fills selectedRouters before the MACs are sent, and onEmpty later relies on that list to
 * clear cached data, check the current router and drop the removed entries.
 */
package com.quarinor.zlapp.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.quarinor.cloud.soho.router.R;
import com.quarinor.zlapp.adapter.BindRouterAdapter;
import com.quarinor.zlapp.base.BaseFragment;
import com.quarinor.zlapp.configs.RouterSession;
import com.quarinor.zlapp.enums.RouterNetMode;
import com.quarinor.zlapp.events.NoteEvent;
import com.quarinor.zlapp.events.RouterListEvent;
import com.quarinor.zlapp.events.RouterListUpdateEvent;
import com.quarinor.zlapp.manager.DialogManager;
import com.quarinor.zlapp.models.cloud.CloudBindRouterListGetModel.Router;
import com.quarinor.zlapp.presenter.BindRouterPresenter;
import com.quarinor.zlapp.presenter.view.LoadingView;
import com.quarinor.zlapp.presenter.view.RouterListCallback;
import com.quarinor.zlapp.utils.AppPreferences;
import com.quarinor.zlapp.utils.DeviceUtils;
import com.quarinor.zlapp.utils.FileLogger;
import com.quarinor.zlapp.utils.FragmentStackUtils;
import com.quarinor.zlapp.views.ConfirmDialog2;

import java.util.ArrayList;
import java.util.List;

public class AccountUnBindRouterFragment extends BaseFragment
    implements AdapterView.OnItemClickListener, LoadingView, RouterListCallback {
  private TextView tipsView;
  private ListView routerListView;
  private LinearLayout noDevicesLayout;
  private BindRouterAdapter routerAdapter;
  /**
   * Handed to the adapter in initData and afterwards only changed in place (addAll, removeAll),
   * each time followed by notifyDataSetChanged so the list view redraws.
   */
  private List<Router> routers = new ArrayList<>();
  private BindRouterPresenter unbindPresenter;
  private Button deleteButton;
  // 记录被选择需要删除的路由器对象
  public List<Router> selectedRouters = new ArrayList<>();

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    return initView(inflater.inflate(R.layout.fragment_bind_router_list, container, false));
  }

  @Override
  protected void bindViews(View view) {
    super.bindViews(view);
    tipsView = (TextView) view.findViewById(R.id.tv_tips);
    routerListView = (ListView) view.findViewById(R.id.lv);
    noDevicesLayout = (LinearLayout) view.findViewById(R.id.ll_no_devices);
    deleteButton = (Button) view.findViewById(R.id.btn_delete_setting);
  }

  @Override
  protected void initData() {
    super.initData();
    titleView.setText(R.string.title_my_routers);
    rightTextView.setVisibility(View.VISIBLE);
    rightTextView.setText(R.string.edit);
    rightTextView.setVisibility(View.GONE);
    // 默认不显示右边的另外的tv
    rightAnotherTextView.setText(R.string.finish);
    rightAnotherTextView.setVisibility(View.GONE);
    // The fragment is passed as both arguments, so one object receives the loading-dialog calls
    // and the router-list callbacks.
    unbindPresenter = new BindRouterPresenter(this, this);
    routerAdapter = new BindRouterAdapter(getActivity(), routers);
    routerListView.setAdapter(routerAdapter);
    routerListView.setOnItemClickListener(this);
    // Nothing is checked yet, so delete starts disabled; updateDeleteButton enables it once at
    // least one router is checked.
    deleteButton.setEnabled(false);
    deleteButton.setOnClickListener(this);
    // 请求绑定的路由器列表
    unbindPresenter.loadBindRouters();
  }

  @Override
  public void onRoutersLoaded(List<Router> list) {
    // Null and empty results are handled alike: the edit action is hidden and disabled, and the
    // no-devices layout replaces the tips text.
    if (list == null || list.size() <= 0) {
      rightTextView.setVisibility(View.GONE);
      rightTextView.setEnabled(false);
      tipsView.setVisibility(View.GONE);
      noDevicesLayout.setVisibility(View.VISIBLE);
    } else {
      rightTextView.setVisibility(View.VISIBLE);
      routers.addAll(list);
      tipsView.setVisibility(View.VISIBLE);
      routerAdapter.notifyDataSetChanged();
    }
    // Posted in both branches with the list exactly as received, which may be null.
    org.greenrobot.eventbus.EventBus.getDefault().post(new RouterListUpdateEvent(list));
  }

  @Override
  public void onLoading() {
    // Disables the edit action so edit mode cannot be entered without a list.
    rightTextView.setEnabled(false);
    DeviceUtils.showToast(getActivity(), "获取绑定路由器列表失败");
  }

  @Override
  public void onEmpty() {
    // Leaves edit mode the same way the finish action does before the data is updated.
    deleteButton.setVisibility(View.GONE);
    rightAnotherTextView.setVisibility(View.GONE);
    rightTextView.setVisibility(View.VISIBLE);
    DeviceUtils.showViewToast(getView(), "路由器解绑成功");
    routerAdapter.setEditMode(false);
    rightTextView.setText(R.string.edit);
    rightTextView.setEnabled(true);
    backButton.setVisibility(View.VISIBLE);
    // 在重新更新数据源之前要清除本地存的被删除路由器数据
    removeCachedRouters();
    // selectedRouters was refilled by collectCheckedMacs when the user confirmed, so it holds the
    // routers whose MACs were sent for unbinding.
    notifyCurrentRouterRemoved(selectedRouters);
    // 删除成功之后需要更新数据源
    routers.removeAll(selectedRouters);
    routerAdapter.notifyDataSetChanged();
    // Logs the remaining count and the removed count; with 5 routers and 2 selected this logs
    // "3:2".
    FileLogger.log("removeBindRoutersOK", routers.size() + ":" + selectedRouters.size());
    // 发出一个事件通知路由器列表已更新
    org.greenrobot.eventbus.EventBus.getDefault().post(new RouterListEvent(routers));
    // When the last router is gone, show the same empty state as an empty first load.
    if (routers.size() == 0) {
      rightTextView.setVisibility(View.GONE);
      rightTextView.setEnabled(false);
      tipsView.setVisibility(View.GONE);
      noDevicesLayout.setVisibility(View.VISIBLE);
    }
  }

  /**
   * Removes stored preference data keyed by each selected router's MAC, skipping null entries in
   * the list.
   */
  private void removeCachedRouters() {
    // TODO: 可以抽取一个释放的方法
    for (Router router : selectedRouters) {
      if (router != null) {
        AppPreferences.getInstance().removeRouterData(router.getMacAdd());
      }
    }
  }

  /**
   * Posts a NoteEvent at most once, and only when a current router exists, its mode is ALL, the
   * session is in remote mode, and its MAC matches a selected router ignoring case, so "AA:BB"
   * matches "aa:bb".
   */
  private void notifyCurrentRouterRemoved(List<Router> selectedRouters) {
    Router router = RouterSession.getInstance().getCurrentRouter();
    if (router != null && router.getMode() == RouterNetMode.ALL && RouterSession.getInstance().isRemoteMode()) {
      for (Router r : selectedRouters) {
        if (router.getMacAdd().equalsIgnoreCase(r.getMacAdd())) {
          // 当前路由器被解绑,发出通知
          org.greenrobot.eventbus.EventBus.getDefault().post(new NoteEvent());
          break;
        }
      }
    }
  }

  @Override
  public void onFinish() {
    // Exits edit mode and restores the title-bar buttons, but leaves routers and their checked
    // flags unchanged.
    routerAdapter.setEditMode(false);
    rightTextView.setText(R.string.edit);
    rightTextView.setEnabled(true);
    backButton.setVisibility(View.VISIBLE);
    deleteButton.setVisibility(View.GONE);
    rightAnotherTextView.setVisibility(View.GONE);
    DeviceUtils.showToast(getActivity(), "路由器解绑失败");
  }

  @Override
  public void showLoading(int resId) {
    // Delegates to the dialog helpers inherited from BaseFragment, which the presenter drives
    // around its requests.
    showDialog(resId);
  }

  @Override
  public void updateLoadingTip(int resId) {

  }

  @Override
  public void hideLoading() {
    dismissDialog();
  }

  @Override
  public void onClick(View v) {
    // Delete taps reach this method because initData registers the fragment as the delete button's
    // click listener.
    switch (v.getId()) {
      case R.id.iv_back: {
        FragmentStackUtils.goBack(getActivity());
        break;
      }
      case R.id.tv_actionbar_right: {
        // 首先隐藏左侧的返回
        backButton.setVisibility(View.GONE);
        // Entering edit mode hides back and swaps edit for finish; delete is shown but disabled
        // until a router is checked.
        rightTextView.setEnabled(false);
        // 进入编辑模式
        routerAdapter.setEditMode(true);
        deleteButton.setVisibility(View.VISIBLE);
        deleteButton.setEnabled(false);
        rightAnotherTextView.setVisibility(View.VISIBLE);
        rightTextView.setVisibility(View.GONE);
        break;
      }
      case R.id.tv_actionbar_right_another: {
        // 首先隐藏右侧的完成按钮
        rightAnotherTextView.setVisibility(View.GONE);
        // 退出编辑模式
        routerAdapter.setEditMode(false);
        rightTextView.setText(R.string.edit);
        rightTextView.setEnabled(true);
        backButton.setVisibility(View.VISIBLE);
        deleteButton.setVisibility(View.GONE);
        rightTextView.setVisibility(View.VISIBLE);
        break;
      }
      case R.id.btn_delete_setting: {
        // Delete acts only in edit mode, and the unbind request is sent only after the user
        // confirms; cancelling does nothing.
        if (routerAdapter.isEditMode()) {
          // 在编辑模式时删除路由器,弹出提示框,确认删除之后再删除
          DialogManager.getInstance().showConfirmDialogById(getContext(), R.string.unbind_router_tip, new ConfirmDialog2.ConfirmClickCallback() {
            @Override
            public void onConfirm() {
              unbindPresenter.unbindRouters(collectCheckedMacs());
            }

            @Override
            public void onCancel() {

            }
          });
        }
        break;
      }
    }
  }

  /**
   * Scans the whole list after each toggle, so the button reflects every checked router rather
   * than only the last tap.
   */
  private int countCheckedRouters() {
    int count = 0;
    for (Router router : routers) {
      if (router.isChecked()) {
        count++;
      }
    }
    return count;
  }

  /**
   * Builds the MAC list and refills selectedRouters in the same pass, keeping both in list order;
   * with routers A, B, C and only B and C checked, it returns two MACs and selectedRouters becomes
   * [B, C].
   */
  private List<String> collectCheckedMacs() {
    List<String> macList = new ArrayList<>();
    // 只保留本次要删除的路由器
    selectedRouters.clear();
    for (Router router : routers) {
      if (router.isChecked()) {
        macList.add(router.getMacAdd());
        // 除了收集macs还需要在这里添加被删除的路由器
        selectedRouters.add(router);
      }
    }
    return macList;
  }

  @Override
  public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
    // 根据路由器的选中状态显示删除按钮可不可用
    if (routerAdapter.isEditMode()) {
      // Flips the tapped router's checked flag, redraws the rows, then recounts all checked
      // routers for the delete button.
      Router router = routers.get(position);
      router.setChecked(!router.isChecked());
      routerAdapter.notifyDataSetChanged();
      updateDeleteButton(countCheckedRouters());
    }
  }

  /**
   * 如果没有路由器被选中,删除按钮一直不可点
   */
  private void updateDeleteButton(int count) {
    // A count of zero disables delete; any positive count enables it.
    if (count == 0) {
      deleteButton.setEnabled(false);
    } else {
      deleteButton.setEnabled(true);
    }
  }
}
