/*
 * Presents WeChat files in two tabs, a local list at index 0 and a remote list at index 1,
 * swapping fragments in one container and opening on the remote tab. Fragments are tagged with
 * their index, so restoreFragments can find them again after recreation. onStart then fills any
 * slot still null with a new instance, which switchTab attaches on first selection. A bottom popup
 * offers download and delete for the remote fragment's checked items. Downloads run on a worker
 * thread that reports folders back through the handler.
 */
package com.quarinor.phicloud.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.quarinor.phicloud.R;
import com.quarinor.phicloud.base.BaseActivity;
import com.quarinor.phicloud.bean.FileItem;
import com.quarinor.phicloud.listener.ProgressCallback;
import com.quarinor.phicloud.fragment.MyWXLocalFragment;
import com.quarinor.phicloud.fragment.MyWXRemoteFragment;
import com.quarinor.phicloud.util.AppSettings;
import com.quarinor.phicloud.util.ToastUtils;
import com.quarinor.phicloud.view.BottomShowView;

import java.util.ArrayList;
import java.util.List;

/**
 * 我的微信 页面
 */
public class MyWXActivity extends BaseActivity {

    private ImageView remoteScrollLine, localScrollLine, localIcon, remoteIcon;
    private TextView tabPhoto, tabVideo;
    private FrameLayout popupContainer;
    /**
     * Created on the main thread, so messages posted from the download thread show their toasts
     * there. what 2 is sent for each selected item with an empty mime.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 2:
                    ToastUtils.show("文件夹不能下载");
                    break;
            }
        }
    };
    /**
     * Index of the visible tab, 0 local or 1 remote; switchTab reads it to know which fragment to
     * hide.
     */
    private int currentIndex = 0;
    /**
     * Slot 0 is local and slot 1 remote. After a restore either slot can be null until onStart
     * refills it.
     */
    private List<Fragment> fragmentList = new ArrayList<>();
    private MyWXLocalFragment localFragment;
    private MyWXRemoteFragment remoteFragment;

