/*
 * Drives the app's screens under Robolectric to bind a router to the signed-in account, see and
 * end that binding, and manage the bound router over the cloud relay, then checks what
 * RouterCloudStandIn and RouterStandIn recorded. The static helpers are also called from
 * RouterSystemJobsTest, and they expect a set order: atHome stores a login and opens MainActivity,
 * atRouter finishes the admin login that Home starts, and only with RouterSession ready do the
 * tests click Tools tiles through tile. setUp removes every binding so each test registers its
 * own, and tearDown reuses AccountJobsTest's cleanup.
 */
package com.quarinor.zlapp;

import static com.quarinor.zlapp.AccountJobsTest.open;
import static com.quarinor.zlapp.AccountJobsTest.page;
import static com.quarinor.zlapp.AccountJobsTest.tab;
import static com.quarinor.zlapp.AccountJobsTest.text;
import static com.quarinor.zlapp.AccountJobsTest.toast;
import static com.quarinor.zlapp.AccountJobsTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;

import com.quarinor.cloud.soho.router.HomeNetwork;
import com.quarinor.cloud.soho.router.R;
import com.quarinor.standins.RouterCloudStandIn;
import com.quarinor.standins.RouterStandIn;
import com.quarinor.zlapp.activities.DelegateActivity;
import com.quarinor.zlapp.activities.MainActivity;
import com.quarinor.zlapp.adapter.FunctionModuleAdapter;
import com.quarinor.zlapp.configs.RouterSession;
import com.quarinor.zlapp.enums.RouterNetMode;
import com.quarinor.zlapp.views.XListView;
import com.quarinor.zlapp.models.custom.FunctionModule;
import com.quarinor.zlapp.utils.AppPreferences;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.time.Duration;

/**
 * The router-cloud jobs against the router cloud's stand-in and the router stand-in: bind the
 * router to the account, see and end the binding, and manage the bound router from away.
 */
@RunWith(RobolectricTestRunner.class)
public class RouterCloudJobsTest {

    /**
     * The router whose mac, model and adminPassword the tests read; tests that change
     * adminPassword put the previous value back at their end.
     */
    final RouterStandIn router = RouterStandIn.get();

    @Before
    public void setUp() {
        // A test that needs a bound router puts its own Device into DEVICES after this.
        RouterCloudStandIn.DEVICES.clear(); // each test starts with no router bound
    }

    @After
    public void tearDown() {
        // A new AccountJobsTest instance runs that class's tearDown, so both classes share one
        // cleanup path.
        new AccountJobsTest().tearDown();
    }

    /** Signed in, at home, the router logged in on the admin login page that Home opens. */
    public static MainActivity atHome() {
        // storedLogin comes before the activity is built, so Home opens signed in.
        HomeNetwork.storedLogin();
        return atRouter(open(MainActivity.class, null));
    }

    /** Logs in to the router on the admin login page that Home opens. */
    public static MainActivity atRouter(MainActivity main) {
        // Home's router check takes longer on a busy machine: wait up to three rounds for its login page.
        for (int round = 0; round < 3 && shadowOf(main).peekNextStartedActivity() == null; round++) {
            // Each round is one AccountJobsTest.waitFor; the loop ends as soon as a started
            // activity is queued, or after three rounds.
            waitFor(() -> shadowOf(main).peekNextStartedActivity() != null);
        }
        // follow opens the activity that MainActivity started, here the admin login page with its
        // et_content password field.
        DelegateActivity login = AccountJobsTest.follow(main);
        ((EditText) login.findViewById(R.id.et_content)).setText(RouterStandIn.get().adminPassword);
        login.findViewById(R.id.bt_login).performClick();
        // The login answer arrives after the click returns, so readiness is polled first and then
        // asserted, which fails the test if it never became ready.
        waitFor(() -> RouterSession.getInstance().isReady());
        assertTrue("router ready", RouterSession.getInstance().isReady());
        return main;
    }

    static String dialogText() {
        // Returns an empty string when no dialog was ever shown, the latest is no longer showing,
        // or it has no tv_content, so callers can compare with equals inside waitFor without a
        // null check.
        Dialog dialog = ShadowDialog.getLatestDialog();
        TextView content = dialog == null || !dialog.isShowing() ? null : dialog.findViewById(R.id.tv_content);
        return content == null ? "" : content.getText().toString();
    }

