/*
 * Drives the Daily Gain screen under Robolectric against RouterStandIn, RouterCloudStandIn,
 * SnCheckStandIn and SambaStandIn, checking both what the screens show and what those classes
 * recorded. setUp joins the home network, sets the session's router host to RouterStandIn.GATEWAY
 * and marks the disk mounted. close undoes the per-test state. One test reaches the screen from
 * the Tools tile through fromTile and asks for the device code. The other signs in, binds the
 * router through the cloud API, opens the screen directly through open and follows the format flow
 * until the disk is read again. extraTile is package-visible because GameJobsTest clicks its own
 * tile with it.
 */
package com.quarinor.zlapp;

import static com.quarinor.zlapp.StorageJobsTest.await;
import static com.quarinor.zlapp.StorageJobsTest.texts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.quarinor.cloud.soho.router.HomeNetwork;
import com.quarinor.cloud.soho.router.R;
import com.quarinor.standins.RouterCloudStandIn;
import com.quarinor.standins.RouterDiskPages;
import com.quarinor.standins.RouterStandIn;
import com.quarinor.standins.SambaStandIn;
import com.quarinor.standins.SnCheckStandIn;
import com.quarinor.zlapp.activities.DailyGainActivity;
import com.quarinor.zlapp.activities.MainActivity;
import com.quarinor.zlapp.adapter.FunctionModuleAdapter2;
import com.quarinor.zlapp.fragments.DailyGainMoreFragment;
import com.quarinor.zlapp.models.custom.FunctionModule;
import com.quarinor.zlapp.configs.RouterSession;
import com.quarinor.zlapp.fragments.DailyGainDiskFragment;
import com.quarinor.zlapp.fragments.DailyGainGuideFormatFragment;
import com.quarinor.zlapp.manager.CloudApiClient;
import com.quarinor.zlapp.models.cloudv1.CloudV1BindDevice;
import com.quarinor.zlapp.models.router.SettingRouterInfoGetModel;
import com.quarinor.zlapp.utils.AppPreferences;
import com.quarinor.zlapp.utils.FragmentStackUtils;
import com.quarinor.zlapp.utils.JsonUtils2;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.nio.file.Files;
import java.util.concurrent.atomic.AtomicBoolean;

/** Daily Gain (the Tools tile's DailyGainActivity): the refused serial check, and a disk formatted through its screens. */
@RunWith(RobolectricTestRunner.class)
public class DailyGainJobsTest {

    /**
     * Set only by open, so it stays null in a test that starts from the tile; close then leaves
     * that activity to AccountJobsTest's teardown.
     */
    private ActivityController<DailyGainActivity> screen;

    @Before
    public void setUp() {
        // Joins the home network before the session host is set, so the app sees itself at home
        // when a screen starts.
        HomeNetwork.join();
        RouterSession.getInstance().setRouterHost(RouterStandIn.GATEWAY);
        // Every test starts with a mounted disk; the format test needs it so the disk list has a
        // row to select.
        RouterStandIn.get().state.put(RouterDiskPages.MOUNTED, true);
    }

    @After
    public void close() {
        // Only the format test puts a capacity in, and it is removed here so later tests start
        // without it.
        RouterStandIn.get().state.remove(RouterDiskPages.CAPACITY);
        if (screen != null) {
            // The controller is walked back through pause, stop and destroy in lifecycle order
            // before the shared teardown runs.
            screen.pause().stop().destroy();
        }
        // Reuses the account tests' teardown for signed-in state and open screens, then empties
        // the bound-device map that fromTile fills.
        new AccountJobsTest().tearDown();
        RouterCloudStandIn.DEVICES.clear();
    }

