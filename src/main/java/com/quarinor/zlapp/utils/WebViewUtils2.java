/*
 * Routes web pages inside the app and prepares web views to show them. openUrl, openUrlWithTitles
 * and openFaq send a URL that carries the outside-open marker to an external viewer through
 * ACTION_VIEW. Otherwise they, like openUrlWithEmptyTitle and openCommunity, pack the URL and a
 * title into a Bundle and start DelegateActivity with type 118. openMallPage pushes a fragment
 * with the same arguments instead of starting an activity. configureWebSettings, appendUserAgent
 * and enableDebugging set up a web view's caching, scripting, zoom, storage, user-agent and
 * debugging.
 */
package com.quarinor.zlapp.utils;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;

import com.quarinor.zlapp.ZLApplication;
import com.quarinor.zlapp.activities.DelegateActivity;
import com.tencent.smtt.sdk.WebSettings;
import com.tencent.smtt.sdk.WebView;

public class WebViewUtils2 {
  /**
   * Marker matched as a plain substring anywhere in the URL, so it can sit in the query string, as
   * in a URL ending in "?phiIsOpenedOutside=true".
   */
  public static String OPENED_OUTSIDE_FLAG = "phiIsOpenedOutside=true";

  /**
   * KEY VALUES
   */
  public static String LOAD_URL_KEY = "LOAD_URL_STRING";

  /**
   * HARDCODE URLS
   */

  public static String FAQ_PAGE_URL = "file:///android_asset/usragreeAndFaq/FandQ.html"; //常见问题页面
  public static String USER_AGREEMENT_URL = "file:///android_asset/usragreeAndFaq/usragree.html"; //用户协议
  public static String SPEEDUP_HELP_URL = "file:///android_asset/game_agreement_help/speedup-help.html";
  public static String SPEEDUP_AGREEMENT_URL = "file:///android_asset/game_agreement_help/speedup-agree.html";

  public static String K_CODE_LOCATION_URL = "file:///android_asset/kcode_location/whereK.html"; //K码位置说明
  public static String PLATINUM_AGREEMENT_URL = "file:///android_asset/platinumPlan/kUsragree.html"; //白金奖励计划协议
  public static String PLATINUM_INSTRUCTIONS_URL = "file:///android_asset/platinumPlan/instructions.html"; //白金奖励计划说明
  public static String CONNECTION_INSTRUCTIONS_URL = "file:///android_asset/sat_router/ConnectionInstructions.html"; //路由器连接说明页面

  /**
   * String.format fills %s with a base address, so a base of "B" yields
   * "B/appmall.php?channel_type=android&agentid=..." with the query left as written.
   */
  public static String APP_MALL_URL_FORMAT = "%s/appmall.php?channel_type=android&agentid=Njg3OQ=="; //APP商城页面
  public static final String PHI_MALL_TITLE = "示例商城";

  public static final String TOPIC_PK_TITLE = "话题PK";

  private static String TAG = "WebViewUtils";

  /**
   * 判断是否需要打开外部浏览器
   */
  private static boolean isOpenedOutside(String url) {
    // Calling this with a null url throws NullPointerException, so every caller must pass a
    // non-null URL.
    return url.contains(OPENED_OUTSIDE_FLAG);
  }

  /**
   * Like openUrl, but it also stores trueTitle under its own key, so the receiving page can get a
   * second title next to the one under "title".
   */
  public static void openUrlWithTitles(Context context, String url,
      String title, String trueTitle) {
    if (context == null) {
      return;
    }

    // The null check comes first, so a null title skips the FAQ analytics event instead of
    // throwing.
    if (title != null && title.equals(FAQ_TITLE)) {
      UMengUtils.logEvent(ZLApplication.getInstance(), "CLOUDUSER_FAQ_ENTER");
    }

    // The cast throws ClassCastException unless context is a FragmentActivity, even on the
    // ACTION_VIEW path.
    FragmentActivity activity = (FragmentActivity) context;
    if (isOpenedOutside(url)) {
      Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
      context.startActivity(intent);
    } else {
      Bundle args = new Bundle();
      args.putString(LOAD_URL_KEY, url);
      args.putString("title", title);
      args.putString("trueTitle", trueTitle);
      Intent intent = new Intent(context, DelegateActivity.class);
      // Type 118 and the "bundle" key are the contract DelegateActivity reads to load LOAD_URL_KEY
      // with the given title.
      intent.putExtra("type", 118);
      intent.putExtra("bundle", args);
      context.startActivity(intent);
    }
  }