    /** Clicks the Tools tab's tile of this type. */
    public static void tile(MainActivity main, FunctionModule.FunctionType type) {
        tab(main, 1);
        // Page 1 is the Tools tab just selected; its grid's adapter is filled in asynchronously,
        // so the tile's index is polled until it is zero or more.
        GridView grid = page(main, 1).getView().findViewById(R.id.router_tools_grid_view);
        waitFor(() -> ((FunctionModuleAdapter) grid.getAdapter()).indexOfType(type) >= 0);
        int index = ((FunctionModuleAdapter) grid.getAdapter()).indexOfType(type);
        // No view is passed; the adapter index serves as both position and id.
        grid.performItemClick(null, index, index);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600)); // the tiles take clicks again after 500 ms
    }

    @Test
    public void bindTheRouterFromTheToolsTile() {
        MainActivity main = atHome();
        tile(main, FunctionModule.FunctionType.BindRouter);
        // For a router bound to no account, the BindRouter tile shows a confirm dialog whose text
        // is the bind_manager string.
        waitFor(() -> dialogText().equals(text(R.string.bind_manager)));
        assertEquals(text(R.string.bind_manager), dialogText());
        ShadowDialog.getLatestDialog().findViewById(R.id.bt_sure).performClick();
        waitFor(() -> "路由器绑定成功".equals(toast()));
        assertEquals("路由器绑定成功", toast());
        // The binding is looked up by the router's MAC; its first uid must be the signed-in
        // account's and its model the router's.
        RouterCloudStandIn.Device device = RouterCloudStandIn.device(router.mac);
        assertEquals(AppPreferences.getInstance().getUid(), device.uids.get(0));
        assertEquals(router.model, device.model);
    }

    @Test
    public void bindTheRouterFromHomesBindDialog() {
        MainActivity main = atHome();
        // A new phone number gives an account bound to nothing; signing in with it while at home
        // makes Home show the bind_tip dialog.
        String phone = AccountJobsTest.newPhone();
        AccountJobsTest.ACCOUNTS.addAccount(phone, "secret1");
        AccountJobsTest.loginToMain(phone, "secret1"); // at home, the user signs in with another account
        waitFor(() -> dialogText().equals(text(R.string.bind_tip)));
        assertEquals(text(R.string.bind_tip), dialogText());
        ShadowDialog.getLatestDialog().findViewById(R.id.bt_sure).performClick();
        waitFor(() -> "路由器绑定成功".equals(toast()));
        assertEquals("路由器绑定成功", toast());
        RouterCloudStandIn.Device device = RouterCloudStandIn.device(router.mac);
        // The binding goes to the account signed in last, not to the login that atHome stored.
        assertEquals(AccountJobsTest.ACCOUNTS.accounts.get(phone).uid, device.uids.get(0));
    }

    @Test
    public void seeTheBoundAccountAndUnbindIt() {
        // Bound to the stored login's uid before Home opens, so the BindRouter tile leads to the
        // unbind page instead of the bind dialog.
        RouterCloudStandIn.Device bound = new RouterCloudStandIn.Device(router.mac);
        bound.uids.add(HomeNetwork.storedLogin().getUid());
        // DEVICES is keyed by the upper-case MAC, as the other tests that register a binding also
        // do.
        RouterCloudStandIn.DEVICES.put(router.mac.toUpperCase(), bound);
        MainActivity main = atHome();
        tile(main, FunctionModule.FunctionType.BindRouter); // bound to this account: the unbind page
        // Both the page's start and the tile's new name are awaited before follow opens the page.
        waitFor(() -> shadowOf(main).peekNextStartedActivity() != null);
        waitFor(() -> texts(main.getWindow().getDecorView()).contains(text(R.string.main_unbind_router)));
        assertTrue(texts(main.getWindow().getDecorView()).contains(text(R.string.main_unbind_router))); // the tile's name follows
        DelegateActivity page = AccountJobsTest.follow(main);
        TextView account = page.findViewById(R.id.tv_binded_account);
        waitFor(() -> account.isShown() && account.getText().length() > 0);
        // For a router bound to the signed-in account, the account field reads
        // already_bind_account_self.
        assertEquals(text(R.string.already_bind_account_self), account.getText().toString());
        page.findViewById(R.id.bt_unbind).performClick();
        // The unbind button shows a confirm dialog; its bt_sure sends the unbind.
        ShadowDialog.getLatestDialog().findViewById(R.id.bt_sure).performClick();
        // Unbound: the page goes back, and the tile offers binding again.
        waitFor(() -> bound.uids.isEmpty() && texts(main.getWindow().getDecorView()).contains(text(R.string.main_bind_router)));
        // The test still holds the same Device, so unbinding shows as its uids list becoming
        // empty.
        assertTrue(bound.uids.isEmpty());
        assertTrue(texts(main.getWindow().getDecorView()).contains(text(R.string.main_bind_router)));
    }

    /** Off the router's Wi-Fi: the phone is on mobile data. */
    static void onMobileData() {
        // Clearing Wi-Fi and then reporting a connected mobile network makes Home treat the router
        // as away; manageTheBoundRouterFromAway asserts the REMOTE mode this leads to.
        HomeNetwork.wifi(null, null);
        ConnectivityManager connectivity = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(connectivity).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_MOBILE, 0, true, NetworkInfo.State.CONNECTED));
    }

    @Test
    public void manageTheBoundRouterFromAway() {
        AppPreferences preferences = HomeNetwork.storedLogin();
        RouterCloudStandIn.Device bound = new RouterCloudStandIn.Device(router.mac);
        bound.uids.add(preferences.getUid());
        RouterCloudStandIn.DEVICES.put(router.mac.toUpperCase(), bound);
        onMobileData();
        // Both log sizes are taken before Home opens, so since looks only at requests this test
        // caused.
        int logged = RouterCloudStandIn.LOG.size();
        int received = router.received.size();

        // The bound router comes from the cloud; its admin login goes through the relay.
        MainActivity main = atRouter(open(MainActivity.class, null));
        // With the router bound and the phone off its Wi-Fi, the session's current router must be
        // in REMOTE mode.
        assertEquals(RouterNetMode.REMOTE, RouterSession.getInstance().getCurrentRouter().getMode());
        // Phone-Anna appears once Home's client list has been read through the relay.
        waitFor(() -> texts(main.getWindow().getDecorView()).contains("Phone-Anna"));
        String relayed = RouterSystemJobsTest.since(RouterCloudStandIn.LOG, logged).toString();
        // Each relayed request is logged as relay, then the MAC, then the page; login and device
        // list must both have gone that way, and the router itself must have received
        // devicelist.asp.
        assertTrue(relayed, relayed.contains("relay " + router.mac + " login.asp") && relayed.contains("relay " + router.mac + " devicelist.asp"));
        assertTrue(RouterSystemJobsTest.since(router.received, received).toString().contains("devicelist.asp"));

        // Rename a device from away: the client page, its name page, save.
        XListView clients = main.findViewById(R.id.lv_client_list);
        // Clicking the row at position 1 opens that client's page; the MAC checked below is the
        // one it renames.
        clients.performItemClick(null, 1, 1);
        DelegateActivity client = AccountJobsTest.follow(main);
        client.findViewById(R.id.sb_name).performClick();
        // pause lets the name page come up before top reads it.
        AccountJobsTest.pause();
        View name = AccountJobsTest.top(client).getView();
        ((EditText) name.findViewById(R.id.edit_text_name)).setText("AnnaPhone");
        // The name page's right button saves the new name; the client page's own right button,
        // clicked next, sends it.
        name.findViewById(R.id.tv_actionbar_right).performClick();
        AccountJobsTest.pause();
        AccountJobsTest.top(client).getView().findViewById(R.id.tv_actionbar_right).performClick();
        // The rename reaches the router's client record, and the cloud log shows it went as a
        // relayed MACConfig.asp set for that MAC.
        waitFor(() -> "AnnaPhone".equals(router.client("A4:50:46:10:20:31").rename));
        assertEquals("AnnaPhone", router.client("A4:50:46:10:20:31").rename);
        assertTrue(RouterCloudStandIn.LOG.toString().contains("relay " + router.mac + " MACConfig.asp?action=set&MAC=A4:50:46:10:20:31"));
    }

    @Test
    public void resetTheBoundRoutersAdminPasswordFromAway() {
        AppPreferences preferences = HomeNetwork.storedLogin();
        RouterCloudStandIn.Device bound = new RouterCloudStandIn.Device(router.mac);
        bound.uids.add(preferences.getUid());
        RouterCloudStandIn.DEVICES.put(router.mac.toUpperCase(), bound);
        onMobileData();
        // Kept so the password can be put back at the end for later tests that log in with it.
        String old = router.adminPassword;
        MainActivity main = atRouter(open(MainActivity.class, null));

        // From away the bound router's admin password is reset: only the new one is asked for.
        tile(main, FunctionModule.FunctionType.RouterSetting);
        waitFor(() -> shadowOf(main).peekNextStartedActivity() != null);
        DelegateActivity settings = AccountJobsTest.follow(main);
        AccountJobsTest.pause();
        settings.findViewById(R.id.sb_admin_pwd).performClick();
        AccountJobsTest.pause();
        View page = AccountJobsTest.top(settings).getView();
        // Away from home the original-password field is GONE, so only the new password is typed.
        assertEquals(View.GONE, page.findViewById(R.id.tf_original_password).getVisibility());
        // ScreenViews.first finds the first EditText inside the tf_new_password field.
        com.quarinor.cloud.soho.router.ScreenViews.first(page.findViewById(R.id.tf_new_password), EditText.class).setText("Castle2024x");
        page.findViewById(R.id.tv_actionbar_right).performClick();
        // The save goes through the relay, so the test waits until the router's password has
        // changed.
        waitFor(() -> "Castle2024x".equals(router.adminPassword));
        assertEquals("Castle2024x", router.adminPassword);
        router.adminPassword = old;
    }

    /**
     * Walks the view tree depth first, appending each shown TextView's text followed by "|": a
     * shown title "Home" over a shown "Tools" gives "Home|Tools|". Since isShown also checks
     * ancestors, views under a hidden parent add nothing; callers test the result with contains.
     */
    static String texts(android.view.View view) {
        StringBuilder out = new StringBuilder();
        if (view.isShown() && view instanceof TextView) {
            out.append(((TextView) view).getText()).append("|");
        }
        if (view instanceof android.view.ViewGroup) {
            for (int i = 0; i < ((android.view.ViewGroup) view).getChildCount(); i++) {
                out.append(texts(((android.view.ViewGroup) view).getChildAt(i)));
            }
        }
        return out.toString();
    }



    @Test
    public void bindFromHomesDialogFollowsTheRouterLogin() {
        HomeNetwork.storedLogin();
        MainActivity main = open(MainActivity.class, null);
        // getNextStartedActivity takes Home's login page off the queue without opening it, so the
        // router session stays not ready.
        waitFor(() -> shadowOf(main).getNextStartedActivity() != null); // Home's router login page, left for now
        String phone = AccountJobsTest.newPhone();
        AccountJobsTest.ACCOUNTS.addAccount(phone, "secret1");
        AccountJobsTest.loginToMain(phone, "secret1");
        waitFor(() -> dialogText().equals(text(R.string.bind_tip)));
        assertEquals(text(R.string.bind_tip), dialogText());
        ShadowDialog.getLatestDialog().findViewById(R.id.bt_sure).performClick();
        // The router session is not ready: the bind opens the router login page, and follows the login there.
        DelegateActivity login = AccountJobsTest.delegate(main, DelegateActivity.F_DEVICE_LOGIN);
        ((EditText) login.findViewById(R.id.et_content)).setText(router.adminPassword);
        login.findViewById(R.id.bt_login).performClick();
        waitFor(() -> "路由器绑定成功".equals(toast()));
        assertEquals("路由器绑定成功", toast());
        // The binding goes to the account signed in after Home opened.
        assertEquals(AccountJobsTest.ACCOUNTS.accounts.get(phone).uid, RouterCloudStandIn.device(router.mac).uids.get(0));
    }
}
