/*
 * Guides the user through choosing an admin password during router setup, showing the connected
 * router's image and model name above one password field. The Next button is enabled only while
 * the field holds text. Tapping it validates the text, as a Wi-Fi password when the apply-to-Wi-Fi
 * box is ticked and as a login password otherwise, then pushes SettingWifiFragment with the
 * password, the checkbox state and this fragment's own arguments. Pressing Enter, Done or Go on
 * the keyboard instead passes the password to RouterSetupPresenter.resetAdminPassword. When onOn
 * is called it moves on to SettingNetworkFragment, and when onOff is called it shows a fixed-text
 * failure toast.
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
import com.quarinor.zlapp.base.BaseFragment;
import com.quarinor.zlapp.configs.RouterSession;
import com.quarinor.zlapp.enums.Status;
import com.quarinor.zlapp.presenter.RouterSetupPresenter;
import com.quarinor.zlapp.presenter.view.LoadingView;
import com.quarinor.zlapp.presenter.view.ToggleCallback;
import com.quarinor.zlapp.utils.DeviceUtils;
import com.quarinor.zlapp.utils.FragmentStackUtils;
import com.quarinor.zlapp.utils.ImageLoader2;
import com.quarinor.zlapp.utils.NetworkSettingsValidator;
import com.quarinor.zlapp.utils.UMengUtils;

/**
 * Setup guide step for setting the admin password.
 */

