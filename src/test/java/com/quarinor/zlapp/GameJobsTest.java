package com.quarinor.zlapp;

import static com.quarinor.zlapp.SharedJobs.dialogText;
import static com.quarinor.zlapp.SharedJobs.openNext;
import static com.quarinor.zlapp.SharedJobs.shown;
import static com.quarinor.zlapp.SharedJobs.text;
import static com.quarinor.zlapp.SharedJobs.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;

import com.quarinor.cloud.soho.router.R;
import com.quarinor.standins.GameServiceStandIn;
import com.quarinor.standins.RouterStandIn;
import com.quarinor.zlapp.activities.GameAccelerateActivity;
import com.quarinor.zlapp.activities.GameSearchActivity;
import com.quarinor.zlapp.activities.GameServicePurchaseActivity;
import com.quarinor.zlapp.models.game.GameListInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** Game acceleration, buying the service, trial coupons and K-code, each from where a user starts. */
@RunWith(RobolectricTestRunner.class)
public class GameJobsTest {

    /** Authorise, see the list, search a game; starting it meets "no service" and offers to buy, and the router starts nothing. */
    @Test
    public void gameAcceleration() throws Exception {
        SharedJobs.atHome("13800000001", "token-game");
        Activity game = SharedJobs.openBesideCrashCatcher(GameAccelerateActivity.class, new Intent());
        until("authorisation page", () -> shown(game, R.id.rl_auth_content));
        game.findViewById(R.id.bt_auth).performClick();
        until("game list", () -> game.findViewById(R.id.lv) != null && ((ListView) game.findViewById(R.id.lv)).getCount() >= 6);
        assertTrue(GameServiceStandIn.AUTHORISED.contains("token-game"));
        ListView games = game.findViewById(R.id.lv);
        until("no free chance shown", () -> text(game, R.id.tv_left_status).equals("剩余0次体验机会"));
        assertEquals("立即购买", text(game, R.id.tv_buy_now));

        game.findViewById(R.id.ll_search).performClick();
        Activity search = openNext(game);
        ((EditText) search.findViewById(R.id.et_search)).setText("联盟");
        ListView found = search.findViewById(R.id.lv);
        until("search result", () -> found.getCount() == 1);
        assertEquals("英雄联盟", ((GameListInfo.Game) found.getItemAtPosition(0)).getGame_name());
        search.finish();

        games.performItemClick(null, 0, 0);
        assertEquals("开始加速", text(game, R.id.bt_action));
        game.findViewById(R.id.bt_action).performClick();
        until("no-service dialog", () -> dialogText().equals("暂无可用的加速服务，立即购买吗？"));
        ShadowDialog.getLatestDialog().findViewById(R.id.bt_sure).performClick();
        Intent next = shadowOf(game).getNextStartedActivity();
        while (next != null && !next.getComponent().getClassName().equals(GameServicePurchaseActivity.class.getName())) {
            next = shadowOf(game).getNextStartedActivity();
        }
        assertTrue("buy now opens the purchase screen", next != null);
        assertFalse(RouterStandIn.get().received.stream().anyMatch(r -> r.startsWith("gameSpeedChinacache.asp") && r.contains("enable=1")));
    }
}
