/*
 * Static helpers grouped by kind. Every toast method ends in show, which keeps one Toast in a
 * static field, cancels it before showing the next, and moves to the main thread when called from
 * another thread. View tips use a Snackbar and fall back to a toast when there is no view. The
 * size helpers read the display metrics, using the application context where a null context is
 * allowed. The address helpers read the Wi-Fi manager and the network interfaces, and the MAC
 * helpers try wlan0 when the manager gives the placeholder address.
 */
package com.quarinor.zlapp.utils;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.BitmapFactory;
import android.graphics.Paint;
import android.net.DhcpInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;
import android.support.design.widget.Snackbar;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Toast;

import com.quarinor.zlapp.ZLApplication;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.security.MessageDigest;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.UUID;

/**
 * Device helpers: toasts and tips, sizes, addresses of the phone and its router, dates.
 */
public class DeviceUtils {

    /**
     * The address some systems report to apps instead of the real Wi-Fi MAC; getValidMacAddress
     * treats it the same as no address.
     */
    private static final String EMPTY_MAC = "02:00:00:00:00:00";
    /**
     * The toast on screen, if any; it is only touched on the main thread, so show can cancel it
     * before making the next.
     */
    private static Toast toast;

    // ---------------------------------------------------------------- toasts and tips

    public static void showToast(Context context, int resId) {
        // The resource is resolved here, so a null context still works through the application
        // context.
        showToast(context, getText(context, resId));
    }

    public static void showToast(Context context, String text) {
        show(context, text, Toast.LENGTH_SHORT);
    }

    /** Shows the text; a long toast when {@code longTime} is set. */
    public static void showToast(Context context, int resId, boolean longTime) {
        // For example, longTime false gives LENGTH_SHORT, the same as the two-argument form.
        show(context, getText(context, resId), longTime ? Toast.LENGTH_LONG : Toast.LENGTH_SHORT);
    }

    public static void showToastRes(Context context, int resId) {
        showToast(context, resId);
    }

    /**
     * This and the following one-line helpers are aliases that all end in a short toast through
     * show.
     */
    public static void showShortToast(Context context, int resId) {
        showToast(context, resId);
    }

    public static void showShortToast(Context context, String text) {
        showToast(context, text);
    }

    public static void showToastMessage(Context context, String text) {
        showToast(context, text);
    }

    public static void showSuccessToast(Context context, String text) {
        showToast(context, text);
    }

    public static void showLongToast(Context context, String text) {
        show(context, text, Toast.LENGTH_LONG);
    }

    private static String getText(Context context, int resId) {
        // Falls back to the application context when the caller passes none.
        Context c = context != null ? context : ZLApplication.getInstance();
        return c.getString(resId);
    }

