package com.torretro.afinal;

import android.content.Context;

/**
 * Per-screen handle of the afinal helpers, bound to the screen's context.
 */
public class FinalHelper {

    private final Context context;

    public FinalHelper(Context context) {
        this.context = context;
    }
}