    @Test
    public void serialCheckIsRefused() throws Exception {
        DailyGainActivity activity = fromTile(); // the router's serial known: the introduction, then More, My device code
        // The null check comes first because iv_right is absent until the introduction's layout is
        // in place; isShown also needs its parents visible.
        SharedJobs.until("the introduction", () -> activity.findViewById(R.id.iv_right) != null && activity.findViewById(R.id.iv_right).isShown());
        activity.findViewById(R.id.iv_right).performClick();
        // The right-hand button opens a popup window rather than a dialog, so the list is read
        // from the application shadow's latest popup.
        ListView options = shadowOf(org.robolectric.RuntimeEnvironment.getApplication()).getLatestPopupWindow()
                .getContentView().findViewById(R.id.lv_options);
        options.performItemClick(null, 1, 1); // 更多
        await(() -> FragmentStackUtils.getTopFragment(activity) instanceof DailyGainMoreFragment);
        // The log size is taken before the click, so LOG.get(asked) below reads the request this
        // click sent and not one from an earlier step.
        int asked = SnCheckStandIn.LOG.size();
        Thread.sleep(300); // the app takes no second screen change within 250 ms (FragmentStackUtils)
        FragmentStackUtils.getTopFragment(activity).getView().findViewById(R.id.sb_my_device_code).performClick();
        // The expected text comes from the app's resources, so the check matches whatever the
        // resource holds.
        String refused = activity.getString(R.string.tip_load_fail_and_try_later);
        // until waits for the toast; the assertEquals after it repeats the check so a mismatch
        // fails with both texts shown.
        SharedJobs.until("refusal", () -> refused.equals(AccountJobsTest.toast()));
        assertEquals(refused, AccountJobsTest.toast());
        String request = SnCheckStandIn.LOG.get(asked);
        // The refused request must still have gone to the check path and carried both the router's
        // serial number and its BSSID.
        assertTrue(request, request.startsWith("/K3SN/check/K3Check") && request.contains(RouterStandIn.get().serialNumber)
                && request.contains(RouterStandIn.BSSID));
        // After the refusal, the router must never have been sent a serial number to store.
        assertFalse(RouterStandIn.get().received.toString().contains("setSerialNumber.asp"));
    }

