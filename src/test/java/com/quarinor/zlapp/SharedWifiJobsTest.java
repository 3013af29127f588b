/*
 * Drives the shared Wi-Fi screens and both wallets end to end, starting either from MainActivity's
 * Tools tile or straight from a DelegateActivity screen number. sharedWifiTile sets the router's
 * feature entry, the cloud binding and the earnings through RouterStandIn, RouterCloudStandIn and
 * SharedWifiStandIn, then clicks the tile. Each test follows every started activity with
 * SharedJobs.openNext, waits with until for answers that arrive on other threads, and checks both
 * the screens and the state those classes hold. Their maps are static and shared between tests, so
 * sharedWifiTile clears the devices first and tearDown hands cleanup to AccountJobsTest.
 */
package com.quarinor.zlapp;

import static com.quarinor.zlapp.SharedJobs.openNext;
import static com.quarinor.zlapp.SharedJobs.screen;
import static com.quarinor.zlapp.SharedJobs.text;
import static com.quarinor.zlapp.SharedJobs.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.NumberPicker;
import android.widget.TextView;
import android.support.v7.widget.RecyclerView;

import com.quarinor.cloud.soho.router.HomeNetwork;
import com.quarinor.cloud.soho.router.R;
import com.quarinor.cloud.soho.router.ScreenViews;
import com.quarinor.standins.RouterCloudStandIn;
import com.quarinor.standins.RouterStandIn;
import com.quarinor.standins.SharedWifiStandIn;
import com.quarinor.zlapp.activities.DelegateActivity;
import com.quarinor.zlapp.activities.MainActivity;
import com.quarinor.zlapp.fragments.InputAlipayAccountFragment;
import com.quarinor.zlapp.fragments.LooseChangeDetailFragment;
import com.quarinor.zlapp.fragments.SharedBindWxAccountFragment;
import com.quarinor.zlapp.fragments.SharedSetNameFragment;
import com.quarinor.zlapp.fragments.SharedWiFiFragment;
import com.quarinor.zlapp.fragments.SharedWithdrawInputFragment;
import com.quarinor.zlapp.fragments.WalletFragment;
import com.quarinor.zlapp.fragments.WalletNewFragment;
import com.quarinor.zlapp.models.custom.FunctionModule;
import com.quarinor.zlapp.utils.AppPreferences;
import com.quarinor.zlapp.views.MyScaleView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.math.BigDecimal;
import java.time.Duration;
import java.util.Map;

/** Shared Wi-Fi and its wallet, each from its screen. */
@RunWith(RobolectricTestRunner.class)
public class SharedWifiJobsTest {

    /**
     * Opens a screen by number with no "bundle" extra; the wallet tests use it to start there
     * rather than from a tile.
     */
    private static Activity delegate(int type) {
        return Robolectric.buildActivity(DelegateActivity.class, new Intent().putExtra("type", type)).setup().get();
    }

    /**
     * A throwaway AccountJobsTest instance runs its own cleanup, so both classes reset the same
     * state after each test.
     */
    @After
    public void tearDown() {
        new AccountJobsTest().tearDown();
    }

    /** At home with a router whose firmware shares Wi-Fi (bound to this account or not), the Tools tile clicked. */
    private static MainActivity sharedWifiTile(boolean bound, String earned) {
        RouterStandIn router = RouterStandIn.get();
        // The router's "sharedwifi" state entry is set before anything connects, so the first
        // reads already see it.
        router.state.put("sharedwifi", 2);
        // DEVICES is static, so it is cleared first. Otherwise a binding left by an earlier test
        // would let the unbound case pass the tile's check.
        RouterCloudStandIn.DEVICES.clear();
        if (bound) {
            RouterCloudStandIn.Device device = new RouterCloudStandIn.Device(router.mac);
            // The device is keyed by the upper-cased MAC and lists the stored login's uid, and
            // that entry is what makes the router count as bound to this account.
            device.uids.add(HomeNetwork.storedLogin().getUid());
            RouterCloudStandIn.DEVICES.put(router.mac.toUpperCase(), device);
        }
        MainActivity main = RouterCloudJobsTest.atHome();
        // The earnings are recorded after atHome, so they are filed under the access token atHome
        // leaves in AppPreferences.
        SharedWifiStandIn.earn(AppPreferences.getInstance().getAccessToken(), "Home-Router", earned);
        RouterCloudJobsTest.tile(main, FunctionModule.FunctionType.SharedWiFi);
        return main;
    }

