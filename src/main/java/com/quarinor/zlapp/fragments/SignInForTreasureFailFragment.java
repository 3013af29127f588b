/*
 * Shows a sign-in failure screen whose reload button asks CheckInPresenter to check status for the
 * URL from HomeFragment.getSignLotteryUrl(). The presenter answers through the ToastView methods,
 * and of those only showTitle acts: it swaps this fragment for a CommonWebViewFragment. The other
 * callbacks have empty bodies, so any other outcome leaves the screen as it is.
 */
package com.quarinor.zlapp.fragments;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.quarinor.cloud.soho.router.R;
import com.quarinor.zlapp.base.BaseFragment;
import com.quarinor.zlapp.presenter.CheckInPresenter;
import com.quarinor.zlapp.presenter.view.ToastView;
import com.quarinor.zlapp.utils.FragmentStackUtils;
import com.quarinor.zlapp.utils.WebViewUtils2;

public class SignInForTreasureFailFragment extends BaseFragment implements ToastView {
    private TextView mReloadView;
    private CheckInPresenter mPresenter;

    @Override
    @Nullable
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return initView(inflater.inflate(R.layout.fragment_sign_in_for_treasure_fail, container, false));
    }

    @Override
    protected void bindViews(View view) {
        super.bindViews(view);
        mReloadView = (TextView) view.findViewById(R.id.tv_reload);
        // The title and the reload listener are set while binding views, before initData creates
        // the presenter.
        titleView.setText(R.string.sign_in);
        mReloadView.setOnClickListener(this);
    }

    @Override
    protected void initData() {
        super.initData();
        // The fragment is the presenter's only view, so its answers come back to the ToastView
        // methods below.
        mPresenter = new CheckInPresenter(this);
    }

    @Override
    public void onClick(View view) {
        super.onClick(view);
        switch (view.getId()) {
            case R.id.iv_back:
                FragmentStackUtils.goBack(getActivity());
                break;
            case R.id.tv_reload:
                mPresenter.checkStatus(HomeFragment.getSignLotteryUrl());
                break;
            default:
                break;
        }
    }

    @Override
    public void showToast(String tipStr) {

    }

    @Override
    public void showTitle(String title) {
        Bundle bundle = new Bundle();
        // The string received here is stored as the URL to load, even though the parameter is
        // named title. The page is given a fixed title instead.
        bundle.putString(WebViewUtils2.LOAD_URL_KEY, title);
        bundle.putString("title", "签到夺宝");
        FragmentStackUtils.replaceTopFragment(getActivity(), R.id.rootView, this, new CommonWebViewFragment(),
                bundle);
    }

    @Override
    public void showMessage(String message) {

    }

    @Override
    public void onBack() {

    }

    @Override
    public void onRefresh3() {
    }
}
