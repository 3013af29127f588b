package com.quarinor.cloud.soho.router;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.quarinor.standins.RouterStandIn;
import com.quarinor.standins.StandIns;
import com.quarinor.zlapp.activities.MainActivity;

import org.junit.Test;
import org.junit.internal.TextListener;
import org.junit.runner.JUnitCore;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/**
 * The start: does the host's part (starts the stand-ins, puts the phone on the stand-in router's
 * Wi-Fi and signs in on the account stand-in, as a returning user has, through
 * {@link HomeNetwork#storedLogin()}). It builds the launcher activity that the manifest names,
 * lets each screen route on, follows the activity it starts, then prints the screen it reached (activity,
 * fragments, visible texts) and saves a screenshot to target/screenshots/start.png.
 * Run: mvn -q test -Dtest=StartApp
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w411dp-h891dp-xxhdpi")
public class StartApp {

    public static void main(String[] args) {
        JUnitCore junit = new JUnitCore();
        junit.addListener(new TextListener(System.out));
        System.exit(junit.run(StartApp.class).wasSuccessful() ? 0 : 1);
    }

    @Test
    public void start() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        System.out.println("application: " + app.getClass().getName());
        HomeNetwork.storedLogin(); // the stand-ins, the phone on the router's Wi-Fi, an account signed in on the stand-in
        System.out.println("stand-ins:   router " + RouterStandIn.get().name + " at " + RouterStandIn.GATEWAY
                + " (Wi-Fi " + RouterStandIn.get().ssid + "), the vendor's servers on " + StandIns.ADDRESS + ":80/443");
        Activity activity = follow(launcherIntent(app));
        print(activity);
        System.out.println("screenshot:  " + screenshot(activity, "start"));
    }

    /** The MAIN/LAUNCHER activity of the manifest, as the home screen would start it. */
    static Intent launcherIntent(Application app) {
        Intent intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app.getPackageName());
        List<ResolveInfo> found = app.getPackageManager().queryIntentActivities(intent, 0);
        if (found.isEmpty()) {
            throw new IllegalStateException("the manifest names no launcher activity");
        }
        return intent.setClassName(app, found.get(0).activityInfo.name);
    }

    /** Starts the intent's activity, then follows each activity that the screen on top starts. */
    static Activity follow(Intent intent) throws Exception {
        Activity activity = build(intent);
        for (int hop = 0; hop < 8; hop++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5)); // splash delays, adverts
            Intent next = nextStarted(activity);
            if (next == null || next.getComponent() == null) {
                break;
            }
            activity = build(next);
        }
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        return activity;
    }

    /** The activity that this one started. The main screen starts the login once the router has answered, on its own thread. */
    static Intent nextStarted(Activity activity) throws InterruptedException {
        Intent next = shadowOf(activity).getNextStartedActivity();
        for (int wait = 0; wait < 100 && next == null && activity instanceof MainActivity; wait++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
            next = shadowOf(activity).getNextStartedActivity();
        }
        return next;
    }

    @SuppressWarnings("unchecked")
    private static Activity build(Intent intent) throws Exception {
        Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        System.out.println("started:     " + type.getName());
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    static void print(Activity activity) {
        System.out.println("activity:    " + activity.getClass().getName() + " title=" + activity.getTitle());
        if (activity instanceof FragmentActivity) {
            for (Fragment fragment : ((FragmentActivity) activity).getSupportFragmentManager().getFragments()) {
                System.out.println("fragment:    " + fragment.getClass().getName() + (fragment.isVisible() ? "" : " (hidden)"));
            }
        }
        List<String> texts = new ArrayList<>();
        collectTexts(activity.getWindow().getDecorView(), texts);
        System.out.println("texts:       " + texts);
    }

    static void collectTexts(View view, List<String> texts) {
        if (!view.isShown()) {
            return;
        }
        if (view instanceof TextView) {
            CharSequence text = ((TextView) view).getText();
            if (text != null && text.toString().trim().length() > 0) {
                texts.add(text.toString().trim());
            }
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                collectTexts(group.getChildAt(i), texts);
            }
        }
    }

    static File screenshot(Activity activity, String name) throws Exception {
        View root = activity.getWindow().getDecorView().getRootView();
        Bitmap bitmap = Bitmap.createBitmap(Math.max(1, root.getWidth()), Math.max(1, root.getHeight()), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File out = new File("target/screenshots", name + ".png");
        out.getParentFile().mkdirs();
        try (OutputStream os = new FileOutputStream(out)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, os);
        }
        return out;
    }
}
