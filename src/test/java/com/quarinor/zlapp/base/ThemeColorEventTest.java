package com.quarinor.zlapp.base;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Color;
import android.os.Looper;

import com.quarinor.zlapp.activities.GameSearchActivity;
import com.quarinor.zlapp.events.ThemeColorEvent;

import org.greenrobot.eventbus.EventBus;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * An activity that registers with EventBus comes up (BaseActivity holds its subscriber), and a
 * page's theme colour event colours its status bar.
 */
@RunWith(RobolectricTestRunner.class)
public class ThemeColorEventTest {

    @Test
    public void themeColourReachesTheStatusBar() {
        GameSearchActivity activity = Robolectric.buildActivity(GameSearchActivity.class).setup().get();
        EventBus.getDefault().post(new ThemeColorEvent(Color.RED));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Color.RED, activity.getWindow().getStatusBarColor());
    }
}
