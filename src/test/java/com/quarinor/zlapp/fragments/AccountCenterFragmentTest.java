/*
 * These tests cover the account tab, page 4 of Main's ViewPager. mainOnAccountTab builds Main,
 * idles, and jumps to page 4 without animation. openedType clicks one row in that page and returns
 * the "type" extra of the DelegateActivity intent it started, or -1 if there is none. The
 * cloud-login flag in AppPreferences decides whether the message centre opens or the login page
 * does.
 */
package com.quarinor.zlapp.fragments;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;

import com.quarinor.cloud.soho.router.R;
import com.quarinor.zlapp.activities.DelegateActivity;
import com.quarinor.zlapp.activities.MainActivity;
import com.quarinor.zlapp.utils.AppPreferences;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

/**
 * The "me" tab: its rows open the account pages in DelegateActivity (the login page without a
 * cloud account), and back on the tab returns to the home tab.
 */
@RunWith(RobolectricTestRunner.class)
public class AccountCenterFragmentTest {

    private static MainActivity mainOnAccountTab() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        idle();
        ViewPager pager = (ViewPager) main.findViewById(R.id.vp);
        // Passing false to setCurrentItem switches pages at once, so there is no page animation to
        // idle through.
        pager.setCurrentItem(4, false);
        idle();
        return main;
    }

    private static void idle() {
        // idleFor advances the looper's clock one second and runs everything that falls due within
        // it.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    private static int openedType(MainActivity main, int rowId) {
        ViewPager pager = (ViewPager) main.findViewById(R.id.vp);
        // instantiateItem is used here to reach the fragment at position 4. Its view must already
        // exist, since the row is looked up on it.
        Fragment page = (Fragment) pager.getAdapter().instantiateItem(pager, 4);
        page.getView().findViewById(rowId).performClick();
        Intent next = shadowOf(main).getNextStartedActivity();
        assertEquals(DelegateActivity.class.getName(), next.getComponent().getClassName());
        return next.getIntExtra("type", -1);
    }

    @Test
    public void rowsOpenTheirPagesOrTheLogin() {
        AppPreferences.getInstance().setCloudLoggedIn(false);
        MainActivity main = mainOnAccountTab();
        // With the flag false, the message centre row leads to login, while more settings opens
        // its own page without a login.
        assertEquals(DelegateActivity.F_ACCOUNT_LOGIN, openedType(main, R.id.sb_message_center));
        assertEquals(DelegateActivity.F_MORE_SETTING, openedType(main, R.id.sb_more_setting));

        AppPreferences.getInstance().setCloudLoggedIn(true);
        // The flag is changed on the same Main, so the row reads it at click time rather than when
        // the tab was built.
        assertEquals(DelegateActivity.F_ACCOUNT_MESSAGE_CENTER, openedType(main, R.id.sb_message_center));
        assertEquals(DelegateActivity.F_MYGIFT, openedType(main, R.id.sb_my_gift));
    }

    @Test
    public void backOnTheTabGoesHome() {
        MainActivity main = mainOnAccountTab();
        main.onBackPressed();
        idle();
        // Back on the account tab moves the pager to page 0 instead of leaving Main.
        assertEquals(0, ((ViewPager) main.findViewById(R.id.vp)).getCurrentItem());
    }
}
