/*
 * Drives the cloud module's user journeys end to end under Robolectric, with CloudDriveStandIn
 * serving the drive and AccountStandIn issuing tokens. The @Before method resets shared static
 * state (base URL, network type names, session, storage directories, the FileProvider cache) so
 * that no test depends on an earlier one. Tests find screens through a handful of helpers: until
 * polls the main looper for a condition, position, row and shows search view trees and adapters by
 * exact text, started and next consume the intents an activity fired, and menu picks from the
 * latest bottom menu. Most tests begin with signOn and a uid of their own, so each of them works
 * against a separate account.
 */
package com.quarinor.phicloud;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;
import android.os.Looper;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.quarinor.cloud.soho.router.HomeNetwork;
import com.quarinor.phicloud.activity.BackUpSettingActivity;
import com.quarinor.phicloud.activity.BackupMainActivity;
import com.quarinor.phicloud.activity.ChooseAlbumActivity;
import com.quarinor.phicloud.activity.ContactBookActivity;
import com.quarinor.phicloud.activity.ContactHistoryVersionActivity;
import com.quarinor.phicloud.activity.DownloadAppActivity;
import com.quarinor.phicloud.activity.ImageVIewBrowseActivity;
import com.quarinor.phicloud.activity.LoginActivity;
import com.quarinor.phicloud.activity.MobileBackupActivity;
import com.quarinor.phicloud.activity.MyContactsActivity;
import com.quarinor.phicloud.activity.MyDownloadActivity;
import com.quarinor.phicloud.activity.MyFileActivity;
import com.quarinor.phicloud.activity.MyLocalWxImageActivity;
import com.quarinor.phicloud.activity.MyWXActivity;
import com.quarinor.phicloud.activity.PaymentActivity;
import com.quarinor.phicloud.activity.PhiBoxEntryActivity;
import com.quarinor.phicloud.activity.RegisterActivity;
import com.quarinor.phicloud.activity.SearchActivity;
import com.quarinor.phicloud.activity.SearchContactActivity;
import com.quarinor.phicloud.activity.ServiceAgreementActivity;
import com.quarinor.phicloud.activity.SplashActivity;
import com.quarinor.phicloud.activity.TransferListActivity;
import com.quarinor.phicloud.activity.VIPActivity;
import com.quarinor.phicloud.activity.VideoPlayActivity;
import com.quarinor.phicloud.activity.setting.AboutActivity;
import com.quarinor.phicloud.activity.setting.AccountSecurityActivity;
import com.quarinor.phicloud.activity.setting.ModifyPwdActivity;
import com.quarinor.phicloud.activity.setting.RecycleActivity;
import com.quarinor.phicloud.api.ApiCallback;
import com.quarinor.phicloud.api.ApiService;
import com.quarinor.phicloud.bean.MetadataBean;
import com.quarinor.phicloud.bean.UserBean;
import com.quarinor.phicloud.service.BackupService;
import com.quarinor.phicloud.util.AppConstants;
import com.quarinor.phicloud.util.AppSettings;
import com.quarinor.phicloud.util.CloudPaths;
import com.quarinor.phicloud.util.FileUtils;
import com.quarinor.phicloud.util.PrefsHelper;
import com.quarinor.phicloud.util.SessionHelper;
import com.quarinor.phicloud.util.UploadConfig;
import com.quarinor.phicloud.util.UserSession;
import com.quarinor.phicloud.view.BottomMenuDialog;
import com.quarinor.phicloud.view.SlideShowView;
import com.quarinor.standins.AccountStandIn;
import com.quarinor.standins.CloudDriveStandIn;
import com.quarinor.zlapp.PhoneMedia;
import com.quarinor.zlapp.activities.MainActivity;
import com.quarinor.zlapp.fragments.ToolsFragment;
import com.quarinor.zlapp.utils.AppPreferences;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Map;
import java.util.concurrent.Callable;

import okhttp3.Request;

