/*
 * Shows a single image in a full-screen zoomable pager, taking its path from the "image_path"
 * Intent extra. onCreate hides the window title and BaseActivity's customTitle, then hands a
 * one-element list to ImageZoomPagerAdapter on a HackyViewPager.
 */
package com.quarinor.phicloud.activity;

import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.quarinor.phicloud.R;
import com.quarinor.phicloud.base.BaseActivity;
import com.quarinor.phicloud.view.imagezoom.HackyViewPager;
import com.quarinor.phicloud.view.imagezoom.ImageZoomPagerAdapter;

import java.util.ArrayList;
import java.util.List;

public class ImageZoomActivity extends BaseActivity {
    ImageZoomPagerAdapter pagerAdapter;
    HackyViewPager viewPager;
    /**
     * Overwritten in onCreate by the "image_path" extra, which is null when the extra is absent.
     */
    private String imagePath = "http://img.shu163.com/uploadfiles/wallpaper/2010/6/2010063006111517.jpg";
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Must run before super.onCreate and setContentView, since window features cannot be
        // requested after content is set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_image_zoom);

        customTitle.setVisibility(View.GONE);
        imagePath = getIntent().getStringExtra("image_path");
        viewPager = (HackyViewPager) findViewById(R.id.pager);
        List<String> imagedatas = new ArrayList<String>();
        imagedatas.add(imagePath);
        pagerAdapter = new ImageZoomPagerAdapter(getSupportFragmentManager(), imagedatas);
        viewPager.setAdapter(pagerAdapter);
    }

}
