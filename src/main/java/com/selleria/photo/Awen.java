package com.selleria.photo;

import android.app.Application;
import android.content.Context;

/**
 * Set-up of the photo picker: the application context and the colour of its title bars.
 */
public class Awen {

    private static Context context;
    private static int toolbarBackGround = android.R.color.holo_blue_dark;

    public static void init(Application application) {
        context = application;
    }

    /**
     * colorRes is a colour resource for the picker's and viewer's title bars.
     */
    public static void init(Application application, int colorRes) {
        context = application;
        toolbarBackGround = colorRes;
    }

    public static Context getContext() {
        return context;
    }

    public static int getToolbarBackGround() {
        return toolbarBackGround;
    }
}
