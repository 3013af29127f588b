/*
 * Drives the cloud module's screens end to end under Robolectric. Each test signs a fresh account
 * on, seeds files, notes or folders on CloudDriveStandIn or on the emulated external storage, then
 * clicks through the activities. It checks both what the screens show and what the server side
 * recorded. The list, wait and launch helpers are imported from PhiboxJobsTest; find, personal and
 * tab add a recursive text lookup, an entry screen already on its personal tab, and a transfer
 * tab's view. Static state set on CloudDriveStandIn, such as slowLine, must be reset by the test
 * that sets it.
 */
package com.quarinor.phicloud;

import static com.quarinor.phicloud.PhiboxJobsTest.menu;
import static com.quarinor.phicloud.PhiboxJobsTest.next;
import static com.quarinor.phicloud.PhiboxJobsTest.position;
import static com.quarinor.phicloud.PhiboxJobsTest.row;
import static com.quarinor.phicloud.PhiboxJobsTest.shows;
import static com.quarinor.phicloud.PhiboxJobsTest.signOn;
import static com.quarinor.phicloud.PhiboxJobsTest.started;
import static com.quarinor.phicloud.PhiboxJobsTest.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.quarinor.phicloud.activity.MyFileActivity;
import com.quarinor.phicloud.activity.MyLocalWxActivity;
import com.quarinor.phicloud.activity.MyWXActivity;
import com.quarinor.phicloud.activity.PhiBoxEntryActivity;
import com.quarinor.phicloud.activity.SearchLocalWxActivity;
import com.quarinor.phicloud.activity.TransferListActivity;
import com.quarinor.phicloud.activity.VipPrivilegeActivity;
import com.quarinor.phicloud.activity.VipRechargeSuccessActivity;
import com.quarinor.phicloud.activity.WxNoteDetailActivity;
import com.quarinor.phicloud.activity.setting.ChooseDefPathActivity;
import com.quarinor.phicloud.activity.setting.GeneralSettingActivity;
import com.quarinor.phicloud.activity.setting.MyInfoActivity;
import com.quarinor.phicloud.activity.setting.SetNicknameActivity;
import com.quarinor.phicloud.api.ApiService;
import com.quarinor.phicloud.service.SendService;
import com.quarinor.phicloud.util.AppSettings;
import com.quarinor.phicloud.util.FileUtils;
import com.quarinor.standins.CloudDriveStandIn;
import com.selleria.photo.photopick.ui.PhotoPagerActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.CountDownLatch;

/**
 * More of the cloud module's jobs (transfer tabs, settings, notes, VIP privileges, my info, local
 * WeChat files), against the cloud-drive stand-in; the helpers are PhiboxJobsTest's.
 */
@RunWith(RobolectricTestRunner.class)
public class PhiboxMoreJobsTest {

    /**
     * Runs before every test so each sign-on and request reaches the same network setup
     * PhiboxJobsTest uses.
     */
    @Before
    public void network() {
        // A throwaway instance is enough because only the setup's side effects are needed.
        new PhiboxJobsTest().network();
    }

