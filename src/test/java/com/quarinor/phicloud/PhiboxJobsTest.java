package com.quarinor.phicloud;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;

import com.quarinor.cloud.soho.router.HomeNetwork;
import com.quarinor.phicloud.activity.LoginActivity;
import com.quarinor.phicloud.activity.MyFileActivity;
import com.quarinor.phicloud.activity.PhiBoxEntryActivity;
import com.quarinor.phicloud.activity.RegisterActivity;
import com.quarinor.phicloud.activity.SplashActivity;
import com.quarinor.phicloud.activity.setting.RecycleActivity;
import com.quarinor.phicloud.api.ApiCallback;
import com.quarinor.phicloud.bean.MetadataBean;
import com.quarinor.phicloud.bean.UserBean;
import com.quarinor.phicloud.service.BackupService;
import com.quarinor.phicloud.util.AppSettings;
import com.quarinor.phicloud.util.CloudPaths;
import com.quarinor.phicloud.util.SessionHelper;
import com.quarinor.phicloud.util.UploadConfig;
import com.quarinor.phicloud.util.UserSession;
import com.quarinor.standins.CloudDriveStandIn;
import com.quarinor.zlapp.activities.MainActivity;
import com.quarinor.zlapp.fragments.ToolsFragment;
import com.quarinor.zlapp.utils.AppPreferences;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.concurrent.Callable;

import okhttp3.Request;

