/*
 * Robolectric tests that open the app's real activities (splash, home, advertisement,
 * DelegateActivity screens, factory info) and drive them with clicks, posted events and looper
 * time. They check what the app sends to, and shows from, the BusinessStandIn, PointsStandIn,
 * FeedbackStandIn and router classes. Each test seeds static collections on those classes, opens
 * screens through AccountJobsTest.open, then polls with loop, which sleeps and idles the main
 * looper until a condition holds, because answers arrive on other threads. Started activities
 * queue on each activity's shadow, so tests drain that queue before the tap whose start they
 * check, then read it with nextStart or nextPage. setUp rebuilds the preferences singleton and a
 * signed-in account for PHONE before every test.
 */
package com.quarinor.zlapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.quarinor.cloud.soho.router.HomeNetwork;
import com.quarinor.cloud.soho.router.R;
import com.quarinor.cloud.soho.router.ScreenViews;
import com.quarinor.communitynative.consts.CommunityConfig;
import com.quarinor.standins.BusinessStandIn;
import com.quarinor.standins.AccountStandIn;
import com.quarinor.standins.FeedbackStandIn;
import com.quarinor.standins.PointsStandIn;
import com.quarinor.zlapp.activities.AdvertisementActivity;
import com.quarinor.zlapp.activities.DelegateActivity;
import com.quarinor.zlapp.activities.MainActivity;
import com.quarinor.zlapp.views.PopupDialog;
import com.quarinor.zlapp.activities.SplashActivity;
import com.quarinor.zlapp.database.BroadcastMessageDao;
import com.quarinor.zlapp.database.MessageDao;
import com.quarinor.zlapp.events.ImageItemListEvent;
import com.quarinor.communitynative.activities.CommunityDelegateActivity;
import com.quarinor.zlapp.fragments.DiscoveryFragment;
import com.quarinor.zlapp.fragments.HistoryQuestionFragment;
import com.quarinor.zlapp.models.scores.ModuleInfo;
import com.quarinor.zlapp.services.PointUploadService;
import com.quarinor.zlapp.utils.PointUploader;
import com.quarinor.zlapp.fragments.NewMessageCenterFragment;
import com.quarinor.zlapp.fragments.ProductListFragment;
import com.quarinor.zlapp.models.storage.ImageItem;
import com.quarinor.zlapp.utils.FragmentStackUtils;
import com.quarinor.zlapp.services.BannerImageDownloadService;
import com.quarinor.zlapp.utils.AppPreferences;
import com.quarinor.zlapp.utils.StringUtils2;
import com.quarinor.zlapp.utils.WebViewUtils2;
import com.quarinor.zlapp.views.TipDialog2;

import org.greenrobot.eventbus.EventBus;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.Map;
import java.util.function.BooleanSupplier;

/**
 * The business jobs from where a user starts: the splash screen's tab config and advert, the home
 * check-in, points, messages, feedback and app update, against the business stand-ins.
 */
@RunWith(RobolectricTestRunner.class)
public class BusinessJobsTest {

    /**
     * The account every test signs in as; it keys the per-user maps on PointsStandIn and
     * FeedbackStandIn (check-ins, points, log, rewards, questions) and the messages addressed to
     * this user.
     */
    static final String PHONE = "13900000018";
    /**
     * Reassigned in setUp from a freshly built singleton, so reads here see the same instance the
     * app's code uses during this test.
     */
    AppPreferences preferences;

    @Before
    public void setUp() throws java.io.IOException {
        // Joins the home network first, so screens opened later start on it.
        HomeNetwork.join();
        // The preferences singleton outlives an earlier test's application: open this one's.
        ReflectionHelpers.setStaticField(AppPreferences.class, "instance", null);
        preferences = AppPreferences.getInstance();
        // Cleared for the same reason as the preferences singleton, so this manager is rebuilt
        // within this test rather than carrying an earlier test's state.
        ReflectionHelpers.setStaticField(com.quarinor.zlapp.manager.DeviceTypeManager.class, "instance", null);
        preferences.setAppGuideV720(true);
        preferences.setCloudUsername(PHONE);
        preferences.setUid("18");
        // The token is the one AccountStandIn issues for PHONE and this password, so requests
        // carrying it belong to this account.
        preferences.setAccessToken(AccountStandIn.get().signIn(PHONE, "secret18").get("access_token"));
        // The expiry is paired with a fetch time of now, so the stored session counts as freshly
        // obtained.
        preferences.setAccessTokenExpiredTime("7200");
        preferences.setAccessTokenGetTime(System.currentTimeMillis());
        preferences.setRefreshToken("refresh");
        // Together with the user name, uid and tokens above, this makes the stored login complete
        // before any screen opens.
        preferences.setCloudLoggedIn(true);
        // Reset because the failure-screen test sets it to true, and a value left over would
        // change the next test's check-in.
        PointsStandIn.lottoBehind = false;
    }

    /** Closes this test's screens, so that none of them answers the next test's events. */
    @After
    public void tearDown() {
        // Calls AccountJobsTest's teardown on a new instance, so both test classes close their
        // screens the same way.
        new AccountJobsTest().tearDown();
    }

    @Test
    public void splashStoresTheTabDomainsAndPointsTheCommunityAtTheForum() {
        // Points the community tab at a forum host; the test then expects that host as the forum
        // domain and CommunityConfig's interface URL built as the host plus /app/v1/.
        BusinessStandIn.tabs.put("社区", "https://bbs.example");
        // One above the stored version, so the tab info the splash fetches counts as newer than
        // what the app holds and gets stored.
        BusinessStandIn.tabVersion = preferences.getTabVersion() + 1;
        // splash returns the activity the splash starts after its delay; here it must be
        // MainActivity.
        Intent next = splash();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        // The tab fetch answers on another thread, so the domains are read only once the stored
        // version equals the published one.
        loop(() -> preferences.getTabVersion() == BusinessStandIn.tabVersion);
        // This test sets no market domain, so this value comes from the tab info BusinessStandIn
        // already holds.
        assertEquals("https://www.mall.example", preferences.getMarketDomain());
        assertEquals("https://bbs.example", preferences.getForumDomain());
        assertEquals("https://bbs.example/app/v1/", CommunityConfig.COMMUNITY_INTERFACE_URL);
        // received checks the request paths BusinessStandIn has seen; the tab request must carry a
        // tabVersion query.
        assertTrue(received("/Service/Tab/tabInfo?tabVersion="));
    }

