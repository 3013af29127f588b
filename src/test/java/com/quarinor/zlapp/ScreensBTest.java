package com.quarinor.zlapp;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.support.v4.app.Fragment;

import com.quarinor.cloud.soho.router.R;
import com.quarinor.zlapp.activities.DelegateActivity;
import com.quarinor.zlapp.fragments.*;
import com.quarinor.zlapp.utils.FragmentStackUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.time.Duration;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Creates each zlapp screen from GameAuthFragment to SettingAdminPasswordFragment the way the app
 * does, with no router or cloud answering: every one must come up with its view.
 */
@RunWith(RobolectricTestRunner.class)
public class ScreensBTest {

    private static void settle() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    private static String describe(Throwable t) {
        StringWriter out = new StringWriter();
        t.printStackTrace(new PrintWriter(out));
        String s = out.toString();
        return s.length() > 1500 ? s.substring(0, 1500) : s;
    }

    @Test
    public void delegateScreensOpen() {
        Map<Integer, Class<?>> screens = new LinkedHashMap<>();
        screens.put(DelegateActivity.F_TRIAL_COUPON, GameTrailCouponFragment.class);
        screens.put(DelegateActivity.F_GENDER_EDIT, GenderEditFragment.class);
        screens.put(DelegateActivity.F_HEALTH_SAVING, HealthSavingFragment.class);
        screens.put(DelegateActivity.F_IMAGE_BY_DATE, ImagesByDateFragment.class);
        screens.put(DelegateActivity.F_INPUT_ALIPAY_SUCCESS, InputAliPayAccountSuccessFragment.class);
        screens.put(DelegateActivity.F_INPUT_ALIPAY_ACCOUNT, InputAlipayAccountFragment.class);
        screens.put(DelegateActivity.F_K_CODE_VERIFY, KcodeFragment.class);
        screens.put(DelegateActivity.F_LOOSE_CHANGE_DETAIL, LooseChangeDetailFragment.class);
        screens.put(DelegateActivity.F_ME_BOUGHT_SERVICE, MeGamePurchaeServiceFragment.class);
        screens.put(DelegateActivity.F_MORE_SETTING, MoreSettingFragment.class);
        screens.put(DelegateActivity.F_MYADDRESS_EDIT, MyAddressEditFragment.class);
        screens.put(DelegateActivity.F_MYGIFT, MyGiftFragment.class);
        screens.put(DelegateActivity.F_MY_MARKET, MyMarketFragment.class);
        screens.put(DelegateActivity.F_NETWORK_SETTING, NetworkSettingFragment.class);
        screens.put(DelegateActivity.F_CLIENT_MANAGEMENT, NewClientListFragment.class);
        screens.put(DelegateActivity.F_ACCOUNT_MESSAGE_CENTER, NewMessageCenterFragment.class);
        screens.put(DelegateActivity.F_NICKNAME_EDIT, NicknameEditFragment.class);
        screens.put(DelegateActivity.F_PARENT_CONTROL, ParentControlFragment.class);
        screens.put(DelegateActivity.F_PHOTOS_CHOOSE, PhotosChooseFragment.class);
        screens.put(DelegateActivity.F_PURCHASE_AGREEMENT, PurchaseAgreementFragment.class);
        screens.put(DelegateActivity.F_ROUTER_SETTING, RouterSettingFragment.class);
        screens.put(DelegateActivity.F_TIME_REBOOT, RouterTimeRebootFragment.class);
        screens.put(DelegateActivity.F_SAT_ROUTER_LIST, SatRouterListFragment.class);
        screens.put(DelegateActivity.F_SCORE_RULES, ScoreRulesFragment.class);
        screens.put(DelegateActivity.F_ADMIN_MANAGEMENT, SettingAdminPasswordFragment.class);
        List<String> failures = new ArrayList<>();
        for (Map.Entry<Integer, Class<?>> screen : screens.entrySet()) {
            Intent intent = new Intent(RuntimeEnvironment.getApplication(), DelegateActivity.class);
            intent.putExtra("type", screen.getKey());
            try {
                ActivityController<DelegateActivity> controller =
                        Robolectric.buildActivity(DelegateActivity.class, intent).setup();
                settle();
                Fragment top = FragmentStackUtils.getTopFragment(controller.get());
                if (top == null || top.getClass() != screen.getValue() || top.getView() == null) {
                    failures.add(screen.getValue().getSimpleName() + ": not shown, top " + top);
                }
                controller.pause().stop().destroy();
            } catch (Throwable t) {
                failures.add(screen.getValue().getSimpleName() + ": " + describe(t));
            }
        }
        assertEquals(String.join("\n\n", failures), 0, failures.size());
    }

    @Test
    public void hostedScreensOpen() {
        Map<Class<? extends Fragment>, Bundle> screens = new LinkedHashMap<>();
        screens.put(GameAuthFragment.class, null);
        screens.put(GameHelpFragment.class, null);
        screens.put(GameListFragment.class, null);
        screens.put(GameServicePurchaseFragment.class, null);
        screens.put(GuideFirstFragment.class, null);
        screens.put(GuideSecondFragment.class, null);
        screens.put(GuideThirdFragment.class, null);
        screens.put(GuideFourthFragment.class, null);
        screens.put(GuideFifthFragment.class, null);
        screens.put(HelpAndSuggestionFragment.class, null);
        screens.put(HistoryQuestionFragment.class, null);
        screens.put(HomeFragment.class, null);
        screens.put(ImageBrowseFragment.class, null);
        screens.put(KCodeIntroduceFragment.class, null);
        screens.put(KcodeLocationFragment.class, null);
        screens.put(MainCommunityFragment.class, null);
        screens.put(MainFragment.class, null);
        screens.put(MainMarketFragment.class, null);
        screens.put(MessageCenterFragment.class, null);
        screens.put(MessageDetailFragment.class, null);
        screens.put(OneKeyBackupFragment.class, null);
        screens.put(OperateRuleFragment.class, null);
        screens.put(ParentClientListFragment.class, null);
        screens.put(ParentControlRulesFragment.class, null);
        screens.put(PayResultFragment.class, null);
        screens.put(PhoneFileManageFragment.class, null);
        screens.put(PhotoShowFragment.class, null);
        screens.put(ProductListDetailFragment.class, null);
        screens.put(ProductListFragment.class, null);
        screens.put(RouterScanFragment.class, null);
        screens.put(RouterStorageManageFragment.class, null);
        screens.put(SelectHostFragment.class, null);
        List<String> failures = new ArrayList<>();
        for (Map.Entry<Class<? extends Fragment>, Bundle> screen : screens.entrySet()) {
            String name = screen.getKey().getSimpleName();
            try {
                Fragment fragment = screen.getKey().newInstance();
                ActivityController<DelegateActivity> controller = Robolectric.buildActivity(DelegateActivity.class,
                        new Intent(RuntimeEnvironment.getApplication(), DelegateActivity.class)).setup();
                FragmentStackUtils.replaceFragment(controller.get(), R.id.rootView, fragment, screen.getValue());
                settle();
                if (!fragment.isAdded() || fragment.getView() == null) {
                    failures.add(name + ": not shown");
                }
                controller.pause().stop().destroy();
            } catch (Throwable t) {
                failures.add(name + ": " + describe(t));
            }
        }
        assertEquals(String.join("\n\n", failures), 0, failures.size());
    }
}
