/*
 * Covers game acceleration, buying the service, trial coupons, K-code verification and the
 * privilege pages under Robolectric. Each test starts from the screen a user reaches first and
 * checks both the UI and what GameServiceStandIn and RouterStandIn recorded. Most tests sign in
 * through SharedJobs.atHome with their own phone and token, so the service's records keyed by
 * token (orders, coupons, SMS codes) do not mix between tests. Waits go through SharedJobs.until.
 * Activities that a click starts are opened with openNext, and a fragment's view is found with
 * SharedJobs.screen. privilegePage builds the web-backed privilege screen and calls one of its
 * bridge methods, as the page's script would.
 */
package com.quarinor.zlapp;

import static com.quarinor.zlapp.SharedJobs.dialogText;
import static com.quarinor.zlapp.SharedJobs.openNext;
import static com.quarinor.zlapp.SharedJobs.screen;
import static com.quarinor.zlapp.SharedJobs.shown;
import static com.quarinor.zlapp.SharedJobs.text;
import static com.quarinor.zlapp.SharedJobs.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;

import com.quarinor.cloud.soho.router.R;
import com.quarinor.cloud.soho.router.ScreenViews;
import com.quarinor.standins.GameServiceStandIn;
import com.quarinor.standins.RouterStandIn;
import com.quarinor.zlapp.activities.DelegateActivity;
import com.quarinor.zlapp.activities.GameAccelerateActivity;
import com.quarinor.zlapp.activities.GameSearchActivity;
import com.quarinor.zlapp.activities.MainActivity;
import com.quarinor.zlapp.models.custom.FunctionModule;
import com.quarinor.zlapp.utils.AppPreferences;
import com.quarinor.zlapp.activities.GameServicePurchaseActivity;
import com.quarinor.zlapp.fragments.ConfirmPayFragment;
import com.quarinor.zlapp.fragments.GameTrailCouponFragment;
import com.quarinor.zlapp.fragments.KcodeFragment;
import com.quarinor.zlapp.fragments.MeGamePurchaeServiceFragment;
import com.quarinor.zlapp.fragments.PayResultFragment;
import com.quarinor.zlapp.models.game.GameListInfo;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.Map;

/** Game acceleration, buying the service, trial coupons and K-code, each from where a user starts. */
@RunWith(RobolectricTestRunner.class)
public class GameJobsTest {

    @After
    public void tearDown() {
        new AccountJobsTest().tearDown(); // the screens a test opened close
    }

    /** From the Tools tile: authorise, see the list, search a game; starting it meets "no service" and offers to buy, and the router starts nothing. */
    @Test
    public void gameAcceleration() throws Exception {
        // Starts at home on the main screen and clicks the game acceleration tile with the helper
        // shared from DailyGainJobsTest.
        MainActivity main = RouterCloudJobsTest.atHome();
        DailyGainJobsTest.extraTile(main, FunctionModule.FunctionType.GameAccelerate);
        until("game screen", () -> shadowOf(main).peekNextStartedActivity() != null);
        Activity game = SharedJobs.openBesideCrashCatcher(GameAccelerateActivity.class, shadowOf(main).getNextStartedActivity());
        until("authorisation page", () -> shown(game, R.id.rl_auth_content));
        // Authorising records the account's access token with the game service, which the
        // assertion two lines down checks.
        game.findViewById(R.id.bt_auth).performClick();
        // The list view is looked up inside the wait because it appears only after authorisation;
        // six rows show the list loaded.
        until("game list", () -> game.findViewById(R.id.lv) != null && ((ListView) game.findViewById(R.id.lv)).getCount() >= 6);
        assertTrue(GameServiceStandIn.AUTHORISED.contains(AppPreferences.getInstance().getAccessToken()));
        ListView games = game.findViewById(R.id.lv);
        // The account has no free trial left, so the buy-now text is offered beside it.
        until("no free chance shown", () -> text(game, R.id.tv_left_status).equals("剩余0次体验机会"));
        assertEquals("立即购买", text(game, R.id.tv_buy_now));

        game.findViewById(R.id.ll_search).performClick();
        // openNext opens the activity the search click queued.
        Activity search = openNext(game);
        ((EditText) search.findViewById(R.id.et_search)).setText("联盟");
        ListView found = search.findViewById(R.id.lv);
        until("search result", () -> found.getCount() == 1);
        assertEquals("英雄联盟", ((GameListInfo.Game) found.getItemAtPosition(0)).getGame_name());
        // The search screen is closed so the remaining steps act on the game list again.
        search.finish();

        // Selecting the first game turns the action button into the start button.
        games.performItemClick(null, 0, 0);
        assertEquals("开始加速", text(game, R.id.bt_action));
        game.findViewById(R.id.bt_action).performClick();
        // Starting without a service ends in the dialog that offers to buy one.
        until("no-service dialog", () -> dialogText().equals("暂无可用的加速服务，立即购买吗？"));
        ShadowDialog.getLatestDialog().findViewById(R.id.bt_sure).performClick();
        Intent next = shadowOf(game).getNextStartedActivity();
        // The sure click can queue more than one start, so intents are taken off until the
        // purchase screen's; next ends null if none was queued.
        while (next != null && !next.getComponent().getClassName().equals(GameServicePurchaseActivity.class.getName())) {
            next = shadowOf(game).getNextStartedActivity();
        }
        assertTrue("buy now opens the purchase screen", next != null);
        // No request to switch acceleration on (enable=1) may have reached the router.
        assertFalse(RouterStandIn.get().received.stream().anyMatch(r -> r.startsWith("gameSpeedChinacache.asp") && r.contains("enable=1")));
    }

