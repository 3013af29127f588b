/*
 * Opens the cloud module's screens under Robolectric for a signed-in user while every server call
 * fails. closedServer sets the base URL property once, and each test calls signIn first, so a
 * saved session and a login broadcast are in place before any screen is built. Each screen is
 * built to the resumed state from the intent that screens() gives it, and settle lets failed
 * replies posted from other threads reach the main thread. Every screen is destroyed and the
 * looper drained before the next one opens, so late work from one screen does not run inside
 * another.
 */
package com.quarinor.phicloud;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.quarinor.phicloud.activity.*;
import com.quarinor.phicloud.activity.setting.*;
import com.quarinor.phicloud.bean.AppVsersionBean;
import com.quarinor.phicloud.bean.FileItem;
import com.quarinor.phicloud.bean.GoodsBean;
import com.quarinor.phicloud.bean.UserBean;
import com.quarinor.phicloud.util.UserSession;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import java.io.IOException;
import java.net.ServerSocket;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Opens every screen of the cloud module for a signed-in user while no cloud server answers (its
 * address is a closed port on this machine): each comes up with its own view and survives the
 * failed calls.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = BasePhiboxApp.class)
public class PhiboxScreensTest {

    /**
     * Runs once before any screen is built, so the property is set before app code can read it.
     * Binding to port 0 lets the system choose a free port, and closing the socket at once leaves
     * nothing listening there, so each call to the base URL fails at connect.
     */
    @BeforeClass
    public static void closedServer() throws IOException {
        ServerSocket socket = new ServerSocket(0);
        System.setProperty("phibox.base.url", "http://127.0.0.1:" + socket.getLocalPort() + "/");
        socket.close();
    }

    /**
     * Stores a fixed user through UserSession and sends the local broadcast a login sends. It then
     * settles, so receivers that react to the login have run before the test opens a screen.
     */
    private static void signIn() {
        UserBean user = new UserBean();
        user.setId(7);
        user.setToken("token");
        user.setMobile("13800000000");
        user.setNickname("tester");
        user.setUserType("1");
        user.setSex(1);
        UserSession.saveUser(user);
        BasePhiboxApp.getApplication().sendLocalBroadcast("login_broadcast_action");
        settle();
    }

