/*
 * Starts activities on behalf of a support Fragment. Intents are built from the fragment's
 * context, and the shorter overloads pass a null Bundle, so extras are skipped. The fragment
 * itself calls startActivity and startActivityForResult, so results return to that fragment's
 * onActivityResult.
 */
package com.quarinor.phicloud.navigator;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;

/**
 * Fragment导航器
 */
public class FragmentNavigator implements Navigator {

    private Fragment fragment;

    public FragmentNavigator(Fragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void gotoActivity(Class<? extends Activity> cls) {
        gotoActivity(cls, null);
    }

    @Override
    public void gotoActivity(Class<? extends Activity> cls, Bundle bundle) {
        Intent intent = new Intent(fragment.getContext(), cls);
        if (bundle != null) {
            intent.putExtras(bundle);
        }
        fragment.startActivity(intent);
    }

    @Override
    public void gotoActivityForResult(Class<? extends Activity> cls, int requestCode) {
        gotoActivityForResult(cls, requestCode, null);
    }

    @Override
    public void gotoActivityForResult(Class<? extends Activity> cl, int requestCode, Bundle bundle) {
        Intent intent = new Intent(fragment.getContext(), cl);
        if (bundle != null) {
            intent.putExtras(bundle);
        }
        fragment.startActivityForResult(intent, requestCode);
    }
}
