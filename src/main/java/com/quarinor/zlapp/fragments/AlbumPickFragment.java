/*
 * Shows a tickable grid of local images, either every bucket flattened into one list (all-photos
 * mode) or the single bucket list that AlbumManageFragment passes in its arguments. Each
 * ImageItem's isSelected flag and the adapter's selectedPaths map, selectedCount and selectedSize
 * are updated together by ImageSelectedEvent, by the select-all icon through updateSelection and
 * by clearSelection. A photo tap goes to selectImage, which in browse mode opens AlbumShowFragment
 * and otherwise returns the path as an enabled SettingEvent. The upload area posts
 * NamedTimestampEvent with the chosen paths and total size, then pops back to the root.
 */
package com.quarinor.zlapp.fragments;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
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
 * 列出本地所有图片
 */
public class AlbumPickFragment extends BaseFragment implements LoadingTipView {
    /**
     * Values of the "loadsituation" argument; an absent key reads as 0 from the Bundle, which
     * means MODE_BROWSE.
     */
    public static final int MODE_BROWSE = 0;
    public static final int MODE_ALL_PHOTOS = 1;
    /**
     * No branch tests MODE_PICK itself; a value of 2 gets the bucket-list setup in initData and
     * the non-browse branches of selectImage, onClick and cancelPick.
     */
    public static final int MODE_PICK = 2;
    LinearLayout uploadLayout;
    GridView gridView;
    List<ImageBucket> buckets = new ArrayList<>();
    List<ImageItem> images = new ArrayList<>();
    ImageGridAdapter imageAdapter;
    ImageBucketHelper imageStore;
    /**
     * Records which way the right icon toggled last; only onClick flips it, so selections reported
     * through ImageSelectedEvent leave it unchanged.
     */
    boolean allSelected = false;
    /**
     * Set once in initData and read by selectImage, onClick and cancelPick.
     */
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

        // Arguments are required: getArguments() is dereferenced at once, and outside all-photos
        // mode "imagelist" must be present because its size feeds the counter.
        Bundle args = getArguments();
        // loadSituation标识是从哪个模块跳到图片选择界面
        loadSituation = args.getInt("loadsituation");
        if (loadSituation == MODE_ALL_PHOTOS) {
            // Merges every bucket into images; uploadLayout is hidden in this mode, so the upload
            // branch of onClick cannot be reached from it.
            buckets = imageStore.loadBuckets(false, false);
            loadImages(buckets);
            uploadLayout.setVisibility(View.GONE);
            titleView.setText("所有照片");
        } else {
            // The argument list is used as-is, so the flags changed later apply to these same
            // ImageItem objects.
            images = (List<ImageItem>) args.getSerializable("imagelist");
            titleView.setText(args.getString("bucketname"));
            rightImageView.setImageResource(R.mipmap.icon_check);
            rightImageView.setVisibility(View.VISIBLE);
            // The counter starts at 0 out of the list size; later updates keep the selected/total
            // format.
            rightAnotherTextView.setText("0/" + images.size());
            rightAnotherTextView.setVisibility(View.VISIBLE);
            rightTextView.setText("   ");
            rightTextView.setVisibility(View.VISIBLE);
        }
        // Applied to the final images list, before the adapter is built with it.
        imageStore.prepareImages(images);

