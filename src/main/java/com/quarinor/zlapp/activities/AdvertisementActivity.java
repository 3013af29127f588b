/*
 * Shows a splash advertisement with a skip countdown, then sends the user to the main screen or to
 * login. initData reads the advertisement's image path, click target and timing from the "bundle"
 * extra, logs a show event and loads the image. The image load callback sends the first message to
 * countdownHandler on success and on failure alike, and the handler then ticks once a second until
 * the count drops below zero. routeAfterCountdown picks the main screen, the main screen with a
 * message flag, or login from the stored cloud session, and LogoutPresenter reports back through
 * logoutOK and logoutFail. countdownFinished and stopped let a countdown that ends while the
 * activity is stopped finish its routing from onStart.
 */
package com.quarinor.zlapp.activities;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.quarinor.cloud.soho.router.R;
import com.quarinor.phicloud.bean.UserBean;
import com.quarinor.phicloud.util.SessionHelper;
import com.quarinor.zlapp.advertising.FunctionDispatcher;
import com.quarinor.zlapp.base.BaseActivity;
import com.quarinor.zlapp.configs.RouterSession;
import com.quarinor.zlapp.presenter.LogoutPresenter;
import com.quarinor.zlapp.presenter.MessageSyncManager;
import com.quarinor.zlapp.presenter.view.LogoutCallback;
import com.quarinor.zlapp.utils.FileLogger;
import com.quarinor.zlapp.utils.AppPreferences;
import com.quarinor.zlapp.utils.ImageLoader2;
import com.quarinor.zlapp.utils.NetworkUtils2;
import com.quarinor.zlapp.utils.StringUtils2;
import com.quarinor.zlapp.utils.UMengUtils;
import com.umeng.message.PushAgent;

import java.util.HashMap;

public class AdvertisementActivity extends BaseActivity implements View.OnClickListener, LogoutCallback {
    private static final String TAG = "AdvertisementActivity";
    private ImageView advertisementImage;
    private RelativeLayout jumpLayout;
    private TextView jumpText;
    private TextView advertisementText;
    private LogoutPresenter loginHelper;
    private FunctionDispatcher clickHandler;
    private final String showIdKey = "SPLASH_ADV_SHOW_ID";
    private final String clickIdKey = "SPLASH_ADV_CLICK_ID";
    /**
     * Set once the count runs out; after that the handler ignores further messages and each
     * onStart repeats the routing.
     */
    boolean countdownFinished = false;
    /**
     * True between onStop and onStart; routing is held back while it is set, so no screen is
     * started from a stopped activity.
     */
    boolean stopped = false;

