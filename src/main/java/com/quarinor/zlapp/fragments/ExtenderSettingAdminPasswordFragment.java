/*
 * Sets a new extender admin password during setup and, for a cloud-logged-in user, offers to
 * restore a stored configuration backup. initData configures the views, and if a BackupObj is
 * stored under "backup_info.<MAC>" it asks for confirmation. Confirming runs restoreBackup, which
 * keeps the backup in a field and hands its values to RouterSetupPresenter.applySetupWizard. The
 * Next button, done, go and Enter all validate the password before resetAdminPassword. The
 * presenter gets this fragment for both arguments: onOn pushes ExtenderWirelessExtendFragment and
 * onOff shows a failure toast, while onCancelled and onConfirm log the restore success and failure
 * events; onCancelled also clears the backup, updates cached wifi info and reboots.
 */
package com.quarinor.zlapp.fragments;

import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.quarinor.cloud.soho.router.R;
import com.quarinor.rebootsdk.callback.StageListener;
import com.quarinor.rebootsdk.control.RebootManager;
import com.quarinor.zlapp.ZLApplication;
import com.quarinor.zlapp.base.BaseFragment;
import com.quarinor.zlapp.configs.RouterSession;
import com.quarinor.zlapp.events.IntValueEvent;
import com.quarinor.zlapp.manager.DialogManager;
import com.quarinor.zlapp.models.custom.BackupObj;
import com.quarinor.zlapp.models.router.LoginStatusModel;
import com.quarinor.zlapp.models.router.SettingWifiInfoGetModel;
import com.quarinor.zlapp.presenter.RemoteRebootPresenter;
import com.quarinor.zlapp.presenter.RouterSetupPresenter;
import com.quarinor.zlapp.presenter.view.LoadingView;
import com.quarinor.zlapp.presenter.view.ToggleCallback;
import com.quarinor.zlapp.utils.AppPreferences;
import com.quarinor.zlapp.utils.Base64Codec;
import com.quarinor.zlapp.utils.DeviceUtils;
import com.quarinor.zlapp.utils.FragmentStackUtils;
import com.quarinor.zlapp.utils.ImageLoader2;
import com.quarinor.zlapp.utils.NetworkSettingsValidator;
import com.quarinor.zlapp.utils.RebootTimeConfig;
import com.quarinor.zlapp.utils.UMengUtils;
import com.quarinor.zlapp.views.ConfirmDialog2;

import org.greenrobot.eventbus.EventBus;

