/*
 * Lets the user pick one of three Wi-Fi transmit power levels (3 through-wall, 2 normal, 1 energy
 * saving) and sends the choice to the router through WifiPowerPresenter. initData starts loading.
 * The presenter reports back through onRange with the current level, the saved level and a reboot
 * flag, or through onLoadFailed or onEnd. Bar clicks arrive in bindReloadViews, which records
 * selectedLevel and redraws the bars via updateModeSelection. updateModeSelection also enables
 * Save only while the shown level differs from savedLevel. saveSetting sends the level, asking for
 * confirmation first when a reboot is needed. onSelect then shows the set-ok message and leaves,
 * or starts the reboot flow in applyPowerSetting.
 */
package com.quarinor.zlapp.fragments;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.quarinor.cloud.soho.router.R;
import com.quarinor.rebootsdk.callback.StageListener;
import com.quarinor.rebootsdk.control.RebootManager;
import com.quarinor.zlapp.ZLApplication;
import com.quarinor.zlapp.base.BaseFragment;
import com.quarinor.zlapp.configs.RouterSession;
import com.quarinor.zlapp.events.IntValueEvent;
import com.quarinor.zlapp.models.router.SettingWifiInfoGetModel;
import com.quarinor.zlapp.presenter.RemoteRebootPresenter;
import com.quarinor.zlapp.presenter.WifiPowerPresenter;
import com.quarinor.zlapp.presenter.view.LoadingView;
import com.quarinor.zlapp.presenter.view.TimerActionCallback;
import com.quarinor.zlapp.manager.DialogManager;
import com.quarinor.zlapp.utils.UMengUtils;
import com.quarinor.zlapp.utils.FragmentStackUtils;
import com.quarinor.zlapp.views.ChoiceBar;
import com.quarinor.zlapp.views.ToastUtil;
import com.quarinor.zlapp.views.ConfirmDialog2;

import org.greenrobot.eventbus.EventBus;

/**
 * 无线信号发射强度设置.
 */

