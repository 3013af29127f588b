package com.quarinor.zlapp.launch;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;

import com.quarinor.cloud.soho.router.R;
import com.quarinor.zlapp.activities.DelegateActivity;
import com.quarinor.zlapp.activities.RouterFirstConfigActivity;
import com.quarinor.zlapp.configs.RouterSession;
import com.quarinor.zlapp.events.NamedFlagEvent;
import com.quarinor.zlapp.fragments.FirstConfigFailFragment;
import com.quarinor.zlapp.presenter.RouterLoginHelper;
import com.quarinor.zlapp.presenter.view.ActionOnlyCallback;
import com.quarinor.zlapp.presenter.view.IntPairCallback;
import com.quarinor.zlapp.utils.ActivityLauncher;
import com.quarinor.zlapp.utils.AppPreferences;
import com.quarinor.zlapp.utils.FileLogger;
import com.quarinor.zlapp.utils.FragmentStackUtils;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Brings the app to a logged-in router: finds the router when its Wi-Fi info is not known yet,
 * asks whether it still waits for its first configuration (then the first-configuration guide
 * opens), and otherwise logs in with the admin account saved for it when auto login is on, or
 * opens the admin login page. The guide and the login page open at most once until
 * {@link #guideLaunched} is cleared (the pages clear it when they close).
 */
public class RouterLoginFlow {

    private static final String TAG = "RouterLoginFlow";

    /** Set while the first-configuration guide or the login page opened by this flow is up. */
    public static boolean guideLaunched = false;

    public static final int STATE_IDLE = 0;
    public static final int STATE_CHECKING = 1;
    public static final int STATE_LOGGED_IN = 2;
    public static final int STATE_NEEDS_LOGIN = 3;
    public static final int STATE_FIRST_CONFIG = 4;
    public static final int STATE_NO_ROUTER = 5;

    private static RouterLoginFlow instance;

    private Context context;
    private boolean autoLogin = true;
    private int state = STATE_IDLE;
    private ActionOnlyCallback finishCallback;
    private String loadingTip;
    private ProgressDialog loadingDialog;

    private RouterLoginFlow() {
    }

    /** The flow; it works with the given (latest) context from now on. */
    public static synchronized RouterLoginFlow getInstance(Context context) {
        if (instance == null) {
            instance = new RouterLoginFlow();
        }
        if (context != null) {
            instance.context = context;
        }
        return instance;
    }

    public void setAutoLogin(boolean autoLogin) {
        this.autoLogin = autoLogin;
    }

    public int getState() {
        return state;
    }

    /**
     * Shows the tip while the next check runs; the callback runs when that check ends, whatever
     * its outcome.
     */
    public void start(Context context, ActionOnlyCallback callback, String tip) {
        if (context != null) {
            this.context = context;
        }
        this.finishCallback = callback;
        this.loadingTip = tip;
    }

    /** Checks the router and leads the user to the page it needs (see the class comment). */
    public void checkRouterState() {
        if (RouterSession.getInstance().isReady()) {
            finish(STATE_LOGGED_IN);
            return;
        }
        if (state == STATE_CHECKING) {
            return;
        }
        state = STATE_CHECKING;
        showLoading();
        if (RouterSession.getInstance().getWifiInfo() == null) {
            if (!EventBus.getDefault().isRegistered(this)) {
                EventBus.getDefault().register(this);
            }
            RouterLoginHelper.findRouter(TAG);
        } else {
            checkFirstLogin();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(NamedFlagEvent event) {
        if (!TAG.equals(event.getName())) {
            return;
        }
        EventBus.getDefault().unregister(this);
        if (event.getEnabled()) {
            checkFirstLogin();
        } else {
            FileLogger.log(TAG, "router not found");
            finish(STATE_NO_ROUTER);
        }
    }

    private void checkFirstLogin() {
        RouterLoginHelper.checkFirstLoginOnStart(new IntPairCallback() {
            @Override
            public void onPair(int first, int result) {
                if (result == 1) {
                    openFirstConfigGuide();
                } else if (result == 2) {
                    loginOrAsk();
                } else {
                    FileLogger.log(TAG, "first login check failed");
                    finish(STATE_NO_ROUTER);
                }
            }
        });
    }

    private void loginOrAsk() {
        if (autoLogin && AppPreferences.getInstance().hasAdminCredentials(RouterSession.getInstance().getRouterMac())) {
            RouterLoginHelper.login(new IntPairCallback() {
                @Override
                public void onPair(int result, int unused) {
                    if (result == 1) {
                        RouterSession.getInstance().markReady();
                        toDebugState();
                    } else {
                        openLoginPage();
                    }
                }
            });
        } else {
            openLoginPage();
        }
    }

    private void openLoginPage() {
        if (!guideLaunched && context instanceof FragmentActivity) {
            guideLaunched = true;
            ActivityLauncher.getInstance().startActivity((FragmentActivity) context, DelegateActivity.class,
                    DelegateActivity.F_DEVICE_LOGIN);
        }
        finish(STATE_NEEDS_LOGIN);
    }

    private void openFirstConfigGuide() {
        if (!guideLaunched && context != null) {
            guideLaunched = true;
            Intent intent = new Intent(context, RouterFirstConfigActivity.class);
            intent.putExtra("fromWhichPage", TAG);
            if (!(context instanceof android.app.Activity)) {
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            }
            context.startActivity(intent);
        }
        finish(STATE_FIRST_CONFIG);
    }

    /** The admin login went through: the flow is done and may run again later. */
    public void toDebugState() {
        guideLaunched = false;
        finish(STATE_LOGGED_IN);
    }

    /**
     * Opens the page that says the first configuration failed (type picks its text and button),
     * over the current page.
     */
    public void showConfigFailFragment(int type, String fromPage) {
        if (!(context instanceof FragmentActivity)) {
            return;
        }
        FragmentActivity activity = (FragmentActivity) context;
        Bundle bundle = new Bundle();
        bundle.putInt("whichTip", type);
        bundle.putString("fromWhichPage", fromPage);
        Fragment top = FragmentStackUtils.getTopFragment(activity);
        if (top == null) {
            FragmentStackUtils.replaceFragment(activity, R.id.rootView, new FirstConfigFailFragment(), bundle);
        } else {
            FragmentStackUtils.pushFragment(activity, R.id.rootView, top, new FirstConfigFailFragment(), bundle);
        }
    }

    private void showLoading() {
        if (TextUtils.isEmpty(loadingTip) || !(context instanceof android.app.Activity)
                || ((android.app.Activity) context).isFinishing()) {
            return;
        }
        loadingDialog = new ProgressDialog(context);
        loadingDialog.setMessage(loadingTip);
        loadingDialog.setCancelable(false);
        loadingDialog.show();
    }

    private void finish(int newState) {
        state = newState;
        if (loadingDialog != null) {
            if (loadingDialog.isShowing()) {
                loadingDialog.dismiss();
            }
            loadingDialog = null;
        }
        loadingTip = null;
        ActionOnlyCallback callback = finishCallback;
        finishCallback = null;
        if (callback != null) {
            callback.onAction();
        }
    }
}
