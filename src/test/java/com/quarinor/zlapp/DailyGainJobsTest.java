package com.quarinor.zlapp;

import static com.quarinor.zlapp.StorageJobsTest.await;
import static com.quarinor.zlapp.StorageJobsTest.texts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.quarinor.cloud.soho.router.HomeNetwork;
import com.quarinor.cloud.soho.router.R;
import com.quarinor.standins.RouterDiskPages;
import com.quarinor.standins.RouterStandIn;
import com.quarinor.standins.SambaStandIn;
import com.quarinor.standins.SnCheckStandIn;
import com.quarinor.zlapp.activities.DailyGainActivity;
import com.quarinor.zlapp.configs.RouterSession;
import com.quarinor.zlapp.fragments.DailyGainDiskFragment;
import com.quarinor.zlapp.fragments.DailyGainGuideFormatFragment;
import com.quarinor.zlapp.manager.CloudApiClient;
import com.quarinor.zlapp.models.cloudv1.CloudV1BindDevice;
import com.quarinor.zlapp.models.router.SettingRouterInfoGetModel;
import com.quarinor.zlapp.utils.AppPreferences;
import com.quarinor.zlapp.utils.FragmentStackUtils;
import com.quarinor.zlapp.utils.JsonUtils2;
import com.quarinor.zlapp.views.TextField;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.nio.file.Files;
import java.util.concurrent.atomic.AtomicBoolean;

/** Daily Gain (the Tools tile's DailyGainActivity): the refused serial check, and a disk formatted through its screens. */
@RunWith(RobolectricTestRunner.class)
public class DailyGainJobsTest {

    private ActivityController<DailyGainActivity> screen;

    @Before
    public void setUp() {
        HomeNetwork.join();
        RouterSession.getInstance().setRouterHost(RouterStandIn.GATEWAY);
        RouterStandIn.get().state.put(RouterDiskPages.MOUNTED, true);
    }

    @After
    public void close() {
        RouterStandIn.get().state.remove(RouterDiskPages.CAPACITY);
        if (screen != null) {
            screen.pause().stop().destroy();
        }
    }

    @Test
    public void serialCheckIsRefused() throws Exception {
        DailyGainActivity activity = open(""); // the router's serial unknown: it is asked for
        View page = FragmentStackUtils.getTopFragment(activity).getView();
        View sure = page.findViewById(R.id.btn_sn_code_sure);
        ((TextField) page.findViewById(R.id.tf_sn_code)).setContent("HR1-2024");
        assertFalse(sure.isEnabled()); // too short: not sent
        ((TextField) page.findViewById(R.id.tf_sn_code)).setContent("HR12024A0B1C2D3");
        int asked = SnCheckStandIn.LOG.size();
        sure.performClick();
        String refused = activity.getString(R.string.sn_code_check_fail_and_reenter);
        await(() -> refused.equals(AccountJobsTest.toast()));
        assertEquals(refused, AccountJobsTest.toast());
        String request = SnCheckStandIn.LOG.get(asked);
        assertTrue(request, request.startsWith("/K3SN/check/K3Check") && request.contains("HR12024A0B1C2D3")
                && request.contains(RouterStandIn.BSSID));
        assertFalse(RouterStandIn.get().received.toString().contains("setSerialNumber.asp"));
    }

    @Test
    public void formatTheDiskThroughTheScreens() throws Exception {
        String phone = AccountJobsTest.newPhone(); // signed in, the router bound to the account
        AccountJobsTest.ACCOUNTS.addAccount(phone, "secret1");
        AccountJobsTest.loginToMain(phone, "secret1");
        AtomicBoolean bound = new AtomicBoolean();
        CloudApiClient.requestBindDevice(JsonUtils2.toStringMap(new CloudV1BindDevice.Request("", RouterStandIn.BSSID)),
                AppPreferences.getInstance().getAccessToken(), new CloudApiClient.RequestCallback() {
                    @Override
                    public void onRequestOK(Object object) {
                        bound.set(true);
                    }

                    @Override
                    public void onRequestFail(boolean noNetwork) {
                    }
                });
        await(bound::get);
        File old = new File(SambaStandIn.disk(), "old.txt");
        Files.write(old.toPath(), "old data".getBytes());
        RouterStandIn.get().state.put(RouterDiskPages.CAPACITY, 100L << 30); // a 100 GB disk: under the 200 GB the plan needs
        RouterStandIn.get().state.put(RouterDiskPages.SWITCH, 0);

        DailyGainActivity activity = open("HR12024A0B1C2D3");
        await(() -> activity.findViewById(R.id.iv_right).isShown()); // the switch read: off, the plan offered
        activity.findViewById(R.id.btn_daily_gain_join).performClick();
        await(() -> FragmentStackUtils.getTopFragment(activity) instanceof DailyGainGuideFormatFragment);
        activity.findViewById(R.id.btn_format_immediately).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.bt_sure).performClick();
        await(() -> texts(activity.getWindow().getDecorView()).contains(SambaStandIn.DISK));
        ListView disks = activity.findViewById(R.id.lv_white_list);
        disks.getAdapter().getView(0, null, disks).findViewById(R.id.rl_disk_list_checkbox).performClick();
        activity.findViewById(R.id.btn_disk_format_bottom).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.bt_sure).performClick();
        await(() -> FragmentStackUtils.getTopFragment(activity) instanceof DailyGainDiskFragment
                && ((TextView) activity.findViewById(R.id.tv_disk_size)).getText().length() > 0); // formatted: the disk read again
        assertFalse(old.exists());
        assertEquals(1, RouterStandIn.get().state.get(RouterDiskPages.FORMATTING));
        assertEquals("已使用 0.00GB/100.00GB", ((TextView) activity.findViewById(R.id.tv_disk_size)).getText().toString());
        assertEquals(1, RouterStandIn.get().state.get(RouterDiskPages.SWITCH));
    }

    /** The Daily Gain screen, as the Tools tile opens it, for a router with this serial number. */
    private DailyGainActivity open(String serial) {
        SettingRouterInfoGetModel.ResponseBean info = new SettingRouterInfoGetModel.ResponseBean();
        info.setMAC(RouterStandIn.BSSID);
        info.setSerialNumber(serial);
        RouterSession.getInstance().setRouterInfo(info);
        screen = Robolectric.buildActivity(DailyGainActivity.class).setup();
        return screen.get();
    }
}
