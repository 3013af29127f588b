package com.quarinor.communitynative;

import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.quarinor.cloud.soho.router.HomeNetwork;
import com.quarinor.communitynative.activities.CommunityDelegateActivity;
import com.quarinor.communitynative.consts.CommunityConfig;
import com.quarinor.communitynative.consts.URIConsts;
import com.quarinor.communitynative.entry.CommunityEntry;
import com.quarinor.communitynative.utils.CookieUtils;
import com.quarinor.standins.CommunityStandIn;
import com.quarinor.zlapp.utils.AppPreferences;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.util.ReflectionHelpers;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

/**
 * The host's part for the community job tests: the zlapp account signed in (its token and cloud
 * name, which CommunityHost hands to the module) and the forum domain handed on as the app's tab
 * config does; helpers to open the community tab and the screens it starts, and to wait for them.
 */
final class Community {

    private Community() {
    }

    /** Signs the zlapp account in and points the module at the community stand-in; returns the token. */
    static String signIn(String token, String cloudName) {
        HomeNetwork.join();
        ReflectionHelpers.setStaticField(AppPreferences.class, "instance", null);
        ReflectionHelpers.setStaticField(CookieUtils.class, "mCookieUtils", null);
        AppPreferences.getInstance().setAccessToken(token);
        AppPreferences.getInstance().setCloudUsername(cloudName);
        CommunityConfig.setUrlDomainPart(CommunityStandIn.DOMAIN, false);
        pointUriConsts();
        return token;
    }

    /** Signs in with a community nickname already bound to the account. */
    static CommunityStandIn.User member(String token, String nick) {
        signIn(token, token + "@cloud");
        return CommunityStandIn.bind(token, nick);
    }

    /**
     * URIConsts builds its URLs once, when the class loads (as the app relies on ZLApplication
     * handing the stored forum domain on first). Other tests of this shared sandbox may have loaded
     * it before any domain was set; a new start would load it afresh, so rebuild it from the
     * domain now set.
     */
    static void pointUriConsts() {
        String prefix = URIConsts.SECTION_TYPE.substring(0, URIConsts.SECTION_TYPE.length() - "sections".length());
        if (prefix.equals(CommunityConfig.COMMUNITY_INTERFACE_URL)) {
            return;
        }
        try {
            Field unsafeField = Class.forName("sun.misc.Unsafe").getDeclaredField("theUnsafe");
            unsafeField.setAccessible(true);
            sun.misc.Unsafe unsafe = (sun.misc.Unsafe) unsafeField.get(null);
            for (Field field : URIConsts.class.getDeclaredFields()) {
                if (Modifier.isStatic(field.getModifiers()) && field.getType() == String.class) {
                    String value = (String) field.get(null);
                    unsafe.putObject(unsafe.staticFieldBase(field), unsafe.staticFieldOffset(field),
                            CommunityConfig.COMMUNITY_INTERFACE_URL + value.substring(prefix.length()));
                }
            }
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    private static final List<ActivityController<? extends Activity>> OPENED = new ArrayList<>();

    private static <T extends Activity> T start(Class<T> type, Intent intent) {
        ActivityController<T> controller = Robolectric.buildActivity(type, intent).setup();
        OPENED.add(controller);
        return controller.get();
    }

    /** Closes every screen a test opened (their fragments leave the event bus). */
    static void closeAll() {
        for (int i = OPENED.size() - 1; i >= 0; i--) {
            try {
                OPENED.get(i).pause().stop().destroy();
            } catch (RuntimeException e) {
                // already finished
            }
        }
        OPENED.clear();
    }

    /** The community tab (CommunityEntry.getCommunityFragment()) in a community activity, picked. */
    static Activity tab() {
        Activity activity = start(CommunityDelegateActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), CommunityDelegateActivity.class));
        Fragment tab = CommunityEntry.getCommunityFragment();
        ((CommunityDelegateActivity) activity).getSupportFragmentManager().beginTransaction()
                .add(R.id.rootView, tab).commitNow();
        shadowOf(Looper.getMainLooper()).idle();
        // As the main screen's pager does when the user picks the community tab.
        tab.setUserVisibleHint(true);
        return activity;
    }

    /** The community tab once the member's community profile has come back (as a user starts). */
    static Activity home() {
        Activity tab = tab();
        until("community profile", () -> !CookieUtils.getInstance().getCommunityUserName().isEmpty());
        return tab;
    }

