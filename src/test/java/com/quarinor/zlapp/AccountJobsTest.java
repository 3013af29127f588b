/*
 * Runs account flows end to end through the app's real screens, against AccountStandIn,
 * MallAddressStandIn and BusinessStandIn. Helpers open activities and record them in OPENED, type
 * into fields, pump the main looper, and follow or skip started intents. Tests then check both
 * what the screens show and what the server classes stored. Before each test the home network is
 * joined and the cloud flag cleared. After each test, tearDown waits for in-flight calls on both
 * HTTP clients and then destroys every opened screen. Waits are bounded polls, so a missing reply
 * shows up as a failed assertion, not a hang, and each test uses a new phone number so that tests
 * do not share accounts.
 */
package com.quarinor.zlapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.location.LocationManager;
import android.os.Environment;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.graphics.drawable.RoundedBitmapDrawable;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.webkit.JsPromptResult;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.quarinor.cloud.soho.router.HomeNetwork;
import com.quarinor.cloud.soho.router.R;
import com.quarinor.cloud.soho.router.ScreenViews;
import com.quarinor.phicloud.util.UserSession;
import com.quarinor.standins.AccountStandIn;
import com.quarinor.standins.BusinessStandIn;
import com.quarinor.standins.MallAddressStandIn;
import com.quarinor.zlapp.activities.AccountActivity;
import com.quarinor.zlapp.activities.DelegateActivity;
import com.quarinor.zlapp.activities.MainActivity;
import com.quarinor.zlapp.activities.RouterFirstConfigActivity;
import com.quarinor.zlapp.fragments.AccountLoginFragment;
import com.quarinor.zlapp.manager.TabConfigManager;
import com.quarinor.zlapp.presenter.AddressPresenter;
import com.quarinor.zlapp.utils.AppPreferences;
import com.quarinor.zlapp.utils.FragmentStackUtils;
import com.quarinor.zlapp.utils.WebViewUtils2;
import com.quarinor.zlapp.views.TextField;
import com.quarinor.zlapp.views.TitleField;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.shadows.ShadowToast;

import java.awt.image.BufferedImage;
import java.io.File;
import java.lang.reflect.Proxy;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

import javax.imageio.ImageIO;

/**
 * The account jobs, each from the screen a user starts on, against the account server's stand-in:
 * cloud login, register, reset, logout and session expiry, the profile and delivery addresses.
 */
@RunWith(RobolectricTestRunner.class)
public class AccountJobsTest {

    /**
     * One instance serves every test in the run. Tests stay apart by using new phone numbers, not
     * by resetting it.
     */
    static final AccountStandIn ACCOUNTS = AccountStandIn.get();

    /**
     * Holds every controller that open builds, in order; tearDown destroys them and clears the
     * list.
     */
    static final List<ActivityController<?>> OPENED = new ArrayList<>();

    @Before
    public void setUp() {
        HomeNetwork.join();
        AppPreferences.getInstance().setCloudLoggedIn(false);
        TabConfigManager.loadTabInfo(); // as the splash screen does at the app's start (the mall's endpoints)
    }

    /** Closes this test's screens, so that none of them answers the next test's events. */
    @After
    public void tearDown() {
        // The cloud module's calls still in flight (its session start after a login) answer in this test, not in the next one's start.
        okhttp3.Dispatcher calls = com.zhy.http.okhttp.OkHttpUtils.getInstance().getOkHttpClient().dispatcher();
        // So do the app's own calls (HttpUtils' OkHttp 2 client: Home's module lists), which answer a screen.
        com.squareup.okhttp.Dispatcher appCalls = ((com.squareup.okhttp.OkHttpClient) ReflectionHelpers.getStaticField(
                com.quarinor.zlapp.utils.HttpUtils.class, "httpClient")).getDispatcher();
        // The wait ends once neither client's dispatcher has a running call and the looper is
        // idle. If waitFor reaches its bound first, teardown goes on anyway.
        waitFor(() -> calls.runningCallsCount() == 0 && appCalls.getRunningCallCount() == 0 && shadowOf(Looper.getMainLooper()).isIdle());
        for (ActivityController<?> controller : OPENED) {
            // Each controller is taken down in its own try, so one that throws does not stop the
            // rest from closing.
            try {
                controller.pause().stop().destroy();
            } catch (RuntimeException e) {
                // already finished
            }
        }
        OPENED.clear();
        // A router check still in flight can answer a screen closed here (its fragment has no activity
        // left); such late answers end with the screens.
        for (int i = 0; i < 5; i++) {
            // Makes up to five attempts. A task that throws ends that idle with the exception, and
            // the next attempt carries on with the tasks still queued; after a fifth failure the
            // loop simply ends.
            try {
                shadowOf(Looper.getMainLooper()).idle();
                break;
            } catch (RuntimeException e) {
                // a closed screen's late answer
            }
        }
    }