    /** Packages load, an Alipay order is placed; the payment answers unpaid, the result says so and my orders hold none paid. */
    @Test
    public void buyService() throws Exception {
        SharedJobs.atHome("13800000002", "token-buy");
        Activity buy = Robolectric.buildActivity(GameServicePurchaseActivity.class).setup().get();
        GridView grid = buy.findViewById(R.id.gv_service_type);
        // The service offers two packages; the second is picked before purchasing.
        until("packages", () -> grid.getCount() == 2);
        grid.performItemClick(null, 1, 1);
        buy.findViewById(R.id.bt_purchase).performClick();
        Activity confirm = openNext(buy);
        View pay = screen(confirm, ConfirmPayFragment.class);
        // The confirm screen shows the price with four decimals, while the order below stores it
        // as "72.0".
        assertEquals("72.0000", text(pay, R.id.tv_pay_money));
        RecyclerView ways = pay.findViewById(R.id.rv_pay_way);
        // findViewHolderForAdapterPosition returns null for positions not laid out, so the list is
        // scrolled and the holder awaited before its click.
        ways.scrollToPosition(1);
        until("pay ways", () -> ways.findViewHolderForAdapterPosition(1) != null);
        ways.findViewHolderForAdapterPosition(1).itemView.performClick();
        pay.findViewById(R.id.bt_to_pay).performClick();
        // The payment answers unpaid, and the result fragment then shows the failure title and the
        // fail block.
        until("pay result", () -> screen(confirm, PayResultFragment.class) != null);
        View result = screen(confirm, PayResultFragment.class);
        assertEquals("支付失败", text(result, R.id.tv_title));
        assertTrue(result.findViewById(R.id.ll_pay_fail).getVisibility() == View.VISIBLE);
        // The order is found by the account token it was placed under; get() throws if the service
        // holds none for it.
        Map<String, Object> order = GameServiceStandIn.ORDERS.values().stream()
                .filter(o -> o.get("account").equals("token-buy")).findFirst().get();
        assertEquals("3个月", order.get("itemName"));
        assertEquals("72.0", order.get("totalFee"));
        assertEquals(false, order.get("paid"));

        // The action bar's right button opens the list of bought services, which is empty because
        // the only order was unpaid.
        buy.findViewById(R.id.tv_actionbar_right).performClick();
        Activity mine = openNext(buy);
        until("my orders", () -> text(screen(mine, MeGamePurchaeServiceFragment.class), R.id.tv_no_service).equals("你还没有购买服务"));
    }

    /** With no coupon the shop is offered; with one issued, the trial list shows it and using it goes through the service. */
    @Test
    public void trialCoupon() throws Exception {
        SharedJobs.atHome("13800000003", "token-coupon");
        Activity buy = Robolectric.buildActivity(GameServicePurchaseActivity.class).setup().get();
        // With no coupon issued, the click shows a dialog instead of opening the coupon list.
        buy.findViewById(R.id.bt_use_coupon).performClick();
        until("no-coupon dialog", () -> dialogText().contains("体验券"));
        // Dismissing it clears the way for the second click.
        ShadowDialog.getLatestDialog().dismiss();

        // issueCoupon returns the new coupon's code, which the request check at the end looks for.
        String code = GameServiceStandIn.issueCoupon("token-coupon", 1, 3, "天");
        buy.findViewById(R.id.bt_use_coupon).performClick();
        until("coupon screen", () -> shadowOf(buy).peekNextStartedActivity() != null);
        Activity coupons = openNext(buy);
        ListView list = screen(coupons, GameTrailCouponFragment.class).findViewById(R.id.lv_coupon);
        assertEquals(1, list.getCount());
        // Clicking a row built by the adapter's getView uses that coupon and starts the game
        // screen.
        list.getAdapter().getView(0, null, list).performClick();
        until("game screen", () -> shadowOf(coupons).peekNextStartedActivity() != null);
        assertEquals(GameAccelerateActivity.class.getName(), shadowOf(coupons).getNextStartedActivity().getComponent().getClassName());
        // The service marks the used coupon with use_status 1.
        assertEquals(1, GameServiceStandIn.COUPONS.get("token-coupon").get(0).get("use_status"));
        assertTrue(GameServiceStandIn.RECEIVED.stream().anyMatch(r -> r.endsWith("usecoupon?{coupon_code=" + code + "}")));
    }

