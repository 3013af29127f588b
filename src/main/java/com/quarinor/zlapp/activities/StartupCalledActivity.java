/*
 * Routes a launch straight to the main screen when logged in, or to the account screen otherwise,
 * then finishes without setting a layout.
 */
package com.quarinor.zlapp.activities;

import android.content.Intent;
import android.os.Bundle;

import com.quarinor.zlapp.base.BaseActivity;
import com.quarinor.zlapp.utils.AppPreferences;

public class StartupCalledActivity extends BaseActivity {

    @Override protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        routeToNextPage();
    }

    private void routeToNextPage() {
        if (AppPreferences.getInstance().isCloudLoggedIn()) {
            Intent intent = new Intent(StartupCalledActivity.this, MainActivity.class);
            // A launch through a phirouter-scheme URI adds the phihome flag; a missing intent or
            // missing data leaves it off.
            if(getIntent() != null && getIntent().getData() != null && "phirouter".equals(getIntent().getData().getScheme())) {
                intent.putExtra("phihome", true);
            }
            startActivity(intent);
        } else {
            startActivity(new Intent(StartupCalledActivity.this, AccountActivity.class));
        }
        // Finishing after either branch keeps this routing screen off the back stack.
        finish();
    }
}