  /**
   * Same routing as openUrlWithTitles, but the Bundle carries only the URL and "title".
   */
  public static void openUrl(Context context, String url, String title) {
    if (context == null) {
      return;
    }

    if (title != null && title.equals(FAQ_TITLE)) {
      UMengUtils.logEvent(ZLApplication.getInstance(), "CLOUDUSER_FAQ_ENTER");
    }

    FragmentActivity activity = (FragmentActivity) context;
    if (isOpenedOutside(url)) {
      Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
      context.startActivity(intent);
    } else {
      Bundle args = new Bundle();
      args.putString(LOAD_URL_KEY, url);
      args.putString("title", title);
      Intent intent = new Intent(context, DelegateActivity.class);
      intent.putExtra("type", 118);
      intent.putExtra("bundle", args);
      context.startActivity(intent);
    }
  }

  /**
   * Never starts an activity and ignores the outside-open marker. It hands the URL to
   * FragmentStackUtils, which swaps nextFragment into fragmentContainerId. Both title keys get
   * PHI_MALL_TITLE.
   */
  public static void openMallPage(final FragmentActivity activity, int fragmentContainerId,
      Fragment currentFragment, Fragment nextFragment, String url) {
    Bundle args = new Bundle();
    args.putString(LOAD_URL_KEY, url);
    args.putString("title", PHI_MALL_TITLE);
    args.putString("trueTitle", PHI_MALL_TITLE);
    FragmentStackUtils.pushFragment(activity, fragmentContainerId, currentFragment, nextFragment, args);
  }

  /**
   * Logs the FAQ event on every call and always uses FAQ_TITLE. There is no null check on context,
   * so a null context reaches the cast.
   */
  public static void openFaq(Context context, String url) {
    UMengUtils.logEvent(ZLApplication.getInstance(), "CLOUDUSER_FAQ_ENTER");
    FragmentActivity activity = (FragmentActivity) context;
    if (isOpenedOutside(url)) {
      Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
      context.startActivity(intent);
    } else {
      Bundle args = new Bundle();
      args.putString(LOAD_URL_KEY, url);
      args.putString("title", FAQ_TITLE);
      Intent intent = new Intent(context, DelegateActivity.class);
      intent.putExtra("type", 118);
      intent.putExtra("bundle", args);
      context.startActivity(intent);
    }
  }

  /**
   * Skips both the null-context check and the outside-open marker, so a marked URL still opens
   * inside DelegateActivity.
   */
  public static void openUrlWithEmptyTitle(Context context, String url) {
    Bundle args = new Bundle();
    args.putString(LOAD_URL_KEY, url);
    args.putString("title", EMPTY_TITLE);
    Intent intent = new Intent(context, DelegateActivity.class);
    intent.putExtra("type", 118);
    intent.putExtra("bundle", args);
    context.startActivity(intent);
  }

  /**
   * Always opens inside DelegateActivity under PHI_COMMUNITY_TITLE, even when the URL carries the
   * outside-open marker.
   */
  public static void openCommunity(Context context, String url) {
    if (context == null) {
      return;
    }
    Bundle args = new Bundle();
    args.putString(LOAD_URL_KEY, url);
    args.putString("title", PHI_COMMUNITY_TITLE);
    Intent intent = new Intent(context, DelegateActivity.class);
    intent.putExtra("type", 118);
    intent.putExtra("bundle", args);
    context.startActivity(intent);
  }