    @Test
    public void formatTheDiskThroughTheScreens() throws Exception {
        // A new phone per run keeps this account apart from those other tests create.
        String phone = AccountJobsTest.newPhone(); // signed in, the router bound to the account
        AccountJobsTest.ACCOUNTS.addAccount(phone, "secret1");
        AccountJobsTest.loginToMain(phone, "secret1");
        AtomicBoolean bound = new AtomicBoolean();
        // Binds the router's BSSID to the new account with its access token. A failure leaves
        // bound false, so the await below does not pass.
        CloudApiClient.requestBindDevice(JsonUtils2.toStringMap(new CloudV1BindDevice.Request("", RouterStandIn.BSSID)),
                AppPreferences.getInstance().getAccessToken(), new CloudApiClient.RequestCallback() {
                    @Override
                    public void onRequestOK(Object object) {
                        bound.set(true);
                    }

                    @Override
                    public void onRequestFail(boolean noNetwork) {
                    }
                });
        await(bound::get);
        // A file on the shared disk before formatting; its absence afterwards shows that the
        // format reached the disk.
        File old = new File(SambaStandIn.disk(), "old.txt");
        Files.write(old.toPath(), "old data".getBytes());
        // 100L << 30 is 100 × 1073741824 = 107374182400 bytes, which the disk screen later shows
        // as 100.00GB.
        RouterStandIn.get().state.put(RouterDiskPages.CAPACITY, 100L << 30); // a 100 GB disk: under the 200 GB the plan needs
        // Switch 0 makes the screen offer the join button; the last assertion expects it at 1
        // after the format.
        RouterStandIn.get().state.put(RouterDiskPages.SWITCH, 0);

        DailyGainActivity activity = open("HR12024A0B1C2D3");
        await(() -> activity.findViewById(R.id.iv_right).isShown()); // the switch read: off, the plan offered
        // Joining with a disk under the size the plan needs leads to the format guide instead of
        // the disk screen.
        activity.findViewById(R.id.btn_daily_gain_join).performClick();
        await(() -> FragmentStackUtils.getTopFragment(activity) instanceof DailyGainGuideFormatFragment);
        // Formatting starts only after the confirmation dialog's sure button is clicked.
        activity.findViewById(R.id.btn_format_immediately).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.bt_sure).performClick();
        // The disk list has loaded once the disk's name appears somewhere in the window's text.
        await(() -> texts(activity.getWindow().getDecorView()).contains(SambaStandIn.DISK));
        ListView disks = activity.findViewById(R.id.lv_white_list);
        // getView with no recycled row builds a fresh row, and clicking its checkbox marks disk 0
        // as chosen in the adapter.
        disks.getAdapter().getView(0, null, disks).findViewById(R.id.rl_disk_list_checkbox).performClick();
        activity.findViewById(R.id.btn_disk_format_bottom).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.bt_sure).performClick();
        // Waiting for a non-empty size text as well as the fragment ensures the disk was read
        // again after the format.
        await(() -> FragmentStackUtils.getTopFragment(activity) instanceof DailyGainDiskFragment
                && ((TextView) activity.findViewById(R.id.tv_disk_size)).getText().length() > 0); // formatted: the disk read again
        assertFalse(old.exists());
        // The router must have received the format request, recorded as FORMATTING set to 1.
        assertEquals(1, RouterStandIn.get().state.get(RouterDiskPages.FORMATTING));
        // Nothing used on a disk of 100 GB after the format.
        assertEquals("已使用 0.00GB/100.00GB", ((TextView) activity.findViewById(R.id.tv_disk_size)).getText().toString());
        assertEquals(1, RouterStandIn.get().state.get(RouterDiskPages.SWITCH));
    }

    /** At home, the router bound to the signed-in account (Daily Gain takes it only then), the Tools tile clicked. */
    private static DailyGainActivity fromTile() throws InterruptedException {
        // The device is keyed by the MAC in upper case and lists the stored login's uid, so the
        // router counts as bound to the signed-in account.
        RouterStandIn router = RouterStandIn.get();
        RouterCloudStandIn.DEVICES.clear();
        RouterCloudStandIn.Device device = new RouterCloudStandIn.Device(router.mac);
        device.uids.add(HomeNetwork.storedLogin().getUid());
        RouterCloudStandIn.DEVICES.put(router.mac.toUpperCase(), device);
        // Reaches the main screen at home, clicks the Daily Gain tile, waits until an activity
        // start is queued, and has AccountJobsTest.follow open it.
        MainActivity main = RouterCloudJobsTest.atHome();
        extraTile(main, FunctionModule.FunctionType.DailyGain);
        SharedJobs.until("Daily Gain", () -> shadowOf(main).peekNextStartedActivity() != null);
        return AccountJobsTest.follow(main);
    }

    /** Clicks the Tools tab's tile of this type in the row above the router's tools (Daily Gain, game acceleration). */
    static void extraTile(MainActivity main, FunctionModule.FunctionType type) throws InterruptedException {
        // Tab 1 is the Tools tab; its page's extend_tools_grid_view holds the extra tiles.
        AccountJobsTest.tab(main, 1);
        android.widget.GridView grid = AccountJobsTest.page(main, 1).getView().findViewById(R.id.extend_tools_grid_view);
        FunctionModuleAdapter2 tiles = (FunctionModuleAdapter2) grid.getAdapter();
        // indexOfType is negative while the tile is absent, so the wait needs both that the tile
        // exists and that it is enabled before the click.
        SharedJobs.until(type + " tile", () -> tiles.indexOfType(type) >= 0 && ((FunctionModule) tiles.getItem(tiles.indexOfType(type))).isEnable());
        int index = tiles.indexOfType(type);
        // Position and id are both the tile's index, as the grid's item click listener gets them.
        grid.performItemClick(null, index, index);
    }

    /** The Daily Gain screen, as the Tools tile opens it (its join needs the local mode that the tile is never enabled in), for a router with this serial number. */
    private DailyGainActivity open(String serial) {
        // Puts the MAC and serial into RouterSession, where the screen reads router info when it
        // is built directly instead of from the tile.
        SettingRouterInfoGetModel.ResponseBean info = new SettingRouterInfoGetModel.ResponseBean();
        info.setMAC(RouterStandIn.BSSID);
        info.setSerialNumber(serial);
        RouterSession.getInstance().setRouterInfo(info);
        // setup runs the create, start and resume steps, and the controller is kept so close can
        // destroy it.
        screen = Robolectric.buildActivity(DailyGainActivity.class).setup();
        return screen.get();
    }
}
