/*
 * Tests the Wi-Fi, admin password and internet setup screens against the router object, which
 * records each request and holds the values the app saves. Each test opens a screen from its tile,
 * going through a setting bar when a second id is given. It then types into fields, saves with the
 * action bar's right button and confirms. It waits for the router's field to change before
 * asserting. The password test also logs out and drives the login page to show that the old
 * password fails and the new one works.
 */
package com.quarinor.zlapp.router;

import static com.quarinor.zlapp.router.AtHome.click;
import static com.quarinor.zlapp.router.AtHome.type;
import static com.quarinor.zlapp.router.AtHome.view;
import static com.quarinor.zlapp.router.AtHome.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.widget.EditText;
import android.widget.ListView;

import com.quarinor.cloud.soho.router.R;
import com.quarinor.zlapp.activities.DelegateActivity;
import com.quarinor.zlapp.models.custom.FunctionModule;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

/** Getting into the router and onto the internet: Wi-Fi settings, admin password, internet setup. */
public class RouterAccessJobsTest extends AtHomeJobs {

    @Test
    public void wifiNameAndPasswordAreSavedButAShortPasswordIsRefused() {
        DelegateActivity screen = AtHome.tile(FunctionModule.FunctionType.WifiSetting);
        waitFor(screen, router.ssid5g);
        // A three-character password must be refused with a toast about the password, and no
        // wireless set request may reach the router.
        type(screen, R.id.tf_password_24g, "123");
        view(screen, R.id.tv_actionbar_right).performClick();
        AtHome.idle();
        assertTrue(ShadowToast.getTextOfLatestToast(), ShadowToast.getTextOfLatestToast().contains("密码"));
        assertFalse(router.received.toString().contains("wirelesssetup.asp?{action=set"));

        type(screen, R.id.tf_name_24g, "Family-Net");
        type(screen, R.id.tf_password_24g, "family2024");
        view(screen, R.id.tv_actionbar_right).performClick();
        // Saving asks for confirmation, and the confirm text is clicked to send it.
        click(screen, "确定");
        AtHome.until(() -> "Family-Net".equals(router.ssid));
        assertEquals("Family-Net", router.ssid);
        assertEquals("family2024", router.wifiPassword);
    }

    @Test
    public void newAdminPasswordIsNeededForTheNextLogin() {
        // The current password is kept so it can be tried again after the change.
        String old = router.adminPassword;
        DelegateActivity screen = AtHome.tile(FunctionModule.FunctionType.RouterSetting, R.id.sb_admin_pwd);
        waitFor(screen, "保存");
        type(screen, R.id.tf_original_password, old);
        type(screen, R.id.tf_new_password, "Castle2024x");
        view(screen, R.id.tv_actionbar_right).performClick();
        AtHome.until(() -> "Castle2024x".equals(router.adminPassword));
        assertEquals("Castle2024x", router.adminPassword);

        // Marking the router logged out makes the next screen need a fresh login.
        router.loggedIn = false;
        DelegateActivity login = AtHome.open(DelegateActivity.F_DEVICE_LOGIN); // the login page Home opens
        AtHome.idle();
        // The login field's hint must ask for the admin password.
        assertEquals("请输入管理员密码", ((EditText) login.findViewById(R.id.et_content)).getHint().toString());
        ((EditText) login.findViewById(R.id.et_content)).setText(old);
        login.findViewById(R.id.bt_login).performClick();
        // The old password still reaches login.asp, but the router must stay logged out.
        AtHome.until(() -> router.received.toString().contains("login.asp"));
        AtHome.idle();
        assertFalse(router.loggedIn);
        ((EditText) login.findViewById(R.id.et_content)).setText("Castle2024x");
        click(login, "登录");
        AtHome.until(() -> router.loggedIn);
        assertTrue(router.loggedIn);
    }

    /** Picks the connection type (its place in the type list) on the internet setup screen. */
    private static void pickType(DelegateActivity screen, int place) {
        // Opens the type list. Going by the saves below, place 0 is DHCP, 1 is PPPoE and 2 is
        // static.
        view(screen, R.id.rl_network_type).performClick();
        ((ListView) view(screen, R.id.lv_options)).performItemClick(null, place, place);
        AtHome.idle();
    }

    /**
     * Saves from the action bar and confirms the dialog.
     */
    private static void save(DelegateActivity screen) {
        view(screen, R.id.tv_actionbar_right).performClick();
        click(screen, "确定");
    }

    @Test
    public void internetSetupSavesPppoeStaticAndDhcp() {
        DelegateActivity screen = AtHome.tile(FunctionModule.FunctionType.NetWorkSetting, R.id.sb_internet_setting);
        waitFor(screen, "DHCP");
        pickType(screen, 1);
        type(screen, R.id.tf_broadband_account, "user@isp");
        type(screen, R.id.tf_broadband_password, "dial-9876");
        save(screen);
        AtHome.until(() -> "PPPOE".equals(router.wanType));
        // PPPoE must keep the account and password that were typed.
        assertEquals("PPPOE user@isp dial-9876", router.wanType + " " + router.pppoeUser + " " + router.pppoePassword);

        pickType(screen, 2);
        type(screen, R.id.tf_ip_address, "100.64.1.20");
        type(screen, R.id.tf_subnet_mask, "255.255.255.0");
        type(screen, R.id.tf_gateway, "100.64.1.1");
        type(screen, R.id.tf_prefered_dns_server, "100.64.1.53");
        type(screen, R.id.tf_alternative_dns_server, "100.64.1.54");
        save(screen);
        AtHome.until(() -> "STATIC".equals(router.wanType));
        // The mask and alternative DNS are typed, but only the IP, gateway and first DNS are
        // checked.
        assertEquals("STATIC 100.64.1.20 100.64.1.1 100.64.1.53",
                router.wanType + " " + router.wanIp + " " + router.wanGateway + " " + router.wanDns1);

        // Going back to DHCP needs no fields.
        pickType(screen, 0);
        save(screen);
        AtHome.until(() -> "DHCP".equals(router.wanType));
        assertEquals("DHCP", router.wanType);
    }
}
