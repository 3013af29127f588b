package com.quarinor.zlapp.home;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.quarinor.cloud.soho.router.HomeNetwork;
import com.quarinor.standins.RouterStandIn;
import com.quarinor.zlapp.activities.MainActivity;
import com.quarinor.zlapp.utils.AppPreferences;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.List;

/** The home screen's jobs against the router stand-in. */
@RunWith(RobolectricTestRunner.class)
@org.robolectric.annotation.Config(qualifiers = "w411dp-h891dp-xxhdpi")
public class HomeJobsTest {

    private final RouterStandIn router = RouterStandIn.get();

    @Before
    public void storedLogin() {
        HomeNetwork.join();
        ReflectionHelpers.setStaticField(AppPreferences.class, "instance", null);
        AppPreferences preferences = AppPreferences.getInstance();
        preferences.setAppGuideV720(true);
        preferences.setCloudUsername("13800000000");
        preferences.setUid("42");
        preferences.setAccessToken("access");
        preferences.setAccessTokenExpiredTime("7200");
        preferences.setAccessTokenGetTime(System.currentTimeMillis());
        preferences.setRefreshToken("refresh");
        preferences.setCloudLoggedIn(true);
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