    @Test
    public void splashAdvertIsFetchedThenShownWithItsCountdownThenMain() {
        // A phone keeps one external storage; Robolectric gives each test its own, while the app's
        // classes keep the one they first saw: give this test that one.
        String dir = ReflectionHelpers.getStaticField(SplashActivity.class, "BANNER_DIR");
        // BANNER_DIR ends in ZLApp/Banners, two levels below the storage root, so its grandparent
        // becomes the external storage directory and the banner folder read below is the same one
        // the app writes.
        ShadowEnvironment.setExternalStorageDirectory(Paths.get(dir).getParent().getParent());
        // With earlier adverts cleared, the one registered next is the only banner the download
        // service fetches and the splash can show.
        BusinessStandIn.adverts.clear();
        BusinessStandIn.advert(4, "春季新品", "spring.png", BusinessStandIn.png(0x3366cc),
                "https://files.example/apph5/spring.html");
        // The first splash only starts BannerImageDownloadService; Robolectric records a started
        // service without running it, so the test takes that intent, builds the service and calls
        // startCommand itself.
        Activity first = AccountJobsTest.open(SplashActivity.class, null);
        Intent service = shadowOf(first).getNextStartedService();
        assertEquals(BannerImageDownloadService.class.getName(), service.getComponent().getClassName());
        Robolectric.buildService(BannerImageDownloadService.class, service).create().startCommand(0, 1);
        File banners = new File(android.os.Environment.getExternalStorageDirectory(), "ZLApp/Banners");
        // Waits for a listed file with bytes in it; an empty listing or an empty file means the
        // download is still in progress.
        loop(() -> banners.list() != null && banners.list().length > 0 && new File(banners, banners.list()[0]).length() > 0);
        // Lets the first splash's delay pass before a second splash is opened, which then finds
        // the stored banner.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        // With a banner on disk, this splash starts AdvertisementActivity instead of MainActivity.
        Intent next = splash();
        assertEquals(AdvertisementActivity.class.getName(), next.getComponent().getClassName());
        Activity advert = AccountJobsTest.open(AdvertisementActivity.class, next);
        TextView jump = advert.findViewById(R.id.tv_jump);
        View image = advert.findViewById(R.id.iv_advertisement);
        // The image only takes clicks once the advert screen has set it up, which happens
        // asynchronously.
        loop(image::hasOnClickListeners);
        assertEquals(View.VISIBLE, advert.findViewById(R.id.rl_jump).getVisibility());
        // One second of looper time moves the countdown; the skip label must then contain 3.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertTrue(jump.getText().toString().contains("3"));
        // Clears starts already queued, so the next started activity read is the one from the
        // image tap.
        drainStarts(advert);
        advert.findViewById(R.id.iv_advertisement).performClick();
        Intent page = shadowOf(advert).getNextStartedActivity();
        assertEquals(DelegateActivity.class.getName(), page.getComponent().getClassName());
        // Web pages go to DelegateActivity with the URL under LOAD_URL_KEY in the bundle extra
        // named bundle.
        assertEquals("https://files.example/apph5/spring.html",
                page.getBundleExtra("bundle").getString(WebViewUtils2.LOAD_URL_KEY));
        // Six more seconds let the countdown run out, after which the advert starts MainActivity
        // by itself.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6));
        assertEquals(MainActivity.class.getName(), shadowOf(advert).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void dailyCheckInAddsPointsOnceADayThenOpensTheLottery() {
        // Removing this user's check-ins and points makes today's check-in the first and the
        // balance start from nothing, so afterwards it equals exactly CHECK_IN_POINTS.
        PointsStandIn.checkIns.remove(PHONE);
        PointsStandIn.points.remove(PHONE);
        MainActivity main = AccountJobsTest.open(MainActivity.class, null);
        drainStarts(main);
        // shown returns the sign-in view that has a size, skipping copies of the same id that are
        // not laid out.
        View signIn = shown(home(main), R.id.rl_sign_in_for_treasure);
        signIn.performClick();
        // The check-in answers on another thread; the success toast marks that it has been stored.
        loop(() -> "签到成功".equals(toast()));
        assertEquals(PointsStandIn.CHECK_IN_POINTS, (int) PointsStandIn.points.get(PHONE));
        assertEquals("https://routerfile.example/apph5/signlotto.html\u200b", nextPage(main));

        // The same day again: the stand-in refuses (error 15), no toast and no points; the lottery opens.
        int toasts = ShadowToast.shownToastCount();
        // The toast count taken just before lets the test prove this second tap shows no toast.
        signIn.performClick();
        assertEquals("https://routerfile.example/apph5/signlotto.html\u200b", nextPage(main));
        assertEquals(toasts, ShadowToast.shownToastCount());
        assertEquals(PointsStandIn.CHECK_IN_POINTS, (int) PointsStandIn.points.get(PHONE));
        // One check-in stored for PHONE: the refused second tap recorded none.
        assertEquals(1, PointsStandIn.checkIns.get(PHONE).size());
    }

    @Test
    public void aCheckInTheLotteryHasNotSeenOpensTheFailureScreenWhoseReloadOpensTheLottery() {
        PointsStandIn.checkIns.remove(PHONE);
        // With lottoBehind set, the check-in leads to the failure screen rather than straight to
        // the lottery page.
        PointsStandIn.lottoBehind = true;
        MainActivity main = AccountJobsTest.open(MainActivity.class, null);
        drainStarts(main);
        shown(home(main), R.id.rl_sign_in_for_treasure).performClick();
        // The first start read may be Home's router login screen; the loop below skips those until
        // a start of another type appears.
        Intent fail = nextStart(main);
        while (fail.getIntExtra("type", 0) == DelegateActivity.F_DEVICE_LOGIN) {
            fail = nextStart(main); // the router login that Home opens at its start
        }
        assertEquals(DelegateActivity.F_SIGN_IN_FOR_TREASURE, fail.getIntExtra("type", 0));
        // The recorded intent is opened as a real DelegateActivity, so its failure screen can be
        // tapped.
        FragmentActivity screen = AccountJobsTest.open(DelegateActivity.class, fail);
        assertEquals(main.getString(R.string.sign_in), ((TextView) screen.findViewById(R.id.tv_title)).getText().toString());

        // Cleared before the reload, so the retry reaches the lottery and the fragment stack ends
        // with CommonWebViewFragment.
        PointsStandIn.lottoBehind = false;
        screen.findViewById(R.id.tv_reload).performClick();
        loop(() -> FragmentStackUtils.getTopFragment(screen) instanceof com.quarinor.zlapp.fragments.CommonWebViewFragment);
        // ScreenViews.first finds the first WebView under the screen's decor view, whose shadow
        // records the last URL loaded.
        android.webkit.WebView web = ScreenViews.first(screen.getWindow().getDecorView(), android.webkit.WebView.class);
        assertEquals("https://routerfile.example/apph5/signlotto.html\u200b", shadowOf(web).getLastLoadedUrl());
    }

    @Test
    public void moreSettingsFindsANewerVersionAndDownloadsItThenSaysUpToDate() throws Exception {
        // Same pattern as the banner folder: the grandparent of APK_DIR becomes the external
        // storage root, so the downloaded file lands where the test looks.
        String dir = ReflectionHelpers.getStaticField(com.quarinor.zlapp.manager.AppVersionManager.class, "APK_DIR");
        ShadowEnvironment.setExternalStorageDirectory(Paths.get(dir).getParent().getParent());
        // Makes sure the directory above APK_DIR exists before the download runs.
        new File(dir).getParentFile().mkdirs();
        // Publishing the installed version code plus one makes the server's version newer, which
        // is what brings up the update dialog.
        int current = com.quarinor.zlapp.utils.AppInfoUtils.getVersionCode(RuntimeEnvironment.getApplication());
        BusinessStandIn.versions.clear();
        // The body is the UTF-8 bytes of apk-9.9.9, nine ASCII characters, so the download is
        // complete once the file's length reaches 9.
        BusinessStandIn.publish(current + 1, "9.9.9", "修复若干问题", "apk-9.9.9".getBytes("UTF-8"));
        // The update manager outlives an earlier test's screens (and their pending checks).
        ReflectionHelpers.setStaticField(com.quarinor.zlapp.events.AppUpdateManager.class, "instance", null);
        FragmentActivity more = delegate(DelegateActivity.F_MORE_SETTING, null);
        more.findViewById(R.id.sb_check_update).performClick();
        loop(() -> dialogText(R.id.dialog_title).contains("9.9.9"));
        // In this dialog the negative button starts the download.
        ShadowDialog.getLatestDialog().findViewById(R.id.negativeButton).performClick();
        // The download is saved in APK_DIR as app-<version name>.apk.
        File apk = new File(dir, "app-9.9.9.apk");
        loop(apk::exists);
        // The file can exist before all bytes are written, so the wait goes on until its length is
        // the published 9.
        loop(() -> apk.length() == 9);
        String installTip = more.getString(R.string.update_app_install_tip_title);
        // After the download, the latest dialog's title becomes the install prompt.
        loop(() -> dialogText(R.id.dialog_title).equals(installTip));
        assertTrue(received("/Service/App/checkupdate?appid="));

        BusinessStandIn.versions.clear();
        // Republishing the installed version code itself: no longer newer, so the same check now
        // ends in the up-to-date toast.
        BusinessStandIn.publish(current, "1.0", "同一版本", new byte[1]);
        more.findViewById(R.id.sb_check_update).performClick();
        loop(() -> "当前已是最新版本".equals(toast()));
    }

    /** The new version's download fails (its server cannot be reached): the progress closes and the failure shows. */
    @Test
    public void aFailedUpdateDownloadClosesItsProgressAndSaysSo() {
        int current = com.quarinor.zlapp.utils.AppInfoUtils.getVersionCode(RuntimeEnvironment.getApplication());
        BusinessStandIn.versions.clear();
        BusinessStandIn.publish(current + 1, "9.9.9", "修复若干问题", new byte[1]);
        // Only the download URL moves to an unreachable host; the version check itself still
        // answers and shows the dialog.
        BusinessStandIn.versions.get(0).put("ver_down_url", "https://apk.offline.example/app-9.9.9.apk");
        ReflectionHelpers.setStaticField(com.quarinor.zlapp.events.AppUpdateManager.class, "instance", null);
        FragmentActivity more = delegate(DelegateActivity.F_MORE_SETTING, null);
        more.findViewById(R.id.sb_check_update).performClick();
        loop(() -> dialogText(R.id.dialog_title).contains("9.9.9"));
        ShadowDialog.getLatestDialog().findViewById(R.id.negativeButton).performClick();
        // The dialog shown right after the tap is the download's progress dialog, kept here to
        // check later that it has closed.
        android.app.Dialog progress = ShadowDialog.getLatestDialog();
        assertTrue(progress instanceof com.quarinor.zlapp.views.ProgressBarDialog);
        String fail = more.getString(R.string.update_connect_fail);
        loop(() -> fail.equals(toast()));
        // Checked again after the wait, so no later toast has replaced the failure text.
        assertEquals(fail, toast());
        assertFalse(progress.isShowing());
    }

    @Test
    public void releaseNotesWithAPercentSignShowInTheUpdateDialog() {
        int current = com.quarinor.zlapp.utils.AppInfoUtils.getVersionCode(RuntimeEnvironment.getApplication());
        BusinessStandIn.versions.clear();
        // The notes hold a percent sign, which the dialog content must show exactly as published.
        BusinessStandIn.publish(current + 1, "9.9.9", "下载速度提升20%", new byte[1]);
        ReflectionHelpers.setStaticField(com.quarinor.zlapp.events.AppUpdateManager.class, "instance", null);
        FragmentActivity more = delegate(DelegateActivity.F_MORE_SETTING, null);
        more.findViewById(R.id.sb_check_update).performClick();
        loop(() -> dialogText(R.id.dialog_title).contains("9.9.9"));
        assertEquals("下载速度提升20%", dialogText(R.id.dialog_content_text));
    }

    @Test
    public void refusingAForcedUpdateTwiceClosesTheApp() {
        int current = com.quarinor.zlapp.utils.AppInfoUtils.getVersionCode(RuntimeEnvironment.getApplication());
        BusinessStandIn.versions.clear();
        BusinessStandIn.publish(current + 1, "9.9.9", "必须更新", new byte[1]);
        // Setting ver_type to FORCE_UPDATE_TYPE marks the published version as a forced update.
        BusinessStandIn.versions.get(0).put("ver_type",
                String.valueOf(com.quarinor.zlapp.models.bussiness.BussinessCheckUpdateModel.FORCE_UPDATE_TYPE));
        ReflectionHelpers.setStaticField(com.quarinor.zlapp.events.AppUpdateManager.class, "instance", null);
        MainActivity main = AccountJobsTest.open(MainActivity.class, null);
        // Home's own dialogs may open after it: find the update's among the shown ones.
        loop(() -> shownDialog(main.getString(R.string.update_app_no_upgrade)) != null);
        // The positive button on the first dialog refuses the update; a second dialog then asks
        // again under the must-upgrade title.
        shownDialog(main.getString(R.string.update_app_no_upgrade)).findViewById(R.id.positiveButton).performClick();
        loop(() -> shownDialog(main.getString(R.string.update_app_must_upgrade_title)) != null);
        shownDialog(main.getString(R.string.update_app_must_upgrade_title)).findViewById(R.id.positiveButton).performClick();
        // The second refusal finishes MainActivity, which the wait sees through isFinishing.
        loop(main::isFinishing);
    }

    /**
     * Searches the dialogs Robolectric recorded, skips any no longer showing, and returns the
     * first whose window has a TextView containing the text; null when none matches, which the
     * callers' loops treat as not yet.
     */
    static android.app.Dialog shownDialog(String text) {
        for (android.app.Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (dialog.isShowing() && shows(dialog.getWindow().getDecorView(), text)) {
                return dialog;
            }
        }
        return null;
    }

    static View home(MainActivity main) {
        // Fails through fragment when no HomeFragment is attached to Main.
        return fragment(main, com.quarinor.zlapp.fragments.HomeFragment.class).getView();
    }

    /**
     * Returns the first fragment of the given class among the support manager's top-level
     * fragments, and fails the test naming the class's simple name when none is attached.
     */
    static android.support.v4.app.Fragment fragment(FragmentActivity activity, Class<?> type) {
        for (android.support.v4.app.Fragment fragment : activity.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(fragment)) {
                return fragment;
            }
        }
        throw new AssertionError("no " + type.getSimpleName());
    }

    @Test
    public void pushLaunchOpensTheMessageCentreWithTheSyncedMessagesAndReadingMarksThemRead() {
        // Two messages for PHONE and one with no user; the one without a user is read back below
        // as the broadcast notice kept in BroadcastMessageDao.
        BusinessStandIn.message(PHONE, "2", NewMessageCenterFragment.MSG_TYPE_1002, "小明回复了你", "重启一下就好", null);
        BusinessStandIn.message(PHONE, "1", 3001, "积分到账", "签到获得10积分", null);
        BusinessStandIn.message(null, "1", 3002, "系统公告", "新版本已发布", null);
        // The message extra marks the launch as coming from a push.
        Intent push = new Intent(RuntimeEnvironment.getApplication(), MainActivity.class).putExtra("message", true);
        MainActivity main = AccountJobsTest.open(MainActivity.class, push);
        // For a push launch, Main moves its view pager to page 4.
        assertEquals(4, ((android.support.v4.view.ViewPager) main.findViewById(R.id.vp)).getCurrentItem());
        Intent centre = nextStart(main);
        while (centre.getIntExtra("type", 0) != DelegateActivity.F_ACCOUNT_MESSAGE_CENTER) {
            centre = nextStart(main); // the home screen's own starts come first
        }
        assertEquals(DelegateActivity.F_ACCOUNT_MESSAGE_CENTER, centre.getIntExtra("type", 0));
        // The message rows are stored under the encoded form of the user name, so queries must use
        // it too.
        String user = StringUtils2.encodeUserName(PHONE);
        // At least two stored rows for the user and a broadcast id above 0 mean the sync finished
        // before the message centre is opened.
        loop(() -> MessageDao.getInstance().countByQuery(String.format(MessageDao.QUERY_READ_BY_USER, user)) >= 2
                && BroadcastMessageDao.getInstance().getMaxBroadcastId() > 0);

        FragmentActivity screen = AccountJobsTest.open(DelegateActivity.class, centre);
        shadowOf(Looper.getMainLooper()).idle();
        ListView list = screen.findViewById(R.id.message_list);
        // The first row on the opening tab is the MSG_TYPE_1002 reply.
        assertEquals("小明回复了你", rowTitle(list, 0));
        ((android.view.ViewGroup) screen.findViewById(R.id.nav_bar)).getChildAt(NewMessageCenterFragment.TAB_NOTIFICATION).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The notification tab lists two rows: the user's points notice and the broadcast.
        assertEquals(2, list.getAdapter().getCount());
        // The two notices come in no fixed order, so the points notice's row is picked by its
        // title.
        int notice = "积分到账".equals(rowTitle(list, 0)) ? 0 : 1;
        list.getAdapter().getView(notice, null, list).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("积分到账", ((TextView) screen.findViewById(R.id.tv_message_title)).getText().toString());
        // The same query that counted at least two rows before now counts one, so opening the
        // notice changed what is stored for it.
        assertEquals(1, MessageDao.getInstance().countByQuery(String.format(MessageDao.QUERY_READ_BY_USER, user)));

        if (ShadowDialog.getLatestDialog() instanceof TipDialog2) {
            ShadowDialog.getLatestDialog().findViewById(R.id.bt_sure).performClick(); // the stored session's expiry notice first
        }
        screen.findViewById(R.id.ll_delete_message).performClick(); // deleting it: the list shows the other notice
        // Confirms the delete in the dialog it opens.
        ShadowDialog.getLatestDialog().findViewById(R.id.bt_sure).performClick();
        // The detail view is gone once the delete finishes and the list is back in view.
        loop(() -> screen.findViewById(R.id.tv_message_title) == null);
        assertEquals(1, list.getAdapter().getCount());
        assertEquals("系统公告", rowTitle(list, 0));
    }

    @Test
    public void helpQuestionWithAnImageIsSubmittedAndTheDeskReplyShowsInHistory() throws Exception {
        preferences.setUserName("小新");
        FragmentActivity screen = delegate(DelegateActivity.F_MORE_SETTING, null);
        // Opens the question form from more settings.
        screen.findViewById(R.id.sb_one_key_speak).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Waits past the repeat-tap guard so the product chooser tap is not ignored.
        pause();
        screen.findViewById(R.id.choose_product_type).performClick();
        loop(() -> FragmentStackUtils.getTopFragment(screen) instanceof ProductListFragment);
        ListView products = screen.findViewById(R.id.product_listview);
        // Picks the first product, whose name must then show as the chosen type.
        products.performItemClick(null, 0, 0);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("路由器", ((TextView) screen.findViewById(R.id.product_type)).getText().toString());

        screen.findViewById(R.id.bt_commit).performClick();
        // Committing with no description is refused with a toast and nothing is sent.
        assertEquals("请输入详细描述", toast());

        File photo = new File(RuntimeEnvironment.getApplication().getFilesDir(), "wifi.png");
        // A real PNG file in app storage, so the form has an image it can upload.
        java.nio.file.Files.write(photo.toPath(), BusinessStandIn.png(0xcc3333));
        ImageItem item = new ImageItem();
        item.sourcePath = photo.getPath();
        // As the photo picker hands its choice back.
        EventBus.getDefault().post(new ImageItemListEvent(new java.util.ArrayList<>(java.util.Arrays.asList(item))));
        // The grid holds two items once the photo is in.
        loop(() -> ((android.widget.GridView) screen.findViewById(R.id.gridview)).getAdapter().getCount() == 2);
        ((TextView) screen.findViewById(R.id.question_detail)).setText("晚上网速很慢");
        // The upload count taken before submitting lets the test show exactly one image was sent.
        int before = FeedbackStandIn.uploads.size();
        pause();
        screen.findViewById(R.id.bt_commit).performClick();
        loop(() -> FragmentStackUtils.getTopFragment(screen) instanceof HistoryQuestionFragment);
        assertEquals(before + 1, FeedbackStandIn.uploads.size());
        // The description is stored as the question's title in FeedbackStandIn under PHONE.
        assertEquals("晚上网速很慢", FeedbackStandIn.questions.get(PHONE).get(0).get("title"));
        ListView history = screen.findViewById(R.id.product_listview);
        // History loads asynchronously; the first row must name the product and the one image.
        loop(() -> history.getAdapter().getCount() >= 2);
        assertTrue(rowTitle(history, 0).contains("关于路由器的问题（1张图片）"));
    }

    @Test
    public void discoveryShowsTheBannersAndTilesAndATapOpensAThreadOrAPage() {
        BusinessStandIn.adverts.remove(1);
        // The first banner carries isCommunity and a threadId, so its tap opens the community
        // thread screen; the second has neither and opens its URL as a web page.
        Map<String, Object> thread = BusinessStandIn.advert(1, "路由器评测", "review.png", BusinessStandIn.png(0x33aa33),
                "https://bbs.example/thread/42");
        thread.put("isCommunity", 1);
        thread.put("threadId", "42");
        BusinessStandIn.advert(1, "新品首发", "new.png", BusinessStandIn.png(0xaa3333), "https://files.example/apph5/new.html");
        // A single tile under the module key one, which the discovery board shows first.
        BusinessStandIn.modules.put("one", java.util.Collections.singletonList(BusinessStandIn.map("name", "网络测速",
                "imgUrl", BusinessStandIn.FILES + "/banner/speed.png", "targetUrl", "https://files.example/apph5/speed.html")));
        MainActivity main = AccountJobsTest.open(MainActivity.class, null);
        ((android.support.v4.view.ViewPager) main.findViewById(R.id.vp)).setCurrentItem(2, false);
        View discovery = fragment(main, DiscoveryFragment.class).getView();
        android.support.v4.view.ViewPager banners = discovery.findViewById(R.id.vp_banners);
        // The banner adapter is set only once the adverts have loaded.
        loop(() -> banners.getAdapter() != null);
        assertEquals(View.VISIBLE, discovery.findViewById(R.id.dotsview).getVisibility());
        drainStarts(main);
        ((View) banners.getAdapter().instantiateItem(banners, 0)).performClick();
        Intent opened = nextStart(main);
        assertEquals(CommunityDelegateActivity.class.getName(), opened.getComponent().getClassName());
        // The threadId string 42 arrives as the int id in the args bundle.
        assertEquals(103, opened.getIntExtra("type", 0));
        assertEquals(42, opened.getBundleExtra("args").getInt("id"));
        ((View) banners.getAdapter().instantiateItem(banners, 1)).performClick();
        assertEquals("https://files.example/apph5/new.html", nextStart(main).getBundleExtra("bundle").getString(WebViewUtils2.LOAD_URL_KEY));

        // The board's tiles are built from the model stored in DiscoveryPrefs, so the tile is
        // tapped only once that model is saved.
        loop(() -> com.quarinor.zlapp.database.DiscoveryPrefs.getInstance().loadDiscoveryModel() != null);
        ((android.view.ViewGroup) discovery.findViewById(R.id.rl_board)).getChildAt(0).performClick();
        assertEquals("https://files.example/apph5/speed.html", nextStart(main).getBundleExtra("bundle").getString(WebViewUtils2.LOAD_URL_KEY));

        // Back on the tab from another, the board is read again: a tile changed since opens its new page.
        BusinessStandIn.modules.put("one", java.util.Collections.singletonList(BusinessStandIn.map("name", "网络测速",
                "imgUrl", BusinessStandIn.FILES + "/banner/speed.png", "targetUrl", "https://files.example/apph5/speed2.html")));
        // Leaving for tab 0 and returning to tab 2 makes the board be read again.
        AccountJobsTest.tab(main, 0);
        AccountJobsTest.tab(main, 2);
        // Serialising the stored model with GSON and finding speed2 confirms the changed tile is
        // stored before it is tapped.
        loop(() -> BusinessStandIn.GSON.toJson(com.quarinor.zlapp.database.DiscoveryPrefs.getInstance().loadDiscoveryModel()).contains("speed2"));
        // Keeps the second tile tap from falling inside the repeat-tap guard after the first.
        pause();
        ((android.view.ViewGroup) discovery.findViewById(R.id.rl_board)).getChildAt(0).performClick();
        assertEquals("https://files.example/apph5/speed2.html", nextStart(main).getBundleExtra("bundle").getString(WebViewUtils2.LOAD_URL_KEY));
    }

    @Test
    public void theMallOpensOnTheTabConfigsDomainWithTheAppsQuery() {
        // Loads the tab info directly rather than through the splash, then waits until the market
        // domain is stored.
        com.quarinor.zlapp.manager.TabConfigManager.loadTabInfo();
        loop(() -> "https://www.mall.example".equals(preferences.getMarketDomain()));
        MainActivity main = AccountJobsTest.open(MainActivity.class, null);
        ((android.support.v4.view.ViewPager) main.findViewById(R.id.vp)).setCurrentItem(2, false);
        drainStarts(main);
        // The more link on the discovery tab opens the mall as a web page.
        fragment(main, DiscoveryFragment.class).getView().findViewById(R.id.rl_more).performClick();
        String url = nextStart(main).getBundleExtra("bundle").getString(WebViewUtils2.LOAD_URL_KEY);
        assertTrue(url, url.startsWith("https://www.mall.example/appmall.php?channel_type=android&agentid="));
        // The mall URL carries the device identity from UniqueIdManager as app_deviceid.
        assertTrue(url, url.contains("&app_deviceid=" + com.wbtech.ums.UniqueIdManager.getInstance(main).getUserIdentity()));

        // Me, My mall (DA164), My orders: the orders page on the same domain.
        ((android.support.v4.view.ViewPager) main.findViewById(R.id.vp)).setCurrentItem(4, false);
        shadowOf(Looper.getMainLooper()).idle();
        drainStarts(main);
        // shown picks the laid-out my-market entry on the Me page.
        shown(main.getWindow().getDecorView(), R.id.sb_my_market).performClick();
        Intent mine = nextStart(main);
        assertEquals(DelegateActivity.F_MY_MARKET, mine.getIntExtra("type", 0));
        FragmentActivity market = AccountJobsTest.open(DelegateActivity.class, mine);
        market.findViewById(R.id.sb_my_order).performClick();
        // The orders page uses the same market domain with the orders route and the same channel
        // and agentid query.
        assertEquals("https://www.mall.example/appmall.php?m=appmall&c=orders&a=index&channel_type=android&agentid=Njg3OQ==",
                nextStart(market).getBundleExtra("bundle").getString(WebViewUtils2.LOAD_URL_KEY));
    }

    @Test
    public void pointLogRulesAndRewardsComeFromTheStandInAndExpiredRewardsAreFaded() {
        // Clearing the log and rewards leaves only the entries added below.
        PointsStandIn.log.remove(PHONE);
        PointsStandIn.rewards.remove(PHONE);
        // A single log entry of 5, listed with the + sign of a gain.
        PointsStandIn.add(PHONE, 5, "网络测速");
        // One reward ending 30 days from now and one that ended yesterday; the list must show the
        // first at full alpha and fade the second to 0.5 with the expired mark.
        PointsStandIn.reward(PHONE, "视频会员月卡", "VIP-2026", java.time.LocalDate.now().plusDays(30));
        PointsStandIn.reward(PHONE, "流量券", "FLOW-2025", java.time.LocalDate.now().minusDays(1));
        ListView log = delegate(DelegateActivity.F_CREDITS_DETAIL, null).findViewById(R.id.credits_detail);
        loop(() -> log.getAdapter().getCount() == 1);
        assertEquals("网络测速", ((TextView) log.getAdapter().getView(0, null, log).findViewById(R.id.tv_name)).getText());
        assertEquals("+5", ((TextView) log.getAdapter().getView(0, null, log).findViewById(R.id.tv_score)).getText()); // a gain

        android.support.v7.widget.RecyclerView rules = delegate(DelegateActivity.F_SCORE_RULES, null).findViewById(R.id.score_rules);
        // The rules list must show as many items as PointsStandIn.rules holds.
        loop(() -> rules.getAdapter().getItemCount() == PointsStandIn.rules.size());

        Bundle rights = new Bundle();
        // With type 1 the gift screen shows its list and hides btn_get_right.
        rights.putInt("type", 1);
        ListView gifts = delegate(DelegateActivity.F_MYGIFT, rights).findViewById(R.id.my_gift);
        loop(() -> gifts.getAdapter().getCount() == 2);
        assertTrue(gifts.isShown() && !gifts.getRootView().findViewById(R.id.btn_get_right).isShown());
        assertEquals(1f, gifts.getAdapter().getView(0, null, gifts).findViewById(R.id.iv_advertisement).getAlpha(), 0f);
        View expired = gifts.getAdapter().getView(1, null, gifts);
        assertEquals(0.5f, expired.findViewById(R.id.iv_advertisement).getAlpha(), 0f);
        assertEquals(View.VISIBLE, expired.findViewById(R.id.iv_expired).getVisibility());
    }

    @Test
    public void meMyGiftsListsTheGiftsWithTheDatesTheyCame() {
        PointsStandIn.rewards.remove(PHONE);
        PointsStandIn.reward(PHONE, "视频会员月卡", "VIP-2026", java.time.LocalDate.now().plusDays(30));
        PointsStandIn.reward(PHONE, "流量券", "FLOW-2025", java.time.LocalDate.now().minusDays(1));
        MainActivity main = AccountJobsTest.open(MainActivity.class, null);
        ((android.support.v4.view.ViewPager) main.findViewById(R.id.vp)).setCurrentItem(4, false);
        shadowOf(Looper.getMainLooper()).idle();
        drainStarts(main);
        // From the Me page the gift screen opens through the app's own start rather than the
        // delegate helper.
        shown(main.getWindow().getDecorView(), R.id.sb_my_gift).performClick(); // Me, 我的礼品
        FragmentActivity page = AccountJobsTest.open(DelegateActivity.class, nextStart(main));
        ListView gifts = page.findViewById(R.id.my_gift);
        loop(() -> gifts.getAdapter() != null && gifts.getAdapter().getCount() == 2);
        assertEquals("我的礼品", ((TextView) page.findViewById(R.id.tv_title)).getText().toString());
        for (int i = 0; i < 2; i++) {
            Map<String, Object> stored = PointsStandIn.rewards.get(PHONE).get(i);
            View row = gifts.getAdapter().getView(i, null, gifts);
            assertEquals(stored.get("reward_item_activation_code"), ((TextView) row.findViewById(R.id.tv_code)).getText().toString());
            // The stored timestamp times 1000, formatted by DeviceUtils.formatDate, must equal the
            // row's date text.
            assertEquals(com.quarinor.zlapp.utils.DeviceUtils.formatDate(Long.parseLong((String) stored.get("reward_timestamp")) * 1000),
                    ((TextView) row.findViewById(R.id.tv_get_time)).getText().toString());
            // Through this entry neither row shows the expired mark, not even the reward that
            // ended yesterday.
            assertEquals(View.GONE, row.findViewById(R.id.iv_expired).getVisibility());
        }
    }

    @Test
    public void webPagesLoadInTheAppOrGoToTheOutsideBrowser() {
        BusinessStandIn.adverts.remove(1);
        BusinessStandIn.advert(1, "活动", "a.png", BusinessStandIn.png(0x3333aa), "https://files.example/apph5/activity.html");
        // The phiIsOpenedOutside=true query sends this page to the outside browser: an ACTION_VIEW
        // intent with the full URL, query included.
        BusinessStandIn.advert(1, "下载", "b.png", BusinessStandIn.png(0x33aaaa),
                "https://files.example/apph5/download.html?phiIsOpenedOutside=true");
        MainActivity main = AccountJobsTest.open(MainActivity.class, null);
        ((android.support.v4.view.ViewPager) main.findViewById(R.id.vp)).setCurrentItem(2, false);
        android.support.v4.view.ViewPager banners = fragment(main, DiscoveryFragment.class).getView().findViewById(R.id.vp_banners);
        loop(() -> banners.getAdapter() != null);
        drainStarts(main);
        ((View) banners.getAdapter().instantiateItem(banners, 1)).performClick();
        Intent outside = nextStart(main);
        assertEquals(Intent.ACTION_VIEW, outside.getAction());
        assertEquals("https://files.example/apph5/download.html?phiIsOpenedOutside=true", outside.getDataString());

        ((View) banners.getAdapter().instantiateItem(banners, 0)).performClick();
        // The other banner opens in the app, where the screen's WebView must load its URL.
        FragmentActivity page = AccountJobsTest.open(DelegateActivity.class, nextStart(main));
        android.webkit.WebView web = ScreenViews.first(page.getWindow().getDecorView(), android.webkit.WebView.class);
        assertEquals("https://files.example/apph5/activity.html", shadowOf(web).getLastLoadedUrl());
    }

    @Test
    public void aSharablePageIsHandedToWeChat() {
        BusinessStandIn.adverts.remove(1);
        // isShare set to 1 makes the page show its share button once loaded.
        BusinessStandIn.advert(1, "测速挑战", "c.png", BusinessStandIn.png(0xaa33aa), "https://files.example/apph5/speedrace.html")
                .put("isShare", 1);
        // WeChat is installed on the phone.
        android.content.pm.ResolveInfo wechat = new android.content.pm.ResolveInfo();
        wechat.activityInfo = new android.content.pm.ActivityInfo();
        wechat.activityInfo.packageName = "com.tencent.mm";
        wechat.activityInfo.name = "com.tencent.mm.ui.tools.ShareImgUI";
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addResolveInfoForIntent(
                new Intent(Intent.ACTION_SEND).setType("text/plain").setPackage("com.tencent.mm"), wechat);
        MainActivity main = AccountJobsTest.open(MainActivity.class, null);
        ((android.support.v4.view.ViewPager) main.findViewById(R.id.vp)).setCurrentItem(2, false);
        android.support.v4.view.ViewPager banners = fragment(main, DiscoveryFragment.class).getView().findViewById(R.id.vp_banners);
        loop(() -> banners.getAdapter() != null);
        drainStarts(main);
        ((View) banners.getAdapter().instantiateItem(banners, 0)).performClick();
        FragmentActivity page = AccountJobsTest.open(DelegateActivity.class, nextStart(main));
        android.webkit.WebView web = ScreenViews.first(page.getWindow().getDecorView(), android.webkit.WebView.class);
        String url = shadowOf(web).getLastLoadedUrl();
        shadowOf(web).getWebViewClient().onPageFinished(web, url); // the web view has loaded the page
        View share = page.findViewById(R.id.common_webview_share);
        assertEquals(View.VISIBLE, share.getVisibility());
        share.performClick();
        ((android.widget.GridView) page.findViewById(R.id.gv_shareboard)).performItemClick(null, 0, 0);
        // The first share-board item sends to WeChat; the text is the advert title, a newline,
        // then the loaded URL.
        Intent sent = nextStart(page);
        assertEquals(Intent.ACTION_SEND, sent.getAction());
        assertEquals("com.tencent.mm", sent.getPackage());
        assertTrue(sent.getStringExtra(Intent.EXTRA_TEXT), sent.getStringExtra(Intent.EXTRA_TEXT)
                .startsWith("测速挑战\n") && sent.getStringExtra(Intent.EXTRA_TEXT).endsWith("\n" + url));
    }

    @Test
    public void theStartReportsThePhonesPositionWithItsAddressAndDeviceId() {
        // The phone knows where it is (GPS, location allowed), and the map service knows the street there.
        android.app.Application app = RuntimeEnvironment.getApplication();
        // Without these permissions the app cannot read the last known location.
        shadowOf(app).grantPermissions(android.Manifest.permission.ACCESS_FINE_LOCATION,
                android.Manifest.permission.ACCESS_COARSE_LOCATION);
        // A GPS location at 22.54, 113.95, set as the last known one so the app reads it at start.
        android.location.Location fix = new android.location.Location(android.location.LocationManager.GPS_PROVIDER);
        fix.setLatitude(22.54);
        fix.setLongitude(113.95);
        shadowOf((android.location.LocationManager) app.getSystemService(android.content.Context.LOCATION_SERVICE))
                .setLastKnownLocation(android.location.LocationManager.GPS_PROVIDER, fix);
        // The place is keyed close to but not at the phone's location, and its address is still
        // expected in the report.
        BusinessStandIn.places.put(new double[] {22.5401, 113.9502}, "广东省深圳市南山区科技园路1号");
        // The count before the splash; the new report is read at that index.
        int reports = BusinessStandIn.geoReports.size();
        AccountJobsTest.open(SplashActivity.class, null);
        loop(() -> BusinessStandIn.geoReports.size() > reports);
        Map<String, String> report = BusinessStandIn.geoReports.get(reports);
        // The report carries the phone's coordinates as set, not the place's.
        assertEquals("22.54", report.get("deviceWiFiLat"));
        assertEquals("113.95", report.get("deviceWiFiLong"));
        assertEquals("广东省深圳市南山区科技园路1号", report.get("deviceGeoGraph"));
        // The device id is the UniqueIdManager identity for the application.
        assertEquals(com.wbtech.ums.UniqueIdManager.getInstance(app).getUserIdentity(), report.get("deviceId"));
    }

    @Test
    public void aWeakSignalOnOneBandOffersTheOtherAndTheSwitchJoinsIt() {
        // The router (bound to the account) sends 2.4G and 5G under two names; the phone is on its 5G, with a weak signal.
        com.quarinor.standins.RouterStandIn router = com.quarinor.standins.RouterStandIn.get();
        // Binds the router to the stored login's uid in the cloud device map, keyed by the
        // upper-case MAC.
        com.quarinor.standins.RouterCloudStandIn.Device bound = new com.quarinor.standins.RouterCloudStandIn.Device(router.mac);
        bound.uids.add(HomeNetwork.storedLogin().getUid());
        com.quarinor.standins.RouterCloudStandIn.DEVICES.put(router.mac.toUpperCase(), bound);
        // The phone is on the router's 5G name with the router's BSSID.
        HomeNetwork.wifi(router.ssid5g, com.quarinor.standins.RouterStandIn.BSSID);
        android.net.wifi.WifiManager wifi = (android.net.wifi.WifiManager) RuntimeEnvironment.getApplication()
                .getSystemService(android.content.Context.WIFI_SERVICE);
        // Frequency and a signal level of 0.5 make the current link the weak one Home reacts to.
        shadowOf(wifi.getConnectionInfo()).setFrequency(5180);
        org.robolectric.shadows.ShadowWifiManager.setSignalLevelInPercent(0.5f);
        MainActivity main = AccountJobsTest.open(MainActivity.class, null);
        // The user logs in to the router at once (within the 3 s after which Home looks at the signal).
        loop(() -> shadowOf(main).peekNextStartedActivity() != null);
        FragmentActivity login = AccountJobsTest.follow(main);
        ((android.widget.EditText) login.findViewById(R.id.et_content)).setText(router.adminPassword);
        login.findViewById(R.id.bt_login).performClick();
        // The router session must be ready before Home's timed signal check can offer the switch.
        loop(() -> com.quarinor.zlapp.configs.RouterSession.getInstance().isReady());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        View foot = home(main).findViewById(R.id.layout_home_foot);
        assertEquals(View.VISIBLE, foot.getVisibility());
        assertEquals(main.getString(R.string.wifi_switch_24G_tips), ((TextView) foot.findViewById(R.id.tv_switch_tips)).getText().toString());
        foot.findViewById(R.id.tv_wifi_switch).performClick();
        // The switch asks HomeNetwork to join the other band's name, router.ssid.
        assertEquals(router.ssid, HomeNetwork.joinRequested());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
        // After four seconds the switch reports success with a toast.
        assertEquals(main.getString(R.string.wifi_switch_success), toast());
        // The saved network's key is the router's Wi-Fi password in double quotes, the form
        // WifiConfiguration uses for a passphrase.
        assertEquals("\"" + router.wifiPassword + "\"", wifi.getConfiguredNetworks().get(0).preSharedKey);
        // DEVICES is static, so the binding is cleared here rather than left to later tests.
        com.quarinor.standins.RouterCloudStandIn.DEVICES.clear();
    }

    @Test
    public void atHomeTheRouterReportAndTheAppLogReachTheCollectors() throws Exception {
        // Cleared so only entries from this test's flow are searched.
        BusinessStandIn.logs.clear();
        com.quarinor.standins.RouterStandIn router = com.quarinor.standins.RouterStandIn.get();
        // Reuses RouterCloudJobsTest's at-home steps.
        new RouterCloudJobsTest().atHome();
        // Another test's background upload can still log under the earlier account: find this account's entries.
        String account = "\"account\":\"13800000000\"";
        // The vendor log carries its JSON inside another string, so its quotes arrive
        // backslash-escaped and the match text escapes them the same way.
        String quoted = "\\\"account\\\":\\\"13800000000\\\"";
        // Both collectors are written from other threads, so the test waits until each holds this
        // account's entry.
        loop(() -> logged("applog.example", account) != null && logged("applog.vendor.example", quoted) != null);
        String report = logged("applog.example", account);
        // The router report must hold the router's MAC and its 5G name in its device data.
        assertTrue(report, report != null && report.startsWith("/index.php?/wifi/appdata content={\"devicedata\":[{")
                && report.contains("\"devicemac\":\"" + router.mac + "\"") && report.contains("\"ssid5_g\":\"" + router.ssid5g + "\""));
        String log = logged("applog.vendor.example", quoted);
        assertTrue(log, log != null && log.startsWith("/appdatacollection/log log={\"bindInfo\":"));
    }

    /** The first entry logged at this collector that holds this text, decoded. */
    static String logged(String host, String part) {
        // Walks a copy, since other threads may add entries meanwhile; a host with no entries
        // yields an empty list and so null.
        for (String entry : new java.util.ArrayList<>(BusinessStandIn.logs.getOrDefault(host, java.util.Collections.emptyList()))) {
            // Entries are stored URL-encoded; decoding with UTF-8 restores the JSON text that the
            // match looks for.
            String decoded = java.net.URLDecoder.decode(entry, java.nio.charset.StandardCharsets.UTF_8);
            if (decoded.contains(part)) {
                return decoded;
            }
        }
        return null;
    }

    @Test
    public void backgroundUploadsQueuedPointsReportsTheAppInfoAndNotifiesABinding() {
        // Module uses are queued and the upload service starts with the first one.
        PointsStandIn.points.remove(PHONE);
        // The count before; the uploads of this test are counted from it.
        int uses = PointsStandIn.moduleUses.size();
        PointUploader.recordModule(new ModuleInfo(System.currentTimeMillis(), "2_001"));
        // The first record starts PointUploadService; Robolectric only records the start, so the
        // test builds and runs the service with that intent.
        Intent start = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        PointUploadService service = Robolectric.buildService(PointUploadService.class, start).create().startCommand(0, 1).get();
        // Lists the service among the running ones in ActivityManager, so the nine records after
        // it find it running.
        android.app.ActivityManager.RunningServiceInfo running = new android.app.ActivityManager.RunningServiceInfo();
        running.service = new android.content.ComponentName(service, PointUploadService.class);
        shadowOf((android.app.ActivityManager) service.getSystemService(android.content.Context.ACTIVITY_SERVICE))
                .setServices(java.util.Collections.singletonList(running));
        for (int i = 0; i < 9; i++) {
            PointUploader.recordModule(new ModuleInfo(System.currentTimeMillis(), "2_001"));
        }
        // Ten uses in all, the first plus nine, must reach PointsStandIn.
        loop(() -> PointsStandIn.moduleUses.size() == uses + 10);
        // From an emptied balance, the ten uses must add up to 50 points.
        assertEquals(50, (int) PointsStandIn.points.get(PHONE));

        // A stale login is logged out at the start and the push client reports the logout.
        preferences.setCloudUsername("oldname");
        com.quarinor.zlapp.database.BannerDaoImpl.getInstance().clearBanners(); // no advert from an earlier test
        int infos = BusinessStandIn.appInfos.size();
        AccountJobsTest.open(SplashActivity.class, null);
        loop(() -> BusinessStandIn.appInfos.size() > infos);
        // The app info report sent at start has status 0.
        assertEquals("0", BusinessStandIn.appInfos.get(infos).get("status"));

        // A device-bind push arrives while a screen is open over Main: that screen shows the notification bar.
        preferences.setCloudUsername(PHONE);
        AccountJobsTest.open(MainActivity.class, null);
        FragmentActivity screen = delegate(DelegateActivity.F_MORE_SETTING, null);
        com.umeng.message.entity.UMessage push = new com.umeng.message.entity.UMessage();
        push.title = "设备绑定";
        push.text = "K2 已绑定到您的账号";
        push.extra.put("valid", "true");
        push.extra.put("success", "true");
        // Hands the message straight to the push agent's handler, as an arriving push would be.
        com.umeng.message.PushAgent.getInstance(screen).getMessageHandler().handleMessage(screen, push);
        shadowOf(Looper.getMainLooper()).idle();
        // The notification text must appear somewhere in the open screen's view tree.
        assertTrue(shows(screen.getWindow().getDecorView(), "K2 已绑定到您的账号"));
    }

    @Test
    public void aboutUsShowsTheVersionAndThreeQuickTapsOpenTheFactoryInfo() {
        FragmentActivity about = delegate(DelegateActivity.F_ABOUT_US, null);
        TextView version = about.findViewById(R.id.tv_versions);
        String name = com.quarinor.zlapp.utils.AppInfoUtils.getVersionName(about);
        // The version label ends with v and the app's version name.
        assertTrue(version.getText().toString(), version.getText().toString().endsWith("v" + name));
        drainStarts(about);
        version.performClick();
        version.performClick();
        // Two taps start nothing.
        assertEquals(null, shadowOf(about).getNextStartedActivity());
        // The third tap opens FactoryInfoActivity.
        version.performClick();
        Intent factory = nextStart(about);
        assertEquals(com.quarinor.zlapp.activities.FactoryInfoActivity.class.getName(), factory.getComponent().getClassName());
        Activity info = AccountJobsTest.open(com.quarinor.zlapp.activities.FactoryInfoActivity.class, factory);
        ListView list = info.findViewById(R.id.factory_list);
        // The list items are joined one per line so the failure message shows them all.
        StringBuilder rows = new StringBuilder();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            rows.append(list.getAdapter().getItem(i)).append('\n');
        }
        assertTrue(rows.toString(), rows.toString().contains("Detail=https://routerapp.example"));
    }

