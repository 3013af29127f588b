/*
 * Cloud-account login screen with optional url, byWebview and byCommunity arguments. Text watchers
 * enable the login button only when both fields hold text. login validates the account, checks the
 * network, then hands the credentials to LoginPresenter2 along with the last callback received
 * through CallbackEvent2. The presenter answers through the LoadingView and PromptCallback
 * methods. onBooleanResult saves the credentials, marks the session as logged in, and runs the
 * LabelEvent2 handler, which syncs messages, posts FinishEvent, opens MainActivity and finishes
 * the host activity. The other answers clear the logged-in flag. The fragment stays registered on
 * EventBus from bindViews until onDestroy.
 */
package com.quarinor.zlapp.fragments;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.quarinor.cloud.soho.router.R;
import com.quarinor.zlapp.activities.MainActivity;
import com.quarinor.zlapp.base.BaseFragment;
import com.quarinor.zlapp.configs.RouterSession;
import com.quarinor.zlapp.enums.PromptDisplayType;
import com.quarinor.zlapp.events.CallbackEvent2;
import com.quarinor.zlapp.events.ClearAccountEvent;
import com.quarinor.zlapp.events.CloudLoginEvent;
import com.quarinor.zlapp.events.FinishEvent;
import com.quarinor.zlapp.events.LabelEvent2;
import com.quarinor.zlapp.jsbridge.Callback;
import com.quarinor.zlapp.presenter.LoginPresenter2;
import com.quarinor.zlapp.presenter.MessageSyncManager;
import com.quarinor.zlapp.presenter.view.LoadingView;
import com.quarinor.zlapp.presenter.view.PromptCallback;
import com.quarinor.zlapp.presenter.view.ThreeStepCallback;
import com.quarinor.zlapp.utils.AppPreferences;
import com.quarinor.zlapp.utils.DeviceUtils;
import com.quarinor.zlapp.utils.FragmentStackUtils;
import com.quarinor.zlapp.utils.NetworkHelper;
import com.quarinor.zlapp.utils.NetworkPinger;
import com.quarinor.zlapp.utils.StringUtils2;
import com.quarinor.zlapp.utils.UMengUtils;
import com.quarinor.zlapp.utils.WebViewUtils2;
import com.quarinor.zlapp.views.TextField;
import com.umeng.message.PushAgent;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