    /**
     * The controller goes into OPENED before setup, so a screen whose setup throws is still taken
     * down in tearDown.
     */
    public static <T extends Activity> T open(Class<T> type, Intent intent) {
        ActivityController<T> controller = Robolectric.buildActivity(type, intent);
        OPENED.add(controller);
        return controller.setup().get();
    }

    /** Runs the main looper until the condition holds (bounded). */
    static void waitFor(BooleanSupplier condition) {
        // Each of at most 150 rounds advances the looper clock by 60 ms and sleeps 60 ms of real
        // time for background threads, about nine seconds in all. It returns without failing, so
        // the caller's assertion reports a timeout.
        for (int i = 0; i < 150 && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(60));
            try {
                Thread.sleep(60);
            } catch (InterruptedException e) {
                // An interrupt fails the test instead of cutting the wait short.
                throw new IllegalStateException(e);
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The user takes a moment (the screens ignore a second tap within 250 ms). */
    static void pause() {
        try {
            // A 300 ms sleep clears the 250 ms window with room to spare; the idle afterwards runs
            // whatever the delay let through.
            Thread.sleep(300);
        } catch (InterruptedException e) {
            throw new IllegalStateException(e);
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    static String toast() {
        return ShadowToast.getTextOfLatestToast();
    }

    static String text(int id) {
        return RuntimeEnvironment.getApplication().getString(id);
    }

    /**
     * The pause after each entry keeps the next tap outside the window in which the screens ignore
     * taps.
     */
    static void type(View root, int fieldId, String text) {
        ((TextField) root.findViewById(fieldId)).setContent(text);
        pause();
    }

    static Fragment top(FragmentActivity activity) {
        return FragmentStackUtils.getTopFragment(activity);
    }

    static Intent next(Activity activity) {
        // peek, not take: the intent stays queued, so follow or delegate can still consume it.
        return shadowOf(activity).peekNextStartedActivity();
    }

    /** The login screen with this account typed in and sent (the keyboard's Done). */
    static AccountActivity login(String phone, String password) {
        AccountActivity activity = open(AccountActivity.class, null);
        // The form lives in the top fragment of the activity's fragment stack, so the fields are
        // looked up in that fragment's view.
        View page = top(activity).getView();
        type(page, R.id.tf_username, phone);
        type(page, R.id.tf_password, password);
        ((EditText) page.findViewById(R.id.tf_password).findViewById(R.id.et_content)).onEditorAction(EditorInfo.IME_ACTION_DONE);
        // Returns without waiting; each caller chooses what to wait for, such as a toast or the
        // start of MainActivity.
        return activity;
    }

    static boolean landedOnMain(AccountActivity activity) {
        Intent next = next(activity);
        // True only when the next queued intent names MainActivity; a null intent means nothing
        // has been started yet.
        return next != null && MainActivity.class.getName().equals(next.getComponent().getClassName());
    }

    /** Logs in through the screen and waits for MainActivity. */
    static void loginToMain(String phone, String password) {
        AccountActivity activity = login(phone, password);
        waitFor(() -> landedOnMain(activity));
        assertTrue("login lands on MainActivity", landedOnMain(activity));
    }

    static String newPhone() {
        // The number is 139 plus the clock in microseconds, modulo 100000000 and zero-padded to
        // eight digits. For example, 1234567890123 ns gives 1234567890 µs, which modulo 10^8 is
        // 34567890, so the number is 13934567890. Calls made in different microseconds within that
        // range get different numbers.
        return "139" + String.format("%08d", (System.nanoTime() / 1000) % 100000000);
    }

    @Test
    public void cloudLogin() {
        String phone = newPhone();
        ACCOUNTS.addAccount(phone, "secret1");

        // An empty password is refused at once with the password_is_null toast and no wait, and
        // the login fragment stays on top.
        AccountActivity empty = login(phone, "");
        assertEquals(text(R.string.password_is_null), toast());
        assertTrue(top(empty) instanceof AccountLoginFragment);

        AccountActivity wrong = login(phone, "nope123");
        // A wrong password needs the server's reply, hence the wait for the error toast before
        // checking that MainActivity was not started.
        waitFor(() -> text(R.string.account_or_password_error).equals(toast()));
        assertEquals(text(R.string.account_or_password_error), toast());
        assertFalse(landedOnMain(wrong));

        loginToMain(phone, "secret1");
        AppPreferences preferences = AppPreferences.getInstance();
        // The stored tokens must be ones that AccountStandIn issued: the access token maps to this
        // phone, and the refresh token maps to the same account.
        assertEquals(phone, ACCOUNTS.accountOf(preferences.getAccessToken()).phone);
        assertEquals(ACCOUNTS.accounts.get(phone), ACCOUNTS.refreshTokens.get(preferences.getRefreshToken()));
        // The cloud module's session token is the access token with "###0" appended.
        assertEquals(preferences.getAccessToken() + "###0", UserSession.getToken());
        assertTrue(preferences.isCloudLoggedIn());
    }

    /** A mobile number of another range (166) logs in as a phone account too. */
    @Test
    public void cloudLoginWithA166Number() {
        // Keeps the eight clock digits of a new number and replaces its 139 prefix with 166.
        String phone = "166" + newPhone().substring(3);
        ACCOUNTS.addAccount(phone, "secret1");

        loginToMain(phone, "secret1");
        assertEquals(phone, ACCOUNTS.accountOf(AppPreferences.getInstance().getAccessToken()).phone);
        assertTrue(AppPreferences.getInstance().isCloudLoggedIn());
    }

    /** From the login screen's link: phone and captcha, the SMS code, then the password. */
    static void codeSteps(int linkId, String phone, String password, int doneText) {
        // All three pages appear in turn in the same activity's fragment stack, and each step
        // waits for the next page's field before typing into it.
        AccountActivity activity = open(AccountActivity.class, null);
        pause();
        top(activity).getView().findViewById(linkId).performClick();
        // The log size before the click marks where the search starts, so only the captcha asked
        // for on this visit is read, not one from an earlier test.
        int captchas = ACCOUNTS.log.size();
        waitFor(() -> top(activity).getView().findViewById(R.id.tf_mobile) != null && lastCode("captcha-code ", captchas) != null);
        View one = top(activity).getView();
        type(one, R.id.tf_mobile, phone);
        type(one, R.id.tf_graph_code, lastCode("captcha-code ", captchas));
        one.findViewById(R.id.btn_graph_code_next).performClick();
        waitFor(() -> top(activity).getView().findViewById(R.id.tf_message_code) != null);

        View two = top(activity).getView();
        // The SMS code is read from what AccountStandIn recorded for this phone.
        type(two, R.id.tf_message_code, ACCOUNTS.smsCodes.get(phone));
        two.findViewById(R.id.btn_message_code_next).performClick();
        waitFor(() -> top(activity).getView().findViewById(R.id.btn_setting_password) != null);

        View three = top(activity).getView();
        type(three, R.id.tf_password, password);
        three.findViewById(R.id.btn_setting_password).performClick();
        TextView result = three.findViewById(R.id.tv_set_password_result);
        waitFor(() -> text(doneText).equals(result.getText().toString()));
        assertEquals(text(doneText), result.getText().toString());
    }

    /** The code of the newest "captcha-code id code" entry of the stand-in's log after index from. */
    static String lastCode(String prefix, int from) {
        // The loop keeps overwriting, so the newest matching entry wins, and null comes back when
        // nothing matched. The code is the text after the last space: an entry "captcha-code 5
        // ab12" gives "ab12".
        String code = null;
        for (String entry : RouterSystemJobsTest.since(ACCOUNTS.log, from)) {
            if (entry.startsWith(prefix)) {
                code = entry.substring(entry.lastIndexOf(' ') + 1);
            }
        }
        return code;
    }

    @Test
    public void register() {
        String phone = newPhone();
        // Registration counts as done only when the account exists and can log in with the
        // password chosen here.
        codeSteps(R.id.tv_register, phone, "abc12345", R.string.register_success);
        assertNotNull(ACCOUNTS.accounts.get(phone));
        loginToMain(phone, "abc12345");
    }

    @Test
    public void resetAForgottenPassword() {
        String phone = newPhone();
        ACCOUNTS.addAccount(phone, "old12345");
        codeSteps(R.id.tv_forget_password, phone, "new12345", R.string.reset_success);
        // The old password must now fail with the error toast and no MainActivity.
        AccountActivity old = login(phone, "old12345");
        waitFor(() -> text(R.string.account_or_password_error).equals(toast()));
        assertFalse(landedOnMain(old));
        loginToMain(phone, "new12345");
    }

    /** A signed-in MainActivity for a new account (logged in through the login screen). */
    static MainActivity signedInMain(String phone) {
        ACCOUNTS.addAccount(phone, "secret1");
        loginToMain(phone, "secret1");
        // MainActivity is opened here directly, because the login only queues its intent.
        MainActivity main = open(MainActivity.class, null);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // Drains every intent MainActivity started during its first second, so later next, follow
        // and delegate calls see only what the test triggers.
        while (shadowOf(main).getNextStartedActivity() != null) {
            continue;
        }
        return main;
    }

    /**
     * Clicks the bottom bar's child at this position; position 4 is where the tests reach the
     * account entries.
     */
    static void tab(MainActivity main, int position) {
        ((ViewGroup) main.findViewById(R.id.bnb)).getChildAt(position).performClick();
    }

    static Fragment page(MainActivity main, int position) {
        ViewPager pager = (ViewPager) main.findViewById(R.id.vp);
        return (Fragment) pager.getAdapter().instantiateItem(pager, position);
    }

    /** Starts the activity that this one started last. */
    @SuppressWarnings("unchecked")
    static <T extends Activity> T follow(Activity from) {
        // Takes the next started intent off the queue and builds the activity it names with that
        // intent, through open, so tearDown closes it too.
        Intent intent = shadowOf(from).getNextStartedActivity();
        try {
            return open((Class<T>) Class.forName(intent.getComponent().getClassName()), intent);
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Starts the DelegateActivity page of this type once it is started (other started pages are passed over). */
    static DelegateActivity delegate(Activity from, int type) {
        waitFor(() -> {
            // Discards queued intents whose "type" extra differs, and keeps waiting while none is
            // left; the matching intent stays queued for follow to take.
            while (next(from) != null && next(from).getIntExtra("type", -1) != type) {
                shadowOf(from).getNextStartedActivity();
            }
            return next(from) != null;
        });
        return follow(from);
    }

    @Test
    public void settingsLogout() {
        String phone = newPhone();
        MainActivity main = signedInMain(phone);
        String token = AppPreferences.getInstance().getAccessToken();
        tab(main, 4);
        page(main, 4).getView().findViewById(R.id.sb_account_setting).performClick();
        DelegateActivity settings = follow(main);
        // The settings page must show both expected labels before logout is tried.
        assertTrue(StorageJobsTest.texts(settings.getWindow().getDecorView()).containsAll(Arrays.asList("修改账号密码", "退出登录")));
        settings.findViewById(R.id.bt_logout).performClick();
        // The confirmation dialog's bt_sure approves the logout.
        ShadowDialog.getLatestDialog().findViewById(R.id.bt_sure).performClick();
        waitFor(settings::isFinishing);
        assertTrue(settings.isFinishing());
        // After logout, tokenError must report "26" for the old token, and the cloud flag must be
        // cleared.
        assertEquals("26", ACCOUNTS.tokenError(token));
        assertFalse(AppPreferences.getInstance().isCloudLoggedIn());
        AccountActivity login = follow(delegate(main, DelegateActivity.F_ACCOUNT_LOGIN)); // DA115 hands the login on
        assertTrue(top(login) instanceof AccountLoginFragment);
    }

    @Test
    public void changePassword() {
        String phone = newPhone();
        MainActivity main = signedInMain(phone);
        tab(main, 4);
        page(main, 4).getView().findViewById(R.id.sb_account_setting).performClick();
        DelegateActivity settings = follow(main);
        pause();
        settings.findViewById(R.id.sb_modify_account_password).performClick();
        // The check goes through the activity rather than a saved view, because the password form
        // is a new fragment.
        waitFor(() -> settings.findViewById(R.id.tf_new_password) != null);
        View page = top(settings).getView();
        ((TitleField) page.findViewById(R.id.tf_original_password)).setContent("secret1");
        ((TitleField) page.findViewById(R.id.tf_new_password)).setContent("secret2");
        page.findViewById(R.id.tv_actionbar_right).performClick();
        waitFor(() -> text(R.string.modify_succ).equals(toast()));
        assertEquals(text(R.string.modify_succ), toast());
        // The account keeps an MD5 of the password, so the new password is compared through the
        // same md5 helper.
        assertEquals(AccountStandIn.md5("secret2"), ACCOUNTS.accounts.get(phone).passwordMd5);
        // A second of looper time lets the work after the change run before the login page is
        // looked for.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        AccountActivity login = follow(delegate(main, DelegateActivity.F_ACCOUNT_LOGIN)); // logged out: log in again
        assertTrue(top(login) instanceof AccountLoginFragment);
        loginToMain(phone, "secret2");
    }

    @Test
    public void profileNicknameAndGender() {
        String phone = newPhone();
        MainActivity main = signedInMain(phone);
        tab(main, 4);
        View me = page(main, 4).getView();
        me.findViewById(R.id.rl_user_info).performClick();
        DelegateActivity profile = follow(main);
        pause();
        profile.findViewById(R.id.sb_nickname).performClick();
        waitFor(() -> profile.findViewById(R.id.et_nickname) != null);
        ((EditText) profile.findViewById(R.id.et_nickname)).setText("Anna");
        top(profile).getView().findViewById(R.id.tv_actionbar_right).performClick();
        // Both conditions must hold: the server has the new name, and the edit page has gone, so
        // the profile is back on top.
        waitFor(() -> "Anna".equals(ACCOUNTS.accounts.get(phone).nickname) && profile.findViewById(R.id.et_nickname) == null);
        assertEquals("Anna", ACCOUNTS.accounts.get(phone).nickname);
        // The Me page view saved earlier shows the new name without being reopened.
        assertEquals("Anna", ((TextView) me.findViewById(R.id.tv_nickname)).getText().toString());

        pause();
        profile.findViewById(R.id.sb_gender).performClick();
        waitFor(() -> profile.findViewById(R.id.rl_female) != null);
        profile.findViewById(R.id.rl_female).performClick();
        // AccountStandIn keeps sex as a string, and choosing rl_female stores "2".
        waitFor(() -> "2".equals(ACCOUNTS.accounts.get(phone).sex) && text(R.string.female).equals(detail(profile, R.id.sb_gender)));
        assertEquals("2", ACCOUNTS.accounts.get(phone).sex);
        // The nickname survives the gender update.
        assertEquals("Anna", ACCOUNTS.accounts.get(phone).nickname);
        assertEquals(text(R.string.female), detail(profile, R.id.sb_gender)); // the profile shows the new gender

        // The app started again: the profile reads the nickname from the forum's user info.
        tearDown();
        // A fresh MainActivity, opened after tearDown closed every earlier screen.
        MainActivity again = open(MainActivity.class, null);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        while (shadowOf(again).getNextStartedActivity() != null) {
            continue;
        }
        tab(again, 4);
        page(again, 4).getView().findViewById(R.id.rl_user_info).performClick();
        DelegateActivity reopened = follow(again);
        waitFor(() -> "Anna".equals(detail(reopened, R.id.sb_nickname)));
        assertEquals("Anna", detail(reopened, R.id.sb_nickname));
        // Copies the list before streaming, so the check reads a snapshot while other threads may
        // still be adding requests.
        assertTrue(new ArrayList<>(BusinessStandIn.received).stream().anyMatch(r -> r.contains("/app/v1/user/info")));
    }

    /** The detail text a SettingBar shows. */
    static String detail(Activity screen, int barId) {
        return ((TextView) screen.findViewById(barId).findViewById(R.id.tv_detail_result)).getText().toString();
    }

    /** Stores one address for the phone's account in the mall stand-in; returns the stored list. */
    static List<Map<String, Object>> storeAddress(String phone, boolean isDefault) {
        // Every call builds the same address and only is_default varies. The list returned is the
        // one MallAddressStandIn serves for this phone, so the app's later changes show up in it.
        Map<String, Object> address = new HashMap<>();
        address.put("address_id", 7);
        address.put("name", "Anna Li");
        address.put("phone", "13912345678");
        address.put("province", "广东省");
        address.put("city", "深圳市");
        address.put("county", "南山区");
        address.put("address", "Keyuan Road 8");
        address.put("is_default", isDefault);
        List<Map<String, Object>> stored = MallAddressStandIn.of(phone);
        stored.add(address);
        return stored;
    }

    @Test
    public void profileAddressBarShowsUnsetOnceItsLastAddressIsDeleted() {
        String phone = newPhone();
        MainActivity main = signedInMain(phone);
        List<Map<String, Object>> stored = storeAddress(phone, true);
        tab(main, 4);
        page(main, 4).getView().findViewById(R.id.rl_user_info).performClick();
        DelegateActivity profile = follow(main);
        waitFor(() -> detail(profile, R.id.sb_my_address).isEmpty()); // the mall's list has come
        pause();
        profile.findViewById(R.id.sb_my_address).performClick();
        // Opening the bar shows the list page, which must hold exactly the one stored address.
        waitFor(() -> profile.findViewById(R.id.lv_address) != null
                && ((ListView) profile.findViewById(R.id.lv_address)).getAdapter().getCount() == 1);
        ListView rows = profile.findViewById(R.id.lv_address);
        assertEquals("Anna Li", row(rows, R.id.tv_ownername));
        // The row is built by the adapter for position 0, so the click goes through the delete
        // listener the adapter attaches.
        rows.getAdapter().getView(0, null, rows).findViewById(R.id.tv_address_delete).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.bt_sure).performClick();
        // The wait ends when storage is empty, the list page has closed and the bar reads
        // unsetting.
        waitFor(() -> stored.isEmpty() && profile.findViewById(R.id.lv_address) == null
                && text(R.string.unsetting).equals(detail(profile, R.id.sb_my_address)));
        assertTrue(stored.isEmpty());
        assertEquals(text(R.string.unsetting), detail(profile, R.id.sb_my_address));
    }

    @Test
    public void profileAddsADefaultAddressBesideOneThatIsNot() {
        String phone = newPhone();
        MainActivity main = signedInMain(phone);
        List<Map<String, Object>> stored = storeAddress(phone, false);
        tab(main, 4);
        page(main, 4).getView().findViewById(R.id.rl_user_info).performClick();
        DelegateActivity profile = follow(main);
        // The regions file must be on disk before the place wheel is opened below.
        waitFor(() -> new File(AddressPresenter.REGIONS_DIR + AddressPresenter.REGIONS_FILE).exists());
        pause();
        profile.findViewById(R.id.sb_my_address).performClick();
        waitFor(() -> profile.findViewById(R.id.lv_address) != null
                && ((ListView) profile.findViewById(R.id.lv_address)).getAdapter().getCount() == 1);
        pause();
        profile.findViewById(R.id.bt_add_address).performClick();
        pause();
        View form = top(profile).getView();
        ((TitleField) form.findViewById(R.id.tf_owner_name)).setContent("Ben Li");
        ((TitleField) form.findViewById(R.id.tf_contact_info)).setContent("13912345679");
        form.findViewById(R.id.sb_at_place).performClick();
        // Confirming the wheel without scrolling takes its starting region.
        form.findViewById(R.id.tv_wheel_confirm).performClick();
        ((EditText) form.findViewById(R.id.detail_address)).setText("Keyuan Road 9");
        form.findViewById(R.id.tf_set_default).findViewById(R.id.switchview).performClick(); // made the default
        form.findViewById(R.id.tv_actionbar_right).performClick();
        // Waits until storage holds two addresses and the list page is back on top.
        waitFor(() -> stored.size() == 2 && top(profile).getView().findViewById(R.id.lv_address) != null);
        assertEquals(2, stored.size());
        // The new address, stored second, carries is_default true.
        assertEquals(true, stored.get(1).get("is_default"));
        assertTrue(top(profile).getView().findViewById(R.id.lv_address) != null); // the add page has closed
    }

    @Test
    public void profileLogout() {
        String phone = newPhone();
        MainActivity main = signedInMain(phone);
        String token = AppPreferences.getInstance().getAccessToken();
        tab(main, 4);
        page(main, 4).getView().findViewById(R.id.rl_user_info).performClick();
        DelegateActivity profile = follow(main);
        pause();
        profile.findViewById(R.id.bt_logout).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.bt_sure).performClick();
        waitFor(profile::isFinishing);
        assertTrue(profile.isFinishing());
        // After logout from the profile, the old token gets "26" from tokenError, and the cloud
        // flag is cleared.
        assertEquals("26", ACCOUNTS.tokenError(token));
        assertFalse(AppPreferences.getInstance().isCloudLoggedIn());
    }

    /** The text of a view in the list's first row. */
    static String row(ListView list, int id) {
        // An empty adapter gives "" without building a row; otherwise row 0 is built anew and the
        // text of the view is read.
        return list.getAdapter().getCount() == 0 ? ""
                : ((TextView) list.getAdapter().getView(0, null, list).findViewById(id)).getText().toString();
    }

    @Test
    public void deliveryAddressesAddEditDelete() {
        String phone = newPhone();
        MainActivity main = signedInMain(phone);
        tab(main, 4);
        page(main, 4).getView().findViewById(R.id.sb_my_market).performClick();
        DelegateActivity market = follow(main);
        market.findViewById(R.id.sb_my_address).performClick();
        waitFor(() -> new File(AddressPresenter.REGIONS_DIR + AddressPresenter.REGIONS_FILE).exists());
        DelegateActivity add = delegate(market, DelegateActivity.F_ADD_ADDRESS); // no address yet: the add page
        View form = top(add).getView();
        ((TitleField) form.findViewById(R.id.tf_contact_info)).setContent("13912345678");
        form.findViewById(R.id.tv_actionbar_right).performClick();
        // Saving with only a contact number fails on the owner name first, and only a toast shows.
        assertEquals(text(R.string.ownername_atleast_2words), toast());
        ((TitleField) form.findViewById(R.id.tf_owner_name)).setContent("Anna Li");
        form.findViewById(R.id.sb_at_place).performClick();
        form.findViewById(R.id.tv_wheel_confirm).performClick();
        ((EditText) form.findViewById(R.id.detail_address)).setText("Keyuan Road 8");
        form.findViewById(R.id.tv_actionbar_right).performClick();
        List<Map<String, Object>> stored = MallAddressStandIn.of(phone);
        waitFor(() -> !stored.isEmpty());
        assertEquals("Anna Li", stored.get(0).get("name"));
        // The wheel's starting region is stored as three parts, which together form the expected
        // province, city and county.
        assertEquals("广东省深圳市南山区", "" + stored.get(0).get("province") + stored.get(0).get("city") + stored.get(0).get("county"));

        DelegateActivity list = delegate(add, DelegateActivity.F_MYADDRESS_EDIT); // the list of addresses
        ListView rows = list.findViewById(R.id.lv_address);
        // The list page's adapter fills after its load, so the test waits for the one row.
        waitFor(() -> rows.getAdapter().getCount() == 1);
        assertEquals("Anna Li", row(rows, R.id.tv_ownername));
        rows.getAdapter().getView(0, null, rows).findViewById(R.id.tv_address_edit).performClick();
        pause();
        View edit = top(list).getView();
        ((EditText) edit.findViewById(R.id.detail_address)).setText("Keyuan Road 10");
        edit.findViewById(R.id.tv_actionbar_right).performClick();
        // Waits for both the stored change and the edit page leaving the top of the stack.
        waitFor(() -> "Keyuan Road 10".equals(stored.get(0).get("address")) && top(list).getView().findViewById(R.id.lv_address) != null);
        assertEquals("Keyuan Road 10", stored.get(0).get("address"));
        // The row's text updates apart from the store, so it has its own wait.
        waitFor(() -> row(rows, R.id.tv_detail_address).contains("Keyuan Road 10"));
        assertTrue(row(rows, R.id.tv_detail_address).contains("Keyuan Road 10"));

        rows.getAdapter().getView(0, null, rows).findViewById(R.id.tv_address_delete).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.bt_sure).performClick();
        waitFor(() -> stored.isEmpty() && list.isFinishing());
        assertTrue(stored.isEmpty());
        assertTrue(list.isFinishing()); // no address left: the list closes
    }

    /** The avatar picture an ImageField shows once it has loaded one. */
    static Bitmap avatar(View field) {
        // Waits until the view holds a RoundedBitmapDrawable, the form a loaded avatar takes;
        // before that the view may hold something else.
        ImageView view = field.findViewById(R.id.iv_avatar);
        waitFor(() -> view.getDrawable() instanceof RoundedBitmapDrawable);
        return ((RoundedBitmapDrawable) view.getDrawable()).getBitmap();
    }

    /** The colour at its top left corner (what a scaled-down copy keeps too). */
    static int corner(Bitmap bitmap) {
        return bitmap.getPixel(1, 1);
    }

    @Test
    public void profileAvatarFromThePhonesPhotos() throws Exception {
        String phone = newPhone();
        MainActivity main = signedInMain(phone);
        // PhoneMedia is installed after sign-in, and the photo is written to the camera folder and
        // added to it, so the picker lists exactly one picture.
        PhoneMedia.install();
        File photo = new File(Environment.getExternalStorageDirectory(), "DCIM/Camera/beach.jpg");
        photo.getParentFile().mkdirs();
        // A 640x480 picture with a solid left half and a solid right half. The pixel at (1, 1)
        // sits in the solid left half, so it keeps its colour through cropping, scaling and JPEG
        // coding.
        BufferedImage image = new BufferedImage(640, 480, BufferedImage.TYPE_INT_RGB);
        for (int x = 0; x < 640; x++) {
            for (int y = 0; y < 480; y++) {
                image.setRGB(x, y, x < 320 ? 0x2060C0 : 0xE0A020);
            }
        }
        ImageIO.write(image, "jpg", photo);
        PhoneMedia.FILES.add(photo);
        tab(main, 4);
        View me = page(main, 4).getView();
        me.findViewById(R.id.rl_user_info).performClick();
        DelegateActivity profile = follow(main);
        pause();
        profile.findViewById(R.id.if_avatar_image).performClick();
        ((ListView) profile.findViewById(R.id.lv_options)).performItemClick(null, 1, 1); // from the phone's photos
        pause();
        GridView photos = top(profile).getView().findViewById(R.id.gridview);
        assertEquals(1, photos.getAdapter().getCount());
        // Picking the only photo from the grid leads on to the crop step.
        photos.getAdapter().getView(0, null, photos).findViewById(R.id.iv_main).performClick();
        pause();
        profile.findViewById(com.quarinor.communitynative.R.id.btn_done).performClick(); // the crop as it stands
        AccountStandIn.Account account = ACCOUNTS.accounts.get(phone);
        // Waits until the account has an image path and the success toast is showing.
        waitFor(() -> !account.img.isEmpty() && text(com.quarinor.communitynative.R.string.upload_avatar_success).equals(toast()));
        assertEquals(text(com.quarinor.communitynative.R.string.upload_avatar_success), toast());
        // The stored file's name is the part of the image path after its last slash.
        File stored = ACCOUNTS.picture(account.img.substring(account.img.lastIndexOf('/') + 1));
        BufferedImage uploaded = ImageIO.read(stored);
        assertNotNull(uploaded);

        // The Me tab (with the account's name), and the profile opened again, show the avatar that
        // the portrait service serves back.
        int colour = uploaded.getRGB(1, 1);
        // The Me page's avatar must match the uploaded file's corner colour, and the log must show
        // that picture being fetched back.
        assertEquals(colour, corner(avatar(me.findViewById(R.id.if_avatar))));
        assertTrue(ACCOUNTS.log.contains("/pic/files/" + stored.getName()));
        assertEquals(phone, ((TextView) me.findViewById(R.id.tv_account)).getText().toString());
        // Closing the profile and opening it again checks that the reopened page loads the same
        // avatar.
        profile.finish();
        me.findViewById(R.id.rl_user_info).performClick();
        assertEquals(colour, corner(avatar(follow(main).findViewById(R.id.if_avatar_image))));
    }

    /** What the page's script sends through window.prompt, as FXJSBridge reads it. */
    static String prompt(WebView view, String method, String data) throws Exception {
        // JsPromptResult is built by reflection around a proxy of its nested receiver interface,
        // whose callbacks do nothing. The message follows the FXJSBridge scheme with the method
        // name and a JSON body holding port 7 and the data. The value the handler sets on the
        // result is returned.
        Class<?> receiver = Class.forName("android.webkit.JsResult$ResultReceiver");
        Object done = Proxy.newProxyInstance(receiver.getClassLoader(), new Class<?>[] {receiver}, (proxy, m, args) -> null);
        JsPromptResult result = ReflectionHelpers.callConstructor(JsPromptResult.class, ReflectionHelpers.ClassParameter.from(receiver, done));
        shadowOf(view).getWebChromeClient().onJsPrompt(view, view.getUrl(),
                "FXJSBridge://JsInvokeJavaScope/" + method + "?{\"port\":7,\"data\":" + data + "}", "", result);
        return result.getStringResult();
    }

    @Test
    public void jsBridgeTokenAndLogout() throws Exception {
        String phone = newPhone();
        MainActivity main = signedInMain(phone);
        WebViewUtils2.openUrl(main, "https://h5.vendor.example/apph5/list.html", "H5");
        DelegateActivity web = follow(main);
        WebView view = ScreenViews.first(web.getWindow().getDecorView(), WebView.class);
        // Asks for a token the way a page does the first time, with no old token.
        prompt(view, "requestTokenFromNative", "{\"isRefresh\":0,\"hasOldToken\":0,\"token\":\"\"}");
        String token = AppPreferences.getInstance().getAccessToken();
        // The reply arrives as a javascript: URL loaded into the view, so the wait is for the last
        // loaded URL to contain the access token.
        waitFor(() -> String.valueOf(shadowOf(view).getLastLoadedUrl()).contains(token));
        assertTrue(shadowOf(view).getLastLoadedUrl().startsWith("javascript:FXJSBridge.onComplete("));
        assertTrue(shadowOf(view).getLastLoadedUrl().contains("\"token\":\"" + token + "\""));
        assertEquals(phone, ACCOUNTS.accountOf(token).phone);

        // requestNativeLogOut shows a confirmation dialog. After bt_sure the cloud flag is
        // cleared, and the web screen starts AccountActivity.
        prompt(view, "requestNativeLogOut", "{}");
        waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        ShadowDialog.getLatestDialog().findViewById(R.id.bt_sure).performClick();
        assertFalse(AppPreferences.getInstance().isCloudLoggedIn());
        assertEquals(AccountActivity.class.getName(), shadowOf(web).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void sessionExpiry() {
        String phone = newPhone();
        MainActivity main = signedInMain(phone);
        AppPreferences preferences = AppPreferences.getInstance();
        String token = preferences.getAccessToken();
        // Two hours on: the token is at its end on both sides.
        ACCOUNTS.expire(token);
        // Moving the token's fetch time ACCESS_SECONDS into the past means the next call on tab 1
        // must refresh it to a new token for the same account.
        preferences.setAccessTokenGetTime(System.currentTimeMillis() - AccountStandIn.ACCESS_SECONDS * 1000);
        tab(main, 1);
        waitFor(() -> !token.equals(preferences.getAccessToken()));
        assertEquals(phone, ACCOUNTS.accountOf(preferences.getAccessToken()).phone);

        // The server ends the session: the next call finds the token bad.
        ACCOUNTS.revoke(preferences.getAccessToken());
        // Switching away and back makes tab 1 load again, now with the revoked token.
        tab(main, 0);
        tab(main, 1);
        waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
                && ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.tv_content)).getText().toString()
                .equals(text(R.string.account_expired)));
        ShadowDialog.getLatestDialog().findViewById(R.id.bt_sure).performClick();
        // Confirming the account_expired dialog starts AccountActivity and clears the cloud flag.
        assertEquals(AccountActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        assertFalse(preferences.isCloudLoggedIn());
    }

    @Test
    public void setUpANewRouterWithoutAnAccount() {
        // Fine location is granted and GPS switched on, so the find-router step is not held up by
        // missing location access.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        shadowOf((LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE))
                .setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        AccountActivity activity = open(AccountActivity.class, null);
        top(activity).getView().findViewById(R.id.find_router).performClick();
        waitFor(() -> next(activity) != null);
        // Without logging in, find_router leads on to RouterFirstConfigActivity.
        assertEquals(RouterFirstConfigActivity.class.getName(), next(activity).getComponent().getClassName());
    }
}
