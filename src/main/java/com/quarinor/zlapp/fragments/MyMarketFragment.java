/*
 * Entry page of the user's shop with two rows. The orders row opens a web order list; the
 * addresses row first loads the addresses through an AddressPresenter. When the load returns in
 * onAddressesLoaded, the page opens one of two delegate screens depending on whether any addresses
 * exist. The LoadingView methods are empty because onClick shows the progress dialog and the
 * address callbacks dismiss it.
 */
package com.quarinor.zlapp.fragments;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.quarinor.cloud.soho.router.R;
import com.quarinor.zlapp.base.BaseFragment;
import com.quarinor.zlapp.models.address.AddressInfo;
import com.quarinor.zlapp.presenter.AddressPresenter;
import com.quarinor.zlapp.presenter.view.AddressCallback;
import com.quarinor.zlapp.presenter.view.LoadingView;
import com.quarinor.zlapp.utils.AppPreferences;
import com.quarinor.zlapp.utils.FragmentStackUtils;
import com.quarinor.zlapp.utils.WebViewUtils2;
import com.quarinor.zlapp.views.SettingBar;

import java.util.ArrayList;
import java.util.List;

/**
 * 我的商城
 */
public class MyMarketFragment extends BaseFragment implements LoadingView, AddressCallback {

    private SettingBar orderBar;

    private SettingBar addressBar;

    private AddressPresenter presenter;

    private List<AddressInfo> addresses = new ArrayList<>();

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_my_market, container, false);
        return initView(view);
    }

    @Override
    protected void bindViews(View fragmentContainerView) {
        super.bindViews(fragmentContainerView);
        orderBar = (SettingBar) fragmentContainerView.findViewById(R.id.sb_my_order);
        addressBar = (SettingBar) fragmentContainerView.findViewById(R.id.sb_my_address);
        orderBar.setOnClickListener(this);
        addressBar.setOnClickListener(this);
        // The title is set during binding, which relies on super.bindViews above having bound
        // titleView.
        titleView.setText(R.string.my_market);
    }

    @Override
    protected void initData() {
        super.initData();
        // The presenter is created here, so an address-row click depends on initData having run
        // first.
        presenter = new AddressPresenter(getContext(), this, this);

    }

    @Override
    public void onClick(View v) {
        // The base class handles the click first, then this page checks its own view ids.
        super.onClick(v);
        switch (v.getId()) {
            case R.id.iv_back:
                FragmentStackUtils.goBack(getActivity());
                break;
            case R.id.sb_my_address:
                // The dialog opens before the load and is closed by onAddressesLoaded or onDelete.
                showDialog(R.string.obtain_market_address_info);
                presenter.loadAddressesFromMarket();
                break;
            case R.id.sb_my_order:
                // Uses the stored market domain as the URL prefix when one is set, otherwise a
                // fixed default host; the path and query are the same in both cases.
                if (!TextUtils.isEmpty(AppPreferences.getInstance().getMarketDomain())) {
                    WebViewUtils2.openUrl(getContext(),String.format("%s/appmall.php?m=appmall&c=orders&a=index&channel_type=android&agentid=Njg3OQ==",
                            AppPreferences.getInstance().getMarketDomain()),"我的订单");
                }else {
                    WebViewUtils2.openUrl(getContext(),String.format("%s/appmall.php?m=appmall&c=orders&a=index&channel_type=android&agentid=Njg3OQ==",
                            "https://mall.vendor.example"),"我的订单");
                }
                break;
            default:
                break;
        }

    }

    @Override
    public void showLoading(int resId) {

    }

    @Override
    public void updateLoadingTip(int resid) {

    }

    @Override
    public void hideLoading() {

    }

    @Override
    public void onAddressesLoaded(List<AddressInfo> addresses, boolean append) {
        dismissDialog();
        // Regions are updated on every address load, before the result is examined.
        presenter.updateRegions();
        this.addresses = new ArrayList<>();
        this.addresses.clear();
        if(addresses!=null){
            this.addresses.addAll(addresses);
        }
        // With at least one address, screen 138 opens. With none, including a null result, screen
        // 139 opens with isFromAccountCenter set to true.
        if (this.addresses != null && this.addresses.size() > 0) {
            startDelegateActivity(138);
        } else {
            Bundle bundle = new Bundle();
            bundle.putBoolean("isFromAccountCenter", true);
            startDelegateActivityWithBundle(139, bundle);
        }
    }

    @Override
    public void onAddressLoaded(AddressInfo address) {

    }

    @Override
    public void onEmpty() {

    }

    @Override
    public void onAddressSelected(AddressInfo address) {

    }

    @Override
    public void onEdit() {

    }

    @Override
    public void onDelete() {
        // Closes the dialog, drops the cached list, and opens screen 139 through
        // startDelegateActivity with no extras.
        dismissDialog();
        addresses = null;
        Bundle bundle = new Bundle();
        bundle.putBoolean("isFromAccountDetail", true);
        startDelegateActivity(139);
    }

    @Override
    public void onResult(boolean success) {

    }
}
