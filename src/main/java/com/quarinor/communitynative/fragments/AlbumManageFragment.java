/*
 * Lists image folders (buckets) as the first step of the picker, and tapping one replaces this
 * screen with AlbumPickFragment for that folder. On API 23+, initWorkers first checks storage
 * write permission; if it is granted, initWorkers loads the buckets from AlbumUtils into a
 * ListView adapter, and it always registers with EventBus. Later resumes, item taps and
 * UpdateImageListEvent all refresh the bucket list in place through updateImageList, so the
 * adapter keeps its original list object. The count, totalCount, isFromPostThread and isSupportGif
 * values are passed on to the pick screen.
 */
package com.quarinor.communitynative.fragments;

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

import com.quarinor.communitynative.R;
import com.quarinor.communitynative.adapters.ImageBucketAdapter;
import com.quarinor.communitynative.base.BaseFragment;
import com.quarinor.communitynative.events.UpdateImageListEvent;
import com.quarinor.communitynative.model.ImageBucket;
import com.quarinor.communitynative.utils.AlbumUtils;
import com.quarinor.communitynative.utils.CommonUtils;
import com.quarinor.communitynative.utils.FragmentUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public class AlbumManageFragment extends BaseFragment implements AdapterView.OnItemClickListener {

    public List<ImageBucket> mImageBucketList = new ArrayList<>();
    /**
     * Static, so one bitmap is shared by all instances and replaced each time initWorkers runs.
     */
    public static Bitmap sBitmap;
    ListView mListView;
    ImageBucketAdapter mImageBucketdapter;
    AlbumUtils mAlbumUtils;
    /**
     * Starts true and becomes false only on API 23+ when write permission is missing; in that case
     * the list and adapter are never set up.
     */
    boolean hasPermis = true;
    /**
     * The first onResume follows initWorkers, which has just loaded the buckets, so the refresh is
     * skipped once.
     */
    boolean isFirstLoad = true;
    boolean isLoadVideo = false;
    /**
     * The count argument is read once in initWorkers and forwarded unchanged to AlbumPickFragment.
     */
    private int count;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        View rootView = init(
                inflater.inflate(R.layout.fragment_album_manage_community, container, false));
        return rootView;
    }

    @Override
    protected void initViews(View rootView) {
        super.initViews(rootView);
        mListView = (ListView) rootView
                .findViewById(R.id.image_fold_list);

    }

    @Override
    protected void initWorkers() {
        super.initWorkers();
        mTitleTextView.setText(R.string.photo);
        mRightTextView.setText(R.string.cancel);
        mBackImageView.setVisibility(View.GONE);
        mRightTextView.setVisibility(View.VISIBLE);
        count = getArguments().getInt("count");
        sBitmap = BitmapFactory.decodeResource(getResources(),
                R.mipmap.icon_unchecked);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (getActivity()
                    .checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE)
                    != PackageManager.PERMISSION_GRANTED) {
                // Exits before the toast, but initWorkers keeps running, so the EventBus
                // registration below still happens.
                FragmentUtils.exitF(getActivity());
                CommonUtils.showToast(getActivity(), "请先获取访问存储权限");
                hasPermis = false;
            }
        }
        if (hasPermis) {
            mAlbumUtils = AlbumUtils.getInstance();
            mImageBucketList = mAlbumUtils.getImagesBucketList(false, isLoadVideo);
            mImageBucketdapter = new ImageBucketAdapter(getContext(), mImageBucketList);
            mListView.setDivider(null);
            mListView.setAdapter(mImageBucketdapter);
            mListView.setOnItemClickListener(this);
        }
        // Pairs with unregister in onDestroy; without it UpdateImageListEvent would not reach
        // onEventMainThread.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        if (!isFirstLoad) {
            updateImageList();
            //更新列表中封面
            mImageBucketdapter.notifyDataSetChanged();
        } else {
            isFirstLoad = false;
        }
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.tv_actionbar_right) {
            FragmentUtils.exitF(getActivity());
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Refreshes the buckets in place before the tapped bucket is read at this position.
        updateImageList();
        Bundle bundle = new Bundle();
        bundle.putString("bucketname", mImageBucketList.get(position).bucketName);
        // Any value other than LOADIMAGE makes AlbumPickFragment take its items from "imagelist"
        // rather than reloading every bucket.
        bundle.putInt("loadsituation", AlbumPickFragment.LOADALL);
        bundle.putInt("count", count);
        bundle.putInt("totalCount", getArguments().getInt("totalCount"));
        // The cast requires the bucket's list to be Serializable at runtime, or it throws
        // ClassCastException.
        bundle.putSerializable("imagelist",
                (Serializable) mImageBucketList.get(position).imageList);
        bundle.putBoolean("isFromPostThread",
                getArguments().getBoolean("isFromPostThread"));
        bundle.putBoolean("isSupportGif",
                getArguments().getBoolean("isSupportGif"));
        FragmentUtils.replaceF(getActivity(), R.id.rootView,
                AlbumManageFragment.this, new AlbumPickFragment(), bundle);
    }

    /**
     * Only loads that run after this call use the flag, so it must be set before initWorkers to
     * affect the first list.
     */
    public void setLoadVideoStatus(boolean isLoadVideo) {
        this.isLoadVideo = isLoadVideo;
    }

    /**
     * clear plus addAll keeps the same list instance the adapter holds; callers then call
     * notifyDataSetChanged to redraw.
     */
    public void updateImageList() {
        List<ImageBucket> list = mAlbumUtils.getImagesBucketList(true, isLoadVideo);
        mImageBucketList.clear();
        mImageBucketList.addAll(list);
    }

    /**
     * Without a threadMode, EventBus runs this on the thread that posted the event, whatever the
     * method name suggests.
     */
    @Subscribe
    public void onEventMainThread(UpdateImageListEvent event) {
        updateImageList();
        mImageBucketdapter.notifyDataSetChanged();
    }
}
