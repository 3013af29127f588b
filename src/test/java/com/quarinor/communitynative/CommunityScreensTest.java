/*
 * Opens every screen of the community module against a server address nobody listens on, and
 * checks that each one still shows its view. closedServer picks that address once for the class.
 * Each test first calls configure, then builds CommunityDelegateActivity through Robolectric, runs
 * settle and inspects the fragment on top. settle runs after setup, so work queued by the failed
 * requests reaches the screen before the checks run.
 */
package com.quarinor.communitynative;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.View;

import com.quarinor.communitynative.activities.CommunityDelegateActivity;
import com.quarinor.communitynative.consts.CommunityConfig;
import com.quarinor.communitynative.entry.CommunityEntry;
import com.quarinor.communitynative.interfaces.ICommunityConfigListener;
import com.quarinor.communitynative.utils.FragmentUtils;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.IOException;
import java.net.ServerSocket;
import java.time.Duration;
import java.util.ArrayList;

/**
 * Opens every screen of the community module while no community server answers (its address is a
 * closed port on this machine): each must come up with its own view and survive the failed calls.
 */
@RunWith(RobolectricTestRunner.class)
public class CommunityScreensTest {

    /**
     * Base URL of the closed port, set once before any test and shared by both tests.
     */
    private static String sDomain;

    @BeforeClass
    public static void closedServer() throws IOException {
        // Port 0 lets the system pick a free port, and closing the socket right away leaves an
        // address where connections are refused rather than answered.
        ServerSocket socket = new ServerSocket(0);
        sDomain = "http://127.0.0.1:" + socket.getLocalPort();
        socket.close();
    }

    /**
     * Runs at the start of each test and keeps this order: the application first, then the domain,
     * then Community.pointUriConsts, then a host listener with no user signed in.
     */
    private static void configure() {
        Application app = RuntimeEnvironment.getApplication();
        CommunityConfig.initApplication(app);
        CommunityConfig.setUrlDomainPart(sDomain, false);
        Community.pointUriConsts();
        CommunityConfig.setListener(new HostConfig(), null);
    }

    /**
     * Fills all of these keys whatever the type, so one bundle serves every screen in the loop;
     * note that user_id and userId carry different values, 1 and 2.
     */
    private static Bundle args(int type) {
        Bundle args = new Bundle();
        args.putInt("id", 1);
        args.putInt("user_id", 1);
        args.putInt("userId", 2);
        args.putInt("tag_id", 1);
        args.putString("tag_name", "tag");
        args.putString("name", "plate");
        args.putString("title", "title");
        args.putString("username", "user");
        args.putInt("loadType", 1);
        args.putSerializable("sections", new ArrayList<>());
        return args;
    }

    /**
     * Six rounds of 100 ms looper time plus 150 ms real sleep, then a last 100 ms idle, give 700
     * ms of main-thread time and 900 ms of wall clock in which other threads can finish and post
     * to the main looper.
     */
    private static void settle() throws InterruptedException {
        for (int i = 0; i < 6; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(150);
        }
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
    }

    @Test
    public void everyDelegateScreenOpensWithoutServer() throws Exception {
        configure();
        // Walks the type constants from F_EDIT_ARTICLE to F_ANSWER_DETAIL as consecutive ints, so
        // a screen type outside that range is never opened here.
        for (int type = CommunityDelegateActivity.F_EDIT_ARTICLE; type <= CommunityDelegateActivity.F_ANSWER_DETAIL; type++) {
            Intent intent = new Intent(RuntimeEnvironment.getApplication(), CommunityDelegateActivity.class);
            intent.putExtra("type", type);
            intent.putExtra("args", args(type));
            ActivityController<CommunityDelegateActivity> controller =
                    Robolectric.buildActivity(CommunityDelegateActivity.class, intent).setup();
            settle();
            CommunityDelegateActivity activity = controller.get();
            // The last fragment in the activity is taken as the screen this type opened: it must
            // be added and have a view, and the activity must not have finished itself.
            Fragment root = FragmentUtils.getLastFragment(activity);
            assertNotNull("type " + type + " has no screen", root);
            assertTrue("type " + type + " is not shown", root.isAdded() && root.getView() != null);
            assertFalse("type " + type + " closed", activity.isFinishing());
            if (type == CommunityDelegateActivity.F_THREAD_DETAIL || type == CommunityDelegateActivity.F_QUESTION_DETAIL
                    || type == CommunityDelegateActivity.F_ANSWER_DETAIL) {
                // A detail screen whose content could not be fetched offers to reload it.
                assertEquals("type " + type, View.VISIBLE, activity.findViewById(R.id.rl_reload).getVisibility());
            }
            // Each activity is torn down before the next type opens, so no screen outlives its
            // iteration.
            controller.pause().stop().destroy();
        }
    }

    @Test
    public void communityTabOpensWithoutServer() throws Exception {
        configure();
        // No type or args extras here, because the activity only hosts the tab fragment added
        // next.
        ActivityController<CommunityDelegateActivity> controller = Robolectric.buildActivity(
                CommunityDelegateActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), CommunityDelegateActivity.class)).setup();
        Fragment tab = CommunityEntry.getCommunityFragment();
        // commitNow attaches the fragment and creates its view synchronously, before settle lets
        // the failed calls' follow-up work run.
        controller.get().getSupportFragmentManager().beginTransaction().add(R.id.rootView, tab).commitNow();
        settle();
        assertNotNull(tab.getView());
        assertEquals(View.VISIBLE, tab.getView().getVisibility());
        controller.pause().stop().destroy();
    }

    /** The host app's side of the community settings: no user signed in. */
    private static class HostConfig implements ICommunityConfigListener {
        @Override
        public String getFlavor() {
            return "release";
        }

        @Override
        public String getUsername() {
            return "";
        }

        @Override
        public String getAccessToken() {
            return "";
        }

        @Override
        public String getVersion() {
            return "1.0";
        }

        @Override
        public void addSetNicknamePointUpload() {
        }

        /**
         * Answers the score request with a failure at once, on the calling thread.
         */
        @Override
        public void getTotalScore(CommunityConfig.TotalScoresListener listener) {
            listener.getScoreFail();
        }

        @Override
        public void goGetFruitPage(Context context) {
        }

        @Override
        public void showUrlResource(Context context, String url) {
        }
    }
}
