package com.torretro.wskcss;

import android.app.Activity;
import android.os.Bundle;

public class WskPushActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTheme(ResourceIds.style.TransparentTheme);
        finish();
    }
}