public class ExtenderSettingAdminPasswordFragment extends BaseFragment implements TextView.OnEditorActionListener,
        LoadingView, ToggleCallback {

    private ScrollView scrollView;
    private TextView titleText;
    private TextView deviceModelText;
    private EditText passwordInput;
    private Button nextButton;
    private ImageView routerImage;
    private ImageView eyeIcon;
    private ImageView pwdSureEyeIcon;
    private TextView routerTypeText;
    private ImageView backImage;
    private RelativeLayout loginLayout;
    private View line;
    private View line2;

    private RouterSetupPresenter restorePresenter;
    /**
     * Bound to the constructing thread's looper. It is used only to delay scrolling after focus or
     * taps.
     */
    private Handler handler = new Handler();
    /**
     * The backup being restored. restoreBackup sets it and onCancelled reads it, then clears it
     * once the reboot starts, so a second onCancelled takes the else branch with its error toast.
     */
    private BackupObj backupObj;

    /**
     * Which page opened this one, taken from the "fromWhichPage" argument. "HomeAutoConfig" hides
     * the back button and makes exitIfNotAutoConfig do nothing.
     */
    private String fromPage = "";

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_extender_guide_admin_setting, container, false);
        return initView(rootView);
    }

    @Override
    protected void bindViews(View view) {
        // Logs the same page-enter event as the admin login page.
        UMengUtils.logEvent(ZLApplication.getInstance(), "ADMLOGIN_PAGE_ENTER");
        super.bindViews(view);
        scrollView = (ScrollView) view.findViewById(R.id.sv_login);
        // The title view is looked up by an id from the com.selleria.photo R class.
        titleText = (TextView) view.findViewById(com.selleria.photo.R.id.title);
        deviceModelText = (TextView) view.findViewById(R.id.tv_device_model);
        passwordInput = (EditText) view.findViewById(R.id.et_content);
        passwordInput.setOnEditorActionListener(this);
        nextButton = (Button) view.findViewById(R.id.bt_login);
        routerImage = (ImageView) view.findViewById(R.id.router_image);
        routerTypeText = (TextView) view.findViewById(R.id.tv_router_type);
        eyeIcon = (ImageView) view.findViewById(R.id.iv_eye);
        pwdSureEyeIcon = (ImageView) view.findViewById(R.id.pwd_sure_eye);
        backImage = (ImageView) view.findViewById(R.id.back_image);
        loginLayout = (RelativeLayout) view.findViewById(R.id.ll_login_device);
        line = view.findViewById(R.id.line);
        line.setSelected(false);
        line2 = view.findViewById(R.id.line2);
        // Both underlines start unselected. Only line changes later, through the password field's
        // focus listener.
        line2.setSelected(false);
    }


    @Override
    protected void initData() {
        super.initData();
        // Requires an arguments bundle. A missing key gives null, which is not "HomeAutoConfig",
        // so the back button stays visible.
        fromPage = getArguments().getString("fromWhichPage");
        if ("HomeAutoConfig".equals(fromPage)) {
            backImage.setVisibility(View.INVISIBLE);
        } else {
            backImage.setVisibility(View.VISIBLE);
        }
        // Created before the restore check below, whose confirm handler calls restoreBackup and so
        // needs this presenter.
        restorePresenter = new RouterSetupPresenter(this, this);
        titleText.setText(R.string.main_admin_pwd);
        eyeIcon.setOnClickListener(this);
        eyeIcon.setSelected(false);
        pwdSureEyeIcon.setOnClickListener(this);
        pwdSureEyeIcon.setSelected(false);

        backImage.setOnClickListener(this);

        passwordInput.setHint(R.string.set_extender_admin_password);
        passwordInput.setOnClickListener(this);

        passwordInput.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean isFocus) {
                // Gaining focus highlights the underline and schedules the scroll that brings the
                // layout's bottom into view. Losing focus only removes the highlight.
                if (isFocus) {
                    line.setSelected(true);
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            // With a 1100 px layout and a 700 px scroll view, both calls target y
                            // = 400, which aligns the bottom of the layout with the bottom of the
                            // viewport.
                            scrollView.scrollTo(0, loginLayout.getMeasuredHeight() - scrollView.getHeight());
                            scrollView.smoothScrollTo(0, (loginLayout.getHeight() - scrollView.getHeight()));
                        }
                    }, 280);
                } else {
                    line.setSelected(false);
                }
            }
        });
        passwordInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {}

            @Override
            public void afterTextChanged(Editable s) {
                // Any non-empty text enables Next, even one space. Password rules are checked only
                // on click, by NetworkSettingsValidator.
                if (!TextUtils.isEmpty(passwordInput.getText().toString())) {
                    nextButton.setEnabled(true);
                } else {
                    nextButton.setEnabled(false);
                }
            }
        });
        nextButton.setOnClickListener(this);
        // Disabled until the watcher sees text, and relabelled with the next string.
        nextButton.setEnabled(false);
        nextButton.setText(R.string.next);

        showRouterType();
        //Check whether need to start restore
        LoginStatusModel.ResponseBean info = RouterSession.getInstance().getLoginStatus();
        // No restore prompt appears without a login status, which supplies the MAC for the key, or
        // without a cloud login.
        if (info == null || !AppPreferences.getInstance().isCloudLoggedIn()) {
            return;
        }
        // The key is "backup_info." followed by the login-status MAC. onCancelled rebuilds the
        // same key to clear the entry.
        final String backupShareKey = String.format("%s.%s", "backup_info",
                info.getMAC());
        Object obj = AppPreferences.getInstance().getObject(backupShareKey);
        // Anything stored under the key that is not a BackupObj is ignored, the same as a missing
        // entry.
        if (obj == null || !(obj instanceof BackupObj)) {
            return;
        }
        final BackupObj backup = (BackupObj) obj;
        //Start restore
        UMengUtils.logEvent(ZLApplication.getInstance(), "RESTORE_ROUTERSET_ENTER");
        // Cancelling leaves the stored backup in place, so the prompt appears again the next time
        // initData runs for the same MAC.
        DialogManager.getInstance().showReplacingConfirmDialog(getContext(), R.string.restore_tip, new ConfirmDialog2.ConfirmClickCallback() {
            @Override
            public void onCancel() {
                //Nothing
            }

            @Override
            public void onConfirm() {
                restoreBackup(backup);
            }
        });
    }

    /**
     * The main eye toggles its selection and the field's input type, where selected means hidden.
     * Any other id, which onClick only passes for pwd_sure_eye, just flips that icon's selection
     * and changes no input type.
     */
    private void toggleEye(int id) {
        if (id == R.id.iv_eye) {
            eyeIcon.setSelected(!eyeIcon.isSelected());
            passwordInput.setInputType(eyeIcon.isSelected() ? (InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD) : InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
            // Puts the caret back at the end of the text after the input type change.
            passwordInput.setSelection(passwordInput.length());
            return;
        }
        pwdSureEyeIcon.setSelected(!pwdSureEyeIcon.isSelected());

    }

    /**
     * Uses the same order of tests as the login page: null, "K3", "K2" with "mini", then
     * isSupportRe, then "E1", else K1. Every icon except ka_50 is set directly on the view. For
     * example, "K3 K2" shows the K3 icon because K3 is tested first.
     */
    private void showRouterType() {
        String modelName = null;
        if (RouterSession.getInstance().getLoginStatus() != null) {
            modelName = RouterSession.getInstance().getLoginStatus().getMODEL();
        }
        if (null == modelName) {
            routerImage.setImageResource(R.mipmap.icon_exception);
        } else if (modelName.contains("K3")) {
            routerImage.setImageResource(R.mipmap.icon_router_type_login_k_3);
        } else if (modelName.contains("K2")) {
            if (modelName.contains("mini")) {
                routerImage.setImageResource(R.mipmap.icon_router_type_login_k_2_mini);
            } else {
                routerImage.setImageResource(R.mipmap.icon_router_type_login_k_2);
            }
        } else {
            if (RouterSession.getInstance().getWifiInfo() != null && RouterSession.getInstance().getWifiInfo().isSupportRe()) {
                ImageLoader2.loadResourceWithPlaceholder(getContext(), R.mipmap.ka_50, routerImage, -1);
            } else {
                if (modelName.contains("E1")) {
                    routerImage.setImageResource(R.mipmap.icon_extender_type_e1);
                } else {
                    routerImage.setImageResource(R.mipmap.icon_router_type_login_k_1);
                }
            }
        }
        if (modelName != null && !modelName.isEmpty()) {
            routerTypeText.setText(String.format("%s", modelName));
        }
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_eye:
            case R.id.pwd_sure_eye:
                toggleEye(v.getId());
                break;
            case R.id.back_image:
            // iv_back shares the back handling: hide the keyboard, then pop.
            case R.id.iv_back:
                DeviceUtils.hideSoftInput(getActivity(), v);
                FragmentStackUtils.goBack(getActivity());
                break;

            case R.id.bt_login:
                //Check password at first
                int passwordCheck = NetworkSettingsValidator.validateLoginPassword(passwordInput.getText().toString());
                if (passwordCheck != -1) {
                    DeviceUtils.showToast(getContext(), passwordCheck);
                    return;
                }
                restorePresenter.resetAdminPassword(passwordInput.getText().toString());
                break;
            // A tap only schedules the scroll. The underline highlight comes from the focus
            // listener.
            case R.id.et_content:
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        scrollView.scrollTo(0, loginLayout.getMeasuredHeight() - scrollView.getHeight());
                        scrollView.smoothScrollTo(0, (loginLayout.getHeight() - scrollView.getHeight()));
                    }
                }, 280);
                break;

            case R.id.pwd_sure:
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        scrollView.scrollTo(0, loginLayout.getMeasuredHeight() - scrollView.getHeight());
                        scrollView.smoothScrollTo(0, (loginLayout.getHeight() - scrollView.getHeight()));
                    }
                }, 280);
                break;
        }
    }

    /**
     * Logs the start event and keeps the backup for onCancelled. It then passes the backup's
     * fields to applySetupWizard in the order listed below.
     */
    private void restoreBackup(BackupObj backupObj) {
        //Start apply setup wizard
        UMengUtils.logEvent(ZLApplication.getInstance(), "RESTORE_ROUTERSET_START");
        this.backupObj = backupObj;
        restorePresenter.applySetupWizard(
                backupObj.getAdminName(),
                backupObj.getAdminPwd(),
                backupObj.getNetworkType(),
                backupObj.getSpecialPPPOE(),
                backupObj.getPPPOEUsername(),
                backupObj.getPPPOEUsername(),
                backupObj.getPPPOEPassword(),
                backupObj.getWanIp(),
                backupObj.getWanSubnetMask(),
                backupObj.getWanGateWay(),
                backupObj.getWanDns1(),
                backupObj.getWanDns2(),
                backupObj.getSsid(),
                backupObj.getPassword(),
                backupObj.getSsid5g(),
                backupObj.getPassword5g(),
                this.backupObj.getSmartConn()
        );
    }

    @Override
    public boolean onEditorAction(TextView textView, int actionId, KeyEvent keyEvent) {
        // Enter on ACTION_DOWN, done and go all go through onClick(nextButton), so the keyboard
        // path gets the same validation as a tap. This works because nextButton has the id
        // bt_login.
        if ((keyEvent != null && keyEvent.getAction() == KeyEvent.ACTION_DOWN &&
                KeyEvent.KEYCODE_ENTER == keyEvent.getKeyCode()) || actionId == EditorInfo.IME_ACTION_DONE || actionId == EditorInfo.IME_ACTION_GO) {
            onClick(nextButton);
        }
        // Returning false leaves the action unconsumed, so the editor's default handling still
        // follows.
        return false;
    }

    @Override
    public void onOn() {
        // Pushes into rootView, with this fragment as the current one and no arguments.
        FragmentStackUtils.pushFragment(getActivity(), R.id.rootView, this,
                new ExtenderWirelessExtendFragment(), null);
    }

    @Override
    public void onOff() {
        DeviceUtils.showToast(getActivity(), getString(R.string.password_set_fail));
    }

    @Override
    public void onSelected(int channel) {
        DeviceUtils.showToast(getActivity(), channel);
    }

    /**
     * Pops this page unless it was opened from "HomeAutoConfig". It calls equals on fromPage, so
     * fromPage must be non-null here.
     */
    public void exitIfNotAutoConfig() {
        if (!fromPage.equals("HomeAutoConfig")) {
            FragmentStackUtils.goBack(getActivity());
        }
    }

    @Override
    public void onCancelled() {
        // Restore success handler. The steps run in this order: log, toast, clear the stored
        // backup, update the cached wifi info, then reboot.
        UMengUtils.logEvent(ZLApplication.getInstance(), "RESTORE_ROUTERSET_SUCCESS");
        DeviceUtils.showToast(getActivity(), "备份恢复成功");
        //Clear backup cache
        String backupShareKey = String.format("%s.%s", "backup_info", RouterSession.getInstance().getLoginStatus()
                .getMAC());
        // Stores null under the same key that initData reads, and initData treats null as no
        // backup, so the restore prompt does not return for this MAC.
        AppPreferences.getInstance().putObject(backupShareKey, (Object) null);

        // The SSID and smart-connect state are always copied. The 2.4G password, 5G SSID and 5G
        // password are copied only when non-empty, so blank backup fields keep the cached values.
        // Passwords are stored Base64-encoded from the string's platform-default bytes.
        SettingWifiInfoGetModel.ResponseBean info = RouterSession.getInstance().getWifiInfo();
        if (info != null && backupObj != null) {
            info.setSmartConn(backupObj.getSmartConn());
            info.setSSID(backupObj.getSsid());
            if (!TextUtils.isEmpty(backupObj.getPassword())) {
                info.setPassword_24G(Base64Codec.encode(backupObj.getPassword().getBytes()));
            }
            if (!TextUtils.isEmpty(backupObj.getSsid5g())) {
                info.setSSID_5G(backupObj.getSsid5g());
            }
            if (!TextUtils.isEmpty(backupObj.getPassword5g())) {
                info.setPassword_5G(Base64Codec.encode(backupObj.getPassword5g().getBytes()));
            }
        }

        if (backupObj != null) {
            // For a cloud router, router state is saved before the reboot, passing 1 and whether
            // the cached wifi info supports encryption (false when that info is null).
            boolean isCloudLogin = RouterSession.getInstance().isCloudRouter();
            // The wait time is read from the "SYSTEM_REBOOT_TIME" config and handed to
            // RebootManager.
            long rebootTime = RebootTimeConfig.getRebootTime(getActivity(), "SYSTEM_REBOOT_TIME");
            if (isCloudLogin) {
                RemoteRebootPresenter.getInstance().saveRouterBeforeReboot(
                        1,
                        info != null && info.isSupportEncryption());
            }
            // Passes the restored 2.4G SSID, a flag that is true when that SSID is empty, and the
            // 2.4G password.
            RebootManager.getInstance(getActivity()).rebootWithWifi(getActivity(), isCloudLogin,
                    "恢复备份", rebootTime, backupObj.getSsid(), backupObj.getSsid().isEmpty(),
                    backupObj.getPassword(), new StageListener() {
                        // Each stage closes the reboot screen. It then calls startMainActivity for
                        // a cloud account session, or finishes the activity without one. Stage two
                        // also posts the theme colour, marks the router rebooted and passes true
                        // instead of false.
                        @Override
                        public void onStageOne() {
                            RebootManager.getInstance(getActivity()).closeRebootActivity(true);
                            if (AppPreferences.getInstance().isCloudLoggedIn()) {
                                startMainActivity(false);
                            } else {
                                getActivity().finish();
                            }
                        }

                        @Override
                        public void onStageTwo() {
                            EventBus.getDefault().post(new IntValueEvent(getResources().getColor(R.color.theme)));
                            RouterSession.getInstance().markNotReady();
                            RebootManager.getInstance(getActivity()).closeRebootActivity(true);
                            if (AppPreferences.getInstance().isCloudLoggedIn()) {
                                startMainActivity(true);
                            } else {
                                getActivity().finish();
                            }
                        }

                        @Override
                        public void onStageThree() {
                            // Only reconnects the remote link for a cloud login. It leaves the
                            // reboot screen and the activity alone.
                            if (AppPreferences.getInstance().isCloudLoggedIn()) {
                                RemoteRebootPresenter.getInstance().reconnectRemote();
                            }
                        }
                    });
            // Cleared once the reboot has started, so the same backup is not applied a second
            // time.
            backupObj = null;
        } else {
            // Reached when onCancelled runs without a backup set by restoreBackup in this fragment
            // instance.
            DeviceUtils.showToast(getContext(), "获取备份数据失败, 重启失败");
        }
    }

    @Override
    public void onConfirm() {
        // Restore failure: logs the event and shows a toast. The stored backup is kept, so the
        // prompt returns later.
        UMengUtils.logEvent(ZLApplication.getInstance(), "RESTORE_ROUTERSET_FAIL");
        DeviceUtils.showToast(getActivity(), "备份恢复失败");
    }

    @Override
    public void showLoading(int resId) {
        showDialog(resId);
    }

    @Override
    public void updateLoadingTip(int resId) {
    //NOP
    }

    @Override
    public void hideLoading() {
        dismissDialog();
    }
}
