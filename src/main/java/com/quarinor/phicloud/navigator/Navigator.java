/*
 * Common contract for starting an Activity class, with optional Bundle extras and an optional
 * result request code, implemented for activities and fragments.
 */
package com.quarinor.phicloud.navigator;

import android.app.Activity;
import android.os.Bundle;

/**
 * 导航器：定义导航的方法
 */
public interface Navigator {
    void gotoActivity(Class<? extends Activity> cls);

    void gotoActivity(Class<? extends Activity> cls, Bundle bundle);

    void gotoActivityForResult(Class<? extends Activity> cls, int requestCode);

    void gotoActivityForResult(Class<? extends Activity> cls, int requestCode, Bundle bundle);
}
