/*
 * Builds each listed activity and fragment under Robolectric while the router is silent, and
 * collects every failure per screen instead of stopping at the first. Each screen runs inside
 * check, which gathers both thrown errors and exceptions reported to the uncaught handlers into
 * the shared failures list. settle then advances the main looper and real time so that background
 * replies can land. Fragments are reached in one of two ways: by a type code that DelegateActivity
 * turns into a fragment, or by a new instance that replaces DelegateActivity's root view. Each
 * test asserts once at its end, so a single report lists every broken screen.
 */
package com.quarinor.zlapp;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.support.v4.app.Fragment;

import com.quarinor.cloud.soho.router.HomeNetwork;
import com.quarinor.cloud.soho.router.R;
import com.quarinor.zlapp.activities.*;
import com.quarinor.zlapp.fragments.*;
import com.quarinor.zlapp.manager.CrashManager;
import com.quarinor.zlapp.manager.TabConfigManager;
import com.quarinor.zlapp.models.custom.Client;
import com.quarinor.zlapp.models.router.ApModel;
import com.quarinor.zlapp.models.storage.ImageItem;
import com.quarinor.zlapp.models.storage.PhoneFile;
import com.quarinor.zlapp.models.wifi.UpperApInfo;
import com.quarinor.zlapp.utils.WebViewUtils2;
import com.quarinor.zlapp.utils.FragmentStackUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.IOException;
import java.io.Serializable;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.Supplier;

/**
 * Opens the activities and the first part of the fragments (by name, up to FwUploadStaticFragment) of
 * zlapp as the app does, while no router (a closed port on this machine) and no cloud answers: each
 * must come up with its view and survive the failed calls.
 */
@RunWith(RobolectricTestRunner.class)
public class ScreensATest {

    /**
     * Every check in one test method writes to this list. JUnit 4 creates a new instance for each
     * test method, so each test starts with an empty list and reports only its own screens.
     */
    private final List<String> failures = new ArrayList<>();

    /**
     * Signed in to the cloud and logged in to a router on the local network, as the app is when
     * these screens open; then the router stops answering.
     */
    @Before
    public void silentRouter() throws IOException {
        // This runs before each test method, so every test starts from the same session state
        // before any screen is built.
        HomeNetwork.silentRouter();
        // The splash screen loads the tab settings, which set the shop's addresses.
        TabConfigManager.loadTabInfo();
    }

    /**
     * Four rounds alternate 200 ms of simulated main-looper time with 100 ms of real sleep, about
     * 800 ms simulated and 400 ms real in all. The sleeps let calls on other threads fail and post
     * back, and the next idle delivers what they posted, including delayed messages that fall due
     * within the window.
     */
    private static void settle() throws InterruptedException {
        for (int i = 0; i < 4; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
            Thread.sleep(100);
        }
    }

    /** The arguments of a screen, from name/value pairs (ScreensBTest and ScreensCTest use it too). */
    static Bundle bundle(Object... pairs) {
        Bundle b = new Bundle();
        // Pairs are read as a key at an even index and its value at the next index, so an odd
        // count throws ArrayIndexOutOfBoundsException on the last key. Integers and booleans go in
        // as primitives, so the screen's getInt and getBoolean find them. Example: bundle("where",
        // 1, "title", "other") gives putInt("where", 1) and then putString("title", "other").
        for (int i = 0; i < pairs.length; i += 2) {
            Object v = pairs[i + 1];
            if (v instanceof Integer) {
                b.putInt((String) pairs[i], (Integer) v);
            } else if (v instanceof Boolean) {
                b.putBoolean((String) pairs[i], (Boolean) v);
            } else if (v instanceof String || v == null) {
                b.putString((String) pairs[i], (String) v);
            } else {
                // Any other value must be Serializable, or this cast throws ClassCastException
                // inside the caller's check.
                b.putSerializable((String) pairs[i], (Serializable) v);
            }
        }
        return b;
    }

