/*
 * Shows a grid of images for picking up to a set number. In MODE_LOCAL the items come from every
 * bucket ImageBucketHelper returns; in any other mode they come from the serialized "imagelist"
 * argument. ImageGridAdapter2 shares the same ImageItem objects and marks them selected. Counts
 * reach the "完成n/limit" button through the adapter listener and through PhotoSelectionChangedEvent
 * on EventBus. The complete button posts the sorted selected items as an ImageItemListEvent and
 * goes back. The EventBus registration made in initData is undone in onDestroy.
 */
package com.quarinor.zlapp.fragments;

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

import com.quarinor.cloud.soho.router.R;
import com.quarinor.zlapp.adapter.ImageGridAdapter2;
import com.quarinor.zlapp.base.BaseFragment;
import com.quarinor.zlapp.events.ImageItemListEvent;
import com.quarinor.zlapp.events.PhotoSelectionChangedEvent;
import com.quarinor.zlapp.presenter.view.LoadingView;
import com.quarinor.zlapp.models.storage.ImageBucket;
import com.quarinor.zlapp.models.storage.ImageItem;
import com.quarinor.zlapp.utils.ImageBucketHelper;
import com.quarinor.zlapp.utils.FragmentStackUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class PhotosChooseFragment extends BaseFragment implements LoadingView {
    /**
     * Bundle.getInt returns 0 for a missing key, so a caller that omits "loadsituation" gets
     * MODE_NONE and the argument-list path.
     */
    public static final int MODE_NONE = 0;
    public static final int MODE_LOCAL = 1;
    public static final int MODE_CLOUD = 2;

    LinearLayout uploadLayout;
    GridView gridView;

    ImageGridAdapter2 adapter;
    ImageBucketHelper imageManager;
    private RelativeLayout completeLayout;
    private TextView completeText;

    List<ImageBucket> bucketList = new ArrayList<>();
    List<ImageItem> imageItems = new ArrayList<>();

    private int totalSelectable; //允许选择的图片总数
    /**
     * Read from "totalCount" and only handed to the adapter.
     */
    private int totalCount;
    boolean isLoadingFinished = false;
    /**
     * Chooses the image source in initData and is passed on to the adapter.
     */
    int loadSituation = MODE_NONE;//adapter加载模式

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle
            savedInstanceState) {
        return initView(inflater.inflate(R.layout.fragment_album_grid_community, container, false));
    }

    @Override
    protected void bindViews(View rootView) {
        super.bindViews(rootView);
        uploadLayout = (LinearLayout) rootView.findViewById(R.id.ll_upload);
        gridView = (GridView) rootView.findViewById(R.id.gridview);
        completeLayout = (RelativeLayout) rootView.findViewById(R.id.rl_complete);
        completeText = (TextView) rootView.findViewById(R.id.tv_complete);
        uploadLayout.setOnClickListener(this);
        completeText.setOnClickListener(this);
    }

    @Override
    protected void initData() {
        super.initData();
        EventBus.getDefault().register(this);
        backButton.setVisibility(View.VISIBLE);
        gridView.setSelector(new ColorDrawable(0));//点击不要默认背景
        imageManager = ImageBucketHelper.getInstance(getContext());
        uploadLayout.setVisibility(View.GONE);
        // getArguments must be non-null here; every value below is read from it.
        Bundle arg = getArguments();
        totalSelectable = arg.getInt("count");
        totalCount = arg.getInt("totalCount");
        loadSituation = arg.getInt("loadsituation");
        if (loadSituation == MODE_LOCAL) {
            // Replaces the initial empty list, then loadImagesFromBuckets flattens it into
            // imageItems.
            bucketList = imageManager.getImageBuckets(false, false);
            loadImagesFromBuckets(bucketList);
        } else {
            // Unchecked cast; a non-local caller must supply "imagelist" or the adapter receives
            // null.
            imageItems = (List<ImageItem>) arg.getSerializable("imagelist");
        }
        titleView.setText("所有照片");
        rightTextView.setText(R.string.cancel);
        rightTextView.setVisibility(View.VISIBLE);
        completeLayout.setVisibility(View.VISIBLE);
        // The helper and the adapter are given the same list instance, so selection flags set
        // through either are visible here.
        imageManager.initImageItems(imageItems);
        adapter = new ImageGridAdapter2(getContext(), imageItems, loadSituation, totalSelectable, totalCount);
        completeText.setAlpha(0.5f);
        // With a limit of 9 the button starts as "完成0/9" at half opacity.
        completeText.setText(String.format("完成%s/%s", 0, totalSelectable));
        adapter.setListener(new ImageGridAdapter2.ImageGridListener() {
            @Override
            public void onPhotoClick(int clickTime) {

            }

            @Override
            public void onPathSelected(String path) {

            }

            @Override
            public void onImageSelected(ImageItem item) {

            }

            @Override
            public void onSelectionChanged(int selectedCount) {
                completeText.setText(String.format("完成%s/%s", selectedCount, totalSelectable));
                // Opacity is visual only; onClick posts the event even when nothing is selected.
                completeText.setAlpha(selectedCount > 0 ? 1f : 0.5f);
            }
        });
        gridView.setAdapter(adapter);
        // 监听GridView的滚动状态
        gridView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                // Every scroll-state change (start, fling, idle) clears isLoaded on all items.
                resetLoadedFlags();
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.iv_back) {
            FragmentStackUtils.goBack(getActivity());
        } else if (v.getId() == R.id.tv_actionbar_right) {
            FragmentStackUtils.goBack(getActivity());
        } else if (v.getId() == R.id.tv_complete) {
            // Posted before goBack, so subscribers get the selection while this fragment is being
            // popped.
            EventBus.getDefault().post(new ImageItemListEvent(getSelectedItems()));
            FragmentStackUtils.goBack(getActivity());
        }
    }

    /**
     * 将所有的图片添加到imageItems中
     */
    private void loadImagesFromBuckets(List<ImageBucket> buckets) {
        // Clears first so repeated calls do not duplicate; items keep bucket order, and an item in
        // two buckets appears twice.
        imageItems.clear();
        for (ImageBucket bucket : buckets) {
            imageItems.addAll(bucket.imageList);
        }
    }


    public void onSelectionCleared() {
    }

    public void resetLoadedFlags() {
        for (ImageItem item : imageItems) {
            item.isLoaded = false;
        }
    }

    /**
     * 清空已选数据
     */
    public void clearSelection() {
        // Resets both flags on each item and the adapter's last click time; it doesn't refresh the
        // grid itself.
        for (ImageItem item : imageItems) {
            item.isLoaded = false;
            item.isSelected = false;
        }
        adapter.lastClickTime = 0;
    }

    public ArrayList<String> getSelectedPaths() {
        ArrayList<String> result = new ArrayList<>();
        // Returns the adapter's own selectedPaths list, so changes by the caller affect the
        // adapter.
        return adapter.selectedPaths;
    }

    @SuppressWarnings("unused")
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(PhotoSelectionChangedEvent e) {
        adapter.notifyDataSetChanged();
        int selected = countSelected();
        adapter.setSelectedCount(selected);
        completeText.setText(String.format("完成%s/%s", selected, totalSelectable));
        completeText.setAlpha(selected > 0 ? 1f : 0.5f);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    @Override
    public void showLoading(int size) {
        // Loading callbacks map onto the base fragment's dialog; updateLoadingTip does nothing.
        showDialog(size);
    }

    @Override
    public void updateLoadingTip(int position) {
    }

    @Override
    public void hideLoading() {
        dismissDialog();
    }

    /**
     * 返回选中的图片数量
     */
    private int countSelected() {
        int count = 0;
        for (ImageItem item : imageItems) {
            if (item.isSelected) {
                count++;
            }
        }
        return count;
    }

    /**
     * 返回所有选中的图片
     */
    private List<ImageItem> getSelectedItems() {
        List<ImageItem> list = new ArrayList<>();
        for (ImageItem item : imageItems) {
            if (item.isSelected) {
                list.add(item);
            }
        }
        // Sorting uses ImageItem's natural ordering, so ImageItem must be Comparable.
        Collections.sort(list);
        return list;
    }
}
