package com.quarinor.zlapp;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.quarinor.cloud.soho.router.HomeNetwork;
import com.quarinor.standins.RouterStandIn;
import com.quarinor.zlapp.configs.RouterSession;
import com.quarinor.zlapp.manager.CrashManager;
import com.quarinor.zlapp.models.router.SettingRouterInfoGetModel;
import com.quarinor.zlapp.models.router.SettingWifiInfoGetModel;
import com.quarinor.zlapp.utils.AppPreferences;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.function.BooleanSupplier;

/** What the shared-Wi-Fi, game and K-code job tests share: the signed-in phone at home, and waiting for answers. */
final class SharedJobs {

    private SharedJobs() {
    }

    /** Home Wi-Fi joined, the router logged in and the account signed in (its token names the account on the services). */
    static void atHome(String phone, String token) {
        HomeNetwork.join();
        AppPreferences preferences = AppPreferences.getInstance();
        preferences.setCloudUsername(phone);
        preferences.setAccessToken(token);
        preferences.setAccessTokenExpiredTime("7200");
        preferences.setAccessTokenGetTime(System.currentTimeMillis());
        preferences.setCloudLoggedIn(true);
        RouterSession session = RouterSession.getInstance();
        session.setRouterHost(RouterStandIn.GATEWAY);
        SettingRouterInfoGetModel.ResponseBean info = new SettingRouterInfoGetModel.ResponseBean();
        info.setMAC(RouterStandIn.BSSID);
        info.setMODEL("K2");
        info.setSWVER("22.5.1.1");
        session.setRouterInfo(info);
        session.setWifiInfo(new SettingWifiInfoGetModel.ResponseBean());
        ShadowToast.reset();
    }

    /** Runs the main looper, a frame at a time, until the condition holds (the answers come on other threads). */
    static void until(String what, BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 150; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            if (condition.getAsBoolean()) {
                return;
            }
            Thread.sleep(50);
        }
        fail("no " + what);
    }

    /** Opens an activity whose onCreate installs the crash catcher (its nested main loop cannot run under a test's looper). */
    static <T extends Activity> T openBesideCrashCatcher(Class<T> type, Intent intent) throws Exception {
        Field installed = CrashManager.class.getDeclaredField("installed");
        installed.setAccessible(true);
        installed.set(null, true);
        try {
            ActivityController<T> controller = Robolectric.buildActivity(type,
                    intent.setClass(RuntimeEnvironment.getApplication(), type)).setup();
            return controller.get();
        } finally {
            installed.set(null, false);
        }
    }

    /** Waits for the screen to start an activity, and opens it (closed after the test). */
    static Activity openNext(Activity from) throws InterruptedException {
        until("activity started from " + from, () -> shadowOf(from).peekNextStartedActivity() != null);
        return AccountJobsTest.follow(from);
    }

    /** The screen comes to the front again (the one above it closed). */
    static void backTo(Activity activity) {
        for (ActivityController<?> controller : AccountJobsTest.OPENED) {
            if (controller.get() == activity) {
                controller.pause().resume();
            }
        }
    }

    /** The view of the showing fragment of this class in the activity (screens stack fragments in one activity). */
    static View screen(Activity activity, Class<?> type) {
        for (android.support.v4.app.Fragment f : ((android.support.v4.app.FragmentActivity) activity)
                .getSupportFragmentManager().getFragments()) {
            if (type.isInstance(f) && f.getView() != null && !f.isHidden()) {
                return f.getView();
            }
        }
        return null;
    }


    static String text(View view, int id) {
        return view == null ? "" : ((TextView) view.findViewById(id)).getText().toString();
    }

    static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    static boolean shown(Activity activity, int id) {
        View view = activity.findViewById(id);
        return view != null && view.isShown();
    }

    /** The text of the dialog on top, or "" with none showing. */
    static String dialogText() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog == null || !dialog.isShowing()) {
            return "";
        }
        TextView content = dialog.findViewById(com.quarinor.cloud.soho.router.R.id.tv_content);
        return content == null ? "" : content.getText().toString();
    }

    static String toast() {
        return String.valueOf(ShadowToast.getTextOfLatestToast());
    }
}
