/*
 * Drives SplashActivity three times against changing stored state and checks where each run sends
 * the app, then resolves a phirouter VIEW intent and checks the activity it lands on. The
 * preferences singleton is reset first so that state from an earlier test cannot decide the first
 * route, and each later route depends on the preference or login set just before it.
 * routeFromSplash runs the splash, lets its delay pass on the main looper and returns the intent
 * it started. start checks that intent's target and launches it.
 */
package com.quarinor.zlapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;

import com.quarinor.cloud.soho.router.HomeNetwork;
import com.quarinor.cloud.soho.router.R;
import com.quarinor.communitynative.fragments.CommunityMainPageFragment;
import com.quarinor.zlapp.activities.AccountActivity;
import com.quarinor.zlapp.activities.AppFeatureGuideActivity;
import com.quarinor.zlapp.activities.MainActivity;
import com.quarinor.zlapp.activities.SplashActivity;
import com.quarinor.zlapp.activities.StartupCalledActivity;
import com.quarinor.zlapp.fragments.AccountCenterFragment;
import com.quarinor.zlapp.fragments.AccountLoginFragment;
import com.quarinor.zlapp.fragments.DiscoveryFragment;
import com.quarinor.zlapp.fragments.HomeFragment;
import com.quarinor.zlapp.fragments.ToolsFragment;
import com.quarinor.zlapp.utils.AppPreferences;
import com.quarinor.zlapp.utils.FragmentStackUtils;
import com.quarinor.zlapp.views.BottomNavigationBar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;

/**
 * The launch routing of SplashActivity, started through the manifest's Application: first run to the
 * feature guide, no account to the login screen, a stored login to the five tabs; and the deep link.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartRoutingTest {

    @Test
    public void splashRoutesToGuideThenLoginThenTheFiveTabs() {
        assertTrue(RuntimeEnvironment.getApplication() instanceof ZLApplication);
        // The preferences singleton outlives an earlier test's application: open this one's.
        ReflectionHelpers.setStaticField(AppPreferences.class, "instance", null);
        // Opened after the reset so that it belongs to this test's application; the routes below
        // read what is written to it.
        AppPreferences preferences = AppPreferences.getInstance();

        // With nothing stored yet, the splash goes to the feature guide, and the guide itself is
        // never started.
        assertEquals(AppFeatureGuideActivity.class.getName(), routeFromSplash().getComponent().getClassName());

        // Marking the guide as seen moves the next run on to the account screen, whose top
        // fragment must be the login form while no login is stored.
        preferences.setAppGuideV720(true);
        AccountActivity account = start(AccountActivity.class, routeFromSplash());
        assertTrue(FragmentStackUtils.getTopFragment(account) instanceof AccountLoginFragment);

        // A stored login routes the third run to MainActivity.
        HomeNetwork.signedInOffline();
        MainActivity main = start(MainActivity.class, routeFromSplash());
        BottomNavigationBar tabs = (BottomNavigationBar) main.findViewById(R.id.bnb);
        assertEquals(5, tabs.getChildCount());
        ViewPager pager = (ViewPager) main.findViewById(R.id.vp);
        Class<?>[] expected = {HomeFragment.class, ToolsFragment.class, DiscoveryFragment.class,
                CommunityMainPageFragment.class, AccountCenterFragment.class};
        // instantiateItem returns the adapter's page for each position in order, and each page
        // must already be added to the activity, not just created.
        for (int i = 0; i < expected.length; i++) {
            Fragment page = (Fragment) pager.getAdapter().instantiateItem(pager, i);
            assertEquals(expected[i], page.getClass());
            assertTrue(page.isAdded());
        }
        // Position 0, the home page, is the one shown first.
        assertEquals(0, pager.getCurrentItem());

        // The deep link that another app opens, as the manifest resolves it.
        Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse("phirouter://home")).setPackage(main.getPackageName());
        // Resolved from the manifest's intent filters, limited to this package by setPackage.
        ResolveInfo linked = main.getPackageManager().resolveActivity(link, 0);
        assertEquals(StartupCalledActivity.class.getName(), linked.activityInfo.name);
        // StartupCalledActivity only forwards: its next started intent must target MainActivity
        // with phihome true, and the default of false makes a missing extra fail.
        Activity called = Robolectric.buildActivity(StartupCalledActivity.class, link).setup().get();
        Intent fromLink = shadowOf(called).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), fromLink.getComponent().getClassName());
        assertTrue(fromLink.getBooleanExtra("phihome", false));
    }

    /** Starts the splash screen and returns the activity that it opens after its delay. */
    private static Intent routeFromSplash() {
        Activity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        // Robolectric's main looper does not run delayed posts by itself, so two seconds are idled
        // through; a shorter wait would leave no started activity and a null intent.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        Intent next = shadowOf(splash).getNextStartedActivity();
        // The splash must also have finished itself after routing.
        assertTrue(splash.isFinishing());
        return next;
    }

    /**
     * Checks that the routed intent targets the expected class, then builds that activity from the
     * intent through setup and idles one second so that posted work runs before the caller
     * inspects it.
     */
    private static <T extends FragmentActivity> T start(Class<T> type, Intent intent) {
        assertEquals(type.getName(), intent.getComponent().getClassName());
        T activity = Robolectric.buildActivity(type, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        return activity;
    }
}
