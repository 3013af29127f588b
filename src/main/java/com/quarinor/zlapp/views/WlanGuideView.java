/*
 * Compound guide panel that inflates one layout into itself and shows one of five states picked by
 * setlayoutBaseOnScene: a loading spinner with text, three failure screens sharing the guide
 * panel, or an extender status page. Styled attributes set the initial header, description and
 * button visibility before any scene is chosen. Button clicks go to two optional listeners, and
 * the refresh listener is told which scene was last shown.
 */
package com.quarinor.zlapp.views;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.quarinor.cloud.soho.router.R;
import com.quarinor.zlapp.presenter.view.SceneCallback;
import com.quarinor.zlapp.presenter.view.StartEndAltCallback;
import com.quarinor.zlapp.utils.DeviceUtils;
import com.quarinor.zlapp.utils.ImageLoader2;

public class WlanGuideView extends LinearLayout implements View.OnClickListener {
    private LinearLayout loadingLayout;
    private LoadingView loadingView;
    private TextView loadingText;
    private LinearLayout guideLayout;
    private Button retryButton;
    private Button refreshButton;
    private Button selectWifiButton;
    private RelativeLayout topLayout;
    private TextView descriptionView;
    private ImageView bgGuide;
    private ScrollView extenderStateView;
    private ScrollView routerStateView;
    private Button configButton;
    private ImageView routerLoadResult;

    /**
     * These four values come from styled attributes and are applied once, by setupViews, during
     * construction.
     */
    private String descriptionText;
    private boolean showRetry = false;
    private boolean hideSelectWifi = false;
    private boolean compactMode = false;
    private LinearLayout contentLayout;
    private SceneCallback wifiGuideRefreshListener;
    private StartEndAltCallback wifiGuideSettingListener;
    public WlanGuideView(Context context) {
        super(context);
        applyAttributes(null, 0);
    }

    public WlanGuideView(Context context, AttributeSet attrs) {
        super(context, attrs);
        applyAttributes(attrs, 0);
    }

