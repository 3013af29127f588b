/*
 * These Robolectric tests drive MainActivity through flows that cross between the router Home tab
 * and the Tools tab. They run against the shared RouterStandIn singleton and borrow static helpers
 * from AccountJobsTest and the other job tests. Each test first sets shared static state: a stored
 * login, a router outage, cloud devices, popups or the device pages' signal. It then opens Main
 * and runs the main looper with waitFor and pause until the screen reaches the expected state.
 * tearDown undoes that shared state after every test, and order and touch read the drag list's
 * order and feed it synthetic touches.
 */
package com.quarinor.zlapp;

import static com.quarinor.zlapp.AccountJobsTest.open;
import static com.quarinor.zlapp.AccountJobsTest.page;
import static com.quarinor.zlapp.AccountJobsTest.pause;
import static com.quarinor.zlapp.AccountJobsTest.tab;
import static com.quarinor.zlapp.AccountJobsTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.location.LocationManager;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;

import com.quarinor.cloud.soho.router.HomeNetwork;
import com.quarinor.cloud.soho.router.R;
import com.quarinor.standins.BusinessStandIn;
import com.quarinor.standins.RouterCloudStandIn;
import com.quarinor.standins.RouterDevicePages;
import com.quarinor.standins.RouterStandIn;
import com.quarinor.zlapp.activities.MainActivity;
import com.quarinor.zlapp.activities.RouterFirstConfigActivity;
import com.quarinor.zlapp.configs.RouterSession;
import com.quarinor.zlapp.manager.CrashManager;
import com.quarinor.zlapp.models.custom.FunctionModule;
import com.quarinor.zlapp.utils.FragmentStackUtils;
import com.quarinor.zlapp.views.DragListView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/** The jobs between the router Home screen and the Tools tab, against the router stand-in. */
@RunWith(RobolectricTestRunner.class)
public class ToolsHomeJobsTest {

    /**
     * RouterStandIn.get() hands every test the same instance, so an outage or restored defaults
     * set here stay in place for later tests unless tearDown undoes them.
     */
    final RouterStandIn router = RouterStandIn.get();

    @After
    public void tearDown() {
        // AccountJobsTest's own teardown runs first. Then goDown(0) ends any outage left by the
        // retry test, setUpHome puts back the configured router after restoreDefaults, and the
        // signal, popups and cloud devices set by the popup test are reset.
        new AccountJobsTest().tearDown();
        router.goDown(0);
        router.setUpHome();
        RouterDevicePages.settings().signal = "OFF";
        BusinessStandIn.popups.clear();
        RouterCloudStandIn.DEVICES.clear();
    }

    @Test
    public void toolsRetryReconnectsTheRouterThatWasDown() {
        HomeNetwork.storedLogin();
        router.goDown(600_000); // the router does not answer when the app starts
        MainActivity main = open(MainActivity.class, null);
        tab(main, 1);
        View tools = page(main, 1).getView();
        View failed = tools.findViewById(R.id.ll_load_failed);
        waitFor(failed::isShown);
        assertTrue("load failed shown", failed.isShown());
        // The failure panel must show exactly these two texts in this order: the message first,
        // then the retry button's label.
        assertEquals(java.util.Arrays.asList("工具加载失败", "重试"), StorageJobsTest.texts(failed));

        router.goDown(0); // back up: the user taps retry on the Tools tab, Home reconnects and logs in
        // The request count before the tap lets since() look only at requests made from the retry
        // onward.
        int received = router.received.size();
        tools.findViewById(R.id.bt_retry).performClick();
        RouterCloudJobsTest.atRouter(main);
        View grid = tools.findViewById(R.id.router_tools_grid_view);
        waitFor(grid::isShown);
        assertTrue("tools shown", grid.isShown());
        assertFalse(failed.isShown());
        // After the reload the failure panel is hidden, and the retry label appears nowhere in the
        // Tools page's view tree.
        assertFalse(StorageJobsTest.texts(tools).contains("重试"));
        String asked = RouterSystemJobsTest.since(router.received, received).toString();
        // The assertion message is the list of new requests, so a failure shows what the router
        // was actually asked.
        assertTrue(asked, asked.contains("login.asp") && asked.contains("parameterlist.asp"));
    }

    @Test
    public void skippingTheNewRoutersGuideGoesBackToHome() {
        HomeNetwork.storedLogin();
        router.restoreDefaults(); // a new router: Home's login flow opens its first configuration
        HomeNetwork.wifi(RouterStandIn.FACTORY_SSID, RouterStandIn.BSSID); // the phone is on its open Wi-Fi
        Application app = RuntimeEnvironment.getApplication(); // the scan needs location
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        MainActivity main = open(MainActivity.class, null);
        tab(main, 1); // the user looks at the Tools tab meanwhile
        // peekNextStartedActivity waits for the intent without consuming it, so
        // getNextStartedActivity below can still take it.
        waitFor(() -> shadowOf(main).peekNextStartedActivity() != null);
        // The host's main looper cannot run the nested Looper.loop() of CrashManager: count it as installed.
        ReflectionHelpers.setStaticField(CrashManager.class, "installed", true);
        // The setup activity is built from the intent Home started, so it gets whatever extras
        // Home put on it.
        RouterFirstConfigActivity setup = Robolectric.buildActivity(RouterFirstConfigActivity.class,
                shadowOf(main).getNextStartedActivity()).setup().get(); // left open: its CrashManager quits on destroy
        HomeNetwork.scanDone();
        // The scan result must reach the setup screen, shown as the factory SSID, before the
        // configure button is clicked.
        waitFor(() -> RouterCloudJobsTest.texts(setup.getWindow().getDecorView()).contains(RouterStandIn.FACTORY_SSID));
        setup.findViewById(R.id.bt_config_instantly).performClick();
        waitFor(() -> FragmentStackUtils.getTopFragment(setup).getView().findViewById(R.id.tv_network_type) != null);
        pause();
        FragmentStackUtils.getTopFragment(setup).getView().findViewById(R.id.tv_actionbar_right).performClick(); // skip
        // The skip opens a confirmation dialog, and its confirm button is what finishes the setup
        // activity.
        ShadowDialog.getLatestDialog().findViewById(R.id.bt_sure).performClick();
        waitFor(setup::isFinishing);
        assertTrue(setup.isFinishing());
        // Page 0 of the vp ViewPager is Home.
        assertEquals(0, ((ViewPager) main.findViewById(R.id.vp)).getCurrentItem()); // Main shows Home again
    }