    /** The view in this one that shows the text, or null. */
    private static View find(View view, String text) {
        // The view itself is tested before its children, so the search is depth-first and returns
        // the first match in layout order.
        if (view instanceof TextView && ((TextView) view).getText().toString().equals(text)) {
            return view;
        }
        // The loop condition checks instanceof on every pass, so a plain view never enters the
        // loop and falls through to null.
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            View found = find(((ViewGroup) view).getChildAt(i), text);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /** The personal tab of the module's entry screen. */
    private static PhiBoxEntryActivity personal() {
        // setup() takes the activity through create, start and resume, so the personal tab's
        // button exists to be clicked.
        PhiBoxEntryActivity entry = Robolectric.buildActivity(PhiBoxEntryActivity.class).setup().get();
        entry.findViewById(R.id.rb_person_layout).performClick();
        // Idling the main looper runs the work posted by the tab switch before callers read the
        // tab's views.
        shadowOf(Looper.getMainLooper()).idle();
        return entry;
    }

    @Test
    public void runningTransfersShowInTheirTabsThenMoveToHistory() throws Exception {
        // Seeds one file to download and one local file to upload, so one transfer runs each way.
        CloudDriveStandIn.Account account = signOn(110);
        CloudDriveStandIn.store(account, "root/file/slow-down.txt", "text/plain", new byte[]{1, 2});
        File up = new File(Environment.getExternalStorageDirectory(), "slow-up.txt");
        Files.write(up.toPath(), new byte[]{3, 4, 5});
        // With a count of 1, a single countDown releases every transfer held on slowLine at once.
        CountDownLatch line = new CountDownLatch(1);
        CloudDriveStandIn.slowLine = line;
        try {
            MyFileActivity files = Robolectric.buildActivity(MyFileActivity.class).setup().get();
            ListView list = (ListView) files.findViewById(R.id.myfile_listView);
            until(() -> position(list, "slow-down.txt") >= 0);
            row(list, "slow-down.txt").findViewById(R.id.rl_arrow).performClick();
            // Picks the download entry from the menu that the row's arrow opened.
            menu("下载");
            // Starting SendService with an ACTION_SEND intent whose EXTRA_STREAM is the local
            // file's URI starts the upload; 0 is the flags and 1 the start id.
            Robolectric.buildService(SendService.class, new Intent(Intent.ACTION_SEND)
                    .setType("text/plain").putExtra(Intent.EXTRA_STREAM, Uri.fromFile(up))).create().startCommand(0, 1);
            // Waits until the upload has asked for its token, so it is under way before the
            // transfer list opens.
            until(() -> CloudDriveStandIn.RECEIVED.stream().anyMatch(r -> r.contains("getUploadtoken") && r.contains("slow-up.txt")));

            files.findViewById(R.id.title_right_img2).performClick();
            TransferListActivity transfers = next(files, TransferListActivity.class);
            // Tab fragments are tagged by index: 0 shows uploads, 1 downloads and 2 history, as
            // the checks below use them.
            until(() -> shows(tab(transfers, 0), "slow-up.txt"));
            transfers.findViewById(R.id.tv_tab_download).performClick();
            until(() -> shows(tab(transfers, 1), "slow-down.txt"));
            // Releasing the latch lets both held transfers finish.
            line.countDown();
            // Both rows must leave the running tabs before history is checked; otherwise the
            // history check could pass on stale rows.
            until(() -> !shows(tab(transfers, 1), "slow-down.txt") && !shows(tab(transfers, 0), "slow-up.txt"));
            transfers.findViewById(R.id.tv_tab_history).performClick();
            until(() -> shows(tab(transfers, 2), "slow-down.txt") && shows(tab(transfers, 2), "slow-up.txt"));
            // A file shared into the app is expected under the 转存文件 folder.
            assertNotNull(CloudDriveStandIn.node(account, "root/file/转存文件/slow-up.txt"));
        } finally {
            // Runs even when the test fails, so later tests see no slowLine and no transfer stays
            // blocked; a second countDown on a spent latch does nothing.
            CloudDriveStandIn.slowLine = null;
            line.countDown();
        }
    }

    private static View tab(TransferListActivity transfers, int index) {
        // Throws NullPointerException if no fragment has that tag yet.
        return transfers.getSupportFragmentManager().findFragmentByTag(String.valueOf(index)).getView();
    }

    @Test
    public void generalSettingsAreKeptAndTheCacheClears() throws Exception {
        signOn(111);
        // A cache file of exactly 2048 bytes makes the shown cache size predictable, and lets the
        // test check that clearing deletes it.
        File cached = new File(AppSettings.glideCacheDirectory, "thumb.0");
        cached.getParentFile().mkdirs();
        Files.write(cached.toPath(), new byte[2048]);
        File movies = new File(Environment.getExternalStorageDirectory(), "Movies");
        movies.mkdirs();
        PhiBoxEntryActivity entry = personal();
        ((ListView) entry.findViewById(R.id.my_listview)).performItemClick(null, 2, 2);
        GeneralSettingActivity settings = next(entry, GeneralSettingActivity.class);
        until(() -> shows(settings.findViewById(R.id.tv_cache), FileUtils.formatByteSize(2048)));
        // The current value is read rather than assumed, so the toggle check holds whichever way
        // it started.
        boolean mobile = AppSettings.isMobileFlow();
        settings.findViewById(R.id.cb_mobile).performClick();
        assertEquals(!mobile, AppSettings.isMobileFlow());

        settings.findViewById(R.id.ral_r2).performClick();
        ChooseDefPathActivity chooser = next(settings, ChooseDefPathActivity.class);
        // Confirming with nothing chosen must give the toast and leave the chooser open.
        chooser.findViewById(R.id.title_right_text2).performClick();
        assertEquals("请选择文件保存路径", ShadowToast.getTextOfLatestToast());
        ListView folders = (ListView) chooser.findViewById(R.id.lv_list);
        // After the item at position 0 is clicked, the list is expected to contain a Movies row.
        folders.performItemClick(null, 0, 0);
        row(folders, "Movies").findViewById(R.id.cb).performClick();
        chooser.findViewById(R.id.title_right_text2).performClick();
        assertTrue(chooser.isFinishing());
        // A freshly built screen re-reads the saved settings, so these checks test persistence
        // rather than the first screen's state.
        GeneralSettingActivity again = Robolectric.buildActivity(GeneralSettingActivity.class).setup().get();
        assertEquals(!mobile, ((CheckBox) again.findViewById(R.id.cb_mobile)).isChecked());
        assertTrue(shows(again.findViewById(R.id.tv_download_path), "当前下载路径：" + movies.getAbsolutePath()));

        again.findViewById(R.id.ral_r3).performClick();
        // The clear only happens after the dialog's OK button is pressed.
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_ok_tv).performClick();
        assertEquals("清除缓存完毕", ShadowToast.getTextOfLatestToast());
        assertTrue(!cached.exists());
        assertTrue(shows(again.findViewById(R.id.tv_cache), FileUtils.formatByteSize(0)));
    }

