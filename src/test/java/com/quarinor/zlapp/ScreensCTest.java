/*
 * Opens each listed screen in a fresh host activity while the router stays silent, and collects
 * every failure as text instead of stopping at the first one. delegate and open build the activity
 * through Robolectric and take it through setup. settle then runs the main looper so the failed
 * router calls can reach the screen. check compares the fragment FragmentStackUtils reports on top
 * with the expected class and tears the host down, and fail records the root cause of anything
 * thrown. The first two tests assert once at the end that the failures list is empty. The third
 * follows the white-list edit screen through a switch click and a rename round trip.
 */
package com.quarinor.zlapp;

import static com.quarinor.zlapp.ScreensATest.bundle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;

import com.quarinor.cloud.soho.router.HomeNetwork;
import com.quarinor.cloud.soho.router.R;
import com.quarinor.cloud.soho.router.wxapi.WXEntryActivity;
import com.quarinor.cloud.soho.router.wxapi.WXPayEntryActivity;
import com.quarinor.zlapp.activities.AccountActivity;
import com.quarinor.zlapp.activities.DelegateActivity;
import com.quarinor.zlapp.fragments.*;
import com.quarinor.zlapp.models.custom.Client;
import com.quarinor.zlapp.models.router.ApModel;
import com.quarinor.zlapp.models.storage.PhoneFile;
import com.quarinor.zlapp.utils.FragmentStackUtils;
import com.quarinor.zlapp.utils.WebViewUtils2;
import com.quarinor.zlapp.views.SettingBar;
import com.quarinor.zlapp.views.TitleField;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.IOException;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Opens the screens from SettingExtensionInfoFragment to the end of zlapp's fragments, and the WeChat
 * entry activities, while no router answers (its host is a closed port on this machine): each one comes
 * up with its own view and survives the failed calls.
 */
@RunWith(RobolectricTestRunner.class)
public class ScreensCTest {

    /**
     * Signed in to the cloud and logged in to a router on the local network, as the app is when
     * these screens open; then the router stops answering.
     */
    @Before
    public void silentRouter() throws IOException {
        // This runs before each test method, so every test starts from this state and does not
        // depend on what an earlier test left behind.
        HomeNetwork.silentRouter();
    }

    /**
     * Holds one text entry per screen that failed. JUnit makes a new instance of the class for
     * each test method, so the list starts empty in every test and the two screen tests never see
     * each other's entries.
     */
    private final List<String> failures = new ArrayList<>();

