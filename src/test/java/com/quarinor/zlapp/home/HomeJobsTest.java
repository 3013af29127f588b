package com.quarinor.zlapp.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.quarinor.cloud.soho.router.HomeNetwork;
import com.quarinor.standins.RouterStandIn;
import com.quarinor.cloud.soho.router.R;
import com.quarinor.zlapp.activities.DelegateActivity;
import com.quarinor.zlapp.activities.MainActivity;
import com.quarinor.zlapp.configs.RouterSession;
import com.quarinor.zlapp.launch.RouterLoginFlow;
import com.quarinor.zlapp.utils.AppPreferences;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

/** The home screen's jobs against the router stand-in. */
@RunWith(RobolectricTestRunner.class)
@org.robolectric.annotation.Config(qualifiers = "w411dp-h891dp-xxhdpi")
public class HomeJobsTest {

    private final RouterStandIn router = RouterStandIn.get();

    @Before
    public void storedLogin() {
        HomeNetwork.storedLogin();
    }

    @Test
    public void homeShowsTheRouterItsDevicesAndSatellitesAndPollingRefreshesThem() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        String texts = waitFor(main, "Bedroom").toString();
        assertTrue(texts, texts.contains(router.model + ", (本地), 17, KB/s, 4, MB/s"));
        assertTrue(texts, texts.contains("Phone-Anna, 1小时0分钟") && texts.contains("5G接入, 12.50KB/s, 350.00KB/s"));
        assertTrue(texts, texts.contains("Tablet-Cleo, 离线"));

        RouterStandIn.Client tablet = router.client("F0:18:98:A0:B0:C4");
        tablet.onlineSince = System.currentTimeMillis() - 60_000;
        tablet.downRate = 2048;
        tablet.online = true; // the tablet comes online: the next poll (every 5 s) shows it
        texts = waitFor(main, "Tablet-Cleo, 0小时1分钟").toString();
        assertTrue(texts, texts.contains("2.4G接入, 0B/s, 2.00KB/s"));
        tablet.online = false;
    }

    @Test
    public void adminLoginFromHomeRefusesAWrongPasswordAndTakesTheRightOne() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        waitFor(main, "Phone-Anna");
        Intent next = shadowOf(main).getNextStartedActivity(); // RouterLoginFlow: the router has a password
        assertEquals(DelegateActivity.F_DEVICE_LOGIN, next.getIntExtra("type", -1));
        DelegateActivity page = Robolectric.buildActivity(DelegateActivity.class, next).setup().get();
        EditText password = page.findViewById(R.id.et_content);

        password.setText("guess123");
        page.findViewById(R.id.bt_login).performClick();
        waitFor(() -> ShadowToast.getTextOfLatestToast());
        assertEquals(page.getString(R.string.password_is_error_please_retry), ShadowToast.getTextOfLatestToast());
        assertFalse(router.loggedIn);

        password.setText(router.adminPassword);
        page.findViewById(R.id.bt_login).performClick();
        waitFor(() -> RouterSession.getInstance().isReady() ? "ready" : null);
        assertTrue(router.loggedIn);
        assertTrue(router.received.get(router.received.size() - 1).startsWith("login.asp?"));
        assertEquals(router.adminPassword, AppPreferences.getInstance().getAdminPwd(router.mac));
        assertEquals(RouterLoginFlow.STATE_LOGGED_IN, RouterLoginFlow.getInstance(main).getState());
        String texts = waitFor(main, "Phone-Anna").toString();
        assertTrue(texts, texts.contains(router.model));
    }

    /** Runs the looper until the value is there (bounded). */
    static <T> T waitFor(java.util.function.Supplier<T> value) throws InterruptedException {
        for (int round = 0; round < 150 && value.get() == null; round++) {
            Thread.sleep(60);
            shadowOf(Looper.getMainLooper()).idle();
        }
        return value.get();
    }

    /** Runs the looper until the screen shows the text (bounded); returns the visible texts. */
    static List<String> waitFor(Activity activity, String text) throws InterruptedException {
        List<String> texts = new ArrayList<>();
        for (int round = 0; round < 150; round++) {
            Thread.sleep(60);
            shadowOf(Looper.getMainLooper()).idle();
            texts.clear();
            collect(activity.getWindow().getDecorView(), texts);
            if (texts.toString().contains(text)) {
                return texts;
            }
        }
        return texts;
    }

    static void collect(View view, List<String> texts) {
        if (!view.isShown()) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            texts.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), texts);
            }
        }
    }
}