    /** Opens a community screen as CommonUtils.gotoFragment does, from the host's context. */
    static Activity open(int type, android.os.Bundle args) {
        com.quarinor.communitynative.utils.CommonUtils.gotoFragment(RuntimeEnvironment.getApplication(), type, args);
        return next(RuntimeEnvironment.getApplication());
    }

    /** Starts the activity that the last click started (from this activity or the application). */
    static Activity next(android.content.Context from) {
        Intent intent = from instanceof Activity ? shadowOf((Activity) from).getNextStartedActivity()
                : shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertTrue("no screen was started", intent != null);
        try {
            @SuppressWarnings("unchecked")
            Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
            return start(type, intent);
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Runs the main looper until the condition holds (the answers came back), or fails. */
    static void until(String what, BooleanSupplier condition) {
        for (int i = 0; i < 150; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            if (condition.getAsBoolean()) {
                return;
            }
            SystemClock.sleep(0);
            try {
                Thread.sleep(60);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
        System.out.println("RECEIVED " + com.quarinor.standins.CommunityStandIn.received);
        fail("never happened: " + what);
    }

    /** Waits until a shown text view holds this text. */
    static void shows(Activity activity, String text) {
        try {
            until("screen shows " + text, () -> everything(activity.getWindow().getDecorView()).stream().anyMatch(t -> t.contains(text)));
        } catch (AssertionError e) {
            System.out.println("TEXTS " + texts(activity.getWindow().getDecorView()));
            throw e;
        }
    }

    /** The texts of every row the list's adapter draws (rows off screen included). */
    static List<String> rows(View list) {
        List<String> out = new ArrayList<>();
        if (list instanceof android.widget.AdapterView && ((android.widget.AdapterView<?>) list).getAdapter() != null) {
            android.widget.Adapter adapter = ((android.widget.AdapterView<?>) list).getAdapter();
            for (int i = 0; i < adapter.getCount(); i++) {
                View row = adapter.getView(i, null, (ViewGroup) list);
                if (row != null) {
                    collect(row, out);
                }
            }
        } else if (list instanceof RecyclerView && ((RecyclerView) list).getAdapter() != null) {
            @SuppressWarnings("unchecked")
            RecyclerView.Adapter<RecyclerView.ViewHolder> adapter = ((RecyclerView) list).getAdapter();
            for (int i = 0; i < adapter.getItemCount(); i++) {
                RecyclerView.ViewHolder holder = adapter.createViewHolder((RecyclerView) list, adapter.getItemViewType(i));
                adapter.bindViewHolder(holder, i);
                collect(holder.itemView, out);
            }
        }
        return out;
    }

    /** The shown texts, and those of every row of the shown lists. */
    static List<String> everything(View view) {
        List<String> out = texts(view);
        if (view.getVisibility() == View.VISIBLE && (view instanceof RecyclerView || view instanceof android.widget.AdapterView)) {
            out.addAll(rows(view));
        }
        if (view.getVisibility() == View.VISIBLE && view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View child = ((ViewGroup) view).getChildAt(i);
                if (child instanceof ViewGroup) {
                    for (String text : everything(child)) {
                        out.add(text);
                    }
                }
            }
        }
        return out;
    }

    /** Clicks the list's row that shows this text. */
    static void pick(android.widget.AdapterView<?> list, String text) {
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            List<String> row = new ArrayList<>();
            collect(list.getAdapter().getView(i, null, list), row);
            if (row.contains(text)) {
                list.performItemClick(null, i, list.getAdapter().getItemId(i));
                shadowOf(Looper.getMainLooper()).idle();
                return;
            }
        }
        fail("no row " + text + " in " + rows(list));
    }

    /** The list's row (as its adapter draws it) that holds this text. */
    static View row(android.widget.AdapterView<?> list, String text) {
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            View row = list.getAdapter().getView(i, null, list);
            if (texts(row).stream().anyMatch(t -> t.contains(text))) {
                return row;
            }
        }
        throw new AssertionError("no row " + text + " in " + rows(list));
    }

    static List<String> texts(View view) {
        List<String> out = new ArrayList<>();
        collect(view, out);
        return out;
    }

    private static void collect(View view, List<String> out) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView) {
            out.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), out);
            }
        }
    }

    /** Clicks the view with this id that listens for clicks (a list's footer may reuse the screen's ids). */
    static void click(Activity activity, int id) {
        View view = clickable(activity.getWindow().getDecorView(), id);
        assertTrue("no view " + activity.getResources().getResourceEntryName(id), view != null);
        view.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Clicks the shown view holding this text (or its nearest clickable parent). */
    static void clickText(Activity activity, String text) {
        View view = find(activity.getWindow().getDecorView(), text);
        assertTrue("no text " + text + " in " + texts(activity.getWindow().getDecorView()), view != null);
        while (!view.isClickable() && view.getParent() instanceof View) {
            view = (View) view.getParent();
        }
        view.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** A finger's tap on the topmost view with this id that listens for clicks (see tap(View)). */
    static void tap(Activity activity, int id) {
        View view = clickable(activity.getWindow().getDecorView(), id);
        assertTrue("no view " + activity.getResources().getResourceEntryName(id), view != null);
        tap(view);
    }

    /** A finger's tap on the shown text, which its row (the nearest view listening for clicks) takes. */
    static void tapText(Activity activity, String text) {
        tapText(activity.getWindow().getDecorView(), text);
    }

    /** The same within this part of the screen. */
    static void tapText(View in, String text) {
        View view = find(in, text);
        assertTrue("no text " + text + " in " + texts(in), view != null);
        View row = view;
        while (!row.isClickable() && row.getParent() instanceof View) {
            row = (View) row.getParent();
        }
        assertTrue("row of " + text + " " + row.getHeight() + " px high", row.getHeight() > 0
                && row.getHeight() < view.getRootView().getHeight());
        tap(view);
    }

    /**
     * Scrolls the view onto the screen as a thumb does, then taps its centre through the window:
     * it must be shown with a size, and the touch reaches it only where it is drawn.
     */
    static void tap(View view) {
        view.requestRectangleOnScreen(new android.graphics.Rect(0, 0, view.getWidth(), view.getHeight()), true);
        shadowOf(Looper.getMainLooper()).idle();
        View root = view.getRootView();
        assertTrue("not shown: " + view, view.isShown());
        assertTrue(view + " measures " + view.getWidth() + "x" + view.getHeight(), view.getWidth() > 0
                && view.getHeight() > 0 && view.getHeight() < root.getHeight());
        int[] at = new int[2];
        view.getLocationInWindow(at);
        float x = at[0] + view.getWidth() / 2f;
        float y = at[1] + view.getHeight() / 2f;
        assertTrue(view + " off the screen at " + y, y > 0 && y < root.getHeight());
        long t = SystemClock.uptimeMillis();
        root.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        root.dispatchTouchEvent(MotionEvent.obtain(t, t + 60, MotionEvent.ACTION_UP, x, y, 0));
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static View find(View view, String text) {
        if (view.getVisibility() != View.VISIBLE) {
            return null;
        }
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) {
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

    /** The last (topmost) view with this id that listens for clicks. */
    private static View clickable(View view, int id) {
        View found = view.getId() == id && view.hasOnClickListeners() ? view : null;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View inner = clickable(((ViewGroup) view).getChildAt(i), id);
                found = inner != null ? inner : found;
            }
        }
        return found;
    }

    /** The last view with this id in the screen (a list's footer may reuse the screen's ids). */
    static View last(View view, int id) {
        View found = view.getId() == id ? view : null;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View inner = last(((ViewGroup) view).getChildAt(i), id);
                found = inner != null ? inner : found;
            }
        }
        return found;
    }

    static void type(Activity activity, int id, String text) {
        ((TextView) last(activity.getWindow().getDecorView(), id)).setText(text);
        shadowOf(Looper.getMainLooper()).idle();
    }

    static String text(Activity activity, int id) {
        return ((TextView) last(activity.getWindow().getDecorView(), id)).getText().toString();
    }

    /** Scrolls the list to its end and drags the refresh layout upwards, as a thumb pulling for more. */
    static void pullUp(View view, RecyclerView list) {
        list.scrollToPosition(list.getAdapter().getItemCount() - 1);
        list.scrollBy(0, 10000);
        shadowOf(Looper.getMainLooper()).idle();
        long t = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 400, 0));
        for (int y = 380; y >= 40; y -= 40) {
            view.dispatchTouchEvent(MotionEvent.obtain(t, t + 400 - y, MotionEvent.ACTION_MOVE, 100, y, 0));
        }
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 500, MotionEvent.ACTION_UP, 100, 40, 0));
        shadowOf(Looper.getMainLooper()).idle();
    }
}
