/*
 * Exercises the app's router-management screens in Robolectric tests, checking both what each
 * screen shows and what RouterStandIn stored afterwards. Before each test, atHome puts the phone
 * on the router's Wi-Fi, waits once while the class is loaded for a restart that may still be
 * under way, waits for the router to be up, removes all cloud bindings, clears satellite firmware,
 * and builds a ready RouterSession through the same connect calls the app makes. Tests open a
 * screen through a Tools tile with fromTile or by page type with open, then keep in step with the
 * router's request log through after, afterAny and waitFor, which alternate running the main
 * looper with real sleeps because answers come on network threads. Many tests put the router
 * fields they changed back at their end for the tests that follow.
 */
package com.quarinor.zlapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.google.gson.Gson;

import com.quarinor.cloud.soho.router.HomeNetwork;
import com.quarinor.cloud.soho.router.R;
import com.quarinor.standins.MaintenanceStandIn;
import com.quarinor.standins.RouterStandIn;
import com.quarinor.standins.RouterSystemPages;
import com.quarinor.zlapp.activities.DelegateActivity;
import com.quarinor.zlapp.activities.FirmwareUpdateUnavailableActivity;
import com.quarinor.zlapp.activities.MainActivity;
import com.quarinor.zlapp.adapter.FunctionModuleAdapter;
import com.quarinor.zlapp.configs.RouterSession;
import com.quarinor.zlapp.manager.RouterConnManager;
import com.quarinor.zlapp.models.custom.BackupObj;
import com.quarinor.zlapp.models.custom.FunctionModule;
import com.quarinor.zlapp.models.router.SettingRouterInfoGetModel;
import com.quarinor.zlapp.models.cloud.CloudBindRouterListGetModel;
import com.quarinor.zlapp.utils.AppPreferences;
import com.quarinor.zlapp.utils.FirmwareUpdatePrefs;
import com.quarinor.zlapp.utils.SpeedMeasurementTool;
import com.quarinor.zlapp.views.ChoiceBar;
import com.quarinor.zlapp.views.SwitchView;
import com.quarinor.zlapp.views.TimePickerView;
import com.quarinor.zlapp.services.FirmwareDownloadService;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

/**
 * Router system jobs: each test opens its screen as the app does, on a phone at home
 * that is logged in to the router stand-in, and checks the screen and what the stand-in stored.
 */
@RunWith(RobolectricTestRunner.class)
public class RouterSystemJobsTest {

    /**
     * Every test reads and changes this one router; its received list is the running log of the
     * requests it has answered, which the waiting helpers scan.
     */
    static final RouterStandIn ROUTER = RouterStandIn.get();
    /**
     * Static, so the 600 ms wait in atHome happens only for the first test run while this class is
     * loaded.
     */
    static boolean settled;

    /** A phone on the router's Wi-Fi, logged in to it (what the connect flow leaves in the session). */
    @Before
    public void atHome() {
        // Joined first so the router checks and the connect below happen on the router's Wi-Fi.
        HomeNetwork.join();
        if (!settled) { // a restart that an earlier class's last test asked for may still be on its way
            settled = true;
            sleep(600);
        }
        // Fails with the router's last requests if it is not up within waitFor's 200 rounds.
        waitFor("the router up", ROUTER::isUp);
        com.quarinor.standins.RouterCloudStandIn.DEVICES.clear(); // bound to no account
        // Tests that upgrade a satellite set its firmware; clearing it here undoes that for the
        // next test.
        ROUTER.satellites.forEach(satellite -> satellite.firmware = null); // they run the main router's firmware
        loggedIn();
    }

    /** Logs in as the app's connect flow does (wirelesssetup, loginstatus, parameterlist) and keeps the result. */
    static void loggedIn() {
        ReflectionHelpers.setStaticField(RouterSession.class, "instance", null); // a fresh session (an earlier class may have gone remote)
        // getInstance after the field is cleared builds the new session that the rest of this
        // method fills in.
        RouterSession session = RouterSession.getInstance();
        session.setRouterHost(RouterStandIn.GATEWAY);
        ROUTER.loggedIn = true;
        // A one-element array lets the callback hand back the connect state; a null slot means the
        // connect has not answered yet.
        RouterConnManager.RouterConnState[] done = new RouterConnManager.RouterConnState[1];
        // connectRouter is given a new, empty CloudBindRouterListGetModel.Router and reports its
        // result through the callback.
        RouterConnManager.getInstance().connectRouter(new CloudBindRouterListGetModel.Router(), state -> done[0] = state);
        waitFor("router login", () -> done[0] != null);
        // The steps run in order with markReady last, so anything waiting on isReady finds the
        // login data, router info and current router already set.
        session.applyLoginData(done[0]);
        // what Home then reads from parameterlist.asp
        session.setRouterInfo(new Gson().fromJson("{\"MAC\":\"" + ROUTER.mac + "\",\"MODEL\":\"" + ROUTER.model
                + "\",\"SWVER\":\"" + ROUTER.firmware + "\",\"HWVER\":\"" + ROUTER.hwVersion + "\"}",
                SettingRouterInfoGetModel.ResponseBean.class));
        // The current router is built from the same connect result; tests that need it remote call
        // RouterCloudJobsTest.atRouter after going to mobile data.
        session.setCurrentRouter(RouterConnManager.getInstance().buildLocalRouter(done[0]));
        session.markReady();
    }

    /** Signed in, with the router bound to the account on the router cloud's stand-in. */
    static void boundAccount() {
        // storedLogin stores a signed-in account and returns its preferences, whose uid becomes
        // the only entry in the router's binding.
        AppPreferences preferences = HomeNetwork.storedLogin();
        com.quarinor.standins.RouterCloudStandIn.Device bound = new com.quarinor.standins.RouterCloudStandIn.Device(ROUTER.mac);
        bound.uids.add(preferences.getUid());
        // Keyed by the upper-case MAC, as RouterCloudJobsTest also registers a binding.
        com.quarinor.standins.RouterCloudStandIn.DEVICES.put(ROUTER.mac.toUpperCase(), bound);
    }

    /** Clicks the Tools tile on Home (RouterCloudJobsTest.atHome: signed in, the router logged in) and opens the screen it starts. */
    static DelegateActivity fromTile(MainActivity main, FunctionModule.FunctionType type) {
        RouterCloudJobsTest.tile(main, type);
        // The tile's click queues an activity start; the failure names the tile type if none
        // comes, and follow then opens the started screen.
        waitFor(type + " opened", () -> shadowOf(main).peekNextStartedActivity() != null);
        return AccountJobsTest.follow(main);
    }

    @After
    public void closeScreens() {
        // The same cleanup as RouterCloudJobsTest, through a new AccountJobsTest instance.
        new AccountJobsTest().tearDown();
    }

