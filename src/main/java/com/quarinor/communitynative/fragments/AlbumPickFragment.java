/*
 * Grid picker that lets the user select up to count images, taken either from all buckets
 * (LOADIMAGE) or from the list passed as "imagelist". initWorkers reads the arguments, fills
 * mImageItemList and builds ImageGridAdapter over it. It then wires a callback: a changed
 * selection count updates the completion label, and a tapped cell opens ImageBrowseFragment with
 * the adapter's list. The label's alpha doubles as its enabled state, and a click on it posts
 * UploadPhotoPathsEvent with the selected items in sorted order. UpdatePhotoListEvent from other
 * screens makes it recount the items' isSelected flags and sync the adapter and label.
 */
package com.quarinor.communitynative.fragments;

import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.quarinor.communitynative.R;
import com.quarinor.communitynative.adapters.ImageGridAdapter;
import com.quarinor.communitynative.base.BaseFragment;
import com.quarinor.communitynative.events.UpdatePhotoListEvent;
import com.quarinor.communitynative.events.UploadPhotoPathsEvent;
import com.quarinor.communitynative.model.ImageBucket;
import com.quarinor.communitynative.model.ImageItem;
import com.quarinor.communitynative.presenters.interfaces.ILoadingView;
import com.quarinor.communitynative.utils.AlbumUtils;
import com.quarinor.communitynative.utils.FragmentUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public class AlbumPickFragment extends BaseFragment implements ILoadingView {

    /**
     * Values of the "loadsituation" argument; only LOADIMAGE is tested here, and every other value
     * uses the passed list.
     */
    public static final int LOADALL = 0;
    public static final int LOADIMAGE = 1;
    public static final int LOADVIDEO = 2;
    ImageGridAdapter mImageGriddapter;
    AlbumUtils mAlbumUtils;
    GridView mGridView;
    LinearLayout mUploadLl;
    List<ImageBucket> mImageBucketList = new ArrayList<>();
    List<ImageItem> mImageItemList = new ArrayList<>();
    boolean isSelectAll = false;
    /**
     * Replaced in initWorkers by the argument, which yields 0 (LOADALL) when the key is missing.
     */
    int mLoadSituation = LOADALL;
    private int count;
    private RelativeLayout mCompleteLayout;
    private TextView mCompleteTextView;
    private boolean isFromPostThread;
    /**
     * Passed to the adapter and forwarded to the browse and manage screens, together with count.
     */
    private int totalCount;
    private boolean isSupportGif;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        View rootView = init(
                inflater.inflate(R.layout.fragment_album_grid_community, container, false));
        return rootView;
    }

    @Override
    protected void initViews(View rootView) {
        super.initViews(rootView);
        mUploadLl = (LinearLayout) rootView.findViewById(R.id.ll_upload);
        mGridView = (GridView) rootView.findViewById(R.id.gridview);
        mCompleteLayout = (RelativeLayout) rootView.findViewById(R.id.rl_complete);
        mCompleteTextView = (TextView) rootView.findViewById(R.id.tv_complete);
        mUploadLl.setOnClickListener(this);
        mCompleteTextView.setOnClickListener(this);
    }

    @Override
    protected void initWorkers() {
        super.initWorkers();
        // Registered first, so UpdatePhotoListEvent reaches this fragment from setup until
        // onDestroy.
        EventBus.getDefault().register(this);
        mLeftAnotherTextView.setText(R.string.album);
        mLeftAnotherTextView.setVisibility(View.VISIBLE);
        mBackImageView.setVisibility(View.VISIBLE);
        // A fully transparent selector hides the GridView's default press highlight.
        mGridView.setSelector(new ColorDrawable(0));
        mAlbumUtils = AlbumUtils.getInstance();
        mUploadLl.setVisibility(View.GONE);
        Bundle bundle = getArguments();
        count = bundle.getInt("count");
        totalCount = bundle.getInt("totalCount");
        mLoadSituation = bundle.getInt("loadsituation");
        isFromPostThread = bundle.getBoolean("isFromPostThread");
        // Defaults to true when the caller did not pass the flag.
        isSupportGif = bundle.getBoolean("isSupportGif",true);
        if (mLoadSituation == LOADIMAGE) {
            // Loads every bucket and flattens them into mImageItemList, which is filled in place.
            mImageBucketList = mAlbumUtils.getImagesBucketList(false, false);
            setImageItemList(mImageBucketList);
        } else {
            // The bundle must hold a List of ImageItem under "imagelist"; this reference replaces
            // the empty list from the field initializer.
            mImageItemList = (List<ImageItem>) bundle.getSerializable("imagelist");
        }
        mTitleTextView.setText(R.string.album_photo);
        mRightTextView.setText(R.string.cancel);
        mRightTextView.setVisibility(View.VISIBLE);
        mCompleteLayout.setVisibility(View.VISIBLE);
        // The adapter receives the same list instance, so flag changes on items are seen by
        // getSelectedCount and getPhotoPaths.
        mImageGriddapter = new ImageGridAdapter(getContext(), mImageItemList, mLoadSituation, count,
                totalCount);
        // Starts at 0 selected with alpha 0.5, which onClick treats as disabled.
        mCompleteTextView.setText(String.format("完成0/%s", count));
        mCompleteTextView.setAlpha(0.5f);
        mImageGriddapter.setFromPostThread(isFromPostThread);
        mImageGriddapter.setSupportGif(isSupportGif);
        mImageGriddapter
                .setCallback(new ImageGridAdapter.ImageViewCallback() {
                    @Override
                    public void onListener(ImageItem imageItem) {

                    }

                    @Override
                    public void updateCount(int num) {
                        mCompleteTextView.setText(String.format("完成%s/%s", num, count));
                        mCompleteTextView.setAlpha(num > 0 ? 1f : 0.5f);
                    }

                    @Override
                    public void onListener(String path) {

                    }

                    @Override
                    public void onListener(int position) {
                        Bundle bundle = new Bundle();
                        bundle.putBoolean("frompick", true);
                        bundle.putInt("position", position);
                        bundle.putInt("count", count);
                        bundle.putInt("totalCount", totalCount);
                        bundle.putSerializable("list",
                                (ArrayList<ImageItem>) mImageGriddapter.getmImageItemList());
                        bundle.putBoolean("isFromPostThread", isFromPostThread);
                        bundle.putBoolean("isSupportGif", isSupportGif);
                        FragmentUtils.enterNewF(getActivity(), R.id.rootView,
                                AlbumPickFragment.this, new ImageBrowseFragment(), bundle);
                    }
                });
        mGridView.setAdapter(mImageGriddapter);
        mGridView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView absListView, int i) {
                // Any scroll state change clears isLoaded on every item.
                updateLoadOnly();
            }

            @Override
            public void onScroll(AbsListView absListView, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onClick(View v) {
        // The back arrow and the album link both return to the folder list, forwarding the limits
        // and flags.
        if (v.getId() == R.id.iv_back || v.getId() == R.id.tv_actionbar_left_another) {
            Bundle bundle = new Bundle();
            bundle.putInt("count", count);
            bundle.putBoolean("isFromPostThread", isFromPostThread);
            bundle.putInt("totalCount", totalCount);
            bundle.putBoolean("isSupportGif", isSupportGif);
            FragmentUtils.replaceF(getActivity(), R.id.rootView, AlbumPickFragment.this,
                    new AlbumManageFragment(), bundle);
        } else if (v.getId() == R.id.tv_actionbar_right) {
            FragmentUtils.exitF(getActivity());
        } else if (v.getId() == R.id.tv_complete) {
            // The exact float check works because this class only sets the alpha to 0.5f or 1f, so
            // 1f means at least one item is selected.
            if (mCompleteTextView.getAlpha() != 0.5f) {
                EventBus.getDefault().post(new UploadPhotoPathsEvent(getPhotoPaths()));
                FragmentUtils.exitF(getActivity());
            }
        }
    }

    /**
     * Fills the existing list in place, keeping bucket order and each bucket's item order.
     */
    private void setImageItemList(List<ImageBucket> list) {
        mImageItemList.clear();
        for (ImageBucket bucket : list) {
            mImageItemList.addAll(bucket.imageList);
        }
    }

    public void changeSelectAll() {
    }

    public void updateLoadOnly() {
        for (ImageItem item : mImageItemList) {
            item.isLoaded = false;
        }
    }

    /**
     * Clears loading and selection flags and resets the adapter's mFileLength to 0, but does not
     * notify the adapter.
     */
    public void updateImageState() {
        for (ImageItem item : mImageItemList) {
            item.isLoaded = false;
            item.isSelected = false;
        }
        mImageGriddapter.mFileLength = 0;
    }

    public ArrayList<String> getSelectedImages() {
        List<String> imageList = new ArrayList<>();
        // Returns the adapter's own selection list, so callers see later changes to it.
        return mImageGriddapter.mSelectedList;
    }

    @Subscribe
    public void onEventMainThread(UpdatePhotoListEvent event) {
        // Redraws first, then recounts from the items' flags so the adapter and the label agree
        // with selections made on another screen.
        mImageGriddapter.notifyDataSetChanged();
        int num = getSelectedCount();
        mImageGriddapter.setCurrentCount(num);
        mCompleteTextView.setText(String.format("完成%s/%s", num, count));
        mCompleteTextView.setAlpha(num > 0 ? 1f : 0.5f);
    }

    @Override
    public void onDestroy() {
        // Unregisters before super.onDestroy, so no event arrives while the fragment is being torn
        // down.
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    @Override
    public void showLoading(int level) {
        // loading and loaded come from BaseFragment; these methods only pass the ILoadingView
        // calls through to them.
        loading(level);
    }

    @Override
    public void updateLoadingTip(int type) {

    }

    @Override
    public void hideLoading() {
        loaded();
    }

    /**
     * Counts items with isSelected set; for example, 2 of 10 flagged gives 2.
     */
    private int getSelectedCount() {
        int num = 0;
        for (ImageItem item : mImageItemList) {
            if (item.isSelected) {
                num++;
            }
        }
        return num;
    }

    /**
     * Collections.sort needs ImageItem to implement Comparable, so the order comes from its
     * compareTo; an empty selection gives an empty list.
     */
    private List<ImageItem> getPhotoPaths() {
        List<ImageItem> list = new ArrayList<>();
        for (ImageItem item : mImageItemList) {
            if (item.isSelected) {
                list.add(item);
            }
        }
        Collections.sort(list);
        return list;
    }
}