    /** A WeChat note as the notes backup stores it: 1 a link (title, url), 3 a text (description). */
    private static Map<String, Object> note(String key, String type, String text, String url) {
        // LinkedHashMap keeps the keys in insertion order.
        Map<String, Object> note = new LinkedHashMap<>();
        note.put("key", key);
        note.put("type", type);
        // For example note("n1", "3", "买牛奶", null) stores 买牛奶 under description, while type "1"
        // would store it under title.
        note.put("1".equals(type) ? "title" : "description", text);
        note.put("url", url);
        // The time is the current epoch milliseconds as a string.
        note.put("time", String.valueOf(System.currentTimeMillis()));
        return note;
    }

    @Test
    public void weChatNotesListOpenAndDelete() throws Exception {
        CloudDriveStandIn.Account account = signOn(112);
        // One text note and one link note, so both ways of opening a note can be exercised.
        account.notes.add(note("n1", "3", "买牛奶", null));
        account.notes.add(note("n2", "1", "周末去哪儿", "http://localhost:8765/public/member/content"));
        MyWXActivity wx = Robolectric.buildActivity(MyWXActivity.class).setup().get();
        // The fragment tagged "1" holds the server-side list.
        ListView remote = (ListView) wx.getSupportFragmentManager().findFragmentByTag("1").getView()
                .findViewById(R.id.myfile_listView);
        until(() -> position(remote, "笔记") >= 0);
        remote.performItemClick(null, position(remote, "笔记"), 0);
        MyFileActivity notes = next(wx, MyFileActivity.class);
        ListView list = (ListView) notes.findViewById(R.id.myfile_listView);
        until(() -> position(list, "买牛奶") >= 0 && position(list, "周末去哪儿") >= 0);

        list.performItemClick(null, position(list, "周末去哪儿"), 0);
        // A link note starts an intent whose data is the note's URL rather than the detail page.
        Intent link = shadowOf(notes).getNextStartedActivity();
        assertEquals("http://localhost:8765/public/member/content", link.getDataString());
        list.performItemClick(null, position(list, "买牛奶"), 0);
        WxNoteDetailActivity detail = next(notes, WxNoteDetailActivity.class);
        assertTrue(shows(detail.findViewById(R.id.tv_wx_note), "买牛奶"));

        // The delete control has no id to reach it by, so it is found by its label inside the row.
        find(row(list, "买牛奶"), "删除").performClick();
        // Waits for both the server's note list and the shown list, since the request and the
        // refresh are asynchronous.
        until(() -> account.notes.size() == 1 && position(list, "买牛奶") < 0);
        // The remaining key proves the delete removed the right note.
        assertEquals("n2", account.notes.get(0).get("key"));
    }

    @Test
    public void vipPrivilegePageShowsThePrivilegesAndLeavesTheUserUnpaid() throws Exception {
        CloudDriveStandIn.Account account = signOn(113);
        personal(); // loads the account's details (its user type) into the session
        // Nothing in the module opens this page (left as found), so it is opened as it is.
        VipPrivilegeActivity page = Robolectric.buildActivity(VipPrivilegeActivity.class).setup().get();
        assertTrue(shows(page.findViewById(R.id.main_list), "超大存储空间"));
        // The page's web view must have loaded the member content URL.
        assertEquals(ApiService.memberContentUrl,
                shadowOf((WebView) page.findViewById(R.id.web_privilege)).getLastLoadedUrl());
        page.findViewById(R.id.tv_open).performClick();
        VipRechargeSuccessActivity opened = next(page, VipRechargeSuccessActivity.class);
        // The success page takes its expiry text from the account's expiredDate.
        assertTrue(shows(opened.findViewById(R.id.tv_time), "会员有效期：" + account.expiredDate));
        // Opening the page must not change the user type or create an order.
        assertEquals("1", account.userType);
        assertTrue(account.orders.isEmpty());
    }