    /**
     * Builds DelegateActivity directly from the page type in the "type" extra and, when given, a
     * "bundle" extra; setup creates, starts and resumes it before returning.
     */
    static DelegateActivity open(int type, Bundle bundle) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), DelegateActivity.class);
        intent.putExtra("type", type);
        if (bundle != null) {
            intent.putExtra("bundle", bundle);
        }
        return Robolectric.buildActivity(DelegateActivity.class, intent).setup().get();
    }

    /** Runs the main looper until the condition holds (the answers come on OkHttp's threads). */
    static void waitFor(String what, BooleanSupplier condition) {
        waitFor(what, 50, condition);
    }

    /** The same, moving the main looper's clock this many ms each round (for screens that count seconds). */
    static void waitFor(String what, long stepMillis, BooleanSupplier condition) {
        // Up to 200 rounds: each moves the main looper's clock by stepMillis and runs what is due,
        // checks the condition, then sleeps 50 ms of real time so network threads can answer,
        // which makes at least 10 s of real time before it gives up.
        for (int i = 0; i < 200; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(stepMillis));
            if (condition.getAsBoolean()) {
                return;
            }
            sleep(50);
        }
        // The message lists the router's last six requests to show where the flow stopped; since
        // clamps a negative start when fewer than six were received.
        throw new AssertionError("timed out waiting for " + what + "; the router's last requests: "
                + since(ROUTER.received, ROUTER.received.size() - 6));
    }

    /** The log's entries from this index on, copied first (the stand-ins add to it on their own threads). */
    static List<String> since(List<String> log, int from) {
        // Copied first so the sublist stays stable, then the start is clamped into 0..size: from
        // -3 gives the whole copy, and from 10 on a 7-entry log gives an empty list.
        List<String> copy = new java.util.ArrayList<>(log);
        return copy.subList(Math.max(0, Math.min(from, copy.size())), copy.size());
    }

    /** Opens the screen (as given: a tile's click or its page type) and waits until the router has answered its read of this page. */
    static DelegateActivity after(String page, java.util.function.Supplier<DelegateActivity> opening) {
        // The log size before opening marks where this screen's requests begin, so earlier reads
        // of the same page do not count.
        int before = ROUTER.received.size();
        DelegateActivity activity = opening.get();
        // Only a request that starts with the page name and "?" and carries action=get counts, as
        // in lightOnOff.asp? with action=get.
        waitFor(page, () -> ROUTER.received.stream().skip(before)
                .anyMatch(r -> r.startsWith(page + "?") && r.contains("action=get")));
        // Once the read is seen, six rounds of a 50 ms sleep and a looper idle, about 300 ms, give
        // its answer time to reach the screen.
        for (int i = 0; i < 6; i++) {
            sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        return activity;
    }

    /** Whether the app has started this activity since the last look (earlier ones are passed over). */
    static boolean started(String activity) {
        // Drains the queue of started activities until one matches: intents before it are taken
        // off and lost, later ones stay queued, and intents without a component are passed over.
        for (Intent next; (next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null; ) {
            if (next.getComponent() != null && next.getComponent().getClassName().endsWith(activity)) {
                return true;
            }
        }
        return false;
    }

    /** Opens the screen and waits until the router has answered this page. */
    static DelegateActivity openAfterAny(int type, Bundle bundle, String page) {
        // Same as afterAny with the screen built by open from the page type and bundle.
        return afterAny(page, () -> open(type, bundle));
    }

    /** Opens the screen (as given) and waits until the router has answered this page. */
    static DelegateActivity afterAny(String page, java.util.function.Supplier<DelegateActivity> opening) {
        int before = ROUTER.received.size();
        DelegateActivity activity = opening.get();
        // Unlike after, any request starting with the page name and "?" counts, whatever its
        // action.
        waitFor(page, () -> ROUTER.received.stream().skip(before).anyMatch(r -> r.startsWith(page + "?")));
        // A condition already true makes waitFor do a single round, one 50 ms looper step, which
        // lets the answer reach the screen.
        waitFor("answer", () -> true);
        return activity;
    }

    static void sleep(long millis) {
        try {
            Thread.sleep(millis);
        } catch (InterruptedException e) {
            // The interrupt is rethrown unchecked so callers and lambdas need no throws clause.
            throw new IllegalStateException(e);
        }
    }

    static Map<String, String> stored(String group) {
        // RouterSystemPages.group gives the router's stored values for one group, such as
        // lightOnOff under "light"; tests put values in before a screen reads and check them after
        // it saves.
        return RouterSystemPages.group(ROUTER, group);
    }

    /** The switch of this bar on the screen's top page (a page below it may have a bar with the same id). */
    static SwitchView switchOf(DelegateActivity activity, int bar) {
        // The bar is looked up in the top page's view, and the switch inside it by the shared
        // switchview id.
        return page(activity).findViewById(bar).findViewById(R.id.switchview);
    }

    /** Clicks this link on the screen's top page and waits until the router has answered the opened page's read of this page. */
    static DelegateActivity link(DelegateActivity screen, int bar, String read) {
        sleep(260); // the app takes no second screen change within 250 ms (FragmentStackUtils)
        // The click changes the page inside the same activity, so the returned screen is the one
        // passed in, now showing the linked page with its read answered.
        return after(read, () -> {
            page(screen).findViewById(bar).performClick();
            return screen;
        });
    }

    @Test
    public void lightIsSwitchedOffAndStaysOffOnReopen() {
        // The light starts on, so the switch must read as on when the page opens.
        stored("light").put("lightOnOff", "1");
        DelegateActivity hub = fromTile(RouterCloudJobsTest.atHome(), FunctionModule.FunctionType.RouterSetting);
        SwitchView light = switchOf(link(hub, R.id.sb_light_setting, "lightOnOff.asp"), R.id.sb_light_setting);
        assertTrue(light.isOn());
        light.performClick();
        // The switch click saves on its own; no save button is pressed.
        waitFor("light off", () -> "0".equals(stored("light").get("lightOnOff")));
        // Waits out the 250 ms screen-change guard before going back.
        sleep(260);
        hub.onBackPressed();
        // Back pops the light page and leaves the settings hub on top.
        assertEquals("RouterSettingFragment", top(hub));
        // Reopening reads lightOnOff again, now 0, so the new switch is off.
        SwitchView again = switchOf(link(hub, R.id.sb_light_setting, "lightOnOff.asp"), R.id.sb_light_setting);
        assertFalse(again.isOn());
    }

    @Test
    public void timedRebootIsSavedAndReadBack() {
        // Timed reboot starts disabled, so one click turns it on.
        stored("timerreboot").put("rebootEnable", "0");
        DelegateActivity reboot = fromTile(RouterCloudJobsTest.atHome(), FunctionModule.FunctionType.RebootRouter);
        // StorageJobsTest.texts collects the page's shown texts; both reboot rows' titles given
        // here must be among them.
        assertTrue(StorageJobsTest.texts(page(reboot)).containsAll(Arrays.asList("立即重启", "定时重启")));
        DelegateActivity screen = link(reboot, R.id.sb_reboot_regularly, "timerreboot.asp");
        SwitchView toggle = switchOf(screen, R.id.sb_router_time_reboot);
        toggle.performClick();
        assertTrue(toggle.isOn());
        ((TimePickerView) screen.findViewById(R.id.tpv_time)).setTime(4, 30);
        page(screen).findViewById(R.id.tv_actionbar_right).performClick();
        waitFor("saved", () -> "1".equals(stored("timerreboot").get("rebootEnable")));
        assertEquals("4", stored("timerreboot").get("rebootHour"));
        assertEquals("30", stored("timerreboot").get("rebootMinute"));
        // After saving, a toast shows and the reboot page is back on top.
        waitFor("toast and back", () -> ShadowToast.getTextOfLatestToast() != null && "SettingRouterRebootFragment".equals(top(reboot)));
        assertEquals(screen.getString(R.string.time_reboot_set_ok), ShadowToast.getTextOfLatestToast());
        assertTrue(toggle.isOn());
        // Reopening reads the saved values back into the switch and the picker.
        DelegateActivity again = link(reboot, R.id.sb_reboot_regularly, "timerreboot.asp");
        assertTrue(switchOf(again, R.id.sb_router_time_reboot).isOn());
        TimePickerView picker = again.findViewById(R.id.tpv_time);
        assertEquals(4, picker.getCurrentHour());
        assertEquals(30, picker.getCurrentMinute());
        // The time row shows along with the switch being on.
        assertEquals(View.VISIBLE, again.findViewById(R.id.timeLayout).getVisibility());
    }

    @Test
    public void transmitPowerIsSavedAndReadBack() {
        // Level "2" is shown as the cb_normal choice, and choosing cb_through_wall saves level
        // "3".
        stored("WIFIPower").put("WIFIPowerLevel", "2");
        // Tools offers the transmit power tile only for a router with this set.
        ROUTER.wifiPowerSet = true; // a router whose transmit power can be set: Tools offers it
        MainActivity main = RouterCloudJobsTest.atHome();
        // after waits for WIFIPower.asp read with action=get, so the choice bars hold the router's
        // value when checked.
        DelegateActivity screen = after("WIFIPower.asp", () -> fromTile(main, FunctionModule.FunctionType.WifiPowerSetting));
        assertTrue(((ChoiceBar) screen.findViewById(R.id.cb_normal)).getSelected());
        screen.findViewById(R.id.cb_through_wall).performClick();
        screen.findViewById(R.id.tv_actionbar_right).performClick();
        waitFor("saved", () -> "3".equals(stored("WIFIPower").get("WIFIPowerLevel")));
        DelegateActivity again = after("WIFIPower.asp", () -> fromTile(main, FunctionModule.FunctionType.WifiPowerSetting));
        assertTrue(((ChoiceBar) again.findViewById(R.id.cb_through_wall)).getSelected());
        assertFalse(((ChoiceBar) again.findViewById(R.id.cb_normal)).getSelected());
        // Turned off again so later tests see Tools without that tile.
        ROUTER.wifiPowerSet = false;
    }

    /** Presses the sure button of the confirm dialog that is showing. */
    static void confirm() {
        // Waits for a showing dialog that has a bt_sure button, which covers dialogs shown only
        // after a network answer.
        waitFor("dialog", () -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
                && ShadowDialog.getLatestDialog().findViewById(R.id.bt_sure) != null);
        Dialog dialog = ShadowDialog.getLatestDialog();
        dialog.findViewById(R.id.bt_sure).performClick();
        // Idles the main looper so the click's immediate work runs before the caller goes on.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void factoryResetKeepsABackupThenRestoresDefaults() {
        MainActivity main = RouterCloudJobsTest.atHome();
        // A PPPoE WAN with a user and a changed light setting give the backup something to keep
        // and the reset something to undo.
        ROUTER.wanType = "PPPOE";
        ROUTER.pppoeUser = "anna@isp";
        stored("light").put("lightOnOff", "0");
        DelegateActivity hub = fromTile(main, FunctionModule.FunctionType.RouterSetting);
        hub.findViewById(R.id.sb_router_reset).performClick();
        // The first confirm backs the settings up; the backup is kept in AppPreferences under
        // "backup_info." plus the router's MAC.
        confirm(); // back up first
        waitFor("backup", () -> AppPreferences.getInstance().getObject("backup_info." + ROUTER.mac) != null);
        BackupObj backup = (BackupObj) AppPreferences.getInstance().getObject("backup_info." + ROUTER.mac);
        assertEquals("anna@isp", backup.getPPPOEUsername());
        assertEquals(ROUTER.ssid, backup.getSsid()); // the Wi-Fi as it was (another class may have renamed it)
        confirm(); // then reset
        // The router goes down as it resets.
        waitFor("reset", () -> !ROUTER.isUp());
        // The reset puts the WAN back to DHCP.
        assertEquals("DHCP", ROUTER.wanType);
        assertFalse(ROUTER.state.containsKey("system.light")); // the light's setting is back to its default
        com.quarinor.rebootsdk.ReconnectActivity reconnect = reconnectScreen();
        TextView percent = reconnect.findViewById(R.id.tv_progress_number);
        // Each Wi-Fi change is followed by announce, which reports it to the app.
        HomeNetwork.wifi(null, null); // the phone loses the router's Wi-Fi
        HomeNetwork.announce();
        while (!ROUTER.isUp()) { // the screen waits while the router is down
            waitFor("a moment", () -> true);
            // While the router is down the reconnect screen must stay open and short of 100%; the
            // shown percentage is the failure message.
            assertFalse(percent.getText().toString(), reconnect.isFinishing() || "100%".contentEquals(percent.getText()));
        }
        HomeNetwork.join(); // it joins the reset router's Wi-Fi
        HomeNetwork.announce();
        // Steps of 250 ms give up to 50 s of looper time over 200 rounds for the screen's timers
        // to run until it finishes.
        waitFor("reconnected", 250, reconnect::isFinishing);
    }

    @Test
    public void firmwareCheckSaysTheRouterIsUpToDate() {
        MainActivity main = RouterCloudJobsTest.atHome();
        // Set before the tile is clicked, so the firmware check goes out with this authorization
        // code.
        AppPreferences.getInstance().setAuthorizationCode("code-from-account-sign-in");
        // With nothing published the check finds no newer firmware.
        MaintenanceStandIn.PUBLISHED.clear();
        DelegateActivity screen = fromTile(main, FunctionModule.FunctionType.FirmwareUpdate);
        TextView description = screen.findViewById(R.id.description);
        // The description shows the up-to-date text given here, and the upgrade button stays
        // hidden.
        waitFor("no newer", () -> "已是最新版本".contentEquals(description.getText()));
        assertEquals(View.GONE, screen.findViewById(R.id.upgrade_button).getVisibility());

        // The last request to MaintenanceStandIn carried the router's running firmware as
        // SOFTWARE_VERSION.
        assertTrue(MaintenanceStandIn.received.get(MaintenanceStandIn.received.size() - 1)
                .contains("SOFTWARE_VERSION=" + ROUTER.firmware));
    }

    @Test
    public void homeCheckFindingNoNewerFirmwareTakesTheRedPointOffTheToolsTile() throws Exception {
        java.io.File bin = new java.io.File(RuntimeEnvironment.getApplication().getFilesDir(), "21.5.0.2.bin");
        assertTrue(bin.createNewFile() || bin.exists()); // what an earlier download left, since withdrawn by the maker
        FirmwareUpdatePrefs prefs = FirmwareUpdatePrefs.getInstance();
        prefs.putString("Cur_Cloud_Fw_Ver", "21.5.0.2");
        prefs.putString("Cur_Bin_Fw_Ver", "21.5.0.2");
        prefs.putString("File_Path", bin.getPath());
        prefs.putBoolean("Download_Completed", true);
        MaintenanceStandIn.PUBLISHED.clear();
        // Counted before Home opens, so the check examined afterwards is Home's own.
        int asked = MaintenanceStandIn.received.size();
        MainActivity main = RouterCloudJobsTest.atHome();
        AppPreferences.getInstance().setAuthorizationCode("code-from-account-sign-in");
        AccountJobsTest.tab(main, 1);
        waitFor("red point shown", () -> firmwareRedPoint(main));
        // With nothing published, Home's check must take the red point away.
        waitFor("Home's check answered", () -> MaintenanceStandIn.received.size() > asked && !firmwareRedPoint(main));
        assertTrue(MaintenanceStandIn.received.get(asked).contains("SOFTWARE_VERSION=" + ROUTER.firmware));
        // The bin version in the prefs is set back to the router's running firmware.
        assertEquals(ROUTER.firmware, prefs.getString("Cur_Bin_Fw_Ver"));
    }

    /** Whether the Tools tab's firmware tile shows its red point. */
    static boolean firmwareRedPoint(MainActivity main) {
        android.widget.GridView grid = AccountJobsTest.page(main, 1).getView().findViewById(R.id.router_tools_grid_view);
        FunctionModuleAdapter adapter = (FunctionModuleAdapter) grid.getAdapter();
        // getView builds a fresh row for the firmware tile, whose red_module view is the point; a
        // missing tile counts as no point.
        int index = adapter.indexOfType(FunctionModule.FunctionType.FirmwareUpdate);
        return index >= 0 && adapter.getView(index, null, grid).findViewById(R.id.red_module).getVisibility() == View.VISIBLE;
    }

    @Test
    public void newerFirmwareIsDownloadedUploadedAndRunsAfterTheRestart() {
        MainActivity main = RouterCloudJobsTest.atHome();
        AppPreferences.getInstance().setAuthorizationCode("code-from-account-sign-in");
        MaintenanceStandIn.publish(ROUTER.model, "21.5.0.2", "Faster Wi-Fi");
        DelegateActivity screen = fromTile(main, FunctionModule.FunctionType.FirmwareUpdate);
        TextView offered = screen.findViewById(R.id.new_firmware_version);
        waitFor("offer", () -> "v21.5.0.2".contentEquals(offered.getText()));
        assertEquals("Faster Wi-Fi", ((TextView) screen.findViewById(R.id.description)).getText().toString());
        // The download service is started by hand inside upgrade.
        upgrade(screen);
        waitFor("new firmware written", () -> "21.5.0.2".equals(ROUTER.firmware));
        // The last upload the router recorded is the new version.
        assertEquals("21.5.0.2", RouterSystemPages.UPLOADS.get(RouterSystemPages.UPLOADS.size() - 1));
        // The app goes back to MainActivity after the restart.
        waitFor("back on Home", () -> started("MainActivity"));
        MaintenanceStandIn.PUBLISHED.clear();
        ROUTER.firmware = "21.4.6.10";
    }

    /** Clicks the assistant's upgrade button and runs the download service that it asks for (Robolectric starts none by itself). */
    static void upgrade(DelegateActivity screen) {
        screen.findViewById(R.id.upgrade_button).performClick();
        // Idles so the click's work runs and the service start is queued.
        shadowOf(Looper.getMainLooper()).idle();
        Intent download;
        // The click must have queued a FirmwareDownloadService start; other services queued before
        // it are passed over.
        do {
            download = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        } while (!download.getComponent().getClassName().endsWith("FirmwareDownloadService"));
        // Creates the service with that intent and delivers it as start id 1 with no flags.
        Robolectric.buildService(FirmwareDownloadService.class, download).create().startCommand(0, 1);
    }

    @Test
    public void satelliteFirmwareIsUpgradedFromTheAssistantAndTheResultChecked() {
        MainActivity main = RouterCloudJobsTest.atHome();
        AppPreferences.getInstance().setAuthorizationCode("code-from-account-sign-in");
        MaintenanceStandIn.publish(ROUTER.model, "21.5.0.2", "Faster Wi-Fi");
        // The first satellite is upgraded, while the main router must keep its firmware.
        RouterStandIn.Satellite bedroom = ROUTER.satellites.get(0);
        DelegateActivity screen = fromTile(main, FunctionModule.FunctionType.FirmwareUpdate);
        TextView offered = screen.findViewById(R.id.new_firmware_version);
        // The satellite list comes from SonRouterReListGet.asp, so it must have been read before
        // the router picker is used.
        waitFor("offer and satellites", () -> "v21.5.0.2".contentEquals(offered.getText())
                && ROUTER.received.stream().anyMatch(r -> r.startsWith("SonRouterReListGet.asp")));
        screen.findViewById(R.id.routers_layout).performClick();
        android.widget.ListView routers = screen.findViewById(R.id.optionsview).findViewById(R.id.lv_options);
        routers.performItemClick(null, 1, 1); // the satellite
        // The serial is the MAC without colons; the check must carry it as devSN and the model
        // line must show it from the ninth character on, which for a 12-character serial is its
        // last four.
        String serial = bedroom.mac.replace(":", "");
        waitFor("the satellite's offer", () -> MaintenanceStandIn.received.get(MaintenanceStandIn.received.size() - 1).contains("devSN=" + serial)
                && ((TextView) screen.findViewById(R.id.tv_device_model)).getText().toString().contains(serial.substring(8)));
        upgrade(screen);
        waitFor("satellite firmware written", () -> "21.5.0.2".equals(bedroom.firmware));
        // Only the satellite changed: the main router still runs 21.4.6.10.
        assertEquals("21.4.6.10", ROUTER.firmware);
        int before = ROUTER.received.size();
        // After the upgrade the screen reads the satellite list again to check the result; 500 ms
        // looper steps let its wait run through.
        waitFor("the result checked", 500, () -> ROUTER.received.stream().skip(before)
                .anyMatch(r -> r.startsWith("SonRouterReListGet.asp")));
        waitFor("success shown", () -> RouterCloudJobsTest.texts(main.getWindow().getDecorView()).contains("升级成功"));
        // Cleared so later tests find nothing published.
        MaintenanceStandIn.PUBLISHED.clear();
    }

    @Test
    public void newerFirmwareForARouterUpgradedOnlyOnItsWebPageSendsTheUserThere() {
        HomeNetwork.storedLogin();
        // The router does not allow app upgrades: the check goes out with UPDATE_TYPE=0 and the
        // app sends the user to the web page at the gateway address.
        ROUTER.appUpgrade = false;
        MainActivity main = RouterCloudJobsTest.atRouter(AccountJobsTest.open(MainActivity.class, null));
        AppPreferences.getInstance().setAuthorizationCode("code-from-account-sign-in");
        MaintenanceStandIn.publish(ROUTER.model, "21.5.0.2", "Faster Wi-Fi");
        fromTile(main, FunctionModule.FunctionType.FirmwareUpdate);
        // The screen opened by the tile in turn starts FirmwareUpdateUnavailableActivity, which
        // follow opens.
        waitFor("the web upgrade screen", () -> shadowOf(main).peekNextStartedActivity() != null);
        FirmwareUpdateUnavailableActivity web = AccountJobsTest.follow(main);
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.web_upgrade_unsupport, RouterStandIn.GATEWAY),
                ((TextView) web.findViewById(R.id.fw_update_tips)).getText().toString());
        String check = MaintenanceStandIn.received.get(MaintenanceStandIn.received.size() - 1);
        assertTrue(check, check.contains("UPDATE_TYPE=0") && check.contains("SOFTWARE_VERSION=" + ROUTER.firmware));
        MaintenanceStandIn.PUBLISHED.clear();
        // Back on for later tests.
        ROUTER.appUpgrade = true;
    }

    @Test
    public void rebootFromAwayGoesThroughTheRelayAndReconnectsThroughIt() {
        boundAccount();
        RouterCloudJobsTest.onMobileData(); // away: Home reaches the router through the relay
        MainActivity main = RouterCloudJobsTest.atRouter(AccountJobsTest.open(MainActivity.class, null));
        DelegateActivity screen = fromTile(main, FunctionModule.FunctionType.RebootRouter);
        // Waits out the 250 ms screen-change guard before the row is clicked.
        sleep(260);
        screen.findViewById(R.id.sb_reboot_immediately).performClick();
        confirm();
        List<String> relayed = com.quarinor.standins.RouterCloudStandIn.LOG;
        waitFor("relayed reboot", () -> relayed.stream().anyMatch(r -> r.startsWith("relay " + ROUTER.mac + " reboot.asp")));
        // The log size at the reboot marks where the reconnection's relayed requests start.
        int rebooted = relayed.size();
        com.quarinor.rebootsdk.ReconnectActivity reconnect = reconnectScreen();
        waitFor("router restarting", () -> !ROUTER.isUp());
        waitFor("router back", ROUTER::isUp);
        // Steps of 1 s let the reconnect screen's timers run until it finishes and the app goes
        // back to MainActivity.
        waitFor("reconnected through the relay", 1000, () -> reconnect.isFinishing() && started("MainActivity"));
        String after = since(relayed, rebooted).toString();
        // Reconnecting went through the relay: loginstatus.asp was relayed after the reboot.
        assertTrue(after, after.contains("relay " + ROUTER.mac + " loginstatus.asp"));
        // No remote_reconnect_failed toast, and the session is ready again.
        assertFalse(text(R.string.remote_reconnect_failed).equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(RouterSession.getInstance().isReady());
    }

    @Test
    public void wifiNameSavedFromAwayWaitsTheRestartTimeOfTheAsset() {
        // Clears RebootTimeConfig's loaded properties so the save has to load them again, which
        // the later assertion checks.
        ReflectionHelpers.setStaticField(com.quarinor.zlapp.utils.RebootTimeConfig.class, "rebootTimeProperties", null);
        String ssid = ROUTER.ssid;
        boundAccount();
        RouterCloudJobsTest.onMobileData(); // away: the Wi-Fi restarts through the relay
        MainActivity main = RouterCloudJobsTest.atRouter(AccountJobsTest.open(MainActivity.class, null));
        DelegateActivity screen = fromTile(main, FunctionModule.FunctionType.WifiSetting);
        // The 2.4G name field must be on screen before it is edited.
        waitFor("the Wi-Fi page", () -> page(screen).findViewById(R.id.tf_name_24g) != null && page(screen).findViewById(R.id.tf_name_24g).isShown());
        sleep(260);
        com.quarinor.cloud.soho.router.ScreenViews.first(page(screen).findViewById(R.id.tf_name_24g), android.widget.EditText.class).setText("Away-Net");
        page(screen).findViewById(R.id.tv_actionbar_right).performClick();
        // The new name reaches the router through the relay.
        waitFor("saved through the relay", () -> "Away-Net".equals(ROUTER.ssid));
        com.quarinor.rebootsdk.ReconnectActivity reconnect = reconnectScreen();
        assertEquals(60_000L, reconnect.getIntent().getLongExtra("INTENT_KEY_REBOOT_TIMEOUT", -1)); // REMOTE_WIFI_REBOOT_TIME
        assertNotNull(ReflectionHelpers.getStaticField(com.quarinor.zlapp.utils.RebootTimeConfig.class, "rebootTimeProperties"));
        // The old name is put back for later tests.
        ROUTER.ssid = ssid;
    }

    @Test
    public void speedTestShowsTheRatesOfTheBytesMoved() {
        // shorter measuring windows; the tool's ticks stay real seconds, so the rates stay real
        ReflectionHelpers.setStaticField(SpeedMeasurementTool.class, "DOWNLOAD_SECONDS", 2);
        // Both windows are set before the screen opens and put back to 10 at the end.
        ReflectionHelpers.setStaticField(SpeedMeasurementTool.class, "UPLOAD_SECONDS", 2);
        DelegateActivity screen = fromTile(RouterCloudJobsTest.atHome(), FunctionModule.FunctionType.SpeedTest);
        TextView start = screen.findViewById(R.id.ts_start_test);
        waitFor("server found", () -> start.getVisibility() == View.VISIBLE);
        // Byte counters are read before the test so only this run's traffic is compared.
        long down0 = MaintenanceStandIn.downloaded.get();
        long up0 = MaintenanceStandIn.uploaded.get();
        // With the token marked not valid, starting asks for the confirmation that confirm
        // accepts.
        RouterSession.getInstance().setTokenValid(false);
        start.performClick();
        confirm(); // test anyway (the screen asks this once a session)
        // Steps of 250 ms move the looper until the start button's text changes to the one given
        // here.
        waitFor("result", 250, () -> "重新测速".contentEquals(start.getText()));
        String bandwidth = ReflectionHelpers.getField(screen.findViewById(R.id.ts_instrument), "resultText");
        // The figure in resultText, kept to digits and dots, times 131072 gives the byte rate:
        // 12.5 gives 1638400.
        long rate = Math.round(Double.parseDouble(bandwidth.replaceAll("[^0-9.]", "")) * 131072); // bytes per second
        // The shown rate must be above zero and no more than all the bytes served during the test.
        assertTrue(bandwidth, rate > 0 && rate <= MaintenanceStandIn.downloaded.get() - down0);
        assertTrue(MaintenanceStandIn.uploaded.get() > up0);
        assertTrue(((String) ReflectionHelpers.getField(screen.findViewById(R.id.ts_result_upload), "valueText")).endsWith("B/s"));
        ReflectionHelpers.setStaticField(SpeedMeasurementTool.class, "DOWNLOAD_SECONDS", 10);
        // Back to 10 s windows for later tests.
        ReflectionHelpers.setStaticField(SpeedMeasurementTool.class, "UPLOAD_SECONDS", 10);
    }

    static String status(DelegateActivity screen, int item) {
        // The tv_status text inside the given diagnosis item.
        return ((TextView) screen.findViewById(item).findViewById(R.id.tv_status)).getText().toString();
    }

    static String text(int id) {
        return RuntimeEnvironment.getApplication().getString(id);
    }

    @Test
    public void faultDiagnosisTellsOfTheUnpluggedCableThenAllGood() {
        // With the WAN cable unplugged the diagnosis must report the internet as not ok and the
        // WAN as unlinked.
        ROUTER.wanLinked = false;
        // Opened by its page type: Home's router strip offers the diagnosis only after its ping of the internet
        // (NetworkPinger, zlapp.ping.host: the stand-ins' own address) goes unanswered, which never happens here.
        DelegateActivity screen = open(DelegateActivity.F_FAULT_DIAGNOSIS, null);
        waitFor("internet checked", () -> text(R.string.internet_not_ok).equals(status(screen, R.id.civ_internet_status)));
        assertEquals(text(R.string.wan_unlinked), status(screen, R.id.civ_wan_link));
        ROUTER.wanLinked = true; // the cable is back in
        // The right action bar button runs the checks again.
        screen.findViewById(R.id.tv_actionbar_right).performClick();
        waitFor("all good", () -> text(R.string.internet_ok).equals(status(screen, R.id.civ_internet_status)));
        assertEquals(text(R.string.wan_linked), status(screen, R.id.civ_wan_link));
        // The recheck ended with InternetCheck.asp as the router's last request.
        assertTrue(ROUTER.received.get(ROUTER.received.size() - 1).startsWith("InternetCheck.asp"));
    }

    @Test
    public void faultDiagnosisRecheckDropsTheUnpluggedCableLine() {
        ROUTER.wanLinked = false;
        DelegateActivity screen = open(DelegateActivity.F_FAULT_DIAGNOSIS, null);
        waitFor("internet checked", () -> text(R.string.internet_not_ok).equals(status(screen, R.id.civ_internet_status)));
        // The same row view is kept across the recheck, so its visibility afterwards shows whether
        // the line was dropped.
        View cableLine = screen.findViewById(R.id.civ_wan_link).findViewById(R.id.tv_item1);
        assertTrue(cableLine.isShown()); // what the unplugged cable means
        ROUTER.wanLinked = true;
        screen.findViewById(R.id.tv_actionbar_right).performClick();
        waitFor("all good", () -> text(R.string.internet_ok).equals(status(screen, R.id.civ_internet_status)));
        assertFalse(cableLine.isShown());
    }

    /** Clicks the check box of the named device in a list of devices (ClientListAdapter rows). */
    static void tick(android.widget.ListView list, String device) {
        // Builds each row fresh from the adapter and clicks the checkbox of the first row whose
        // name matches exactly; rows without a name view are passed over, and no match fails the
        // test.
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            View row = list.getAdapter().getView(i, null, list);
            TextView name = row.findViewById(R.id.tv_white_list_name);
            if (name != null && device.contentEquals(name.getText())) {
                row.findViewById(R.id.rl_white_list_checkbox).performClick();
                return;
            }
        }
        throw new AssertionError(device + " not listed");
    }

    @Test
    public void whiteListIsTurnedOnWithAChosenDeviceWhichIsThenRemoved() {
        // The white list starts off and empty.
        ROUTER.whiteListEnable = false;
        ROUTER.whiteList.clear();
        // The second client is the one chosen.
        RouterStandIn.Client laptop = ROUTER.clients.get(1);
        MainActivity main = RouterCloudJobsTest.atHome();
        DelegateActivity screen = afterAny("getWhiteList.asp", () -> fromTile(main, FunctionModule.FunctionType.WhiteList));
        // Turning the switch on shows the list of devices to choose from.
        switchOf(screen, R.id.sb_white_list).performClick();
        waitFor("devices to choose", () -> screen.findViewById(R.id.lv_white_list_choose) != null
                && ((android.widget.ListView) screen.findViewById(R.id.lv_white_list_choose)).getAdapter().getCount() > 0);
        tick(screen.findViewById(R.id.lv_white_list_choose), laptop.name);
        screen.findViewById(R.id.btn_add_whitelist).performClick();
        confirm();
        // On when the add button's page is gone and the router has the list enabled; only the
        // laptop's MAC is on it.
        waitFor("turned on", 250, () -> screen.findViewById(R.id.btn_add_whitelist) == null && ROUTER.whiteListEnable);
        assertEquals(java.util.Collections.singleton(laptop.mac), ROUTER.whiteList);
        android.widget.ListView listed = screen.findViewById(R.id.lvisv_white_list);
        waitFor("listed", () -> listed.getVisibility() == View.VISIBLE && listed.getAdapter().getCount() == 3);
        screen.findViewById(R.id.tv_actionbar_right).performClick(); // edit
        tick(listed, laptop.name);
        screen.findViewById(R.id.btn_remove_whitelist).performClick();
        confirm();
        // Removing the only device empties the list while leaving it enabled.
        waitFor("removed", () -> ROUTER.whiteList.isEmpty());
        assertTrue(ROUTER.whiteListEnable);
        // Turned off for later tests.
        ROUTER.whiteListEnable = false;
    }

    static String field(DelegateActivity screen, int id) {
        // A TitleOptionField's content text.
        return ((com.quarinor.zlapp.views.TitleOptionField) screen.findViewById(id)).getContent();
    }

    @Test
    public void satelliteIsListedAndItsInfoShown() {
        RouterStandIn.Satellite bedroom = ROUTER.satellites.get(0);
        MainActivity main = RouterCloudJobsTest.atHome();
        // Home's satellite strip must be visible before it is clicked.
        waitFor("Home's satellite strip", () -> main.findViewById(R.id.rl_sat) != null && main.findViewById(R.id.rl_sat).getVisibility() == View.VISIBLE);
        main.findViewById(R.id.rl_sat).performClick();
        DelegateActivity screen = AccountJobsTest.delegate(main, DelegateActivity.F_SAT_ROUTER_LIST);
        android.support.v7.widget.RecyclerView list = screen.findViewById(R.id.rv_sat_router);
        // One row per satellite.
        waitFor("satellites", () -> list.getChildCount() == ROUTER.satellites.size());
        assertEquals(bedroom.alias, ((TextView) list.getChildAt(0).findViewById(R.id.tv_sat_router)).getText().toString());
        list.getChildAt(0).performClick();
        // The info page shows the satellite's MAC and IP, and as its firmware the main router's
        // version, since atHome cleared the satellites' own.
        waitFor("its info", () -> screen.findViewById(R.id.tf_mac_address) != null && bedroom.mac.equals(field(screen, R.id.tf_mac_address)));
        assertEquals(bedroom.ip, field(screen, R.id.tf_ip_address));
        assertEquals(ROUTER.firmware, field(screen, R.id.tf_software_version));
    }

    /** Opens the time picker dialog of this row and picks the time. */
    public static void pick(DelegateActivity screen, int row, int hour, int minute) {
        // The row's click shows the picker dialog, which getLatestDialog then returns; finish
        // closes it with the set time.
        screen.findViewById(row).performClick();
        Dialog picker = ShadowDialog.getLatestDialog();
        ((TimePickerView) picker.findViewById(R.id.time_picker)).setTime(hour, minute);
        picker.findViewById(R.id.finish).performClick();
    }

    @Test
    public void wifiScheduleIsSavedAndReadBackAndEqualTimesCannotBeSaved() {
        // The schedule starts disabled, so one click turns it on.
        stored("WIFITimeSwitch.0").put("TimeSwitchEnable", "0");
        MainActivity main = RouterCloudJobsTest.atHome();
        DelegateActivity screen = after("WIFITimeSwitch.asp", () -> fromTile(main, FunctionModule.FunctionType.WifiOntime));
        switchOf(screen, R.id.switchbar).performClick();
        pick(screen, R.id.start_time, 23, 30);
        pick(screen, R.id.end_time, 23, 30);
        View save = screen.findViewById(R.id.tv_actionbar_right);
        assertFalse(save.isEnabled()); // Wi-Fi off from 23:30 to 23:30
        pick(screen, R.id.end_time, 6, 45);
        save.performClick();
        waitFor("saved", () -> "1".equals(stored("WIFITimeSwitch.0").get("TimeSwitchEnable")));
        // 23:30 to 06:45 is stored as OffTimeHour "23" and OnTimeMinute "45": the start is when
        // Wi-Fi goes off, the end when it comes back on.
        assertEquals("23", stored("WIFITimeSwitch.0").get("OffTimeHour"));
        assertEquals("45", stored("WIFITimeSwitch.0").get("OnTimeMinute"));
        DelegateActivity again = after("WIFITimeSwitch.asp", () -> fromTile(main, FunctionModule.FunctionType.WifiOntime));
        assertTrue(switchOf(again, R.id.switchbar).isOn());
        // Read back as zero-padded HH:mm, so 6:45 shows as "06:45".
        assertEquals("23:30", ((com.quarinor.zlapp.views.TwoTextView) again.findViewById(R.id.start_time)).getResultText());
        assertEquals("06:45", ((com.quarinor.zlapp.views.TwoTextView) again.findViewById(R.id.end_time)).getResultText());
    }

    /** The screen's top fragment, by its class's simple name. */
    static String top(DelegateActivity screen) {
        // Idles first so pending fragment changes are applied, then names the fragment in
        // rootView, such as RouterSettingFragment.
        shadowOf(Looper.getMainLooper()).idle();
        return screen.getSupportFragmentManager().findFragmentById(R.id.rootView).getClass().getSimpleName();
    }

    /** The router's shared Wi-Fi settings (RouterSharedPages keeps them under "shared"; a first read makes them). */
    @SuppressWarnings("unchecked")
    static Map<String, Object> sharedWifi() {
        try {
            // A real HTTP get to the gateway address; the router answers it and keeps the settings
            // in its state.
            new java.net.URL("http://" + RouterStandIn.GATEWAY + "/sharedWiFi.asp?action=get").openStream().close();
        } catch (java.io.IOException e) {
            // On failure the message carries the router's last twelve requests.
            throw new IllegalStateException(e + " " + since(ROUTER.received, ROUTER.received.size() - 12), e);
        }
        // The map in the router's state itself, so put changes what the next read returns.
        return (Map<String, Object>) ROUTER.state.get("shared");
    }

    @Test
    public void settingsHubLinksOpenTheirScreensAndRenameNeedsABoundRouter() {
        MainActivity main = RouterCloudJobsTest.atHome();
        sharedWifi().put("enable", 0); // the sleep timer is offered while Wi-Fi is not shared
        DelegateActivity hub = fromTile(main, FunctionModule.FunctionType.RouterSetting);
        assertTrue(StorageJobsTest.texts(page(hub)).containsAll(Arrays.asList("路由器信息", "路由器名称", "管理员密码", "指示灯设置", "定时休眠", "恢复出厂设置")));
        int[] bars = {R.id.sb_router_info, R.id.sb_admin_pwd, R.id.sb_light_setting, R.id.sb_sleep_ontime};
        String[] screens = {"SettingSatRouterInfoFragment", "SettingAdminPasswordFragment", "SettingLightFragment", "SleepOnTimeFragment"};
        // Each link opens its fragment at once, and popBackStackImmediate returns to the hub
        // before the next link.
        for (int i = 0; i < bars.length; i++) {
            sleep(260); // the app takes no second screen change within 250 ms (FragmentStackUtils)
            hub.findViewById(bars[i]).performClick();
            assertEquals(screens[i], top(hub));
            hub.getSupportFragmentManager().popBackStackImmediate();
            assertEquals("RouterSettingFragment", top(hub));
        }
        hub.findViewById(R.id.sb_router_nickname).performClick(); // a router reached only at home, bound to no account
        // Bound to no account, the rename link only shows the tool_disable_by_not_bind toast and
        // the hub stays on top.
        assertEquals(text(R.string.tool_disable_by_not_bind), ShadowToast.getTextOfLatestToast());
        assertEquals("RouterSettingFragment", top(hub));
        // Shared Wi-Fi back on for later tests.
        sharedWifi().put("enable", 1);
    }

    @Test
    public void sleepTimerIsRefusedWhileWifiIsSharedThenSavedAndReadBack() {
        stored("sleepTimer").put("sleepTimerEnable", "0");
        MainActivity main = RouterCloudJobsTest.atHome();
        sharedWifi().put("enable", 0); // the hub offers the sleep timer while Wi-Fi is not shared
        DelegateActivity hub = fromTile(main, FunctionModule.FunctionType.RouterSetting);
        DelegateActivity screen = link(hub, R.id.sb_sleep_ontime, "sleepTimer.asp");
        sharedWifi().put("enable", 1); // shared Wi-Fi turned on meanwhile
        switchOf(screen, R.id.sb_sleep_ontime).performClick();
        pick(screen, R.id.start_time, 22, 0);
        pick(screen, R.id.end_time, 6, 30);
        page(screen).findViewById(R.id.tv_actionbar_right).performClick();
        // The save asks for confirmation each time.
        confirm();
        // While Wi-Fi is shared the save is refused with the toast text given here.
        waitFor("refused", () -> "您当前已开启共享wifi功能，暂不能使用定时休眠".equals(ShadowToast.getTextOfLatestToast()));
        sharedWifi().put("enable", 0); // shared Wi-Fi turned off
        page(screen).findViewById(R.id.tv_actionbar_right).performClick();
        confirm();
        waitFor("saved", () -> "1".equals(stored("sleepTimer").get("sleepTimerEnable")));
        // 22:00 to 06:30 is stored as startSleepHour "22" and stopSleepMinute "30".
        assertEquals("22", stored("sleepTimer").get("startSleepHour"));
        assertEquals("30", stored("sleepTimer").get("stopSleepMinute"));
        // After a saved change the screen returns to the hub.
        waitFor("back on the hub", () -> "RouterSettingFragment".equals(top(hub)));
        DelegateActivity again = link(hub, R.id.sb_sleep_ontime, "sleepTimer.asp");
        assertTrue(switchOf(again, R.id.sb_sleep_ontime).isOn());
        assertEquals("06:30", ((com.quarinor.zlapp.views.TwoTextView) again.findViewById(R.id.end_time)).getResultText());
        sharedWifi().put("enable", 1);
    }

    @Test
    public void deviceOnlineNoticesForAChosenDevice() {
        boundAccount(); // the notices need the router bound to the signed-in account
        MainActivity main = RouterCloudJobsTest.atRouter(AccountJobsTest.open(MainActivity.class, null));
        android.location.LocationManager location = (android.location.LocationManager) RuntimeEnvironment.getApplication()
                .getSystemService(android.content.Context.LOCATION_SERVICE);
        // The GPS provider is reported on before the screen opens.
        shadowOf(location).setProviderEnabled(android.location.LocationManager.GPS_PROVIDER, true);
        // Notices start off.
        ROUTER.onlineReport = false;
        RouterStandIn.Client tv = ROUTER.clients.get(2);
        int before = ROUTER.received.size();
        DelegateActivity screen = fromTile(main, FunctionModule.FunctionType.DeviceOnlineReport);
        // The screen's first read of OnlineReport.asp, and one more round for its answer, must
        // come before the switch is clicked.
        waitFor("OnlineReport.asp", () -> ROUTER.received.stream().skip(before).anyMatch(r -> r.startsWith("OnlineReport.asp?")));
        waitFor("answer", () -> true);
        screen.findViewById(R.id.sb_device_online_report).performClick();
        android.widget.ListView modes = screen.findViewById(R.id.options_view_terminal_online).findViewById(R.id.lv_options);
        modes.performItemClick(null, 3, 3); // only the devices I choose
        // Choosing that mode sends mode "2" for this router to MaintenanceStandIn and turns the
        // router's notices on.
        waitFor("mode set", () -> "2".equals(MaintenanceStandIn.ONLINE_MODES.get(ROUTER.mac)));
        assertTrue(ROUTER.onlineReport);
        sleep(260);
        android.widget.ListView chosen = screen.findViewById(R.id.lvisv_terminal_online_concern_list);
        // The list's last adapter row is the add-device footer.
        View add = chosen.getAdapter().getView(chosen.getAdapter().getCount() - 1, null, chosen);
        ((android.view.ViewGroup) add).getChildAt(0).performClick(); // the list's add-device footer
        waitFor("devices to choose", () -> screen.findViewById(R.id.listview_choose_terminal) != null
                && ((android.widget.ListView) screen.findViewById(R.id.listview_choose_terminal)).getAdapter().getCount() > 1);
        tick(screen.findViewById(R.id.listview_choose_terminal), tv.name);
        screen.findViewById(R.id.btn_add_terminal).performClick();
        // The chosen device is recorded for this router's MAC.
        waitFor("chosen", () -> MaintenanceStandIn.CHOSEN.get(ROUTER.mac).contains(tv.mac));
        // The choice page closes and the list holds the TV plus the footer, two rows, with the TV
        // first.
        waitFor("listed", () -> screen.findViewById(R.id.listview_choose_terminal) == null && chosen.getAdapter().getCount() == 2);
        assertEquals(tv.name, ((TextView) chosen.getAdapter().getView(0, null, chosen).findViewById(R.id.tv_white_list_name)).getText().toString());
        ROUTER.onlineReport = false;
    }

    /** The view of the screen's top page (pages below it keep their views, with the same ids). */
    static View page(DelegateActivity screen) {
        return screen.getSupportFragmentManager().findFragmentById(R.id.rootView).getView();
    }

    /** The row at this position as the list shows it (a short list shows only its first rows on the test's screen). */
    @SuppressWarnings("unchecked")
    static View row(android.support.v7.widget.RecyclerView list, int position) {
        // Builds and binds a new holder for the position instead of reading a laid-out child, so
        // rows below the visible area can be clicked as well.
        android.support.v7.widget.RecyclerView.Adapter<android.support.v7.widget.RecyclerView.ViewHolder> adapter = list.getAdapter();
        android.support.v7.widget.RecyclerView.ViewHolder holder = adapter.createViewHolder(list, adapter.getItemViewType(position));
        adapter.bindViewHolder(holder, position);
        return holder.itemView;
    }

    @Test
    public void routerAndSatelliteAreRenamedAndAnEmptyNameIsRefused() {
        boundAccount();
        DelegateActivity hub = fromTile(RouterCloudJobsTest.atRouter(AccountJobsTest.open(MainActivity.class, null)),
                FunctionModule.FunctionType.RouterSetting);
        // For a bound router the rename link opens the list of the main router and its satellites.
        hub.findViewById(R.id.sb_router_nickname).performClick();
        assertEquals("SettingSatRouterRenameListFragment", top(hub));
        android.support.v7.widget.RecyclerView routers = hub.findViewById(R.id.rv_router);
        // Row 0 is the main router and the rows from 1 the satellites.
        waitFor("main router and satellites", () -> routers.getAdapter().getItemCount() == 1 + ROUTER.satellites.size());
        sleep(260);
        row(routers, 0).performClick();
        assertEquals("SettingRouterRenameFragment", top(hub));
        ((com.quarinor.zlapp.views.TitleField) hub.findViewById(R.id.tf_rename)).setContent(" ");
        page(hub).findViewById(R.id.tv_actionbar_right).performClick();
        waitFor("refused", () -> text(R.string.device_name_is_null).equals(ShadowToast.getTextOfLatestToast()));
        ((com.quarinor.zlapp.views.TitleField) hub.findViewById(R.id.tf_rename)).setContent("Study-Router");
        page(hub).findViewById(R.id.tv_actionbar_right).performClick();
        // The main router's new name is kept on its cloud binding, looked up by the MAC from the
        // session's login status.
        String mac = RouterSession.getInstance().getLoginStatus().getMAC();
        waitFor("renamed", () -> "Study-Router".equals(com.quarinor.standins.RouterCloudStandIn.device(mac).name));
        waitFor("back on the list", () -> "SettingSatRouterRenameListFragment".equals(top(hub)));
        sleep(260);
        row(routers, 1).performClick();
        assertEquals("SettingSatRouterRenameFragment", top(hub));
        ((com.quarinor.zlapp.views.TitleField) hub.findViewById(R.id.tf_rename)).setContent("Attic");
        page(hub).findViewById(R.id.tv_actionbar_right).performClick();
        // A satellite's name goes to the router itself as that satellite's alias.
        waitFor("satellite renamed", () -> "Attic".equals(ROUTER.satellites.get(0).alias));
        // The alias is put back for later tests.
        ROUTER.satellites.get(0).alias = "Bedroom";
    }

    @Test
    public void wirelessExtendJoinsAnUpstreamWifiAndAShortPasswordIsRefused() {
        // The mode group is emptied and set to normal, so the screen starts with the extension
        // off.
        stored("operationMode").clear();
        stored("operationMode").put("operationMode", "normal");
        MainActivity main = RouterCloudJobsTest.atHome();
        int before = ROUTER.received.size();
        DelegateActivity screen = fromTile(main, FunctionModule.FunctionType.WirelessExtend);
        waitFor("the mode read", () -> { // the screen reads the WAN, then the mode
            List<String> seen = since(ROUTER.received, before);
            // The mode read counts only if it comes after networktype.asp in the log.
            int wan = seen.indexOf("networktype.asp?{action=get}");
            return wan >= 0 && seen.subList(wan, seen.size()).stream().anyMatch(r -> r.startsWith("getOperationMode.asp"));
        });
        // Six rounds of a 50 ms sleep and a looper idle, as in after, let the mode's answer reach
        // the switch.
        for (int i = 0; i < 6; i++) { // and its answer shown
            sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // Switching on shows the access point lists.
        switchOf(screen, R.id.wireless_expand_switcher).performClick();
        waitFor("access points", () -> screen.findViewById(R.id.list_24) != null);
        screen.onBackPressed(); // back leaves the list unchosen: the switch goes off again
        assertEquals("WirelessExpandFragment", top(screen));
        // Backing out of the list with nothing chosen leaves the switch off.
        assertFalse(switchOf(screen, R.id.wireless_expand_switcher).isSwitchOn());
        sleep(260);
        switchOf(screen, R.id.wireless_expand_switcher).performClick();
        waitFor("access points", () -> screen.findViewById(R.id.list_24) != null
                && ((android.widget.ListView) screen.findViewById(R.id.list_24)).getAdapter().getCount() == 2);
        android.widget.ListView aps = screen.findViewById(R.id.list_24);
        // Clicks the Upstairs-AP row, after the 250 ms screen-change guard.
        for (int i = 0; i < aps.getAdapter().getCount(); i++) {
            if ("Upstairs-AP".contentEquals(((TextView) aps.getAdapter().getView(i, null, aps).findViewById(R.id.ssid)).getText())) {
                sleep(260);
                aps.performItemClick(null, i, i);
            }
        }
        assertEquals("ApExpandFragment", top(screen));
        com.quarinor.zlapp.views.TitleField password = page(screen).findViewById(R.id.tf_password);
        password.setContent("short");
        page(screen).findViewById(R.id.try_save_again).performClick();
        // A five-character password is refused with the expand_wifi_password toast.
        waitFor("refused", () -> text(R.string.expand_wifi_password).equals(ShadowToast.getTextOfLatestToast()));
        password.setContent("upstairs123");
        page(screen).findViewById(R.id.try_save_again).performClick();
        confirm();
        // Joining saves operationMode "wisp" with the chosen SSID and password.
        waitFor("joined", () -> "wisp".equals(stored("operationMode").get("operationMode")));
        assertEquals("Upstairs-AP", stored("operationMode").get("ssid"));
        assertEquals("upstairs123", stored("operationMode").get("password"));
        com.quarinor.rebootsdk.ReconnectActivity reconnect = reconnectScreen();
        restartsAndPhoneRejoins();
        waitFor("reconnected", () -> reconnect.isFinishing());
        // Once the screen has finished, the reboot manager is no longer rebooting.
        assertFalse(com.quarinor.rebootsdk.control.RebootManager.getInstance(reconnect).isRebooting());
        stored("operationMode").clear(); // back to the router mode for the other tests
    }

    /** Opens the reconnect screen that the app started (Robolectric starts no activity by itself). */
    static com.quarinor.rebootsdk.ReconnectActivity reconnectScreen() {
        Intent[] wait = new Intent[1];
        waitFor("reconnect screen", () -> {
            // Drains started activities until the ReconnectActivity intent, taking others off the
            // queue; the one-element array keeps the found intent across rounds.
            for (Intent next; wait[0] == null && (next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null; ) {
                wait[0] = next.getComponent().getClassName().endsWith("rebootsdk.ReconnectActivity") ? next : null;
            }
            return wait[0] != null;
        });
        // That intent is then used to build and open the activity.
        return AccountJobsTest.open(com.quarinor.rebootsdk.ReconnectActivity.class, wait[0]);
    }

    /** The router goes off the air and the phone loses its Wi-Fi; it comes back and the phone joins it again. */
    static void restartsAndPhoneRejoins() {
        // The Wi-Fi drops only after the router is down and the phone joins only after it is back
        // up; announce after each change reports it to the app.
        waitFor("router restarting", () -> !ROUTER.isUp());
        HomeNetwork.wifi(null, null);
        HomeNetwork.announce();
        waitFor("router back", ROUTER::isUp);
        HomeNetwork.join();
        HomeNetwork.announce();
    }

    @Test
    public void extenderJoinsTheChosenUpstreamWifiAndItsInfoShowsIt() {
        stored("extend").clear();
        // The extension starts OFF.
        stored("extend").put("STATUS", "OFF");
        HomeNetwork.storedLogin();
        ROUTER.deviceType = "repeater"; // an extender: Tools offers the extender's tiles
        MainActivity main = RouterCloudJobsTest.atRouter(AccountJobsTest.open(MainActivity.class, null));
        RouterCloudJobsTest.tile(main, FunctionModule.FunctionType.FactoryResetExtension);
        // The tile's dialog is accepted, then the extender's wireless-extend page is opened and
        // waited on until scanApList.asp is asked.
        confirm();
        DelegateActivity screen = afterAny("scanApList.asp", () -> AccountJobsTest.delegate(main, DelegateActivity.F_EXTENDER_WIRELESS_EXTEND));
        android.support.v7.widget.RecyclerView aps = screen.findViewById(R.id.rv_24g_expandable_wifi);
        waitFor("access points", () -> aps.getAdapter().getItemCount() > 0);
        for (int i = 0; i < aps.getAdapter().getItemCount(); i++) {
            View ap = row(aps, i);
            TextView ssid = ap.findViewById(R.id.tv_wifi_ssid);
            if (ssid != null && "Upstairs-AP".contentEquals(ssid.getText())) {
                // Clicks the Upstairs-AP row, built fresh by row.
                ap.performClick();
            }
        }
        switchOf(screen, R.id.sb_5g_switch).performClick(); // only the 2.4G band is extended
        sleep(260);
        page(screen).findViewById(R.id.bt_next).performClick();
        // Next leads to the upstream password page and then to the extender's own Wi-Fi page.
        assertEquals("UpperWifiConfirmFragment", top(screen));
        ((com.quarinor.zlapp.views.TitleField) page(screen).findViewById(R.id.tf_password_24g)).setContent("upstairs123");
        sleep(260);
        page(screen).findViewById(R.id.bt_next).performClick();
        assertEquals("ExtenderWifiSettingFragment", top(screen));
        page(screen).findViewById(R.id.bt_finish).performClick();
        // Finish stores the upstream SSID and password and turns the extension ON.
        waitFor("extended", () -> "Upstairs-AP".equals(stored("extend").get("rootApSSID")));
        assertEquals("upstairs123", stored("extend").get("rootApPassword"));
        assertEquals("ON", stored("extend").get("STATUS"));
        confirm(); // the extender's own Wi-Fi is saved, and it restarts with it
        com.quarinor.rebootsdk.ReconnectActivity reconnect = reconnectScreen();
        restartsAndPhoneRejoins();
        waitFor("reconnected", 250, () -> reconnect.isFinishing() && started("MainActivity"));
        // After reconnecting, the app asked the router for extendWifiStatus.asp.
        assertTrue(ROUTER.received.stream().anyMatch(r -> r.startsWith("extendWifiStatus.asp")));
        DelegateActivity info = fromTile(main, FunctionModule.FunctionType.ExtensionInfo); // the extender's info page (DA252)
        assertEquals(DelegateActivity.F_EXTENSION_INFO, info.getIntent().getIntExtra("type", -1));
        com.quarinor.zlapp.views.TitleField band = info.findViewById(R.id.tf_extension_24G);
        // The info page shows the 2.4G band as extended, with the upstream name given here.
        waitFor("extended", () -> "已扩展".equals(band.getTextContent()));
        assertEquals("Upstairs-AP", ((com.quarinor.zlapp.views.TitleField) info.findViewById(R.id.tf_net_name_upper_24G)).getTextContent());
        // Extension cleared and the device type put back for later tests.
        stored("extend").clear(); // a router again for the other tests
        ROUTER.deviceType = "router";
    }

    @Test
    public void extenderAdminPasswordIsSetThenItsWifiListOpens() {
        Bundle from = new Bundle();
        from.putString("fromWhichPage", "WifiList"); // the extender found in the phone's Wi-Fi list
        DelegateActivity screen = open(DelegateActivity.F_EXTENDER_ADMIN_SETTING, from);
        ((android.widget.EditText) screen.findViewById(R.id.et_content)).setText("extender88");
        sleep(260);
        screen.findViewById(R.id.bt_login).performClick();
        // The login button on this page sets the router's admin password.
        waitFor("password set", () -> "extender88".equals(ROUTER.adminPassword));
        // Once set, the screen moves to the extender's Wi-Fi list.
        waitFor("Wi-Fi list", () -> "ExtenderWirelessExtendFragment".equals(top(screen)));
        // The admin password later tests log in with is put back.
        ROUTER.adminPassword = "admin888";
    }
}