    public WlanGuideView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        applyAttributes(attrs, defStyleAttr);
    }

    /**
     * Attributes are read before inflating, and the child views must exist before setupViews
     * applies them. The TypedArray is recycled only after both steps.
     */
    private void applyAttributes(AttributeSet attrs, int defStyleAttr) {
        TypedArray typedArray = getContext().obtainStyledAttributes(attrs, R.styleable.WlanGuideView, defStyleAttr, 0);
        descriptionText = typedArray.getString(0);
        showRetry = typedArray.getBoolean(2, false);
        hideSelectWifi = typedArray.getBoolean(3, false);
        compactMode = typedArray.getBoolean(1, false);
        inflateViews();
        setupViews();
        typedArray.recycle();
    }

    public void setWifiGuideRefreshListener(SceneCallback listener) {
        this.wifiGuideRefreshListener = listener;
    }

    /**
     * Passes currentScene, which stays null until setlayoutBaseOnScene has run once.
     */
    private void notifyRefresh() {
        if (wifiGuideRefreshListener != null) wifiGuideRefreshListener.onSceneChanged(currentScene);
    }

    /**
     * Retry and refresh lead to the same call; setupViews and resetButtonLayout each leave only
     * one of them visible. The select-Wi-Fi and config buttons go to the setting listener's two
     * different callbacks.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.bt_retry:
            case R.id.bt_retry_refresh:
                notifyRefresh();
                break;
            case R.id.bt_set:
                notifySetting();
                break;
            case R.id.bt_config:
                notifyConfig();
                break;
            default:
                break;
        }
    }

    private void notifyConfig() {
        if (wifiGuideSettingListener != null) {
            wifiGuideSettingListener.onEnd();
        }
    }

    public void setWifiGuideSettingListener(StartEndAltCallback listener) {
        this.wifiGuideSettingListener = listener;
    }

    private void notifySetting() {
        if (wifiGuideSettingListener != null) wifiGuideSettingListener.onOpenWifiSettings();
    }

    private Scene currentScene;

    public Scene getCurrentScene() {
        return currentScene;
    }

    /**
     * First makes this view visible, which through the setVisibility override also sets
     * loadingView visible; only LOADING shows loadingLayout. A null scene throws
     * NullPointerException at the switch. Views a scene doesn't touch keep their last state; for
     * example, CLIENTFAIL leaves routerLoadResult as the previous scene set it.
     */
    public void setlayoutBaseOnScene(Scene scene, String text) {
        setVisibility(VISIBLE);
        switch (scene) {
            case LOADING:
                currentScene = Scene.LOADING;
                extenderStateView.setVisibility(GONE);
                routerStateView.setVisibility(VISIBLE);
                loadingLayout.setVisibility(VISIBLE);
                loadingView.setVisibility(VISIBLE);
                guideLayout.setVisibility(GONE);
                loadingText.setText(text);
                break;
            // The three failure scenes share the guide panel and the reset button layout. Only
            // NOROUTER offers select-Wi-Fi, and only LOADFAIL and NOROUTER load a result image.
            case CLIENTFAIL:
                currentScene = Scene.CLIENTFAIL;
                resetButtonLayout();
                extenderStateView.setVisibility(GONE);
                routerStateView.setVisibility(VISIBLE);
                descriptionView.setText(text);
                selectWifiButton.setVisibility(GONE);
                loadingLayout.setVisibility(GONE);
                guideLayout.setVisibility(VISIBLE);
                break;
            case LOADFAIL:
                currentScene = Scene.LOADFAIL;
                resetButtonLayout();
                extenderStateView.setVisibility(GONE);
                routerStateView.setVisibility(VISIBLE);
                descriptionView.setText(text);
                selectWifiButton.setVisibility(GONE);
                loadingLayout.setVisibility(GONE);
                guideLayout.setVisibility(VISIBLE);
                routerLoadResult.setVisibility(VISIBLE);
                ImageLoader2.loadResourceOriginalSize(getContext(), R.mipmap.router_load_fail, routerLoadResult);
                break;
            case NOROUTER:
                currentScene = Scene.NOROUTER;
                resetButtonLayout();
                extenderStateView.setVisibility(GONE);
                routerStateView.setVisibility(VISIBLE);
                descriptionView.setText(text);
                selectWifiButton.setVisibility(VISIBLE);
                loadingLayout.setVisibility(GONE);
                guideLayout.setVisibility(VISIBLE);
                routerLoadResult.setVisibility(VISIBLE);
                ImageLoader2.loadResourceOriginalSize(getContext(), R.mipmap.no_router_manage, routerLoadResult);
                break;
            // Shows only the extender scroll view, hiding the router view along with the guide and
            // loading panels.
            case EXTENDER_LIGHT_STATE:
                currentScene = Scene.EXTENDER_LIGHT_STATE;
                extenderStateView.setVisibility(VISIBLE);
                routerStateView.setVisibility(GONE);
                loadingLayout.setVisibility(GONE);
                guideLayout.setVisibility(GONE);
                break;
            default:
                break;
        }
    }

    /**
     * Overrides the attribute-chosen state: refresh is hidden and retry shown regardless of
     * showRetry. Retry and select-Wi-Fi share one LayoutParams of 140 by 42 dp with a 14 dp top
     * margin, converted through DeviceUtils.dip2px, and the select-Wi-Fi label is reset to the
     * guide string.
     */
    private void resetButtonLayout() {
        refreshButton.setVisibility(GONE);
        retryButton.setVisibility(VISIBLE);
        int BtWidth = DeviceUtils.dip2px(getContext(), 140.0F);
        int BtHeight = DeviceUtils.dip2px(getContext(), 42.0F);
        int topMargin = DeviceUtils.dip2px(getContext(), 14.0F);
        LayoutParams rl = new LayoutParams(BtWidth, BtHeight);
        rl.setMargins(0, topMargin, 0, 0);
        retryButton.setLayoutParams(rl);
        selectWifiButton.setText(R.string.guide_select_wifi);
        selectWifiButton.setLayoutParams(rl);
    }

    /**
     * Keeps loadingView's visibility in step with this view, so hiding the guide also hides the
     * spinner.
     */
    @Override
    public void setVisibility(int visibility) {
        super.setVisibility(visibility);
        loadingView.setVisibility(visibility);
    }

    /**
     * The scene is reported back through the refresh listener, so a receiver knows which screen a
     * retry came from.
     */
    public enum Scene {
        LOADING,
        LOADFAIL,
        NOROUTER,
        CLIENTFAIL,
        EXTENDER_LIGHT_STATE
    }

    /**
     * Inflating with this as the root attaches the layout's children here, which is what lets the
     * findViewById lookups below succeed. Each cast must match the element type in that layout.
     */
    private void inflateViews() {
        View.inflate(getContext(), R.layout.layout_connect_guide_1, this);
        loadingLayout = (LinearLayout) findViewById(R.id.iv_loading_layout);
        loadingView = (LoadingView) findViewById(R.id.iv_loading);
        loadingText = (TextView) findViewById(R.id.tv_loading_dialog);
        guideLayout = (LinearLayout) findViewById(R.id.rl_guide);
        retryButton = (Button) findViewById(R.id.bt_retry);
        refreshButton = (Button) findViewById(R.id.bt_retry_refresh);
        selectWifiButton = (Button) findViewById(R.id.bt_set);
        topLayout = (RelativeLayout) findViewById(R.id.top_layout);
        descriptionView = (TextView) findViewById(R.id.description);
        bgGuide = (ImageView) findViewById(R.id.bg_guide);
        extenderStateView = (ScrollView) findViewById(R.id.sv_extender_state);
        routerStateView = (ScrollView) findViewById(R.id.sv_router_state);
        configButton = (Button) findViewById(R.id.bt_config);
        routerLoadResult = (ImageView) findViewById(R.id.iv_router_load_result);
    }

    /**
     * compactMode swaps the top layout for the description text, and showRetry decides which one
     * of retry or refresh is visible. All four buttons route their clicks through onClick.
     */
    private void setupViews() {
        topLayout.setVisibility(compactMode ? GONE : VISIBLE);
        descriptionView.setVisibility(compactMode ? VISIBLE : GONE);
        descriptionView.setText(descriptionText);
        selectWifiButton.setVisibility(hideSelectWifi ? GONE : VISIBLE);
        refreshButton.setVisibility(showRetry ? GONE : VISIBLE);
        retryButton.setVisibility(showRetry ? VISIBLE : GONE);
        retryButton.setOnClickListener(this);
        selectWifiButton.setOnClickListener(this);
        refreshButton.setOnClickListener(this);
        configButton.setOnClickListener(this);
        ImageLoader2.loadResourceWithPlaceholder(getContext(), R.mipmap.connect_guide_bg, bgGuide, -1);
    }
}
