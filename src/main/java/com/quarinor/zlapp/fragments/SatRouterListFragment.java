package com.quarinor.zlapp.fragments;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.quarinor.cloud.soho.router.R;
import com.quarinor.zlapp.adapter.SatRouterAdapter;
import com.quarinor.zlapp.base.BaseFragment;
import com.quarinor.zlapp.events.SatRouterListEvent;
import com.quarinor.zlapp.presenter.SatRouterListPresenter;
import com.quarinor.zlapp.presenter.view.LoadingView;
import com.quarinor.zlapp.presenter.view.SatRouterCallback;
import com.quarinor.zlapp.models.router.SatRouterListModel;
import com.quarinor.zlapp.utils.WebViewUtils2;
import com.quarinor.zlapp.utils.FragmentStackUtils;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

/**
 * Satellite router list fragment
 *
 * Displays a list of connected satellite (slave) routers.
 * Users can tap on a router to view/configure its information.
 * Supports refresh and shows help link for connection instructions.
 */
public class SatRouterListFragment extends BaseFragment implements SatRouterAdapter.OnItemClickListener,
        LoadingView, SatRouterCallback {

    // Refresh button shown on the fail layout
    private Button refreshButton;
    // Fail layout shown when no router is found or loading fails
    private LinearLayout failLayout;
    // Main content layout showing the router list
    private LinearLayout routerLayout;
    // RecyclerView to display router items
    private RecyclerView routerList;
    // Link to connection instructions
    private TextView linkText;
    // Adapter for the RecyclerView
    private SatRouterAdapter adapter;
    // Presenter handling business logic
    private SatRouterListPresenter presenter;
    // List of satellite router information
    private List<SatRouterListModel.SatRouterInfo> routers = new ArrayList<>();

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_sat_router_list, container, false);
        return initView(view);
    }

    @Override
    protected void bindViews(View view) {
        super.bindViews(view);
        routerLayout = (LinearLayout) view.findViewById(R.id.ll_sat_router);
        routerList = (RecyclerView) view.findViewById(R.id.rv_sat_router);
        refreshButton = (Button) view.findViewById(R.id.btn_refresh);
        failLayout = (LinearLayout) view.findViewById(R.id.ll_fail);
        linkText = (TextView) view.findViewById(R.id.tv_link);
        rightTextView.setText(R.string.refresh);
        titleView.setText(R.string.sat_router);
        refreshButton.setOnClickListener(this);
        linkText.setOnClickListener(this);
        // Configure the RecyclerView layout manager and adapter
        setupRecycler();
    }

    @Override
    protected void initData() {
        super.initData();
        // Initialize presenter and start loading data
        presenter = new SatRouterListPresenter(this, this);
        presenter.loadSatRouterList();
    }

    /**
     * Setup the RecyclerView with LinearLayoutManager and adapter for the satellite router list
     */
    private void setupRecycler() {
        routerList.setLayoutManager(new LinearLayoutManager(getContext()));
        // The adapter is built on the routers list itself. onRoutersLoaded refills that same
        // instance and onItemClick indexes it, so the field must not be reassigned.
        adapter = new SatRouterAdapter(getContext(), routers);
        routerList.setAdapter(adapter);
        adapter.setOnItemClickListener(this);
    }

    @Override
    public void onClick(View view) {
        super.onClick(view);
        switch (view.getId()) {
            case R.id.btn_refresh:
            // Both refresh controls fall through to the same request. The loading dialog comes
            // from showLoading.
            case R.id.tv_actionbar_right:
                // Refresh the satellite router list from server
                presenter.loadSatRouterList();
                break;
            case R.id.iv_back:
                FragmentStackUtils.goBack(getActivity());
                break;
            case R.id.tv_link:
                // Open the connection instructions page
                WebViewUtils2.openUrl(getContext(), WebViewUtils2.CONNECTION_INSTRUCTIONS_URL, "");
                break;
        }
    }

    @Override
    public void showLoading(int resId) {
        showDialog(resId);
    }

    @Override
    public void updateLoadingTip(int tipResId) {

    }

    @Override
    public void hideLoading() {
        dismissDialog();
    }

    @Override
    public void onRoutersLoaded(List<SatRouterListModel.SatRouterInfo> responseRouters) {
        // An empty result switches to the fail layout but leaves the previous routers in the
        // adapter, leaves the action-bar refresh visibility as it was, and posts no event.
        if (responseRouters.size() > 0) {
            // Show refresh button and main content, hide failure layout
            rightTextView.setVisibility(View.VISIBLE);
            routerLayout.setVisibility(View.VISIBLE);
            failLayout.setVisibility(View.GONE);
            // Clear existing list and add new data
            routers.clear();
            routers.addAll(responseRouters);
            // The event carries the response list, not the routers field.
            adapter.notifyDataSetChanged();
            // Post event to notify other components that satellite router list has been loaded
            EventBus.getDefault().post(new SatRouterListEvent(responseRouters));
        } else {
            // No satellite routers found, show failure layout
            routerLayout.setVisibility(View.GONE);
            failLayout.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onLoading() {
        // Shows the fail layout and its refresh button, the same view as an empty result.
        routerLayout.setVisibility(View.GONE);
        failLayout.setVisibility(View.VISIBLE);
    }

    @Override
    public void onItemClick(int position) {
        // Navigate to the satellite router info detail page, passing the MAC address
        Bundle bundle = new Bundle();
        // position must index routers, which backs the adapter's rows. The detail page receives
        // the MAC under the "mac" key.
        bundle.putString("mac", routers.get(position).getMac());
        FragmentStackUtils.pushFragment(getActivity(), R.id.rootView, this, new SettingSatRouterInfoFragment(), bundle);
    }
}
