/*
 * Shows the user's delivery addresses as an editable list, loaded through an AddressPresenter that
 * reports back through this fragment's LoadingView and AddressCallback methods. Each result
 * arrives in onAddressesLoaded, which copies it into the addresses field that click handling reads
 * by index. Tapping a row or the add button pushes AddAddressFragment; a row tap also passes the
 * chosen address in a Bundle. A CountEvent3 on EventBus triggers a reload, so the fragment
 * registers in initData and unregisters in onDestroy. Every exit path (back button, goBack, or an
 * empty result) posts AddressEditExitEvent before popping the stack.
 */
package com.quarinor.zlapp.fragments;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ListView;

import com.quarinor.cloud.soho.router.R;
import com.quarinor.zlapp.adapter.AddressAdapter;
import com.quarinor.zlapp.base.BaseFragment;
import com.quarinor.zlapp.events.AddressEditExitEvent;
import com.quarinor.zlapp.events.CountEvent3;
import com.quarinor.zlapp.models.address.AddressInfo;
import com.quarinor.zlapp.presenter.AddressPresenter;
import com.quarinor.zlapp.presenter.view.AddressCallback;
import com.quarinor.zlapp.presenter.view.LoadingView;
import com.quarinor.zlapp.utils.DeviceUtils;
import com.quarinor.zlapp.utils.FragmentStackUtils;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 我的收货地址-编辑
 */
public class MyAddressEditFragment extends BaseFragment implements AddressAdapter.OnViewClickListener, LoadingView, AddressCallback {

    /**
     * Holds the presenter that fetches addresses from the market and calls back into this page
     * through LoadingView and AddressCallback.
     */
    private AddressPresenter presenter;

    private AddressAdapter adapter;

    private ListView addressListView;

    private Button addAddressButton;
    /**
     * Starts as an empty list so the add-button size check works before the first load. Each load
     * replaces it with a fresh copy, and onDelete sets it to null, which is why readers check for
     * null.
     */
    private List<AddressInfo> addresses = new ArrayList<>();

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_myaddress_edit, container, false);
        return initView(view);
    }

    @Override
    protected void bindViews(View fragmentContainerView) {
        super.bindViews(fragmentContainerView);
        addressListView = (ListView) fragmentContainerView.findViewById(R.id.lv_address);
        addAddressButton = (Button) fragmentContainerView.findViewById(R.id.bt_add_address);
    }

    @Override
    protected void initData() {
        super.initData();
        // Pairs with the unregister in onDestroy; without this, CountEvent3 reloads are never
        // delivered.
        EventBus.getDefault().register(this);
        titleView.setText(R.string.my_address);

        addAddressButton.setOnClickListener(this);
        // The adapter gets this fragment as its OnViewClickListener, so row taps come back through
        // onViewClick.
        adapter = new AddressAdapter(getContext(), this);
        presenter = new AddressPresenter(getContext(), this, this);
        // The load is asynchronous; results arrive later in onAddressesLoaded, which also installs
        // a new adapter on the list.
        presenter.loadAddressesFromMarket();
        addressListView.setAdapter(adapter);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_back:
                DeviceUtils.hideSoftInput(getContext(), v);
                EventBus.getDefault().post(new AddressEditExitEvent());
                FragmentStackUtils.goBack(getActivity());
                break;
            case R.id.bt_add_address:
                // Five is the cap: with exactly five addresses a toast is shown instead of opening
                // the add page.
                if(addresses != null && addresses.size()==5) {
                    DeviceUtils.showToast(getContext(),getString(R.string.cannot_add_cause_reach_to_limit));
                }else {
                    FragmentStackUtils.pushFragment(getActivity(), R.id.rootView, MyAddressEditFragment.this, new AddAddressFragment(), null);
                }
                break;
            default:
                break;
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(CountEvent3 event) {
        // The dialog is shown only when one exists and is not already visible, so repeated events
        // don't reopen it. The event's count is passed to showLoading as the resource id.
        if (loadingDialog != null && !loadingDialog.isShowing()) {
            showLoading(event.getCount());
        }
        presenter.loadAddressesFromMarket();
    }

    @Override
    public void onViewClick(View v) {
        Bundle bundle = new Bundle();
        //向收货地址-编辑页面传递数据
        if (addresses != null) {
            // The row's view tag is read as its index into addresses, e.g. tag 2 picks the third
            // loaded address. The tag must be an Integer for this cast.
            AddressInfo addressInfo = addresses.get((int) v.getTag());
            // The whole AddressInfo goes in under the key "address_id", so AddAddressFragment
            // reads it back as a Serializable under that key. If addresses is null, the bundle
            // stays empty.
            bundle.putSerializable("address_id", addressInfo);
        }
        FragmentStackUtils.pushFragment(getActivity(), R.id.rootView, MyAddressEditFragment.this, new AddAddressFragment(), bundle);
    }

    //加载到的
    @Override
    public void onAddressesLoaded(List<AddressInfo> addresses, boolean append) {
        // A new list is made instead of reusing the old one, so any earlier reference to the field
        // no longer sees later changes.
        this.addresses = new ArrayList<>();
        this.addresses.clear();
        if(addresses!=null){
            this.addresses.addAll(addresses);
        }
        adapter.notifyDataSetChanged();
        // A new adapter is created only while the fragment has a context; otherwise the previous
        // adapter is set again.
        if(getContext() != null){
            adapter = new AddressAdapter(getContext(), this);
        }
        addressListView.setAdapter(adapter);
        if (loadingDialog != null) {
            if (loadingDialog.isShowing()) {
                loadingDialog.dismiss();
            }
        }
        // A null or empty result closes the page the same way the back button does, so the page is
        // never left showing an empty list.
        if (this.addresses == null || this.addresses.size() == 0) {
            EventBus.getDefault().post(new AddressEditExitEvent());
            FragmentStackUtils.goBack(getActivity());
        }
    }

    @Override
    public void onAddressSelected(AddressInfo address) {

    }

    @Override
    public void onEdit() {

    }

    @Override
    public void onDelete() {
        // Until the next load, the add button goes straight to the add page and row taps pass an
        // empty bundle.
        addresses = null;
    }

    @Override
    public void showLoading(int id) {
        showDialog(id);
    }

    @Override
    public void updateLoadingTip(int resid) {

    }

    @Override
    public void hideLoading() {
        // dismissDialog from BaseFragment runs first; loadingDialog is then dismissed directly if
        // it is still showing.
        dismissDialog();
        if (loadingDialog != null) {
            if (loadingDialog.isShowing()) {
                loadingDialog.dismiss();
            }
        }
    }

    @Override
    public void onAddressLoaded(AddressInfo address) {

    }

    @Override
    public void onEmpty() {

    }

    @Override
    public void onResult(boolean success) {

    }

    /**
     * Same exit as the back button, but without hiding the soft keyboard.
     */
    public void goBack() {
        EventBus.getDefault().post(new AddressEditExitEvent());
        FragmentStackUtils.goBack(getActivity());
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Stops CountEvent3 deliveries to a destroyed fragment.
        EventBus.getDefault().unregister(this);
    }
}
