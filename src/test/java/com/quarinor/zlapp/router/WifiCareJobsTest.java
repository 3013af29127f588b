/*
 * Tests the guest network and health saving screens against the router settings and the router's
 * WIFITimeSwitch.1 parameter group. The guest test turns the guest network on and sets its name
 * and password on their own sub-screens. It sets an open-time window through a time-picking helper
 * from another test class, then saves and confirms. Finally it reopens the tile to check that
 * everything is shown again. The health test adds a power-saving rule with days, sleep mode and a
 * time range, then turns saving off, which sets the router's signal mode to ON.
 */
package com.quarinor.zlapp.router;

import static com.quarinor.zlapp.router.AtHome.click;
import static com.quarinor.zlapp.router.AtHome.type;
import static com.quarinor.zlapp.router.AtHome.view;
import static com.quarinor.zlapp.router.AtHome.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.quarinor.cloud.soho.router.R;
import com.quarinor.standins.RouterDevicePages;
import com.quarinor.standins.RouterStandIn;
import com.quarinor.standins.RouterSystemPages;
import com.quarinor.zlapp.RouterSystemJobsTest;
import com.quarinor.zlapp.activities.DelegateActivity;
import com.quarinor.zlapp.models.custom.FunctionModule;
import com.quarinor.zlapp.views.SettingBar;
import com.quarinor.zlapp.views.TimeRegionView;
import com.quarinor.zlapp.views.TwoTextView;

import org.junit.Test;

import java.util.Map;

/** The Wi-Fi's care: the guest network and health saving (Wi-Fi-off times and the signal mode). */
public class WifiCareJobsTest extends AtHomeJobs {

    /**
     * The router settings changed by the app's saves, read directly after each action.
     */
    private final RouterDevicePages.Settings settings = RouterDevicePages.settings();

    @Test
    public void guestNetworkNamePasswordAndOpenTimesAreSavedAndShownAgain() {
        DelegateActivity screen = AtHome.tile(FunctionModule.FunctionType.GuestNetwork);
        // The guest switch is clicked only once it is visible.
        AtHome.until(() -> view(screen, R.id.sb_switch).isShown());
        view(screen, R.id.sb_switch).findViewById(R.id.switchview).performClick();
        AtHome.settle();
        view(screen, R.id.vistor_name).performClick();
        AtHome.idle();
        type(screen, R.id.et_nickname, "Visitors");
        view(screen, R.id.tv_actionbar_right).performClick();
        AtHome.idle();
        AtHome.settle();
        view(screen, R.id.vistor_pwd).performClick();
        AtHome.idle();
        type(screen, R.id.pwd_select_view, "welcome88");
        view(screen, R.id.tv_actionbar_right).performClick();
        AtHome.idle();
        AtHome.settle();
        view(screen, R.id.switcher_ontime).performClick(); // the open duration: off 22:30, on again 08:00
        AtHome.idle();
        view(screen, R.id.switchbar).findViewById(R.id.switchview).performClick();
        // pick sets an hour and minute on a time view. The schedule check below shows the start,
        // 22:30, as when the guest network turns off, and the end, 08:00, as when it turns back
        // on.
        RouterSystemJobsTest.pick(screen, R.id.start_time, 22, 30);
        RouterSystemJobsTest.pick(screen, R.id.end_time, 8, 0);
        view(screen, R.id.tv_actionbar_right).performClick();
        AtHome.idle();
        AtHome.settle();
        // This second press of the right button saves the whole guest page, then the dialog is
        // confirmed.
        view(screen, R.id.tv_actionbar_right).performClick();
        click(screen, "确定");
        AtHome.until(() -> settings.guestOn);
        assertTrue(settings.guestOn);
        assertEquals("Visitors", settings.guestSsid);
        assertEquals("welcome88", settings.guestPassword);
        // The schedule is read as the router's parameter group of name-value strings.
        Map<String, String> schedule = RouterSystemPages.group(RouterStandIn.get(), "WIFITimeSwitch.1");
        AtHome.until(() -> "1".equals(schedule.get("TimeSwitchEnable")));
        // Hours and minutes are stored unpadded, so 08:00 is kept as 8 and 0 and the check reads
        // 8:0.
        assertEquals("1 22:30 8:0", schedule.get("TimeSwitchEnable") + " " + schedule.get("OffTimeHour") + ":"
                + schedule.get("OffTimeMinute") + " " + schedule.get("OnTimeHour") + ":" + schedule.get("OnTimeMinute"));

        DelegateActivity again = AtHome.tile(FunctionModule.FunctionType.GuestNetwork);
        // Reopening waits until the open-time row shows its on text, which means the saved
        // schedule was read back.
        AtHome.until(() -> AtHome.textsOf(view(again, R.id.switcher_ontime)).contains("开启"));
        AtHome.settle();
        // The saved password shows only as set, not as its value.
        assertTrue(AtHome.texts(again), AtHome.texts(again).contains("访客网络|访客网络名称|Visitors|访客网络密码|已设置"));
        view(again, R.id.switcher_ontime).performClick();
        AtHome.idle();
        // The time views show zero-padded times, so the hour 8 reads 08:00.
        assertEquals("22:30-08:00", ((TwoTextView) view(again, R.id.start_time)).getResultText() + "-"
                + ((TwoTextView) view(again, R.id.end_time)).getResultText());
    }

    @Test
    public void healthSavingRuleIsAddedAndSavingTurnedOff() {
        DelegateActivity screen = AtHome.tile(FunctionModule.FunctionType.HealthSaving); // saving on (signal mode off)
        AtHome.until(() -> view(screen, R.id.rl_add_time_setting) != null && view(screen, R.id.rl_add_time_setting).isShown());
        AtHome.settle();
        view(screen, R.id.rl_add_time_setting).performClick();
        AtHome.idle();
        // Tapping days 0 and 2 turns them off, which gives the mask 0101111 checked below:
        // positions 0 and 2 are 0 and the rest stay 1.
        view(screen, R.id.tv_day_0).performClick();
        view(screen, R.id.tv_day_2).performClick();
        view(screen, R.id.tv_mode_sleep).performClick();
        TimeRegionView times = view(screen, R.id.time_region);
        times.setStartTime("0100");
        times.setEndTime("0600");
        view(screen, R.id.tv_actionbar_right).performClick();
        AtHome.until(() -> !settings.powersave.isEmpty());
        RouterDevicePages.Rule rule = settings.powersave.get(0);
        // The rule's day mask and HHmm times are joined with bars for one comparison.
        assertEquals("0101111|0100|0600", rule.day + "|" + rule.start + "|" + rule.end);

        AtHome.until(() -> view(screen, R.id.sb_health_saving) != null && view(screen, R.id.sb_health_saving).isShown());
        AtHome.settle();
        view(screen, R.id.sb_health_saving).findViewById(R.id.switchview).performClick(); // saving off
        String shown = waitFor(screen, "已经关闭节能模式");
        assertTrue(shown, shown.contains("已经关闭节能模式"));
        // Turning saving off must switch the router's signal mode to ON.
        assertEquals("ON", settings.signal);
        assertFalse(((SettingBar) view(screen, R.id.sb_health_saving)).isSwitchOn());
    }
}