    /** One toast at a time: a new text replaces the one on screen. Shown on the main thread. */
    private static void show(Context context, final String text, final int duration) {
        // Empty or null text shows nothing and does not cancel the toast already on screen.
        if (TextUtils.isEmpty(text)) {
            return;
        }
        // The application context is used so that a toast posted later does not hold on to an
        // activity.
        final Context c = context != null ? context.getApplicationContext() : ZLApplication.getInstance();
        // Off the main thread the call posts itself again with the same arguments and returns; the
        // second run passes this check.
        if (Looper.myLooper() != Looper.getMainLooper()) {
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    show(c, text, duration);
                }
            });
            return;
        }
        // Cancelling first stops toasts from queuing behind each other when they are shown in
        // quick succession.
        if (toast != null) {
            toast.cancel();
        }
        toast = Toast.makeText(c, text, duration);
        toast.show();
    }

    /** A tip at the bottom of the given view (a toast when there is no view). */
    public static void showToast2(View view, String text) {
        showTip(view, text, 0, null);
    }

    public static void showToast2(View view, int resId) {
        // With a null view, the string is resolved through the application context and then shown
        // as a plain toast.
        showToast2(view, getText(view != null ? view.getContext() : null, resId));
    }

    public static void showViewTip(View view, String text) {
        showToast2(view, text);
    }

    public static void showViewTip(View view, int resId) {
        showToast2(view, resId);
    }

    public static void showViewToast(View view, String text) {
        showToast2(view, text);
    }

    public static void showSnackbar(View view, int resId) {
        showToast2(view, resId);
    }

    /** A tip with an action button; the listener runs when the action is clicked. */
    public static void showClickableSnackbar(View view, int textRes, int actionRes, View.OnClickListener listener) {
        Context c = view != null ? view.getContext() : null;
        showTip(view, getText(c, textRes), actionRes, listener);
    }

    public static void showActionSnackbar(View view, int textRes, int actionRes, View.OnClickListener listener) {
        showClickableSnackbar(view, textRes, actionRes, listener);
    }

    private static void showTip(View view, String text, int actionRes, View.OnClickListener listener) {
        // Without a view there is no parent for a Snackbar, so the text goes out as a short toast
        // and any action is dropped.
        if (view == null) {
            showToast(ZLApplication.getInstance(), text);
            return;
        }
        Snackbar snackbar = Snackbar.make(view, text, Snackbar.LENGTH_SHORT);
        // The action is added only when both a resource and a listener are given; actionRes 0
        // shows a plain tip.
        if (actionRes != 0 && listener != null) {
            snackbar.setAction(actionRes, listener);
        }
        snackbar.show();
    }

    // ---------------------------------------------------------------- resources and sizes

    public static String getStringById(int resId) {
        return ZLApplication.getInstance().getString(resId);
    }

    /** The display's density; the context may be null (a fragment's activity once it has closed). */
    public static int dpToPx(Context context, float dp) {
        // Adding 0.5 rounds to the nearest pixel: 10 dp at density 1.5 gives 15.5, cast to 15; 3
        // dp gives 4.5 + 0.5 = 5.
        float density = (context != null ? context : ZLApplication.getInstance()).getResources().getDisplayMetrics().density;
        return (int) (dp * density + 0.5f);
    }

    public static int dip2px(Context context, float dp) {
        return dpToPx(context, dp);
    }

    public static float spToPx(Context context, float sp) {
        // Unlike dpToPx, this needs a non-null context and returns the value without rounding.
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, sp, context.getResources().getDisplayMetrics());
    }

    public static int getScreenWidth(Context context) {
        // Needs a non-null context, unlike getScreenHeight.
        return context.getResources().getDisplayMetrics().widthPixels;
    }

    public static int getScreenHeight(Context context) {
        return (context != null ? context : ZLApplication.getInstance()).getResources().getDisplayMetrics().heightPixels;
    }

    public static int getStatusBarHeight(Context context) {
        // The size comes from the system's own dimen resource; a system without that resource
        // yields 0.
        int id = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
        return id > 0 ? context.getResources().getDimensionPixelSize(id) : 0;
    }

    /** Height of the navigation bar (the soft keys at the bottom), 0 when there is none. */
    public static int getBottomBarHeight(Context context) {
        int id = context.getResources().getIdentifier("navigation_bar_height", "dimen", "android");
        return id > 0 ? context.getResources().getDimensionPixelSize(id) : 0;
    }

    /** Width of the text in pixels, drawn at the given size in sp. */
    public static float measureTextWidth(Context context, String text, int textSizeSp) {
        Paint paint = new Paint();
        // The sp size is converted to pixels first, so the width follows the user's font scale.
        paint.setTextSize(spToPx(context, textSizeSp));
        return paint.measureText(text == null ? "" : text);
    }

    /** Width in pixels of a drawable resource. */
    public static int getImageWidth(Context context, int resId) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        // Reads the size only: the bitmap is not decoded, its dimensions are just written into
        // options.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeResource(context.getResources(), resId, options);
        // When the resource can't be decoded as a bitmap, outWidth stays non-positive and the
        // drawable's intrinsic width is used instead.
        if (options.outWidth > 0) {
            return options.outWidth;
        }
        android.graphics.drawable.Drawable d = context.getResources().getDrawable(resId);
        return d == null ? 0 : d.getIntrinsicWidth();
    }

    public static void hideSoftInput(Context context, View view) {
        // Does nothing when either argument is missing.
        if (context == null || view == null) {
            return;
        }
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    // ---------------------------------------------------------------- app and phone

    public static Object getMetaData(Context context, String key) {
        try {
            ApplicationInfo info = context.getPackageManager()
                    .getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            // Returns null both when the app has no meta-data at all and when the key is absent.
            return info.metaData == null ? null : info.metaData.get(key);
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }

    @SuppressLint("HardwareIds")
    public static String getAndroidId(Context context) {
        return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
    }

    /** The phone's IMEI when it may be read, else "". */
    @SuppressLint({"MissingPermission", "HardwareIds"})
    public static String getImei(Context context) {
        // Any runtime failure, such as a missing permission, gives "" instead of an exception.
        try {
            TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            String id = tm == null ? null : tm.getDeviceId();
            return id == null ? "" : id;
        } catch (RuntimeException e) {
            return "";
        }
    }

    /** A random id kept in the preferences, so the same phone keeps the same id. */
    public static String getDeviceUuid() {
        String key = "device_uuid";
        String uuid = AppPreferences.getInstance().getString(key, null);
        // The first call creates and stores the id; later calls read it back, so it changes only
        // if the preferences are cleared.
        if (TextUtils.isEmpty(uuid)) {
            uuid = UUID.randomUUID().toString();
            AppPreferences.getInstance().putString(key, uuid);
        }
        return uuid;
    }

    // ---------------------------------------------------------------- addresses

    private static WifiManager wifiManager() {
        return (WifiManager) ZLApplication.getInstance().getApplicationContext().getSystemService(Context.WIFI_SERVICE);
    }

    private static String intToIp(int ip) {
        // The int holds the address with the low byte first: 0x0101A8C0 becomes 192.168.1.1.
        return (ip & 0xFF) + "." + ((ip >> 8) & 0xFF) + "." + ((ip >> 16) & 0xFF) + "." + ((ip >> 24) & 0xFF);
    }

    /** The gateway of the Wi-Fi network (the router), from the DHCP lease. */
    public static String getGatewayIp() {
        WifiManager wm = wifiManager();
        DhcpInfo dhcp = wm == null ? null : wm.getDhcpInfo();
        return dhcp == null ? intToIp(0) : intToIp(dhcp.gateway);
    }

    /** The router's address on the local network (the DHCP gateway). */
    public static String getLocalIp() {
        return getGatewayIp();
    }

    /** The phone's own address on the Wi-Fi network. */
    public static String getIpAddress() {
        WifiManager wm = wifiManager();
        WifiInfo info = wm == null ? null : wm.getConnectionInfo();
        // An address of 0 means the Wi-Fi manager has none, so the network interfaces are scanned
        // instead.
        if (info != null && info.getIpAddress() != 0) {
            return intToIp(info.getIpAddress());
        }
        try {
            for (NetworkInterface ni : Collections.list(NetworkInterface.getNetworkInterfaces())) {
                for (InetAddress address : Collections.list(ni.getInetAddresses())) {
                    // Takes the first non-loopback IPv4 address of any interface, in the order the
                    // system lists them.
                    if (!address.isLoopbackAddress() && address instanceof Inet4Address) {
                        return address.getHostAddress();
                    }
                }
            }
        } catch (Exception e) {
            FileLogger.debug("DeviceUtils", "getIpAddress: " + e);
        }
        return "";
    }

    /** The Wi-Fi MAC as the Wi-Fi manager reports it. */
    @SuppressLint("HardwareIds")
    public static String getWifiMacAddress(Context context) {
        WifiManager wm = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        WifiInfo info = wm == null ? null : wm.getConnectionInfo();
        String mac = info == null ? null : info.getMacAddress();
        // Upper-cased to match the format that getMacAddress2 builds.
        return mac == null ? "" : mac.toUpperCase(Locale.US);
    }

    /** The MAC of the wlan0 interface, which newer systems hide from the Wi-Fi manager. */
    public static String getMacAddress2(Context context) {
        try {
            for (NetworkInterface ni : Collections.list(NetworkInterface.getNetworkInterfaces())) {
                // Only wlan0 is read; every other interface is skipped.
                if (!"wlan0".equalsIgnoreCase(ni.getName())) {
                    continue;
                }
                byte[] bytes = ni.getHardwareAddress();
                if (bytes == null) {
                    // A wlan0 with no hardware address stops the scan and falls back to the Wi-Fi
                    // manager.
                    break;
                }
                StringBuilder sb = new StringBuilder();
                for (byte b : bytes) {
                    // Each byte becomes two upper-case hex digits and a colon, and the last colon
                    // is removed below, so six bytes give 17 characters.
                    sb.append(String.format("%02X:", b));
                }
                if (sb.length() > 0) {
                    sb.deleteCharAt(sb.length() - 1);
                }
                return sb.toString();
            }
        } catch (Exception e) {
            FileLogger.debug("DeviceUtils", "getMacAddress2: " + e);
        }
        // Errors, a missing wlan0 and a wlan0 without an address all end here, in the Wi-Fi
        // manager's answer.
        return getWifiMacAddress(context);
    }

    /** A MAC that is not the placeholder the system gives to apps, or "". */
    public static String getValidMacAddress(Context context) {
        String mac = getWifiMacAddress(context);
        // The Wi-Fi manager is tried first; only an empty or placeholder answer leads to reading
        // wlan0.
        if (TextUtils.isEmpty(mac) || EMPTY_MAC.equalsIgnoreCase(mac)) {
            mac = getMacAddress2(context);
        }
        // Checked again because the wlan0 route can itself fall back to the manager's placeholder.
        return TextUtils.isEmpty(mac) || EMPTY_MAC.equalsIgnoreCase(mac) ? "" : mac;
    }

    // ---------------------------------------------------------------- dates, versions, files

    public static String formatDateTime(long millis) {
        // Uses the phone's locale and time zone, with a new formatter on each call because
        // SimpleDateFormat is not thread-safe.
        return new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.getDefault()).format(new Date(millis));
    }

    public static String formatDateTimeWithSeconds(long millis) {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault()).format(new Date(millis));
    }

    public static String formatDate(long millis) {
        return new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault()).format(new Date(millis));
    }

    public static int getCurrentYear() {
        return Calendar.getInstance().get(Calendar.YEAR);
    }

    /**
     * Compares dotted versions part by part as numbers: below 0 when v1 is older, 0 when equal,
     * above 0 when newer. A missing part counts as 0.
     */
    public static int compareVersion(String v1, String v2) {
        // Splits on literal dots; "1.10" against "1.9" compares 10 with 9 and returns 1, "1.0"
        // equals "1", and a null version compares like "0".
        String[] a = v1 == null ? new String[0] : v1.split("\\.");
        String[] b = v2 == null ? new String[0] : v2.split("\\.");
        for (int i = 0; i < Math.max(a.length, b.length); i++) {
            int x = i < a.length ? StringUtils2.parseIntSafe(a[i]) : 0;
            int y = i < b.length ? StringUtils2.parseIntSafe(b[i]) : 0;
            if (x != y) {
                // Returns exactly -1 or 1, not the difference between the parts.
                return x < y ? -1 : 1;
            }
        }
        return 0;
    }

    public static String joinStrings(List<String> items, String separator) {
        // A null list gives "" instead of an exception.
        return items == null ? "" : TextUtils.join(separator, items);
    }

    /** Whether the file's MD5 (hex, any case) is the given one. */
    public static boolean checkFileMd5(String md5, File file) {
        // A missing hash, a null file or a directory returns false without reading anything.
        if (TextUtils.isEmpty(md5) || file == null || !file.isFile()) {
            return false;
        }
        try (InputStream in = new FileInputStream(file)) {
            MessageDigest digest = MessageDigest.getInstance("MD5");
            byte[] buffer = new byte[8192];
            int n;
            // Reads 8 KB at a time so that a large file is never held in memory whole.
            while ((n = in.read(buffer)) > 0) {
                digest.update(buffer, 0, n);
            }
            StringBuilder sb = new StringBuilder();
            for (byte b : digest.digest()) {
                // Builds lower-case hex, two digits per byte; the comparison below ignores case
                // and trims spaces around the given hash.
                sb.append(String.format("%02x", b));
            }
            return md5.trim().equalsIgnoreCase(sb.toString());
        } catch (Exception e) {
            // Any read or digest error counts as a mismatch.
            FileLogger.debug("DeviceUtils", "checkFileMd5: " + e);
            return false;
        }
    }
}
