/*
 * Account settings screen with entries for unbinding a router, changing the password, and logging
 * out. Logout asks for confirmation, posts ClearCacheEvent, and either calls
 * AccountPresenter.logout when online or goes straight to onConnected when offline. onConnected
 * and onFinish both post LogoutEvent and finish the host activity. A MutableBooleanEvent shows or
 * hides the unbind entry; the other CloudUserCallback methods are left empty.
 */
package com.quarinor.zlapp.fragments;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.quarinor.cloud.soho.router.R;
import com.quarinor.zlapp.ZLApplication;
import com.quarinor.zlapp.base.BaseFragment;
import com.quarinor.zlapp.events.ClearCacheEvent;
import com.quarinor.zlapp.events.LogoutEvent;
import com.quarinor.zlapp.events.MutableBooleanEvent;
import com.quarinor.zlapp.manager.DialogManager;
import com.quarinor.zlapp.models.cloudv1.CloudV1UserInfo;
import com.quarinor.zlapp.presenter.AccountPresenter;
import com.quarinor.zlapp.presenter.MessageSyncManager;
import com.quarinor.zlapp.presenter.view.CloudUserCallback;
import com.quarinor.zlapp.presenter.view.LoadingView;
import com.quarinor.zlapp.utils.DeviceUtils;
import com.quarinor.zlapp.utils.FragmentStackUtils;
import com.quarinor.zlapp.utils.NetworkUtils2;
import com.quarinor.zlapp.utils.UMengUtils;
import com.quarinor.zlapp.views.ConfirmDialog2;
import com.quarinor.zlapp.views.SettingBar;
import com.umeng.message.PushAgent;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public class AccountSettingFragment extends BaseFragment implements LoadingView,
        CloudUserCallback {
    private SettingBar unbindRouterBar;
    private SettingBar modifyPasswordBar;
    private Button logoutButton;
    private AccountPresenter settingPresenter;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        return initView(inflater.inflate(R.layout.fragment_account_setting, container, false));
    }

    @Override
    protected void bindViews(View view) {
        super.bindViews(view);
        // titleView is dereferenced without a check, so super.bindViews must have set it.
        titleView.setText(R.string.setting);
        unbindRouterBar = (SettingBar) view.findViewById(R.id.sb_account_unbind_router);
        modifyPasswordBar = (SettingBar) view.findViewById(R.id.sb_modify_account_password);
        logoutButton = (Button) view.findViewById(R.id.bt_logout);
    }

    @Override
    protected void initData() {
        super.initData();
        // Registered for MutableBooleanEvent; the unregister is in onDestroy.
        EventBus.getDefault().register(this);
        unbindRouterBar.setOnClickListener(this);
        modifyPasswordBar.setOnClickListener(this);
        logoutButton.setOnClickListener(this);
        settingPresenter = new AccountPresenter(this, this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_back:
                DeviceUtils.hideSoftInput(getContext(), v);
                FragmentStackUtils.goBack(getActivity());
                break;
            case R.id.bt_logout:
                DialogManager.getInstance().showConfirmDialogById(getActivity(), R.string.will_you_exit,
                        new ConfirmDialog2.ConfirmClickCallback() {
                            @Override
                            public void onCancel() {
                            }

                            @Override
                            public void onConfirm() {
                                UMengUtils.logEvent(getContext(), "CLOUDUSER_LOGOUT_CLICK");
                                // Posted before the logout request, so caches are cleared whether
                                // or not the server call succeeds.
                                EventBus.getDefault().post(new ClearCacheEvent());
                                // When offline the server call is skipped, and onConnected
                                // performs the local logout at once.
                                if (NetworkUtils2.isConnected(getActivity())) {
                                    settingPresenter.logout();
                                } else {
                                    onConnected();
                                }
                                // The registration id is reported with "0" on logout, matching the
                                // "1" sent after login in AccountLoginFragment.
                                MessageSyncManager.getInstance().reportAppInfo(
                                        PushAgent.getInstance(getContext()).getRegistrationId(), "", "0");
                            }
                        });
                break;
            case R.id.sb_modify_account_password:
                FragmentStackUtils.pushFragment(getActivity(), R.id.rootView, this, new AccountEditPasswordFragment(),
                        null);
                break;
            case R.id.sb_account_unbind_router:
                FragmentStackUtils.pushFragment(getActivity(), R.id.rootView, this, new AccountUnBindRouterFragment(),
                        null);
                break;
            default:
                break;
        }
    }

    /**
     * With no threadMode this handler runs on the posting thread, so the event must be posted from
     * the main thread because it changes view visibility.
     */
    @Subscribe
    public void onEventMainThread(MutableBooleanEvent event) {
        if (event.getFlag()) {
            unbindRouterBar.setVisibility(View.VISIBLE);
        } else {
            unbindRouterBar.setVisibility(View.GONE);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Unregisters after super.onDestroy; this pairs with the register in initData.
        EventBus.getDefault().unregister(this);
    }

    @Override
    public void showLoading(int message) {
        showDialog(message);
    }

    @Override
    public void updateLoadingTip(int message) {
    }

    @Override
    public void hideLoading() {
        dismissDialog();
    }

    /**
     * CloudUserCallback methods this screen does not act on are left empty.
     */
    @Override
    public void onUserInfoLoaded(CloudV1UserInfo userInfo) {
    }

    @Override
    public void onLoading() {
        // Shows a fixed toast saying the cloud account info could not be fetched.
        DeviceUtils.showToastMessage(ZLApplication.getInstance(), "获取云账户信息失败");
    }

    @Override
    public void onConnected() {
        EventBus.getDefault().post(new LogoutEvent());
        if (getActivity() != null) {
            getActivity().finish();
        }
    }

    @Override
    public void onFinishWithFlag(boolean loggedIn) {
    }

    @Override
    public void onLevelChange(int level) {
    }

    @Override
    public void onToggled(boolean toggled) {
    }

    @Override
    public void onCode(int code) {
    }

    @Override
    public void onFinish() {
        EventBus.getDefault().post(new LogoutEvent());
        if (getActivity() != null) {
            getActivity().finish();
        }
    }
}
