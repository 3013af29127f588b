package com.quarinor.communitynative;

import static com.quarinor.communitynative.Community.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;

import com.quarinor.communitynative.fragments.MainPageTabHotRecommendationFragment;
import com.quarinor.standins.CommunityStandIn;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The community jobs, each from the community tab or a CommonUtils.gotoFragment call, against CommunityStandIn. */
@RunWith(RobolectricTestRunner.class)
public class CommunityJobsTest {

    @Test
    public void homeFeedLoadsAndPullingLoadsMore() {
        Community.member("feed-token", "读者甲");
        Activity tab = Community.tab();
        String newest = CommunityStandIn.threads.get(0).title;
        Community.shows(tab, newest);
        RecyclerView list = tab.findViewById(R.id.recyclerView);
        int first = list.getAdapter().getItemCount();
        assertTrue(CommunityStandIn.received.stream().anyMatch(r -> r.startsWith("GET /app/v1/threads?")));
        Community.pullUp(tab.findViewById(R.id.refreshLayout), list);
        until("more posts", () -> list.getAdapter().getItemCount() > first);
        assertTrue(CommunityStandIn.received.stream().anyMatch(r -> r.contains("/app/v1/threads?") && r.contains("page=2")));
    }
}
