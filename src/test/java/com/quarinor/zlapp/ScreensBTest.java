/*
 * Builds the second range of screens under Robolectric with a signed-in but offline session, and
 * records for each screen why it did not appear. All three helpers go through open: delegate
 * passes a type code for DelegateActivity to pick the fragment, hosted replaces DelegateActivity's
 * root view, and tab places a main-tab page over MainActivity's content. Failures gather in a
 * per-test list that is checked once at the end. A separate test reads the title a photo page
 * shows for a path without an extension. The bundle helper comes from ScreensATest.
 */
package com.quarinor.zlapp;

import static com.quarinor.zlapp.ScreensATest.bundle;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;

import com.quarinor.cloud.soho.router.HomeNetwork;
import com.quarinor.cloud.soho.router.R;
import com.quarinor.zlapp.activities.DelegateActivity;
import com.quarinor.zlapp.activities.MainActivity;
import com.quarinor.zlapp.configs.RouterSession;
import com.quarinor.zlapp.fragments.*;
import com.quarinor.zlapp.models.cloud.CloudGetMessageModel;
import com.quarinor.zlapp.models.custom.BundleObj;
import com.quarinor.zlapp.models.custom.Client;
import com.quarinor.zlapp.models.router.SettingRouterInfoGetModel;
import com.quarinor.zlapp.models.router.SettingWifiInfoGetModel;
import com.quarinor.zlapp.utils.FragmentStackUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/**
 * Creates each zlapp screen from GameAuthFragment to SettingAdminPasswordFragment the way the app
 * does, with no router or cloud answering: every one must come up with its view.
 */
@RunWith(RobolectricTestRunner.class)
public class ScreensBTest {

