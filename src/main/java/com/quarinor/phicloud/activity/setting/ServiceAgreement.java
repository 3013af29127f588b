/*
 * Bare screen whose onCreate only runs the base activity's setup and sets no layout or views of
 * its own.
 */
package com.quarinor.phicloud.activity.setting;

import android.os.Bundle;
import android.support.annotation.Nullable;

import com.quarinor.phicloud.base.BaseActivity;

public class ServiceAgreement extends BaseActivity {
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }
}