    @Test
    public void aHomePopupShowsAndItsButtonDispatchesItsFunction() {
        BusinessStandIn.popups.clear();
        // One popup whose button runs function FUNC_4; its icon is served from BusinessStandIn.
        BusinessStandIn.popups.add(BusinessStandIn.map("id", 1, "popId", "p1", "title", "会员特权上线", "content",
                "签到即可领取", "buttonWords", "去看看", "clickActionType", 1, "clickActionFuncId", "FUNC_4",
                "popFrequencyType", 1, "showTemplate", 0, "weight", 1,
                "popIconUrl", BusinessStandIn.serve("/popup/p1.png", BusinessStandIn.png(0xffaa00))));
        MainActivity main = AccountJobsTest.open(MainActivity.class, null);
        // Home has read its router first (the popups are kept per router model and firmware).
        loop(() -> com.quarinor.zlapp.configs.RouterSession.getInstance().getRouterInfo() != null);
        // The phone came onto a new Wi-Fi and the bind check has run (with no bind dialog from an earlier test).
        com.quarinor.zlapp.advertising.CloudBindManager.bindDialogShown = false;
        // Marks the Wi-Fi as changed, which the bind check needs before it looks for popups.
        com.quarinor.zlapp.configs.RouterSession.getInstance().setWifiChanged(true);
        // Posting BindCheckEvent runs the bind check, which fetches the popups list.
        EventBus.getDefault().post(new com.quarinor.zlapp.events.BindCheckEvent());
        // The popup's title view comes from the photo library's R, not the app's.
        loop(() -> dialogText(com.selleria.photo.R.id.title).equals("会员特权上线"));
        android.app.Dialog popup = ShadowDialog.getLatestDialog();
        drainStarts(main);
        popup.findViewById(R.id.button).performClick();
        // The button's function opens the gift screen.
        Intent rights = nextStart(main);
        assertEquals(DelegateActivity.F_MYGIFT, rights.getIntExtra("type", 0));
        assertTrue(received("/Service/Popups/getPopupsInfoList"));
        // The next bind check: the popup has been shown once and does not come again (the app's own
        // bind check at start may have run beside this test's, so count once both have settled).
        settle();
        // PopupDialogs shown so far, counted only after both bind checks have settled.
        long popups = ShadowDialog.getShownDialogs().stream().filter(d -> d instanceof PopupDialog).count();
        // The request count before the next check; a higher count shows it reached
        // BusinessStandIn.
        int asks = BusinessStandIn.received.size();
        EventBus.getDefault().post(new com.quarinor.zlapp.events.BindCheckEvent());
        loop(() -> BusinessStandIn.received.size() > asks);
        // Settling after the request lets any popup the check would show be counted.
        settle();
        assertEquals(popups, ShadowDialog.getShownDialogs().stream().filter(d -> d instanceof PopupDialog).count());
        // Cleared and the Wi-Fi flag reset, so later tests see no popup and no changed network.
        BusinessStandIn.popups.clear();
        com.quarinor.zlapp.configs.RouterSession.getInstance().setWifiChanged(false);
    }

