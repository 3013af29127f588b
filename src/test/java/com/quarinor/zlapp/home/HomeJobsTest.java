/*
 * These Robolectric tests run Home's flows at a fixed screen-size qualifier against the shared
 * RouterStandIn and HomeNetwork. Before each test a stored login is put in place, and after each
 * one AccountJobsTest's teardown runs. A test opens its screens, then alternates real sleeps, so
 * replies from other threads can arrive, with running the main looper's due tasks through loop and
 * waitFor. It keeps doing this until an expected text or value appears. The static helpers at the
 * end are package-private.
 */
package com.quarinor.zlapp.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.location.LocationManager;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.quarinor.cloud.soho.router.HomeNetwork;
import com.quarinor.cloud.soho.router.ScreenViews;
import com.quarinor.standins.RouterStandIn;
import com.quarinor.cloud.soho.router.R;
import com.quarinor.zlapp.AccountJobsTest;
import com.quarinor.zlapp.RouterCloudJobsTest;
import com.quarinor.zlapp.activities.DelegateActivity;
import com.quarinor.rebootsdk.ReconnectActivity;
import com.quarinor.zlapp.activities.MainActivity;
import com.quarinor.zlapp.activities.RouterFirstConfigActivity;
import com.quarinor.zlapp.configs.RouterSession;
import com.quarinor.zlapp.views.ConfirmDialog2;
import com.quarinor.zlapp.views.TipDialog2;
import com.quarinor.zlapp.launch.RouterLoginFlow;
import com.quarinor.zlapp.manager.CrashManager;
import com.quarinor.zlapp.models.custom.FunctionModule;
import com.quarinor.zlapp.utils.AppPreferences;
import com.quarinor.zlapp.utils.FragmentStackUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

/** The home screen's jobs against the router stand-in. */
@RunWith(RobolectricTestRunner.class)
@org.robolectric.annotation.Config(qualifiers = "w411dp-h891dp-xxhdpi")
public class HomeJobsTest {

    /**
     * The router instance is shared across tests, so a change to a client or a password stays
     * unless a test undoes it.
     */
    private final RouterStandIn router = RouterStandIn.get();

    @Before
    public void storedLogin() {
        HomeNetwork.storedLogin();
    }

    /** Closes this test's screens, so that none of them answers the next test's events. */
    @After
    public void tearDown() {
        new AccountJobsTest().tearDown();
    }

    @Test
    public void homeShowsTheRouterItsDevicesAndSatellitesAndPollingRefreshesThem() throws Exception {
        MainActivity main = AccountJobsTest.open(MainActivity.class, null);
        // The returned list's toString joins the shown texts with ", ". So a substring such as the
        // model line below matches several consecutive view texts.
        String texts = waitFor(main, "Bedroom").toString();
        assertTrue(texts, texts.contains(router.model + ", (本地), 17, KB/s, 4, MB/s"));
        assertTrue(texts, texts.contains("Phone-Anna, 1小时0分钟") && texts.contains("5G接入, 12.50KB/s, 350.00KB/s"));
        assertTrue(texts, texts.contains("Tablet-Cleo, 离线"));

        RouterStandIn.Client tablet = router.client("F0:18:98:A0:B0:C4");
        tablet.onlineSince = System.currentTimeMillis() - 60_000;
        tablet.downRate = 2048;
        // With onlineSince 60 000 ms back, the uptime shows 0 hours 1 minute. The downRate of 2048
        // B/s is 2048 / 1024 = 2.00 KB/s.
        tablet.online = true; // the tablet comes online: the next poll (every 5 s) shows it
        texts = waitFor(main, "Tablet-Cleo, 0小时1分钟").toString();
        assertTrue(texts, texts.contains("2.4G接入, 0B/s, 2.00KB/s"));
        // The client is put back offline because the router instance outlives this test.
        tablet.online = false;
    }