  /**
   * Appends " PhiWifi/<version> NetType/<type> Language/<locale>" to the current user-agent. For
   * example, version 3.0 adds a suffix starting " PhiWifi/3.0". Call it once per settings object,
   * because each call appends to whatever string is already set.
   */
  public static void appendUserAgent(WebSettings settings, Context context) {
    String versionName = AppInfoUtils.getVersionName(context);
    String networkType = NetworkHelper.getNetworkType(context);
    String locale = SystemInfoUtils.getLocale();
    String userAgent = settings.getUserAgentString();
    settings.setUserAgent(userAgent + " PhiWifi/" + versionName
        + " NetType/" + networkType + " Language/" + locale);
  }

  /**
   * LOAD_DEFAULT uses the cache subject to normal HTTP expiry. Wide viewport and overview mode
   * together scale pages to fit the screen width, and DOM and database storage let scripts keep
   * data locally.
   */
  public static void configureWebSettings(WebSettings settings) {
    settings.setCacheMode(WebSettings.LOAD_DEFAULT);
    settings.setJavaScriptEnabled(true);
    settings.setDisplayZoomControls(false);
    settings.setUseWideViewPort(true);
    settings.setLoadWithOverviewMode(true);
    settings.setSupportZoom(true);
    settings.setBuiltInZoomControls(true);
    settings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NARROW_COLUMNS);
    settings.setDomStorageEnabled(true);
    settings.setDatabaseEnabled(true);
    settings.setAppCacheEnabled(true);
    // The app cache goes under the application's own cache directory, taken from the ZLApplication
    // singleton rather than from the settings' context.
    String appCachePath = ZLApplication.getInstance().getApplicationContext()
        .getCacheDir().getAbsolutePath();
    // Limit is 1024 * 10 = 10240.
    settings.setAppCacheMaxSize(1024 * 10);
    settings.setAppCachePath(appCachePath);
  }

  public static void enableDebugging(WebView webView) {
    // Guarded to API 19 (KITKAT) and above.
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
      WebView.setWebContentsDebuggingEnabled(true);
    }
  }

  public static final String MALL_TITLE = "商城";

  public static final String PHI_COMMUNITY_TITLE = "示例社区";

  /**
   * openUrl and openUrlWithTitles compare titles against this value to decide whether to log the
   * FAQ analytics event.
   */
  public static final String FAQ_TITLE = "常见问题";

  public static final String LUCKY_DRAW_TITLE = "幸运抽奖";

  public static final String SIGN_IN_TREASURE_TITLE = "签到夺宝";

  public static final String XIAO_FEI_NEWS_TITLE = "小示例资讯";

  public final static String MY_WISDOM_FRUIT_TITLE = "我的智慧果";
  public final static String MY_PRIZES_TITLE = "我的奖品";
  public final static String K_CODE_PRIVILEGE_TITLE = "K码特权";
  public final static String MY_PRIVILEGES_TITLE = "我的特权";
  public final static String PRIZE_DETAIL_TITLE = "奖品详情";
  public final static String PRIVILEGE_DETAIL_TITLE = "特权详情";
  public final static String K_CODE_PRIVILEGE_DESC_TITLE = "K码特权说明";
  public final static String MY_ORDERS_TITLE = "我的订单";

  public final static String USER_AGREEMENT_TITLE = "用户协议";
  public final static String HELP_TITLE = "帮助";
  public final static String SERVICE_AGREEMENT_TITLE = "服务协议";
  public final static String EMPTY_TITLE = "";
  public final static String SHARABLE_URL_TITLE = "可分享url";
  public final static String DISCOVER_PAGE_TITLE = "发现页面";

  public final static String PLATINUM_USER_AGREEMENT_TITLE = "白金奖励计划用户协议";
  public final static String USER_MANUAL_TITLE = "用户使用手册";
  public final static String PLATINUM_WEBSITE_TITLE = "白金奖励计划官网";

}