    /**
     * Ticks shown before routing; the default of 4 is kept when the bundle gives neither advTime
     * nor advDisTime.
     */
    private long countdown = 4;
    /**
     * Reused for the show event and the click event; it is cleared before each one so every event
     * carries only its own id key.
     */
    private HashMap<String, String> statParams = new HashMap<>();
    private boolean fromNotification = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_advertisement);
        loginHelper = new LogoutPresenter(this);
        clickHandler = new FunctionDispatcher(this);
        initPage();
    }

    @Override
    protected void initViews() {
        super.initViews();
        advertisementImage = (ImageView) findViewById(R.id.iv_advertisement);
        jumpLayout = (RelativeLayout) findViewById(R.id.rl_jump);
        jumpText = (TextView) findViewById(R.id.tv_jump);
        advertisementText = (TextView) findViewById(R.id.tv_advertisement);
        jumpLayout.setOnClickListener(this);
    }

    @Override
    protected void initData() {
        super.initData();
        isAdExpired();
    }

    /**
     * Does its work only when the intent carries a "bundle" extra; without one no image is loaded
     * and no countdown message is sent. The countdown is started by the image load callbacks, not
     * here.
     */
    private void isAdExpired() {
        Intent intent = getIntent();
        if (intent != null && intent.getBundleExtra("bundle") != null) {
            String path = getIntent().getBundleExtra("bundle").getString("path");
            String type = getIntent().getBundleExtra("bundle").getString("type");
            String title = getIntent().getBundleExtra("bundle").getString("title");
            String action = getIntent().getBundleExtra("bundle").getString("action");
            String advTime = getIntent().getBundleExtra("bundle").getString("advTime");
            String advDisTime = getIntent().getBundleExtra("bundle").getString("advDisTime");
            String id = getIntent().getBundleExtra("bundle").getString("id");
            int time = 0;
            int disTime = 0;
            // A non-empty advTime or advDisTime that is not a decimal integer makes
            // Integer.parseInt throw NumberFormatException.
            if (!TextUtils.isEmpty(advTime)) {
                time = Integer.parseInt(advTime);
            }
            if (!TextUtils.isEmpty(advDisTime)) {
                disTime = Integer.parseInt(advDisTime);
            }
            int isInternal = getIntent().getBundleExtra("bundle").getInt("isInternal");
            int isShare = getIntent().getBundleExtra("bundle").getInt("isShare");
            int isCommunity = getIntent().getBundleExtra("bundle").getInt("isCommunity");
            String threadId = getIntent().getBundleExtra("bundle").getString("threadId");
            fromNotification = getIntent().getBundleExtra("bundle").getBoolean("isLaunchFromNotification", false);
            // An isInternal value of 1 hides the advertisement label.
            if (isInternal == 1) {
                advertisementText.setVisibility(View.GONE);
            }
            // If both are zero, the default of 4 is kept and skip is shown. If only advDisTime is
            // zero, advTime sets the count and skip is hidden, e.g. advTime "5" with advDisTime
            // "0" gives a 5-tick countdown with no skip. Otherwise advDisTime sets the count and
            // skip is shown.
            if (time == 0 && disTime == 0) {
                jumpText.setText(String.format(getResources().getString(R.string.jump_advertisement), String.valueOf(countdown)));
                jumpLayout.setVisibility(View.VISIBLE);
            } else if (disTime == 0) {
                countdown = time;
                jumpLayout.setVisibility(View.GONE);
            } else {
                countdown = disTime;
                jumpText.setText(String.format(getResources().getString(R.string.jump_advertisement), String.valueOf(countdown)));
                jumpLayout.setVisibility(View.VISIBLE);
            }
            statParams.clear();
            statParams.put(showIdKey, id);
            FileLogger.verbose(TAG, showIdKey + " ->" + statParams);
            UMengUtils.logEvent(this, "SPLASH_ADV_SHOW", statParams);

            // Both load outcomes start the countdown, so the splash still moves on when the image
            // cannot be loaded; returning false lets Glide finish its own handling of the result.
            ImageLoader2.loadImageWithListener(this, path, this.advertisementImage,
                    R.mipmap.icon_unknow_photo, new RequestListener() {
                        @Override
                        public boolean onException(Exception exception, Object model, Target target, boolean isFirstResource) {
                            // 返回false代表尚未处理图片加载失败，则Glide自身进行处理。
                            // 返回为true时，则Glide不会去进行后面的工作  View.setImageDrawable();
                            return onLoadFailed(exception, (String) model, target, isFirstResource);
                        }

                        public boolean onLoadFailed(Exception exception, String model, Target<GlideDrawable> target, boolean isFirstResource) {
                            countdownHandler.sendEmptyMessage(0);
                            return false;
                        }

                        @Override
                        public boolean onResourceReady(Object resource, Object model, Target target, boolean isFromMemoryCache, boolean isFirstResource) {
                            return onImageReady((GlideDrawable) resource, (String) model, target, isFromMemoryCache, isFirstResource);
                        }

                        public boolean onImageReady(GlideDrawable resource, String model, Target<GlideDrawable> target, boolean isFromMemoryCache, boolean isFirstResource) {
                            countdownHandler.sendEmptyMessage(0);

                            // The image becomes clickable only after it has loaded.
                            AdvertisementActivity.this.advertisementImage.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    // Only the "url" type with an action starting with "http"
                                    // reacts. It logs a click event, then hands the link to an
                                    // external VIEW intent when the link contains
                                    // "phiIsOpenedOutside=true", or otherwise opens it in the app
                                    // through FunctionDispatcher with the title, share and
                                    // community flags.
                                    switch (type) {
                                        case "url":
                                            if (action != null && action.startsWith("http")) {
                                                HashMap<String, String> params = new HashMap<String, String>();
                                                params.clear();
                                                params.put("URL", action);
                                                statParams.clear();
                                                statParams.put(clickIdKey, id);
                                                FileLogger.verbose(TAG,clickIdKey+" ->"+String.valueOf(statParams));
                                                UMengUtils.logEvent(AdvertisementActivity.this, "SPLASH_ADV_CLICK", statParams);
                                                Log.e("imageAction", action + "");
                                                if (action.contains("phiIsOpenedOutside=true")) {
                                                    Intent mIntent = new Intent("android.intent.action.VIEW", Uri.parse(action));
                                                    startActivity(mIntent);
                                                } else {
                                                    if (isShare == 1) {
                                                        // For shareable targets the advertisement id is
                                                        // stored in RouterSession before the target opens.
                                                        RouterSession.getInstance().setLastUrl(id);
                                                    }
                                                    clickHandler.openTarget(action, title, isShare, isCommunity, threadId);
                                                }
                                            }
                                            break;
                                    }
                                }
                            });

                            return false;
                        }
                    });
        }
    }

    @SuppressLint("HandlerLeak")
    private Handler countdownHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            if (countdownFinished) {
                return;
            }
            // The label shows countdown + 1 after the decrement, so with the default of 4 the
            // ticks show 4, 3, 2 and 1 one second apart. The fifth message takes the count to -1
            // and routes, about four seconds after the image callback.
            countdown--;
            if (countdown < 0) {
                countdownFinished = true;
                // If the activity is stopped at that moment, routing waits for onStart.
                if (!stopped) {
                    routeAfterCountdown();
                }
            } else {
                jumpText.setText(String.format(getResources().getString(R.string.jump_advertisement), String.valueOf(countdown + 1)));
                this.sendEmptyMessageDelayed(0, 1000);
            }
        }
    };

    /**
     * With a cloud login and a valid stored account, a UserBean is built from the stored access
     * token, refresh token and numeric uid, saved through SessionHelper, and the app moves on from
     * the splash. With a stale account the user is logged out, over the network when connected or
     * straight through logoutOK otherwise, both ending at login, and app info is reported with the
     * push registration id. Without a cloud login the login screen opens.
     */
    private void routeAfterCountdown() {
        if (AppPreferences.getInstance().isCloudLoggedIn()) {
            if (StringUtils2.isValidAccount(AppPreferences.getInstance().getCloudUsername())) {
                UserBean userBean = new UserBean();
                userBean.setToken(AppPreferences.getInstance().getAccessToken());
                userBean.setRefreshToken(AppPreferences.getInstance().getRefreshToken());
                // Integer.parseInt throws NumberFormatException if the stored uid is not numeric.
                userBean.setId(Integer.parseInt(AppPreferences.getInstance().getUid()));

                SessionHelper.saveLoginAndSync(userBean);
                FileLogger.verbose("Advertisement", "CloudLogin");

                navigateAfterSplash();
            } else if (StringUtils2.isStaleAccount(AppPreferences.getInstance().getCloudUsername())) {
                if(NetworkUtils2.isConnected(getApplicationContext())){
                    loginHelper.logout();
                }else{
                    logoutOK();
                }
                MessageSyncManager.getInstance().reportAppInfo(PushAgent.getInstance(getApplicationContext()).getRegistrationId(), "", "0");
            }
        } else {
            navigateToLogin();
        }
    }

    private void navigateAfterSplash() {
        // A launch from a notification opens MainActivity with the "message" flag set.
        if (fromNotification) {
            navigateToMainWithMessage();
        } else {
            startActivity(new Intent(this, MainActivity.class));
            finish();
        }
    }

    private void navigateToLogin() {
        startActivity(new Intent(this, AccountActivity.class));
        finish();
    }

    private void navigateToMainWithMessage() {
        Intent intent = new Intent(this, MainActivity.class);
        intent.putExtra("message", true);
        startActivity(intent);
        finish();
    }

    /**
     * Skip: zeroing the count, dropping the pending tick and sending one at once makes that tick
     * take the count to -1 and route immediately.
     */
    @Override
    public void onClick(View v) {
        countdown = 0;
        countdownHandler.removeMessages(0);
        countdownHandler.sendEmptyMessage(0);
    }

    /**
     * Back presses are ignored during the splash.
     */
    @Override
    public void onBackPressed() {

    }

    /**
     * Completes routing that was held back while stopped, e.g. when the count ran out while
     * another app was in front.
     */
    @Override
    protected void onStart() {
        super.onStart();
        stopped = false;
        if (countdownFinished) {
            routeAfterCountdown();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        stopped = true;
    }

    /**
     * Both logout outcomes end on the login screen.
     */
    @Override
    public void logoutOK() {
        navigateToLogin();
    }

    @Override
    public void logoutFail() {
        navigateToLogin();
    }
}
