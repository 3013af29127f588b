/*
 * Hosts two WeChat image lists, the downloads list and the cache list, as fragments in one
 * container with a two-tab header, and routes title-bar actions to whichever tab is current.
 * createFragments builds both fragments with their mode arguments. restoreFragments then either
 * adds the first fragment fresh or swaps in the instances the fragment manager kept across
 * recreation under tags "0" and "1". currentTab is the shared index that switchTab, the
 * multi-select toggles, the sort button and the broadcast handler all read to pick a fragment.
 * Broadcasts about deleted files and closed image viewers are forwarded to the current fragment.
 */
package com.quarinor.phicloud.activity;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.quarinor.phicloud.R;
import com.quarinor.phicloud.base.BaseBroadcastAty;
import com.quarinor.phicloud.fragment.BackupPhotoFragment;
import com.quarinor.phicloud.fragment.BackupVideoFragment;
import com.quarinor.phicloud.fragment.LocalWXCacheImageFragment;
import com.quarinor.phicloud.fragment.LocalWXImageFragment;
import com.quarinor.phicloud.util.AppConstants;
import com.quarinor.phicloud.util.FileUtils;
import com.quarinor.phicloud.util.ToastUtils;

import java.util.ArrayList;
import java.util.List;

public class MyLocalWxImageActivity extends BaseBroadcastAty {
    /**
     * Index 0 holds the downloads fragment and index 1 the cache fragment; the index is also the
     * fragment tag and the value stored in currentTab.
     */
    private List<Fragment> fragmentList = new ArrayList<Fragment>();
    private LocalWXImageFragment localImageFragment;
    private LocalWXCacheImageFragment cacheImageFragment;
    /**
     * Index of the tab now shown, set by switchTab and restoreFragments; every action aimed at a
     * fragment reads it to choose one.
     */
    private int currentTab = 0;
    private Dialog loadingDialog;
    private TextView tabPhoto, tabVideo;
    private ImageView photoScrollLine, videoScrollLine;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main_backup);
        // Views are looked up first because restoreFragments calls updateTabStyle, which touches
        // the tab labels and scroll lines.
        initViews();
        // createFragments must run before restoreFragments: the restore path overwrites list slots
        // with set(), which needs both slots to exist already.
        createFragments();
        restoreFragments(savedInstanceState);
    }


    /**
     * Both fragments get a "type" argument: the default mode for downloads and the alternate mode
     * for the cache. Neither is attached here; restoreFragments or switchTab does that.
     */
    private void createFragments() {
        localImageFragment = new LocalWXImageFragment();
        cacheImageFragment = new LocalWXCacheImageFragment();

        Bundle defaultData = new Bundle();
        defaultData.putInt("type", AppConstants.defaultMode);
        localImageFragment.setArguments(defaultData);

        Bundle altData = new Bundle();
        altData.putInt("type", AppConstants.altMode);
        cacheImageFragment.setArguments(altData);

        fragmentList.add(localImageFragment);
        fragmentList.add(cacheImageFragment);
    }

    private void initViews() {
        customTitle.setCenterText(getString(R.string.photo));
        customTitle.setLeftImag(R.drawable.back);
        customTitle.setRightImag2(R.drawable.ic_sort);
        customTitle.setRightImag(R.drawable.ic_choose);
        customTitle.leftImage.setOnClickListener(this);
        customTitle.rightImage.setOnClickListener(this);
        customTitle.rightImage2.setOnClickListener(this);
        customTitle.rightText2.setOnClickListener(this);

        // The auto-setting row of the shared backup layout is hidden, and the photo and video tabs
        // are relabelled as the two WeChat tabs.
        findViewById(R.id.rl_auto_setting).setVisibility(View.GONE);
        tabPhoto = (TextView) findViewById(R.id.tv_photo);
        tabVideo = (TextView) findViewById(R.id.tv_video);
        tabPhoto.setText("微信下载");
        tabVideo.setText("微信缓存");
        photoScrollLine = (ImageView) findViewById(R.id.scroll_line_photo);
        videoScrollLine = (ImageView) findViewById(R.id.scroll_line_video);
        tabPhoto.setOnClickListener(this);
        tabVideo.setOnClickListener(this);

    }

    /**
     * 恢复已保存状态时复用已有的Fragment
     */
    private void restoreFragments(Bundle savedInstanceState) {
        // Fresh start: only fragment 0 is added, tagged "0". The cache fragment is attached later
        // by switchTab when tab 1 is first picked.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.sub_content, fragmentList.get(0), "0").commit();
            currentTab = 0;
            updateTabStyle(currentTab);
        } else {
            // After recreation the fragment manager already holds the old instances. Putting them
            // into the list and fields keeps actions aimed at the fragments actually on screen. If
            // a tag is missing, the new instance from createFragments stays in its slot.
            Fragment restoredLocal = getSupportFragmentManager().findFragmentByTag("0");
            Fragment restoredCache = getSupportFragmentManager().findFragmentByTag("1");
            if (restoredLocal != null) {
                localImageFragment = (LocalWXImageFragment) restoredLocal;
                fragmentList.set(0, restoredLocal);
            }
            if (restoredCache != null) {
                cacheImageFragment = (LocalWXCacheImageFragment) restoredCache;
                fragmentList.set(1, restoredCache);
            }
            // The screen always comes back on tab 0: the downloads fragment is shown, a restored
            // cache fragment is hidden, and currentTab is reset to match.
            FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
            transaction.show(fragmentList.get(0));
            if (restoredCache != null) transaction.hide(restoredCache);
            transaction.commit();
            currentTab = 0;
        }
    }

    @Override
    protected String[] getActions() {
        // Broadcast actions this activity subscribes to; both are handled in onBroadcastReceived.
        return new String[]{
                "local_image_delete",
                "image_closed"
        };
    }


    @Override
    public void onClick(View v) {
        int vId = v.getId();
        if (vId == R.id.title_left_img) {
            finish();
        } else if (vId == R.id.tv_photo) {
            // switchTab sets currentTab before returning, so the style is drawn for the newly
            // chosen tab.
            switchTab(0);
            updateTabStyle(currentTab);
        } else if (vId == R.id.tv_video) {
            switchTab(1);
            updateTabStyle(currentTab);
        } else if (vId == R.id.title_right_img || vId == R.id.title_right_text2) {
            if (currentTab == 0) updateMuliSelectUi(localImageFragment);
            else updateMuliSelectUi(cacheImageFragment);
        } else if (vId == R.id.title_right_img2) {
            if (currentTab == 0) localImageFragment.showSortDialog();
            else cacheImageFragment.showSortDialog();
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    /**
     * Shows or hides the choose and sort icons together.
     */
    public void setRightImageVisible(boolean isVisible) {
        if (isVisible) {
            customTitle.rightImage.setVisibility(View.VISIBLE);
            customTitle.rightImage2.setVisibility(View.VISIBLE);
        } else {
            customTitle.rightImage.setVisibility(View.GONE);
            customTitle.rightImage2.setVisibility(View.GONE);
        }
    }

    //切换多选模式，并相应显示或隐藏标题栏按钮
    public void updateMuliSelectUi(LocalWXImageFragment fragment) {
        // The adapter's selectable flag decides the direction. When it is on, this call leaves
        // multi-select, restores both icons, hides the cancel text and re-enables both tabs.
        if (fragment.getAdapter().isSelectable()) {
            fragment.getAdapter().setSelectable(false);
            customTitle.rightText2.setVisibility(View.GONE);
            customTitle.rightImage.setVisibility(View.VISIBLE);
            customTitle.rightImage2.setVisibility(View.VISIBLE);
            fragment.setUploadMode(false);
            tabPhoto.setEnabled(true);
            tabVideo.setEnabled(true);
        } else {
            // Entering multi-select swaps the icons for a cancel text. Disabling the other tab
            // keeps currentTab fixed while this fragment holds a selection.
            fragment.getAdapter().setSelectable(true);

            customTitle.setRightText2(getString(R.string.cancel));
            customTitle.rightImage.setVisibility(View.GONE);
            customTitle.rightImage2.setVisibility(View.GONE);
            fragment.setUploadMode(true);
            //禁用另一个选项卡
            if (currentTab == 0) tabVideo.setEnabled(false);
            else  tabPhoto.setEnabled(false);
        }
    }
    /**
     * Same toggle for the cache fragment. Its adapter uses a select-mode flag, and the fragment
     * shows a bottom bar instead of switching upload mode.
     */
    public void updateMuliSelectUi(LocalWXCacheImageFragment fragment) {
        if (fragment.getAdapter().isSelectMode()) {
            fragment.getAdapter().setSelectMode(false);
            customTitle.rightText2.setVisibility(View.GONE);
            customTitle.rightImage.setVisibility(View.VISIBLE);
            customTitle.rightImage2.setVisibility(View.VISIBLE);
            fragment.setBottomBarVisible(false);
            tabPhoto.setEnabled(true);
            tabVideo.setEnabled(true);
        } else {
            fragment.getAdapter().setSelectMode(true);

            customTitle.setRightText2(getString(R.string.cancel));
            customTitle.rightImage.setVisibility(View.GONE);
            customTitle.rightImage2.setVisibility(View.GONE);
            fragment.setBottomBarVisible(true);
            //禁用另一个选项卡
            if (currentTab == 0) tabVideo.setEnabled(false);
            else  tabPhoto.setEnabled(false);
        }
    }

    /**
     * 完全释放fragment
     */
    private void releaseFragments() {
        // Each fragment is removed in its own committed transaction; afterwards the two fields are
        // cleared while the list keeps its entries.
        for (Fragment fragment : fragmentList) {
            getSupportFragmentManager().beginTransaction().remove(fragment).commit();
        }
        localImageFragment = null;
        cacheImageFragment = null;
    }

    /**
     * 选项卡切换
     */
    private void switchTab(int id) {
        Fragment fragment = fragmentList.get(id);
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        // The target is added under its index tag only if the manager does not hold it yet. So the
        // first visit to tab 1 attaches the cache fragment, and later visits just show it.
        if (getSupportFragmentManager().getFragments() != null &&
                !getSupportFragmentManager().getFragments().contains(fragment)) {
            transaction.add(R.id.sub_content, fragment, id + "");
        }
        // The current fragment is hidden, not removed, so its state survives switching. When id
        // equals currentTab, the same fragment is hidden and shown in one transaction and stays
        // visible.
        if (fragmentList.get(currentTab) != null)
            transaction.hide(fragmentList.get(currentTab));
        transaction.show(fragment);

        transaction.commit();
        // currentTab takes the new value as soon as the transaction is queued, so callers can read
        // it right after this returns.
        currentTab = id;
    }

    private void updateTabStyle(int id) {
        // Only 0 and 1 are handled; any other id leaves the tab styles unchanged.
        switch (id) {
            case 0:
                tabPhoto.setTextColor(getResources().getColor(R.color.blue_light));
                tabVideo.setTextColor(getResources().getColor(R.color.font_gray3));
                photoScrollLine.setVisibility(View.VISIBLE);
                videoScrollLine.setVisibility(View.INVISIBLE);
                break;
            case 1:
                tabPhoto.setTextColor(getResources().getColor(R.color.font_gray3));
                tabVideo.setTextColor(getResources().getColor(R.color.blue_light));
                photoScrollLine.setVisibility(View.INVISIBLE);
                videoScrollLine.setVisibility(View.VISIBLE);
                break;
        }
    }


    @Override
    public void onBroadcastReceived(Context context, Intent intent) {
        // For local_image_delete, the file named by file_url is deleted first. Only if
        // FileUtils.deleteFile reports success is the path handed to the current fragment, a toast
        // shown and update_wx_db_action sent. On failure only a toast appears.
        String action = intent.getAction();
        switch (action) {
            case "local_image_delete":
                String deletePath = intent.getStringExtra("file_url");
                if (FileUtils.deleteFile(deletePath)) {
                    if (currentTab == 0) localImageFragment.selectLastPath(deletePath);
                    else cacheImageFragment.selectByPath(deletePath);
                    ToastUtils.show("删除成功");
                    // 发送本地广播 更新本地数据库
                    sendLocalBroadcast(new Intent("update_wx_db_action"));
                } else {
                    ToastUtils.show("删除失败");
                }
                break;
            // image_closed carries a path that is handed to the current fragment through
            // selectFirstPath or scrollToPath; no file is touched.
            case "image_closed":
                String closePath = intent.getStringExtra("file_url");
                if (currentTab == 0) localImageFragment.selectFirstPath(closePath);
                else cacheImageFragment.scrollToPath(closePath);
                break;
        }

    }

}