/**
 * The cloud module's jobs, each from where its user starts, against the cloud-drive stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class PhiboxJobsTest {

    /**
     * Runs before every test, since the fields it sets are static and would otherwise carry over
     * from whatever ran before.
     */
    @Before
    public void network() {
        HomeNetwork.join();
        // PhiboxScreensTest may have pointed the module at a closed port in this sandbox.
        UploadConfig.PHIBOX_BASE_URL = UploadConfig.apiBaseUrl = "https://localhost:" + CloudDriveStandIn.HTTPS_PORT + "/";
        // A phone's Wi-Fi network names its type, which the module's Wi-Fi check reads.
        for (NetworkInfo info : ((ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE)).getAllNetworkInfo()) {
            // Type 1 is ConnectivityManager.TYPE_WIFI; every other network reported by the manager
            // is named MOBILE.
            ReflectionHelpers.setField(info, "mTypeName", info.getType() == 1 ? "WIFI" : "MOBILE");
        }
        // Starts each test logged out; the tests that need a user log in through signOn or through
        // the login screens.
        UserSession.clearUser();
        // The phone's shared storage (Robolectric gives each test its own).
        String storage = Environment.getExternalStorageDirectory() + "/PhiBox/";
        AppSettings.glideCacheDirectory = storage + "GlideCache/";
        // The directories are plain strings under the per-test external storage, for example
        // ".../PhiBox/download/".
        AppSettings.downloadDirectory = storage + "download/";
        AppSettings.avatarDirectory = storage + "avatar/";
        // Derived from avatarDirectory, so it has to be assigned after that field; it ends in
        // "avatar/sms.vcf".
        AppSettings.smsVcfPath = AppSettings.avatarDirectory + "sms.vcf";
        ((java.util.Map<?, ?>) ReflectionHelpers.getStaticField(android.support.v4.content.FileProvider.class, "sCache")).clear();
    }

    /** Runs the main looper until the condition holds (at most ~10 s). */
    static void until(Callable<Boolean> condition) throws Exception {
        // At most 100 rounds of idle, check and a 100 ms sleep, which is roughly the ten seconds
        // of the doc comment.
        for (int i = 0; i < 100; i++) {
            // Posted main-thread work, such as callbacks from network threads, runs before the
            // condition is read.
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.call()) {
                return;
            }
            // The sleep gives background threads time to answer before the next round.
            Thread.sleep(100);
        }
        // One last check after the loop turns a timeout into a failed assertion whose message
        // lists what CloudDriveStandIn recorded in RECEIVED.
        assertTrue("timed out; the stand-in received " + CloudDriveStandIn.RECEIVED, condition.call());
    }

    /** The adapter position whose row shows this text, or -1. */
    static int position(AdapterView<?> list, String text) {
        // Each row is built with getView(i, null, list), so rows that are not laid out on screen
        // are still searched. A null adapter or a text that no row shows gives -1.
        Adapter adapter = list.getAdapter();
        for (int i = 0; adapter != null && i < adapter.getCount(); i++) {
            if (shows(adapter.getView(i, null, list), text)) {
                return i;
            }
        }
        return -1;
    }

    /** The row of this list that shows the text (a fresh view of it, its listeners set). */
    static View row(AdapterView<?> list, String text) {
        // Callers first wait until position finds the text, then use the returned view to reach a
        // button inside that row.
        return list.getAdapter().getView(position(list, text), null, list);
    }

    /** Whether the view or one of its children (rows of lists included) shows the text. */
    static boolean shows(View view, String text) {
        // Only an exact match of the whole text counts, so "计划" does not match a row that shows
        // "计划.txt".
        if (view instanceof TextView && ((TextView) view).getText().toString().equals(text)) {
            return true;
        }
        // An AdapterView is searched through its adapter rather than its child views, because
        // children exist only for the rows that are laid out.
        if (view instanceof AdapterView) {
            return position((AdapterView<?>) view, text) >= 0;
        }
        // Other groups are searched depth first; the loop ends at once for a view that is not a
        // ViewGroup.
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            if (shows(((ViewGroup) view).getChildAt(i), text)) {
                return true;
            }
        }
        return false;
    }

    /** The user's pull down on a list, which refreshes it. */
    static void pullDown(View layout) {
        // All three events share one timestamp and move straight down from y=10 to y=400, a drag
        // of 390 px, which is enough for the refresh layout to take it as a pull.
        long now = android.os.SystemClock.uptimeMillis();
        layout.dispatchTouchEvent(android.view.MotionEvent.obtain(now, now, android.view.MotionEvent.ACTION_DOWN, 10, 10, 0));
        layout.dispatchTouchEvent(android.view.MotionEvent.obtain(now, now, android.view.MotionEvent.ACTION_MOVE, 10, 400, 0));
        layout.dispatchTouchEvent(android.view.MotionEvent.obtain(now, now, android.view.MotionEvent.ACTION_UP, 10, 400, 0));
    }

    /** Picks the entry with this title in the bottom menu on screen. */
    static void menu(String title) {
        // The latest dialog has to be a BottomMenuDialog; its grid is clicked with a null view at
        // the position whose cell shows the title.
        GridView grid = ((BottomMenuDialog) ShadowDialog.getLatestDialog()).getGridView();
        grid.performItemClick(null, position(grid, title), 0);
    }

    /** The activity of this type that the given one started (others it started are passed over), created and shown. */
    static <T extends Activity> T next(Activity from, Class<T> type) throws Exception {
        // The found intent is passed to buildActivity so its extras reach the new screen; setup
        // takes it through create, start and resume.
        return Robolectric.buildActivity(type, started(from, type)).setup().get();
    }

    /** The intent with which the activity started one of this type. */
    static Intent started(Activity from, Class<?> type) throws Exception {
        // A one-element array holds the match because the lambda passed to until can only capture
        // effectively final locals.
        Intent[] found = {null};
        until(() -> {
            // Each poll drains the intents started so far; non-matching ones, including implicit
            // intents with no component, are consumed and lost. The loop stops at the first match,
            // leaving later intents for the next call.
            for (Intent next = shadowOf(from).getNextStartedActivity(); next != null && found[0] == null;
                 next = shadowOf(from).getNextStartedActivity()) {
                found[0] = next.getComponent() != null && type.getName().equals(next.getComponent().getClassName()) ? next : null;
            }
            return found[0] != null;
        });
        return found[0];
    }

    /** Moves a stored file to the account's recycle bin, as a delete would. */
    static void recycled(CloudDriveStandIn.Account account, CloudDriveStandIn.Node node) {
        // recycledFrom keeps the original path, which the restore assertions compare against, and
        // the parent becomes the account's root/recycle node.
        node.recycledFrom = node.path;
        node.parentkey = CloudDriveStandIn.node(account, "root/recycle").key;
    }

    /**
     * The router app's sign-on into the cloud (SessionHelper, as ToolsFragment calls it) with the
     * token that the account stand-in issued to a user; returns that user's cloud account.
     */
    static CloudDriveStandIn.Account signOn(int uid) throws Exception {
        // The phone number is "137" plus the uid padded to eight digits, so uid 77 signs in as
        // "13700000077" with password "secret1".
        UserBean user = new UserBean();
        user.setToken(AccountStandIn.get().signIn(String.format("137%08d", uid), "secret1").get("access_token"));
        user.setId(uid);
        final boolean[] done = {false};
        // The callback sets the flag only on success; on a failure the wait below runs out and
        // fails the test.
        SessionHelper.saveLoginWithCallback(user, new ApiCallback() {
            public void onRequestStart(Request request, int id) {
            }

            public void onSuccess(String content, MetadataBean meta, String msg) {
                done[0] = true;
            }

            public void onFailure(String content, MetadataBean meta, String msg) {
            }
        });
        until(() -> done[0]);
        // The backup service the sign-on starts first scans WeChat's picture cache.
        FileUtils.scanWeixinCache();
        // The account is looked up by the token now held in UserSession, which is the one the
        // sign-on stored.
        return CloudDriveStandIn.account(UserSession.getToken());
    }

    /**
     * Covers the router app's PhiBox tile with a freshly issued token, a second token for the same
     * user, and a token that was never issued.
     */
    @Test
    public void signOnFromRouterAppOpensTheCloudForItsAccount() throws Exception {
        // Clearing the static instance makes getInstance build a new AppPreferences, so values
        // saved by earlier tests are not picked up.
        ReflectionHelpers.setStaticField(AppPreferences.class, "instance", null);
        AppPreferences preferences = AppPreferences.getInstance();
        preferences.setAppGuideV720(true);
        preferences.setCloudUsername("13800000042");
        // The stored uid, access token and refresh token all come from one real sign-in, so the
        // cloud module can resolve this user.
        Map<String, String> login = AccountStandIn.get().signIn("13800000042", "secret1");
        preferences.setUid(login.get("uid"));
        preferences.setAccessToken(login.get("access_token"));
        preferences.setAccessTokenExpiredTime("7200");
        preferences.setAccessTokenGetTime(System.currentTimeMillis());
        preferences.setRefreshToken(login.get("refresh_token"));
        preferences.setCloudLoggedIn(true);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ViewPager pager = (ViewPager) main.findViewById(com.quarinor.cloud.soho.router.R.id.vp);
        // Page 1 of the pager holds ToolsFragment; idling afterwards lets its creation finish
        // before openPhiBox is called.
        ToolsFragment tools = (ToolsFragment) pager.getAdapter().instantiateItem(pager, 1);
        shadowOf(Looper.getMainLooper()).idle();
        // What the PhiBox tile runs (FunctionClickHandler.openFunctionModule -> openPhiBox).
        tools.openPhiBox();

        started(main, SplashActivity.class);
        CloudDriveStandIn.Account account = CloudDriveStandIn.account(UserSession.getToken());
        assertNotNull(account);
        // The root file path held by CloudPaths is the key of the account's root/file node, not a
        // path string.
        assertEquals(CloudDriveStandIn.node(account, "root/file").key, CloudPaths.getRootFilePath());
        assertEquals(Integer.parseInt(login.get("uid")), UserSession.getUid());
        assertNotNull(BasePhiboxApp.getApplication().getPhiboxDaoSession());
        // The sign-on is expected to have started BackupService as the first service.
        Intent service = shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedService();
        assertEquals(BackupService.class.getName(), service.getComponent().getClassName());
        // The file is stored now so that the second opening has something to list.
        CloudDriveStandIn.store(account, "root/file/旅行.txt", "text/plain", "trip".getBytes(StandardCharsets.UTF_8));

        // The same user logs in again (a new token): the tile opens the same drive, its file listed.
        preferences.setAccessToken(AccountStandIn.get().signIn("13800000042", "secret1").get("access_token"));
        tools.openPhiBox();
        started(main, SplashActivity.class);
        // A new token for the same phone number has to resolve to the same account object.
        assertEquals(account, CloudDriveStandIn.account(UserSession.getToken()));
        ListView list = (ListView) Robolectric.buildActivity(MyFileActivity.class).setup().get().findViewById(R.id.myfile_listView);
        until(() -> position(list, "旅行.txt") >= 0);

        // A token the account stand-in never issued opens no drive.
        final boolean[] refused = tokenFailures();
        preferences.setAccessToken("never-issued");
        tools.openPhiBox();
        until(() -> refused[0]);
        // Drains every intent MainActivity started since the last wait and checks that none of
        // them opens SplashActivity.
        for (Intent next = shadowOf(main).getNextStartedActivity(); next != null; next = shadowOf(main).getNextStartedActivity()) {
            assertTrue(next.getComponent() == null || !SplashActivity.class.getName().equals(next.getComponent().getClassName()));
        }
        assertEquals(null, CloudDriveStandIn.account("never-issued###0"));
    }

    /**
     * Walks registration, a rejected login, a password reset, the login that follows, and the
     * password change from the personal centre, all on phone 13900000001.
     */
    @Test
    public void registerLoginResetAndChangeThePassword() throws Exception {
        RegisterActivity register = Robolectric.buildActivity(RegisterActivity.class,
                new Intent().putExtra("type", "register")).setup().get();
        ((EditText) register.findViewById(R.id.et_phone)).setText("13900000001");
        register.findViewById(R.id.tv_get_code).performClick();
        // The verification code is read from CODES once the request has reached CloudDriveStandIn.
        until(() -> CloudDriveStandIn.CODES.containsKey("13900000001"));
        ((EditText) register.findViewById(R.id.et_code)).setText(CloudDriveStandIn.CODES.get("13900000001"));
        ((EditText) register.findViewById(R.id.et_pwd)).setText("abc12345");
        register.findViewById(R.id.tv_submit).performClick();
        // The screen finishing marks the registration as complete; the password stored for the
        // account is checked next.
        until(register::isFinishing);
        assertEquals("abc12345", CloudDriveStandIn.account("13900000001").password);

        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((EditText) login.findViewById(R.id.et_account)).setText("13900000001");
        ((EditText) login.findViewById(R.id.et_pwd)).setText("wrong999");
        login.findViewById(R.id.tv_login).performClick();
        // A wrong password is expected to produce this toast text.
        until(() -> "密码错误".equals(ShadowToast.getTextOfLatestToast()));

        // Forgotten password: reset with a code sent to the phone, then log in with the new one.
        login.findViewById(R.id.tv_forget_pwd).performClick();
        // The forgotten-password link opens RegisterActivity again, now for a reset.
        RegisterActivity reset = next(login, RegisterActivity.class);
        ((EditText) reset.findViewById(R.id.et_phone)).setText("13900000001");
        reset.findViewById(R.id.tv_get_code).performClick();
        until(() -> CloudDriveStandIn.CODES.containsKey("13900000001"));
        ((EditText) reset.findViewById(R.id.et_code)).setText(CloudDriveStandIn.CODES.get("13900000001"));
        ((EditText) reset.findViewById(R.id.et_pwd)).setText("new12345");
        reset.findViewById(R.id.tv_submit).performClick();
        until(reset::isFinishing);
        assertEquals("new12345", CloudDriveStandIn.account("13900000001").password);
        ((EditText) login.findViewById(R.id.et_pwd)).setText("new12345");
        login.findViewById(R.id.tv_login).performClick();
        // After the reset, logging in on the original LoginActivity leads to PhiBoxEntryActivity.
        started(login, PhiBoxEntryActivity.class);
        assertEquals(CloudDriveStandIn.account("13900000001").id, UserSession.getUid());
        // The recycle path held by CloudPaths is the key of the account's root/recycle node.
        assertEquals(CloudDriveStandIn.node(CloudDriveStandIn.account("13900000001"), "root/recycle").key,
                CloudPaths.getRecyclePath());

        // The personal centre's password change, with a code sent to the account's phone.
        ModifyPwdActivity modify = Robolectric.buildActivity(ModifyPwdActivity.class).setup().get();
        modify.findViewById(R.id.tv_modify).performClick();
        // Submitting the empty form yields this toast before any code is asked for.
        assertEquals("请填写信息", ShadowToast.getTextOfLatestToast());
        // No phone number is typed here; the code is expected for the logged-in account's phone.
        modify.findViewById(R.id.tv_get_code).performClick();
        until(() -> CloudDriveStandIn.CODES.containsKey("13900000001"));
        ((EditText) modify.findViewById(R.id.et_code)).setText(CloudDriveStandIn.CODES.get("13900000001"));
        ((EditText) modify.findViewById(R.id.et_pwd)).setText("xyz98765");
        modify.findViewById(R.id.tv_modify).performClick();
        until(modify::isFinishing);
        assertEquals("xyz98765", CloudDriveStandIn.account("13900000001").password);
    }

    /**
     * Uploads a local file through the file screen's picker, then opens the listed file and checks
     * the bytes handed to a viewer.
     */
    @Test
    public void uploadAPhoneFileAndOpenItBackWithTheSameBytes() throws Exception {
        CloudDriveStandIn.Account account = signOn(77);
        // The file goes in the app's files directory, so its path can be passed to the module as a
        // picked path.
        File local = new File(RuntimeEnvironment.getApplication().getFilesDir(), "notes.txt");
        byte[] bytes = "cloud drive bytes\n".getBytes(StandardCharsets.UTF_8);
        Files.write(local.toPath(), bytes);

        MyFileActivity files = Robolectric.buildActivity(MyFileActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        files.findViewById(R.id.fab).performClick();
        Activity shown = files;
        // The menu's second entry opens the photo picker; the picker hands back the chosen paths.
        GridView menu = (GridView) ReflectionHelpers.callInstanceMethod(
                ReflectionHelpers.getField(files, "fabPopup"), "getGridView");
        menu.performItemClick(null, 1, 1);
        // The picker is started for a result; the result is delivered by hand with the list of
        // paths under "extra_string_array_list".
        Intent picker = shadowOf(shown).getNextStartedActivityForResult().intent;
        ArrayList<String> paths = new ArrayList<>();
        paths.add(local.getPath());
        shadowOf(files).receiveResult(picker, Activity.RESULT_OK,
                new Intent().putStringArrayListExtra("extra_string_array_list", paths));

        // The upload lands at root/file/notes.txt under the same name, in the folder the screen
        // opened on.
        until(() -> CloudDriveStandIn.node(account, "root/file/notes.txt") != null);
        CloudDriveStandIn.Node node = CloudDriveStandIn.node(account, "root/file/notes.txt");
        assertArrayEquals(bytes, CloudDriveStandIn.OBJECTS.get(node.key));

        // The phone has a text viewer; opening the listed file downloads it and hands it over.
        ComponentName viewer = new ComponentName("org.example.viewer", "org.example.viewer.View");
        // An activity is registered for ACTION_VIEW on text/plain so that opening the file
        // resolves to a handler.
        shadowOf(files.getPackageManager()).addActivityIfNotPresent(viewer);
        IntentFilter filter = new IntentFilter(Intent.ACTION_VIEW);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        filter.addDataType("text/plain");
        shadowOf(files.getPackageManager()).addIntentFilterForActivity(viewer, filter);
        ListView list = (ListView) files.findViewById(R.id.myfile_listView);
        until(() -> position(list, "notes.txt") >= 0);
        list.performItemClick(null, position(list, "notes.txt"), 0);
        Intent[] chooser = {null};
        // Other intents the screen starts are skipped; only an ACTION_CHOOSER is kept.
        until(() -> {
            Intent next = shadowOf(files).getNextStartedActivity();
            chooser[0] = next != null && Intent.ACTION_CHOOSER.equals(next.getAction()) ? next : chooser[0];
            return chooser[0] != null;
        });
        // The chooser wraps the view intent in EXTRA_INTENT, and its type has to match the file's
        // MIME type.
        Intent view = chooser[0].getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("text/plain", view.getType());
        // The opened file is downloaded to glideCacheDirectory under its own name.
        assertArrayEquals(bytes, Files.readAllBytes(new File(AppSettings.glideCacheDirectory, "notes.txt").toPath()));
    }

    /**
     * Covers an access token that is no longer valid: the token failure broadcast is sent and the
     * flow reaches LoginActivity.
     */
    @Test
    public void tokenFailureSendsTheBroadcastAndReachesLogin() throws Exception {
        signOn(88);
        // Removing the session token from TOKENS makes CloudDriveStandIn turn away the next
        // request made with it.
        CloudDriveStandIn.TOKENS.remove(UserSession.getToken());
        final boolean[] failed = tokenFailures();

        RecycleActivity recycle = Robolectric.buildActivity(RecycleActivity.class).setup().get();
        until(() -> failed[0]);
        // The login screen is expected to be started by RecycleActivity itself, the screen whose
        // request failed.
        started(recycle, LoginActivity.class);
    }
    /**
     * Creates a folder, then renames, moves, searches for and deletes a file, checking both the
     * drive and the list after each step.
     */
    @Test
    public void fileManagerMakesRenamesMovesSearchesAndDeletes() throws Exception {
        CloudDriveStandIn.Account account = signOn(91);
        CloudDriveStandIn.store(account, "root/file/plan.txt", "text/plain", "plan".getBytes(StandardCharsets.UTF_8));
        MyFileActivity files = Robolectric.buildActivity(MyFileActivity.class).setup().get();
        ListView list = (ListView) files.findViewById(R.id.myfile_listView);
        until(() -> position(list, "plan.txt") >= 0);

        files.findViewById(R.id.fab).performClick();
        menu("新建文件夹");
        Dialog dialog = ShadowDialog.getLatestDialog();
        // Confirming with an empty name is refused with a toast, and the dialog stays open for the
        // second try.
        dialog.findViewById(R.id.dialog_ok_tv).performClick();
        assertEquals("文件名不能为空", ShadowToast.getTextOfLatestToast());
        ((EditText) dialog.findViewById(R.id.edit_create_newfolder)).setText("报告");
        dialog.findViewById(R.id.dialog_ok_tv).performClick();
        until(() -> position(list, "报告") >= 0);
        assertNotNull(CloudDriveStandIn.node(account, "root/file/报告"));

        // rl_arrow is the row's menu button; a fresh row view is used because row builds it with
        // its listeners set.
        row(list, "plan.txt").findViewById(R.id.rl_arrow).performClick();
        menu("重命名");
        dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.edit_create_newfolder)).setText("计划.txt");
        dialog.findViewById(R.id.dialog_ok_tv).performClick();
        until(() -> position(list, "计划.txt") >= 0);
        assertNotNull(CloudDriveStandIn.node(account, "root/file/计划.txt"));

        row(list, "计划.txt").findViewById(R.id.rl_arrow).performClick();
        menu("移动");
        // While moving, tapping the folder opens it; the move is confirmed once the screen's
        // current path is that folder.
        list.performItemClick(null, position(list, "报告"), 0);
        until(() -> files.getCurrentFileAttribute().getPath().equals("root/file/报告"));
        files.findViewById(R.id.copy_move).performClick();
        until(() -> CloudDriveStandIn.node(account, "root/file/报告/计划.txt") != null);
        // The list now shows the target folder, so the moved file appears in it.
        until(() -> position(list, "计划.txt") >= 0);

        files.findViewById(R.id.et_serch).performClick();
        SearchActivity search = next(files, SearchActivity.class);
        ((EditText) search.findViewById(R.id.et_serch_myfile)).setText("计划");
        // Clicking searchfile_tv_cancel with the query entered brings up the match in the search
        // list.
        search.findViewById(R.id.searchfile_tv_cancel).performClick();
        until(() -> shows(search.findViewById(R.id.myfile_search_listView), "计划.txt"));

        // The list is still inside the folder, so this finds the moved file.
        row(list, "计划.txt").findViewById(R.id.rl_arrow).performClick();
        menu("删除");
        until(() -> CloudDriveStandIn.node(account, "root/file/报告/计划.txt") == null);
        until(() -> position(list, "计划.txt") < 0);
    }

    /**
     * Downloads a file to the phone and checks it in the transfer list's history and in the local
     * downloads screen.
     */
    @Test
    public void downloadShowsInTheTransferListAndLocalDownloads() throws Exception {
        CloudDriveStandIn.Account account = signOn(92);
        byte[] bytes = "minutes of the meeting".getBytes(StandardCharsets.UTF_8);
        CloudDriveStandIn.store(account, "root/file/minutes.txt", "text/plain", bytes);
        MyFileActivity files = Robolectric.buildActivity(MyFileActivity.class).setup().get();
        ListView list = (ListView) files.findViewById(R.id.myfile_listView);
        until(() -> position(list, "minutes.txt") >= 0);
        row(list, "minutes.txt").findViewById(R.id.rl_arrow).performClick();
        menu("下载");
        File local = new File(AppSettings.getDownloadPath(), "minutes.txt");
        // Polls until the local file has the full length, so the byte comparison does not read a
        // partial download.
        until(() -> local.length() == bytes.length);
        assertArrayEquals(bytes, Files.readAllBytes(local.toPath()));

        // title_right_img2 opens TransferListActivity; the finished download is listed under the
        // history tab.
        files.findViewById(R.id.title_right_img2).performClick();
        TransferListActivity transfers = next(files, TransferListActivity.class);
        transfers.findViewById(R.id.tv_tab_history).performClick();
        until(() -> shows(transfers.findViewById(R.id.sub_content), "minutes.txt"));

        MyDownloadActivity downloads = Robolectric.buildActivity(MyDownloadActivity.class).setup().get();
        until(() -> shows(downloads.findViewById(R.id.my_download_content), "minutes.txt"));
    }

    /**
     * Launching with isServiceAgree false shows the agreement; declining keeps the flag false, and
     * agreeing leads into the app.
     */
    @Test
    public void launchAsksForTheAgreementUntilAgreed() throws Exception {
        signOn(96);
        PrefsHelper.putBoolean("isServiceAgree", false);
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        ServiceAgreementActivity agreement = next(splash, ServiceAgreementActivity.class);
        assertEquals(ApiService.agreementUrl,
                shadowOf((android.webkit.WebView) agreement.findViewById(R.id.web_agreement)).getLastLoadedUrl());
        agreement.findViewById(R.id.service_agreement_no).performClick();
        assertTrue(agreement.isFinishing());
        // The read uses true as its default, so getting false back means false is what is stored.
        assertEquals(false, PrefsHelper.getBoolean("isServiceAgree", true));

        splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        agreement = next(splash, ServiceAgreementActivity.class);
        agreement.findViewById(R.id.service_agreement_ye).performClick();
        // Agreeing starts PhiBoxEntryActivity.
        next(agreement, PhiBoxEntryActivity.class);
        splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        // A later launch reaches PhiBoxEntryActivity, and the home and personal tabs are both
        // shown.
        PhiBoxEntryActivity entry = next(splash, PhiBoxEntryActivity.class);
        assertEquals(View.VISIBLE, entry.findViewById(R.id.rb_home_layout).getVisibility());
        assertEquals(View.VISIBLE, entry.findViewById(R.id.rb_person_layout).getVisibility());
    }

    /**
     * Restores one recycled file to its old path, then empties the bin, and checks that emptying
     * an empty bin only shows a toast.
     */
    @Test
    public void recycleBinRestoresOneFileAndEmptiesTheRest() throws Exception {
        CloudDriveStandIn.Account account = signOn(93);
        // store returns the new node, which recycled moves straight into the bin.
        recycled(account, CloudDriveStandIn.store(account, "root/file/old.txt", "text/plain", new byte[]{1}));
        recycled(account, CloudDriveStandIn.store(account, "root/file/junk.txt", "text/plain", new byte[]{2}));
        RecycleActivity recycle = Robolectric.buildActivity(RecycleActivity.class).setup().get();
        ListView list = (ListView) recycle.findViewById(R.id.listview_complete);
        until(() -> position(list, "old.txt") >= 0 && position(list, "junk.txt") >= 0);

        row(list, "old.txt").findViewById(R.id.rl_arrow).performClick();
        // tv1 in the row's dialog is the restore action; the file has to come back at
        // root/file/old.txt and leave the list.
        ShadowDialog.getLatestDialog().findViewById(R.id.tv1).performClick();
        until(() -> CloudDriveStandIn.node(account, "root/file/old.txt") != null);
        until(() -> position(list, "old.txt") < 0);

        recycle.findViewById(R.id.title_right_text2).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_ok_tv).performClick();
        until(() -> list.getAdapter().getCount() == 0);
        // After emptying, no node in the account keeps a recycledFrom path.
        assertTrue(account.nodes.values().stream().noneMatch(n -> n.recycledFrom != null));
        recycle.findViewById(R.id.title_right_text2).performClick();
        // Tapping the same button with the bin already empty is expected to give this toast.
        assertEquals(recycle.getString(R.string.cuurent_empty_recycle_bin), ShadowToast.getTextOfLatestToast());
    }

    /**
     * Shows a 3 MiB file against a 1 GiB quota in the personal centre, then logs out from account
     * security.
     */
    @Test
    public void personalCentreShowsTheQuotaAndLogsOut() throws Exception {
        CloudDriveStandIn.Account account = signOn(94);
        // The token is saved before logout, because logging out ends the session it would
        // otherwise be read from.
        String token = UserSession.getToken();
        // 1L << 30 is 1 073 741 824 bytes and 3 << 20 is 3 145 728 bytes, one GiB and three MiB.
        account.quota = 1L << 30;
        CloudDriveStandIn.store(account, "root/file/big.bin", "application/octet-stream", new byte[3 << 20]);
        PhiBoxEntryActivity entry = Robolectric.buildActivity(PhiBoxEntryActivity.class).setup().get();
        entry.findViewById(R.id.rb_person_layout).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        ProgressBar bar = (ProgressBar) entry.findViewById(R.id.capacity_progress_bar);
        // The progress bar is expected to settle at 3 for this usage.
        until(() -> bar.getProgress() == 3);
        assertEquals("容量:（" + FileUtils.formatByteSize(3 << 20) + "/" + FileUtils.formatByteSize(1 << 30) + "）",
                ((TextView) entry.findViewById(R.id.capacity_text)).getText().toString());

        ((ListView) entry.findViewById(R.id.my_listview)).performItemClick(null, 1, 1);
        // Row 1 of the personal list opens AccountSecurityActivity.
        AccountSecurityActivity security = next(entry, AccountSecurityActivity.class);
        security.findViewById(R.id.tv_logout).performClick();
        next(security, LoginActivity.class);
        assertTrue(!UserSession.isLoggedIn());
        // The token is dropped on the drive side asynchronously, so this waits rather than
        // asserting at once.
        until(() -> !CloudDriveStandIn.TOKENS.containsKey(token));
    }

    /**
     * Loads the VIP goods and privileges, starts an Alipay payment for one product, and checks
     * that the order stays unpaid.
     */
    @Test
    public void vipGoodsLoadAndAnOrderStaysUnpaid() throws Exception {
        CloudDriveStandIn.Account account = signOn(95);
        VIPActivity vip = Robolectric.buildActivity(VIPActivity.class).setup().get();
        ListView goods = (ListView) vip.findViewById(R.id.lv_vip_goods);
        // Both lists load separately, so the wait covers the goods row and the privilege text
        // together.
        until(() -> position(goods, "2T 一年") >= 0 && shows(vip.findViewById(R.id.gv_vip_privilege), "超大空间"));
        row(goods, "2T 一年").findViewById(R.id.tv_open).performClick();
        PaymentActivity payment = next(vip, PaymentActivity.class);
        payment.findViewById(R.id.tv_pay_alipay).performClick();
        until(() -> shows(payment.findViewById(R.id.tv_pay_result), payment.getString(R.string.pay_unfinished)));
        // Exactly one order is expected, with its "paid" entry false.
        assertEquals(1, account.orders.size());
        assertEquals(false, account.orders.values().iterator().next().get("paid"));
    }

    /**
     * Shares one note and then two photos into the app and checks that they land in the 转存文件
     * folder with their bytes unchanged.
     */
    @Test
    public void sharedFilesGoIntoTheTransferFolder() throws Exception {
        CloudDriveStandIn.Account account = signOn(97);
        File dir = Environment.getExternalStorageDirectory();
        File note = new File(dir, "shared-note.txt");
        File photo1 = new File(dir, "shared-1.jpg");
        File photo2 = new File(dir, "shared-2.jpg");
        Files.write(note.toPath(), "a shared note".getBytes(StandardCharsets.UTF_8));
        Files.write(photo1.toPath(), new byte[]{1, 2, 3});
        Files.write(photo2.toPath(), new byte[]{4, 5, 6, 7});

        // Another app shares the note: the share target is the drive's login screen, which hands it on.
        Robolectric.buildActivity(LoginActivity.class, new Intent(Intent.ACTION_SEND)
                .setType("text/plain").putExtra(Intent.EXTRA_STREAM, android.net.Uri.fromFile(note))).setup();
        // The started services are consumed in order until SendService is reached.
        Intent send = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        while (!com.quarinor.phicloud.service.SendService.class.getName().equals(send.getComponent().getClassName())) {
            send = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService(); // the sign-on's backup service first
        }
        // The service is run with the intent LoginActivity built, as start id 1.
        Robolectric.buildService(com.quarinor.phicloud.service.SendService.class, send).create().startCommand(0, 1);
        until(() -> CloudDriveStandIn.node(account, "root/file/转存文件/shared-note.txt") != null);
        assertArrayEquals("a shared note".getBytes(StandardCharsets.UTF_8),
                CloudDriveStandIn.OBJECTS.get(CloudDriveStandIn.node(account, "root/file/转存文件/shared-note.txt").key));
        ArrayList<android.net.Uri> photos = new ArrayList<>();
        photos.add(android.net.Uri.fromFile(photo1));
        photos.add(android.net.Uri.fromFile(photo2));
        // The multi-photo share goes straight to the service as start id 2, with the URIs in
        // EXTRA_STREAM.
        Robolectric.buildService(com.quarinor.phicloud.service.SendService.class, new Intent(Intent.ACTION_SEND_MULTIPLE)
                .setType("image/*").putParcelableArrayListExtra(Intent.EXTRA_STREAM, photos))
                .create().startCommand(0, 2);
        until(() -> CloudDriveStandIn.node(account, "root/file/转存文件/shared-2.jpg") != null);
        assertArrayEquals(new byte[]{1, 2, 3},
                CloudDriveStandIn.OBJECTS.get(CloudDriveStandIn.node(account, "root/file/转存文件/shared-1.jpg").key));
        // The latest toast is expected to confirm that the shared files were saved.
        assertEquals("已保存到转存文件", ShadowToast.getTextOfLatestToast());
    }
    /**
     * With the Wi-Fi-only and low-battery rules on, a new photo waits until both are met and then
     * goes up together with the two held back.
     */
    @Test
    public void backupServiceUploadsANewPhotoWhenItsRulesAllow() throws Exception {
        // The phone's media is installed before the sign-on, so the backup service it starts can
        // use it.
        PhoneMedia.install();
        CloudDriveStandIn.Account account = signOn(98);
        File camera = new File(Environment.getExternalStorageDirectory(), "DCIM/Camera");
        camera.mkdirs();
        // The folder list is comma-terminated, for example ".../DCIM/Camera,".
        PrefsHelper.putString(AppConstants.backupImageFolderKey, camera.getPath() + ",");
        AppSettings.setAutoBackupPhoto(true);
        AppSettings.setBackupOnlyInWifi(true);
        AppSettings.setAutoPauseBackupByCharge(true);
        new File(AppConstants.WECHAT_MSG_DIR).mkdirs(); // the phone's WeChat folder, which the service watches
        // The service is built and created here so that its observers are in place before the
        // photos are added.
        BackupService service = Robolectric.buildService(BackupService.class).create().get();
        Context app = RuntimeEnvironment.getApplication();
        // A battery level of 80 is broadcast before the network rules are tried, so only the Wi-Fi
        // rule can hold the first photo back.
        app.sendBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED).putExtra("level", 80));

        // On mobile data only, the Wi-Fi-only rule holds the new photo back.
        ConnectivityManager connectivity = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo mobile = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_MOBILE, 0, true, NetworkInfo.State.CONNECTED);
        ReflectionHelpers.setField(mobile, "mTypeName", "MOBILE");
        NetworkInfo wifiOff = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.DISCONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.DISCONNECTED);
        ReflectionHelpers.setField(wifiOff, "mTypeName", "WIFI");
        // Wi-Fi is reported disconnected while the active network is mobile data.
        shadowOf(connectivity).setNetworkInfo(ConnectivityManager.TYPE_WIFI, wifiOff);
        shadowOf(connectivity).setActiveNetworkInfo(mobile);
        takePhoto(service, camera, "IMG_1.jpg");
        until(() -> "当前备份设置仅在WiFi下开启".equals(ShadowToast.getTextOfLatestToast()));

        // On Wi-Fi with the battery under 15%, the battery rule holds it back.
        HomeNetwork.join();
        app.sendBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED).putExtra("level", 10));
        takePhoto(service, camera, "IMG_2.jpg");
        until(() -> "电量低于15%，暂停备份".equals(ShadowToast.getTextOfLatestToast()));
        // Neither held-back photo has reached the drive.
        assertTrue(account.nodes.values().stream().noneMatch(n -> n.name.startsWith("IMG_")));

        // Charged and on Wi-Fi, the next photo goes up by itself, with those held back.
        app.sendBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED).putExtra("level", 80));
        takePhoto(service, camera, "IMG_3.jpg");
        // Three IMG_ nodes are expected: the new photo and the two that were held back.
        until(() -> { // the stand-in adds the uploads under its lock
            synchronized (CloudDriveStandIn.class) {
                return account.nodes.values().stream().filter(n -> n.name.startsWith("IMG_")).count() == 3;
            }
        });
        CloudDriveStandIn.Node node = account.nodes.values().stream().filter(n -> n.name.equals("IMG_3.jpg")).findFirst().get();
        // takePhoto writes each photo's name as its content, so the stored bytes equal
        // "IMG_3.jpg".
        assertArrayEquals("IMG_3.jpg".getBytes(StandardCharsets.UTF_8), CloudDriveStandIn.OBJECTS.get(node.key));
    }

    /** A new photo in the media store (newest first), as the camera leaves it. */
    private static void takePhoto(Context context, File folder, String name) throws Exception {
        // The name is written as the file's bytes, so each photo can be told apart by its content.
        File photo = new File(folder, name);
        Files.write(photo.toPath(), name.getBytes(StandardCharsets.UTF_8));
        // Inserting at index 0 keeps PhoneMedia newest first, and notifyChange on the external
        // images URI tells observers that a photo arrived.
        PhoneMedia.FILES.add(0, photo);
        context.getContentResolver().notifyChange(android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI, null);
    }
    /**
     * Backs up two phone contacts as one version, then restores it as a vCard and deletes it.
     */
    @Test
    public void contactsAreBackedUpAsAVersionThatRestoresAndDeletes() throws Exception {
        PhoneContacts.install();
        PhoneContacts.add("张三", "13800000001");
        PhoneContacts.add("李四", "13800000002");
        // READ_CONTACTS is granted before any contacts screen opens.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(android.Manifest.permission.READ_CONTACTS);
        CloudDriveStandIn.Account account = signOn(99);
        new File(AppSettings.avatarDirectory).mkdirs(); // made by the backup service at sign-on
        MyContactsActivity contacts = Robolectric.buildActivity(MyContactsActivity.class).setup().get();
        contacts.findViewById(R.id.tv_restore).performClick();
        // Restoring before any backup exists gives this toast.
        until(() -> "没有需要恢复的版本".equals(ShadowToast.getTextOfLatestToast()));
        // The local count shows 2, one for each contact that was added.
        until(() -> shows(contacts.findViewById(R.id.tv_local), "2"));
        contacts.findViewById(R.id.img_local).performClick();
        ContactBookActivity book = next(contacts, ContactBookActivity.class);
        until(() -> shows(book.findViewById(R.id.lv_contact), "张三") && shows(book.findViewById(R.id.lv_contact), "李四"));
        book.findViewById(R.id.title_right_img2).performClick();
        SearchContactActivity search = next(book, SearchContactActivity.class);
        ((EditText) search.findViewById(R.id.et_serch)).setText("李");
        until(() -> shows(search.findViewById(R.id.lv_contact), "李四"));
        assertTrue(!shows(search.findViewById(R.id.lv_contact), "张三"));

        contacts.findViewById(R.id.tv_backup).performClick();
        until(() -> "备份成功".equals(ShadowToast.getTextOfLatestToast()));
        // The first phonebook version records num "2" and, under "key", the object that holds the
        // card.
        assertEquals("2", account.phonebook.get(0).get("num"));
        byte[] card = CloudDriveStandIn.OBJECTS.get(String.valueOf(account.phonebook.get(0).get("key")));
        // The card's text includes an FN line, the vCard formatted-name property, for 李四.
        assertTrue(new String(card, StandardCharsets.UTF_8).contains("FN:李四"));

        contacts.findViewById(R.id.title_right_img).performClick();
        ContactHistoryVersionActivity versions = next(contacts, ContactHistoryVersionActivity.class);
        ListView list = (ListView) versions.findViewById(R.id.lv_contact);
        until(() -> position(list, "联系人 2人") >= 0);
        // The version row is found by its label; tv_restore is confirmed through the dialog.
        row(list, "联系人 2人").findViewById(R.id.tv_restore).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_ok_tv).performClick();
        until(() -> shadowOf(versions).peekNextStartedActivity() != null);
        Intent restore = shadowOf(versions).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, restore.getAction());
        // The restore opens the card with ACTION_VIEW; the file named by the URI's last path
        // segment, in downloadDirectory, has to hold the same bytes as the backup.
        File restored = new File(AppSettings.downloadDirectory, restore.getData().getLastPathSegment());
        assertArrayEquals(card, Files.readAllBytes(restored.toPath()));

        row(list, "联系人 2人").findViewById(R.id.tv_delete).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_ok_tv).performClick();
        // Deleting the version empties the account's phonebook.
        until(account.phonebook::isEmpty);
    }
    /**
     * Loads the home banner from BANNERS, opens the second banner's link, and checks that each
     * home entry opens its screen.
     */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE) // decodes the banner's picture as a phone does (no picture, no bitmap)
    public void homeShowsTheBannerAndEachEntryOpensItsScreen() throws Exception {
        signOn(100);
        PhiBoxEntryActivity entry = Robolectric.buildActivity(PhiBoxEntryActivity.class).setup().get();
        SlideShowView banner = (SlideShowView) entry.findViewById(R.id.main_banner);
        until(() -> banner.getmImgTags().size() == CloudDriveStandIn.BANNERS.size());
        Map<?, ?> second = CloudDriveStandIn.BANNERS.get(1);
        // The tag at index 1 is the image file of the second banner, so the tags keep the order of
        // BANNERS.
        assertEquals(((Map<?, ?>) second.get("image")).get("file"), banner.getmImgTags().get(1));
        until(() -> banner.getImageViewsList().get(0).getDrawable() != null); // the first banner's picture shows
        banner.getImageViewsList().get(1).performClick();
        Intent link = shadowOf(entry).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, link.getAction());
        // Clicking the second picture opens its actionPath with ACTION_VIEW.
        assertEquals(((Map<?, ?>) second.get("action")).get("actionPath"), link.getDataString());

        // The array follows the order of the home list, so position i has to open screens[i].
        Class<?>[] screens = {MyFileActivity.class, BackupMainActivity.class, MyWXActivity.class,
                MyContactsActivity.class, MyDownloadActivity.class};
        ListView entries = (ListView) entry.findViewById(R.id.main_list);
        for (int i = 0; i < screens.length; i++) {
            entries.performItemClick(null, i, i);
            started(entry, screens[i]);
        }
        entry.findViewById(R.id.title_transfer_btn).performClick();
        started(entry, TransferListActivity.class);
    }

    /**
     * Opens a photo in the viewer, downloads it to the phone through the popup menu, then deletes
     * it, which closes the viewer.
     */
    @Test
    public void photoViewerDownloadsAndDeletesThePhoto() throws Exception {
        CloudDriveStandIn.Account account = signOn(101);
        byte[] bytes = {(byte) 0xff, (byte) 0xd8, (byte) 0xff, 0x00, 0x11};
        CloudDriveStandIn.store(account, "root/file/sea.jpg", "image/jpeg", bytes);
        MyFileActivity files = Robolectric.buildActivity(MyFileActivity.class).setup().get();
        ListView list = (ListView) files.findViewById(R.id.myfile_listView);
        until(() -> position(list, "sea.jpg") >= 0);
        list.performItemClick(null, position(list, "sea.jpg"), 0);
        ImageVIewBrowseActivity viewer = next(files, ImageVIewBrowseActivity.class);

        viewer.findViewById(R.id.title_right_img).performClick();
        // The actions list is read from the latest popup window, and rows are clicked by their
        // text.
        ListView actions = (ListView) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow()
                .getContentView().findViewById(R.id.pop_bottom_photoview);
        actions.performItemClick(null, position(actions, "下载到手机"), 0);
        File local = new File(AppSettings.getDownloadPath(), "sea.jpg");
        until(() -> local.length() == bytes.length);
        assertArrayEquals(bytes, Files.readAllBytes(local.toPath()));

        viewer.findViewById(R.id.title_right_img).performClick();
        actions.performItemClick(null, position(actions, "删除"), 0);
        // Deleting from the viewer finishes it, and the node is gone from the drive.
        until(viewer::isFinishing);
        assertEquals(null, CloudDriveStandIn.node(account, "root/file/sea.jpg"));
    }
    /**
     * Shows the app version, detects a newer one, and downloads the package for installing.
     */
    @Test
    public void aboutFindsTheNewVersionAndDownloadsIt() throws Exception {
        signOn(102);
        AboutActivity about = Robolectric.buildActivity(AboutActivity.class).setup().get();
        // The version label is "版本 1.0." followed by the serial that AppSettings returns.
        assertEquals("版本 1.0." + AppSettings.getSerial(), ((TextView) about.findViewById(R.id.tv_app_version)).getText().toString());
        until(() -> about.findViewById(R.id.img_new_version).getVisibility() == View.VISIBLE);
        about.findViewById(R.id.rl_lay1).performClick();
        DownloadAppActivity download = next(about, DownloadAppActivity.class);
        download.findViewById(R.id.tv_download).performClick();
        until(() -> shadowOf(download).peekNextStartedActivity() != null);
        // The install intent carries the APK MIME type, and its file in the download path has to
        // match OBJECTS under "public/app.apk".
        Intent install = shadowOf(download).getNextStartedActivity();
        assertEquals("application/vnd.android.package-archive", install.getType());
        File apk = new File(AppSettings.getDownloadPath(), install.getData().getLastPathSegment());
        assertArrayEquals(CloudDriveStandIn.OBJECTS.get("public/app.apk"), Files.readAllBytes(apk.toPath()));
    }
    /**
     * Uploads a picked photo to the album's timeline, then ticks an album in the backup settings
     * and checks what a new album screen shows as chosen.
     */
    @Test
    public void albumUploadsPickedPhotosToItsTimelineAndKeepsTheChosenAlbums() throws Exception {
        PhoneMedia.install();
        CloudDriveStandIn.Account account = signOn(103);
        File camera = new File(Environment.getExternalStorageDirectory(), "DCIM/Camera");
        File shots = new File(Environment.getExternalStorageDirectory(), "Pictures/Screenshots");
        camera.mkdirs();
        shots.mkdirs();
        File photo = new File(camera, "IMG_9.jpg");
        Files.write(photo.toPath(), new byte[]{9, 9, 9});
        Files.write(new File(shots, "shot.jpg").toPath(), new byte[]{1});
        // Both photos are appended to PhoneMedia, so the album list can show Camera and
        // Screenshots.
        PhoneMedia.FILES.add(photo);
        PhoneMedia.FILES.add(new File(shots, "shot.jpg"));

        BackupMainActivity album = Robolectric.buildActivity(BackupMainActivity.class).setup().get();
        album.findViewById(R.id.fab).performClick();
        Intent picker = shadowOf(album).getNextStartedActivityForResult().intent;
        ArrayList<String> paths = new ArrayList<>();
        paths.add(photo.getPath());
        shadowOf(album).receiveResult(picker, Activity.RESULT_OK,
                new Intent().putStringArrayListExtra("extra_string_array_list", paths));
        // A picked photo lands under root/file/相册/图片 with its bytes unchanged.
        until(() -> CloudDriveStandIn.node(account, "root/file/相册/图片/IMG_9.jpg") != null);
        assertArrayEquals(new byte[]{9, 9, 9},
                CloudDriveStandIn.OBJECTS.get(CloudDriveStandIn.node(account, "root/file/相册/图片/IMG_9.jpg").key));
        // The timeline groups uploads by "MM.dd", for example "03.05" on 5 March, so today's
        // header appears after the refresh.
        String today = new java.text.SimpleDateFormat("MM.dd").format(new java.util.Date());
        pullDown(album.findViewById(R.id.refresh_layout));
        until(() -> shows(album.findViewById(R.id.uploading_listView), today));

        album.findViewById(R.id.rl_auto_setting).performClick();
        BackUpSettingActivity settings = next(album, BackUpSettingActivity.class);
        settings.findViewById(R.id.tv_choose_album).performClick();
        ChooseAlbumActivity choose = next(settings, ChooseAlbumActivity.class);
        ListView albums = (ListView) choose.findViewById(R.id.lv_album);
        until(() -> position(albums, "Screenshots") >= 0 && position(albums, "Camera") >= 0);
        row(albums, "Screenshots").findViewById(R.id.cb).performClick();
        // Right after Screenshots is ticked, the stored list still holds only the camera folder.
        assertEquals(camera.getPath() + ",", PrefsHelper.getString(AppConstants.backupImageFolderKey, ""));
        // A fresh ChooseAlbumActivity has Camera ticked and Screenshots not ticked.
        choose = Robolectric.buildActivity(ChooseAlbumActivity.class).setup().get();
        ListView again = (ListView) choose.findViewById(R.id.lv_album);
        until(() -> position(again, "Camera") >= 0);
        assertTrue(((android.widget.CheckBox) row(again, "Camera").findViewById(R.id.cb)).isChecked());
        assertTrue(!((android.widget.CheckBox) row(again, "Screenshots").findViewById(R.id.cb)).isChecked());
    }
    /**
     * Browses the WeChat cloud folder into a subfolder, then the phone-side categories, and turns
     * on WeChat photo backup.
     */
    @Test
    public void weChatBrowserShowsTheCloudFolderThePhoneSideAndItsBackupSwitches() throws Exception {
        CloudDriveStandIn.Account account = signOn(104);
        CloudDriveStandIn.store(account, "root/file/微信/文件/合同.pdf", "application/pdf", new byte[]{7});
        MyWXActivity wx = Robolectric.buildActivity(MyWXActivity.class).setup().get();
        // The fragment tagged "1" holds the cloud listing and the one tagged "0" the phone side.
        ListView remote = (ListView) wx.getSupportFragmentManager().findFragmentByTag("1").getView()
                .findViewById(R.id.myfile_listView);
        until(() -> position(remote, "文件") >= 0);
        remote.performItemClick(null, position(remote, "文件"), 0);
        MyFileActivity folder = next(wx, MyFileActivity.class);
        ListView files = (ListView) folder.findViewById(R.id.myfile_listView);
        until(() -> position(files, "合同.pdf") >= 0);

        wx.findViewById(R.id.tv_photo).performClick();
        // Idling commits the switch to the phone-side fragment before its view is read.
        shadowOf(Looper.getMainLooper()).idle();
        View local = wx.getSupportFragmentManager().findFragmentByTag("0").getView();
        ListView categories = (ListView) local.findViewById(R.id.myfile_listView);
        until(() -> position(categories, "图片") >= 0 && position(categories, "文档") >= 0);
        categories.performItemClick(null, position(categories, "图片"), 0);
        started(wx, MyLocalWxImageActivity.class);
        local.findViewById(R.id.rl_auto_setting).performClick();
        MobileBackupActivity switches = next(wx, MobileBackupActivity.class);
        // cb3 turns WeChat photo backup on, which is confirmed by a toast and by AppSettings.
        switches.findViewById(R.id.cb3).performClick();
        assertEquals("微信图片备份已开启", ShadowToast.getTextOfLatestToast());
        assertTrue(AppSettings.isAutoWxPhoto());
    }

    /**
     * Renames a file in the WeChat cloud folder through the row menu and checks the new path on
     * the drive.
     */
    @Test
    public void weChatCloudFolderRenamesAFile() throws Exception {
        CloudDriveStandIn.Account account = signOn(116);
        CloudDriveStandIn.store(account, "root/file/微信/笔记.txt", "text/plain", new byte[]{1});
        MyWXActivity wx = Robolectric.buildActivity(MyWXActivity.class).setup().get();
        ListView remote = (ListView) wx.getSupportFragmentManager().findFragmentByTag("1").getView()
                .findViewById(R.id.myfile_listView);
        until(() -> position(remote, "笔记.txt") >= 0);
        row(remote, "笔记.txt").findViewById(R.id.rl_arrow).performClick();
        menu("重命名");
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        ((EditText) dialog.findViewById(R.id.edit_create_newfolder)).setText("日记.txt");
        dialog.findViewById(R.id.dialog_ok_tv).performClick();
        until(() -> CloudDriveStandIn.node(account, "root/file/微信/日记.txt") != null);
    }

    /**
     * Plays a video through a path built from its node key, downloads it to the phone, and deletes
     * it.
     */
    @Test
    public void videoPlayerStreamsDownloadsAndDeletesTheVideo() throws Exception {
        CloudDriveStandIn.Account account = signOn(105);
        byte[] bytes = {0, 0, 0, 0x18, 'f', 't', 'y', 'p'};
        CloudDriveStandIn.Node node = CloudDriveStandIn.store(account, "root/file/trip.mp4", "video/mp4", bytes);
        MyFileActivity files = Robolectric.buildActivity(MyFileActivity.class).setup().get();
        ListView list = (ListView) files.findViewById(R.id.myfile_listView);
        until(() -> position(list, "trip.mp4") >= 0);
        list.performItemClick(null, position(list, "trip.mp4"), 0);
        Intent play = started(files, VideoPlayActivity.class);
        // The video path ends in "/files/" followed by the node's key, so playback reads the file
        // from the drive by key.
        assertTrue(play.getStringExtra("video_path").endsWith("/files/" + node.key));
        // The player is built from the intent that MyFileActivity started, so it gets the same
        // extras.
        VideoPlayActivity video = Robolectric.buildActivity(VideoPlayActivity.class, play).setup().get();

        video.findViewById(R.id.iv_more).performClick();
        ListView actions = (ListView) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow()
                .getContentView().findViewById(R.id.pop_bottom_photoview);
        actions.performItemClick(null, position(actions, "下载到手机"), 0);
        File local = new File(AppSettings.getDownloadPath(), "trip.mp4");
        until(() -> local.length() == bytes.length);
        assertArrayEquals(bytes, Files.readAllBytes(local.toPath()));

        video.findViewById(R.id.iv_more).performClick();
        actions.performItemClick(null, position(actions, "删除"), 0);
        // The node is gone from the drive and the player finishes.
        until(() -> CloudDriveStandIn.node(account, "root/file/trip.mp4") == null);
        until(video::isFinishing);
    }

    /** Its first element turns true when the cloud module broadcasts a token failure. */
    private static boolean[] tokenFailures() {
        // Returns a one-element array whose flag the lambdas in tests poll. The receiver listens
        // on the action that SessionHelper reports for token failures, and local broadcasts arrive
        // on the main looper, which until idles.
        final boolean[] failed = {false};
        LocalBroadcastManager.getInstance(RuntimeEnvironment.getApplication()).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                failed[0] = true;
            }
        }, new IntentFilter(SessionHelper.getTokenFailedAction()));
        return failed;
    }
}