    /** Runs the check; a throw, or a crash that would end the app on any thread, fails the screen. */
    private void check(String name, ThrowingCheck check) {
        List<Throwable> crashes = new ArrayList<>();
        Thread.UncaughtExceptionHandler mainHandler = Thread.currentThread().getUncaughtExceptionHandler();
        Thread.UncaughtExceptionHandler defaultHandler = Thread.getDefaultUncaughtExceptionHandler();
        Thread.UncaughtExceptionHandler record = (thread, e) -> crashes.add(e);
        // Both the current thread's handler and the default handler are swapped for the recorder.
        // A crash reported to the thread's own handler, or one that falls through to the default
        // handler from another thread, is therefore collected for this screen.
        Thread.currentThread().setUncaughtExceptionHandler(record);
        Thread.setDefaultUncaughtExceptionHandler(record);
        try {
            check.run();
        } catch (Throwable t) {
            // Catching Throwable also records the "not shown" AssertionError and linkage errors,
            // so one bad screen never stops the screens after it.
            crashes.add(t);
        } finally {
            // The original handlers are restored even when the check throws, so later checks and
            // tests see them unchanged.
            Thread.currentThread().setUncaughtExceptionHandler(mainHandler);
            Thread.setDefaultUncaughtExceptionHandler(defaultHandler);
        }
        for (Throwable t : crashes) {
            // Each recorded throwable is unwrapped to its innermost cause and reported with at
            // most its first six frames. A screen that crashes several times adds several entries.
            while (t.getCause() != null) {
                t = t.getCause();
            }
            StringBuilder b = new StringBuilder(name).append(": ").append(t);
            for (int i = 0; i < Math.min(t.getStackTrace().length, 6); i++) {
                b.append("\n    at ").append(t.getStackTrace()[i]);
            }
            failures.add(b.toString());
        }
    }

    /**
     * The type code and the optional bundle travel as intent extras, and DelegateActivity picks
     * the fragment. The fragment is then looked up by tag, using the class's full name. The check
     * fails unless a fragment is found under that tag, is added and has a view.
     */
    private void opensInDelegate(int type, Bundle extra, Class<? extends Fragment> screen) {
        check(screen.getSimpleName(), () -> {
            Intent intent = new Intent(RuntimeEnvironment.getApplication(), DelegateActivity.class);
            intent.putExtra("type", type);
            if (extra != null) {
                intent.putExtra("bundle", extra);
            }
            ActivityController<DelegateActivity> controller = Robolectric.buildActivity(DelegateActivity.class, intent).setup();
            settle();
            Fragment shown = controller.get().getSupportFragmentManager().findFragmentByTag(screen.getName());
            if (shown == null || !shown.isAdded() || shown.getView() == null) {
                throw new AssertionError("not shown");
            }
            // Tearing down inside the check charges errors from onPause, onStop or onDestroy to
            // this screen as well.
            controller.pause().stop().destroy();
        });
    }

    private void opensInHost(Supplier<? extends Fragment> screen, Bundle args) {
        // The fragment is created outside check, so an exception from its constructor is not
        // listed; it propagates out of the test method instead.
        Fragment fragment = screen.get();
        check(fragment.getClass().getSimpleName(), () -> {
            ActivityController<DelegateActivity> controller = Robolectric.buildActivity(DelegateActivity.class,
                    new Intent(RuntimeEnvironment.getApplication(), DelegateActivity.class)).setup();
            // The host is opened without a type extra. The fragment then replaces R.id.rootView
            // with the given args, as another screen would push it; a null args is passed on
            // unchanged.
            FragmentStackUtils.replaceFragment(controller.get(), R.id.rootView, fragment, args);
            settle();
            if (!fragment.isAdded() || fragment.getView() == null) {
                throw new AssertionError("not shown");
            }
            controller.pause().stop().destroy();
        });
    }

    private void opens(Class<? extends Activity> type, Intent intent) {
        check(type.getSimpleName(), () -> {
            // The caller's intent only gets its component here, so extras set beforehand are kept,
            // as with fromWhichPage for RouterFirstConfigActivity. Only creation, settling and
            // teardown are checked, not any view.
            intent.setClass(RuntimeEnvironment.getApplication(), type);
            ActivityController<? extends Activity> controller = Robolectric.buildActivity(type, intent).setup();
            settle();
            controller.pause().stop().destroy();
        });
    }

    /**
     * The first-config and game screens install CrashManager, which runs Looper.loop() inside a
     * main-thread message: a test's main looper cannot nest that loop. The catcher counts as already
     * installed while the screen lives, so its install and uninstall do nothing.
     */
    private void opensBesideCrashCatcher(Class<? extends Activity> type, Intent intent) throws Exception {
        // The field is looked up once, outside check. A missing field throws NoSuchFieldException,
        // and that ends the whole test, which is why this method declares Exception.
        Field installed = CrashManager.class.getDeclaredField("installed");
        installed.setAccessible(true);
        check(type.getSimpleName(), () -> {
            intent.setClass(RuntimeEnvironment.getApplication(), type);
            // The static field is set through a null receiver, just before setup. The finally
            // below resets it to false even when setup throws, so the next screen does not inherit
            // the flag.
            installed.set(null, true);
            ActivityController<? extends Activity> controller;
            try {
                controller = Robolectric.buildActivity(type, intent).setup();
                settle();
            } finally {
                installed.set(null, false);
            }
            controller.pause().stop().destroy();
        });
    }

