/*
 * Callback receiving the view tapped to open an original image.
 */
package com.quarinor.phicloud.listener;

import android.view.View;

public interface ImageClickListener {
    /**
     * 设置点击查看原图的 view
     */
    void onViewOriginalImageClick(View view);
}
