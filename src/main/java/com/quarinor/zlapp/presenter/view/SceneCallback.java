/*
 * One-method listener that receives a WlanGuideView.Scene value.
 */
package com.quarinor.zlapp.presenter.view;

import com.quarinor.zlapp.views.WlanGuideView;

public interface SceneCallback {
    void onSceneChanged(WlanGuideView.Scene scene);
}
