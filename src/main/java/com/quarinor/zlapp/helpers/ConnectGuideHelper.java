package com.quarinor.zlapp.helpers;

import android.view.View;

/**
 * The "connect your router" guide on the home page: shows and hides the guide's view.
 */
public class ConnectGuideHelper {

    private View guideView;

    public void init(View view) {
        this.guideView = view;
    }

    public void setVisibility(int visibility) {
        if (guideView != null) {
            guideView.setVisibility(visibility);
        }
    }

    public boolean isShowing() {
        return guideView != null && guideView.getVisibility() == View.VISIBLE;
    }
}
