/*
 * Decides the first screen after launch, waiting one second before opening it and finishing. On
 * each launch it starts the banner download service and flags an app upgrade when the installed
 * version code rises. Users who have not seen the feature guide are sent there. Otherwise it shows
 * the next stored banner as an advertisement if its image file exists, or routes by login state to
 * the main or account screen. Stale accounts are logged out, or treated as logged out when
 * offline, through the LogoutCallback methods, which both lead to the account screen. onStop and
 * onStart work with the delay so that a route that came due while hidden is retried once visible
 * again.
 */
package com.quarinor.zlapp.activities;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;
import android.widget.ImageView;

import com.quarinor.cloud.soho.router.R;
import com.quarinor.phicloud.bean.UserBean;
import com.quarinor.phicloud.util.SessionHelper;
import com.quarinor.zlapp.configs.RouterSession;
import com.quarinor.zlapp.database.BannerDaoImpl;
import com.quarinor.zlapp.manager.BaiduLocationManager;
import com.quarinor.zlapp.manager.TabConfigManager;
import com.quarinor.zlapp.models.bussiness.BussinessBannerListGetModel;
import com.quarinor.zlapp.presenter.LogoutPresenter;
import com.quarinor.zlapp.presenter.MessageSyncManager;
import com.quarinor.zlapp.presenter.view.LogoutCallback;
import com.quarinor.zlapp.services.BannerImageDownloadService;
import com.quarinor.zlapp.utils.AppInfoUtils;
import com.quarinor.zlapp.utils.AppPreferences;
import com.quarinor.zlapp.utils.Base64Codec;
import com.quarinor.zlapp.utils.FileLogger;
import com.quarinor.zlapp.utils.NetworkUtils2;
import com.quarinor.zlapp.utils.StringUtils2;
import com.umeng.message.PushAgent;
import com.umeng.message.UmengNotifyClickActivity;

import java.io.File;
import java.util.List;

public class SplashActivity extends UmengNotifyClickActivity implements LogoutCallback {