    /** Lets the failed calls to the silent router come back (on their own threads) and reach the screen. */
    private static void settle() {
        // This uses the same cadence as ScreensATest but with 250 ms idle steps, about 1 s
        // simulated in all. An interrupt is not thrown but set again on the thread, so each later
        // sleep fails at once and the remaining rounds only idle the looper.
        for (int i = 0; i < 4; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(250));
            try {
                Thread.sleep(100);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
    }

    /** The root cause and where it was thrown. */
    private static String describe(Throwable t) {
        // Wrapped errors are unwrapped to their innermost cause. At most six frames are appended,
        // so a short trace is printed whole.
        while (t.getCause() != null) {
            t = t.getCause();
        }
        StringBuilder out = new StringBuilder(t.toString());
        StackTraceElement[] frames = t.getStackTrace();
        for (int i = 0; i < Math.min(6, frames.length); i++) {
            out.append("\n\tat ").append(frames[i]);
        }
        return out.toString();
    }

    private final List<String> failures = new ArrayList<>();

    /** Signed in to the cloud and logged in to a router, as the app is when these screens open. */
    @Before
    public void signedIn() {
        // RouterSession receives router info with a MAC, model and software version, plus an empty
        // wifi info, before any screen starts. It is reached through getInstance, so each test
        // sets the same shared object again.
        HomeNetwork.signedInOffline();
        SettingRouterInfoGetModel.ResponseBean router = new SettingRouterInfoGetModel.ResponseBean();
        router.setMAC("00:11:22:33:44:55");
        router.setMODEL("R1");
        router.setSWVER("V22.1.0.1");
        RouterSession.getInstance().setRouterInfo(router);
        RouterSession.getInstance().setWifiInfo(new SettingWifiInfoGetModel.ResponseBean());
    }

    private static Client client() {
        Client client = new Client();
        client.setMAC("66:77:88:99:AA:BB");
        client.setHOSTNAME("phone");
        return client;
    }

    /** Opens DelegateActivity with the screen's type (and "bundle" extra) as the app does. */
    private void delegate(int type, Class<? extends Fragment> screen, Bundle bundle) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), DelegateActivity.class);
        intent.putExtra("type", type);
        if (bundle != null) {
            intent.putExtra("bundle", bundle);
        }
        // A container of 0 tells open to take the delegate path and look for the fragment on top
        // of the stack.
        open(DelegateActivity.class, intent, screen, 0, null);
    }

    /** Pushes a screen that another screen opens into DelegateActivity's root container. */
    private void hosted(Class<? extends Fragment> screen, Bundle args) {
        open(DelegateActivity.class, new Intent(RuntimeEnvironment.getApplication(), DelegateActivity.class),
                screen, R.id.rootView, args);
    }

    /** Adds a page of the main tabs (it reads MainActivity's pager) over MainActivity's content. */
    private void tab(Class<? extends Fragment> screen) {
        open(MainActivity.class, new Intent(RuntimeEnvironment.getApplication(), MainActivity.class),
                screen, android.R.id.content, null);
    }

    /**
     * Starts the host; with a container, adds the screen there, else expects the host to show it
     * on top of its stack.
     */
    private void open(Class<? extends FragmentActivity> host, Intent intent, Class<? extends Fragment> screen,
            int container, Bundle args) {
        // controller stays null if setup throws, which is why teardown checks for null before
        // using it.
        ActivityController<? extends FragmentActivity> controller = null;
        try {
            controller = Robolectric.buildActivity(host, intent).setup();
            Fragment fragment;
            // Only here is the fragment created. Class.newInstance needs an accessible no-argument
            // constructor, and its failure is caught below and listed under the screen's name.
            if (container != 0) {
                fragment = screen.newInstance();
                FragmentStackUtils.replaceFragment(controller.get(), container, fragment, args);
                settle();
            } else {
                settle();
                // On the delegate path nothing is added by the test, so the host must already have
                // pushed the requested class by the time settling ends.
                fragment = FragmentStackUtils.getTopFragment(controller.get());
            }
            // All four conditions count, so a wrong class on top, a detached fragment or one
            // without a view each fails. The message names whatever was on top, null included.
            if (fragment == null || fragment.getClass() != screen || !fragment.isAdded() || fragment.getView() == null) {
                failures.add(screen.getSimpleName() + ": not shown, top " + fragment);
            }
        } catch (Throwable t) {
            failures.add(screen.getSimpleName() + ": " + describe(t));
        }
        // Teardown has its own try block, so a screen is listed at most once for its opening. The
        // settle afterwards lets messages posted during destroy run before the next screen starts.
        try {
            if (controller != null) {
                controller.pause().stop().destroy();
            }
            settle();
        } catch (Throwable ignored) {
            // a screen that failed to open may fail again on its way out: it is already listed
        }
    }

    @Test
    public void delegateScreensOpen() {
        // Unlike ScreensATest's helper, delegate takes the screen class before the bundle.
        delegate(DelegateActivity.F_TRIAL_COUPON, GameTrailCouponFragment.class, null);
        delegate(DelegateActivity.F_GENDER_EDIT, GenderEditFragment.class, null);
        delegate(DelegateActivity.F_HEALTH_SAVING, HealthSavingFragment.class, null);
        delegate(DelegateActivity.F_IMAGE_BY_DATE, ImagesByDateFragment.class,
                bundle("where", 1, "title", "photos", "files", new ArrayList<>()));
        delegate(DelegateActivity.F_INPUT_ALIPAY_SUCCESS, InputAliPayAccountSuccessFragment.class, null);
        delegate(DelegateActivity.F_INPUT_ALIPAY_ACCOUNT, InputAlipayAccountFragment.class, null);
        delegate(DelegateActivity.F_K_CODE_VERIFY, KcodeFragment.class, null);
        delegate(DelegateActivity.F_LOOSE_CHANGE_DETAIL, LooseChangeDetailFragment.class, null);
        delegate(DelegateActivity.F_ME_BOUGHT_SERVICE, MeGamePurchaeServiceFragment.class, null);
        delegate(DelegateActivity.F_MORE_SETTING, MoreSettingFragment.class, null);
        delegate(DelegateActivity.F_MYADDRESS_EDIT, MyAddressEditFragment.class, null);
        delegate(DelegateActivity.F_MYGIFT, MyGiftFragment.class, null);
        delegate(DelegateActivity.F_MY_MARKET, MyMarketFragment.class, null);
        delegate(DelegateActivity.F_NETWORK_SETTING, NetworkSettingFragment.class, null);
        delegate(DelegateActivity.F_CLIENT_MANAGEMENT, NewClientListFragment.class, null);
        delegate(DelegateActivity.F_ACCOUNT_MESSAGE_CENTER, NewMessageCenterFragment.class, null);
        delegate(DelegateActivity.F_NICKNAME_EDIT, NicknameEditFragment.class, null);
        delegate(DelegateActivity.F_PARENT_CONTROL, ParentControlFragment.class, null);
        delegate(DelegateActivity.F_PHOTOS_CHOOSE, PhotosChooseFragment.class,
                bundle("count", 9, "totalCount", 0, "loadsituation", PhotosChooseFragment.MODE_LOCAL));
        delegate(DelegateActivity.F_PURCHASE_AGREEMENT, PurchaseAgreementFragment.class, null);
        delegate(DelegateActivity.F_ROUTER_SETTING, RouterSettingFragment.class, null);
        delegate(DelegateActivity.F_TIME_REBOOT, RouterTimeRebootFragment.class, null);
        delegate(DelegateActivity.F_SAT_ROUTER_LIST, SatRouterListFragment.class, null);
        delegate(DelegateActivity.F_SCORE_RULES, ScoreRulesFragment.class, null);
        delegate(DelegateActivity.F_ADMIN_MANAGEMENT, SettingAdminPasswordFragment.class, null);
        // The count is compared with 0, and the joined list, separated by blank lines, becomes the
        // failure message.
        assertEquals(String.join("\n\n", failures), 0, failures.size());
    }

    @Test
    public void hostedScreensOpen() {
        // Each class is created by reflection inside open, after the host is set up.
        hosted(GameAuthFragment.class, null);
        hosted(GameHelpFragment.class, null);
        hosted(GameListFragment.class, null);
        // GameServicePurchaseFragment: nothing opens it (GameServicePurchaseActivity does its job), and it
        // registers on the event bus with no @Subscribe method, which EventBus 3 refuses.
        hosted(GuideFirstFragment.class, null);
        hosted(GuideSecondFragment.class, null);
        hosted(GuideThirdFragment.class, null);
        hosted(GuideFourthFragment.class, null);
        hosted(GuideFifthFragment.class, null);
        hosted(HelpAndSuggestionFragment.class, null);
        hosted(HistoryQuestionFragment.class, null);
        hosted(HomeFragment.class, null);
        hosted(ImageBrowseFragment.class, bundle("position", 0, "uri", "smb://127.0.0.1/usb/a.jpg"));
        hosted(KCodeIntroduceFragment.class, null);
        hosted(KcodeLocationFragment.class, null);
        hosted(MessageCenterFragment.class, null);
        hosted(MessageDetailFragment.class,
                bundle("message", new CloudGetMessageModel.MessageResponseBean(), "msgId", "1"));
        hosted(OneKeyBackupFragment.class, null);
        hosted(OperateRuleFragment.class, null);
        hosted(ParentClientListFragment.class, null);
        // BundleObj wraps a client and an empty list, and it goes in through bundle's Serializable
        // branch.
        hosted(ParentControlRulesFragment.class, bundle("obj", new BundleObj(client(), new ArrayList<>())));
        hosted(PayResultFragment.class, null);
        hosted(PhoneFileManageFragment.class, null);
        hosted(PhotoShowFragment.class, bundle("photoPath", "/sdcard/DCIM/a.jpg"));
        hosted(ProductListDetailFragment.class, null);
        hosted(ProductListFragment.class, null);
        // The null value is stored with putString, so the key is present and holds null.
        hosted(RouterScanFragment.class, bundle("fromWhichPage", null));
        hosted(RouterStorageManageFragment.class, null);
        hosted(SelectHostFragment.class, null);
        assertEquals(String.join("\n\n", failures), 0, failures.size());
    }

    @Test
    public void mainTabPagesOpen() {
        // These pages are added with no arguments into android.R.id.content of a fully set-up
        // MainActivity.
        tab(MainFragment.class);
        tab(MainCommunityFragment.class);
        tab(MainMarketFragment.class);
        assertEquals(String.join("\n\n", failures), 0, failures.size());
    }

    @Test
    public void photoWithoutExtensionOpensWithItsName() {
        // This test is not wrapped in open, so any exception fails it directly, and the activity
        // is not torn down afterwards.
        DelegateActivity host = Robolectric.buildActivity(DelegateActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), DelegateActivity.class)).setup().get();
        FragmentStackUtils.replaceFragment(host, R.id.rootView, new PhotoShowFragment(), bundle("photoPath", "/sdcard/DCIM/scan"));
        settle();
        android.view.View page = FragmentStackUtils.getTopFragment(host).getView();
        // The path "/sdcard/DCIM/scan" has no dot, so the title must be the last path segment,
        // "scan".
        assertEquals("scan", ((android.widget.TextView) page.findViewById(R.id.tv_title)).getText().toString());
    }
}
