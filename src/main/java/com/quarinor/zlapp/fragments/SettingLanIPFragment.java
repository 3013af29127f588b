/*
 * Lets the user edit the router's LAN IP and save it, which may reboot the router. Save is enabled
 * only while the field differs from the IP read from LanIpPresenter at start. Tapping Save calls
 * setLanIp with false, and when onModeChange is called a confirm dialog can repeat the call with
 * true. onSelect stores the new IP in RouterSession and, for a nonzero code, starts a
 * RebootManager reboot whose stage callbacks, or a ReconnectCompleteEvent from EventBus, close the
 * reboot screen and restart the main activity. The fragment stays registered on EventBus from
 * initData until onDestroy.
 */
package com.quarinor.zlapp.fragments;

import android.os.Bundle;
import android.text.Editable;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.quarinor.cloud.soho.router.R;
import com.quarinor.rebootsdk.callback.StageListener;
import com.quarinor.rebootsdk.control.RebootManager;
import com.quarinor.zlapp.ZLApplication;
import com.quarinor.zlapp.base.BaseFragment;
import com.quarinor.zlapp.configs.RouterSession;
import com.quarinor.zlapp.events.IntValueEvent;
import com.quarinor.zlapp.events.ReconnectCompleteEvent;
import com.quarinor.zlapp.presenter.LanIpPresenter;
import com.quarinor.zlapp.presenter.RemoteRebootPresenter;
import com.quarinor.zlapp.presenter.view.LoadingView;
import com.quarinor.zlapp.presenter.view.SwitchCallback;
import com.quarinor.zlapp.manager.DialogManager;
import com.quarinor.zlapp.models.router.SettingRouterInfoGetModel;
import com.quarinor.zlapp.utils.RebootTimeConfig;
import com.quarinor.zlapp.utils.DeviceUtils;
import com.quarinor.zlapp.utils.UMengUtils;
import com.quarinor.zlapp.utils.FragmentStackUtils;
import com.quarinor.zlapp.views.TitleField;
import com.quarinor.zlapp.views.ConfirmDialog2;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class SettingLanIPFragment extends BaseFragment implements LoadingView,
        SwitchCallback {
    private static final String TAG = "SettingLanIPFragment";
    private TitleField lanIpField;
    private LanIpPresenter lanIpPresenter;
    //Initial LAN IP
    private String originalIp;

    @Override
    public View onCreateView(LayoutInflater inflater,
            ViewGroup container, Bundle savedInstanceState) {
        return initView(inflater.inflate(R.layout.fragment_setting_lanip, container, false));
    }

    @Override
    protected void bindViews(View rootView) {
        UMengUtils.logEvent(ZLApplication.getInstance(), "LAN_PAGE_ENTER");
        super.bindViews(rootView);
        lanIpField = (TitleField) rootView.findViewById(R.id.tf_lan_ip);
    }

    @Override
    protected void initData() {
        super.initData();

        titleView.setText(R.string.lan_setting);
        rightTextView.setText(R.string.save);
        rightTextView.setVisibility(View.VISIBLE);
        rightTextView.setEnabled(false);
        lanIpPresenter = new LanIpPresenter(this, this);
        // This value is the baseline for enabling Save and is not updated after a successful save.
        originalIp = lanIpPresenter.getLanIp();
        lanIpField.setContent(originalIp);
        lanIpField.setTextChangeListener(new TitleField.TextChangeListener() {
            @Override
            public void beforeChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterChanged(Editable editable) {
                if (editable.toString().equals(originalIp)) {
                    rightTextView.setEnabled(false);
                } else {
                    rightTextView.setEnabled(true);
                }
            }
        });

        // Paired with the unregister in onDestroy; events that arrive in between go to
        // onEventMainThread on the main thread.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(ReconnectCompleteEvent event) {
        Log.d(TAG, "onEventMainThread(ReconnectCompleteEvent)");
        if (event.success) {
            RebootManager.getInstance(getActivity()).closeRebootActivity(true);
            DeviceUtils.showToast2(getView(), R.string.reconnect_ok);
            startMainActivity(false);
        } else {
            RebootManager.getInstance(getActivity()).closeRebootActivity(true);
            EventBus.getDefault().post(new IntValueEvent(getResources().getColor(R.color.theme)));
            RouterSession.getInstance().markReady();
            startMainActivity(true);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_back:
                DeviceUtils.hideSoftInput(getContext(), v);
                FragmentStackUtils.goBack(getActivity());
                break;
            case R.id.tv_actionbar_right:
                // The false flag marks the first attempt; onModeChange repeats the call with true
                // after the user confirms.
                lanIpPresenter.setLanIp(lanIpField.getContent(), false);
                break;
        }
    }

    @Override
    public void showLoading(int messageCode) {
        showDialog(messageCode);
    }

    @Override
    public void updateLoadingTip(int messageCode) {
        // Unlike the other setup screens, a tip update re-shows the dialog with the new message.
        showDialog(messageCode);
    }

    @Override
    public void hideLoading() {
        dismissDialog();
    }

    @Override
    public void onSelect(int messageCode) {
        // The cached router info is updated only when it exists, before any reboot starts.
        if (RouterSession.getInstance().getRouterInfo() != null) {
            RouterSession.getInstance().getRouterInfo().setLANIP(lanIpField.getContent());
        }

        // A code of 0 stops after the cache update; any other code leads to a reboot.
        if (messageCode != 0) {
            boolean isRemoteControl = RouterSession.getInstance().isRemoteAccessOnly();
            // -1 means the wait time is looked up by model, using an exact, case-insensitive
            // match. "k3c" uses the K3C key, "K3" the K3 key, and any other model, such as "K3
            // Pro", keeps SYSTEM_REBOOT_TIME. Other nonzero codes are passed on unchanged.
            if (messageCode == -1) {
                messageCode = RebootTimeConfig.getRebootTime(getActivity(), "SYSTEM_REBOOT_TIME");
                SettingRouterInfoGetModel.ResponseBean modelBean = RouterSession.getInstance().getRouterInfo();
                if (modelBean != null && "K3".equalsIgnoreCase(modelBean.getMODEL())) {
                    messageCode = RebootTimeConfig.getRebootTime(getActivity(),
                            "K3_SYSTEM_REBOOT_TIME");
                }
                if (modelBean != null && "K3C".equalsIgnoreCase(modelBean.getMODEL())) {
                    messageCode = RebootTimeConfig.getRebootTime(getActivity(),
                            "K3C_WIFI_REBOOT_TIME");
                }
            }

            // In remote-only sessions the router state is saved before the reboot, together with
            // the Wi-Fi encryption support flag.
            if (isRemoteControl) {
                RemoteRebootPresenter.getInstance().saveRouterBeforeReboot(1, RouterSession
                        .getInstance().getWifiInfo().isSupportEncryption());
            }

            // The resolved code is passed as the reboot's wait value, along with whether the
            // control is remote-only.
            RebootManager.getInstance(getActivity()).reboot(getActivity(), isRemoteControl, "设置LAN IP",
                    messageCode, new StageListener() {
                        @Override
                        public void onStageOne() {
                            RebootManager.getInstance(getActivity()).closeRebootActivity(true);
                            startMainActivity(false);
                        }

                        @Override
                        public void onStageTwo() {
                            EventBus.getDefault().post(new IntValueEvent(getResources().getColor(R.color.theme)));
                            RouterSession.getInstance().markReady();
                            RebootManager.getInstance(getActivity()).closeRebootActivity(true);
                            startMainActivity(true);
                        }

                        @Override
                        public void onStageThree() {
                            RemoteRebootPresenter.getInstance().reconnectRemote();
                        }
                    });

        }
    }

    @Override
    public void onOn() {
        // Fixed-text failure toast; onEnd below shows a separate timeout text.
        DeviceUtils.showToast(getActivity(), "设置失败");

    }

    @Override
    public void onEnd() {
        DeviceUtils.showToast(getActivity(), "设置超时");
    }

    @Override
    public void onLevelChange(int messageCode) {
        DeviceUtils.showToast(getActivity(), messageCode);
    }

    @Override
    public void onModeChange(int messageCode) {
        // The dialog text comes from the supplied message id; only confirming retries the save,
        // with the true flag.
        DialogManager.getInstance().showConfirmDialogById(getContext(), messageCode, new ConfirmDialog2.ConfirmClickCallback() {
            @Override
            public void onCancel() {

            }

            @Override
            public void onConfirm() {
                lanIpPresenter.setLanIp(lanIpField.getContent(), true);
            }
        });
    }
}
