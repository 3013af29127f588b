/*
 * Tests the client-device list from the ClientManagement tile against the router's client records,
 * which are looked up by MAC address. The helpers find a device's row by host name, open it, and
 * rename it through the name setting and the action bar save. Opening refreshes the list once if
 * the device is not shown. One test blocks a renamed device, checks that the router marks it
 * blocked, and lets it back in from the blocked list. The other renames a device and marks it as
 * family, then checks the family-device service and the router's MAC config request.
 */
package com.quarinor.zlapp.router;

import static com.quarinor.zlapp.router.AtHome.type;
import static com.quarinor.zlapp.router.AtHome.view;
import static com.quarinor.zlapp.router.AtHome.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.support.v4.widget.SwipeRefreshLayout;
import android.widget.ListView;

import com.quarinor.cloud.soho.router.R;
import com.quarinor.standins.DeviceServicesStandIn;
import com.quarinor.standins.RouterStandIn;
import com.quarinor.zlapp.activities.DelegateActivity;
import com.quarinor.zlapp.models.custom.FunctionModule;
import com.quarinor.zlapp.models.custom.Client;
import com.quarinor.zlapp.utils.AppPreferences;
import com.quarinor.zlapp.utils.FragmentStackUtils;

import org.junit.Test;

/** The router's client devices: the device list with its blocked list, and one device's settings. */
public class DevicesJobsTest extends AtHomeJobs {

    /** The place of the device of this name in the device list, or -1. */
    private static int place(DelegateActivity screen, String name) {
        // The list's device rows are read as Client items and matched on host name.
        ListView list = view(screen, R.id.listview_strange);
        // The search starts at 1, so position 0 is never returned. Callers count only a place
        // above 0 as found, and -1 means the device is absent.
        for (int i = 1; i < list.getCount(); i++) {
            if (name.equals(((Client) list.getItemAtPosition(i)).getHOSTNAME())) {
                return i;
            }
        }
        return -1;
    }

    /** Taps the device of this name in the device list (pulling the list down once if it is not there yet). */
    private static void openDevice(DelegateActivity screen, String name) {
        AtHome.until(() -> place(screen, name) > 0);
        // If the wait ended with the device still missing, the top fragment's refresh listener is
        // called once and the wait is repeated.
        if (place(screen, name) < 0) {
            ((SwipeRefreshLayout.OnRefreshListener) FragmentStackUtils.getTopFragment(screen)).onRefresh();
            AtHome.until(() -> place(screen, name) > 0);
        }
        int place = place(screen, name);
        // The last 400 characters of the router's request log, plus the device service log, go
        // into the failure message to show what had been asked.
        String received = RouterStandIn.get().received.toString();
        assertTrue("no " + name + " in " + AtHome.texts(screen) + " " + received.substring(Math.max(0, received.length() - 400))
                + DeviceServicesStandIn.RECEIVED, place > 0);
        AtHome.settle();
        ((ListView) view(screen, R.id.listview_strange)).performItemClick(null, place, place);
        AtHome.idle();
    }

    /** Names the open device (this router's rules allow letters and digits only). */
    private static void rename(DelegateActivity screen, String name) {
        AtHome.settle();
        view(screen, R.id.sb_name).performClick();
        AtHome.idle();
        type(screen, R.id.snb_set_client_name, name);
        view(screen, R.id.tv_actionbar_right).performClick();
        AtHome.idle();
    }

    @Test
    public void blockedDeviceMovesToTheBlockedListAndIsLetBackIn() {
        DelegateActivity screen = AtHome.tile(FunctionModule.FunctionType.ClientManagement);
        openDevice(screen, "TV-Living");
        rename(screen, "LivingTV");
        // Turning on the add-to-blocked switch and saving from the action bar must mark the client
        // with this MAC as blocked on the router.
        view(screen, R.id.sb_add_black).findViewById(R.id.switchview).performClick();
        AtHome.idle();
        view(screen, R.id.tv_actionbar_right).performClick();
        AtHome.idle();
        AtHome.until(() -> router.client("00:E0:4C:70:80:93").blocked);
        assertTrue(router.client("00:E0:4C:70:80:93").blocked);
        // The earlier rename is saved in the same flow and lands in the client's rename field.
        assertEquals("LivingTV", router.client("00:E0:4C:70:80:93").rename);

        AtHome.settle();
        view(screen, R.id.tv_actionbar_right).performClick();
        String shown = waitFor(screen, "LivingTV");
        assertTrue(shown, shown.contains("LivingTV"));
        view(screen, R.id.tv_actionbar_right).performClick();
        ListView blocked = view(screen, R.id.lv);
        // Position 0 is the only blocked device; choosing it and saving with the right button lets
        // it back in.
        blocked.performItemClick(null, 0, 0);
        view(screen, R.id.tv_actionbar_right).performClick();
        AtHome.until(() -> !router.client("00:E0:4C:70:80:93").blocked);
        assertFalse(router.client("00:E0:4C:70:80:93").blocked);
    }

    @Test
    public void deviceIsRenamedAndMadeFamily() {
        DelegateActivity screen = AtHome.tile(FunctionModule.FunctionType.ClientManagement);
        openDevice(screen, "Phone-Anna");
        rename(screen, "LizPhone");
        // Turning on the family switch and saving sends the device to the family-device service.
        view(screen, R.id.sb_add_family).findViewById(R.id.switchview).performClick();
        view(screen, R.id.tv_actionbar_right).performClick();
        AtHome.until(() -> !DeviceServicesStandIn.FAMILY.isEmpty());
        // A family device keeps the name the family gave it on the family-device service.
        com.google.gson.JsonObject device = DeviceServicesStandIn.FAMILY.get(0);
        // The identity must be the device's MAC, the name the new one, and the uid the logged-in
        // account's.
        assertEquals("A4:50:46:10:20:31 LizPhone " + AppPreferences.getInstance().getUid(), device.get("deviceIdentity").getAsString() + " "
                + device.get("appDeviceName").getAsString() + " " + device.get("uid").getAsString());
        // The router must also receive a MAC config set request for the same address.
        assertTrue(router.received.toString().contains("MACConfig.asp?{action=set, MAC=A4:50:46:10:20:31"));
    }
}