    private static final long SPLASH_DELAY_MS = 1000L;
    private static final int NEXT_GUIDE = 10;
    private static final int NEXT_MAIN = 11;
    private static final int NEXT_ADVERT = 12;
    private static final int NEXT_ACCOUNT = 13;
    /**
     * Ends with a separator, so the banner's file name can be appended directly in
     * showAdvertOrRoute.
     */
    private static final String BANNER_DIR = Environment.getExternalStorageDirectory()
            .getAbsolutePath() + File.separator + "ZLApp" + File.separator + "Banners" + File.separator;
    private ImageView logoView;
    private List<BussinessBannerListGetModel.ResponseBean> banners;
    /**
     * Assigned only when banners exist; saveBannerIndex is called only in that branch.
     */
    private SharedPreferences advertPrefs;
    /**
     * Set once a scheduled route has come due; onStart uses it to retry a route that fired while
     * the activity was stopped.
     */
    boolean delayFinished = false;
    boolean stopped = false;
    /**
     * Evaluated when the activity object is created, replaced by each gotoTarget call, and read
     * only when onStart retries.
     */
    private int nextTarget = AppPreferences.getInstance().isCloudLoggedIn() ? NEXT_MAIN : NEXT_ACCOUNT;
    private LogoutPresenter loginPresenter;
    private Bundle advertBundle = null;
    private int bannerIndex = 0;
    /**
     * Set from the launch extra or from onMessage. It is read when building the advert bundle and
     * when choosing how to open MainActivity.
     */
    private boolean launchedFromPush = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);
        logoView = (ImageView) findViewById(R.id.iv_logo);
        loginPresenter = new LogoutPresenter(this);
        // Without a stored uid the login flag is cleared, so the later login branches, including
        // the uid parse, only run with a non-empty uid.
        if (TextUtils.isEmpty(AppPreferences.getInstance().getUid())) {
            AppPreferences.getInstance().setCloudLoggedIn(false);
        }

        if (getIntent().getBooleanExtra("message", false)) {
            launchedFromPush = true;
        }
        startupSequence();
        RouterSession.getInstance().setForceRefresh(true);
    }

    protected void startupSequence() {
        initAnalytics();
        routeOnLaunch();
        initManagers();
    }

    private void initManagers() {
        BaiduLocationManager.getInstance(this).start();
    }

    @Override
    public void onMessage(Intent intent) {
        super.onMessage(intent);
        try {
            // The push payload arrives here; the body is only logged, and what is kept is the fact
            // that this was a push launch.
            String openStr = intent.getStringExtra("body");
            Log.e("LSY", openStr);
            launchedFromPush = true;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void initAnalytics() {
        TabConfigManager.loadTabInfo();
    }

    private void routeOnLaunch() {
        startService(new Intent(this, BannerImageDownloadService.class));
        int versionCodeFromPref = AppPreferences.getInstance().getAppVersionCode();
        int versionCodeFromSys = AppInfoUtils.getVersionCode(this);
        // For example, a stored 5 and an installed 6 flag an upgrade and store 6; an equal or
        // lower installed code leaves both untouched.
        if (versionCodeFromSys > versionCodeFromPref) {
            AppPreferences.getInstance().setAppUpgrade(true);
            AppPreferences.getInstance().setAppVersionCode(AppInfoUtils.getVersionCode(this));
        }
        // The guide check comes after the upgrade bookkeeping, so the version is recorded even
        // when the guide is shown.
        if (!AppPreferences.getInstance().isAppGuideV720()) {
            gotoTarget(NEXT_GUIDE);
            return;
        }
        showAdvertOrRoute();
    }

    private void loadBannerIndex() {
        bannerIndex = advertPrefs.getInt("index", 0);
    }

    private void showAdvertOrRoute() {
        String advertizementPicPath;
        String picType;
        String picTitle;
        String picAction;
        String advTime;
        String advDisTime;
        int isInternal;
        String advId;
        int isShare;
        int isCommunity;
        String threadId;

        // Banners come from the local database; an empty list skips straight to the login routing
        // below.
        banners = BannerDaoImpl.getInstance().getBannersAt(4);
        FileLogger.verbose("advertisementIndex", "banners.size():" + banners.size());
        if (banners.size() > 0) {
            advertPrefs = getSharedPreferences("advertisementIndex", Context.MODE_PRIVATE);
            loadBannerIndex();
            FileLogger.verbose("advertisementIndex", "index:" + bannerIndex);
            // The stored index may point past a list that has since shrunk. For example, a stored
            // 3 with three banners wraps to 0.
            if (bannerIndex >= banners.size()) {
                bannerIndex = 0;
            }
            if (bannerIndex >= 0 && bannerIndex < banners.size()) {
                advId = banners.get(bannerIndex).getId();
                picType = banners.get(bannerIndex).getPictype();
                picTitle = banners.get(bannerIndex).getTitle();
                picAction = banners.get(bannerIndex).getPicaction();

                // The stored pic value is Base64. Its decoded form supplies only the extension,
                // while the file name on disk is the encoded value itself. For example, a decoded
                // "x.png" gives BANNER_DIR + encoded value + ".png".
                String fileName = new String(Base64Codec.decode(banners.get(bannerIndex).getPic()));
                fileName = fileName.substring(fileName.lastIndexOf("."));
                advertizementPicPath = String.format("%s%s%s", BANNER_DIR, banners.get(bannerIndex).getPic(), fileName);

                advTime = banners.get(bannerIndex).getAdvTime();
                advDisTime = banners.get(bannerIndex).getAdvDisTime();
                isShare = banners.get(bannerIndex).getIsShare();
                isCommunity = banners.get(bannerIndex).getIsCommunity();
                threadId = banners.get(bannerIndex).getThreadId();
                isInternal = banners.get(bannerIndex).getIsInternal();

                // Only a banner whose image is already downloaded is shown. Otherwise this launch
                // routes by login state and the index is not advanced.
                if (new File(advertizementPicPath).exists()) {
                    FileLogger.verbose("advertisementIndex", "找到广告文件");
                    setAdvertBundle(advertizementPicPath, picType, picTitle, picAction
                            , advTime, advDisTime, isInternal, advId, isShare, isCommunity, threadId);
                    gotoTarget(NEXT_ADVERT);
                    // The index advances only after an advert is chosen, so each shown advert
                    // moves the rotation on by one.
                    saveBannerIndex();
                    return;
                }
            }
        }
        // openAdvertisement repeats this login routing when it has no advert bundle, but without
        // restoring the session.
        if (AppPreferences.getInstance().isCloudLoggedIn()) {
            if (StringUtils2.isValidAccount(AppPreferences.getInstance().getCloudUsername())) {
                UserBean userBean = new UserBean();
                userBean.setToken(AppPreferences.getInstance().getAccessToken());
                userBean.setRefreshToken(AppPreferences.getInstance().getRefreshToken());
                userBean.setId(Integer.parseInt(AppPreferences.getInstance().getUid()));
                // Restores the cloud session from the stored tokens and uid before opening the
                // main screen.
                SessionHelper.saveLoginAndSync(userBean);
                FileLogger.verbose("SplashActivity", "CloudLogin");
                gotoTarget(NEXT_MAIN);
            } else if (StringUtils2.isStaleAccount(AppPreferences.getInstance().getCloudUsername())) {
                // Offline, logoutOK is called directly, so routing does not wait on a network
                // call. Online, the presenter reports back through logoutOK or logoutFail, and
                // both lead to the account screen.
                if (NetworkUtils2.isConnected(this)) {
                    loginPresenter.logout();
                } else {
                    logoutOK();
                }
                // Reports app info with the push registration id whether or not the device is
                // connected.
                MessageSyncManager.getInstance().reportAppInfo(PushAgent.getInstance(this).getRegistrationId(), "", "0");
            }
        } else {
            gotoTarget(NEXT_ACCOUNT);
        }
    }

    private void setAdvertBundle(String advertizementPicPath, String picType, String picTitle, String picAction,
                                 String advTime, String advDisTime, int isInternal, String advId, int isShare, int isCommunity, String threadId) {
        advertBundle = new Bundle();
        advertBundle.putString("path", advertizementPicPath);
        advertBundle.putString("type", picType);
        advertBundle.putString("title", picTitle);
        advertBundle.putString("action", picAction);
        advertBundle.putString("advTime", advTime);
        advertBundle.putString("advDisTime", advDisTime);
        advertBundle.putInt("isInternal", isInternal);
        advertBundle.putString("id", advId);
        advertBundle.putInt("isShare", isShare);
        advertBundle.putInt("isCommunity", isCommunity);
        advertBundle.putString("threadId", threadId);
        // Tells the advert screen whether the launch came from a push notification.
        advertBundle.putBoolean("isLaunchFromNotification", launchedFromPush);
    }

    private void openFeatureGuide() {
        Intent intent = new Intent(this, AppFeatureGuideActivity.class);
        startActivity(intent);
    }

    private void openAdvertisement() {
        // advertBundle is set just before NEXT_ADVERT is requested, so in the flow shown the
        // branches below are not reached from here.
        if (advertBundle != null) {
            Intent intent = new Intent(this, AdvertisementActivity.class);
            intent.putExtra("bundle", advertBundle);
            startActivity(intent);
        } else if (AppPreferences.getInstance().isCloudLoggedIn()) {
            if (StringUtils2.isValidAccount(AppPreferences.getInstance().getCloudUsername())) {
                gotoTarget(NEXT_MAIN);
            } else if (StringUtils2.isStaleAccount(AppPreferences.getInstance().getCloudUsername())) {
                if (NetworkUtils2.isConnected(this)) {
                    loginPresenter.logout();
                } else {
                    logoutOK();
                }
                MessageSyncManager.getInstance().reportAppInfo(PushAgent.getInstance(this).getRegistrationId(), "", "0");
            }
        } else {
            gotoTarget(NEXT_ACCOUNT);
        }
    }

    private void openMain() {
        // A push launch passes the "message" flag on to MainActivity; a normal launch opens it
        // plain.
        if (launchedFromPush) {
            openMainWithMessage();
        } else {
            Intent intentMain = new Intent(this, MainActivity.class);
            startActivity(intentMain);
        }
    }

    private void openAccount() {
        Intent intent = new Intent(this, AccountActivity.class);
        startActivity(intent);
    }

    private void openMainWithMessage() {
        Intent intent = new Intent(this, MainActivity.class);
        intent.putExtra("message", true);
        startActivity(intent);
    }

    private void gotoTarget(final int target) {
        nextTarget = target;
        // Each call posts its own runnable after SPLASH_DELAY_MS. If the activity is stopped when
        // the runnable fires, it only marks delayFinished, and onStart later schedules the stored
        // target again with a fresh one-second delay.
        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
            @Override
            public void run() {
                delayFinished = true;
                if (!stopped) {
                    switch (target) {
                        case NEXT_GUIDE:
                            openFeatureGuide();
                            break;
                        case NEXT_ADVERT:
                            openAdvertisement();
                            break;
                        case NEXT_MAIN:
                            openMain();
                            break;
                        // Covers NEXT_ACCOUNT and any other value.
                        default:
                            openAccount();
                            break;
                    }
                    // Finishing removes the splash from the back stack once the next screen has
                    // been started.
                    finish();
                }
            }
        }, SPLASH_DELAY_MS);
    }

    @Override
    protected void onStart() {
        super.onStart();
        stopped = false;
        // Only a route that came due while stopped is retried here; a first start with nothing due
        // schedules nothing.
        if (delayFinished) {
            gotoTarget(nextTarget);
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        stopped = true;
    }

    @Override
    public void onBackPressed() {
        // Back is ignored on the splash screen.
    }

    @Override
    public void logoutOK() {
        gotoTarget(NEXT_ACCOUNT);
    }

    @Override
    public void logoutFail() {
        gotoTarget(NEXT_ACCOUNT);
    }

    // Stores the index of the next banner so launches rotate through the adverts.
    private void saveBannerIndex() {
        SharedPreferences.Editor editor = advertPrefs.edit();
        // For example, with three banners, index 1 stores 2 and index 2 wraps to 0.
        if (bannerIndex >= 0 && bannerIndex + 1 < banners.size()) {
            editor.putInt("index", bannerIndex + 1);
        } else {
            editor.putInt("index", 0);
        }
        // commit writes synchronously, so the next launch reads the updated index.
        editor.commit();
    }
}