    /**
     * Lets background threads reach the main-thread handler with just a code.
     */
    private void sendHandlerMessage(int what) {
        Message msg = new Message();
        msg.what = what;
        handler.sendMessage(msg);
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_wx);
        initViews();
        restoreFragments(savedInstanceState);
    }

    private void initViews() {
        customTitle.setCenterText(getString(R.string.wx_file));
        customTitle.setLeftImag(R.drawable.back);
        customTitle.setRightImag2(R.drawable.ic_common_setting_white);
        customTitle.setRightImag(R.drawable.ic_transfer_cloud);
        customTitle.leftImage.setOnClickListener(this);
        customTitle.rightImage.setOnClickListener(this);
        customTitle.rightImage2.setOnClickListener(this);
        tabPhoto = (TextView) findViewById(R.id.tv_photo);
        tabVideo = (TextView) findViewById(R.id.tv_video);
        localIcon = (ImageView) findViewById(R.id.img_local_wx);
        remoteIcon = (ImageView) findViewById(R.id.img_remote_wx);
        localScrollLine = (ImageView) findViewById(R.id.scroll_line_local);
        remoteScrollLine = (ImageView) findViewById(R.id.scroll_line_remote);
        popupContainer = (FrameLayout) findViewById(R.id.dsdmLayout);
        tabPhoto.setOnClickListener(this);
        tabVideo.setOnClickListener(this);
        localIcon.setOnClickListener(this);
        remoteIcon.setOnClickListener(this);
    }

    private void createFragments() {
        localFragment = new MyWXLocalFragment();
        remoteFragment = new MyWXRemoteFragment();
        // The remote fragment receives customTitle; the restore path and onStart repeat this for
        // restored or rebuilt instances.
        remoteFragment.setTitleBar(customTitle);
        fragmentList.add(localFragment);
        fragmentList.add(remoteFragment);

    }

    /**
     * 恢复已保存状态时复用已有的Fragment
     */
    private void restoreFragments(Bundle savedInstanceState) {
        if (savedInstanceState == null) {
            // 默认显示远程文件
            createFragments();
            // Only the remote fragment is added now, tagged "1". The local one is added by
            // switchTab when tab 0 is first chosen.
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.sub_content, fragmentList.get(1), "1").commit();
            currentIndex = 1;
            updateTabStyle(currentIndex);
        } else { // 恢复已保存的状态
            // Slots are refilled from the fragment manager by tag, even when a lookup returns
            // null.
            fragmentList.clear();
            MyWXLocalFragment local = (MyWXLocalFragment) getSupportFragmentManager().findFragmentByTag("0");
            MyWXRemoteFragment remote = (MyWXRemoteFragment) getSupportFragmentManager().findFragmentByTag("1");
            fragmentList.add(local);
            fragmentList.add(remote);
            localFragment = local;
            remoteFragment = remote;
            // currentIndex is set to 0 first so that switchTab hides slot 0, when present, and
            // shows the remote fragment. If no remote fragment is found, nothing is switched here
            // and onStart supplies new instances.
            if (remote != null) {
                remote.setTitleBar(customTitle);
                currentIndex = 0;
                switchTab(1);
                updateTabStyle(1);
            }
        }
    }

    @Override
    public void onClick(View v) {
        int vId = v.getId();
        if (vId == R.id.title_left_img) {
            finish();
        } else if (vId == R.id.tv_photo || vId == R.id.img_local_wx) {
            if (currentIndex != 0) {
                switchTab(0);
                updateTabStyle(currentIndex);
            }
        } else if (vId == R.id.tv_video || vId == R.id.img_remote_wx) {
            if (currentIndex != 1) {
                switchTab(1);
                updateTabStyle(currentIndex);
            }
        } else if (vId == R.id.title_right_img2) {
            startActivity(new Intent(context, WXBackupSetting.class));
        } else if (vId == R.id.title_right_img) {
            startActivity(new Intent(context, TransferListActivity.class));
        }
    }

    /**
     * 选项卡切换
     */
    @SuppressLint("RestrictedApi")
    private void switchTab(int id) {
        Fragment fragment = fragmentList.get(id);
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        // The target is added under its index tag only if the manager does not hold it yet; later
        // visits just show it.
        if (getSupportFragmentManager().getFragments() != null &&
                !getSupportFragmentManager().getFragments().contains(fragment)) {
            transaction.add(R.id.sub_content, fragment, id + "");
        }
        // The active fragment is hidden rather than removed, so its state is kept while the other
        // tab is shown.
        if (fragmentList.get(currentIndex) != null)
            transaction.hide(fragmentList.get(currentIndex));
        transaction.show(fragment);
        transaction.commit();
        currentIndex = id;
    }


    /**
     * tab的状态（底下的线条和字体颜色）切换
     */
    private void updateTabStyle(int id) {
        // Tab 0 highlights the local label and icon, tab 1 the remote ones; any other id changes
        // nothing.
        switch (id) {
            case 0:
                tabPhoto.setTextColor(getResources().getColor(R.color.font_orange));
                localIcon.setImageResource(R.drawable.ic_local_wx_selected);
                remoteIcon.setImageResource(R.drawable.ic_remote_wx);
                localScrollLine.setVisibility(View.VISIBLE);
                remoteScrollLine.setVisibility(View.INVISIBLE);
                tabVideo.setTextColor(getResources().getColor(R.color.font_gray3));
                break;
            case 1:
                tabPhoto.setTextColor(getResources().getColor(R.color.font_gray3));
                localIcon.setImageResource(R.drawable.ic_local_wx);
                remoteIcon.setImageResource(R.drawable.ic_remote_selected);
                localScrollLine.setVisibility(View.INVISIBLE);
                remoteScrollLine.setVisibility(View.VISIBLE);
                tabVideo.setTextColor(getResources().getColor(R.color.font_orange));
                break;
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Covers a restore that left a slot null. Only the null slots get fresh instances, which
        // switchTab adds with their index tags when selected.
        if (fragmentList.get(0) == null || fragmentList.get(1) == null) {
            Log.w("MyWXActivity", "fragments list has null object!");
            ToastUtils.show("测试消息 不是BUG (ragment is null!)");
            // Existing instances are kept so a restored fragment stays attached, and the list is
            // rebuilt in the fixed local-then-remote order.
            fragmentList.clear();
            if (localFragment == null)
                localFragment = new MyWXLocalFragment();
            if (remoteFragment == null) {
                remoteFragment = new MyWXRemoteFragment();
                remoteFragment.setTitleBar(customTitle);
            }
            fragmentList.add(localFragment);
            fragmentList.add(remoteFragment);
        }
    }

    @Override
    protected void onResume() {
        // Refreshed on every resume, so returning from the transfer list updates the icon.
        updateTransferIcon();
        super.onResume();
    }

    /**
     * Picks the "new" transfer drawable while AppSettings.isTransferImg() is true, and the plain
     * one otherwise.
     */
    private void updateTransferIcon() {
        if (AppSettings.isTransferImg()) {
            customTitle.rightImage.setImageResource(R.drawable.ic_transfer_cloud_new);
        } else {
            customTitle.rightImage.setImageResource(R.drawable.ic_transfer_cloud);
        }
    }

    /**
     * Each call adds another BottomShowView to the container and makes the container visible;
     * hideAfterSelectPopwindow only hides the container.
     */
    public void createAfterSelectPopwindow() {
        BottomShowView afterSelectPop = new BottomShowView(this, 1);
        popupContainer.addView(afterSelectPop);
        popupContainer.setVisibility(View.VISIBLE);
        afterSelectPop.setGridViewClickListener(new ProgressCallback() {

            @Override
            public void onProgress(int xuanze) {
                // Any choice first sets the remote fragment's mode to 0, before its action runs.
                remoteFragment.setMode(0);
                switch (xuanze) {
                    case 0:
                        final ArrayList selected = remoteFragment.adapter.getCheckedItems();
                        // An empty selection only shows a toast and starts no thread.
                        if (selected.size() == 0) {
                            ToastUtils.show("请选择文件");
                            break;
                        }
                        // Items are handled in order on a new thread. Those with a non-empty mime
                        // go to downloadFile; an empty mime posts message 2 instead; every item is
                        // unchecked afterwards. Example: three checked items where the second has
                        // mime "" give two downloads and one toast.
                        new Thread(new Runnable() {
                            @Override
                            public void run() {
                                for (int i = 0; i < selected.size(); i++) {
                                    if (!((FileItem) selected.get(i)).getMime().equals("")) {
                                        remoteFragment.downloadFile((FileItem) selected.get(i));
                                    } else {
                                        sendHandlerMessage(2);
                                    }
                                    ((FileItem) selected.get(i)).setChecked(false);
                                }
                            }
                        }).start();
                        break;
                    case 1:
                        // Deletion is handed entirely to the remote fragment.
                        remoteFragment.deleteSelected();
                        break;
                }
            }
        });
    }

    public void hideAfterSelectPopwindow() {
        // The null check lets this be called before initViews has assigned the container.
        if (popupContainer != null) {
            popupContainer.setVisibility(View.GONE);
        }
    }

}