    @Test
    public void nicknameIsSavedOnTheServerAndShownAgain() throws Exception {
        CloudDriveStandIn.Account account = signOn(114);
        PhiBoxEntryActivity entry = personal();
        entry.findViewById(R.id.rl_myinfo).performClick();
        // started() supplies the intent the entry screen launched, and the controller is kept so
        // the screen can be paused and resumed later.
        ActivityController<MyInfoActivity> info = Robolectric.buildActivity(MyInfoActivity.class,
                started(entry, MyInfoActivity.class)).setup();
        info.get().findViewById(R.id.tv_info_nickname).performClick();
        SetNicknameActivity nickname = next(info.get(), SetNicknameActivity.class);
        ((TextView) nickname.findViewById(R.id.et_nickname)).setText("小 明");
        nickname.findViewById(R.id.title_right_text).performClick();
        assertEquals("昵称不能含有空格", ShadowToast.getTextOfLatestToast());
        ((TextView) nickname.findViewById(R.id.et_nickname)).setText("小明");
        nickname.findViewById(R.id.title_right_text).performClick();
        // The screen finishes only after saving, so the server's nickname is read after this.
        until(nickname::isFinishing);
        assertEquals("小明", account.nickname);
        // Pause and resume make the screen show the saved nickname again.
        info.pause().resume();
        assertTrue(shows(info.get().findViewById(R.id.tv_info_nickname), "昵称：小明"));
        // A new entry screen loads the name from the server, not from the old screen.
        PhiBoxEntryActivity reopened = personal();
        until(() -> shows(reopened.findViewById(R.id.name), "小明"));
    }

    @Test
    public void localWeChatTabListsSearchesAndShowsThePhonesWeChatFiles() throws Exception {
        signOn(115);
        // Seeds a document, a video and an image under the phone's WeChat folder on external
        // storage.
        File weChat = new File(Environment.getExternalStorageDirectory(), "tencent/MicroMsg");
        new File(weChat, "Download").mkdirs();
        new File(weChat, "0a1b/video").mkdirs();
        Files.write(new File(weChat, "Download/报价单.pdf").toPath(), new byte[]{5});
        Files.write(new File(weChat, "0a1b/video/clip.mp4").toPath(), new byte[]{6});
        Files.write(new File(weChat, "Download/合影.jpg").toPath(), new byte[]{1, 2, 3});
        MyWXActivity wx = Robolectric.buildActivity(MyWXActivity.class).setup().get();
        wx.findViewById(R.id.tv_photo).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The fragment tagged "0" holds the local categories.
        ListView categories = (ListView) wx.getSupportFragmentManager().findFragmentByTag("0").getView()
                .findViewById(R.id.myfile_listView);
        until(() -> position(categories, "文档") >= 0);
        // Each category row is expected to show a count of 1, one seeded file each.
        assertTrue(shows(row(categories, "文档"), "1") && shows(row(categories, "视频"), "1"));
        categories.performItemClick(null, position(categories, "文档"), 0);
        MyLocalWxActivity documents = next(wx, MyLocalWxActivity.class);
        assertTrue(shows(documents.findViewById(R.id.myfile_listView), "报价单.pdf"));

        wx.getSupportFragmentManager().findFragmentByTag("0").getView().findViewById(R.id.et_serch).performClick();
        SearchLocalWxActivity search = next(wx, SearchLocalWxActivity.class);
        ((TextView) search.findViewById(R.id.et_serch_myfile)).setText("合影");
        // This button runs the search on the typed text.
        search.findViewById(R.id.searchfile_tv_cancel).performClick();
        ListView results = (ListView) search.findViewById(R.id.myfile_search_listView);
        // Only 合影.jpg contains the search text, so exactly one row appears.
        assertEquals(1, results.getAdapter().getCount());
        results.performItemClick(null, position(results, "合影.jpg"), 0);
        PhotoPagerActivity pager = next(search, PhotoPagerActivity.class);
        assertTrue(shows(pager.findViewById(R.id.tv_indicator), "1/1"));
        // The size reads 3B because three bytes were written to the image, and the type is image.
        assertTrue(((TextView) pager.findViewById(R.id.tv_info)).getText().toString().startsWith("合影.jpg\n大小：3B 类型：image\n时间："));
        // The save button is hidden for local files.
        assertEquals(View.GONE, pager.findViewById(R.id.tv_save).getVisibility());
        ImageView shown = (ImageView) ((ViewGroup) pager.findViewById(R.id.vp_photos)).getChildAt(0);
        // The image loads asynchronously, so the test waits for a drawable.
        until(() -> shown.getDrawable() != null);

        // A second search that finds nothing empties the list that showed the first one's rows.
        ((TextView) search.findViewById(R.id.et_serch_myfile)).setText("没有这个文件");
        search.findViewById(R.id.searchfile_tv_cancel).performClick();
        assertEquals(0, results.getCount());
    }
}
