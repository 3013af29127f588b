package com.quarinor.cloud.soho.router;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.quarinor.standins.RouterStandIn;
import com.quarinor.zlapp.activities.MainActivity;
import com.quarinor.zlapp.configs.RouterSession;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.List;

/**
 * The walk from the start on a phone of 360 x 740 dp, by touch: the launcher's way to the router's admin
 * login, the password typed and the login button tapped, then each of the five tabs. Each screen on the
 * way (and a dialog on it) must show its controls with a size, inside the window, and reached by a touch.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h740dp-xxhdpi")
public class SmallPhoneWalkTest {

    @Test
    public void fromTheStartThroughTheAdminLoginAndTheFiveTabs() throws Exception {
        HomeNetwork.storedLogin();
        Intent next = StartApp.launcherIntent(RuntimeEnvironment.getApplication());
        Activity main = null;
        Activity top = null;
        for (int hop = 0; hop < 8 && next != null && next.getComponent() != null; hop++) {
            top = Robolectric.buildActivity(Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next).setup().get();
            main = top instanceof MainActivity ? top : main;
            idle(5);
            next = StartApp.nextStarted(top);
        }
        closeDialogs();
        fits(top);
        EditText password = top.findViewById(R.id.et_content);
        ScreenFit.touch(password);
        password.setText(RouterStandIn.get().adminPassword);
        ScreenFit.touch(top.findViewById(R.id.bt_login));
        for (int i = 0; i < 100 && !RouterSession.getInstance().isReady(); i++) {
            idle(0);
            Thread.sleep(50);
        }
        assertTrue("the router login did not end", RouterSession.getInstance().isReady());

        ViewGroup tabs = main.findViewById(R.id.bnb);
        ViewPager pager = main.findViewById(R.id.vp);
        for (int tab = tabs.getChildCount() - 1; tab >= 0; tab--) {
            closeDialogs();
            ScreenFit.touch(tabs.getChildAt(tab));
            idle(1);
            assertEquals(tab, pager.getCurrentItem());
            View guide = main.findViewById(R.id.fgv); // the Me tab's guide over the screen, until a tap closes it
            if (guide.isShown()) {
                ScreenFit.touch(guide);
                idle(0);
            }
            fits(main);
        }
    }

    private static void idle(int seconds) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(seconds * 1000L + 100));
    }

    /** A dialog on the way fits too, and is closed by its own button as a user does. */
    private static void closeDialogs() {
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (dialog.isShowing()) {
                View root = dialog.getWindow().getDecorView();
                fits(root);
                View sure = root.findViewById(R.id.bt_sure);
                if (sure != null && sure.isShown()) {
                    ScreenFit.touch(sure);
                    idle(0);
                }
            }
        }
    }

    private static void fits(Activity activity) {
        fits(activity.getWindow().getDecorView());
    }

    private static void fits(View root) {
        List<String> faults = ScreenFit.faults(root);
        assertTrue(String.join("\n", faults), faults.isEmpty());
    }
}
