/*
 * Starts activities from a held Activity. The one- and two-argument overloads pass a null Bundle
 * to the full versions, which attach extras only when the bundle is non-null. The for-result
 * variants deliver results back to that Activity under the given request code.
 */
package com.quarinor.phicloud.navigator;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

/**
 * Activity导航器
 */
public class ActivityNavigator implements Navigator {

    private Activity activity;

    public ActivityNavigator(Activity activity) {
        this.activity = activity;
    }

    @Override
    public void gotoActivity(Class<? extends Activity> cls) {
        gotoActivity(cls, null);
    }

    @Override
    public void gotoActivity(Class<? extends Activity> cls, Bundle bundle) {
        // The held Activity serves both as the Intent's context and as the caller of
        // startActivity.
        Intent intent = new Intent(activity, cls);
        if (bundle != null) {
            intent.putExtras(bundle);
        }
        activity.startActivity(intent);
    }

    @Override
    public void gotoActivityForResult(Class<? extends Activity> cls, int requestCode) {
        gotoActivityForResult(cls, requestCode, null);
    }

    @Override
    public void gotoActivityForResult(Class<? extends Activity> cls, int requestCode, Bundle bundle) {
        Intent intent = new Intent(activity, cls);
        if (bundle != null) {
            intent.putExtras(bundle);
        }
        activity.startActivityForResult(intent, requestCode);
    }
}
