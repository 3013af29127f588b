/*
 * Presents a "more" list of three setting bars for the feature. The device-code bar opens
 * DailyGainIntroductionFragment on its device-code page when the current router's serial number is
 * known, and VerifySnCodeFragment otherwise, both with the same bundle. The official-site bar
 * opens PRODUCT_URL in a web view. The manual bar opens one of two manual pages, chosen by the
 * NetworkPinger callback that fires.
 */
package com.quarinor.zlapp.fragments;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.quarinor.cloud.soho.router.R;
import com.quarinor.zlapp.base.BaseFragment;
import com.quarinor.zlapp.configs.RouterSession;
import com.quarinor.zlapp.presenter.view.ThreeStepCallback;
import com.quarinor.zlapp.utils.FragmentStackUtils;
import com.quarinor.zlapp.utils.NetworkPinger;
import com.quarinor.zlapp.utils.WebViewUtils2;
import com.quarinor.zlapp.views.SettingBar;

public class DailyGainMoreFragment extends BaseFragment {
    private SettingBar deviceCodeBar;
    private SettingBar userManualBar;
    private SettingBar officialWebBar;
    /**
     * Fixed address opened by the official-site bar, titled in place.
     */
    private static String PRODUCT_URL = "http://www.vendor.example/cn/index.php/Products/none_details.html";

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return initView(inflater.inflate(R.layout.fragment_daily_gain_more, container, false));
    }

    @Override
    protected void bindViews(View view) {
        super.bindViews(view);
        deviceCodeBar = (SettingBar) view.findViewById(R.id.sb_my_device_code);
        userManualBar = (SettingBar) view.findViewById(R.id.sb_user_manual);
        officialWebBar = (SettingBar) view.findViewById(R.id.sb_platinum_plan_official_web);

        titleView.setText(R.string.more);
        deviceCodeBar.setOnClickListener(this);
        officialWebBar.setOnClickListener(this);
        userManualBar.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        Bundle bundle;
        switch (v.getId()) {
            case R.id.sb_my_device_code:
                bundle = new Bundle();
                // 2 matches DailyGainIntroductionFragment.PAGE_TYPE_DEVICE_CODE.
                bundle.putInt("showPageType", 2);
                // The serial-number check chooses the destination; a null router info or an empty
                // serial sends the user to VerifySnCodeFragment with the same bundle.
                if (RouterSession.getInstance().getRouterInfo() != null
                        && !TextUtils.isEmpty(RouterSession.getInstance().getRouterInfo().getSerialNumber())) {
                    FragmentStackUtils.pushFragment(getActivity(), R.id.rootView, this,
                            new DailyGainIntroductionFragment(), bundle);
                } else {
                    FragmentStackUtils.pushFragment(getActivity(), R.id.rootView, this,
                            new VerifySnCodeFragment(), bundle);
                }
                break;
            case R.id.sb_platinum_plan_official_web:
                WebViewUtils2.openUrl(getActivity(), PRODUCT_URL, "白金奖励计划官网");
                break;
            case R.id.sb_user_manual:
                // The bar stays disabled until a ping callback opens the manual. onProgress opens
                // a fixed address and onFinish opens WebViewUtils2.PLATINUM_INSTRUCTIONS_URL, and
                // each one re-enables the bar.
                userManualBar.setEnabled(false);
                NetworkPinger.getInstance().ping(1, 1, new ThreeStepCallback() {
                    @Override
                    public void onStart() {
                    }

                    @Override
                    public void onProgress() {
                        WebViewUtils2.openUrl(getActivity(),
                                "https://routerfile.vendor.example/apph5/embed/instructions.html",
                                "用户使用手册");
                        userManualBar.setEnabled(true);
                    }

                    @Override
                    public void onFinish() {
                        WebViewUtils2.openUrl(getActivity(), WebViewUtils2.PLATINUM_INSTRUCTIONS_URL,
                                "用户使用手册");
                        userManualBar.setEnabled(true);
                    }
                });
                break;
            case R.id.iv_back:
                FragmentStackUtils.goBack(getActivity());
                break;
        }
    }
}
