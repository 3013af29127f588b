/*
 * Shows a grid of local images that the user can tick, either across every bucket that
 * ImageBucketHelper loads (all-photos mode) or within the one bucket list passed in the fragment
 * arguments. Selection state is kept in four places that move together: each ImageItem's
 * isSelected flag, plus the adapter's selectedPaths map, selectedCount and selectedSize byte
 * total. ImageSelectedEvent items arriving on the main thread add or remove single paths. The
 * right icon toggles select-all through updateSelection, and the upload area posts
 * NamedTimestampEvent with the chosen paths. In all-photos mode a photo tap posts ImageUploadEvent
 * and leaves, and cancelling posts AlbumRefreshEvent or a disabled SettingEvent depending on mode.
 */
package com.quarinor.zlapp.fragments;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.LinearLayout;

import com.quarinor.cloud.soho.router.R;
import com.quarinor.zlapp.adapter.ImageGridAdapter;
import com.quarinor.zlapp.base.BaseFragment;
import com.quarinor.zlapp.events.ImageSelectedEvent;
import com.quarinor.zlapp.events.NamedTimestampEvent;
import com.quarinor.zlapp.events.SettingEvent;
import com.quarinor.zlapp.events.AlbumRefreshEvent;
import com.quarinor.zlapp.events.ImageUploadEvent;
import com.quarinor.zlapp.presenter.view.LoadingTipView;
import com.quarinor.zlapp.models.storage.ImageBucket;
import com.quarinor.zlapp.models.storage.ImageItem;
import com.quarinor.zlapp.utils.FileLogger;
import com.quarinor.zlapp.utils.ImageBucketHelper;
import com.quarinor.zlapp.utils.DeviceUtils;
import com.quarinor.zlapp.utils.FragmentStackUtils;
import com.quarinor.zlapp.views.ToastUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 从本地相册选择图片
 */
