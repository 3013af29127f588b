/*
 * Cloud account login screen: it checks the phone-number username and the password, passes them to
 * LoginPresenter2, and reacts to the presenter's callbacks. On success, onBooleanResult stores the
 * credentials, marks a router bind as pending, posts CloudLoginEvent and runs the LabelEvent2
 * handler, which opens MainActivity, starts message sync and finishes the host activity. onPrompt
 * and onShow instead clear the logged-in and pending-bind flags. A Callback delivered by
 * CallbackEvent2 is handed to the presenter and gets a failure result if the user leaves before
 * any login starts. The find-router link runs a Wi-Fi and location check whose results arrive in
 * onResult and onActivityResult.
 */
package com.quarinor.zlapp.fragments;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.TextView;

import com.quarinor.cloud.soho.router.R;
import com.quarinor.zlapp.ZLApplication;
import com.quarinor.zlapp.activities.MainActivity;
import com.quarinor.zlapp.activities.RouterFirstConfigActivity;
import com.quarinor.zlapp.base.BaseFragment;
import com.quarinor.zlapp.configs.RouterSession;
import com.quarinor.zlapp.enums.PromptDisplayType;
import com.quarinor.zlapp.events.CallbackEvent2;
import com.quarinor.zlapp.events.ClearAccountInputEvent;
import com.quarinor.zlapp.events.CloudLoginEvent;
import com.quarinor.zlapp.events.LabelEvent2;
import com.quarinor.zlapp.presenter.LoginPresenter2;
import com.quarinor.zlapp.presenter.MessageSyncManager;
import com.quarinor.zlapp.presenter.view.LoadingView;
import com.quarinor.zlapp.presenter.view.PromptCallback;
import com.quarinor.zlapp.presenter.view.ThreeStepCallback;
import com.quarinor.zlapp.jsbridge.Callback;
import com.quarinor.zlapp.manager.DialogManager;
import com.quarinor.zlapp.manager.LocationPermissionManager;
import com.quarinor.zlapp.net.CommandResultListener;
import com.quarinor.zlapp.net.WifiNetworkManager;
import com.quarinor.zlapp.utils.AppPreferences;
import com.quarinor.zlapp.utils.DeviceUtils;
import com.quarinor.zlapp.utils.FragmentStackUtils;
import com.quarinor.zlapp.utils.NetworkHelper;
import com.quarinor.zlapp.utils.NetworkPinger;
import com.quarinor.zlapp.utils.StringUtils2;
import com.quarinor.zlapp.utils.UMengUtils;
import com.quarinor.zlapp.utils.WebViewUtils2;
import com.quarinor.zlapp.utils.WifiPrefs;
import com.quarinor.zlapp.views.TextField;
import com.quarinor.zlapp.views.TipDialog2;
import com.umeng.message.PushAgent;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class AccountLoginFragment extends BaseFragment implements TextView.OnEditorActionListener, LoadingView,
        PromptCallback, CommandResultListener {
    private TextField usernameField;
    private TextField passwordField;
    private Button loginButton;
    private TextView registerText;
    private TextView forgetPasswordText;
    private TextView localManagementText;
    private TextView findRouterText;
    private TextView userAgreementText;
    /**
     * Result channel set only by CallbackEvent2; while it is null, leaving the screen sends no
     * result and login receives null.
     */
    private Callback callback;
    private LoginPresenter2 loginPresenter;
    /**
     * Becomes true once attemptLogin passes every check and calls the presenter; while false, back
     * navigation and showUnfinishedFailure report failure to callback.
     */
    private Boolean loginInProgress = false;
    private Boolean byWebview = false;// 默认不通过webview
    private Boolean byCommunity = false;// 默认不通过社区

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return initView(inflater.inflate(R.layout.fragment_account_login_after, container, false));
    }

    @Override
    protected void bindViews(View view) {
        // 获取传递过来的参数
        if (getArguments() != null) {// 防止getArguments()为空
            // Without arguments both flags keep their false defaults; byWebview is later passed to
            // login, and byCommunity is forwarded to the register screen.
            Bundle bundle = getArguments();
            byWebview = bundle.getBoolean("byWebview", false);// 默认不通过webview登录
            byCommunity = bundle.getBoolean("byCommunity", false);// 默认不通过社区登录
        }
        // Subscribes the CallbackEvent2, LabelEvent2 and ClearAccountInputEvent handlers; the
        // matching unregister is in onDestroy.
        EventBus.getDefault().register(this);
        UMengUtils.logEvent(getActivity(), "CLOUDUSER_LOGINPAGE_ENTER");
        super.bindViews(view);
        findRouterText = (TextView) view.findViewById(R.id.find_router);
        findRouterText.setOnClickListener(this);
        usernameField = (TextField) view.findViewById(R.id.tf_username);
        passwordField = (TextField) view.findViewById(R.id.tf_password);
        loginButton = (Button) view.findViewById(R.id.bt_login);
        registerText = (TextView) view.findViewById(R.id.tv_register);
        forgetPasswordText = (TextView) view.findViewById(R.id.tv_forget_password);
        localManagementText = (TextView) view.findViewById(R.id.tv_local_management);
        userAgreementText = (TextView) view.findViewById(R.id.tv_user_agreement);
        // DONE is one of the actions onEditorAction treats as a login request, so finishing the
        // password submits the form.
        passwordField.setImeOptions(EditorInfo.IME_ACTION_DONE);
        passwordField.setOnEditorActionListener(this);
    }

    @Override
    protected void initData() {
        super.initData();
        if (titleView != null) {
            titleView.setText("示例云账户登录");
        }
        // Both fields re-check the button on every text change; the before and after hooks are
        // left empty.
        usernameField.setTextChangeListener(new TextField.TextChangeListener() {
            @Override
            public void onBeforeTextChange(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChange(CharSequence s, int start, int before, int count) {
                updateLoginButtonState();
            }

            @Override
            public void onEditableChanged(Editable editable) {

            }
        });
        passwordField.setTextChangeListener(new TextField.TextChangeListener() {
            @Override
            public void onBeforeTextChange(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChange(CharSequence s, int start, int before, int count) {
                updateLoginButtonState();
            }

            @Override
            public void onEditableChanged(Editable editable) {

            }
        });
        loginButton.setOnClickListener(this);
        registerText.setOnClickListener(this);
        forgetPasswordText.setOnClickListener(this);
        // The local management link is optional in the layout; when present it is wired to
        // openLocalManagement but hidden.
        if (localManagementText != null) {
            localManagementText.setOnClickListener(this);
            localManagementText.setVisibility(View.GONE);
        }
        // The fragment acts as both the loading view and the prompt callback for the presenter.
        loginPresenter = new LoginPresenter2(this, this);
        // Only the last stored cloud username is prefilled, not the password, so the button below
        // starts disabled until the user types a password.
        if (!TextUtils.isEmpty(AppPreferences.getInstance().getCloudUsername())) {
            usernameField.setContent(AppPreferences.getInstance().getCloudUsername());
        }
        loginButton.setEnabled(false);
        userAgreementText.setOnClickListener(this);
        // Wi-Fi state strings arrive in onResult from here on; the listener is removed in
        // onDestroy.
        WifiNetworkManager.getInstance().addStringListener(this);
    }

    /**
     * Enables login when both fields have any content, whitespace included; for example a password
     * of one space enables the button, and trimming only happens when the values are sent.
     * getContent must not return null here.
     */
    private void updateLoginButtonState() {
        String username = usernameField.getContent();
        String password = passwordField.getContent();
        if (username.isEmpty() || password.isEmpty()) {
            loginButton.setEnabled(false);
        } else {
            loginButton.setEnabled(true);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_user_agreement:
                // Which agreement page opens depends on the pinger's callback: onProgress loads a
                // fixed page address, onFinish loads WebViewUtils2.USER_AGREEMENT_URL, and onStart
                // does nothing.
                NetworkPinger.getInstance().ping(1, 1, new ThreeStepCallback() {
                    @Override
                    public void onStart() {

                    }

                    @Override
                    public void onProgress() {
                        WebViewUtils2.openUrl(getActivity(), "https://files.example/apph5/embed/usragree.html",
                                "用户协议");
                    }

                    @Override
                    public void onFinish() {
                        WebViewUtils2.openUrl(getActivity(), WebViewUtils2.USER_AGREEMENT_URL, "用户协议");
                    }
                });
                break;
            case R.id.find_router:
                // The preference key passed here is the WifiPrefs flag that onResult reads before
                // acting on Wi-Fi state.
                LocationPermissionManager.getInstance().checkWifiThenProceed(getContext(), this, this,
                        "OPEN_WIFI_IN_LOGIN_ACTION", "AccountLogin");
                break;
            case R.id.iv_back:
                DeviceUtils.hideSoftInput(getActivity(), v);
                // Failure is sent only if no login was started and a callback exists, so a waiting
                // caller still gets an answer when the user backs out.
                if (!loginInProgress && callback != null) {
                    loginPresenter.sendResult(1, "失败", null, callback);
                }
                FragmentStackUtils.goBack(getActivity());
                break;
            case R.id.tv_register:
                // The registration screen gets byCommunity=true only when this screen was opened
                // with it; otherwise no arguments are passed.
                if (byCommunity) {// 通过社区登录时传递参数byCommunity=true
                    Bundle bundle = new Bundle();
                    bundle.putBoolean("byCommunity", true);
                    FragmentStackUtils.pushFragment(getActivity(), R.id.rootView, this,
                            new AccountRegisterOneFragment(), bundle);
                } else {
                    FragmentStackUtils.pushFragment(getActivity(), R.id.rootView, this,
                            new AccountRegisterOneFragment(), null);
                }
                break;
            case R.id.bt_login:
                attemptLogin(byWebview);
                break;
            case R.id.tv_forget_password:
                FragmentStackUtils.pushFragment(getActivity(), R.id.rootView, this, new AccountResetOneFragment(),
                        null);
                break;
            case R.id.tv_local_management:
                openLocalManagement();
                break;
            default:
                break;
        }
    }

    /**
     * Checks run in order and stop at the first failure with a toast: empty username, username not
     * matching eleven digits, empty password, no network. For example, a ten-digit username stops
     * at the format check before the password is looked at. The checks use the raw text, while the
     * presenter receives trimmed values.
     */
    private void attemptLogin(boolean byWebview) {
        final String username = usernameField.getContent();
        final String password = passwordField.getContent();
        if (TextUtils.isEmpty(username)) {
            DeviceUtils.showToast(getActivity(), R.string.account_is_null);
            return;
        } else if (!StringUtils2.matchesRegex("[0-9]{11}", username)) {
            DeviceUtils.showToast(getActivity(), R.string.account_format_invalidate);
            return;
        }
        if (TextUtils.isEmpty(password)) {
            DeviceUtils.showToast(getActivity(), R.string.password_is_null);
            return;
        } else if (!NetworkHelper.getInstance(getActivity()).isAvailable()) {
            DeviceUtils.showToast(getActivity(), R.string.disconnected_please_check);
            return;
        }
        // Set before the request, so leaving the screen afterwards no longer sends a failure
        // result.
        loginInProgress = true;
        loginPresenter.login(usernameField.getContent().trim(), passwordField.getContent().trim(), callback, byWebview);
    }

    @Override
    public void onResult(String key, String description) {
        // Wi-Fi reports are ignored unless the flag under the key used by the find-router click is
        // set.
        boolean openWifiAction = WifiPrefs.getInstance().getBoolean("OPEN_WIFI_IN_LOGIN_ACTION");
        if (!openWifiAction) {
            return;
        }
        // Once the flag is set, the dialog is dismissed for every state string, including those
        // the switch ignores.
        dismissDialog();
        // description must not be null, because a Java switch on a String throws on null.
        switch (description) {
            case "Disabling":
            case "Disabled":
                DeviceUtils.showToastMessage(getContext(), getString(R.string.open_wifi_fail_please_manual_open_it));
                break;
            case "Enabled":
                // Clearing the flag first turns later Wi-Fi reports into no-ops, so the permission
                // check runs once for each find-router request that sets the flag.
                WifiPrefs.getInstance().setBoolean("OPEN_WIFI_IN_LOGIN_ACTION", false);
                LocationPermissionManager.getInstance().checkLocationPermission(getContext(), this, "AccountLogin");
                break;
            default:
                break;
        }
    }

    @Override
    public void onMessage(String message) {
        // A failure message also marks the cloud account as logged out; pending bind is left
        // unchanged.
        DeviceUtils.showToastMessage(getActivity(), message);
        AppPreferences.getInstance().setCloudLoggedIn(false);
    }

    @Override
    public void onBooleanResult(Boolean successful) {
        String mobile = usernameField.getContent().trim();
        // Success handling depends on the trimmed username passing StringUtils2.isValidAccount.
        if (StringUtils2.isValidAccount(mobile)) {
            // Everything is stored and posted before the direct call to the LabelEvent2 handler,
            // which ends by finishing the host activity.
            RouterSession.getInstance().setPendingBind(true);
            AppPreferences.getInstance().setCloudUsername(usernameField.getContent().trim());
            AppPreferences.getInstance().setCloudPassword(passwordField.getContent());
            EventBus.getDefault().post(new CloudLoginEvent());
            AppPreferences.getInstance().setCloudLoggedIn(true);
            onEventMainThread(new LabelEvent2(""));
        }
    }

    @Override
    public void onPrompt(int promptMessage, PromptDisplayType displayType) {
        // TOAST prompts use the application context; any other display type opens a dialog whose
        // button adds no action.
        if (displayType == PromptDisplayType.TOAST) {
            DeviceUtils.showToast(ZLApplication.getInstance(), promptMessage);
        } else {
            DialogManager.getInstance().showMessageDialogById(getActivity(), promptMessage,
                    new TipDialog2.ClickListener() {
                        @Override
                        public void onClick() {
                        }
                    });
        }
        // Either display path counts as a failed attempt: the logged-in and pending-bind flags are
        // cleared.
        AppPreferences.getInstance().setCloudLoggedIn(false);
        RouterSession.getInstance().setPendingBind(false);
    }

    @Override
    public void onShow() {
        // Timeout path: a fixed retry message, then the same flag reset as onPrompt.
        DeviceUtils.showToast(ZLApplication.getInstance(), R.string.request_timeout_retry);
        AppPreferences.getInstance().setCloudLoggedIn(false);
        RouterSession.getInstance().setPendingBind(false);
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

    private void openLocalManagement() {
        // Does nothing when the fragment has no activity, since it is also reached from an event
        // handler.
        if (getActivity() != null) {
            Intent intent = new Intent(getActivity(), MainActivity.class);
            startActivity(intent);
        }
    }

    @Override
    public boolean onEditorAction(TextView textView, int id, KeyEvent keyEvent) {
        // An Enter key event, or a DONE or GO action, runs the same checks as the login button.
        if (keyEvent != null && keyEvent.getKeyCode() == KeyEvent.KEYCODE_ENTER || id == EditorInfo.IME_ACTION_DONE
                || id == EditorInfo.IME_ACTION_GO) {
            attemptLogin(byWebview);
        }
        // Returning false leaves the action unconsumed, so the system's default handling for it
        // still runs.
        return false;
    }

    @Override
    public void onDestroy() {
        // Undoes the EventBus registration from bindViews and the Wi-Fi listener from initData.
        EventBus.getDefault().unregister(this);
        WifiNetworkManager.getInstance().removeStringListener(this);
        super.onDestroy();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(CallbackEvent2 event) {
        // A later event replaces any earlier callback.
        this.callback = event.getCallback();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(LabelEvent2 event) {
        // Also called directly from onBooleanResult after a successful login. It reports the push
        // registration id with "1" (logout in AccountSettingFragment sends "0"), syncs account,
        // broadcast and chat messages, then finishes the host activity.
        openLocalManagement();
        MessageSyncManager.getInstance().reportAppInfo(
                PushAgent.getInstance(getContext()).getRegistrationId(), "", "1");
        MessageSyncManager.getInstance().syncAccountMessages();
        MessageSyncManager.getInstance().syncBroadcastMessages();
        MessageSyncManager.getInstance().syncChatMessages();
        if (getActivity() != null) {
            getActivity().finish();
        }
    }

    // 清空账号和密码输入框
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(ClearAccountInputEvent event) {
        usernameField.setContent("");
        passwordField.setContent("");
    }

    /**
     * Public counterpart of the back-button check: sends result code 1 only if no login was
     * started and a callback is set.
     */
    public void showUnfinishedFailure() {
        if (!loginInProgress && callback != null) {
            loginPresenter.sendResult(1, "失败", null, callback);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // resultCode is not consulted; the location setting is queried directly, and fromWhichPage
        // carries the same page name used by the find-router checks.
        if (requestCode == 1022) {
            // 位置信息已打开则进入路由器配置页
            boolean isLocationEnabled = LocationPermissionManager.getInstance().isLocationEnabled(getContext());
            if (isLocationEnabled) {
                Intent intentOfSetNetwork = new Intent(getContext(), RouterFirstConfigActivity.class);
                intentOfSetNetwork.putExtra("fromWhichPage", "AccountLogin");
                startActivity(intentOfSetNetwork);
            } else {
                DeviceUtils.showToastMessage(getContext(), "打开位置信息失败，请手动打开");
            }
        } else {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }
}
