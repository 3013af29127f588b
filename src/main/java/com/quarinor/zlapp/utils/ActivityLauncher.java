/*
 * Starts activities from a FragmentActivity, putting an int "type" extra on each Intent and, in
 * the second method, a Bundle under "bundle". A null activity turns either call into a no-op. The
 * lazily created singleton holds no state of its own.
 */
package com.quarinor.zlapp.utils;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

public class ActivityLauncher {
  private static ActivityLauncher sInstance;

  private ActivityLauncher() {
  }

  public static ActivityLauncher getInstance() {
    if (sInstance == null) {
      synchronized (ActivityLauncher.class) {
        if (sInstance == null) {
          sInstance = new ActivityLauncher();
        }
      }
    }
    return sInstance;
  }

  public void startActivity(FragmentActivity activity, Class<?> clazz, int type) {
    if (activity == null) {
      return;
    }
    Intent intent = new Intent(activity, clazz);
    intent.putExtra("type", type);
    activity.startActivity(intent);
  }

  public void startActivityWithBundle(FragmentActivity activity, Class<?> clazz, int type, Bundle bundle) {
    if (activity == null) {
      return;
    }
    Intent intent = new Intent(activity, clazz);
    intent.putExtra("type", type);
    // The started activity must read the Bundle back under the key "bundle"; WebViewUtils2 builds
    // its DelegateActivity intents with these same two keys.
    intent.putExtra("bundle", bundle);
    activity.startActivity(intent);
  }
}
