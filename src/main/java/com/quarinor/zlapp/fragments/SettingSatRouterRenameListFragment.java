/*
 * Lists the main router followed by its satellite routers and opens a rename page for the tapped
 * one. The main-router entry is built from the session's current cloud router when views are
 * bound, and satellite entries are appended when the presenter delivers the list. EventBus
 * registration in initData and unregistration in onDestroy keep names in step with TagEvent for
 * the main router and RouterRenameEvent for satellites. Tapping index 0 opens the main-router
 * rename page; any other index passes that router's mac and name to
 * SettingSatRouterRenameFragment.
 */
package com.quarinor.zlapp.fragments;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.quarinor.cloud.soho.router.R;
import com.quarinor.zlapp.adapter.SatRouterRenameAdapter;
import com.quarinor.zlapp.base.BaseFragment;
import com.quarinor.zlapp.configs.RouterSession;
import com.quarinor.zlapp.events.RouterRenameEvent;
import com.quarinor.zlapp.events.TagEvent;
import com.quarinor.zlapp.models.cloud.CloudBindRouterListGetModel;
import com.quarinor.zlapp.models.router.SatRouterInfo;
import com.quarinor.zlapp.models.router.SatRouterListModel;
import com.quarinor.zlapp.presenter.SatRouterListPresenter;
import com.quarinor.zlapp.presenter.view.LoadingView;
import com.quarinor.zlapp.presenter.view.SatRouterCallback;
import com.quarinor.zlapp.utils.Base64Codec;
import com.quarinor.zlapp.utils.FragmentStackUtils;
import com.quarinor.zlapp.utils.WebViewUtils2;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 设置-路由重命名fragment
 */
public class SettingSatRouterRenameListFragment extends BaseFragment
        implements SatRouterRenameAdapter.OnItemClickListener, LoadingView, SatRouterCallback {
    private SatRouterRenameAdapter adapter;
    private LinearLayout satRouterLayout;
    private RecyclerView recyclerView;
    private Button refreshButton;
    private LinearLayout failLayout;
    private TextView linkText;
    /**
     * Shared with the adapter, so changes here show after notifyDataSetChanged; index 0 is the
     * main router.
     */
    private List<SatRouterInfo> routers = new ArrayList<>();
    private SatRouterListPresenter presenter;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return initView(inflater.inflate(R.layout.fragment_setting_sat_router_rename_list, container, false));
    }

    @Override
    public void onDestroy() {
        // Pairs with the register call in initData.
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    @Override
    protected void bindViews(View contentView) {
        super.bindViews(contentView);
        satRouterLayout = (LinearLayout) contentView.findViewById(R.id.ll_sat_router);
        recyclerView = (RecyclerView) contentView.findViewById(R.id.rv_router);
        refreshButton = (Button) contentView.findViewById(R.id.btn_refresh);
        failLayout = (LinearLayout) contentView.findViewById(R.id.ll_fail);
        linkText = (TextView) contentView.findViewById(R.id.tv_link);
        titleView.setText(R.string.rename_router);
        refreshButton.setOnClickListener(this);
        linkText.setOnClickListener(this);
        // Runs before initData loads satellites, so the main router takes index 0.
        setupRouterList();
    }

    @Override
    protected void initData() {
        super.initData();
        EventBus.getDefault().register(this);
        presenter = new SatRouterListPresenter(this, this);
        presenter.loadSatRouterList();
    }

    /**
     * 设置路由列表
     */
    private void setupRouterList() {
        // 添加云端获取的主路由
        CloudBindRouterListGetModel.Router router = RouterSession.getInstance().getCurrentRouter();
        // An empty custom name falls back to the device type as the shown name.
        routers.add(new SatRouterInfo(TextUtils.isEmpty(router.getOtherNm()) ? router.getDevcTyp() : router.getOtherNm(), router.getMacAdd()));
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        adapter = new SatRouterRenameAdapter(getContext(), routers);
        recyclerView.setAdapter(adapter);
        //添加监听器
        adapter.setOnItemClickListener(this);
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            // 重新加载
            case R.id.btn_refresh:
                // The refresh button sits in the failure layout and reruns the satellite load.
                presenter.loadSatRouterList();
                break;
            case R.id.iv_back:
                FragmentStackUtils.goBack(getActivity());
                break;
            case R.id.tv_link:
                WebViewUtils2.openUrl(getContext(), WebViewUtils2.CONNECTION_INSTRUCTIONS_URL, "");
                break;
            default:
                break;
        }
    }

    @Override
    public void showLoading(int resId) {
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
    public void onRoutersLoaded(List<SatRouterListModel.SatRouterInfo> satRouters) {
        // A successful load shows the list and the right action, and hides the failure layout.
        rightTextView.setVisibility(View.VISIBLE);
        satRouterLayout.setVisibility(View.VISIBLE);
        failLayout.setVisibility(View.GONE);
        for (SatRouterListModel.SatRouterInfo info : satRouters) {
            // The alias is shown decoded when Base64 decoding returns non-null, otherwise as
            // received.
            if (Base64Codec.decode(info.getAlias()) == null) {
                routers.add(new SatRouterInfo(info.getAlias(), info.getMac()));
            } else {
                routers.add(new SatRouterInfo(
                        new String(Base64Codec.decode(info.getAlias())), info.getMac())
                );
            }
        }
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onLoading() {
        // Swaps the list for the failure layout with its refresh button and instructions link.
        satRouterLayout.setVisibility(View.GONE);
        failLayout.setVisibility(View.VISIBLE);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(TagEvent event) {
        // The tag becomes the main router's name at index 0.
        routers.get(0).setName(event.getTag());
        adapter.notifyDataSetChanged();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(RouterRenameEvent event) {
        for (SatRouterInfo info : routers) {
            // Only the first router with a matching MAC is renamed.
            if (info.getMac().equals(event.getMac())) {
                info.setName(event.getName());
                adapter.notifyDataSetChanged();
                break;
            }
        }
    }

    @Override
    public void onItemClick(int position) {
        // 主路由
        if (position == 0) {
            // The main router's rename page is pushed with no arguments.
            FragmentStackUtils.pushFragment(getActivity(), R.id.rootView, this, new SettingRouterRenameFragment(),
                    null);
        } else {
            // 卫星路由
            Bundle bundle = new Bundle();
            // These keys are the ones SettingSatRouterRenameFragment reads in initData.
            bundle.putString("mac", routers.get(position).getMac());
            bundle.putString("name", routers.get(position).getName());
            FragmentStackUtils.pushFragment(getActivity(), R.id.rootView, this, new SettingSatRouterRenameFragment(),
                    bundle);
        }
    }
}