    /** From the tile (its entry checks pass), earnings and the shared network show; the network's new name is saved on the router. */
    @Test
    public void sharedWifi() throws Exception {
        Activity shared = openNext(sharedWifiTile(true, "3.20"));
        // Opening the screen must have reached both services: the pre-shutdown status on the
        // shared Wi-Fi service and the bind-account call on the router cloud.
        assertTrue(SharedWifiStandIn.RECEIVED.stream().anyMatch(r -> r.contains("preshutdown/status")));
        assertTrue(RouterCloudStandIn.LOG.stream().anyMatch(r -> r.contains("device/bindaccount")));
        // The view is looked up again in each round because the fragment may not have one yet when
        // the wait starts. In that case screen returns null and text turns it into an empty
        // string.
        until("earnings", () -> text(screen(shared, SharedWiFiFragment.class), R.id.tv_accumulated_earnings).equals("3.20"));
        View screen = screen(shared, SharedWiFiFragment.class);
        // The name shown carries a fixed prefix in front of the network's own name, and the saved
        // name below carries the same prefix.
        until("network name", () -> text(screen, R.id.tv_network_name).equals("@ACMENETHome"));

        screen.findViewById(R.id.gl_setting).performClick();
        Activity settings = openNext(shared);
        settings.findViewById(R.id.ll_network_name).performClick();
        Activity naming = openNext(settings);
        View name = screen(naming, SharedSetNameFragment.class);
        ((EditText) name.findViewById(R.id.et_network_name)).setText("");
        // With the field emptied, saving is refused with a toast.
        name.findViewById(R.id.tv_actionbar_right).performClick();
        assertEquals("请输入网络名称", SharedJobs.toast());
        ((EditText) name.findViewById(R.id.et_network_name)).setText("Cafe");
        // Once a name is entered, saving reaches the router. The wait checks the router's "shared"
        // map until its ssid holds the prefixed name.
        name.findViewById(R.id.tv_actionbar_right).performClick();
        @SuppressWarnings("unchecked")
        Map<String, Object> router = (Map<String, Object>) RouterStandIn.get().state.get("shared");
        until("name saved", () -> "@ACMENETCafe".equals(router.get("ssid")));
    }

    /** The first tier's price and the guest limit are saved (service and router) and shown again back on the shared Wi-Fi screen. */
    @Test
    public void priceAndGuestLimit() throws Exception {
        Activity shared = openNext(sharedWifiTile(true, "0.50"));
        View screen = screen(shared, SharedWiFiFragment.class);
        // Each tier shows hours and price. Waiting for the first tier confirms the settings have
        // loaded before the setting screen opens.
        until("prices", () -> text(screen, R.id.tv_reward_parameters_one).equals("1.0小时/1.00元"));
        screen.findViewById(R.id.gl_setting).performClick();
        Activity settings = openNext(shared);
        settings.findViewById(R.id.tv_paras_1).performClick();
        // The price picker is a dialog, so it is taken from ShadowDialog as the latest one shown.
        Dialog price = ShadowDialog.getLatestDialog();
        ((MyScaleView) price.findViewById(R.id.msv_price)).setCurrentValue(2.5f); // the price slider moved
        price.findViewById(R.id.tv_sure).performClick();
        // The new price shows on the settings screen at once, before anything is saved.
        assertEquals("1.0小时/2.50元", text(settings, R.id.tv_paras_1));

        settings.findViewById(R.id.ll_seek_limit).performClick();
        Activity limit = openNext(settings);
        ScreenViews.first(limit.getWindow().getDecorView(), NumberPicker.class).setValue(2); // the wheel turned to "5"
        limit.findViewById(R.id.tv_actionbar_right).performClick();
        // The limit is written to the router when it is confirmed on its own screen, which happens
        // before the prices are saved with tv_save.
        until("limit shown", () -> text(settings, R.id.tv_seek_limit).equals("5人"));
        @SuppressWarnings("unchecked")
        Map<String, Object> router = (Map<String, Object>) RouterStandIn.get().state.get("shared");
        assertEquals(5, router.get("rate"));
        // Saving the prices is a separate step, and it ends in a success toast.
        settings.findViewById(R.id.tv_save).performClick();
        until("prices saved", () -> "保存成功".equals(SharedJobs.toast()));

        // backTo pauses and resumes the shared Wi-Fi activity. The screen is expected to fetch its
        // settings again on resume, and the same view kept from above is then read.
        SharedJobs.backTo(shared);
        until("saved price shown", () -> text(screen, R.id.tv_reward_parameters_one).equals("1.0小时/2.50元"));
        assertEquals("5人", text(screen, R.id.tv_seek_limit));
    }

