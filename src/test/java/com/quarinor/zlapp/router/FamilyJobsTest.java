/*
 * Tests parental control from its tile against the router's access-policy rules. Each rule holds a
 * MAC, a seven-character day mask, and HHmm start and end times. The addRule helper adds a device
 * through the client picker and saves a time range for it. The first test then edits that rule,
 * deletes it and turns control off. The second adds a rule for a second device beside an existing
 * one. Each save is checked against the settings lists, then against what the screens show again.
 */
package com.quarinor.zlapp.router;

import static com.quarinor.zlapp.router.AtHome.click;
import static com.quarinor.zlapp.router.AtHome.view;
import static com.quarinor.zlapp.router.AtHome.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.widget.ListView;

import com.quarinor.cloud.soho.router.R;
import com.quarinor.standins.RouterDevicePages;
import com.quarinor.zlapp.activities.DelegateActivity;
import com.quarinor.zlapp.models.custom.FunctionModule;
import com.quarinor.zlapp.views.SettingBar;
import com.quarinor.zlapp.views.TimeRegionView;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The family's devices: parental control. */
public class FamilyJobsTest extends AtHomeJobs {

    /**
     * The router settings that the app's saves change, read directly after each action.
     */
    private final RouterDevicePages.Settings settings = RouterDevicePages.settings();

    @Test
    public void parentalControlRuleIsAddedEditedDeletedAndControlTurnedOff() {
        DelegateActivity screen = addRule("Laptop-Ben", "2100", "2300");
        AtHome.until(() -> !settings.accessPolicy.isEmpty());
        RouterDevicePages.Rule rule = settings.accessPolicy.get(0);
        // A new rule covers every day (seven 1s in the mask) for the given times.
        assertEquals("3C:22:FB:40:50:62 1111111 2100-2300", rule.mac + " " + rule.day + " " + rule.start + "-" + rule.end);

        AtHome.idle();
        AtHome.settle();
        // Going back must show the device list again, marked by its access label.
        view(screen, R.id.iv_back).performClick();
        waitFor(screen, "允许上网");
        AtHome.settle();
        ((ListView) view(screen, R.id.lv)).performItemClick(null, 1, 1); // Laptop-Ben's rules
        waitFor(screen, "21:00~23:00");
        AtHome.settle();
        ((ListView) view(screen, R.id.lv)).performItemClick(null, 1, 1); // his rule, to edit
        AtHome.idle();
        TimeRegionView times = view(screen, R.id.time_region);
        // Times are HHmm strings, and the list shows them as HH:mm~HH:mm, so 2200 and 2330 read
        // 22:00~23:30.
        times.setStartTime("2200");
        times.setEndTime("2330");
        view(screen, R.id.tv_actionbar_right).performClick();
        AtHome.until(() -> "2200".equals(rule.start));
        // Editing keeps a single rule and changes the same Rule object in place, which is why the
        // rule read earlier sees the new times.
        assertEquals("1 2200-2330", settings.accessPolicy.size() + " " + rule.start + "-" + rule.end);
        String shown = waitFor(screen, "22:00~23:30");
        assertTrue(shown, shown.contains("22:00~23:30"));
        AtHome.settle();
        view(screen, R.id.iv_back).performClick();
        waitFor(screen, "允许上网");
        view(screen, R.id.tv_actionbar_right_another).performClick();
        ((ListView) view(screen, R.id.lv)).performItemClick(null, 1, 1); // Laptop-Ben's rules
        view(screen, R.id.btn_delete_setting).performClick();
        // Deleting must remove the only rule.
        AtHome.until(settings.accessPolicy::isEmpty);
        assertTrue(settings.accessPolicy.isEmpty());
        view(screen, R.id.tv_actionbar_right).performClick();
        AtHome.idle();
        // Waits for the delete-success toast and for the latest dialog to close, the sign that the
        // list has reloaded.
        AtHome.until(() -> "删除规则成功".equals(ShadowToast.getTextOfLatestToast()) && !ShadowDialog.getLatestDialog().isShowing()); // the list reloaded
        // With no rules left, turning off the control switch must clear the router's access-policy
        // flag and show the closed message.
        view(screen, R.id.sb_parent_control).findViewById(R.id.switchview).performClick();
        AtHome.until(() -> !settings.accessPolicyOn);
        assertFalse(settings.accessPolicyOn);
        shown = waitFor(screen, "已经关闭家长控制");
        assertTrue(shown, shown.contains("已经关闭家长控制"));
        assertFalse(((SettingBar) view(screen, R.id.sb_parent_control)).isSwitchOn());
    }

    @Test
    public void aSecondDeviceGetsItsParentalRule() {
        // A rule with id 1 for the first device's MAC already exists, so the new device's rule
        // must land at index 1.
        settings.accessPolicy.add(new RouterDevicePages.Rule("1", java.util.Map.of("MAC", "3C:22:FB:40:50:62",
                "Day", "1111111", "StartTime", "2100", "EndTime", "2300", "Wlanstatus", "1"))); // Laptop-Ben has his rule
        DelegateActivity screen = addRule("Phone-Anna", "2000", "2200");
        AtHome.until(() -> settings.accessPolicy.size() == 2);
        RouterDevicePages.Rule rule = settings.accessPolicy.get(1);
        assertEquals("A4:50:46:10:20:31 2000-2200", rule.mac + " " + rule.start + "-" + rule.end);
        AtHome.settle();
        view(screen, R.id.iv_back).performClick();
        String shown = waitFor(screen, "Phone-Anna");
        // After going back, both devices must be listed.
        assertTrue(shown, shown.contains("Phone-Anna") && shown.contains("Laptop-Ben"));
    }

    /** From the ParentControl tile: adds a device by its name and saves a rule for it from start to end (HHmm). */
    private static DelegateActivity addRule(String device, String start, String end) {
        // Clicks the add-device entry and waits for the device's name. It then walks the picker's
        // rows, built through the adapter, until one shows that name. The walk has no bound of its
        // own and relies on the wait having shown the name. The start and end strings are HHmm,
        // for example 2000 and 2200.
        DelegateActivity screen = AtHome.tile(FunctionModule.FunctionType.ParentControl);
        waitFor(screen, "+  添加设备");
        AtHome.settle();
        click(screen, "+  添加设备");
        waitFor(screen, device);
        ListView clients = view(screen, R.id.lv_parent_client_list);
        int row = 0;
        while (!AtHome.textsOf(clients.getAdapter().getView(row, null, clients)).contains(device)) {
            row++;
        }
        AtHome.settle();
        clients.performItemClick(null, row, row);
        AtHome.idle();
        TimeRegionView times = view(screen, R.id.time_region);
        times.setStartTime(start);
        times.setEndTime(end);
        view(screen, R.id.tv_actionbar_right).performClick();
        return screen;
    }
}
