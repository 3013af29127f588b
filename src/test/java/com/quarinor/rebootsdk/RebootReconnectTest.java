/*
 * Drives RebootManager's reboot flows by faking the Wi-Fi radio. connectTo sets what WifiManager
 * reports, wifiState also broadcasts the change, and stageListener records the stage callbacks as
 * a string of digits. Each test asks the manager for a reboot through the host activity, and
 * startedActivity checks and builds the ReconnectActivity that was started. Wi-Fi changes, or
 * real-time waits on the manager's timers, then decide the outcome. Before each test the phone is
 * on the home network and no manager exists yet.
 */
package com.quarinor.rebootsdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.SupplicantState;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.quarinor.rebootsdk.callback.StageListener;
import com.quarinor.rebootsdk.control.RebootManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowWifiInfo;
import org.robolectric.util.ReflectionHelpers;

import java.util.function.BooleanSupplier;

/** The reboot job: RebootManager opens ReconnectActivity, which follows the phone back onto the router's Wi-Fi. */
@RunWith(RobolectricTestRunner.class)
public class RebootReconnectTest {
    /**
     * This is the network the phone is on at start; a successful reboot in these tests means
     * rejoining this exact SSID and BSSID.
     */
    private static final String HOME_SSID = "HomeWiFi";
    private static final String HOME_BSSID = "aa:bb:cc:dd:ee:01";

