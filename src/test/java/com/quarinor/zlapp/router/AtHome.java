package com.quarinor.zlapp.router;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.quarinor.cloud.soho.router.ScreenViews;
import com.quarinor.zlapp.RouterCloudJobsTest;
import com.quarinor.zlapp.activities.DelegateActivity;
import com.quarinor.zlapp.activities.MainActivity;
import com.quarinor.zlapp.models.custom.FunctionModule;
import com.quarinor.zlapp.utils.FragmentStackUtils;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

/**
 * The phone at home: on the router's Wi-Fi, signed in to the cloud, and logged in to the router on
 * the admin login page that Home opens (RouterCloudJobsTest.atHome), so the Tools tiles open their
 * screens.
 */
final class AtHome {

    private static MainActivity main;

    private AtHome() {
    }

    static void connect() {
        main = RouterCloudJobsTest.atHome();
    }

    /** Clicks the Tools tab's tile of this type and opens the screen it starts. */
    static DelegateActivity tile(FunctionModule.FunctionType type) {
        RouterCloudJobsTest.tile(main, type);
        until(() -> shadowOf(main).peekNextStartedActivity() != null);
        return start(shadowOf(main).getNextStartedActivity());
    }

    /** Clicks the tile, then the bar of this id on the screen it opens. */
    static DelegateActivity tile(FunctionModule.FunctionType type, int bar) {
        DelegateActivity screen = tile(type);
        settle();
        screen.findViewById(bar).performClick();
        idle();
        return screen;
    }

    private static final List<org.robolectric.android.controller.ActivityController<?>> OPEN = new ArrayList<>();

    /**
     * Closes the screens the test opened and puts the device pages' settings and the family devices
     * back and the router unbound (the next login puts the router itself back as the home set it up).
     */
    static void restore() {
        for (org.robolectric.android.controller.ActivityController<?> screen : OPEN) {
            try {
                screen.pause().stop().destroy();
            } catch (RuntimeException e) {
                // already finished by the app
            }
        }
        OPEN.clear();
        new RouterCloudJobsTest().tearDown();
        com.quarinor.standins.RouterStandIn.get().state.remove("devices");
        com.quarinor.standins.DeviceServicesStandIn.FAMILY.clear();
        com.quarinor.standins.RouterCloudStandIn.DEVICES.clear();
    }

    /** Opens a screen as the app does: DelegateActivity with its type. */
    static DelegateActivity open(int type) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), DelegateActivity.class);
        intent.putExtra("type", type);
        return start(intent);
    }

    private static DelegateActivity start(Intent intent) {
        org.robolectric.android.controller.ActivityController<DelegateActivity> screen =
                Robolectric.buildActivity(DelegateActivity.class, intent).setup();
        OPEN.add(screen);
        return screen.get();
    }

    /** The view with this id on the screen in front (the top fragment of the stack). */
    @SuppressWarnings("unchecked")
    static <T extends View> T view(Activity activity, int id) {
        android.support.v4.app.Fragment top = FragmentStackUtils.getTopFragment((android.support.v4.app.FragmentActivity) activity);
        return (T) top.getView().findViewById(id);
    }

    /** Types into the field (a TitleField or an EditText) on the screen in front. */
    static void type(Activity activity, int field, String text) {
        ScreenViews.first(view(activity, field), EditText.class).setText(text);
    }

    /** Waits out FragmentStackUtils' 250 ms guard between two screen changes, then idles. */
    static void settle() {
        try {
            Thread.sleep(300);
        } catch (InterruptedException e) {
            throw new IllegalStateException(e);
        }
        idle();
    }

    static void idle() {
        try {
            Thread.sleep(60);
        } catch (InterruptedException e) {
            throw new IllegalStateException(e);
        }
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(60));
    }

    /** Runs the looper until the activity (or its latest dialog) shows the text; returns what it shows. */
    static String waitFor(Activity activity, String text) {
        String shown = "";
        for (int round = 0; round < 100; round++) {
            idle();
            shown = texts(activity);
            if (shown.contains(text)) {
                break;
            }
        }
        return shown;
    }

    /** Runs the looper until the condition holds (bounded). */
    static void until(java.util.function.BooleanSupplier condition) {
        for (int round = 0; round < 100 && !condition.getAsBoolean(); round++) {
            idle();
        }
    }

    /** The texts a view tree shows (laid out or not). */
    static List<String> textsOf(View view) {
        List<String> texts = new ArrayList<>();
        if (view instanceof TextView) {
            texts.add(((TextView) view).getText().toString());
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            texts.addAll(textsOf(((ViewGroup) view).getChildAt(i)));
        }
        return texts;
    }

    static String texts(Activity activity) {
        List<String> texts = new ArrayList<>();
        ScreenViews.shownTexts(activity.getWindow().getDecorView(), texts);
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog != null && dialog.isShowing()) {
            ScreenViews.shownTexts(dialog.getWindow().getDecorView(), texts);
        }
        return String.join("|", texts);
    }

    /** Clicks the shown view whose text is this (in the activity, then in its latest dialog). */
    static void click(Activity activity, String text) {
        View view = find(activity.getWindow().getDecorView(), text);
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (view == null && dialog != null && dialog.isShowing()) {
            view = find(dialog.getWindow().getDecorView(), text);
        }
        if (view == null) {
            throw new AssertionError("no \"" + text + "\" in " + texts(activity));
        }
        view.performClick();
        idle();
    }

    static View find(View view, String text) {
        if (!view.isShown()) {
            return null;
        }
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = find(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
