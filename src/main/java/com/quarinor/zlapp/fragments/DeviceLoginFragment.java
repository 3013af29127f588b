/*
 * Shows the router's model and picture, takes the admin password and passes it to a
 * LoginPresenter, which reports back through the WifiSettingView and LoadingView methods this
 * fragment implements. bindViews looks up the widgets, then initData wires the listeners, creates
 * the presenter and reads the model from RouterSession. Tapping the input installs one
 * global-layout listener that scrolls the form up while the soft keyboard hides the login button,
 * and onDestroyView removes it. showWifiCredentials updates session and cloud-bind state, stores
 * the credentials and leaves the screen, opening another screen first when a fragmentId argument
 * was passed.
 */
package com.quarinor.zlapp.fragments;

import android.content.Intent;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.quarinor.cloud.soho.router.R;
import com.quarinor.zlapp.ZLApplication;
import com.quarinor.zlapp.activities.GameAccelerateActivity;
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
 * 设备登录
 *
 */
public class DeviceLoginFragment extends BaseFragment implements WifiSettingView, LoadingView {
    private LoginPresenter loginPresenter;
    private Button loginButton;
    private ScrollView scrollView;
    private EditText contentInput;
    private ImageView routerImage;
    private TextView routerTypeText;
    private ImageView eyeImage;
    private ImageView backImage;
    private RelativeLayout loginLayout;
    private View dividerLine;
    /**
     * True while loginLayout is scrolled for the keyboard, so later layout passes neither scroll
     * again nor reset more than once.
     */
    private boolean keyboardScrolled;
    private Handler handler = new Handler();
    /**
     * Read from the "fragmentId" argument in initData; it stays 0 when arguments exist without
     * that key.
     */
    private int fragmentId;
    private String routerModel;
    /**
     * Smallest hidden window height, in pixels, counted as an open keyboard; the input's click
     * handler replaces it with the bottom bar height when that is above 20.
     */
    private int keyboardHeightThreshold = 120;
    /**
     * Created at most once, on the first tap of the input, and removed in onDestroyView.
     */
    private ViewTreeObserver.OnGlobalLayoutListener keyboardLayoutListener;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_login_device, container, false);
        return initView(rootView);
    }

    @Override
    protected void bindViews(View rootView) {
        UMengUtils.logEvent(ZLApplication.getInstance(), "ADMLOGIN_PAGE_ENTER");
        super.bindViews(rootView);
        scrollView = (ScrollView) rootView.findViewById(R.id.sv_login);
        contentInput = (EditText) rootView.findViewById(R.id.et_content);
        loginButton = (Button) rootView.findViewById(R.id.bt_login);
        routerImage = (ImageView) rootView.findViewById(R.id.router_image);
        routerTypeText = (TextView) rootView.findViewById(R.id.tv_router_type);
        eyeImage = (ImageView) rootView.findViewById(R.id.iv_eye);
        backImage = (ImageView) rootView.findViewById(R.id.back_image);
        loginLayout = (RelativeLayout) rootView.findViewById(R.id.ll_login_device);
        dividerLine = rootView.findViewById(R.id.line);
        // The divider is selected when the input is tapped and cleared again when the login button
        // is pressed.
        dividerLine.setSelected(false);
    }

    @Override
    protected void initData() {
        // The widgets used below are looked up in bindViews, which must have run before this
        // method.
        super.initData();
        if (getArguments() != null) {
            fragmentId = getArguments().getInt("fragmentId");
        }
        eyeImage.setOnClickListener(this);
        eyeImage.setSelected(false);
        backImage.setOnClickListener(this);

        contentInput.setOnClickListener(this);
        contentInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // The button is enabled only while the input holds text; it also starts disabled
                // further down.
                if (TextUtils.isEmpty(contentInput.getText().toString())) {
                    loginButton.setEnabled(false);
                } else {
                    loginButton.setEnabled(true);
                }
            }
        });
        contentInput.setImeOptions(EditorInfo.IME_ACTION_DONE);
        contentInput.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // && binds tighter than ||, so SEND or DONE triggers on its own, while a hardware
                // Enter counts only on key down and only when event is non-null. Returning false
                // lets the default editor action still run.
                if (actionId == EditorInfo.IME_ACTION_SEND
                        || actionId == EditorInfo.IME_ACTION_DONE
                        || event != null
                        && KeyEvent.KEYCODE_ENTER == event.getKeyCode()
                        && KeyEvent.ACTION_DOWN == event.getAction()) {
                    loginPresenter.login(contentInput.getText().toString());
                }
                return false;
            }
        });
        loginButton.setOnClickListener(this);
        loginButton.setEnabled(false);
        // The listeners above only use the presenter when they fire, so building it after them is
        // enough.
        loginPresenter = new LoginPresenter(this, this);
        // Without a login status routerModel stays null, and updateRouterType then shows the
        // exception icon.
        if (RouterSession.getInstance().getLoginStatus() != null) {
            routerModel = RouterSession.getInstance().getLoginStatus().getMODEL();
        }
        updateRouterType(routerModel);
    }

    /**
     * 显示或隐藏密码
     */
    private void togglePasswordVisibility() {
        eyeImage.setSelected(!eyeImage.isSelected());
        // The eye is flipped first, so the input type chosen here always matches its new selected
        // state.
        contentInput.setInputType(eyeImage.isSelected() ? 0x91 : 0x81);
        // Puts the cursor back at the end of the text after the input type changes.
        contentInput.setSelection(contentInput.length());
    }

    /**
     * Checks run in order and stop at the first match: K3, then K2T before K2 because any K2T name
     * also contains K2, then K2 split by "mini". RE support in the wifi info wins over the E1
     * check, and anything else gets the K1 image; for example "K2T-X" takes the K2T branch, not
     * K2.
     */
    private void updateRouterType(String routerModel) {
        if (routerModel == null) {
            ImageLoader2.loadResourceWithPlaceholder(getContext(),
                    R.mipmap.icon_exception, routerImage, -1);
        } else if (routerModel.contains("K3")) {
            ImageLoader2.loadResourceWithPlaceholder(getContext(),
                    R.mipmap.icon_router_type_login_k_3, routerImage, -1);
        } else if (routerModel.contains("K2T")) {
            ImageLoader2.loadResourceWithPlaceholder(getContext(),
                    R.mipmap.icon_router_type_login_k_2_t, routerImage, -1);
        } else if (routerModel.contains("K2")) {
            if (routerModel.contains("mini")) {
                ImageLoader2.loadResourceWithPlaceholder(getContext(),
                        R.mipmap.icon_router_type_login_k_2_mini, routerImage, -1);
            } else {
                ImageLoader2.loadResourceWithPlaceholder(getContext(),
                        R.mipmap.icon_router_type_login_k_2, routerImage, -1);
            }
        } else if (RouterSession.getInstance().getWifiInfo() != null
                && RouterSession.getInstance().getWifiInfo().isSupportRe()) {
            ImageLoader2.loadResourceWithPlaceholder(getContext(), R.mipmap.ka_50,
                    routerImage, -1);
        } else if (routerModel.contains("E1")) {
            ImageLoader2.loadResourceWithPlaceholder(getContext(),
                    R.mipmap.icon_extender_type_e1, routerImage, -1);
        } else {
            ImageLoader2.loadResourceWithPlaceholder(getContext(),
                    R.mipmap.icon_router_type_login_k_1, routerImage, -1);
        }
        // A null or empty model leaves the text view as the layout set it.
        if (routerModel != null && !routerModel.isEmpty()) {
            routerTypeText.setText(String.format("%s", routerModel));
        }

    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.back_image:
                // The guide flag is cleared before leaving, as it is again after a successful
                // login.
                RouterLoginFlow.guideLaunched = false;
                DeviceUtils.hideSoftInput(getActivity(), view);
                FragmentStackUtils.goBack(getActivity());
                break;
            case R.id.iv_eye:
                togglePasswordVisibility();
                break;
            case R.id.et_content:
                dividerLine.setSelected(true);
                // 底部栏高度大于20时用作键盘弹出的判定阈值
                if (DeviceUtils.getBottomBarHeight(getContext()) > 20) {
                    keyboardHeightThreshold = DeviceUtils.getBottomBarHeight(getContext());
                }
                // Only the first tap builds and registers the listener; later taps just refresh
                // the divider and the threshold.
                if (keyboardLayoutListener != null) {
                    break;
                }
                keyboardLayoutListener = new
                        ViewTreeObserver.OnGlobalLayoutListener() {
                            @Override
                            public void onGlobalLayout() {
                                Rect rect = new Rect();
                                loginLayout.getWindowVisibleDisplayFrame(rect);
                                // 获取根视图的高度
                                int screenHeight = loginLayout.getRootView().getHeight();
                                // 计算窗口不可视区域的高度
                                int heightDifference = screenHeight - rect.bottom;
                                // 判断键盘是否显示，并调整布局
                                if (heightDifference > keyboardHeightThreshold && !keyboardScrolled) {
                                    // 键盘弹出时执行的逻辑
                                    int[] location = new int[2];
                                    loginButton.getLocationInWindow(location);
                                    int buttonBottom = location[1] + loginButton.getHeight();
                                    // 计算需要滚动的距离
                                    int scrollDistance = buttonBottom - rect.bottom;
                                    // Set before scrolling, since the scroll causes further layout
                                    // passes that would otherwise repeat this branch.
                                    keyboardScrolled = true;
                                    loginLayout.scrollTo(0, scrollDistance);
                                } else if (keyboardScrolled && heightDifference <= keyboardHeightThreshold) {
                                    // 键盘关闭时执行的逻辑
                                    keyboardScrolled = false;
                                    // Back to the unscrolled position once the hidden height drops
                                    // to the threshold or below.
                                    loginLayout.scrollTo(0, 0);
                                }
                            }
                        };
                loginLayout.getViewTreeObserver().addOnGlobalLayoutListener(keyboardLayoutListener);
                break;
            case R.id.bt_login:
                dividerLine.setSelected(false);
                // Uses the same presenter call as the keyboard's Done action.
                loginPresenter.login(contentInput.getText().toString());
                break;
            default:
                break;
        }
    }

    @Override
    public void showWifiMode(int wifiMode) {
        DeviceUtils.showToast(ZLApplication.getInstance(), wifiMode);
    }

    @Override
    public void showWifiCredentials(String ssid, String passwd) {
        // Clears the guide flag and the cloud-bind busy state and marks the session ready before
        // the pending bind below is started.
        RouterLoginFlow.guideLaunched = false;
        CloudBindManager.getInstance().setBusy(false);
        RouterSession.getInstance().markReady();
        // The bind that an account login left pending follows the router login.
        if (RouterSession.getInstance().isPendingBind()) {
            RouterSession.getInstance().setPendingBind(false);
            CloudBindManager.getInstance().bind(true);
        }
        // The MAC from the login status is used first; the router info MAC replaces it when that
        // value is empty or equals the all-zero address.
        String mac = "";
        if (RouterSession.getInstance().getLoginStatus() != null) {
            mac = RouterSession.getInstance().getLoginStatus().getMAC();
        }
        SettingRouterInfoGetModel.ResponseBean routerInfo = RouterSession.getInstance().getRouterInfo();
        if ((mac.isEmpty() || "00:00:00:00:00:00".equals(mac)) && routerInfo != null) {
            mac = routerInfo.getMAC();
        }
        AppDataReporter.reportAppData(true);
        // Credentials are saved only after the MAC has been resolved, so they are stored under the
        // final value.
        AppPreferences.getInstance().saveAdminCredentials(mac, ssid, passwd);
        RouterLoginFlow.getInstance(getActivity()).toDebugState();
        // Without arguments the fragment simply goes back; with them, 169 opens
        // GameAccelerateActivity and any other id, 0 included, goes through startDelegateActivity,
        // and both then go back.
        if (getArguments() == null) {
            FragmentStackUtils.goBack(getActivity());
        } else {
            if (fragmentId == 169) {
                Intent intent = new Intent(getActivity(), GameAccelerateActivity.class);
                startActivity(intent);
                FragmentStackUtils.goBack(getActivity());
            } else {
                startDelegateActivity(fragmentId);
                FragmentStackUtils.goBack(getActivity());
            }
        }
    }

    @Override
    public void showChannel(int channel) {
        // Unlike showWifiMode, which uses the application context, this toast uses the hosting
        // activity.
        DeviceUtils.showToast(getActivity(), channel);
    }

    @Override
    public void showLoading(int strResource) {
        showDialog(strResource);
    }

    @Override
    public void updateLoadingTip(int strResource) {
        //ignore
    }

    @Override
    public void hideLoading() {
        dismissDialog();
    }

    @Override
    public void onDestroyView() {
        // The listener is taken off before super tears the view down, so layout passes stop
        // calling into these views.
        if (keyboardLayoutListener != null && loginLayout != null) {
            ViewTreeObserver observer = loginLayout.getViewTreeObserver();
            // A dead ViewTreeObserver throws when used, so removal is only tried on a live one.
            if (observer.isAlive()) {
                observer.removeOnGlobalLayoutListener(keyboardLayoutListener);
            }
            // Cleared so that a recreated view registers a fresh listener on its first tap.
            keyboardLayoutListener = null;
        }
        super.onDestroyView();
    }
}