/**
 * The cloud module's jobs, each from where its user starts, against the cloud-drive stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class PhiboxJobsTest {

    @Before
    public void network() {
        HomeNetwork.join();
        // PhiboxScreensTest may have pointed the module at a closed port in this sandbox.
        UploadConfig.PHIBOX_BASE_URL = UploadConfig.apiBaseUrl = "https://localhost:" + CloudDriveStandIn.HTTPS_PORT + "/";
        // A phone's Wi-Fi network names its type, which the module's Wi-Fi check reads.
        for (android.net.NetworkInfo info : ((android.net.ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE)).getAllNetworkInfo()) {
            ReflectionHelpers.setField(info, "mTypeName", info.getType() == 1 ? "WIFI" : "MOBILE");
        }
        UserSession.clearUser();
    }

    /** Runs the main looper until the condition holds (at most ~10 s). */
    static void until(Callable<Boolean> condition) throws Exception {
        for (int i = 0; i < 100; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.call()) {
                return;
            }
            Thread.sleep(100);
        }
        assertTrue("timed out; the stand-in received " + CloudDriveStandIn.RECEIVED, condition.call());
    }

    /** The router app's sign-on into the cloud (SessionHelper, as ToolsFragment calls it). */
    static void signOn(String token, int uid) throws Exception {
        UserBean user = new UserBean();
        user.setToken(token);
        user.setId(uid);
        final boolean[] done = {false};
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
    }

    @Test
    public void signOnFromRouterAppOpensTheCloudForItsAccount() throws Exception {
        ReflectionHelpers.setStaticField(AppPreferences.class, "instance", null);
        AppPreferences preferences = AppPreferences.getInstance();
        preferences.setAppGuideV720(true);
        preferences.setCloudUsername("13800000042");
        preferences.setUid("42");
        preferences.setAccessToken("zl-access-42");
        preferences.setAccessTokenExpiredTime("7200");
        preferences.setAccessTokenGetTime(System.currentTimeMillis());
        preferences.setRefreshToken("zl-refresh-42");
        preferences.setCloudLoggedIn(true);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ViewPager pager = (ViewPager) main.findViewById(com.quarinor.cloud.soho.router.R.id.vp);
        ToolsFragment tools = (ToolsFragment) pager.getAdapter().instantiateItem(pager, 1);
        shadowOf(Looper.getMainLooper()).idle();
        // What the PhiBox tile runs (FunctionClickHandler.openFunctionModule -> openPhiBox).
        tools.openPhiBox();

        until(() -> {
            Intent next = shadowOf(main).peekNextStartedActivity();
            return next != null && SplashActivity.class.getName().equals(next.getComponent().getClassName());
        });
        CloudDriveStandIn.Account account = CloudDriveStandIn.account("zl-access-42###0");
        assertNotNull(account);
        assertEquals(CloudDriveStandIn.node(account, "root/file").key, CloudPaths.getRootFilePath());
        assertEquals(42, UserSession.getUid());
        assertNotNull(BasePhiboxApp.getApplication().getPhiboxDaoSession());
        Intent service = shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedService();
        assertEquals(BackupService.class.getName(), service.getComponent().getClassName());
    }

    @Test
    public void registerThenLoginWithWrongAndRightPassword() throws Exception {
        RegisterActivity register = Robolectric.buildActivity(RegisterActivity.class,
                new Intent().putExtra("type", "register")).setup().get();
        ((EditText) register.findViewById(R.id.et_phone)).setText("13900000001");
        register.findViewById(R.id.tv_get_code).performClick();
        until(() -> CloudDriveStandIn.CODES.containsKey("13900000001"));
        ((EditText) register.findViewById(R.id.et_code)).setText(CloudDriveStandIn.CODES.get("13900000001"));
        ((EditText) register.findViewById(R.id.et_pwd)).setText("abc12345");
        register.findViewById(R.id.tv_submit).performClick();
        until(register::isFinishing);
        assertEquals("abc12345", CloudDriveStandIn.account("13900000001").password);

        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((EditText) login.findViewById(R.id.et_account)).setText("13900000001");
        ((EditText) login.findViewById(R.id.et_pwd)).setText("wrong999");
        login.findViewById(R.id.tv_login).performClick();
        until(() -> "密码错误".equals(ShadowToast.getTextOfLatestToast()));

        ((EditText) login.findViewById(R.id.et_pwd)).setText("abc12345");
        login.findViewById(R.id.tv_login).performClick();
        until(() -> {
            Intent next = shadowOf(login).peekNextStartedActivity();
            return next != null && PhiBoxEntryActivity.class.getName().equals(next.getComponent().getClassName());
        });
        assertEquals(CloudDriveStandIn.account("13900000001").id, UserSession.getUid());
        assertEquals(CloudDriveStandIn.node(CloudDriveStandIn.account("13900000001"), "root/recycle").key,
                CloudPaths.getRecyclePath());
    }

    @Test
    public void uploadAPhoneFilePutsItsBytesOnTheCloud() throws Exception {
        signOn("files-token", 77);
        CloudDriveStandIn.Account account = CloudDriveStandIn.account("files-token###0");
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
        Intent picker = shadowOf(shown).getNextStartedActivityForResult().intent;
        ArrayList<String> paths = new ArrayList<>();
        paths.add(local.getPath());
        shadowOf(files).receiveResult(picker, Activity.RESULT_OK,
                new Intent().putStringArrayListExtra("extra_string_array_list", paths));

        until(() -> CloudDriveStandIn.node(account, "root/file/notes.txt") != null);
        CloudDriveStandIn.Node node = CloudDriveStandIn.node(account, "root/file/notes.txt");
        assertArrayEquals(bytes, CloudDriveStandIn.OBJECTS.get(node.key));

    }

    @Test
    public void tokenFailureSendsTheBroadcastAndReachesLogin() throws Exception {
        signOn("short-lived", 88);
        CloudDriveStandIn.TOKENS.remove("short-lived###0");
        final boolean[] failed = {false};
        LocalBroadcastManager.getInstance(RuntimeEnvironment.getApplication()).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                failed[0] = true;
            }
        }, new IntentFilter(SessionHelper.getTokenFailedAction()));

        RecycleActivity recycle = Robolectric.buildActivity(RecycleActivity.class).setup().get();
        until(() -> failed[0]);
        until(() -> {
            Intent next = shadowOf(recycle).peekNextStartedActivity();
            return next != null && LoginActivity.class.getName().equals(next.getComponent().getClassName());
        });
    }
}
