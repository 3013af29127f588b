/*
 * Applies a transparent theme and finishes at once in onCreate, so launching it shows nothing.
 */
package com.torretro.wskcss;

import android.app.Activity;
import android.os.Bundle;

public class WskPushActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTheme(R.style.TransparentTheme);
        finish();
    }
}