    /** Back on Tools after the shared Wi-Fi screen, its tile opens it again. */
    @Test
    public void sharedWifiOpensAgainAfterComingBack() throws Exception {
        MainActivity main = sharedWifiTile(true, "1.00");
        // finish() closes the shared screen without a back press, and backTo then gives the main
        // screen the pause and resume it would get on coming back.
        openNext(main).finish();
        SharedJobs.backTo(main);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600)); // the tools take clicks again after 500 ms
        RouterCloudJobsTest.tile(main, FunctionModule.FunctionType.SharedWiFi);
        // The test passes when the second tile click starts an activity again.
        until("opened again", () -> shadowOf(main).peekNextStartedActivity() != null);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600)); // and take clicks again in the next test
    }

    /** A router not bound to this account: the tile refuses shared Wi-Fi. */
    @Test
    public void sharedWifiNeedsTheRouterBound() throws Exception {
        // Unbound case: sharedWifiTile adds no device, so the cloud has no record of this router
        // for the account.
        MainActivity main = sharedWifiTile(false, "1.00");
        until("refusal", () -> "请先绑定路由器".equals(SharedJobs.toast()));
        // The refusal must also mean that no activity was started.
        assertNull(shadowOf(main).peekNextStartedActivity());
    }

    /** After the bind tile's check (its loading has no text), the shared Wi-Fi tile's loading shows its text. */
    @Test
    public void sharedWifiLoadingShowsItsTextAfterTheBindCheck() throws Exception {
        MainActivity main = sharedWifiTile(true, "1.00");
        openNext(main).finish();
        SharedJobs.backTo(main);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600)); // the tools take clicks again after 500 ms
        RouterCloudJobsTest.tile(main, FunctionModule.FunctionType.BindRouter); // bound: the check opens the bound accounts
        openNext(main).finish();
        SharedJobs.backTo(main);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        RouterCloudJobsTest.tile(main, FunctionModule.FunctionType.SharedWiFi);
        // loadingDialog is read by reflection from the fragment AccountJobsTest.page returns for
        // index 1. This happens right after the click and before the looper runs, so it is the
        // dialog shown for the shared Wi-Fi check.
        Dialog loading = org.robolectric.util.ReflectionHelpers.getField(AccountJobsTest.page(main, 1), "loadingDialog");
        TextView label = loading.findViewById(R.id.label);
        // A label that the earlier bind check left hidden or empty would fail here.
        assertEquals(View.VISIBLE, label.getVisibility());
        assertEquals("正在加载…", label.getText().toString());
        until("opened again", () -> shadowOf(main).peekNextStartedActivity() != null);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600)); // and take clicks again in the next test
    }

    /** The balance comes from the income; a payout asks to bind WeChat, which stops with no WeChat app; one above the balance is refused, a valid one lowers it. */
    @Test
    public void walletWithdrawal() throws Exception {
        SharedJobs.atHome("13800000012", "token-wallet");
        SharedWifiStandIn.earn("token-wallet", "Home-Router", "12.50");
        Activity wallet = delegate(DelegateActivity.F_WALLET_NEW);
        View screen = screen(wallet, WalletNewFragment.class);
        until("balance", () -> text(screen, R.id.tv_the_amount_of_money).equals("12.50"));
        screen.findViewById(R.id.tv_withdrawal).performClick();
        // With no WeChat binding yet, the withdrawal button starts the bind screen rather than the
        // input screen; the "type" extra shows which one.
        until("WeChat binding asked", () -> shadowOf(wallet).peekNextStartedActivity() != null);
        assertEquals(DelegateActivity.F_BIND_WX_ACCOUNT, shadowOf(wallet).peekNextStartedActivity().getIntExtra("type", 0));
        Activity bind = openNext(wallet);
        screen(bind, SharedBindWxAccountFragment.class).findViewById(R.id.tv_bind_to_wx).performClick();
        // After this refusal the binding is never made through the screen.
        assertEquals("请先安装微信", SharedJobs.toast()); // binding stops here: no WeChat app on this phone

        // The binding is made directly on the service, because the screen cannot complete it
        // without WeChat.
        SharedWifiStandIn.bindWechat("token-wallet", "小明");
        screen.findViewById(R.id.tv_withdrawal).performClick();
        until("withdrawal screen", () -> shadowOf(wallet).peekNextStartedActivity() != null);
        Activity withdraw = openNext(wallet);
        View input = screen(withdraw, SharedWithdrawInputFragment.class);
        ((EditText) input.findViewById(R.id.et_withdraw_account)).setText("20");
        // 20 is more than the 12.50 balance, so the screen refuses it with a toast.
        input.findViewById(R.id.tv_withdrawal).performClick();
        assertEquals("提现金额不能超过余额", SharedJobs.toast());
        ((EditText) input.findViewById(R.id.et_withdraw_account)).setText("5");
        // 5 is within the balance, and after the payout the service holds 12.50 - 5 = 7.50.
        input.findViewById(R.id.tv_withdrawal).performClick();
        until("success screen", () -> shadowOf(withdraw).peekNextStartedActivity() != null);
        // Unlike peekNextStartedActivity, getNextStartedActivity removes the intent from the
        // shadow's queue.
        assertEquals(DelegateActivity.F_WITHDRAW_TO_WX_SUCCESS, shadowOf(withdraw).getNextStartedActivity().getIntExtra("type", 0));
        assertEquals(new BigDecimal("7.50"), SharedWifiStandIn.wallet("token-wallet").balance);
    }

    /** From the shared Wi-Fi screen's wallet, the change history lists the stand-in's income, newest first. */
    @Test
    public void changeHistory() throws Exception {
        Activity shared = openNext(sharedWifiTile(true, "2.00"));
        // A second income arrives after the shared screen opened; the earlier 2.00 plus this 4.50
        // gives the 6.50 balance waited for below.
        SharedWifiStandIn.earn(AppPreferences.getInstance().getAccessToken(), "Cafe-Router", "4.50");
        // The action bar's right button on the shared screen opens the wallet.
        screen(shared, SharedWiFiFragment.class).findViewById(R.id.tv_actionbar_right).performClick();
        Activity wallet = openNext(shared);
        until("balance", () -> text(screen(wallet, WalletNewFragment.class), R.id.tv_the_amount_of_money).equals("6.50"));
        screen(wallet, WalletNewFragment.class).findViewById(R.id.tv_actionbar_right).performClick();
        Activity detail = openNext(wallet);
        RecyclerView rows = screen(detail, LooseChangeDetailFragment.class).findViewById(R.id.recyclerView);
        // RecyclerView binds rows only after layout, so the wait lasts until position 0 has a
        // holder.
        until("history", () -> rows.findViewHolderForAdapterPosition(0) != null);
        // Row 0 is the 4.50 income, the newer of the two, and its router name is shown after a
        // fixed prefix.
        assertEquals("+4.50", text(rows.findViewHolderForAdapterPosition(0).itemView, R.id.tv_income_per));
        assertEquals("来自Cafe-Router", text(rows.findViewHolderForAdapterPosition(0).itemView, R.id.tv_router_name));
        // Scrolling makes the list bind row 1 in case it is not on screen yet.
        rows.scrollToPosition(1);
        until("older entry", () -> rows.findViewHolderForAdapterPosition(1) != null);
        assertEquals("+2.00", text(rows.findViewHolderForAdapterPosition(1).itemView, R.id.tv_income_per));
    }

    /** The Alipay payout (the older wallet's screen): a wrong account is refused on the screen; a valid one takes the whole balance and opens the success screen. */
    @Test
    public void alipayPayout() throws Exception {
        SharedJobs.atHome("13800000013", "token-alipay");
        SharedWifiStandIn.earn("token-alipay", "Home-Router", "8.00");
        Activity wallet = delegate(DelegateActivity.F_WALLET);
        View screen = screen(wallet, WalletFragment.class);
        until("balance", () -> text(screen, R.id.tv_the_amount_of_money).equals("8.00"));
        screen.findViewById(R.id.tv_withdrawal).performClick();
        Activity input = openNext(wallet);
        View account = screen(input, InputAlipayAccountFragment.class);
        ((EditText) account.findViewById(R.id.et_input_alipay_account)).setText("alipay");
        // An account of plain letters is refused on the screen with a toast.
        account.findViewById(R.id.tv_commit).performClick();
        assertEquals("请输入正确的支付宝账号", SharedJobs.toast());
        ((EditText) account.findViewById(R.id.et_input_alipay_account)).setText("pay@example.com");
        account.findViewById(R.id.tv_commit).performClick();
        // A valid account brings up a confirmation dialog, and its sure button sends the payout.
        ShadowDialog.getLatestDialog().findViewById(R.id.bt_sure).performClick();
        until("success screen", () -> shadowOf(input).peekNextStartedActivity() != null);
        assertEquals(DelegateActivity.F_INPUT_ALIPAY_SUCCESS, shadowOf(input).getNextStartedActivity().getIntExtra("type", 0));
        SharedWifiStandIn.Wallet stored = SharedWifiStandIn.wallet("token-alipay");
        assertEquals("pay@example.com", stored.alipayAccount);
        // The payout took the whole 8.00, so the stored balance is zero. signum avoids the scale
        // check BigDecimal.equals would make between 0 and 0.00.
        assertEquals(0, stored.balance.signum());
    }

    /** A pasted amount with a leading zero and three decimals shows as the amount with two, and that is what is paid out. */
    @Test
    public void pastedAmountWithLeadingZero() throws Exception {
        SharedJobs.atHome("13800000014", "token-paste");
        SharedWifiStandIn.earn("token-paste", "Home-Router", "12.50");
        SharedWifiStandIn.bindWechat("token-paste", "小明");
        Activity wallet = delegate(DelegateActivity.F_WALLET_NEW);
        View screen = screen(wallet, WalletNewFragment.class);
        until("balance", () -> text(screen, R.id.tv_the_amount_of_money).equals("12.50"));
        screen.findViewById(R.id.tv_withdrawal).performClick();
        until("withdrawal screen", () -> shadowOf(wallet).peekNextStartedActivity() != null);
        Activity withdraw = openNext(wallet);
        View input = screen(withdraw, SharedWithdrawInputFragment.class);
        ((EditText) input.findViewById(R.id.et_withdraw_account)).setText("01.234");
        // The field rewrites the pasted text as it is entered: the leading zero is dropped and the
        // value is cut to two decimals, so 01.234 reads 1.23.
        assertEquals("1.23", text(input, R.id.et_withdraw_account));
        input.findViewById(R.id.tv_withdrawal).performClick();
        until("success screen", () -> shadowOf(withdraw).peekNextStartedActivity() != null);
        // Only the amount shown is paid: 12.50 - 1.23 = 11.27. BigDecimal.equals also compares
        // scale, so the stored balance must carry two decimals.
        assertEquals(new BigDecimal("11.27"), SharedWifiStandIn.wallet("token-paste").balance);
    }
}
