/*
 * Checks the app's string resources and the login form's checks under Robolectric. The first test
 * formats each listed string resource with the arguments its callers pass. It then asserts that
 * every argument appears in the result and that no percent sign is left. The second test builds
 * the account screen, lets the main looper run so the login fragment is on top, and clicks login
 * with an empty and then a malformed username, reading the latest toast each time.
 */
package com.quarinor.zlapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.res.Resources;
import android.os.Looper;
import android.widget.EditText;

import com.quarinor.cloud.soho.router.R;
import com.quarinor.zlapp.activities.AccountActivity;
import com.quarinor.zlapp.fragments.AccountLoginFragment;
import com.quarinor.zlapp.utils.FragmentStackUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

/**
 * The texts the screens show: each format string shows the values its callers pass (the
 * arguments and their types as the callers give them), and the login screen's checks toast in
 * Chinese.
 */
@RunWith(RobolectricTestRunner.class)
public class FormatStringsTest {

    @Test
    public void formatStringsShowTheValuesTheirCallersPass() {
        Resources res = RuntimeEnvironment.getApplication().getResources();
        // Each row is a string resource id followed by the arguments in order, with their Java
        // types kept. For example, download_title takes two floats, and String.valueOf(1.5F) is
        // "1.5", which a two-decimal rendering "1.50" still contains.
        Object[][] uses = {
                {R.string.exam_device24_num, "3"},                 // ExaminationPresenter2
                {R.string.exam_device5_num, "2"},
                {R.string.update_app_found_new_version_title, "7.2.1"},  // AppUpdateManager
                {R.string.update_app_found_new_version_update_time, "2024-05-01"},
                {R.string.create_new_upload_folder_tip, "upload-box"},   // StorageFileManager
                {R.string.create_new_backup_folder_tip, "backup-box"},   // OneKeyBackupFragment
                {R.string.create_new_download_folder_tip, "download-box"}, // BrowseFileFragment
                {R.string.bind_other, "13800000000"},              // RouterBindManager
                {R.string.unbind_other, "user@mail.example"},
                {R.string.web_upgrade_unsupport, "192.168.10.1"},  // FwUpdateUnsupportedFragment
                {R.string.jump_advertisement, "3"},                // AdvertisementActivity
                {R.string.bssid_prefix, "4F:2A"},                  // WifiScanAdapter
                {R.string.fw_upgrade_router_name, "K9-Pro"},
                {R.string.copyright, 2024},                        // AccountAboutUsFragment
                {R.string.download_title, 1.5F, 12.5F},            // FirmwareUpdateFragment
                {R.string.left_days, "30"},                        // GameListFragment
                {R.string.left_experience_days, "7"},
                {R.string.out_of_chances_buy_now, 2},
                {R.string.left_chances, "1"},
                {R.string.already_bind_account, "6789"},           // SettingUnBindAccountFragment
                {R.string.extension_already_bind_account, "4321"},
                {R.string.kcode_verify_fail, 4},                   // KcodeFragment
                {R.string.upload_failed_tips, res.getString(R.string.illegal_firmware)},
                {R.string.extension_upload_failed_tips, res.getString(R.string.firmware_error)},
                {R.string.gold_inadequate, 5, 8},                  // PutQuestionFragment
                {R.string.pay_paid, "12.00"},                      // PaymentActivity
                {R.string.vip_expiry, "2025-01-31"},
                {R.string.my_info_mobile, "13900000000"},
                {R.string.my_info_nickname, "Lin"},
                {R.string.file_chosen_size, 6, "2.4 MB"},          // FileFunctionView
                {R.string.wskcss_msg_amount_limit, 9},
                {R.string.wskcss_action_done, 3, 9},
                {R.string.selleria_pick_limit, 9},
                {R.string.selleria_pick_done, 4, 9},
                {R.string.selleria_photo_info, "a.jpg", "1 MB", "image/jpeg", "2024-05-01"},
        };
        // A row with only an id would yield no arguments, and then only the percent check applies
        // to it.
        for (Object[] use : uses) {
            Object[] args = java.util.Arrays.copyOfRange(use, 1, use.length);
            // The resource's entry name makes the failure message say which string broke.
            String name = res.getResourceEntryName((Integer) use[0]);
            // getString with arguments applies the format, so a specifier whose type does not fit
            // its argument throws here.
            String shown = res.getString((Integer) use[0], args);
            for (Object arg : args) {
                assertTrue(name + " shows " + arg + ": " + shown, shown.contains(String.valueOf(arg)));
            }
            // A literal percent sign in the output would also fail this check, as would a leftover
            // specifier.
            assertTrue(name + " keeps no specifier: " + shown, !shown.contains("%"));
        }
        // The unbind page colours the text from "***" up to "绑定".
        String s = String.format(res.getString(R.string.already_bind_account), "6789");
        // Both marks must be present in the formatted text for the colouring to find its range.
        assertTrue(s.indexOf("***") < s.indexOf("绑定"));
    }

    @Test
    public void loginChecksToastInChinese() {
        // setup runs the create, start and resume steps. The idle after it lets queued fragment
        // work run before the top fragment is read.
        AccountActivity account = Robolectric.buildActivity(AccountActivity.class).setup().get();
        idle();
        AccountLoginFragment login = (AccountLoginFragment) FragmentStackUtils.getTopFragment(account);
        // The username box is a compound field; its text input is the et_content view inside
        // tf_username.
        EditText username = (EditText) login.getView().findViewById(R.id.tf_username).findViewById(R.id.et_content);
        username.setText(""); // an earlier test's stored account fills it in
        // With an empty account, the login click stops at the first check and shows its toast.
        login.getView().findViewById(R.id.bt_login).performClick();
        assertEquals("请输入账号", ShadowToast.getTextOfLatestToast());

        // Seven digits fail the phone-number format check, which gives the second toast.
        username.setText("1380000");
        login.getView().findViewById(R.id.bt_login).performClick();
        assertEquals("账号格式不正确，请输入正确的手机号", ShadowToast.getTextOfLatestToast());
    }

    private static void idle() {
        // Advances the main looper's clock by one second and runs everything due in that time,
        // including delayed posts.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }
}