    @Test
    public void afterTheBindCheckHomeShowsTheNewPopups() {
        // The device is keyed by the upper-case MAC in DEVICES. Its uid list holds the stored
        // login's uid, so the cloud reports the router as bound to this account.
        RouterCloudStandIn.Device bound = new RouterCloudStandIn.Device(router.mac); // bound to this account: no bind dialog
        bound.uids.add(HomeNetwork.storedLogin().getUid());
        RouterCloudStandIn.DEVICES.put(router.mac.toUpperCase(), bound);
        RouterDevicePages.settings().signal = "ON";
        // The popup's icon URL is the path where BusinessStandIn serves a generated PNG, so the
        // dialog has an image it can load.
        BusinessStandIn.popups.add(BusinessStandIn.map("id", 1, "popId", "p1", "title", "会员特权上线", "content",
                "签到即可领取", "buttonWords", "去看看", "clickActionType", 1, "clickActionFuncId", "FUNC_4",
                "popFrequencyType", 1, "showTemplate", 0, "weight", 1,
                "popIconUrl", BusinessStandIn.serve("/popup/p1.png", BusinessStandIn.png(0xffaa00))));
        MainActivity main = RouterCloudJobsTest.atRouter(open(MainActivity.class, null));
        RouterCloudJobsTest.tile(main, FunctionModule.FunctionType.HealthSaving); // the user looks at health saving (on)
        AccountJobsTest.follow(main);
        waitFor(() -> RouterSession.getInstance().isWifiChanged());
        tab(main, 0); // back on Home

        AccountJobsTest.loginToMain("13800000000", "secret1"); // the user signs in again: Home checks the binding
        // The title view comes from the com.selleria.photo R class. The wait ends once the latest
        // dialog's title equals the popup's title.
        waitFor(() -> BusinessJobsTest.dialogText(com.selleria.photo.R.id.title).equals("会员特权上线"));
        assertEquals("会员特权上线", BusinessJobsTest.dialogText(com.selleria.photo.R.id.title));
        // The popup must come from a request made to the popups list endpoint.
        assertTrue(BusinessJobsTest.received("/Service/Popups/getPopupsInfoList"));
    }

    @Test
    public void aLongPressLetGoDoesNotTurnTheNextSwipeIntoADrag() {
        MainActivity main = RouterCloudJobsTest.atHome();
        tab(main, 1);
        View tools = page(main, 1).getView();
        waitFor(() -> tools.findViewById(R.id.router_tools_grid_view).isShown());
        tools.findViewById(R.id.tv_tools_sort).performClick(); // the tools' order editor
        waitFor(() -> main.findViewById(R.id.tools_drag_view).isShown());
        // The guide's button is clicked only when it is shown, so the test works whether or not
        // the guide appears.
        if (main.findViewById(R.id.iv_guide_finish).isShown()) {
            main.findViewById(R.id.iv_guide_finish).performClick(); // the guide's "got it"
        }
        DragListView list = main.findViewById(R.id.drag_list_view);
        // More than three children means rows 0 to 2 exist for the hold and the swipe.
        waitFor(() -> list.getChildCount() > 3);
        List<FunctionModule.FunctionType> order = order(list);
        int row = list.getChildAt(0).getHeight();
        int x = list.getWidth() / 3; // on the tool's name, away from its sort handle
        touch(list, MotionEvent.ACTION_DOWN, x, row / 2);
        // idleFor advances the main looper's clock by 600 ms between DOWN and UP, so any
        // long-press timer posted on DOWN becomes due.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600)); // held on the first tool
        touch(list, MotionEvent.ACTION_UP, x, row / 2); // and let go without moving
        touch(list, MotionEvent.ACTION_DOWN, x, row + row / 2); // then a plain swipe from the second tool down
        touch(list, MotionEvent.ACTION_MOVE, x, 2 * row + row / 2);
        touch(list, MotionEvent.ACTION_UP, x, 2 * row + row / 2);
        pause();
        assertEquals(order, order(list)); // the tools keep their order
    }

    private static List<FunctionModule.FunctionType> order(DragListView list) {
        List<FunctionModule.FunctionType> types = new ArrayList<>();
        // Footer rows are left out of the count, so each position read is cast to a
        // FunctionModule.
        for (int i = 0; i < list.getCount() - list.getFooterViewsCount(); i++) {
            types.add(((FunctionModule) list.getItemAtPosition(i)).getType());
        }
        return types;
    }

    private static void touch(View view, int action, int x, int y) {
        long now = SystemClock.uptimeMillis();
        // Each event gets the current uptime as both its down time and its event time, with meta
        // state 0.
        MotionEvent event = MotionEvent.obtain(now, now, action, x, y, 0);
        view.dispatchTouchEvent(event);
        // The event goes back to MotionEvent's pool after dispatch and is not used again.
        event.recycle();
    }
}
