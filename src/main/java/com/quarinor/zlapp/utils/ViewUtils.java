/*
 * Reads a view's on-screen position with getLocationOnScreen into a two-element array; index 0 is
 * X and index 1 is Y, in pixels.
 */
package com.quarinor.zlapp.utils;

import android.view.View;

public class ViewUtils {
    public static int getLocationX(View view){
        int[] loc = new int[2] ;
        view.getHeight();
        view.getLocationOnScreen(loc);
        return loc[0];
    }
    public static int getLocationY(View view){
        int[] loc = new int[2] ;
        view.getHeight();
        view.getLocationOnScreen(loc);
        return loc[1];
    }
}