    /**
     * Makes four rounds of draining the main looper and then sleeping 100 ms of real time, then
     * drains once more. Work that background threads post back, such as failed network replies,
     * therefore runs before the caller checks anything. Restoring the interrupt flag keeps an
     * interrupt visible instead of swallowing it.
     */
    private static void settle() {
        for (int i = 0; i < 4; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(100);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static Intent intent(Class<? extends Activity> cls) {
        return new Intent(RuntimeEnvironment.getApplication(), cls);
    }

    /**
     * LinkedHashMap keeps insertion order, so the screens open in the same sequence on every run.
     */
    private static Map<Class<? extends Activity>, Intent> screens() {
        Map<Class<? extends Activity>, Intent> m = new LinkedHashMap<>();
        // Each class here is opened from a bare intent. Each one must extend Activity, because the
        // cast below is unchecked and only buildActivity would catch a wrong entry.
        Class<?>[] plain = {PhiBoxEntryActivity.class, SplashActivity.class, ServiceAgreementActivity.class,
                RegisterActivity.class, BackupMainActivity.class, BackUpSettingActivity.class,
                MyPvActivity.class, TransferListActivity.class, MyFileActivity.class, SearchActivity.class,
                MyWXActivity.class, MyLocalWxImageActivity.class, SearchLocalWxActivity.class,
                WXBackupSetting.class, WxNoteDetailActivity.class, WeixinDataUploadActivity.class,
                MyContactsActivity.class, ContactHistoryVersionActivity.class, MyDownloadActivity.class,
                ImageZoomActivity.class, VIPActivity.class, VipPrivilegeActivity.class,
                VipRechargeSuccessActivity.class, MyInfoActivity.class, NotifyActivity.class,
                AccountSecurityActivity.class, ModifyPwdActivity.class, GeneralSettingActivity.class,
                ChooseDefPathActivity.class, RecycleActivity.class, AboutActivity.class,
                FunctionIntroActivity.class, SetNicknameActivity.class, ServiceAgreement.class,
                LoginActivity.class};
        for (Class<?> c : plain) {
            @SuppressWarnings("unchecked")
            Class<? extends Activity> a = (Class<? extends Activity>) c;
            m.put(a, intent(a));
        }
        // Screens from here on are given extras. None of them appears in the plain list, so no put
        // below replaces an earlier entry.
        m.put(ChooseAlbumActivity.class, intent(ChooseAlbumActivity.class).putExtra("type", "photo"));
        m.put(MobileBackupActivity.class, intent(MobileBackupActivity.class).putExtra("type", "wx"));
        m.put(MyLocalWxActivity.class, intent(MyLocalWxActivity.class).putExtra("type", "other"));
        m.put(ContactBookActivity.class, intent(ContactBookActivity.class).putExtra("type", 0));
        m.put(SearchContactActivity.class, intent(SearchContactActivity.class).putExtra("type", 0));
        m.put(FileManagerActivity.class, intent(FileManagerActivity.class).putExtra("type", 0)
                .putExtra("remote_folder_key", "k").putExtra("remote_folder_path", "root/file"));
        // A single image item goes in as a list with position 0, so the browser starts on an entry
        // that exists.
        FileItem image = new FileItem();
        image.setKey("k1");
        image.setName("a.jpg");
        image.setMime("image/jpeg");
        image.setSize("10");
        ArrayList<FileItem> images = new ArrayList<>();
        images.add(image);
        m.put(ImageVIewBrowseActivity.class, intent(ImageVIewBrowseActivity.class)
                .putExtra("datas", images).putExtra("position", 0).putExtra("folderpath", "root/file"));
        AppVsersionBean version = new AppVsersionBean();
        version.setVersionname("2.0");
        version.setFilesize(100);
        version.setUrl("http://127.0.0.1:1/app.apk");
        m.put(DownloadAppActivity.class, intent(DownloadAppActivity.class).putExtra("extra_info_bean", version));
        GoodsBean goods = new GoodsBean();
        goods.setId("1");
        goods.setTitle("2T");
        goods.setPrice("10");
        m.put(PaymentActivity.class, intent(PaymentActivity.class).putExtra("goods", goods));
        m.put(VideoPlayActivity.class, intent(VideoPlayActivity.class).putExtra("video_path", "/sdcard/none.mp4")
                .putExtra("video_name", "none.mp4").putExtra("video_size", "10"));
        return m;
    }

    /**
     * For each screen in order: set it up, settle, then require android.R.id.content to hold at
     * least one child, which shows that the screen set a layout despite the failed calls. The
     * screen name leads every failure message, so a failing run names the screen that broke.
     */
    @Test
    public void everyScreenOpensWithoutServer() {
        signIn();
        for (Map.Entry<Class<? extends Activity>, Intent> e : screens().entrySet()) {
            String name = e.getKey().getSimpleName();
            ActivityController<? extends Activity> controller = Robolectric.buildActivity(e.getKey(), e.getValue()).setup();
            settle();
            Activity activity = controller.get();
            ViewGroup content = (ViewGroup) activity.findViewById(android.R.id.content);
            assertNotNull(name + " has no content", content);
            assertTrue(name + " shows nothing", content.getChildCount() > 0);
            // Taking the screen down and draining the looper before the next entry keeps this
            // screen's teardown work from running under the next one.
            controller.pause().stop().destroy();
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    /**
     * Each case pairs a screen with the ids of the views to click, in order, to switch its tabs.
     * After each click, settle lets that tab's failed loads come back, and the screen must still
     * not be finishing at the end.
     */
    @Test
    public void everyTabOpensWithoutServer() {
        signIn();
        Object[][] cases = {
                {PhiBoxEntryActivity.class, new int[]{R.id.rb_person_layout, R.id.rb_home_layout}},
                {TransferListActivity.class, new int[]{R.id.tv_tab_download, R.id.tv_tab_history}},
                {BackupMainActivity.class, new int[]{R.id.tv_video}},
                {MyWXActivity.class, new int[]{R.id.tv_video}},
                {MyLocalWxImageActivity.class, new int[]{R.id.tv_video}}};
        for (Object[] c : cases) {
            @SuppressWarnings("unchecked")
            Class<? extends Activity> cls = (Class<? extends Activity>) c[0];
            ActivityController<? extends Activity> controller = Robolectric.buildActivity(cls, intent(cls)).setup();
            settle();
            // The ids are clicked in the listed order; for PhiBoxEntryActivity that means
            // rb_person_layout first and then back to rb_home_layout.
            for (int tab : (int[]) c[1]) {
                controller.get().findViewById(tab).performClick();
                settle();
            }
            assertFalse(cls.getSimpleName() + " closed", controller.get().isFinishing());
            controller.pause().stop().destroy();
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    /**
     * With every request failing, the VIP state text must be visible and must begin with the
     * load_failed string. startsWith allows more text after it, and the full text is used as the
     * assertion message.
     */
    @Test
    public void vipScreenShowsLoadFailedWithoutServer() {
        signIn();
        ActivityController<VIPActivity> controller = Robolectric.buildActivity(VIPActivity.class, intent(VIPActivity.class)).setup();
        settle();
        TextView state = (TextView) controller.get().findViewById(R.id.tv_vip_state);
        assertTrue(state.getVisibility() == View.VISIBLE);
        assertTrue(state.getText().toString(), state.getText().toString().startsWith(
                controller.get().getString(R.string.load_failed)));
        assertFalse(controller.get().isFinishing());
        controller.pause().stop().destroy();
    }
}