    @Test
    public void adminLoginFromHomeRefusesAWrongPasswordAndTakesTheRightOne() throws Exception {
        MainActivity main = AccountJobsTest.open(MainActivity.class, null);
        waitFor(main, "Phone-Anna");
        // Home starts the device login page because the router has an admin password.
        Intent next = shadowOf(main).getNextStartedActivity(); // RouterLoginFlow: the router has a password
        assertEquals(DelegateActivity.F_DEVICE_LOGIN, next.getIntExtra("type", -1));
        DelegateActivity page = AccountJobsTest.open(DelegateActivity.class, next);
        EditText password = page.findViewById(R.id.et_content);

        password.setText("guess123");
        page.findViewById(R.id.bt_login).performClick();
        // The toast's text is null until a toast is shown, so waitFor keeps looping until one
        // appears.
        waitFor(() -> ShadowToast.getTextOfLatestToast());
        assertEquals(page.getString(R.string.password_is_error_please_retry), ShadowToast.getTextOfLatestToast());
        assertFalse(router.loggedIn);

        password.setText(router.adminPassword);
        page.findViewById(R.id.bt_login).performClick();
        // The supplier gives "ready" or null, so waitFor keeps looping until the session reports
        // ready.
        waitFor(() -> RouterSession.getInstance().isReady() ? "ready" : null);
        assertTrue(router.loggedIn);
        assertTrue(router.received.get(router.received.size() - 1).startsWith("login.asp?"));
        // The admin password is stored under the router's MAC.
        assertEquals(router.adminPassword, AppPreferences.getInstance().getAdminPwd(router.mac));
        assertEquals(RouterLoginFlow.STATE_LOGGED_IN, RouterLoginFlow.getInstance(main).getState());
        String texts = waitFor(main, "Phone-Anna").toString();
        assertTrue(texts, texts.contains(router.model));
    }

    @Test
    public void firstSetupFromHomeConfiguresANewRouter() throws Exception {
        router.restoreDefaults(); // a new router: open Wi-Fi, waiting for its first configuration
        HomeNetwork.wifi(null, null);
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        LocationManager location = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        shadowOf(location).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        MainActivity main = AccountJobsTest.open(MainActivity.class, null);
        main.findViewById(R.id.iv_add_device).performClick();
        Intent next = shadowOf(main).getNextStartedActivity();
        assertEquals(RouterFirstConfigActivity.class.getName(), next.getComponent().getClassName());
        // The host's main looper cannot run the nested Looper.loop() of CrashManager: count it as installed.
        ReflectionHelpers.setStaticField(CrashManager.class, "installed", true);
        RouterFirstConfigActivity setup = AccountJobsTest.open(RouterFirstConfigActivity.class, next);

        HomeNetwork.scanDone();
        waitFor(setup, RouterStandIn.FACTORY_SSID);
        setup.findViewById(R.id.bt_config_instantly).performClick();
        // joinRequested returns the SSID the phone was asked to join, and waitFor returns it once
        // it is non-null.
        assertEquals(RouterStandIn.FACTORY_SSID, waitFor(() -> HomeNetwork.joinRequested())); // the phone joins it
        waitFor(setup, "上网设置");
        TextView wanType = (TextView) top(setup, R.id.tv_network_type);
        // The supplier gives null while the label is empty, so the wait lasts until detection
        // fills it in.
        assertEquals("动态IP", waitFor(() -> wanType.getText().length() > 0 ? wanType.getText().toString() : null)); // detected
        // tap sleeps before each click, so the page changes are not dropped by the 250 ms guard.
        tap(top(setup, R.id.bt_next));
        waitFor(setup, "设置管理员密码");
        ((EditText) top(setup, R.id.et_content)).setText("newadmin1");
        tap(top(setup, R.id.bt_login));
        waitFor(setup, "Wi-Fi设置");
        type(top(setup, R.id.tf_name_24g), "Family");
        type(top(setup, R.id.tf_password_24g), "family2024");
        type(top(setup, R.id.tf_name_5g), "Family_5G");
        type(top(setup, R.id.tf_password_5g), "family2024");
        tap(top(setup, R.id.bt_finish));
        // The supplier gives "" rather than null once a ConfirmDialog2 is shown, and that is
        // enough to end the wait.
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof ConfirmDialog2 ? "" : null);
        ShadowDialog.getLatestDialog().findViewById(R.id.bt_sure).performClick(); // "the router restarts"
        Intent reconnect = waitFor(() -> shadowOf(setup).getNextStartedActivity());