public class SettingGuideAdminFragment extends BaseFragment implements TextView.OnEditorActionListener,
        LoadingView, ToggleCallback {
    private RouterSetupPresenter adminPresenter;
    private RelativeLayout loginDeviceLayout;
    private View divider1, divider2;
    private TextView titleView5, deviceModelView, routerTypeView;
    private EditText passwordEdit;
    private Button loginButton;
    private ScrollView scrollView;
    private ImageView eyeIcon, confirmEyeIcon, backImage, routerImage, wifiCheckbox;
    /**
     * Read from the "isFromFirstConfig" argument and false when there are no arguments; the
     * apply-to-Wi-Fi row is shown only when it is true.
     */
    private boolean fromFirstConfig;
    /**
     * Kept so the Next button can nest the incoming arguments under "settingNetworkBundle" for the
     * Wi-Fi step; it stays null if the fragment was created without arguments.
     */
    private Bundle arguments;
    /**
     * Posts the delayed scroll runnables used when the password field gains focus or is tapped.
     */
    private Handler handler = new Handler();
    private RelativeLayout applyWifiLayout;

    @Override
    public View onCreateView(LayoutInflater inflater,
               ViewGroup container, Bundle savedInstanceState) {
        return initView(inflater.inflate(R.layout.fragment_guide_admin_setting, container, false));
    }

    @Override
    protected void bindViews(View rootView) {
        UMengUtils.logEvent(ZLApplication.getInstance(), "ADMLOGIN_PAGE_ENTER");
        super.bindViews(rootView);
        scrollView = (ScrollView) rootView.findViewById(R.id.sv_login);
        titleView5 = (TextView) rootView.findViewById(com.selleria.photo.R.id.title);
        deviceModelView = (TextView) rootView.findViewById(R.id.tv_device_model);
        passwordEdit = (EditText) rootView.findViewById(R.id.et_content);
        passwordEdit.setOnEditorActionListener(this);
        loginButton = (Button) rootView.findViewById(R.id.bt_login);
        routerImage = (ImageView) rootView.findViewById(R.id.router_image);
        routerTypeView = (TextView) rootView.findViewById(R.id.tv_router_type);
        eyeIcon = (ImageView) rootView.findViewById(R.id.iv_eye);

        confirmEyeIcon = (ImageView) rootView.findViewById(R.id.pwd_sure_eye);
        backImage = (ImageView) rootView.findViewById(R.id.back_image);

        loginDeviceLayout = (RelativeLayout) rootView.findViewById(R.id.ll_login_device);
        wifiCheckbox = (ImageView) rootView.findViewById(R.id.iv_checkbox_for_wifi);

        applyWifiLayout = (RelativeLayout) rootView.findViewById(R.id.rl_apply_password_for_wifi);
        divider1 = rootView.findViewById(R.id.line);
        // Both dividers start unselected; only divider1 is later tied to the password field's
        // focus.
        divider1.setSelected(false);
        divider2 = rootView.findViewById(R.id.line2);
        divider2.setSelected(false);
    }

    @Override
    protected void initData() {
        super.initData();

        arguments = getArguments();
        if (arguments != null) {
            fromFirstConfig = arguments.getBoolean("isFromFirstConfig", false);
        }

        // The presenter is given this fragment twice, once for each of the callback roles it
        // implements.
        adminPresenter = new RouterSetupPresenter(this, this);
        titleView5.setText(R.string.admin_password_title);
        // INVISIBLE rather than GONE, so the model view keeps its space in the layout.
        deviceModelView.setVisibility(View.INVISIBLE);
        eyeIcon.setOnClickListener(this);
        eyeIcon.setSelected(false);

        confirmEyeIcon.setOnClickListener(this);
        confirmEyeIcon.setSelected(false);

        backImage.setVisibility(View.VISIBLE);
        backImage.setOnClickListener(this);

        // The row that lets the admin password double as the Wi-Fi password appears only on the
        // first-config path.
        applyWifiLayout.setVisibility(fromFirstConfig ? View.VISIBLE : View.GONE);
        wifiCheckbox.setOnClickListener(this);
        passwordEdit.setHint(R.string.set_admin_password);
        passwordEdit.setOnClickListener(this);
        // On focus, the divider is highlighted and the scroll view is moved after 280 ms; losing
        // focus only clears the highlight.
        passwordEdit.setOnFocusChangeListener(new View.OnFocusChangeListener() {

            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    divider1.setSelected(true);
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            // The target y is the layout height minus the viewport height; for a
                            // 1400 px layout in a 1000 px scroll view both calls aim at y = 400.
                            // The first call uses the measured height and jumps at once, the
                            // second uses the laid-out height and animates.
                            scrollView.scrollTo(0,
                                    loginDeviceLayout.getMeasuredHeight() - scrollView.getHeight());
                            scrollView.smoothScrollTo(0,
                                loginDeviceLayout.getHeight() - scrollView.getHeight());
                        }
                    }, 280);
                } else {
                    divider1.setSelected(false);
                }
            }
        });
        passwordEdit.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Only emptiness is checked, so a field holding just spaces still enables the
                // button; the validators run later, on click.
                if (!TextUtils.isEmpty(SettingGuideAdminFragment.this.passwordEdit.getText().toString())) {
                    loginButton.setEnabled(true);
                } else {
                    loginButton.setEnabled(false);
                }
            }
        });
        loginButton.setOnClickListener(this);
        // Starts disabled because the text watcher fires only on later edits, not for the initial
        // empty text.
        loginButton.setEnabled(false);
        loginButton.setText(R.string.next);

        refreshRouterInfo();
    }

    /**
     * For the main eye, selected means masked: a selected icon sets the password variation, an
     * unselected one the visible-password variation, and the cursor is put back at the end of the
     * text. The confirm eye only flips its own selected state and changes no field.
     */
    private void toggleEye(int id) {
        if (id == R.id.iv_eye) {
            eyeIcon.setSelected(!eyeIcon.isSelected());
            passwordEdit.setInputType(!eyeIcon.isSelected() ?
                    InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD :
                    InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
            passwordEdit.setSelection(passwordEdit.length());
        } else {
            confirmEyeIcon.setSelected(!confirmEyeIcon.isSelected());
        }
    }

    // Shows the router image and model name for the connected device
    private void refreshRouterInfo() {
        // The order of the checks decides the image. "K2T" is tested before "K2" because it
        // contains it, and a model such as "K3C" matches the first "K3" check. The Wi-Fi
        // "supportRe" flag is checked before "E1", so an E1 model with that flag gets the ka_50
        // image. A null model gets the exception icon.
        String model = null;
        if (RouterSession.getInstance().getLoginStatus() != null) {
            model = RouterSession.getInstance().getLoginStatus().getMODEL();
        }
        if (model == null) {
            routerImage.setImageResource(R.mipmap.icon_exception);
        } else if (model.contains("K3")) {
            routerImage.setImageResource(R.mipmap.icon_router_type_login_k_3);
        } else if (model.contains("K2T")) {
            ImageLoader2.loadResourceWithPlaceholder(getContext(), R.mipmap.icon_router_type_login_k_2_t,
                    routerImage, -1);
        } else if (model.contains("K2")) {
            if (model.contains("mini")) {
                routerImage.setImageResource(R.mipmap.icon_router_type_login_k_2_mini);
            } else {
                routerImage.setImageResource(R.mipmap.icon_router_type_login_k_2);
            }
        } else if (RouterSession.getInstance().getWifiInfo() != null && RouterSession.getInstance().
                getWifiInfo().isSupportRe()) {
            ImageLoader2.loadResourceWithPlaceholder(getContext(), R.mipmap.ka_50, routerImage, -1);
        } else if (model.contains("E1")) {
            routerImage.setImageResource(R.mipmap.icon_extender_list_e_1);
        } else {
            routerImage.setImageResource(R.mipmap.icon_router_type_login_k_1);
        }

        // The model text is set only when it is non-empty; otherwise the view keeps whatever text
        // the layout gave it.
        if (model != null && !model.isEmpty()) {
            routerTypeView.setText(String.format("%s", model));
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back_image:
                DeviceUtils.hideSoftInput(getActivity(), v);
                FragmentStackUtils.goBack(getActivity());
                break;

            case R.id.bt_login:
                // Each validator returns -1 when the password passes; any other value is shown as
                // a toast message and the step stops there.
                int valid = 0;
                if (wifiCheckbox.isSelected()) {
                    // With the checkbox ticked, the password is checked by the Wi-Fi band rules,
                    // using the ON status and "normal", because it will also be used for Wi-Fi.
                    valid = NetworkSettingsValidator.validateWifiBand(Status.ON.getStatus(),
                            "normal", passwordEdit.getText().toString());
                } else {
                    valid = NetworkSettingsValidator.validateLoginPassword(passwordEdit.getText().toString());
                }

                if (valid != -1) {
                    DeviceUtils.showToast(getContext(), valid);
                    return;
                }

                // The Wi-Fi step receives the flags, the raw password and the untouched incoming
                // arguments, which may be null.
                Bundle wifiBundle = new Bundle();
                wifiBundle.putBoolean("fromSettingGuideAdmin", true);
                wifiBundle.putBoolean("ApplyAdminPasswordToWifi", wifiCheckbox.isSelected());
                wifiBundle.putBundle("settingNetworkBundle", arguments);
                wifiBundle.putString("adminPassword", passwordEdit.getText().toString());

                FragmentStackUtils.pushFragment(getActivity(), R.id.rootView,
                        SettingGuideAdminFragment.this, new SettingWifiFragment(), wifiBundle);
                break;

            case R.id.iv_eye:
                toggleEye(R.id.iv_eye);
                break;
            case R.id.pwd_sure_eye:
                toggleEye(R.id.pwd_sure_eye);
                break;

            // Tapping an already-focused field fires no focus change, so the same delayed scroll
            // is posted again here.
            case R.id.et_content:
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        scrollView.scrollTo(0, loginDeviceLayout.getMeasuredHeight() - scrollView.getHeight());
                        scrollView.smoothScrollTo(0, loginDeviceLayout.getHeight() - scrollView.getHeight());
                    }
                }, 280);
                break;
            case R.id.iv_back:
                DeviceUtils.hideSoftInput(getContext(), v);
                FragmentStackUtils.goBack(getActivity());
                break;

            case R.id.pwd_sure:
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        scrollView.scrollTo(0, loginDeviceLayout.getMeasuredHeight() - scrollView.getHeight());
                        scrollView.smoothScrollTo(0,
                            loginDeviceLayout.getHeight() - scrollView.getHeight());
                    }
                }, 280);
                break;

            // Only the selected state is flipped; the Next button reads it when validating and
            // building the bundle.
            case R.id.iv_checkbox_for_wifi:
                wifiCheckbox.setSelected(!wifiCheckbox.isSelected());
                break;
            default:
                break;
        }
    }

    @Override
    public boolean onEditorAction(TextView textView, int i, KeyEvent keyEvent) {
        // Acts on an Enter key event or on the Done or Go IME action. Returning false leaves the
        // default editor handling in place.
        if ((keyEvent != null && keyEvent.getKeyCode() == KeyEvent.KEYCODE_ENTER) || i == EditorInfo.IME_ACTION_DONE ||
                i == EditorInfo.IME_ACTION_GO) {
            adminPresenter.resetAdminPassword(passwordEdit.getText().toString());
        }
        return false;
    }

    @Override
    public void onOn() {
        // Pushes the network settings step with no arguments, on top of this fragment.
        FragmentStackUtils.pushFragment(getActivity(), R.id.rootView, this,
                new SettingNetworkFragment(), null);
    }

    @Override
    public void onOff() {
        // Fixed-text failure toast; the password field keeps its content so the user can try
        // again.
        DeviceUtils.showToast(getActivity(), "设置失败");
    }

    @Override
    public void onSelected(int messageCode) {
        // Shows the message resource supplied by the caller as a toast.
        DeviceUtils.showToast(getActivity(), messageCode);
    }

    @Override
    public void onConfirm() {
    }

    @Override
    public void onCancelled() {

    }

    @Override
    public void showLoading(int messageCode) {
        // Uses the base class dialog; updateLoadingTip below does not change its text.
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
}
