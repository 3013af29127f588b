package com.quarinor.zlapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;

import com.quarinor.cloud.soho.router.HomeNetwork;
import com.quarinor.cloud.soho.router.R;
import com.quarinor.phicloud.util.UserSession;
import com.quarinor.standins.AccountStandIn;
import com.quarinor.zlapp.activities.AccountActivity;
import com.quarinor.zlapp.activities.MainActivity;
import com.quarinor.zlapp.activities.RouterFirstConfigActivity;
import com.quarinor.zlapp.fragments.AccountLoginFragment;
import com.quarinor.zlapp.utils.AppPreferences;
import com.quarinor.zlapp.utils.FragmentStackUtils;
import com.quarinor.zlapp.views.TextField;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.function.BooleanSupplier;

/**
 * The account jobs, each from the screen a user starts on, against the account server's stand-in:
 * cloud login, register, reset, logout and session expiry.
 */
@RunWith(RobolectricTestRunner.class)
public class AccountJobsTest {

    static final AccountStandIn ACCOUNTS = AccountStandIn.get();

    @Before
    public void setUp() {
        HomeNetwork.join();
        AppPreferences.getInstance().setCloudLoggedIn(false);
    }

    /** Runs the main looper until the condition holds (bounded). */
    static void waitFor(BooleanSupplier condition) {
        for (int i = 0; i < 150 && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(60);
            } catch (InterruptedException e) {
                throw new IllegalStateException(e);
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    static String toast() {
        return ShadowToast.getTextOfLatestToast();
    }

    static String text(int id) {
        return RuntimeEnvironment.getApplication().getString(id);
    }

    static void type(View root, int fieldId, String text) {
        ((TextField) root.findViewById(fieldId)).setContent(text);
    }

    static Fragment top(FragmentActivity activity) {
        return FragmentStackUtils.getTopFragment(activity);
    }

    static Intent next(FragmentActivity activity) {
        return shadowOf(activity).peekNextStartedActivity();
    }

    /** The login screen with this account typed in and sent (the keyboard's Done). */
    static AccountActivity login(String phone, String password) {
        AccountActivity activity = Robolectric.buildActivity(AccountActivity.class).setup().get();
        View page = top(activity).getView();
        type(page, R.id.tf_username, phone);
        type(page, R.id.tf_password, password);
        ((EditText) page.findViewById(R.id.tf_password).findViewById(R.id.et_content)).onEditorAction(EditorInfo.IME_ACTION_DONE);
        return activity;
    }

    static boolean landedOnMain(AccountActivity activity) {
        Intent next = next(activity);
        return next != null && MainActivity.class.getName().equals(next.getComponent().getClassName());
    }

    /** Logs in through the screen and waits for MainActivity. */
    static void loginToMain(String phone, String password) {
        AccountActivity activity = login(phone, password);
        waitFor(() -> landedOnMain(activity));
        assertTrue("login lands on MainActivity", landedOnMain(activity));
    }

    static String newPhone() {
        return "139" + String.format("%08d", (System.nanoTime() / 1000) % 100000000);
    }

    @Test
    public void cloudLogin() {
        String phone = newPhone();
        ACCOUNTS.addAccount(phone, "secret1");

        AccountActivity empty = login(phone, "");
        assertEquals(text(R.string.password_is_null), toast());
        assertTrue(top(empty) instanceof AccountLoginFragment);

        AccountActivity wrong = login(phone, "nope123");
        waitFor(() -> text(R.string.account_or_password_error).equals(toast()));
        assertEquals(text(R.string.account_or_password_error), toast());
        assertFalse(landedOnMain(wrong));

        loginToMain(phone, "secret1");
        AppPreferences preferences = AppPreferences.getInstance();
        assertEquals(phone, ACCOUNTS.accountOf(preferences.getAccessToken()).phone);
        assertEquals(ACCOUNTS.accounts.get(phone), ACCOUNTS.refreshTokens.get(preferences.getRefreshToken()));
        assertEquals(preferences.getAccessToken() + "###0", UserSession.getToken());
        assertTrue(preferences.isCloudLoggedIn());
    }

    @Test
    public void setUpANewRouterWithoutAnAccount() {
        AccountActivity activity = Robolectric.buildActivity(AccountActivity.class).setup().get();
        top(activity).getView().findViewById(R.id.find_router).performClick();
        waitFor(() -> next(activity) != null);
        assertEquals(RouterFirstConfigActivity.class.getName(), next(activity).getComponent().getClassName());
    }
}