    private Application app;
    private Activity host; // the app's screen that asks for the reboot
    private WifiManager wifiManager;
    /**
     * Each callback appends its digit in call order, so "1" means only stage one fired and ""
     * means none did.
     */
    private final StringBuilder stages = new StringBuilder();
    private final StageListener stageListener = new StageListener() {
        @Override public void onStageOne() { stages.append('1'); }
        @Override public void onStageTwo() { stages.append('2'); }
        @Override public void onStageThree() { stages.append('3'); }
    };

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        // the manager is a process-wide singleton: start each test from a fresh process state
        ReflectionHelpers.setStaticField(RebootManager.class, "instance", null);
        // A plain set-up Activity acts as the caller. The manager starts its screen from it, and
        // shadowOf(host) records that start.
        host = Robolectric.buildActivity(Activity.class).setup().get();
        wifiManager = (WifiManager) app.getSystemService(Context.WIFI_SERVICE);
        connectTo(HOME_SSID, HOME_BSSID);
    }

    private void connectTo(String ssid, String bssid) {
        // Without an SSID the info stays empty and reports DISCONNECTED; with one it reports
        // COMPLETED, as for a joined network.
        WifiInfo info = ShadowWifiInfo.newInstance();
        if (ssid != null) {
            shadowOf(info).setSSID(ssid);
            shadowOf(info).setBSSID(bssid);
        }
        shadowOf(info).setSupplicantState(ssid == null ? SupplicantState.DISCONNECTED : SupplicantState.COMPLETED);
        shadowOf(wifiManager).setConnectionInfo(info);
    }

    /** What the radio does: the connection changes, then the system broadcasts the new state. */
    private void wifiState(NetworkInfo.DetailedState state, String ssid, String bssid) {
        connectTo(ssid, bssid);
        // The detailed state is passed as given, while the coarse state is CONNECTED only for a
        // CONNECTED detailed state and DISCONNECTED otherwise.
        NetworkInfo networkInfo = ShadowNetworkInfo.newInstance(state, ConnectivityManager.TYPE_WIFI, 0, true,
                state == NetworkInfo.DetailedState.CONNECTED ? NetworkInfo.State.CONNECTED : NetworkInfo.State.DISCONNECTED);
        Intent intent = new Intent(WifiManager.NETWORK_STATE_CHANGED_ACTION);
        intent.putExtra(WifiManager.EXTRA_NETWORK_INFO, networkInfo);
        app.sendBroadcast(intent);
        // Draining the looper delivers the broadcast before this method returns, so assertions can
        // follow directly.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private ActivityController<ReconnectActivity> startedActivity() {
        // getNextStartedActivity takes the intent off the queue, so each started screen can be
        // taken only once.
        Intent started = shadowOf(host).getNextStartedActivity();
        assertEquals(ReconnectActivity.class.getName(), started.getComponent().getClassName());
        return Robolectric.buildActivity(ReconnectActivity.class, started).setup();
    }

    /** The manager's timers run in real time and hand their work to the main looper: wait for it. */
    private void awaitOnMain(BooleanSupplier done) throws InterruptedException {
        // Polls for at most 100 rounds of 100 ms, about ten seconds. It returns without failing
        // when time runs out, which leaves the caller's assertions to report the failure.
        for (int i = 0; i < 100 && !done.getAsBoolean(); i++) {
            Thread.sleep(100);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    private String title(ReconnectActivity activity) {
        return ((TextView) activity.findViewById(R.id.reboot_tips_title)).getText().toString();
    }

    @Test
    public void rebootEndsReconnectedWhenThePhoneRejoinsTheRouter() throws Exception {
        RebootManager.getInstance(host).reboot(host, false, "reboot", 60_000, stageListener);
        assertTrue(RebootManager.getInstance(app).isRebooting());
        ReconnectActivity activity = startedActivity().get();

        wifiState(NetworkInfo.DetailedState.DISCONNECTED, null, null);   // the router goes down
        Thread.sleep(5100); // it boots: a rejoin sooner than 5 s after the drop is no reboot
        wifiState(NetworkInfo.DetailedState.CONNECTED, HOME_SSID, HOME_BSSID);

        // A drop followed by a rejoin to the same SSID and BSSID ends the reboot: progress shows
        // 100%, only stage one has fired, and the manager is no longer rebooting.
        assertEquals("100%", ((TextView) activity.findViewById(R.id.tv_progress_number)).getText().toString());
        assertEquals("1", stages.toString());
        assertFalse(RebootManager.getInstance(app).isRebooting());

        // Passing true to closeRebootActivity finishes the open screen through the manager.
        RebootManager.getInstance(app).closeRebootActivity(true);
        assertTrue(activity.isFinishing());
    }

    @Test
    public void routerThatNeverGoesDownEndsAsFailedWhenThePhoneIsElsewhere() throws Exception {
        // No Wi-Fi broadcast is sent in this test, so only the 1000 ms wait decides. When it runs
        // out, the phone reports another network.
        RebootManager.getInstance(host).rebootWithBssid(host, false, "reboot", HOME_SSID, HOME_BSSID, 1000, stageListener);
        connectTo("Neighbour", "aa:bb:cc:dd:ee:99"); // no broadcast: the fixed wait runs out
        ReconnectActivity activity = startedActivity().get();

        // The settings button becoming visible marks the failed state, so the poll waits for it.
        awaitOnMain(() -> activity.findViewById(R.id.bt_jump_to_setting).getVisibility() == View.VISIBLE);

        // The failure title is the reconnect_failed_tips text, a newline, then the home SSID. No
        // stage fires on this path.
        assertEquals(app.getString(R.string.reconnect_failed_tips) + "\n" + HOME_SSID, title(activity));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.bt_jump_to_setting).getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.tv_reboot_close).getVisibility());
        assertEquals("", stages.toString());
    }

    @Test
    public void phoneOnAnotherNetworkAfterTheRebootGetsTheLostWifiTip() throws Exception {
        // This entry point carries a new SSID and password. Joining a different network after the
        // drop must not count as success.
        RebootManager.getInstance(host).rebootWithWifi(host, false, "wifi", 1500, HOME_SSID, false, "secret", stageListener);
        ReconnectActivity activity = startedActivity().get();

        wifiState(NetworkInfo.DetailedState.DISCONNECTED, null, null);
        wifiState(NetworkInfo.DetailedState.CONNECTED, "Neighbour", "aa:bb:cc:dd:ee:99"); // drifts away: no success
        assertEquals("", stages.toString());

        // reboot time runs out: the manager re-adds the router's network and tells the user
        awaitOnMain(() -> title(activity).startsWith(app.getString(R.string.reconnect_failed_tips)));
        assertTrue(title(activity).startsWith(app.getString(R.string.reconnect_failed_tips)));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.bt_jump_to_setting).getVisibility());
        // Configured networks keep the SSID wrapped in double quotes, so the home SSID is compared
        // in that quoted form.
        assertTrue(wifiManager.getConfiguredNetworks().stream().anyMatch(c -> ("\"" + HOME_SSID + "\"").equals(c.SSID)));
    }

    @Test
    public void entryPointsOpenTheScreenWithTheirWifiConfiguration() {
        // Each started intent is taken right after its call, so the three intents cannot be mixed
        // up.
        RebootManager manager = RebootManager.getInstance(host);
        manager.reboot(host, true, "a", 1000, stageListener);
        Intent keep = shadowOf(host).getNextStartedActivity();
        manager.rebootWithWifi(host, false, "b", 1000, "NewName", false, "pw", stageListener);
        Intent change = shadowOf(host).getNextStartedActivity();
        manager.rebootNoWifi(host, false, "c", 1000, stageListener);
        Intent none = shadowOf(host).getNextStartedActivity();

        // Type 1 keeps the current network, so the SSID and BSSID the phone is on go along with
        // it.
        assertEquals(1, keep.getIntExtra(ReconnectActivity.INTENT_KEY_WIFI_CONFIG_TYPE, -1));
        assertEquals(HOME_SSID, keep.getStringExtra(ReconnectActivity.INTENT_KEY_SSID));
        assertEquals(HOME_BSSID, keep.getStringExtra(ReconnectActivity.INTENT_KEY_BSSID));
        // Type 2 carries the new network's password.
        assertEquals(2, change.getIntExtra(ReconnectActivity.INTENT_KEY_WIFI_CONFIG_TYPE, -1));
        assertEquals("pw", change.getStringExtra(ReconnectActivity.INTENT_KEY_SECURITY_PWD));
        // Type 3 carries no SSID at all.
        assertEquals(3, none.getIntExtra(ReconnectActivity.INTENT_KEY_WIFI_CONFIG_TYPE, -1));
        assertFalse(none.hasExtra(ReconnectActivity.INTENT_KEY_SSID));
    }
}
