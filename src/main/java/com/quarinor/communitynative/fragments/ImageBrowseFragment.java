/*
 * Shows a swipeable full-screen image pager in one of two modes, chosen by the "frompick"
 * argument. In pick mode it pages over ImageItem objects and lets the user select up to count
 * images, numbering them in selection order. When done, it posts the selected items in an
 * UploadPhotoPathsEvent. In browse mode it pages over plain path strings and offers a "more"
 * button that saves the current image to external storage. The fragment registers on EventBus in
 * initWorkers and unregisters in onDestroy, and it closes itself on an ExitCurrentPageEvent.
 */
package com.quarinor.communitynative.fragments;

import android.os.Bundle;
import android.os.Environment;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.quarinor.communitynative.R;
import com.quarinor.communitynative.adapters.ImageBrowsePagerAdapter;
import com.quarinor.communitynative.adapters.ImagePickPagerAdapter;
import com.quarinor.communitynative.base.BaseFragment;
import com.quarinor.communitynative.events.ExitCurrentPageEvent;
import com.quarinor.communitynative.events.UpdatePhotoListEvent;
import com.quarinor.communitynative.events.UploadPhotoPathsEvent;
import com.quarinor.communitynative.model.ImageItem;
import com.quarinor.communitynative.utils.CommonUtils;
import com.quarinor.communitynative.utils.FragmentUtils;
import com.quarinor.communitynative.utils.ImageUtil;
import com.quarinor.communitynative.views.ClickDialog;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public class ImageBrowseFragment extends BaseFragment implements
        ImagePickPagerAdapter.OnPhotoClickListener {
    private ViewPager mViewPager;
    private ImagePickPagerAdapter mImagePickPagerAdapter;
    private TextView mChooseTextView, mCompleteTextView;
    /**
     * Number of items currently marked isSelected; selected items carry count values
     * 1..currentCount in the order they were picked.
     */
    private int currentCount = 0;
    private RelativeLayout mCompleteLayout, mActionBar;
    private ImageView mBackImage, mChooseImage, mMoreImage;
    /**
     * Read once from the arguments; decides which adapter, controls and click branches are live
     * for the fragment's lifetime.
     */
    private boolean isFromPick;
    /**
     * Tracks whether the action bar and completion bar are visible, toggled by onPhotoClick.
     */
    private boolean showBar = true;
    private ImageBrowsePagerAdapter mImageBrowsePagerAdapter;
    private List<String> mImagePaths;
    private List<ImageItem> mImageItemList;
    /**
     * Maximum number of images that may be selected in this session; the completion label shows
     * currentCount/count.
     */
    private int count;
    private int totalCount;
    private int position;
    private boolean isFromPostThread;
    private boolean isSupportGif;
    /**
     * Created lazily on the first save request and reused afterwards.
     */
    private ClickDialog clickDialog;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        return init(inflater.inflate(R.layout.fragment_photo_browse, container,
                false));
    }

    @Override
    protected void initViews(View v) {
        super.initViews(v);
        mViewPager = (ViewPager) v.findViewById(R.id.vp_image);
        mBackImage = (ImageView) v.findViewById(R.id.iv_back);
        mChooseImage = (ImageView) v.findViewById(R.id.iv_chooose);
        mChooseTextView = (TextView) v.findViewById(R.id.tv_choose);
        mCompleteTextView = (TextView) v.findViewById(R.id.tv_complete);
        mCompleteLayout = (RelativeLayout) v.findViewById(R.id.rl_complete);
        mActionBar = (RelativeLayout) v.findViewById(R.id.actionbar);
        mMoreImage = (ImageView) v.findViewById(R.id.iv_more);
    }

    @Override
    @SuppressWarnings("unchecked")
    protected void initWorkers() {
        super.initWorkers();
        // Must be matched by the unregister in onDestroy, or the bus keeps a reference to this
        // fragment.
        EventBus.getDefault().register(this);
        Bundle bundle = getArguments();
        // A missing key reads as false, so the fragment falls back to browse mode.
        isFromPick = bundle.getBoolean("frompick");
        position = bundle.getInt("position");
        isFromPostThread = bundle.getBoolean("isFromPostThread");
        // Unlike the other flags, this one defaults to true, so GIFs are accepted unless the
        // caller opts out.
        isSupportGif = bundle.getBoolean("isSupportGif", true);
        if (isFromPick) {
            // The same "list" key holds ImageItem objects in pick mode and path strings in browse
            // mode.
            mImageItemList = (List<ImageItem>) bundle.getSerializable("list");
            mImagePickPagerAdapter = new ImagePickPagerAdapter(mImageItemList,
                    getContext());
            mImagePickPagerAdapter.setOnPhotoClickListener(this);
            count = bundle.getInt("count");
            totalCount = bundle.getInt("totalCount");
            mViewPager.setAdapter(mImagePickPagerAdapter);
            mViewPager.setCurrentItem(position);
            mChooseImage.setOnClickListener(this);
            mChooseTextView.setOnClickListener(this);
            mCompleteTextView.setOnClickListener(this);
            // Counts items that arrive already selected so numbering continues from them, e.g. two
            // preselected items make the next pick number 3.
            for (ImageItem item : mImageItemList) {
                if (item.isSelected) {
                    currentCount++;
                }
            }
            mCompleteTextView.setText(String.format("完成%s/%s", currentCount,
                    count));
            // The half alpha also acts as the disabled flag that the tv_complete branch of onClick
            // checks.
            mCompleteTextView.setAlpha(currentCount > 0 ? 1 : 0.5f);
            // position must be a valid index into the list, or get throws.
            if (mImageItemList.get(position).isSelected) {
                mChooseImage.setVisibility(View.GONE);
                mChooseTextView.setVisibility(View.VISIBLE);
                mChooseTextView.setText("" + mImageItemList.get(position).count);
            } else {
                mChooseImage.setVisibility(View.VISIBLE);
                mChooseTextView.setVisibility(View.GONE);
            }
        } else {
            mActionBar.setBackgroundColor(getResources().getColor(
                    R.color.real_black));
            mBackImage.setVisibility(View.GONE);
            mChooseImage.setVisibility(View.GONE);
            mCompleteLayout.setVisibility(View.GONE);
            mChooseImage.setVisibility(View.GONE);
            mMoreImage.setVisibility(View.VISIBLE);
            mImagePaths = (List<String>) bundle.getSerializable("list");
            mImageBrowsePagerAdapter = new ImageBrowsePagerAdapter(mImagePaths,
                    getContext(), bundle.getBoolean("isAvatar", false));
            mViewPager.setAdapter(mImageBrowsePagerAdapter);
            mViewPager.setCurrentItem(position);
            // Browse mode moves the pager below the solid black action bar instead of under it.
            RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) mViewPager
                    .getLayoutParams();
            lp.addRule(RelativeLayout.BELOW, R.id.actionbar);
            mViewPager.setLayoutParams(lp);
        }
        // Set in both modes, but the button is only made visible in browse mode.
        mMoreImage.setOnClickListener(this);
        mViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageSelected(int position) {
                // Browse mode has no choose controls, and mImageItemList is null there.
                if (isFromPick) {
                    if (mImageItemList.get(position).isSelected) {
                        mChooseImage.setVisibility(View.GONE);
                        mChooseTextView.setVisibility(View.VISIBLE);
                        mChooseTextView.setText(""
                                + mImageItemList.get(position).count);
                    } else {
                        mChooseImage.setVisibility(View.VISIBLE);
                        mChooseTextView.setVisibility(View.GONE);
                    }
                }
            }

            @Override
            public void onPageScrolled(int arg0, float arg1, int arg2) {
            }

            @Override
            public void onPageScrollStateChanged(int arg0) {
            }
        });

    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        // Shadows the field with the pager's current page, so clicks act on whatever page is
        // showing.
        int position = mViewPager.getCurrentItem();
        if (v.getId() == R.id.iv_chooose) {
            ImageItem imageItem = mImageItemList.get(position);
            // At the cap only a toast is shown and nothing changes.
            if (currentCount >= count) {
                // When count is not 9 and totalCount exceeds count, the message reports the images
                // already added elsewhere, e.g. totalCount 9 and count 6 gives "3 added, at most 6
                // this time".
                if (count != 9 && totalCount - count != 0) {
                    CommonUtils.showToast(
                            getContext(),
                            "已添加" + (totalCount - count) + "张，本次最多可选择"
                                    + count + "张！");
                } else {
                    if (isFromPostThread) {
                        CommonUtils.showToast(getContext(), "最多只能选择" + count + "张图片！");
                    } else {
                        CommonUtils.showToast(getContext(), "最多添加4张哦~");
                    }
                }
            } else {
                // The GIF check is by extension only and is case-sensitive, so ".GIF" files skip
                // both limits.
                if (imageItem.sourcePath.endsWith(".gif")) {
                    if (!isSupportGif) {
                        CommonUtils.showToast(getContext(), R.string.unsupport_gif);
                        return;
                    } else if (new File(imageItem.sourcePath).length() > 1048576L) {
                        CommonUtils.showToast(getContext(), R.string.big_gif);
                        return;
                    }
                }
                // The new item's number is the updated total, so the third image picked shows "3".
                imageItem.isSelected = true;
                currentCount++;
                imageItem.count = currentCount;
                mCompleteTextView.setText(String.format("完成%s/%s", currentCount,
                        count));
                mCompleteTextView.setAlpha(currentCount > 0 ? 1f : 0.5f);
                mChooseImage.setVisibility(View.GONE);
                mChooseTextView.setVisibility(View.VISIBLE);
                mChooseTextView.setText("" + imageItem.count);
            }
        } else if (v.getId() == R.id.tv_choose) {
            // Deselecting decrements the total and then renumbers the rest so the numbers stay
            // contiguous; with items 1, 2 and 3, removing 2 turns 3 into 2.
            ImageItem imageItem = mImageItemList.get(position);
            imageItem.isSelected = false;
            currentCount--;
            mCompleteTextView.setText(String.format("完成%s/%s", currentCount,
                    count));
            mCompleteTextView.setAlpha(currentCount > 0 ? 1f : 0.5f);
            mChooseImage.setVisibility(View.VISIBLE);
            mChooseTextView.setVisibility(View.GONE);
            for (ImageItem item : mImageItemList) {
                if (item.isSelected && item.count > imageItem.count) {
                    item.count--;
                }
            }
        } else if (v.getId() == R.id.iv_back) {
            // Notifies subscribers before leaving, the same as onBackPressed.
            EventBus.getDefault().post(new UpdatePhotoListEvent());
            FragmentUtils.exitF(getActivity());
        } else if (v.getId() == R.id.tv_complete) {
            // Only proceeds when at least one image is selected, which is signalled by the alpha
            // not being the 0.5 disabled value.
            if (mCompleteTextView.getAlpha() != 0.5f) {
                EventBus.getDefault().post(
                        new UploadPhotoPathsEvent(getPhotoPaths()));
                // Leaves through FragmentUtils with the rootView container and a count of 2,
                // rather than the single exit used elsewhere.
                FragmentUtils.exitToLastCountF(getActivity(), R.id.rootView, 2);
            }
        } else if (v.getId() == R.id.iv_more) {
            showSaveDialog(mViewPager.getCurrentItem());
        }
    }

    /**
     * The listener is replaced on every call, so the reused dialog always saves the position
     * passed most recently.
     */
    private void showSaveDialog(final int position) {
        if (clickDialog == null) {
            clickDialog = new ClickDialog(getContext());
        }
        clickDialog.setClickListener(new ClickDialog.ClickListener() {

            @Override
            public void OnSure() {
                // Creates the target folder under external storage if it does not exist before
                // saving into it.
                File file = new File(Environment.getExternalStorageDirectory()
                        + "/ZLApp/Images_bbs/");
                if (!file.exists()) {
                    file.mkdirs();
                }
                // The saved file keeps the source's name after its last '/', e.g. ".../a/b.jpg" is
                // saved as "Images_bbs/b.jpg".
                ImageUtil.saveImage(
                        getContext(),
                        mImagePaths.get(position),
                        Environment.getExternalStorageDirectory()
                                + "/ZLApp/Images_bbs/"
                                + mImagePaths.get(position).substring(
                                        mImagePaths.get(position).lastIndexOf(
                                                "/") + 1));
                // The success toast follows the save call directly.
                CommonUtils.showToast(getContext(), R.string.save_photo_to_dir);
            }
        });
        clickDialog.show();
    }

    /**
     * Same effect as the back icon: posts UpdatePhotoListEvent, then exits this fragment.
     */
    public void onBackPressed() {
        EventBus.getDefault().post(new UpdatePhotoListEvent());
        FragmentUtils.exitF(getActivity());
    }

    /**
     * Returns the selected ImageItem objects themselves, not strings, filtered from
     * mImageItemList.
     */
    private List<ImageItem> getPhotoPaths() {
        List<ImageItem> result = new ArrayList<ImageItem>();
        for (ImageItem item : mImageItemList) {
            if (item.isSelected) {
                result.add(item);
            }
        }
        // Sorting uses ImageItem's natural ordering, so ImageItem must implement Comparable.
        Collections.sort(result);
        return result;
    }

    @Override
    public void onDestroy() {
        // Unregisters before the superclass teardown so no event reaches a destroyed fragment.
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    /**
     * No thread mode is given, so the handler runs on the posting thread regardless of its name.
     */
    @Subscribe
    public void onEventMainThread(ExitCurrentPageEvent event) {
        FragmentUtils.exitF(getActivity());
    }

    /**
     * A photo tap hides both bars when they are shown and shows both when hidden, keeping the two
     * bars in step.
     */
    @Override
    public void onPhotoClick() {
        if (showBar) {
            mCompleteLayout.setVisibility(View.GONE);
        } else {
            mCompleteLayout.setVisibility(View.VISIBLE);
        }
        if (!showBar) {
            mActionBar.setVisibility(View.VISIBLE);
        } else {
            mActionBar.setVisibility(View.GONE);
        }
        showBar = !showBar;
    }

}
