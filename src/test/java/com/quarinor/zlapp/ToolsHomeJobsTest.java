package com.quarinor.zlapp;

import static com.quarinor.zlapp.AccountJobsTest.open;
import static com.quarinor.zlapp.AccountJobsTest.page;
import static com.quarinor.zlapp.AccountJobsTest.tab;
import static com.quarinor.zlapp.AccountJobsTest.waitFor;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;

import com.quarinor.cloud.soho.router.HomeNetwork;
import com.quarinor.cloud.soho.router.R;
import com.quarinor.standins.RouterStandIn;
import com.quarinor.zlapp.activities.MainActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The jobs between the router Home screen and the Tools tab, against the router stand-in. */
@RunWith(RobolectricTestRunner.class)
public class ToolsHomeJobsTest {

    final RouterStandIn router = RouterStandIn.get();

    @After
    public void tearDown() {
        router.goDown(0);
        new AccountJobsTest().tearDown();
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

        router.goDown(0); // back up: the user taps retry on the Tools tab, Home reconnects and logs in
        int received = router.received.size();
        tools.findViewById(R.id.bt_retry).performClick();
        RouterCloudJobsTest.atRouter(main);
        View grid = tools.findViewById(R.id.router_tools_grid_view);
        waitFor(grid::isShown);
        assertTrue("tools shown", grid.isShown());
        assertFalse(failed.isShown());
        String asked = router.received.subList(received, router.received.size()).toString();
        assertTrue(asked, asked.contains("login.asp") && asked.contains("parameterlist.asp"));
    }
}
