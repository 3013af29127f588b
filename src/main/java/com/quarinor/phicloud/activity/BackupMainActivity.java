/*
 * Hosts two fragments in sub_content and switches between them by hiding one and showing the
 * other. Each fragment is tagged with its tab index as a string, so after recreation onCreate
 * finds them again in the fragment manager and restores which tab was showing. The video fragment
 * is added only the first time its tab is opened. canMove, set by the fragments, blocks tab
 * changes, and picker results arriving here are forwarded to the current tab.
 */
package com.quarinor.phicloud.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.quarinor.phicloud.R;
import com.quarinor.phicloud.base.BaseActivity;
import com.quarinor.phicloud.fragment.BackupPhotoFragment;
import com.quarinor.phicloud.fragment.BackupVideoFragment;

import java.util.ArrayList;
import java.util.List;

/**
 * The cloud album: tab 0 the backed-up photos (BackupPhotoFragment), tab 1 the videos
 * (BackupVideoFragment), with the entry to the auto-backup settings above them. While a tab is in
 * select mode it calls setCanMove(false) and the other tab cannot be chosen.
 */
public class BackupMainActivity extends BaseActivity {
    /**
     * Index 0 is photos and index 1 is videos, matching currentTab and the fragment tags "0" and
     * "1".
     */
    private final List<Fragment> fragmentList = new ArrayList<>();
    private int currentTab = 0;
    private boolean canMove = true;
    private TextView tabPhoto, tabVideo;
    private ImageView photoScrollLine, videoScrollLine;

    /** Message 0: an upload was queued, so the title's transfer icon shows new work. */
    private final Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 0) {
                customTitle.setRightImag(R.drawable.ic_transfer_cloud_new);
            }
        }
    };

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main_backup);
        customTitle.setCenterText(getString(R.string.my_photo));
        customTitle.setLeftImag(R.drawable.back);
        customTitle.setRightImag(R.drawable.ic_transfer_cloud);
        customTitle.leftImage.setOnClickListener(this);
        customTitle.rightImage.setOnClickListener(this);
        findViewById(R.id.rl_auto_setting).setOnClickListener(this);
        tabPhoto = (TextView) findViewById(R.id.tv_photo);
        tabVideo = (TextView) findViewById(R.id.tv_video);
        photoScrollLine = (ImageView) findViewById(R.id.scroll_line_photo);
        videoScrollLine = (ImageView) findViewById(R.id.scroll_line_video);
        tabPhoto.setOnClickListener(this);
        tabVideo.setOnClickListener(this);

        // On a fresh start only the photo tab is added; switchTab adds the video tab later.
        if (savedInstanceState == null) {
            fragmentList.add(new BackupPhotoFragment());
            fragmentList.add(new BackupVideoFragment());
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.sub_content, fragmentList.get(0), "0").commit();
        } else {
            // After recreation the fragment manager has already restored the added fragments, so
            // they are looked up by tag instead of being created again. Tag "1" is missing if the
            // video tab was never opened.
            fragmentList.add(getSupportFragmentManager().findFragmentByTag("0"));
            Fragment video = getSupportFragmentManager().findFragmentByTag("1");
            fragmentList.add(video != null ? video : new BackupVideoFragment());
            // A restored video fragment that is added and not hidden means the video tab was the
            // one showing.
            if (video != null && video.isAdded() && !video.isHidden()) {
                currentTab = 1;
            }
        }
        updateTabStyle();
    }

    /** False while a tab is selecting items: the tabs then stay where they are. */
    public void setCanMove(boolean canMove) {
        this.canMove = canMove;
        // Disabling the tab views is backed by the canMove check in onClick.
        tabPhoto.setEnabled(canMove);
        tabVideo.setEnabled(canMove);
    }

    public void sendMessage(int what) {
        // Goes through the handler, so a fragment can call this from any thread and the title is
        // still changed on the main thread; only what == 0 has an effect.
        handler.sendEmptyMessage(what);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.title_left_img) {
            finish();
        } else if (id == R.id.title_right_img) {
            startActivity(new Intent(this, TransferListActivity.class));
        } else if (id == R.id.rl_auto_setting) {
            startActivity(new Intent(this, BackUpSettingActivity.class));
        } else if (id == R.id.tv_photo && canMove) {
            switchTab(0);
        } else if (id == R.id.tv_video && canMove) {
            switchTab(1);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The tab's photo picker is started from this activity, so its answer goes on to the tab.
        fragmentList.get(currentTab).onActivityResult(requestCode, resultCode, data);
    }

    private void switchTab(int index) {
        // Choosing the current tab again would hide and then show the same fragment, so it is
        // skipped.
        if (index == currentTab) {
            return;
        }
        Fragment fragment = fragmentList.get(index);
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        if (!fragment.isAdded()) {
            // Tagged with its index so that onCreate can find it by tag after recreation.
            transaction.add(R.id.sub_content, fragment, String.valueOf(index));
        }
        transaction.hide(fragmentList.get(currentTab)).show(fragment).commit();
        currentTab = index;
        updateTabStyle();
    }

    private void updateTabStyle() {
        boolean photo = currentTab == 0;
        tabPhoto.setTextColor(getResources().getColor(photo ? R.color.blue_light : R.color.font_gray3));
        tabVideo.setTextColor(getResources().getColor(photo ? R.color.font_gray3 : R.color.blue_light));
        photoScrollLine.setVisibility(photo ? View.VISIBLE : View.INVISIBLE);
        videoScrollLine.setVisibility(photo ? View.INVISIBLE : View.VISIBLE);
    }

    @Override
    protected void onDestroy() {
        // Drops pending title updates so the handler no longer touches the view after destroy.
        handler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }
}
