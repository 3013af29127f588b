/*
 * Tests Tools screens reached through setting bars on the RouterSetting and NetWorkSetting tiles:
 * router info, LAN IP and the 2.4 GHz wireless channel. The router info test waits for the
 * firmware text, then checks that the model, MAC and WAN IP are shown too. The LAN test saves an
 * address and checks it in the router settings, in the app's session, and on router info after the
 * parameter list is read again. The channel test picks a channel in the picker dialog, saves it,
 * then goes back to the network settings.
 */
package com.quarinor.zlapp.router;

import static com.quarinor.zlapp.router.AtHome.click;
import static com.quarinor.zlapp.router.AtHome.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.widget.EditText;

import com.quarinor.cloud.soho.router.R;
import com.quarinor.standins.RouterDevicePages;
import com.quarinor.zlapp.activities.DelegateActivity;
import com.quarinor.zlapp.models.custom.FunctionModule;
import com.quarinor.zlapp.configs.RouterSession;
import com.quarinor.zlapp.fragments.NetworkSettingFragment;
import com.quarinor.zlapp.utils.FragmentStackUtils;
import com.quarinor.zlapp.views.WirelessChannelPickerView;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

/** The router's own settings from the Tools screens: router info, LAN IP, wireless channel. */
public class RouterSettingsJobsTest extends AtHomeJobs {

    @Test
    public void routerInfoShowsWhatTheRouterHolds() {
        DelegateActivity screen = AtHome.tile(FunctionModule.FunctionType.RouterSetting, R.id.sb_router_info);
        // waitFor returns the screen's text, which must also hold the router's model, MAC and WAN
        // IP.
        String shown = waitFor(screen, router.firmware);
        assertTrue(shown, shown.contains(router.model) && shown.contains(router.mac) && shown.contains(router.wanIp));
    }

    @Test
    public void lanIpIsSaved() {
        DelegateActivity screen = AtHome.tile(FunctionModule.FunctionType.NetWorkSetting, R.id.sb_lan_setting);
        waitFor(screen, "LAN");
        // The LAN IP field is a compound view, and its inner edit text takes the value.
        EditText field = screen.findViewById(R.id.tf_lan_ip).findViewById(R.id.et_content);
        field.setText("192.168.5.1");
        AtHome.view(screen, R.id.tv_actionbar_right).performClick();
        click(screen, "确定");
        AtHome.until(() -> "192.168.5.1".equals(RouterDevicePages.settings().lanIp));
        assertEquals("192.168.5.1", RouterDevicePages.settings().lanIp);
        assertEquals("192.168.5.1", RouterSession.getInstance().getRouterInfo().getLANIP());
        // The router info screen reads parameterlist again: the router reports its new address.
        int asked = router.received.size();
        DelegateActivity info = AtHome.tile(FunctionModule.FunctionType.RouterSetting, R.id.sb_router_info);
        AtHome.until(() -> router.received.stream().skip(asked).anyMatch(r -> r.startsWith("parameterlist.asp")));
        AtHome.settle();
        assertTrue(AtHome.texts(info), AtHome.texts(info).contains("192.168.5.1"));
    }

    @Test
    public void wirelessChannelListAndChoiceIsSaved() {
        DelegateActivity screen = AtHome.tile(FunctionModule.FunctionType.NetWorkSetting, R.id.sb_wireless_channel);
        waitFor(screen, "自动");
        screen.findViewById(R.id.channel_24).performClick();
        AtHome.idle();
        Dialog picker = ShadowDialog.getLatestDialog();
        WirelessChannelPickerView wheel = picker.findViewById(R.id.wireless_channel_picker);
        // The 2.4 GHz wheel must offer 14 channels.
        assertEquals(14, wheel.getDisplayedValues().length);
        wheel.setChannel("6");
        picker.findViewById(R.id.finish).performClick();
        AtHome.idle();
        AtHome.view(screen, R.id.tv_actionbar_right).performClick();
        click(screen, "确定");
        AtHome.until(() -> "6".equals(RouterDevicePages.settings().channel24));
        assertEquals("6", RouterDevicePages.settings().channel24);
        // The set request must carry the chosen channel with STATUS=ON.
        assertTrue(router.received.toString().contains("wirelesschannelsetup.asp?{action=set, STATUS=ON, CHANNEL=6"));
        screen.onBackPressed(); // the channel screen leaves on back, to the network settings
        AtHome.idle();
        assertTrue(FragmentStackUtils.getTopFragment(screen) instanceof NetworkSettingFragment);
        // The joined screen text must hold the network settings title followed by its three
        // setting rows, in this order.
        assertTrue(AtHome.texts(screen), AtHome.texts(screen).contains("网络设置|无线信道|上网设置|LAN口设置"));
    }
}