    /** An expired card's row, scrolled away and reused for a valid card, no longer shows the expired icon. */
    @Test
    public void trialCouponRecycledRow() throws Exception {
        SharedJobs.atHome("13800000006", "token-recycle");
        GameServiceStandIn.issueCoupon("token-recycle", 1, 3, "天");
        GameServiceStandIn.issueCoupon("token-recycle", 1, 7, "天");
        // The first of the two coupons is marked expired, so row 0 should show the status icon and
        // row 1 should not.
        GameServiceStandIn.COUPONS.get("token-recycle").get(0).put("expired", 1);
        Activity buy = Robolectric.buildActivity(GameServicePurchaseActivity.class).setup().get();
        buy.findViewById(R.id.bt_use_coupon).performClick();
        until("coupon screen", () -> shadowOf(buy).peekNextStartedActivity() != null);
        ListView list = screen(openNext(buy), GameTrailCouponFragment.class).findViewById(R.id.lv_coupon);
        assertEquals(2, list.getCount());
        View row = list.getAdapter().getView(0, null, list);
        assertEquals(View.VISIBLE, row.findViewById(R.id.iv_coupon_status).getVisibility());
        // Passing the expired row back as the recycled view for position 1 copies what ListView
        // does on scroll; the adapter must reset the icon to GONE.
        row = list.getAdapter().getView(1, row, list);
        assertEquals(View.GONE, row.findViewById(R.id.iv_coupon_status).getVisibility());
    }

    /** The privilege page opens the K-code screen; the SMS code is sent; a wrong code and then any K-code are refused with the screen's messages. */
    @Test
    public void kcode() throws Exception {
        SharedJobs.atHome("13800000004", "token-kcode");
        // The toVerifyKcode bridge call opens the K-code fragment inside the delegate screen.
        Activity delegate = privilegePage("toVerifyKcode");
        View screen = screen(delegate, KcodeFragment.class);
        View kcode = screen.findViewById(R.id.tf_kcode);
        View sms = screen.findViewById(R.id.tf_msg_code);
        ((EditText) kcode.findViewById(R.id.et_content)).setText("K2P8H3J5L7Q9");
        // The tf_msg_code field's extra button requests the SMS code; the toast names the last
        // four digits of the signed-in number.
        sms.findViewById(R.id.bt_extra).performClick();
        until("code sent", () -> SharedJobs.toast().equals("已经发至您尾号为0004的手机上"));
        // The service keeps the code it sent under the account token.
        String code = GameServiceStandIn.SMS_CODES.get("token-kcode");

        ((EditText) sms.findViewById(R.id.et_content)).setText(code.equals("000000") ? "111111" : "000000");
        screen.findViewById(R.id.verify).performClick();
        until("wrong code", () -> SharedJobs.toast().equals("验证码输入错误，请重新输入"));
        ((EditText) sms.findViewById(R.id.et_content)).setText(code);
        screen.findViewById(R.id.verify).performClick();
        until("refusal", () -> SharedJobs.toast().equals("该K码已失效，请重新输入"));
        assertTrue(GameServiceStandIn.RECEIVED.stream().anyMatch(r -> r.contains("kcodeVerification?{kcode=K2P8H3J5L7Q9")));
    }

    /** The privilege page's "my privileges" opens that list. */
    @Test
    public void myPrivileges() throws Exception {
        // Signs in through AccountStandIn to get a real access token for an account with no
        // rights.
        SharedJobs.atHome("13800000005", com.quarinor.standins.AccountStandIn.get().signIn("13800000005", "secret18").get("access_token")); // no rights
        // The callMyRightFromNative bridge call opens the gift fragment, whose header and empty
        // state are then checked.
        View screen = screen(privilegePage("callMyRightFromNative"), com.quarinor.zlapp.fragments.MyGiftFragment.class);
        assertTrue(RouterCloudJobsTest.texts(screen).contains("我的权益"));
        SharedJobs.until("no rights", () -> StorageJobsTest.texts(screen).containsAll(java.util.Arrays.asList("暂无权益", "获取权益")));
    }

    /** The K-code privilege page, as MyGiftFragment opens it, with its script calling this bridge method. */
    static Activity privilegePage(String method) throws Exception {
        // The bundle carries the page address and title. It is passed with the type extra that
        // DelegateActivity reads to choose its page.
        android.os.Bundle page = new android.os.Bundle();
        page.putString(com.quarinor.zlapp.utils.WebViewUtils2.LOAD_URL_KEY, "https://h5.vendor.example/apph5/list.html");
        page.putString("title", "K码特权");
        Activity delegate = Robolectric.buildActivity(DelegateActivity.class,
                new Intent().putExtra("type", 118).putExtra("bundle", page)).setup().get();
        // Finds the first WebView in the window and sends it a prompt call naming the bridge
        // method with empty JSON arguments.
        AccountJobsTest.prompt(ScreenViews.first(delegate.getWindow().getDecorView(), android.webkit.WebView.class), method, "{}");
        // Runs the main looper's queued work so the fragment the bridge call opens is in place
        // before it returns.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        return delegate;
    }
}