    /** Lets the failed calls to the silent router come back and reach the screen. */
    private void settle() {
        // Three rounds each give 400 ms of looper time and then a real 100 ms sleep, about 1.2 s
        // of looper time in all. The looper advance runs queued and delayed main-thread work, and
        // the sleep lets callbacks on other threads post their results before the next round runs
        // them.
        for (int i = 0; i < 3; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400));
            try {
                Thread.sleep(100);
            } catch (InterruptedException e) {
                // The interrupt flag is restored rather than swallowed, and the loop still
                // finishes its remaining rounds.
                Thread.currentThread().interrupt();
            }
        }
    }

    /**
     * Reports the innermost cause rather than any wrapper around it, so the entry names the
     * exception at the bottom of the chain together with that exception's own frames.
     */
    private void fail(String screen, Throwable t) {
        while (t.getCause() != null) {
            t = t.getCause();
        }
        StringBuilder b = new StringBuilder(screen).append(": ").append(t);
        StackTraceElement[] trace = t.getStackTrace();
        // At most the first 8 frames are kept so the joined message stays readable; for example, a
        // trace of 3 frames prints all 3.
        for (int i = 0; i < Math.min(trace.length, 8); i++) {
            b.append("\n    at ").append(trace[i]);
        }
        failures.add(b.toString());
    }

    /**
     * The screen number goes in the "type" extra. The "bundle" extra is added only when one is
     * given, so a screen with no entry in extras gets an intent without it. Elsewhere in this
     * class, type -1 with no bundle gives an empty host that the test then fills itself.
     */
    private ActivityController<DelegateActivity> delegate(int type, Bundle bundle) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), DelegateActivity.class).putExtra("type", type);
        if (bundle != null) {
            intent.putExtra("bundle", bundle);
        }
        return open(DelegateActivity.class, intent);
    }

    private <T extends Activity> ActivityController<T> open(Class<T> type, Intent intent) {
        // setup() takes the activity through create, start, resume and visible, so the first
        // screen is attached before settle runs the looper.
        ActivityController<T> controller = Robolectric.buildActivity(type, intent).setup();
        settle();
        return controller;
    }

    /** Checks that the fragment on top is the screen, with its view, then closes the host. */
    private void check(String name, ActivityController<? extends FragmentActivity> host, Class<?> screen) {
        // If nothing is on top, isInstance returns false for null. The || therefore records the
        // screen as not shown and never calls getView on null.
        Fragment top = FragmentStackUtils.getTopFragment(host.get());
        if (!screen.isInstance(top) || top.getView() == null) {
            failures.add(name + ": not shown, top is " + top);
        }
        // The host is torn down whether or not the check passed, so each activity ends before the
        // next one opens. An exception thrown while tearing down reaches the caller's catch and is
        // recorded through fail.
        host.pause().stop().destroy();
    }

    @Test
    public void delegateScreensOpen() {
        // LinkedHashMap keeps insertion order, so the screens open, and any failures are listed,
        // in the order written below.
        Map<Integer, Class<? extends Fragment>> screens = new LinkedHashMap<>();
        // The "bundle" extra that each screen's caller always passes.
        Map<Integer, Bundle> extras = new LinkedHashMap<>();
        // Only screens whose callers pass a bundle get an entry here. For every other key,
        // extras.get returns null and delegate leaves the extra out.
        extras.put(DelegateActivity.F_CONFIRM_BINDING, bundle("code", "wx-code"));
        extras.put(DelegateActivity.F_SHARED_NETWORK_NAME, bundle("networkName", "shared"));
        extras.put(DelegateActivity.F_SHARED_SETTING, bundle("networkName", null, "seekLimit", 0,
                "seekLimitString", null, "buttonState", false));
        extras.put(DelegateActivity.F_SEEK_LIMIT, bundle("seekLimit", 0));
        extras.put(DelegateActivity.F_WITHDRAW_TO_WX, bundle("imageUrl", null, "nickname", "tester",
                "totalAmount", "0.00"));
        extras.put(DelegateActivity.F_WITHDRAW_TO_WX_SUCCESS, bundle("withdrawAmount", "1.00"));
        extras.put(DelegateActivity.F_STORAGE_SETTING, bundle("path", "/media/sda1", "isold", false,
                "disklist", new ArrayList<>(Arrays.asList("sda1"))));
        extras.put(DelegateActivity.F_WIFI_REBOOT_ONTIME, bundle("source", "WIFIONTIME"));
        screens.put(DelegateActivity.F_EXTENSION_INFO, SettingExtensionInfoFragment.class);
        screens.put(DelegateActivity.F_LAN_IP_SETTING, SettingLanIPFragment.class);
        screens.put(DelegateActivity.F_LIGHT_SETTING, SettingLightFragment.class);
        screens.put(DelegateActivity.F_INTERNET_SETTING, SettingNetworkFragment.class);
        screens.put(DelegateActivity.F_ROUTER_INFO, SettingRouterInfoFragment.class);
        screens.put(DelegateActivity.F_ROUTER_REBOOT, SettingRouterRebootFragment.class);
        screens.put(DelegateActivity.F_RENAME_ROUTER, SettingRouterRenameFragment.class);
        screens.put(DelegateActivity.F_UNBIND_ACCOUNT, SettingUnBindAccountFragment.class);
        screens.put(DelegateActivity.F_WIFI_SETTINGS, SettingWifiFragment.class);
        screens.put(DelegateActivity.F_BIND_WX_ACCOUNT, SharedBindWxAccountFragment.class);
        screens.put(DelegateActivity.F_BIND_TO_WX_SUCCESS, SharedBindWxSuccessFragment.class);
        screens.put(DelegateActivity.F_CONFIRM_BINDING, SharedConfirmBindingFragment.class);
        screens.put(DelegateActivity.F_SHARED_NETWORK_NAME, SharedSetNameFragment.class);
        screens.put(DelegateActivity.F_SHARED_SETTING, SharedSettingFragment.class);
        screens.put(DelegateActivity.F_SHARED_WIFI, SharedWiFiFragment.class);
        screens.put(DelegateActivity.F_SEEK_LIMIT, SharedWifiSeekFragment.class);
        screens.put(DelegateActivity.F_WITHDRAW_TO_WX_FAIL, SharedWithdrawFailFragment.class);
        screens.put(DelegateActivity.F_WITHDRAW_TO_WX, SharedWithdrawInputFragment.class);
        screens.put(DelegateActivity.F_WITHDRAW_TO_WX_SUCCESS, SharedWithdrawSuccessFragment.class);
        screens.put(DelegateActivity.F_SIGN_IN_FOR_TREASURE, SignInForTreasureFailFragment.class);
        screens.put(DelegateActivity.F_SLEEP_ONTIME, SleepOnTimeFragment.class);
        screens.put(DelegateActivity.F_NETWORK_SPEED_TEST, SpeedMeasurementFragment.class);
        screens.put(DelegateActivity.F_STORAGE_MANAGE, StorageAndPhoneManageFragment.class);
        screens.put(DelegateActivity.F_STORAGE_SETTING, StorageSettingFragment.class);
        screens.put(DelegateActivity.F_TRANSFORM_LIST, StorageTransferListFragment.class);
        screens.put(DelegateActivity.F_DEVICE_ONLINE_REPORT, TerminalOnlineFragment.class);
        screens.put(DelegateActivity.F_FIRMWARE_ASSISTANT, UpgradeAssistantFragment.class);
        screens.put(DelegateActivity.F_GUEST_NETWORK, VistorSettingFrament.class);
        screens.put(DelegateActivity.F_WALLET, WalletFragment.class);
        screens.put(DelegateActivity.F_WALLET_NEW, WalletNewFragment.class);
        screens.put(DelegateActivity.F_WHITE_LIST, WhiteListFragment.class);
        screens.put(DelegateActivity.F_WIFI_REBOOT_ONTIME, WifiOnTimeRebootFragment.class);
        screens.put(DelegateActivity.F_WIFI_POWER, WifiPowerFragment.class);
        screens.put(DelegateActivity.F_WIRELESS_CHANNEL, WirelessChannelFragment.class);
        screens.put(DelegateActivity.F_WIRELESS_EXTEND, WirelessExpandFragment.class);
        // Each screen is tried on its own. Any Throwable, including an Error, is recorded and the
        // loop moves on, so one broken screen cannot hide the ones after it.
        for (Map.Entry<Integer, Class<? extends Fragment>> e : screens.entrySet()) {
            String name = e.getValue().getSimpleName();
            try {
                check(name, delegate(e.getKey(), extras.get(e.getKey())), e.getValue());
            } catch (Throwable t) {
                fail(name, t);
            }
        }
        // The message lists every recorded failure, one per line; when none were recorded, the
        // test passes.
        assertTrue(String.join("\n", failures), failures.isEmpty());
    }

    @Test
    public void otherScreensOpen() {
        // Screens that another screen pushes onto DelegateActivity's stack, with the arguments
        // their callers pass, and screens that nothing opens, in the same host.
        Map<Fragment, Bundle> screens = new LinkedHashMap<>();
        // The keys are fresh fragment instances, each handed as is to FragmentStackUtils below;
        // the value is the argument bundle, or null for screens opened with none.
        screens.put(new SettingGuideAdminFragment(), bundle("isFromFirstConfig", true));
        screens.put(new SettingSatRouterInfoFragment(), null);
        screens.put(new SettingSatRouterRenameFragment(), bundle("mac", "AA:BB:CC:DD:EE:01", "name", "sat"));
        screens.put(new SettingSatRouterRenameListFragment(), null);
        screens.put(new SettingsFragment(), null);
        screens.put(new StorageImageBrowseFragment(), bundle("files", new ArrayList<PhoneFile>(), "position", 0));
        screens.put(new StorageManageFragment(), null);
        screens.put(new TerminalOnlineChooseFragment(), null);
        screens.put(new TextSelectedFragment(), bundle("source", "WIFINAME", "content", "guest"));
        screens.put(new ToolsFragment(), null);
        screens.put(new TransferListFragment(), null);
        ApModel.AccessPoint upper = new ApModel.AccessPoint();
        upper.setSsid("dXBwZXI="); // "upper", Base64 as the router sends it
        // Only the first selection carries an access point; the second key is present but set to
        // null.
        screens.put(new UpperWifiConfirmFragment(), bundle("selected24gWifi", upper, "selected5gWifi", null));
        // DailyGainMoreFragment pushes it so; DailyGainActivity, its other caller, cannot start
        // (it registers on the event bus with no subscriber method).
        screens.put(new VerifySnCodeFragment(), bundle("showPageType", 2));
        screens.put(new VistorNetworkFrament(), null);
        screens.put(new WebViewFragment(), bundle(WebViewUtils2.LOAD_URL_KEY, "about:blank"));
        screens.put(new WhiteListChooseFragment(), null);
        screens.put(new WhiteListManageFragment(), bundle("offlineList", null));
        Client client = new Client();
        client.setMAC("11:22:33:44:55:66");
        client.setHOSTNAME("phone");
        screens.put(new WhiteSetFragment(), bundle("editClient", client));
        screens.put(new WlanGuideFragment(), null);
        // Each screen gets its own empty DelegateActivity (type -1, no bundle), and
        // replaceFragment puts the screen into R.id.rootView with its arguments. settle runs a
        // second time because the screen's own calls begin only after the fragment is added.
        for (Map.Entry<Fragment, Bundle> e : screens.entrySet()) {
            String name = e.getKey().getClass().getSimpleName();
            try {
                ActivityController<DelegateActivity> host = delegate(-1, null);
                FragmentStackUtils.replaceFragment(host.get(), R.id.rootView, e.getKey(), e.getValue());
                settle();
                check(name, host, e.getKey().getClass());
            } catch (Throwable t) {
                fail(name, t);
            }
        }
        // The web login, which AccountActivity opens for a page of the app's web view.
        Application app = RuntimeEnvironment.getApplication();
        try {
            // AccountActivity is expected to put WebViewLoginFragment on top when started with
            // these three extras; check then closes it the same way it closes the delegate hosts.
            check("WebViewLoginFragment", open(AccountActivity.class, new Intent(app, AccountActivity.class)
                    .putExtra("byWebview", true).putExtra("byCommunity", false).putExtra("url", "about:blank")), WebViewLoginFragment.class);
        } catch (Throwable t) {
            fail("WebViewLoginFragment", t);
        }
        // WeChat's callbacks, started with no payload as the SDK would on an empty answer.
        for (Class<? extends Activity> a : Arrays.asList(WXEntryActivity.class, WXPayEntryActivity.class)) {
            try {
                // No fragment is checked here: these activities pass as long as the trip from
                // create to destroy throws nothing.
                open(a, new Intent(app, a)).pause().stop().destroy();
            } catch (Throwable t) {
                fail(a.getSimpleName(), t);
            }
        }
        // The failures from the fragment loop, the web login and both WeChat activities are
        // reported together in this one assertion.
        assertTrue(String.join("\n", failures), failures.isEmpty());
    }

    /** The white-list edit screen shows the client, a removal can be saved, and a new name comes back to it. */
    @Test
    public void whiteListEditShowsTheClientAndTakesItsNewName() throws InterruptedException {
        // Unlike in otherScreensOpen, the IP is set, so the IP field can be compared below.
        Client client = new Client();
        client.setMAC("11:22:33:44:55:66");
        client.setHOSTNAME("phone");
        client.setIP("192.168.1.5");
        DelegateActivity host = delegate(-1, null).get();
        FragmentStackUtils.replaceFragment(host, R.id.rootView, new WhiteSetFragment(), bundle("editClient", client));
        settle();
        // The view is kept from this point on. After the naming screen returns, the name is read
        // from this same view, so the final assertion passes only if the new name reaches the view
        // that was covered rather than a rebuilt one.
        android.view.View page = FragmentStackUtils.getTopFragment(host).getView();
        assertEquals("192.168.1.5", ((TitleField) page.findViewById(R.id.tf_whitelist_ip_address)).getTextContent());
        // The click goes to the switch inside the removal SettingBar, not to the bar itself; the
        // change is expected to enable the action-bar button at once.
        page.findViewById(R.id.sb_remove_whitelist).findViewById(R.id.switchview).performClick();
        assertTrue(page.findViewById(R.id.tv_actionbar_right).isEnabled());
        Thread.sleep(260); // the app takes no second screen change within 250 ms (FragmentStackUtils)
        // Opens the naming screen on top of this one, in the same host.
        page.findViewById(R.id.sb_whitelist_name).performClick();
        settle();
        android.view.View naming = FragmentStackUtils.getTopFragment(host).getView();
        ((android.widget.EditText) naming.findViewById(R.id.edit_text_name)).setText("tablet");
        // Saving on the naming screen is expected to pop back to WhiteSetFragment and hand it the
        // new name.
        naming.findViewById(R.id.tv_actionbar_right).performClick();
        settle();
        assertTrue(FragmentStackUtils.getTopFragment(host) instanceof WhiteSetFragment);
        assertEquals("tablet", ((SettingBar) page.findViewById(R.id.sb_whitelist_name)).getDetailResult());
    }
}
