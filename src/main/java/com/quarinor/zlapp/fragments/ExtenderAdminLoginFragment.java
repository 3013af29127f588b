/*
 * Lets the user log in to an extender with its admin password and, on success, moves on to
 * ExtenderWirelessExtendFragment. bindViews finds the views. initData then wires the listeners,
 * keeps the login button enabled only while the password field has text, builds a LoginPresenter
 * with this fragment as both of its views, and shows the model read from RouterSession. The
 * button, the keyboard's send or done action, and Enter each pass the typed text to
 * LoginPresenter.login. The view callbacks act on the results: showWifiCredentials saves the
 * credentials under the device MAC and pushes the next page, while showLoading and hideLoading
 * drive the base fragment's dialog.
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
import com.quarinor.zlapp.ZLApplication;
import com.quarinor.zlapp.advertising.CloudBindManager;
import com.quarinor.zlapp.base.BaseFragment;
import com.quarinor.zlapp.configs.RouterSession;
import com.quarinor.zlapp.launch.RouterLoginFlow;
import com.quarinor.zlapp.models.router.SettingRouterInfoGetModel;
import com.quarinor.zlapp.presenter.AppDataReporter;
import com.quarinor.zlapp.presenter.LoginPresenter;
import com.quarinor.zlapp.presenter.view.LoadingView;
import com.quarinor.zlapp.presenter.view.WifiSettingView;
import com.quarinor.zlapp.utils.AppPreferences;
import com.quarinor.zlapp.utils.DeviceUtils;
import com.quarinor.zlapp.utils.FragmentStackUtils;
import com.quarinor.zlapp.utils.ImageLoader2;
import com.quarinor.zlapp.utils.UMengUtils;

/**
 * Login page for the extender's admin password. LoginPresenter drives it through the
 * WifiSettingView and LoadingView callbacks. A successful login stores the credentials under the
 * device MAC and pushes ExtenderWirelessExtendFragment.
 */
public class ExtenderAdminLoginFragment extends BaseFragment implements WifiSettingView, LoadingView {

    private ScrollView scrollView;
    private EditText passwordInput;
    private Button loginButton;
    private ImageView routerImage;
    private TextView routerTypeText;
    private ImageView eyeIcon;
    private ImageView backImage;
    private RelativeLayout loginDeviceLayout;
    private View divider;