//登录账户界面
public class WebViewLoginFragment extends BaseFragment
        implements TextWatcher, TextView.OnEditorActionListener, LoadingView, PromptCallback {
    private LoginPresenter2 presenter;

    private String url;
    /**
     * Set only by a CallbackEvent2. It stays null if no such event arrived before login.
     */
    private Callback callback;
    /**
     * byWebview is only forwarded to presenter.login, and byCommunity only changes how the
     * register screen is opened.
     */
    private Boolean byWebview = false;
    private Boolean byCommunity = false;

    private TextField usernameField;
    private TextField passwordField;
    private Button loginButton;
    private TextView registerText;
    private TextView forgetPasswordText;
    private TextView agreementText;
    private LinearLayout bottomLayout;
    private ImageView backButton7;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_account_login_after, container, false);
        return initView(view);
    }

    @Override
    protected void bindViews(View rootView) {
        // Arguments are read before super.bindViews runs. EventBus registration happens here, and
        // the unregister in onDestroy matches it.
        if (getArguments() != null) {
            Bundle bundle = getArguments();
            url = bundle.getString("url");
            byWebview = bundle.getBoolean("byWebview", false);
            byCommunity = bundle.getBoolean("byCommunity", false);
        }
        EventBus.getDefault().register(this);
        UMengUtils.logEvent(getActivity(), "CLOUDUSER_LOGINPAGE_ENTER");
        super.bindViews(rootView);
        agreementText = (TextView) rootView.findViewById(R.id.tv_user_agreement);
        usernameField = (TextField) rootView.findViewById(R.id.tf_username);
        passwordField = (TextField) rootView.findViewById(R.id.tf_password);
        loginButton = (Button) rootView.findViewById(R.id.bt_login);
        registerText = (TextView) rootView.findViewById(R.id.tv_register);
        forgetPasswordText = (TextView) rootView.findViewById(R.id.tv_forget_password);
        bottomLayout = (LinearLayout) rootView.findViewById(R.id.bottom_layout);
        bottomLayout.setVisibility(View.GONE);
        backButton7 = (ImageView) rootView.findViewById(R.id.back_btn);
        backButton7.setVisibility(View.VISIBLE);
        passwordField.setImeOptions(EditorInfo.IME_ACTION_DONE);
        passwordField.setOnEditorActionListener(this);
    }

    @Override
    protected void initData() {
        super.initData();
        if (titleView != null) {
            titleView.setText("示例云账户登录");
        }
        usernameField.addTextWatcher(this);
        passwordField.addTextWatcher(this);
        loginButton.setOnClickListener(this);
        backButton7.setOnClickListener(this);
        registerText.setOnClickListener(this);
        forgetPasswordText.setOnClickListener(this);
        agreementText.setOnClickListener(this);
        presenter = new LoginPresenter2(this, this);
        // A stored cloud username pre-fills the field. The button is disabled afterwards anyway,
        // and onTextChanged enables it once both fields have content.
        if (!TextUtils.isEmpty(AppPreferences.getInstance().getCloudUsername())) {
            usernameField.setContent(AppPreferences.getInstance().getCloudUsername());
        }
        loginButton.setEnabled(false);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back_btn:
                DeviceUtils.hideSoftInput(getActivity(), v);
                FragmentStackUtils.goBack(getActivity());
                break;
            case R.id.bt_login:
                login(byWebview);
                break;
            case R.id.tv_forget_password:
                FragmentStackUtils.pushFragment(getActivity(), R.id.rootView,
                        this, new AccountResetOneFragment(), null);
                break;
            case R.id.tv_register:
                // byCommunity=true is passed on only when this screen was opened with it. The
                // break inside the if leaves the switch the same way as the break after it.
                if (byCommunity) {
                    Bundle bundle = new Bundle();
                    bundle.putBoolean("byCommunity", true);
                    FragmentStackUtils.pushFragment(getActivity(), R.id.rootView, this, new AccountRegisterOneFragment(), bundle);
                    break;
                } else {
                    FragmentStackUtils.pushFragment(getActivity(), R.id.rootView, this, new AccountRegisterOneFragment(), null);
                }
                break;
            case R.id.tv_user_agreement:
                // The ping outcome picks the agreement page. onProgress opens a fixed address,
                // onFinish opens USER_AGREEMENT_URL, and onStart does nothing.
                NetworkPinger.getInstance().ping(1, 1, new ThreeStepCallback() {
                    @Override
                    public void onStart() {

                    }

                    @Override
                    public void onProgress() {
                        WebViewUtils2.openUrl(getActivity(), "https://files.example/apph5/embed/usragree.html", "用户协议");
                    }

                    @Override
                    public void onFinish() {
                        WebViewUtils2.openUrl(getActivity(), WebViewUtils2.USER_AGREEMENT_URL, "用户协议");
                    }
                });
                break;
            default:
                break;
        }
    }

    @Override
    public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

    }

    @Override
    public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
        // Both watchers call this method, so every change to either field re-reads both. For
        // example, a filled username with an empty password keeps the button disabled. Whitespace
        // counts as content here, though login trims the fields before sending them.
        String username = usernameField.getContent();
        String password = passwordField.getContent();

        if (username.isEmpty() || password.isEmpty()) {
            loginButton.setEnabled(false);
        } else {
            loginButton.setEnabled(true);
        }
    }

    @Override
    public void afterTextChanged(Editable editable) {

    }

    /**
     * Checks run in order and stop at the first failure: empty username, invalid account per
     * StringUtils2.isValidAccount, empty password, then network availability. Validation uses the
     * untrimmed text, while the presenter receives both fields trimmed.
     */
    private void login(boolean byWebView) {
        String username = usernameField.getContent();
        String password = passwordField.getContent();

        if (TextUtils.isEmpty(username)) {
            DeviceUtils.showToast(getActivity(), R.string.account_is_null);
        } else if (!StringUtils2.isValidAccount(username)) {
            DeviceUtils.showToast(getActivity(), R.string.account_format_invalidate);
        } else if (TextUtils.isEmpty(password)) {
            DeviceUtils.showToast(getActivity(), R.string.password_is_null);
        } else {
            if (!NetworkHelper.getInstance(getActivity()).isAvailable()) {
                DeviceUtils.showToast(getActivity(), R.string.disconnected_please_check);
            } else {
                presenter.login(usernameField.getContent().trim(),
                        passwordField.getContent().trim(), callback, byWebView);
            }
        }
    }

    @Override
    public void onMessage(String message) {
        // Any message from the presenter is treated as a failed login, so the stored logged-in
        // flag is cleared.
        DeviceUtils.showToast(getActivity(), message);
        AppPreferences.getInstance().setCloudLoggedIn(false);
    }

    @Override
    public void onBooleanResult(Boolean addBindResult) {
        // Continues only if the username field still passes isValidAccount. It then marks a
        // pending bind, stores the trimmed username and the untrimmed password, posts
        // CloudLoginEvent, sets the logged-in flag and calls the LabelEvent2 handler directly.
        if (StringUtils2.isValidAccount(usernameField.getContent().trim())) {
            RouterSession.getInstance().setPendingBind(true);

            AppPreferences.getInstance().setCloudUsername(usernameField.getContent().trim());
            AppPreferences.getInstance().setCloudPassword(passwordField.getContent());

            EventBus.getDefault().post(new CloudLoginEvent());
            AppPreferences.getInstance().setCloudLoggedIn(true);
            onEventMainThread(new LabelEvent2(""));
        }
    }

    @Override
    public void onPrompt(int message, PromptDisplayType type) {
        // Prompts and timeouts both clear the logged-in flag and the pending bind, so a failed
        // attempt leaves no partial session state.
        DeviceUtils.showToast(getActivity(), message);
        AppPreferences.getInstance().setCloudLoggedIn(false);
        RouterSession.getInstance().setPendingBind(false);
    }

    @Override
    public void onShow() {
        DeviceUtils.showToast(getActivity(), R.string.request_timeout_retry);
        AppPreferences.getInstance().setCloudLoggedIn(false);
        RouterSession.getInstance().setPendingBind(false);
    }

    @Override
    public void showLoading(int resId) {
        showDialog(resId);
    }

    @Override
    public void updateLoadingTip(int resId) {
        //do nothing
    }

    @Override
    public void hideLoading() {
        dismissDialog();
    }

    /**
     * When a url was passed in, MainActivity gets position 2 and that url as extras. Otherwise it
     * starts with no extras, and nothing starts once the fragment is detached.
     */
    private void navigateToMain() {
        Intent intent = new Intent(getActivity(), MainActivity.class);
        if (!TextUtils.isEmpty(url)) {
            Bundle bundle = new Bundle();
            bundle.putInt("position", 2);
            bundle.putString("url", url);
            intent.putExtras(bundle);
        }
        if (getActivity() != null) {
            startActivity(intent);
        }
    }

    @Override
    public boolean onEditorAction(TextView textView, int i, KeyEvent event) {
        // Any Enter key event, or the Done or Go IME action, triggers login. Returning false lets
        // the editor's default handling continue.
        if ((event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER)
                || i == EditorInfo.IME_ACTION_DONE
                || i == EditorInfo.IME_ACTION_GO) {
            login(byWebview);
        }
        return false;
    }

    @Override
    public void onDestroy() {
        // Unregisters before super.onDestroy, matching the registration done in bindViews.
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(CallbackEvent2 callbackEvent2) {
        callback = callbackEvent2.getCallback();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(LabelEvent2 labelEvent2) {
        // Reports the push registration id, then syncs account, broadcast and chat messages. After
        // that it posts FinishEvent, opens MainActivity and finishes the host activity.
        // onBooleanResult also calls this handler directly with an empty label.
        MessageSyncManager.getInstance().
                reportAppInfo(PushAgent.getInstance(getContext()).getRegistrationId(), "", "1");
        MessageSyncManager.getInstance().syncAccountMessages();
        MessageSyncManager.getInstance().syncBroadcastMessages();
        MessageSyncManager.getInstance().syncChatMessages();
        EventBus.getDefault().post(new FinishEvent());


        //跳转
        navigateToMain();
        if (getActivity() != null) {
            getActivity().finish();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(ClearAccountEvent clearAccountEvent) {
        // A ClearAccountEvent empties both fields, and through the watchers this disables the
        // login button again.
        usernameField.setContent("");
        passwordField.setContent("");
    }
}