    /**
     * Depth-first over the view tree: true as soon as any TextView's text contains the given text;
     * a view that is neither a match nor a group ends its branch.
     */
    static boolean shows(View root, String text) {
        if (root instanceof TextView && ((TextView) root).getText().toString().contains(text)) {
            return true;
        }
        for (int i = 0; root instanceof android.view.ViewGroup && i < ((android.view.ViewGroup) root).getChildCount(); i++) {
            if (shows(((android.view.ViewGroup) root).getChildAt(i), text)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Six rounds of a 300 ms pause and a looper idle, about 1.8 s, for background work and what it
     * posts to the main looper to finish.
     */
    static void settle() {
        for (int i = 0; i < 6; i++) {
            pause();
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    /** A user's pause between taps (screens ignore a second push within 250 ms). */
    static void pause() {
        try {
            Thread.sleep(300);
        } catch (InterruptedException e) {
            // Turns an interrupt into an unchecked failure, so callers need no throws clause.
            throw new IllegalStateException(e);
        }
    }

    /**
     * Builds a fresh row from the adapter for the position and reads its tv_title, rather than
     * reading the row on screen.
     */
    static String rowTitle(ListView list, int position) {
        return ((TextView) list.getAdapter().getView(position, null, list).findViewById(R.id.tv_title)).getText().toString();
    }

    /** The view with this id that the user sees (a list item's copy may have no size). */
    static View shown(View root, int id) {
        // A view with the id but no width or height is passed over and the search goes on.
        if (root.getId() == id && root.getWidth() > 0 && root.getHeight() > 0) {
            return root;
        }
        if (root instanceof android.view.ViewGroup) {
            for (int i = 0; i < ((android.view.ViewGroup) root).getChildCount(); i++) {
                View found = shown(((android.view.ViewGroup) root).getChildAt(i), id);
                if (found != null) {
                    return found;
                }
            }
        }
        // null when no laid-out view carries the id.
        return null;
    }

    /** Opens a DelegateActivity screen as the app's own launches do. */
    static FragmentActivity delegate(int type, Bundle bundle) {
        // The type extra picks the screen; a non-null bundle goes under the bundle extra.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), DelegateActivity.class).putExtra("type", type);
        if (bundle != null) {
            intent.putExtra("bundle", bundle);
        }
        FragmentActivity activity = AccountJobsTest.open(DelegateActivity.class, intent);
        // Idling lets the screen attach its fragment before the caller looks up views.
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    /** The latest toast's text, the app's own toast view included. */
    static String toast() {
        android.widget.Toast toast = ShadowToast.getLatestToast();
        View view = toast == null ? null : toast.getView();
        View message = view == null ? null : view.findViewById(R.id.message);
        // The app's own toast view holds its text in a message TextView; otherwise the plain toast
        // text Robolectric recorded is returned.
        return message instanceof TextView ? ((TextView) message).getText().toString() : ShadowToast.getTextOfLatestToast();
    }

    /**
     * Returns an empty string when there is no dialog or no TextView with the id, so loop
     * conditions using equals or contains simply stay false.
     */
    static String dialogText(int id) {
        android.app.Dialog dialog = ShadowDialog.getLatestDialog();
        View view = dialog == null ? null : dialog.findViewById(id);
        return view instanceof TextView ? ((TextView) view).getText().toString() : "";
    }

    /**
     * Pops the shadow's queue of started activities until it is empty, so a later nextStart sees
     * only new starts.
     */
    static void drainStarts(Activity activity) {
        while (shadowOf(activity).getNextStartedActivity() != null) {
            // starts from earlier screens of this test
        }
    }

    /** The URL of the next web page the activity opens (other starts skipped). */
    static String nextPage(Activity activity) {
        // An array holds the URL because a lambda can only capture effectively final locals.
        String[] url = new String[1];
        loop(() -> {
            Intent next = shadowOf(activity).getNextStartedActivity();
            // Starts without a bundle extra are consumed and dropped; the first one with a bundle
            // supplies the URL, and later polls leave the queue alone.
            if (url[0] == null && next != null && next.getBundleExtra("bundle") != null) {
                url[0] = next.getBundleExtra("bundle").getString(WebViewUtils2.LOAD_URL_KEY);
            }
            return url[0] != null;
        });
        return url[0];
    }

    static Intent nextStart(Activity activity) {
        Intent[] next = new Intent[1];
        // Polls until a start appears; once one is taken the short-circuit stops further reads, so
        // exactly one start is consumed.
        loop(() -> next[0] != null || (next[0] = shadowOf(activity).getNextStartedActivity()) != null);
        return next[0];
    }

    /** Starts the splash screen and returns the activity that it opens after its delay. */
    static Intent splash() {
        Activity splash = AccountJobsTest.open(SplashActivity.class, null);
        // Two seconds of looper time let the splash run its delay; it must then have finished
        // itself.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertTrue(splash.isFinishing());
        // The activity it started is the first in its queue.
        return shadowOf(splash).getNextStartedActivity();
    }

    static boolean received(String part) {
        // Locked on the list because requests are recorded from server threads; true when any
        // recorded request contains the text.
        synchronized (BusinessStandIn.received) {
            return BusinessStandIn.received.stream().anyMatch(r -> r.contains(part));
        }
    }

    /** Runs the main looper until the condition holds (the stand-ins answer on other threads). */
    static void loop(BooleanSupplier condition) {
        // At most 200 rounds of a 50 ms sleep and a looper idle, about 10 s; the condition is
        // checked before each round, so one already true returns at once.
        for (int i = 0; i < 200 && !condition.getAsBoolean(); i++) {
            try {
                Thread.sleep(50);
            } catch (InterruptedException e) {
                throw new IllegalStateException(e);
            }
            shadowOf(Looper.getMainLooper()).idle();
        }
        // Checked once more after the rounds, so a condition still false fails the test with this
        // message.
        assertTrue("condition not reached", condition.getAsBoolean());
    }
}