    private LoginPresenter loginPresenter;
    /**
     * A Handler made with no looper argument binds to the looper of the thread that constructs the
     * fragment. Here it only delays the scroll after a tap on the password field.
     */
    private Handler handler = new Handler();
    /**
     * Read once in initData from the session's login status. It stays null when there is no login
     * status, and showRouterType then shows the exception icon.
     */
    private String modelName;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_extender_login_device, container, false);
        return initView(rootView);
    }

    @Override
    protected void bindViews(View view) {
        UMengUtils.logEvent(ZLApplication.getInstance(), "ADMLOGIN_PAGE_ENTER");
        super.bindViews(view);
        scrollView = (ScrollView) view.findViewById(R.id.sv_login);
        passwordInput = (EditText) view.findViewById(R.id.et_content);
        loginButton = (Button) view.findViewById(R.id.bt_login);
        routerImage = (ImageView) view.findViewById(R.id.router_image);
        routerTypeText = (TextView) view.findViewById(R.id.tv_router_type);
        eyeIcon = (ImageView) view.findViewById(R.id.iv_eye);
        backImage = (ImageView) view.findViewById(R.id.back_image);
        loginDeviceLayout = (RelativeLayout) view.findViewById(R.id.ll_login_device);
        divider = view.findViewById(R.id.line);
        // Starts unselected. A tap on the password field selects it, and pressing login clears it
        // again.
        divider.setSelected(false);
    }

    @Override
    protected void initData() {
        super.initData();
        eyeIcon.setOnClickListener(this);
        eyeIcon.setSelected(false);
        backImage.setOnClickListener(this);
        passwordInput.setOnClickListener(this);
        passwordInput.addTextChangedListener(
                new TextWatcher() {
                    @Override
                    public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

                    @Override
                    public void onTextChanged(CharSequence s, int start, int before, int count) {}

                    @Override
                    public void afterTextChanged(Editable s) {
                        // Runs after every edit, so any non-empty text enables the button, even a
                        // single space. Clearing the field disables it again.
                        if (!TextUtils.isEmpty(passwordInput.getText().toString())) {
                            loginButton.setEnabled(true);
                        } else {
                            loginButton.setEnabled(false);
                        }
                    }
                });
        passwordInput.setImeOptions(EditorInfo.IME_ACTION_DONE);
        passwordInput.setOnEditorActionListener(
                new TextView.OnEditorActionListener() {
                    @Override
                    public boolean onEditorAction(TextView textView, int actionId, KeyEvent keyEvent) {
                        // Accepts the send and done IME actions or a hardware Enter. Only the
                        // ACTION_DOWN event of Enter counts, so one key press calls login once
                        // rather than on both the down and up events.
                        if (actionId == EditorInfo.IME_ACTION_SEND || actionId == EditorInfo.IME_ACTION_DONE
                                || (keyEvent != null && KeyEvent.KEYCODE_ENTER == keyEvent.getKeyCode() && keyEvent
                                        .getAction() == KeyEvent.ACTION_DOWN)) {
                            loginPresenter.login(passwordInput.getText().toString());
                        }
                        // Returning false leaves the action unconsumed, so the editor's default
                        // handling still runs after login starts.
                        return false;
                    }
                });
        loginButton.setOnClickListener(this);
        // Starts disabled because the field is empty until the first edit reaches the watcher.
        loginButton.setEnabled(false);

        // Assigned after the listeners above are registered. They only dereference it when the
        // user acts, and that happens after initData returns.
        loginPresenter = new LoginPresenter(this, this);

        if (RouterSession.getInstance().getLoginStatus() != null) {
            modelName = RouterSession.getInstance().getLoginStatus().getMODEL();
        }
        showRouterType(modelName);
    }


    /**
     * A selected eye means hidden text: selecting sets the password variation and deselecting sets
     * the visible-password variation. The icon starts unselected, so the first tap hides the text.
     */
    private void togglePasswordVisibility() {
        eyeIcon.setSelected(!eyeIcon.isSelected());
        passwordInput.setInputType(eyeIcon.isSelected() ? (InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD) : InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
        // Changing the input type can move the caret, so it is put back at the end of the current
        // text.
        passwordInput.setSelection(passwordInput.length());
    }

    /**
     * Picks an icon by substring tests in a fixed order. A null name gives the exception icon;
     * otherwise the tests run "K3", then "K2" (where "mini" picks the mini icon), then the session
     * wifi info's isSupportRe flag, then "E1", with the K1 icon as the fallback. For example, "K2
     * mini" shows the K2 mini icon, and a name with neither K3 nor K2 shows ka_50 whenever
     * isSupportRe is true, even if it contains "E1".
     */
    private void showRouterType(String modelName) {
        if (null == modelName) {
            ImageLoader2.loadResourceWithPlaceholder(getContext(), R.mipmap.icon_exception, routerImage, -1);
        } else if (modelName.contains("K3")) {
            ImageLoader2.loadResourceWithPlaceholder(getContext(), R.mipmap.icon_router_type_login_k_3, routerImage, -1);
        } else if (modelName.contains("K2")) {
            if (modelName.contains("mini")) {
                ImageLoader2.loadResourceWithPlaceholder(getContext(), R.mipmap.icon_router_type_login_k_2_mini, routerImage, -1);
            } else {
                ImageLoader2.loadResourceWithPlaceholder(getContext(), R.mipmap.icon_router_type_login_k_2, routerImage, -1);
            }
        } else {
            if (RouterSession.getInstance().getWifiInfo() != null && RouterSession.getInstance().getWifiInfo().isSupportRe()) {
                ImageLoader2.loadResourceWithPlaceholder(getContext(), R.mipmap.ka_50, routerImage, -1);
            } else {
                if (modelName.contains("E1")) {
                    // The only branch that sets the icon directly instead of going through
                    // ImageLoader2.
                    routerImage.setImageResource(R.mipmap.icon_extender_type_e1);
                } else {
                    ImageLoader2.loadResourceWithPlaceholder(getContext(), R.mipmap.icon_router_type_login_k_1, routerImage, -1);
                }
            }
        }
        // When the name is null or empty, the text view keeps the text from its layout.
        if (modelName != null && !modelName.isEmpty()) {
            routerTypeText.setText(String.format("%s", modelName));
        }
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_eye:
                togglePasswordVisibility();
                break;
            case R.id.back_image:
                // Clears RouterLoginFlow.guideLaunched, then hides the keyboard and pops this
                // fragment off the stack.
                RouterLoginFlow.guideLaunched = false;
                DeviceUtils.hideSoftInput(getActivity(), v);
                FragmentStackUtils.goBack(getActivity());
                break;
            case R.id.bt_login:
                // No empty check is needed here because the button is disabled while the field is
                // empty.
                divider.setSelected(false);
                loginPresenter.login(passwordInput.getText().toString());
                break;
            case R.id.et_content:
                divider.setSelected(true);
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // Aligns the bottom of the login layout with the bottom of the scroll
                        // view. With a 1200 px layout in an 800 px viewport, both calls target y =
                        // 400. The jump uses the measured height and the smooth scroll uses the
                        // laid-out height, both read when the 280 ms delay ends.
                        scrollView.scrollTo(0, loginDeviceLayout.getMeasuredHeight() - scrollView.getHeight());
                        scrollView.smoothScrollTo(0, (loginDeviceLayout.getHeight() - scrollView.getHeight()));
                    }
                }, 280);
                break;
        }
    }


    @Override
    public void showWifiMode(int status) {
        DeviceUtils.showToast(ZLApplication.getInstance(), status);
    }

    /**
     * Success path. It clears the cloud-bind busy flag and marks the session ready before
     * resolving the MAC, then reports app data and saves the credentials. Pushing the next page
     * comes last.
     */
    @Override
    public void showWifiCredentials(String username, String password) {
        CloudBindManager.getInstance().setBusy(false);
        RouterSession.getInstance().markReady();
        // Starts empty so the fallback below still runs when the session has no login status.
        String mac = "";
        if (RouterSession.getInstance().getLoginStatus() != null) {
            mac = RouterSession.getInstance().getLoginStatus().getMAC();
        }
        SettingRouterInfoGetModel.ResponseBean info = RouterSession.getInstance().getRouterInfo();
        // An empty or all-zero MAC from the login status is replaced by the router info MAC. If
        // router info is also null, the credentials are saved under whatever mac still holds.
        if (mac.isEmpty() || "00:00:00:00:00:00".equals(mac)) {
            if (info != null) {
                mac = info.getMAC();
            }
        }
        AppDataReporter.reportAppData(true);
        AppPreferences.getInstance().saveAdminCredentials(mac, username, password);
        // Pushes into the rootView container, with this fragment as the current one and no
        // arguments.
        FragmentStackUtils.pushFragment(getActivity(), R.id.rootView, this, new ExtenderWirelessExtendFragment(), null);
    }

    @Override
    public void showChannel(int channel) {
        DeviceUtils.showToast(getActivity(), channel);
    }

    @Override
    public void showLoading(int resId) {
        showDialog(resId);
    }

    /**
     * Left empty, so a loading dialog that is already showing keeps its first text.
     */
    @Override
    public void updateLoadingTip(int resId) {}

    @Override
    public void hideLoading() {
        dismissDialog();
    }
}
