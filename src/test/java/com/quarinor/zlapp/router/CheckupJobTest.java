/*
 * Drives the one-key checkup screen from its tile and checks what it reports and what its buttons
 * do. The checkup helper opens the screen and waits for the router's password check request. It
 * then idles the UI a fixed number of times so the remaining checks can finish. The row helper
 * builds each list row through the adapter and finds one by its text. The test compares the scores
 * for a strong and a weak admin password, follows the fix button, and binds the router to the
 * account from the bind row.
 */
package com.quarinor.zlapp.router;

import static com.quarinor.zlapp.router.AtHome.view;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import com.quarinor.cloud.soho.router.R;
import com.quarinor.standins.DeviceServicesStandIn;
import com.quarinor.standins.RouterCloudStandIn;
import com.quarinor.zlapp.activities.DelegateActivity;
import com.quarinor.zlapp.configs.RouterSession;
import com.quarinor.zlapp.enums.RouterNetMode;
import com.quarinor.zlapp.models.custom.FunctionModule;
import com.quarinor.zlapp.utils.AppPreferences;
import com.quarinor.zlapp.views.HealthCircle;

import org.junit.Test;

/** The one-key checkup. */
public class CheckupJobTest extends AtHomeJobs {

    /** Runs the checkup to its end; returns the screen. */
    private DelegateActivity checkup() {
        DelegateActivity screen = AtHome.tile(FunctionModule.FunctionType.Examination);
        // The admin password check request in the router's log is the sign that the checkup has
        // started reaching the router.
        AtHome.until(() -> router.received.toString().contains("RouterPasswordCheck.asp"));
        // A fixed 80 idle passes give the remaining checks time to run; the score and rows are
        // read only after them.
        for (int i = 0; i < 80; i++) {
            AtHome.idle();
        }
        return screen;
    }

    /** The list row (as the list shows it) whose text has this label. */
    private static View row(DelegateActivity screen, String label) {
        ListView list = view(screen, R.id.listview);
        for (int i = 0; i < list.getCount(); i++) {
            // Rows are built from the adapter with no view to reuse, so a row is found even if the
            // list has not laid it out.
            View row = list.getAdapter().getView(i, null, list);
            // A row matches if a view with the label is found in it, or if the label appears
            // anywhere in its joined text.
            if (AtHome.find(row, label) != null || String.valueOf(AtHome.textsOf(row)).contains(label)) {
                return row;
            }
        }
        throw new AssertionError("no row with " + label);
    }

    @Test
    public void weakAdminPasswordLowersTheScoreAndTheFixButtonsWork() {
        router.adminPassword = "Castle2024x";
        int strong = ((HealthCircle) view(checkup(), R.id.hc)).getScore();

        router.adminPassword = "12345678";
        DelegateActivity screen = checkup();
        int weak = ((HealthCircle) view(screen, R.id.hc)).getScore();
        // Only the admin password differs between the two runs, so the weak one must cost exactly
        // 10 points: a strong score of 90 must read 80.
        assertEquals(strong - 10, weak);
        View password = row(screen, screen.getString(R.string.pwd_low));
        password.findViewById(R.id.bt_update).performClick();
        // The password row's fix button must start the admin management screen, passed as the int
        // extra "type".
        Intent fix = shadowOf(screen).getNextStartedActivity();
        assertEquals(DelegateActivity.F_ADMIN_MANAGEMENT, fix.getIntExtra("type", 0));
        assertTrue(router.received.toString().contains("WifiPasswordCheck.asp"));

        // Not bound yet: the bind item's button binds the router, then the checkup reads the
        // account's bound routers (devcList) and takes this router as the current one.
        row(screen, screen.getString(R.string.exam_unbind)).findViewById(R.id.bt_second).performClick();
        // The session's current router switches to ALL mode only once the bound-router list has
        // been read, so this wait covers the whole bind flow.
        AtHome.until(() -> RouterSession.getInstance().getCurrentRouter().getMode() == RouterNetMode.ALL);
        assertEquals(RouterNetMode.ALL, RouterSession.getInstance().getCurrentRouter().getMode());
        assertTrue(DeviceServicesStandIn.RECEIVED.toString().contains("devcList"));
        assertTrue(RouterCloudStandIn.device(router.mac).uids.contains(AppPreferences.getInstance().getUid()));
        row(screen, screen.getString(R.string.exam_have_bind));
    }
}
