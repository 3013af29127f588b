/*
 * These tests check the three ways the community module calls into the app, one after another in a
 * single test. The token comes from AppPreferences through CommunityConfig's listener.
 * openFragment with an open/message bundle starts DelegateActivity on the message centre.
 * showUrlResource starts DelegateActivity's web page with the URL inside a nested bundle.
 */
package com.quarinor.zlapp.community;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.quarinor.communitynative.consts.CommunityConfig;
import com.quarinor.communitynative.utils.ModuleInteractionUtil;
import com.quarinor.zlapp.activities.DelegateActivity;
import com.quarinor.zlapp.utils.AppPreferences;
import com.quarinor.zlapp.utils.WebViewUtils2;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

/**
 * What the community module asks of the app goes through the listeners that ZLApplication sets:
 * the account's token, its message centre and the app's web page screen.
 */
@RunWith(RobolectricTestRunner.class)
public class CommunityHostTest {

    @Test
    public void communityReachesTheAppThroughItsListeners() {
        // Nulling the singleton makes getInstance build a fresh AppPreferences, so the token read
        // back is the one this test set.
        ReflectionHelpers.setStaticField(AppPreferences.class, "instance", null);
        AppPreferences.getInstance().setAccessToken("token-1");
        assertEquals("token-1", CommunityConfig.mCommunityConfigListener.getAccessToken());

        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        Bundle bundle = new Bundle();
        bundle.putString("action", "open");
        bundle.putString("fragment", "message");
        // The bundle's action "open" and fragment "message" select the message centre. The started
        // intent is read from the plain Activity's shadow.
        ModuleInteractionUtil.openFragment(activity, bundle);
        Intent messages = shadowOf(activity).getNextStartedActivity();
        assertEquals(DelegateActivity.class.getName(), messages.getComponent().getClassName());
        assertEquals(DelegateActivity.F_ACCOUNT_MESSAGE_CENTER, messages.getIntExtra("type", 0));

        CommunityConfig.mCommunityConfigListener.showUrlResource(activity, "https://bbs.example/thread/7");
        Intent page = shadowOf(activity).getNextStartedActivity();
        assertEquals(DelegateActivity.F_COMMON_WEBVIEW, page.getIntExtra("type", 0));
        // The URL sits under LOAD_URL_KEY inside the "bundle" extra, not among the intent's
        // top-level extras.
        assertEquals("https://bbs.example/thread/7",
                page.getBundleExtra("bundle").getString(WebViewUtils2.LOAD_URL_KEY));
    }
}
