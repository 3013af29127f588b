/*
 * Shows a paged list of income records for the loose-change balance, with pull-to-refresh and
 * load-more. bindViews builds the adapter and a refresh/load-more listener that sends the current
 * pageIndex and timestamp to the presenter, and initData creates that presenter and starts the
 * first refresh. Refresh results come back through onLooseChangeAdded and onLooseChangeAddError,
 * and load-more results through onLooseChangeRemoved and onLooseChangeRemoveError. The paging
 * state is reset on refresh and advanced only by successful responses.
 */
package com.quarinor.zlapp.fragments;

import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.quarinor.cloud.soho.router.R;
import com.quarinor.zlapp.ZLApplication;
import com.quarinor.zlapp.adapter.LooseChangeAdapter;
import com.quarinor.zlapp.base.BaseFragment;
import com.quarinor.zlapp.base.adapter.RefreshLoadListener;
import com.quarinor.zlapp.beans.LooseChangeBean;
import com.quarinor.zlapp.presenter.LooseChangePresenter;
import com.quarinor.zlapp.presenter.view.LooseChangeView;
import com.quarinor.zlapp.utils.DeviceUtils;
import com.quarinor.zlapp.utils.FragmentStackUtils;
import com.quarinor.zlapp.utils.UMengUtils;
import com.quarinor.zlapp.views.LoadMoreFooter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class LooseChangeDetailFragment extends BaseFragment implements View.OnClickListener, LooseChangeView {

    SwipeRefreshLayout refreshLayout;
    RecyclerView recyclerView;

    LooseChangePresenter presenter;
    LooseChangeAdapter adapter;
    /**
     * Backing list handed to the adapter at construction; rows are changed afterwards through
     * adapter calls such as setNewData and addData, not on this list directly.
     */
    List<LooseChangeBean.Response> details;
    private View emptyView;
    private View errorView;
    /**
     * Next page to request: it starts at 1, is reset to 1 on refresh and grows only when a
     * response reports has_more_data == 1, so a failed load-more asks for the same page again.
     * Example: a refresh reporting more data moves it from 1 to 2, and the next load-more requests
     * page 2.
     */
    private int pageIndex = 1;
    /**
     * Server timestamp from the last successful refresh, sent unchanged with every later
     * load-more; 0 means no refresh has succeeded since the last reset.
     */
    private long timestamp = 0;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return initView(inflater.inflate(R.layout.fragment_loose_change_detail, container, false));
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected void bindViews(View view) {
        UMengUtils.logEvent(ZLApplication.getInstance(), "SHARED_WIFI_LOOSE_CHANGE_FRAGMENT");
        super.bindViews(view);
        refreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.swipeRefreshLayout);
        recyclerView = (RecyclerView) view.findViewById(R.id.recyclerView);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));

        //无数据和错误时显示的View
        emptyView = getActivity().getLayoutInflater().inflate(R.layout.empty_view, (ViewGroup) recyclerView.getParent(), false);
        // Like the empty view above, this is inflated against the RecyclerView's parent only for
        // layout parameters and is not attached; the adapter shows one of them in place of the
        // rows via setEmptyView.
        errorView = getActivity().getLayoutInflater().inflate(R.layout.error_view, (ViewGroup) recyclerView.getParent(), false);

        details = new ArrayList<>();
        adapter = new LooseChangeAdapter(details);
        adapter.setLoadMoreView(new LoadMoreFooter());
        adapter.setContext(getActivity());
        adapter.setRefreshEnabled(true);
        // Load-more starts disabled and ended, so the footer cannot request a page before a
        // refresh has set timestamp.
        adapter.setEnableLoadMore(false);
        adapter.loadMoreEnd(true);
        adapter.initRefresh(refreshLayout, recyclerView, new RefreshLoadListener() {

            @Override
            public void onRefresh() {
                // A refresh restarts at page 1 with timestamp 0 and turns load-more off until the
                // response decides whether more pages exist.
                pageIndex = 1;
                timestamp = 0;
                adapter.setEnableLoadMore(false);
                adapter.loadMoreEnd(true);
                presenter.loadIncomeDetail(true, pageIndex, timestamp);
            }

            @Override
            public void onLoadMore() {
                // Refresh is disabled while a page loads so the two requests cannot overlap; both
                // load-more callbacks turn it back on.
                adapter.setRefreshEnabled(false);
                presenter.loadIncomeDetail(false, pageIndex, timestamp);
            }
        });
        recyclerView.setAdapter(adapter);
    }

    @Override
    protected void initData() {
        super.initData();
        titleView.setText(R.string.loose_change_detail);
        titleView.setTextColor(getResources().getColor(R.color.white));
        // Tapping either placeholder reruns the same refresh path as a pull gesture.
        emptyView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                adapter.getRefreshLoadListener().onRefresh();
            }
        });
        errorView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                adapter.getRefreshLoadListener().onRefresh();
            }
        });
        // The refresh listener set in bindViews calls this presenter, so no refresh may fire
        // before this line; the first one is posted just below.
        presenter = new LooseChangePresenter(this);
        // Posting defers the first load to the UI thread's message queue, after initData returns,
        // and shows the spinner as if the user had pulled.
        refreshLayout.post(new Runnable() {
            @Override
            public void run() {
                adapter.setRefreshing(true);
                adapter.getRefreshLoadListener().onRefresh();
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_back:
                FragmentStackUtils.goBack(getActivity());
                break;
            default:
                break;
        }
    }

    //刷新列表成功
    @Override
    public void onLooseChangeAdded(LooseChangeBean bean) {
        // Handles the refresh response. The spinner stops first. Then the rows are either replaced
        // by the new page or cleared and covered by a placeholder. A null bean, or ret_code 0 with
        // an empty list, shows emptyView. Any other ret_code shows errorView and a toast with the
        // server message, or a fallback string when that message is blank. Each non-success case
        // logs its reason as an analytics event.
        HashMap<String, String> map = new HashMap<>();
        adapter.setRefreshing(false);
        if (bean == null) {
            map.put("reason", "刷新请求looseChangeBean=null");
            UMengUtils.logEvent(getActivity(), "SHARED_LOOSE_CHANGE_NULL_VALUE", map);
            adapter.setNewData(null);
            adapter.setEmptyView(emptyView);
        } else if (bean.getRet_code() == 0) {
            if (bean.getIncome_details() == null || bean.getIncome_details().size() == 0) {
                map.put("reason", "刷新请求列表=null或size=0");
                UMengUtils.logEvent(getActivity(), "SHARED_LOOSE_CHANGE_NULL_VALUE", map);
                adapter.setNewData(null);
                adapter.setEmptyView(emptyView);
            } else {
                UMengUtils.logEvent(getActivity(), "SHARED_LOOSE_CHANGE_SUCCESS");
                // Only a refresh stores the timestamp; load-more responses keep reusing this
                // value.
                timestamp = bean.getTimestamp();
                // Clearing before addData replaces the old rows instead of appending to them.
                adapter.setNewData(null);
                adapter.addData(bean.getIncome_details());
                // A value of 1 advances pageIndex for the next load-more. Any other value enables
                // load-more but ends it at once, so no further page is requested.
                if (1 == bean.getHas_more_data()) {
                    adapter.setEnableLoadMore(true);
                    pageIndex++;
                } else {
                    adapter.setEnableLoadMore(true);
                    adapter.loadMoreEnd(false);
                }
            }
        } else {
            map.put("reason", "刷新请求ret_code!=0");
            UMengUtils.logEvent(getActivity(), "SHARED_LOOSE_CHANGE_NULL_VALUE", map);
            adapter.setNewData(null);
            adapter.setEmptyView(errorView);
            if (TextUtils.isEmpty(bean.getRet_msg())) {
                DeviceUtils.showToast(getActivity(), R.string.refresh_data_fail);
            } else {
                DeviceUtils.showToast(getActivity(), bean.getRet_msg());
            }
        }
    }

    //刷新列表失败
    @Override
    public void onLooseChangeAddError(String message, int resId) {
        // A failed refresh clears the rows and shows errorView. The toast and the logged reason
        // use message when it is present and the resId string otherwise.
        adapter.setRefreshing(false);
        adapter.setNewData(null);
        adapter.setEmptyView(errorView);
        HashMap<String, String> map = new HashMap<>();
        if (TextUtils.isEmpty(message)) {
            DeviceUtils.showToast(getActivity(), resId);
            map.put("reason", "刷新失败==" + getString(resId));
        } else {
            DeviceUtils.showToast(getActivity(), message);
            map.put("reason", "刷新失败==" + message);
        }
        UMengUtils.logEvent(getActivity(), "SHARED_LOOSE_CHANGE_NULL_VALUE", map);
    }

    //加载更多成功
    @Override
    public void onLooseChangeRemoved(LooseChangeBean bean) {
        // Handles a load-more response. Refresh is re-enabled and the pending load completed
        // before the result is checked. A null bean, or ret_code 0 with an empty list, disables
        // load-more. A non-zero ret_code keeps it enabled but marks it ended and failed, with a
        // toast. Existing rows are kept in every case.
        adapter.setRefreshEnabled(true);
        adapter.loadMoreComplete();
        HashMap<String, String> map = new HashMap<>();
        if (bean == null) {
            map.put("reason", "加载数据looseChangeBean=null");
            UMengUtils.logEvent(getActivity(), "SHARED_LOOSE_CHANGE_NULL_VALUE", map);
            adapter.setEnableLoadMore(false);
            adapter.loadMoreEnd(false);
            adapter.loadMoreFail();
        } else if (bean.getRet_code() == 0) {
            if (bean.getIncome_details() == null || bean.getIncome_details().size() == 0) {
                map.put("reason", "加载数据,列表=null或size=0");
                UMengUtils.logEvent(getActivity(), "SHARED_LOOSE_CHANGE_NULL_VALUE", map);
                adapter.setEnableLoadMore(false);
                adapter.loadMoreEnd(false);
                adapter.loadMoreFail();
            } else {
                UMengUtils.logEvent(getActivity(), "SHARED_LOOSE_CHANGE_SUCCESS");
                // Appends to the existing rows; timestamp stays as the refresh set it.
                adapter.addData(bean.getIncome_details());
                if (1 == bean.getHas_more_data()) {
                    adapter.setEnableLoadMore(true);
                    pageIndex++;
                } else {
                    adapter.setEnableLoadMore(true);
                    adapter.loadMoreEnd(false);
                }
            }
        } else {
            map.put("reason", "加载数据,ret_code!=0");
            UMengUtils.logEvent(getActivity(), "SHARED_LOOSE_CHANGE_NULL_VALUE", map);
            adapter.setEnableLoadMore(true);
            adapter.loadMoreEnd(false);
            adapter.loadMoreFail();
            if (TextUtils.isEmpty(bean.getRet_msg())) {
                DeviceUtils.showToast(getActivity(), R.string.load_data_fail);
            } else {
                DeviceUtils.showToast(getActivity(), bean.getRet_msg());
            }
        }
    }

    //加载更多失败
    @Override
    public void onLooseChangeRemoveError(String message, int resId) {
        // Rows, the load-more enabled state and pageIndex are left as they were, so the next
        // attempt asks for the same page.
        adapter.setRefreshEnabled(true);
        adapter.loadMoreComplete();
        adapter.loadMoreFail();
        HashMap<String, String> map = new HashMap<>();
        if (TextUtils.isEmpty(message)) {
            DeviceUtils.showToast(getActivity(), resId);
            map.put("reason", "加载失败==" + getString(resId));
        } else {
            DeviceUtils.showToast(getActivity(), message);
            map.put("reason", "加载失败" + message);
        }
        UMengUtils.logEvent(getActivity(), "SHARED_LOOSE_CHANGE_ERROR", map);
    }
}