public class WifiPowerFragment extends BaseFragment implements LoadingView, TimerActionCallback,
        ChoiceBar.OnItemChooseListener {

    private WifiPowerPresenter presenter;
    private ChoiceBar throughWallBar;
    private ChoiceBar normalBar;
    private ChoiceBar healthBar;
    /**
     * Mirror the selection pushed to the three bars; updateModeSelection always sets exactly one
     * of them true.
     */
    private boolean throughWallOn = false;
    private boolean normalOn = false;
    private boolean healthOn = false;
    private int savedLevel;//保存的档次.
    private int selectedLevel;//选择的档次.
    private int currentLevel;//请求阶段成功返回的档次.
    /**
     * Taken from the rebootType reported with the loaded range. It decides whether saving asks for
     * confirmation first, and whether onSelect reboots the router instead of leaving the page.
     */
    private boolean needReboot = false;

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_wifi_power, container, false);
        return initView(view);
    }

    @Override
    protected void bindViews(View view) {
        super.bindViews(view);
        throughWallBar = (ChoiceBar) view.findViewById(R.id.cb_through_wall);
        normalBar = (ChoiceBar) view.findViewById(R.id.cb_normal);
        healthBar = (ChoiceBar) view.findViewById(R.id.cb_health);
        rightTextView.setText(R.string.save);
        rightTextView.setVisibility(View.VISIBLE);
        rightTextView.setEnabled(false);
        // Save stays disabled until updateModeSelection sees a level different from savedLevel.
        // Clicking it sends the last level chosen in bindReloadViews.
        rightTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                saveSetting(selectedLevel);
            }
        });
    }

    @Override
    protected void initData() {
        super.initData();
        UMengUtils.logEvent(ZLApplication.getInstance(), "SIGNAL_CHANGE_PAGE_ENTER");
        titleView.setText(R.string.wifi_power);
        titleView.setVisibility(View.VISIBLE);
        presenter = new WifiPowerPresenter(this, this);
        throughWallBar.setOnItemChooseListenter(this);
        normalBar.setOnItemChooseListenter(this);
        healthBar.setOnItemChooseListenter(this);
        // loadWifiPower answers through onRange on success, or through onLoadFailed or onEnd on
        // failure.
        presenter.loadWifiPower();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_back:
                FragmentStackUtils.goBack(getActivity());
                break;
            // Same action as the click listener set on rightTextView in bindViews.
            case R.id.tv_actionbar_right:
                saveSetting(selectedLevel);
                break;
            default:
                break;
        }
    }

    /**
     * The bars show the saved level, not the current one. Since the shown level then equals
     * savedLevel, Save stays disabled until another bar is picked; currentLevel is only stored
     * here.
     */
    @Override
    public void onRange(int current, int saved, int rebootType) {
        currentLevel = current;
        savedLevel = saved;
        needReboot = (rebootType == 1);//rebootType=1需要重启路由器.
        updateModeSelection(savedLevel);
    }

    @Override
    public void onLoadFailed() {
        ToastUtil.show(getContext(), "获取信息失败", Toast.LENGTH_SHORT);
        // Level 0 falls into the energy-saving branch of updateModeSelection. If onRange never
        // ran, savedLevel is still 0, so Save also stays disabled.
        updateModeSelection(0);
    }

    @Override
    public void onEnd() {
        ToastUtil.show(getContext(), "获取信息超时", Toast.LENGTH_SHORT);
        updateModeSelection(0);
    }

    /**
     * Logs one analytics event for each selected bar. When a reboot is needed, index is handed to
     * applyPowerSetting as the reboot delay; otherwise the page reports success and goes back.
     */
    @Override
    public void onSelect(int index) {
        if (throughWallBar.getSelected()) {
            UMengUtils.logEvent(ZLApplication.getInstance(), "SIGNAL_CHANGE_THROUGH_WALL");//埋点.
        }
        if (normalBar.getSelected()) {
            UMengUtils.logEvent(ZLApplication.getInstance(), "SIGNAL_CHANGE_NORMAL");//埋点.
        }
        if (healthBar.getSelected()) {
            UMengUtils.logEvent(ZLApplication.getInstance(), "SIGNAL_CHANGE_HEALTH");//埋点.
        }
        if (needReboot) {
            applyPowerSetting(RouterSession.getInstance().isRemoteAccessOnly(), index);
        } else {
            ToastUtil.showRes(ZLApplication.getInstance(), R.string.wifi_power_set_ok, Toast.LENGTH_SHORT);
            FragmentStackUtils.goBack(getActivity());
        }
    }

    @Override
    public void onFinish() {
        ToastUtil.show(getContext(), "设置信号强度失败", Toast.LENGTH_SHORT);
        // Reverts the bars to the last saved level, which also disables Save.
        updateModeSelection(savedLevel);
    }

    @Override
    public void onStopped() {
        ToastUtil.show(getContext(), "设置信号强度超时", Toast.LENGTH_SHORT);
        updateModeSelection(savedLevel);
    }

    @Override
    public void showLoading(int type) {
        showDialog(type);
    }

    @Override
    public void updateLoadingTip(int type) {

    }


    @Override
    public void hideLoading() {
        dismissDialog();
    }

    /**
     * Clicking a bar that is already selected does nothing; otherwise selectedLevel becomes 3, 2
     * or 1. Example: with saved level 2, a click on the through-wall bar sets selectedLevel to 3,
     * selects only that bar and enables Save.
     */
    @Override
    public void bindReloadViews(View view) {
        switch (view.getId()) {
            case R.id.cb_through_wall://穿墙.
                if (!throughWallBar.getSelected()) {
                    selectedLevel = 3;
                    updateModeSelection(selectedLevel);
                }
                break;
            case R.id.cb_normal://标准.
                if (!normalBar.getSelected()) {
                    selectedLevel = 2;
                    updateModeSelection(selectedLevel);
                }
                break;
            case R.id.cb_health://节能.
                if (!healthBar.getSelected()) {
                    selectedLevel = 1;
                    updateModeSelection(selectedLevel);
                }
                break;
            default:
                break;
        }
    }

    /**
     * 保存设置.
     */
    private void saveSetting(final int level) {
        // With a reboot pending, the level is sent only after the user confirms the reboot tip.
        // Cancelling sends nothing and leaves the selection as it is.
        if (needReboot) {
            DialogManager.getInstance().showConfirmDialogDefaultTitle(getContext(),
                    R.string.wifi_power_reboot_tip,
                    com.quarinor.communitynative.R.string.sure, R.string.cancel,
                    new ConfirmDialog2.ConfirmClickCallback() {
                        @Override
                        public void onConfirm() {
                            presenter.setWifiPower(String.valueOf(level));//发送设置.
                        }

                        @Override
                        public void onCancel() {

                        }
                    });
        } else {
            presenter.setWifiPower(String.valueOf(level));//发送设置.
        }
    }

    /**
     * Any level other than 3 or 2, including 0 after a failed load, selects the energy-saving bar.
     */
    private void updateModeSelection(int level) {
        if (0x03 == level) {//穿墙3
            throughWallOn = true;
            normalOn = false;
            healthOn = false;
        } else if (0x02 == level) {//标准2
            throughWallOn = false;
            normalOn = true;
            healthOn = false;
        } else {//节能1
            throughWallOn = false;
            normalOn = false;
            healthOn = true;
        }
        throughWallBar.setSelected(throughWallOn);
        normalBar.setSelected(normalOn);
        healthBar.setSelected(healthOn);

        // Returning to the saved bar disables Save again.
        if (level != savedLevel) {
            rightTextView.setEnabled(true);
        } else {
            rightTextView.setEnabled(false);
        }
    }

    /**
     * 设置信号强度后重启路由器.
     */
    private void applyPowerSetting(final boolean bIsOtherNetwork, final long delay) {
        // For remote-only access, the router state is stored with saveRouterBeforeReboot before
        // the reboot starts; stage three later calls reconnectRemote on the same presenter.
        if (bIsOtherNetwork) {
            SettingWifiInfoGetModel.ResponseBean wifiInfo = RouterSession.getInstance().getWifiInfo();
            RemoteRebootPresenter.getInstance().saveRouterBeforeReboot(1, wifiInfo.isSupportEncryption());
        }
        // Stage one closes the reboot screen and restarts the main screen with false. Stage two
        // also posts the theme colour and resets the router session, then restarts it with true.
        // Stage three only reconnects remotely.
        RebootManager.getInstance(getActivity()).reboot(getActivity(), bIsOtherNetwork, "信号调节", delay, new StageListener() {
            @Override
            public void onStageOne() {
                RebootManager.getInstance(getActivity()).closeRebootActivity(true);
                startMainActivity(false);
            }

            @Override
            public void onStageTwo() {
                EventBus.getDefault().post(new IntValueEvent(getResources().getColor(R.color.theme)));
                RouterSession.getInstance().reset();
                RebootManager.getInstance(getActivity()).closeRebootActivity(true);
                startMainActivity(true);
            }

            @Override
            public void onStageThree() {
                RemoteRebootPresenter.getInstance().reconnectRemote();
            }
        }, false);
    }
}
