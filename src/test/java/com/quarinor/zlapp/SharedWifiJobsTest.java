package com.quarinor.zlapp;

import static com.quarinor.zlapp.SharedJobs.openNext;
import static com.quarinor.zlapp.SharedJobs.screen;
import static com.quarinor.zlapp.SharedJobs.text;
import static com.quarinor.zlapp.SharedJobs.until;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;

import com.quarinor.cloud.soho.router.R;
import com.quarinor.standins.RouterStandIn;
import com.quarinor.standins.SharedWifiStandIn;
import com.quarinor.zlapp.activities.DelegateActivity;
import com.quarinor.zlapp.fragments.SharedBindWxAccountFragment;
import com.quarinor.zlapp.fragments.SharedSetNameFragment;
import com.quarinor.zlapp.fragments.SharedWiFiFragment;
import com.quarinor.zlapp.fragments.SharedWithdrawInputFragment;
import com.quarinor.zlapp.fragments.WalletNewFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.math.BigDecimal;
import java.util.Map;

/** Shared Wi-Fi and its wallet, each from its screen. */
@RunWith(RobolectricTestRunner.class)
public class SharedWifiJobsTest {

    private static Activity delegate(int type) {
        return Robolectric.buildActivity(DelegateActivity.class, new Intent().putExtra("type", type)).setup().get();
    }

    /** Earnings and the shared network show; the network's new name is saved on the router. */
    @Test
    public void sharedWifi() throws Exception {
        SharedJobs.atHome("13800000011", "token-share");
        SharedWifiStandIn.earn("token-share", "Home-Router", "3.20");
        Activity shared = delegate(DelegateActivity.F_SHARED_WIFI);
        until("earnings", () -> text(screen(shared, SharedWiFiFragment.class), R.id.tv_accumulated_earnings).equals("3.20"));
        View screen = screen(shared, SharedWiFiFragment.class);
        until("network name", () -> text(screen, R.id.tv_network_name).equals("@ACMENETHome"));

        screen.findViewById(R.id.gl_setting).performClick();
        Activity settings = openNext(shared);
        settings.findViewById(R.id.ll_network_name).performClick();
        Activity naming = openNext(settings);
        View name = screen(naming, SharedSetNameFragment.class);
        ((EditText) name.findViewById(R.id.et_network_name)).setText("");
        name.findViewById(R.id.tv_actionbar_right).performClick();
        assertEquals("请输入网络名称", SharedJobs.toast());
        ((EditText) name.findViewById(R.id.et_network_name)).setText("Cafe");
        name.findViewById(R.id.tv_actionbar_right).performClick();
        @SuppressWarnings("unchecked")
        Map<String, Object> router = (Map<String, Object>) RouterStandIn.get().state.get("shared");
        until("name saved", () -> "@ACMENETCafe".equals(router.get("ssid")));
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
        until("WeChat binding asked", () -> shadowOf(wallet).peekNextStartedActivity() != null);
        assertEquals(DelegateActivity.F_BIND_WX_ACCOUNT, shadowOf(wallet).peekNextStartedActivity().getIntExtra("type", 0));
        Activity bind = openNext(wallet);
        screen(bind, SharedBindWxAccountFragment.class).findViewById(R.id.tv_bind_to_wx).performClick();
        assertEquals("请先安装微信", SharedJobs.toast()); // binding stops here: no WeChat app on this phone

        SharedWifiStandIn.bindWechat("token-wallet", "小明");
        screen.findViewById(R.id.tv_withdrawal).performClick();
        until("withdrawal screen", () -> shadowOf(wallet).peekNextStartedActivity() != null);
        Activity withdraw = openNext(wallet);
        View input = screen(withdraw, SharedWithdrawInputFragment.class);
        ((EditText) input.findViewById(R.id.et_withdraw_account)).setText("20");
        input.findViewById(R.id.tv_withdrawal).performClick();
        assertEquals("The amount must not exceed the balance", SharedJobs.toast());
        ((EditText) input.findViewById(R.id.et_withdraw_account)).setText("5");
        input.findViewById(R.id.tv_withdrawal).performClick();
        until("success screen", () -> shadowOf(withdraw).peekNextStartedActivity() != null);
        assertEquals(DelegateActivity.F_WITHDRAW_TO_WX_SUCCESS, shadowOf(withdraw).getNextStartedActivity().getIntExtra("type", 0));
        assertEquals(new BigDecimal("7.50"), SharedWifiStandIn.wallet("token-wallet").balance);
    }
}