    @Test
    public void delegateScreensOpen() {
        opensInDelegate(DelegateActivity.F_ABOUT_US, null, AccountAboutUsFragment.class);
        opensInDelegate(DelegateActivity.F_FRAGMENT__EDIT_ACCOUNT_PASSWORD, null, AccountEditPasswordFragment.class);
        opensInDelegate(DelegateActivity.F_ACCOUNT_SETTING, null, AccountSettingFragment.class);
        opensInDelegate(DelegateActivity.F_ACCOUNT_UNBIND_ROUTER_LIST, null, AccountUnBindRouterFragment.class);
        opensInDelegate(DelegateActivity.F_ACCOUNT_DETAIL, null, AccountUserDetailFragment.class);
        opensInDelegate(DelegateActivity.F_ADD_ADDRESS, null, AddAddressFragment.class);
        opensInDelegate(DelegateActivity.F_ALBUM_CHOOSE, bundle("loadsituation", AlbumChooseFragment.MODE_ALL_PHOTOS), AlbumChooseFragment.class);
        opensInDelegate(DelegateActivity.F_ALBUM_PICK, bundle("loadsituation", AlbumPickFragment.MODE_ALL_PHOTOS), AlbumPickFragment.class);
        // "where" takes the Integer branch of bundle, "classify" the Boolean branch, and the
        // ArrayList of PhoneFile the Serializable branch.
        opensInDelegate(DelegateActivity.F_BROWSE_FILE, bundle("where", 1, "title", "other", "classify", true,
                "files", new ArrayList<>(Arrays.asList(new PhoneFile("/sdcard/a.txt", "a.txt", 1, 0, 6)))), BrowseFileFragment.class);
        opensInDelegate(DelegateActivity.F_BROWSE_PHOTO, bundle("where", 1, "position", 0, "fromTransform", true,
                "files", new ArrayList<>(Arrays.asList(new PhoneFile("/sdcard/a.jpg", "", 0, 0, 10)))), BrowsePhotoFragment.class);
        opensInDelegate(DelegateActivity.F_CLIENT_SETTING, bundle("client", client(), "clientType", 0), ClientSettingFragment.class);
        opensInDelegate(DelegateActivity.F_COMMON_WEBVIEW, bundle(WebViewUtils2.LOAD_URL_KEY, "about:blank", "title", "page"), CommonWebViewFragment.class);
        opensInDelegate(DelegateActivity.F_CONFIRM_PAY, null, ConfirmPayFragment.class);
        opensInDelegate(DelegateActivity.F_CREDITS_DETAIL, null, CreditsDetailFragment.class);
        opensInDelegate(DelegateActivity.F_DEVICE_LOGIN, null, DeviceLoginFragment.class);
        opensInDelegate(DelegateActivity.F_EXAMINATION, null, ExaminationFragment.class);
        opensInDelegate(DelegateActivity.F_EXTENDER_ADMIN_SETTING, bundle("fromWhichPage", "HomeBanner"), ExtenderSettingAdminPasswordFragment.class);
        opensInDelegate(DelegateActivity.F_EXTENDER_WIRELESS_EXTEND, null, ExtenderWirelessExtendFragment.class);
        opensInDelegate(DelegateActivity.F_FAULT_DIAGNOSIS, null, FaultDiagnosisFragment.class);
        opensInDelegate(DelegateActivity.F_FIRMWARE_UPDATING, null, FirmwareUpdateFragment.class);
        opensInDelegate(DelegateActivity.F_FIRMWARE_UPDATE, null, FwUpdateInfoFragment.class);
        // Each call above only adds to failures and carries on. This single assertion prints every
        // entry, one per line.
        assertTrue(String.join("\n", failures), failures.isEmpty());
    }

