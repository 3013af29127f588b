/*
 * Shows and changes the router's LED light switch. The SettingBar uses 10 for on and 11 for off;
 * it starts at 11 until LightPresenter.loadLightState reports back through onChannelSelected. A
 * load failure calls onInit, which shows a toast, and tapping the retry layout runs the load
 * again. Flipping the switch sends setLight(1) or setLight(0); failures reported through
 * onRangeChanged or onLevelChanged put the switch back and log a fail event.
 */
package com.quarinor.zlapp.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.quarinor.cloud.soho.router.R;
import com.quarinor.zlapp.base.BaseFragment;
import com.quarinor.zlapp.configs.RouterSession;
import com.quarinor.zlapp.presenter.LightPresenter;
import com.quarinor.zlapp.presenter.view.ChannelView;
import com.quarinor.zlapp.presenter.view.LoadingView;
import com.quarinor.zlapp.utils.DeviceUtils;
import com.quarinor.zlapp.utils.FragmentStackUtils;
import com.quarinor.zlapp.utils.UMengUtils;
import com.quarinor.zlapp.views.SettingBar;
import com.quarinor.zlapp.views.SwitchView;

/**
 * led switch fragment.
 */

public class SettingLightFragment extends BaseFragment implements ChannelView, LoadingView,
        SwitchView.OnSwitchStatusChangeListener {
    private LightPresenter lightPresenter;
    private LinearLayout retryLayout;
    private SettingBar settingBar;
    private boolean lightOn = true;

    @Override
    public View onCreateView(LayoutInflater inflater,
               ViewGroup container, Bundle savedInstanceState) {
        return initView(inflater.inflate(R.layout.fragment_setting_light, container, false));
    }

    @Override
    protected void bindViews(View rootView) {
        super.bindViews(rootView);
        retryLayout = (LinearLayout) rootView.findViewById(R.id.ll_retry);
        settingBar = (SettingBar) rootView.findViewById(R.id.sb_light_setting);
        // Extension devices get their own tip text on the setting bar.
        if (RouterSession.getInstance().isExtension()) {
            settingBar.setTip(getResources().getString(R.string.light_setting_tip_extension));
        }
    }

    @Override
    protected void initData() {
        super.initData();
        UMengUtils.logEvent(getContext(), "LIGHT_SWICH_PAGE_ENTER");
        titleView.setText(R.string.light_setting);
        // Shows off (11) until the loaded state arrives.
        settingBar.applySwitchStatus(11);

        retryLayout.setOnClickListener(this);
        settingBar.setOnSwitchStatusChangeListener(this);
        lightPresenter = new LightPresenter(this, this);

        lightPresenter.loadLightState();
    }

    @Override
    public void onClick(View view) {
        super.onClick(view);
        switch (view.getId()) {
            case R.id.iv_back:
                FragmentStackUtils.goBack(getActivity());
                break;
            case R.id.ll_retry:
                lightPresenter.loadLightState();
                break;
            default:
                break;
        }
    }

    @Override
    public void showLoading(int messageCode) {
        showDialog(messageCode);
    }

    @Override
    public void updateLoadingTip(int messageCode) {
        //Ignore
    }

    @Override
    public void hideLoading() {
        dismissDialog();
    }

    //result 1: light on
    @Override
    public void onChannelSelected(int result) {
        // Maps the loaded state to bar codes: 1 gives 10 (on), any other value gives 11 (off).
        settingBar.applySwitchStatus(result == 1 ? 10 : 11);
    }

    @Override
    public void onInit() {
        DeviceUtils.showToast(getContext(), R.string.load_fail);

    }

    @Override
    public void onRangeChanged(int messageCode, int changed) {
        // Any messageCode other than 1 counts as failure. If the user tried to turn the light on
        // (changed = 1) and it failed, the bar goes back to 11 (off), and the reverse for off.
        if (messageCode != 1) {
            settingBar.applySwitchStatus(changed == 1 ? 11 : 10);
            DeviceUtils.showToast(getContext(), R.string.light_setting_fail);
            if (changed == 1) {
                UMengUtils.logEvent(getContext(), "LIGHT_SWICH_TURN_ON_FAIL");
            } else {
                UMengUtils.logEvent(getContext(), "LIGHT_SWICH_TURN_OFF_FAIL");
            }
        } else {
            if (changed == 1) {
                UMengUtils.logEvent(getContext(), "LIGHT_SWICH_TURN_ON_SUCCESS");
            } else {
                UMengUtils.logEvent(getContext(), "LIGHT_SWICH_TURN_OFF_SUCCESS");
            }
        }
    }

    @Override
    public void onLevelChanged(int progress) {
        // Failure-only path: the same revert and fail event as onRangeChanged, with no success
        // branch.
        settingBar.applySwitchStatus(progress == 1 ? 11 : 10);
        DeviceUtils.showToast(getContext(), R.string.light_setting_fail);
        if (progress == 1) {
            UMengUtils.logEvent(getContext(), "LIGHT_SWICH_TURN_ON_FAIL");
        } else {
            UMengUtils.logEvent(getContext(), "LIGHT_SWICH_TURN_OFF_FAIL");
        }
    }

    @Override
    public void onSwitchStatusChange(SwitchView switchView, int switchMode) {
        // Code 10 sends 1 (on); any other mode sends 0 (off). The bar has already moved, and a
        // failure callback reverts it.
        lightPresenter.setLight(switchMode == 10 ? 1 : 0);
        if (switchMode == 10) {
            UMengUtils.logEvent(getContext(), "LIGHT_SWICH_TURN_ON");
        } else {
            UMengUtils.logEvent(getContext(), "LIGHT_SWICH_TURN_OFF");
        }
    }
}