public class AlbumChooseFragment extends BaseFragment implements LoadingTipView {
    /**
     * Values read from the "loadsituation" argument; Bundle.getInt returns 0 when the key is
     * absent, so a missing argument behaves as MODE_BROWSE.
     */
    public static final int MODE_BROWSE = 0;
    public static final int MODE_ALL_PHOTOS = 1;
    /**
     * MODE_PICK is never compared by name: initData only tests for MODE_ALL_PHOTOS and the other
     * branches only for MODE_BROWSE, so 2, like any other value, takes the non-browse,
     * non-all-photos paths.
     */
    public static final int MODE_PICK = 2;
    LinearLayout uploadLayout;
    GridView gridView;
    /**
     * Filled only in all-photos mode; in the other modes images comes straight from the arguments
     * and buckets stays empty.
     */
    List<ImageBucket> buckets = new ArrayList<>();
    List<ImageItem> images = new ArrayList<>();
    ImageGridAdapter imageAdapter;
    ImageBucketHelper imageStore;
    /**
     * Direction of the next tap on the right icon; it is flipped only in onClick, not when
     * ImageSelectedEvent changes the count.
     */
    boolean allSelected = false;
    int loadSituation = 0;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_album_grid, container, false);
        return initView(rootView);
    }

    @Override
    protected void bindViews(View rootView) {
        super.bindViews(rootView);
        uploadLayout = (LinearLayout) rootView.findViewById(R.id.ll_upload);
        gridView = (GridView) rootView.findViewById(R.id.gridview);
        uploadLayout.setOnClickListener(this);
    }

    @Override
    protected void initData() {
        super.initData();
        EventBus.getDefault().register(this);
        leftTextView.setText("取消");
        leftTextView.setVisibility(View.VISIBLE);
        backButton.setVisibility(View.GONE);
        gridView.setSelector(new ColorDrawable(Color.TRANSPARENT));    // 设置选中背景为透明
        imageStore = ImageBucketHelper.getInstance(getContext());

        // getArguments() must be non-null here, and outside all-photos mode "imagelist" must hold
        // a list, because images.size() is read a few lines below.
        Bundle args = getArguments();
        // loadSituation标识是从哪个模块跳到图片选择界面
        loadSituation = args.getInt("loadsituation");
        if (loadSituation == MODE_ALL_PHOTOS) {
            // Flattens every bucket into images, so the grid shows all buckets' items in bucket
            // order.
            buckets = imageStore.loadBuckets(false, false);
            loadImages(buckets);
            uploadLayout.setVisibility(View.GONE);
            titleView.setText(R.string.all_photo);
            rightTextView.setText(R.string.complete);
        } else {
            // The deserialized list becomes images itself, so the flags set later by
            // updateSelection and clearSelection land on these ImageItem objects.
            images = (List<ImageItem>) args.getSerializable("imagelist");
            titleView.setText(args.getString("bucketname"));
            rightImageView.setImageResource(R.mipmap.icon_check);
            rightImageView.setVisibility(View.VISIBLE);
            rightAnotherTextView.setText("0/" + images.size());
            rightAnotherTextView.setVisibility(View.VISIBLE);
            rightTextView.setText("   ");
            rightTextView.setVisibility(View.VISIBLE);
        }
        // Runs on whichever list the branch above produced, before the adapter is given that same
        // list.
        imageStore.prepareImages(images);

        // The adapter receives this Handler; a message with what 0 shows the 1000-image limit
        // toast, and every other value is ignored.
        imageAdapter = new ImageGridAdapter(getContext(), images, new Handler() {
            @Override
            public void handleMessage(Message msg) {
                switch (msg.what) {
                    case 0:
                        ToastUtil.show(getActivity(), "最多选择1000张图片", 0);
                        break;
                    default:
                        break;

                }
            }
        }, loadSituation);
        imageAdapter.setSelectionListener(new ImageGridAdapter.ImageSelectionListener() {
            @Override
            public void onSelectedCountChanged(int count) {
                // Reads the adapter's selectedCount rather than the count argument; with 4 images,
                // selectedCount 4 sets the all-checked icon and 3 restores the plain check.
                if (imageAdapter.selectedCount == images.size()) {
                    rightImageView.setImageResource(R.mipmap.icon_checkbox_all_checked);
                } else {
                    rightImageView.setImageResource(R.mipmap.icon_check);
                }
                rightAnotherTextView.setText(imageAdapter.selectedCount + "/" + images.size());
            }

            @Override
            public void onPhotoClicked(ImageItem image) {
                // uploadImage acts only in MODE_ALL_PHOTOS, so in the other modes tapping a photo
                // does nothing through this listener.
                uploadImage(image);
            }

            @Override
            public void onPathSelected(String path) {

            }
        });
        gridView.setAdapter(imageAdapter);
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            }
        });
        gridView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                // Any scroll state change, including the return to idle, clears isLoaded on every
                // item.
                markUnloaded();
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int
                    totalItemCount) {

            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
    }


    /**
     * Browse mode opens AlbumShowFragment for the image; every other mode posts an enabled
     * SettingEvent carrying the path and pops this fragment.
     */
    public void selectImage(ImageItem image) {
        Bundle args = new Bundle();
        if (loadSituation == MODE_BROWSE) {
            args.putSerializable("showimage", image);
            FragmentStackUtils.pushFragment(getActivity(), R.id.rootView, this, new AlbumShowFragment(), args);
        } else {
            SettingEvent settingEvent = new SettingEvent();
            settingEvent.setEnabled(true);
            settingEvent.setText(image.sourcePath);
            EventBus.getDefault().post(settingEvent);
            FragmentStackUtils.goBack(getActivity());
        }

    }

    /**
     * Posts the tapped image's path as ImageUploadEvent and pops back; outside all-photos mode it
     * returns without effect.
     */
    private void uploadImage(ImageItem image) {
        if (loadSituation == MODE_ALL_PHOTOS) {
            Log.d("dev: ", "uploadimage");
            EventBus.getDefault().post(new ImageUploadEvent(image.sourcePath));
            FragmentStackUtils.goBack(getActivity());
        }
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_actionbar_left:
                if (loadSituation == MODE_BROWSE) {
                    // Browse mode resets the item flags and adapter totals before posting
                    // AlbumRefreshEvent, which AlbumManageFragment answers by reloading its
                    // buckets.
                    clearSelection();
                    EventBus.getDefault().post(new AlbumRefreshEvent());
                } else {
                    // Non-browse modes report cancellation as a disabled SettingEvent, the
                    // counterpart of the enabled one that selectImage posts.
                    SettingEvent settingEvent = new SettingEvent();
                    settingEvent.setEnabled(false);
                    EventBus.getDefault().post(settingEvent);
                }
                FragmentStackUtils.goBack(getActivity());
                break;
            case R.id.ll_upload:
                FileLogger.verbose("AlbumPickFragment", imageAdapter.selectedSize + "  length.  ");

                // getSelectedPaths builds a new list from selectedPaths on each call; with nothing
                // selected a toast is shown and the fragment stays open.
                if (getSelectedPaths().size() == 0 || getSelectedPaths() == null) {
                    DeviceUtils.showToast(getActivity(), "您当前未选中任何文件");
                } else {
                    showLoading(R.string.add_tasks);
                    // The event must be posted before clearSelection: the path list is a separate
                    // copy and selectedSize is read now, whereas afterwards the map is empty and
                    // the size is 0.
                    EventBus.getDefault().post(new NamedTimestampEvent(getSelectedPaths(),imageAdapter.selectedSize));

                    clearSelection();
                    hideLoading();
                    FragmentStackUtils.popToRootWithContainer(getActivity(), R.id.rootView);
                }
                break;
            case R.id.iv_right:
                if (imageAdapter != null && images != null) {
                    if (!allSelected) {
                        // The target count is set first because updateSelection branches on it:
                        // with 10 images and 3 already selected, selectedCount becomes 10 and
                        // updateSelection adds the other 7 paths and their byte lengths, leaving
                        // the 3 untouched so their sizes are not counted twice.
                        imageAdapter.selectedCount = images.size();
                        rightImageView.setImageResource(R.mipmap.icon_checkbox_all_checked);

                    } else {
                        // A count of 0 makes updateSelection clear every flag, the map and
                        // selectedSize.
                        imageAdapter.selectedCount = 0;
                        rightImageView.setImageResource(R.mipmap.icon_check);
                    }
                    rightAnotherTextView.setText(imageAdapter.selectedCount + "/" + images.size());
                    updateSelection();
                    imageAdapter.notifyDataSetChanged();
                    allSelected = !allSelected;
                }
                break;
            default:
                break;
        }
    }

    /**
     * Clears images before appending, so repeated calls do not stack items; an item listed in two
     * buckets appears twice.
     */
    private void loadImages(List<ImageBucket> buckets) {
        images.clear();
        for (ImageBucket bucket : buckets) {
            images.addAll(bucket.imageList);
        }
    }

    public void updateSelection() {
        for (ImageItem item : images) {
            // Only the two extremes change the selection: a selectedCount equal to the list size
            // selects all, 0 deselects all, and any count in between leaves isSelected and the
            // totals as they are.
            if (imageAdapter.selectedCount == images.size()) {
                if (!imageAdapter.selectedPaths.containsKey(item.sourcePath)) {
                    // File.length() returns 0 for a missing file, so such an entry adds nothing to
                    // selectedSize.
                    imageAdapter.selectedSize += new File(item.sourcePath).length();
                    imageAdapter.selectedPaths.put(item.sourcePath, item.sourcePath);
                }
                item.isSelected = true;
            } else {
                if (imageAdapter.selectedCount == 0) {
                    imageAdapter.selectedSize = 0;
                    imageAdapter.selectedPaths.clear();
                    item.isSelected = false;
                }
            }
            // Every item is marked loaded whichever branch ran, reversing markUnloaded.
            item.isLoaded = true;
        }
        FileLogger.verbose("ImageGridAdapter", "size: " + images.size());
    }


    public void markUnloaded() {
        for (ImageItem item : images) {
            item.isLoaded = false;
        }
    }

    public void clearSelection() {
        for (ImageItem item : images) {
            item.isLoaded = false;
            item.isSelected = false;
        }
        // Only the map, the byte total and the per-item flags are reset here; selectedCount keeps
        // its value.
        imageAdapter.selectedSize = 0;
        imageAdapter.selectedPaths.clear();
    }

    /**
     * Returns a new list of the map's values in the map's iteration order, empty when nothing is
     * selected.
     */
    public List<String> getSelectedPaths() {
        List<String> pathList = new ArrayList<>();
        for (Object object : imageAdapter.selectedPaths.values()) {
            pathList.add((String) object);
        }
        return pathList;
    }

    /**
     * EventBus delivers this on the main thread; the image's isSelected flag decides whether its
     * path is added or removed.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(ImageSelectedEvent event) {
        ImageItem image = event.getImage();
        if (image.isSelected) {
            // The map guard turns repeated events for one path into no-ops. Example: selecting a
            // 2048-byte file raises selectedCount by 1 and selectedSize by 2048, and a second
            // identical event changes neither.
            if (!imageAdapter.selectedPaths.containsValue(image.sourcePath)) {
                imageAdapter.selectedPaths.put(image.sourcePath, image.sourcePath);
                imageAdapter.selectedCount++;
                imageAdapter.selectedSize += new File(image.sourcePath).length();
                rightAnotherTextView.setText(imageAdapter.selectedCount + "/" + images.size());
                if (imageAdapter.selectedCount == images.size()) {
                    rightImageView.setImageResource(R.mipmap.icon_checkbox_all_checked);
                }
                imageAdapter.notifyDataSetChanged();
            }
        } else {
            if (imageAdapter.selectedPaths.containsValue(image.sourcePath)) {
                imageAdapter.selectedPaths.remove(image.sourcePath);
                // Removal subtracts the file's current length, mirroring the addition above.
                imageAdapter.selectedCount--;
                imageAdapter.selectedSize -= new File(image.sourcePath).length();
                rightAnotherTextView.setText(imageAdapter.selectedCount + "/" + images.size());
                if (imageAdapter.selectedCount < images.size()) {
                    rightImageView.setImageResource(R.mipmap.icon_check);
                }
                imageAdapter.notifyDataSetChanged();
            }
        }

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Ends the subscription made in initData, so events stop reaching this fragment once it is
        // destroyed.
        EventBus.getDefault().unregister(this);
    }

    @Override
    public void showLoading(int messageId) {
        showDialog(messageId);
    }

    @Override
    public void updateLoadingTip(int message) {

    }

    @Override
    public void hideLoading() {
        dismissDialog();
    }

    /**
     * Runs the same cancel path as the left action-bar text in onClick, for callers outside this
     * fragment.
     */
    public void cancelPick() {
        if (loadSituation == MODE_BROWSE) {
            clearSelection();
            EventBus.getDefault().post(new AlbumRefreshEvent());
        } else {
            SettingEvent settingEvent = new SettingEvent();
            settingEvent.setEnabled(false);
            EventBus.getDefault().post(settingEvent);
        }
        FragmentStackUtils.goBack(getActivity());
    }
}