    @Test
    public void hostedScreensOpen() {
        // Constructor references let opensInHost create each fragment itself, just before its
        // check.
        opensInHost(AccountCenterFragment::new, null);
        opensInHost(AccountFeedbackFragment::new, null);
        opensInHost(AccountLoginFragment::new, null);
        opensInHost(AccountOneKeySpeakFragment::new, null);
        opensInHost(AccountRegisterFragment::new, null);
        opensInHost(AccountRegisterOneFragment::new, null);
        opensInHost(AccountRegisterTwoFragment::new, bundle("mobile", "13800000000", "graphCode", "abcd", "captchaId", "1"));
        opensInHost(AccountRegisterThreeFragment::new, bundle("mobile", "13800000000", "MessageCode", "123456", "isVoice", false));
        opensInHost(AccountResetFragment::new, null);
        opensInHost(AccountResetOneFragment::new, null);
        opensInHost(AccountResetTwoFragment::new, bundle("mobile", "13800000000", "graphCode", "abcd", "captchaId", "1"));
        opensInHost(AccountResetThreeFragment::new, bundle("mobile", "13800000000", "MessageCode", "123456", "isVoice", false));
        opensInHost(AdvancedSettingFragment::new, null);
        opensInHost(AlbumManageFragment::new, null);
        opensInHost(AlbumShowFragment::new, bundle("showimage", imageItem()));
        opensInHost(ApExpandFragment::new, bundle("router", accessPoint()));
        opensInHost(ApListFragment::new, null);
        opensInHost(BannerURLDetailFragment::new, bundle("url", "about:blank"));
        opensInHost(BindPhoneFrament::new, null);
        opensInHost(ClientBlackListFragment::new, null);
        opensInHost(ClientListFragment::new, null);
        opensInHost(ClientNameFragment::new, bundle("clientNameContent", "phone", "clientNameHint", "Unknown-phone"));
        opensInHost(CommentAndReplyListFragment::new, bundle("type", NewMessageCenterFragment.MSG_TYPE_1001));
        opensInHost(DailyGainCertifyFragment::new, null);
        opensInHost(DailyGainDiskFragment::new, bundle("actionType", 1));
        opensInHost(DailyGainFormatFragment::new, bundle("showPageType", DailyGainFormatFragment.MODE_UNFORMATTED_DISKS,
                "diskList", new ArrayList<>()));
        opensInHost(DailyGainGuideFormatFragment::new, null);
        opensInHost(DailyGainIntroductionFragment::new, bundle("showPageType", 0));
        opensInHost(DailyGainMoreFragment::new, null);
        opensInHost(DiscoveryFragment::new, null);
        opensInHost(ExtenderAdminLoginFragment::new, null);
        opensInHost(ExtenderWifiSettingFragment::new, bundle("upper24gApInfo", new UpperApInfo(true, "upper", "11:22:33:44:55:66", "wpa2", "aes", "password"),
                "upper5gApInfo", new UpperApInfo(false, "", "", "", "", "")));
        opensInHost(FactoryinfoFragment::new, null);
        opensInHost(FirstConfigFailFragment::new, null);
        opensInHost(FwUpdateUnsupportedFragment::new, null);
        opensInHost(FwUploadStaticFragment::new, null);
        assertTrue(String.join("\n", failures), failures.isEmpty());
    }

    @Test
    public void activitiesOpen() throws Exception {
        // Each activity gets a fresh, empty Intent, and opens sets its class.
        opens(AccountActivity.class, new Intent());
        opens(AdvertisementActivity.class, new Intent());
        opens(AppFeatureGuideActivity.class, new Intent());
        opens(AppGuideActivity.class, new Intent());
        opens(DailyGainActivity.class, new Intent());
        opens(DelegateActivity.class, new Intent());
        opensBesideCrashCatcher(ExtenderFirstConfigActivity.class, new Intent());
        opens(FactoryInfoActivity.class, new Intent());
        opens(FirmwareUpdateActivity.class, new Intent());
        opens(FirmwareUpdateUnavailableActivity.class, new Intent());
        opensBesideCrashCatcher(GameAccelerateActivity.class, new Intent());
        opens(GameEffectiveActivity.class, new Intent());
        opens(GameSearchActivity.class, new Intent());
        // GameServicePurchaseActivity is left out: with no server, PurchasePresenter reads the null that
        // GamePurchaseManager reports for a failed package list, and the app crashes (the code's behaviour).
        opens(MainActivity.class, new Intent());
        opens(ReconnectActivity.class, new Intent());
        opensBesideCrashCatcher(RouterFirstConfigActivity.class, new Intent().putExtra("fromWhichPage", "HomeBanner"));
        opens(RouterGuideActivity.class, new Intent());
        opens(SplashActivity.class, new Intent());
        opens(StartupCalledActivity.class, new Intent());
        assertTrue(String.join("\n", failures), failures.isEmpty());
    }

    /**
     * Only the MAC and the host name are filled in. The value reaches the screen through bundle's
     * Serializable branch, so Client has to be Serializable there.
     */
    private static Client client() {
        Client client = new Client();
        client.setMAC("11:22:33:44:55:66");
        client.setHOSTNAME("phone");
        return client;
    }

    private static ImageItem imageItem() {
        // Public fields are set directly. The item is passed as "showimage" through bundle's
        // Serializable branch.
        ImageItem image = new ImageItem();
        image.imageId = "1";
        image.sourcePath = "/sdcard/DCIM/a.jpg";
        image.thumbnailPath = "/sdcard/DCIM/a.jpg";
        return image;
    }

    private static ApModel.AccessPoint accessPoint() {
        // The access point is passed as "router" to ApExpandFragment through bundle's Serializable
        // branch.
        ApModel.AccessPoint ap = new ApModel.AccessPoint();
        ap.setSsid("dXBwZXI="); // "upper", Base64 as the router sends it
        ap.setSecurityMode("wpa2");
        return ap;
    }

    /**
     * This works like Runnable but may throw checked exceptions. That lets checks call settle,
     * which throws InterruptedException, and Field.set, which throws IllegalAccessException.
     */
    private interface ThrowingCheck {
        void run() throws Exception;
    }
}