        assertEquals(ReconnectActivity.class.getName(), reconnect.getComponent().getClassName());
        // The name and password are joined with "/" so that one assertion checks both extras.
        assertEquals("Family/family2024", reconnect.getStringExtra(ReconnectActivity.INTENT_KEY_SSID) + "/"
                + reconnect.getStringExtra(ReconnectActivity.INTENT_KEY_SECURITY_PWD)); // it rejoins the new Wi-Fi
        assertFalse(router.firstLogin);
        assertEquals("DHCP", router.wanType);
        assertEquals("newadmin1", router.adminPassword);
        assertEquals("Family/family2024 Family_5G/family2024", router.ssid + "/" + router.wifiPassword + " "
                + router.ssid5g + "/" + router.wifiPassword5g);
    }

    @Test
    public void wifiDropShowsMainsDialogAndMainReloadsWhenItReturns() throws Exception {
        MainActivity main = AccountJobsTest.open(MainActivity.class, null);
        waitFor(main, "Phone-Anna");
        HomeNetwork.wifi(null, null); // the phone loses the router's Wi-Fi
        HomeNetwork.announce();
        String changed = main.getString(R.string.environment_change);
        // The dialog must be a TipDialog2 and show the environment_change text, so no other dialog
        // ends the wait.
        Dialog dialog = waitFor(() -> ShadowDialog.getLatestDialog() instanceof TipDialog2 && changed.equals(
                ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.tv_content)).getText().toString()) ? ShadowDialog.getLatestDialog() : null);
        assertTrue(dialog.isShowing());

        HomeNetwork.join(); // it comes back
        HomeNetwork.announce();
        tap(dialog.findViewById(R.id.bt_sure));
        Intent reload = shadowOf(main).getNextStartedActivity();
        // The started intents are drained in order until one targets MainActivity, skipping the
        // admin login page Home opened.
        while (reload != null && !MainActivity.class.getName().equals(reload.getComponent().getClassName())) {
            reload = shadowOf(main).getNextStartedActivity(); // past the admin login page that Home opened
        }
        // A null here means the queue ran out without any restart of Main.
        assertTrue(reload != null);
        MainActivity again = AccountJobsTest.open(MainActivity.class, reload);
        String texts = waitFor(again, "Phone-Anna").toString();
        assertTrue(texts, texts.contains(router.model));
    }

    @Test
    public void wifiChangeNoticeShowsOverTheToolsScreenInFront() throws Exception {
        MainActivity main = RouterCloudJobsTest.atRouter(AccountJobsTest.open(MainActivity.class, null));
        RouterCloudJobsTest.tile(main, FunctionModule.FunctionType.RebootRouter);
        DelegateActivity page = AccountJobsTest.open(DelegateActivity.class, shadowOf(main).getNextStartedActivity());
        HomeNetwork.wifi(null, null); // the phone loses the router's Wi-Fi while the reboot screen is in front
        HomeNetwork.announce();
        String changed = main.getString(R.string.environment_change);
        Dialog dialog = waitFor(() -> ShadowDialog.getLatestDialog() instanceof TipDialog2 && changed.equals(
                ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.tv_content)).getText().toString()) ? ShadowDialog.getLatestDialog() : null);
        assertTrue(dialog.isShowing());
        // The dialog's context wraps the DelegateActivity in front, so the notice was attached to
        // that screen and not to Main.
        assertEquals(page, ((android.content.ContextWrapper) dialog.getContext()).getBaseContext()); // on the screen in front
    }

    @Test
    public void rebootReachesTheRouterAndTheReconnectScreenFollowsItBack() throws Exception {
        MainActivity main = RouterCloudJobsTest.atRouter(AccountJobsTest.open(MainActivity.class, null));
        RouterCloudJobsTest.tile(main, FunctionModule.FunctionType.RebootRouter);
        DelegateActivity page = AccountJobsTest.open(DelegateActivity.class, shadowOf(main).getNextStartedActivity());
        tap(top(page, R.id.sb_reboot_immediately));
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof ConfirmDialog2 ? "" : null);
        ShadowDialog.getLatestDialog().findViewById(R.id.bt_sure).performClick();
        Intent next = waitFor(() -> shadowOf(page).getNextStartedActivity());
        assertEquals(ReconnectActivity.class.getName(), next.getComponent().getClassName());
        // The last request the router received must be the reboot action.
        assertTrue(router.received.get(router.received.size() - 1).startsWith("reboot.asp?{action=reboot"));
        ReconnectActivity reconnect = AccountJobsTest.open(ReconnectActivity.class, next);

        // The supplier gives "down" only while the router is not up, so this waits for the restart
        // to begin. The phone's Wi-Fi is dropped only after that.
        waitFor(() -> router.isUp() ? null : "down"); // the router restarts: its Wi-Fi goes, then comes back
        HomeNetwork.wifi(null, null);
        HomeNetwork.announce();
        waitFor(() -> router.isUp() ? "up" : null);
        HomeNetwork.join();
        HomeNetwork.announce();
        // ReconnectActivity starts Main once the phone has rejoined and the router is back up,
        // then finishes itself.
        Intent back = waitFor(() -> shadowOf(reconnect).getNextStartedActivity()); // reconnected: back to Main
        assertEquals(MainActivity.class.getName(), back.getComponent().getClassName());
        assertTrue(reconnect.isFinishing() && router.isUp());
    }

    @Test
    public void homesAnswerArrivingAfterMainClosedDoesNotCrashTheApp() throws Exception {
        com.quarinor.standins.BusinessStandIn.hiddenModules.add(com.quarinor.standins.BusinessStandIn.map("name", "小讯头条滚屏", "status", 0, "url", ""));
        View news;
        // Holding this lock keeps the reply back while Main is set up and destroyed inside the
        // block.
        synchronized (com.quarinor.standins.BusinessStandIn.received) { // the business stand-in answers once the user has left Main
            org.robolectric.android.controller.ActivityController<MainActivity> main =
                    org.robolectric.Robolectric.buildActivity(MainActivity.class).setup();
            // The news view is kept outside the block so it can still be checked after Main has
            // been destroyed.
            news = main.get().findViewById(R.id.rl_news_and_sign_in);
            main.pause().stop().destroy();
        }
        // The late reply must hide the news row after Main is gone without crashing the test run.
        waitFor(() -> news.getVisibility() == View.GONE ? "answered" : null); // Home took the hidden modules
        assertEquals(View.GONE, news.getVisibility());
        assertTrue(com.quarinor.standins.BusinessStandIn.received.toString().contains("/Service/Module/hiddenModuleInfo"));
        // The hidden modules list is static, so it is emptied for later tests.
        com.quarinor.standins.BusinessStandIn.hiddenModules.clear();
    }

    /** Taps the view at a user's pace (the app ignores a second page change within 250 ms). */
    static void tap(View view) throws InterruptedException {
        // 300 ms of real time gives 50 ms to spare over the 250 ms guard.
        Thread.sleep(300);
        view.performClick();
    }

    /** Types the text into the field (a TitleField's edit box). */
    static void type(View field, String text) {
        ((EditText) field.findViewById(R.id.et_content)).setText(text);
    }

    /** The view with this id on the screen's top page. */
    static View top(FragmentActivity activity, int id) {
        return FragmentStackUtils.getTopFragment(activity).getView().findViewById(id);
    }

    /** Runs the looper until the value is there (bounded). */
    static <T> T waitFor(java.util.function.Supplier<T> value) throws InterruptedException {
        // The value is read once before any looping, so a value that is already there returns
        // without a looper step. After 300 rounds of at least 60 ms each, which is 18 s or more,
        // the last value is returned even if it is still null.
        T got = value.get();
        for (int round = 0; round < 300 && got == null; round++) {
            loop();
            got = value.get();
        }
        return got;
    }

    /** Runs the looper until the screen shows the text (bounded); returns the visible texts. */
    static List<String> waitFor(Activity activity, String text) throws InterruptedException {
        // This runs 150 rounds of at least 60 ms each, so it waits at least 9 s before failing.
        List<String> texts = new ArrayList<>();
        for (int round = 0; round < 150; round++) {
            loop();
            // The list is cleared each round, so it holds only what the screen shows now.
            texts.clear();
            ScreenViews.shownTexts(activity.getWindow().getDecorView(), texts);
            // The match is against the joined list string, so the text may span neighbouring texts
            // separated by ", ".
            if (texts.toString().contains(text)) {
                return texts;
            }
        }
        // The failure message carries the last texts, the latest toast and every request the
        // router received.
        throw new AssertionError("no " + text + " in " + texts + " (toast " + ShadowToast.getTextOfLatestToast() + "); the router received " + RouterStandIn.get().received);
    }

    /** Lets the network answer, then runs the main looper's due tasks (bounded: an animation may re-post itself). */
    static void loop() throws InterruptedException {
        // The 60 ms sleep lets replies produced on other threads post their tasks to the main
        // looper.
        Thread.sleep(60);
        ShadowLooper looper = shadowOf(Looper.getMainLooper());
        // Tasks run one by one until the looper is idle, capped at 2000. Without the cap, an
        // animation that re-posts itself would keep the loop going forever.
        for (int task = 0; task < 2000 && !looper.isIdle(); task++) {
            looper.runOneTask();
        }
    }

}
