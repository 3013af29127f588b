/*
 * Lists the local image buckets from ImageBucketHelper and opens AlbumPickFragment in browse mode
 * for the tapped bucket. A single buckets list is refilled in place by reloadBuckets, which runs
 * on each resume after the first, on every item tap and on AlbumRefreshEvent, each time followed
 * by notifyDataSetChanged. On API 23 and above without storage permission it goes back and skips
 * creating the store and the adapter.
 */
package com.quarinor.zlapp.fragments;

import android.Manifest;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.quarinor.cloud.soho.router.R;
import com.quarinor.zlapp.adapter.ImageBucketAdapter;
import com.quarinor.zlapp.base.BaseFragment;
import com.quarinor.zlapp.events.AlbumRefreshEvent;
import com.quarinor.zlapp.models.storage.ImageBucket;
import com.quarinor.zlapp.utils.ImageBucketHelper;
import com.quarinor.zlapp.utils.DeviceUtils;
import com.quarinor.zlapp.utils.FragmentStackUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 相册，展示本地所有文件夹
 */

public class AlbumManageFragment extends BaseFragment implements AdapterView.OnItemClickListener {

    /**
     * A static field, so every instance shares it; each initData decodes the bitmap again and
     * replaces it.
     */
    public static Bitmap uncheckedIcon;
    ListView folderList;
    public List<ImageBucket> buckets = new ArrayList<>();
    ImageBucketAdapter folderAdapter;
    ImageBucketHelper imageStore;
    boolean hasPermission = true;
    boolean firstResume = true;
    boolean showAll = true;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_album_manage, container, false);
        return initView(rootView);
    }

    @Override
    protected void bindViews(View rootView) {
        super.bindViews(rootView);
        folderList = (ListView) rootView.findViewById(R.id.image_fold_list);
    }

    @Override
    protected void initData() {
        super.initData();
        titleView.setText("相册");
        uncheckedIcon = BitmapFactory.decodeResource(getResources(), R.mipmap.icon_unchecked);
        // Runtime permission is checked only from API 23; below that this check is skipped.
        if (Build.VERSION.SDK_INT >= 23 && getActivity().checkSelfPermission(Manifest.permission
                .WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            FragmentStackUtils.goBack(getActivity());
            DeviceUtils.showToast(getActivity(), "请先获取访问存储权限");
            hasPermission = false;
        }
        // When permission is missing, imageStore and folderAdapter stay null.
        if (hasPermission) {
            imageStore = ImageBucketHelper.getInstance(getContext());
            buckets = imageStore.loadBuckets(false, showAll);
            folderAdapter = new ImageBucketAdapter(getContext(), buckets);
            folderList.setDivider(null);
            folderList.setAdapter(folderAdapter);
            folderList.setOnItemClickListener(this);
        }
        // Registration happens whether or not permission was granted, matching the unconditional
        // unregister in onDestroy.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        // The first resume only clears the flag and keeps the list loaded in initData; each later
        // resume reloads it from the store.
        if (!firstResume) {
            reloadBuckets();
            folderAdapter.notifyDataSetChanged();
        } else {
            firstResume = false;
        }
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_back:
                FragmentStackUtils.goBack(getActivity());
                break;
            default:
                break;
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }


    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Reads the tapped bucket, then reloads, so the bundle gets that bucket's current contents.
        ImageBucket tapped = buckets.get(position);
        reloadBuckets();
        folderAdapter.notifyDataSetChanged();
        // Positions can shift after the reload, so the bucket is looked up again by name. The
        // first match wins, and with no match or a null name the pre-reload object is kept.
        // Example: "Camera" tapped at position 2 and moved to position 1 after the reload is still
        // found.
        for (ImageBucket b : buckets) {
            if (b.bucketName != null && b.bucketName.equals(tapped.bucketName)) {
                tapped = b;
                break;
            }
        }
        Bundle args = new Bundle();
        args.putString("bucketname", tapped.bucketName);
        args.putInt("loadsituation", AlbumPickFragment.MODE_BROWSE);
        // The cast requires the image list's runtime class to be Serializable.
        args.putSerializable("imagelist", (Serializable) tapped.imageList);
        FragmentStackUtils.pushFragment(getActivity(), R.id.rootView, this, new AlbumPickFragment(), args);
    }

    /**
     * Takes effect only on the next load: initData reads it once, and reloadBuckets reads it on
     * each call.
     */
    public void setShowAll(boolean showAll) {
        this.showAll = showAll;
    }

    public void reloadBuckets() {
        List<ImageBucket> buckets = imageStore.loadBuckets(true, showAll);
        // Refills the existing list in place instead of assigning a new one, so the object that
        // was passed to ImageBucketAdapter is the one that changes.
        this.buckets.clear();
        this.buckets.addAll(buckets);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(AlbumRefreshEvent event) {
        reloadBuckets();
        folderAdapter.notifyDataSetChanged();
    }
}