        // Handler for the adapter: what 0 shows the toast about the 1000-image limit, and other
        // codes do nothing.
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
                // Ignores the count argument and follows imageAdapter.selectedCount, so 6 of 6
                // shows all-checked and 5 of 6 the plain check.
                if (imageAdapter.selectedCount == images.size()) {
                    rightImageView.setImageResource(R.mipmap.icon_checkbox_all_checked);
                } else {
                    rightImageView.setImageResource(R.mipmap.icon_check);
                }
                rightAnotherTextView.setText(imageAdapter.selectedCount + "/" + images.size());
            }

            @Override
            public void onPhotoClicked(ImageItem image) {
                // The outcome of a photo tap depends on loadSituation inside selectImage.
                selectImage(image);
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
                // Each scroll state change clears isLoaded on all items; updateSelection is the
                // only method here that sets it back to true.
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
     * Browse mode pushes AlbumShowFragment with the image under "showimage". Every other mode
     * hands the path back in an enabled SettingEvent and pops this fragment, leaving args unused.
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


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_actionbar_left:
                if (loadSituation == MODE_BROWSE) {
                    // Cancelling in browse mode clears the selection state, then AlbumRefreshEvent
                    // makes AlbumManageFragment reload its bucket list.
                    clearSelection();
                    EventBus.getDefault().post(new AlbumRefreshEvent());
                } else {
                    // Outside browse mode cancellation is sent as a disabled SettingEvent, the
                    // counterpart of the enabled one that selectImage posts.
                    SettingEvent settingEvent = new SettingEvent();
                    settingEvent.setEnabled(false);
                    EventBus.getDefault().post(settingEvent);
                }
                FragmentStackUtils.goBack(getActivity());
                break;
            case R.id.ll_upload:
                FileLogger.verbose("AlbumPickFragment", imageAdapter.selectedSize + "  length.  ");

                // Each getSelectedPaths() call rebuilds the list from selectedPaths; an empty
                // selection only shows a toast and keeps the fragment open.
                if (getSelectedPaths().size() == 0 || getSelectedPaths() == null) {
                    DeviceUtils.showToast(getActivity(), "您当前未选中任何文件");
                } else {
                    showLoading(R.string.add_tasks);
                    // Posting comes before clearSelection, which empties selectedPaths and zeroes
                    // selectedSize; the posted list is a separate ArrayList and the size is read
                    // at this point, so the event keeps the values.
                    EventBus.getDefault().post(new NamedTimestampEvent(getSelectedPaths(),imageAdapter.selectedSize));

                    clearSelection();
                    hideLoading();
                    FragmentStackUtils.popToRootWithContainer(getActivity(), R.id.rootView);
                }
                break;
            case R.id.iv_right:
                if (imageAdapter != null && images != null) {
                    if (!allSelected) {
                        // updateSelection branches on this count, so it is set first. With 8
                        // images of which 2 are selected, it becomes 8, and updateSelection adds
                        // only the 6 missing paths and their lengths.
                        imageAdapter.selectedCount = images.size();
                        rightImageView.setImageResource(R.mipmap.icon_checkbox_all_checked);

                    } else {
                        // Zero makes updateSelection drop every path and reset selectedSize and
                        // each isSelected flag.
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
     * Clearing first means a second call replaces the list rather than appending to it; items
     * shared by two buckets still appear twice.
     */
    private void loadImages(List<ImageBucket> buckets) {
        images.clear();
        for (ImageBucket bucket : buckets) {
            images.addAll(bucket.imageList);
        }
    }

    public void updateSelection() {
        for (ImageItem item : images) {
            // Acts only at the extremes: a count equal to the size selects everything, 0 clears
            // everything, and a count in between changes no selection and only sets isLoaded.
            if (imageAdapter.selectedCount == images.size()) {
                if (!imageAdapter.selectedPaths.containsKey(item.sourcePath)) {
                    // The containsKey guard keeps already-selected files from being counted twice;
                    // File.length() gives 0 for a file that does not exist.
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
            // Runs for every item regardless of branch.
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
        // Resets the map and the byte total but not selectedCount.
        imageAdapter.selectedSize = 0;
        imageAdapter.selectedPaths.clear();
    }

    /**
     * Copies the map's values into a fresh list each time, in map iteration order.
     */
    public List<String> getSelectedPaths() {
        List<String> pathList = new ArrayList<>();
        for (Object object : imageAdapter.selectedPaths.values()) {
            pathList.add((String) object);
        }
        return pathList;
    }

    /**
     * Arrives on the main thread through EventBus; the item's own isSelected value says whether to
     * add or remove its path.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(ImageSelectedEvent event) {
        ImageItem image = event.getImage();
        if (image.isSelected) {
            // Counts change only when the map actually gains or loses the path, so a duplicate
            // event does not move selectedCount or selectedSize.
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
                imageAdapter.selectedCount--;
                // Subtracts the file's length as measured now, just as the add branch added it.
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
        // Pairs with the register call in initData.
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
     * The cancel path of the left action-bar text in onClick, offered to callers outside this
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
