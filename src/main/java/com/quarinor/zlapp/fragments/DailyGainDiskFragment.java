/*
 * Shows a disk's format progress or result, its usage, a banner carousel and a QR download prompt,
 * and offers the same eject and more-details menu as the certify screen. The "actionType" argument
 * picks the starting state: FORMAT_FAIL loads usage at once, while FORMAT_SUCCESS shows the
 * formatting animation and polls DailyGainDiskPresenter every five seconds until showStatus
 * reports a final result. Disk results arrive in onDiskInfoLoaded, where the type argument
 * separates a usage refresh (2) from a reformat check (3). Reformatting passes through
 * RouterBindPresenter's bind check first, and the eject chain walks storageList with bannerIndex
 * as its position.
 */
package com.quarinor.zlapp.fragments;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.quarinor.cloud.soho.router.R;
import com.quarinor.communitynative.views.ClickDialog;
import com.quarinor.zlapp.ZLApplication;
import com.quarinor.zlapp.base.BaseFragment;
import com.quarinor.zlapp.configs.RouterSession;
import com.quarinor.zlapp.manager.DialogManager;
import com.quarinor.zlapp.models.custom.DiskInformation;
import com.quarinor.zlapp.models.custom.OptionItem;
import com.quarinor.zlapp.models.storage.UsbStorageGetModel;
import com.quarinor.zlapp.presenter.BannerAutoScroller;
import com.quarinor.zlapp.presenter.DailyGainDiskPresenter;
import com.quarinor.zlapp.presenter.RouterBindPresenter;
import com.quarinor.zlapp.presenter.UsbStoragePresenter;
import com.quarinor.zlapp.presenter.view.DiskStatusView;
import com.quarinor.zlapp.presenter.view.RouterSettingCallback;
import com.quarinor.zlapp.presenter.view.UsbStorageView;
import com.quarinor.zlapp.utils.DeviceUtils;
import com.quarinor.zlapp.utils.FragmentStackUtils;
import com.quarinor.zlapp.utils.ImageLoader2;
import com.quarinor.zlapp.utils.StringUtils2;
import com.quarinor.zlapp.utils.UMengUtils;
import com.quarinor.zlapp.views.ConfirmDialog2;
import com.quarinor.zlapp.views.DotsView;
import com.quarinor.zlapp.views.LoadingView;
import com.quarinor.zlapp.views.OptionPopupView;

import java.util.ArrayList;
import java.util.List;

/**
 * 铂金计划
 */

public class DailyGainDiskFragment extends BaseFragment implements View.OnLongClickListener,
        DiskStatusView, UsbStorageView, com.quarinor.zlapp.presenter.view.LoadingView, RouterSettingCallback {
    /**
     * Values of the "actionType" argument read in bindViews; they choose which layouts start
     * visible and which request initData sends.
     */
    public static final int FORMAT_FAIL = 0;
    public static final int FORMAT_SUCCESS = 1;
    /**
     * Opened by the QR dialog's confirm button as an ACTION_VIEW intent.
     */
    public static final String IOS_APP_URL = "https://app.download.example";
    /**
     * Query types passed to loadDiskInfo and matched against the type argument of
     * onDiskInfoLoaded: 2 refreshes the usage bar, and 3 opens the format page.
     */
    private final int statusQueryType = 2;
    private final int formatQueryType = 3;
    private RelativeLayout formatStatusLayout;
    private LinearLayout formatLayout;
    private RelativeLayout formatFailLayout;
    private RelativeLayout fullScreenLayout;
    private ImageView formatIcon;
    private ImageView formatFailIcon;
    private ImageView qrCodeImage;
    private LoadingView loadingView;
    private TextView closeText;
    private TextView reformatText;
    private Button reformatButton;
    private ProgressBar diskSizeProgress;
    private TextView diskSizeText;
    private ViewPager bannerPager;
    private DotsView dotsView;
    private OptionPopupView popupView;
    private DailyGainDiskPresenter diskStatusPresenter;
    private RouterBindPresenter certifyPresenter;
    private UsbStoragePresenter formatPresenter;
    private Bitmap qrBitmap;
    private ClickDialog qrDialog;
    /**
     * Bound to the main looper so scheduleStatusCheck runs on the UI thread; onDestroyView clears
     * every pending post.
     */
    private Handler handler = new Handler(Looper.getMainLooper());
    /**
     * Banner images in page order; the length of this array is both the adapter's page count and
     * the dot count.
     */
    private int[] bannerIds = new int[]{
            R.mipmap.daily_gain_banner1,
            R.mipmap.daily_gain_banner2,
            R.mipmap.daily_gain_banner3,
            R.mipmap.daily_gain_banner4,
    };
    /**
     * Used here as the eject chain's position: the number of storages already removed, which is
     * also the storageList index of the next removal.
     */
    private int bannerIndex = 0;
    private List<UsbStorageGetModel.StorageList> storageList = new ArrayList<>();
    /**
     * Failed format-status polls since the last final result; onFormatStatusFailed closes the
     * activity when this reaches 12.
     */
    private int pollCount;
    private int actionType;
    private BannerAutoScroller bannerScroller;
    /**
     * Set by showStatus once formatting reports a final result; scheduleStatusCheck stops
     * rescheduling after it becomes true.
     */
    private boolean formatDone;
    private boolean pendingCheck = false;

    public DailyGainDiskFragment() {
        // Required empty public constructor
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_daily_gain_disk, container, false);
        return initView(view);
    }

    @Override
    protected void bindViews(View view) {
        super.bindViews(view);
        formatLayout = view.findViewById(R.id.ll_formatting);
        formatIcon = view.findViewById(R.id.iv_formatting);
        loadingView = view.findViewById(R.id.lv_formatting);
        formatStatusLayout = view.findViewById(R.id.rl_format_status);
        bannerPager = view.findViewById(R.id.vp_daily_gain_banners);
        dotsView = view.findViewById(R.id.dotsview_daily_gain_banners);
        diskSizeText = view.findViewById(R.id.tv_disk_size);
        reformatText = view.findViewById(R.id.tv_reformat);
        diskSizeProgress = view.findViewById(R.id.pb_disk_size);
        formatFailLayout = view.findViewById(R.id.rl_format_fail);
        formatFailIcon = view.findViewById(R.id.iv_format_fail);
        reformatButton = view.findViewById(R.id.btn_reformat);
        closeText = view.findViewById(R.id.tv_format_close);
        fullScreenLayout = view.findViewById(R.id.fl_full_screen);
        qrCodeImage = view.findViewById(R.id.iv_fullscreen_qrcode);

        titleView.setText(R.string.platinum_plan);
        rightImageView.setVisibility(View.VISIBLE);
        rightImageView.setImageResource(R.mipmap.icon_actionbar_more);

        reformatText.setOnClickListener(this);
        closeText.setOnClickListener(this);
        reformatButton.setOnClickListener(this);
        qrCodeImage.setOnClickListener(this);
        qrCodeImage.setOnLongClickListener(this);

        setupPopupMenu();

        // getArguments must be non-null; a bundle without the key gives 0, which is FORMAT_FAIL.
        // Any other value leaves the layouts as inflated, and initData then sends no request.
        actionType = getArguments().getInt("actionType");
        if (actionType == FORMAT_FAIL) {
            formatStatusLayout.setVisibility(View.VISIBLE);
            formatLayout.setVisibility(View.GONE);
            loadingView.setVisibility(View.GONE);
        } else if (FORMAT_SUCCESS == actionType) {
            formatStatusLayout.setVisibility(View.GONE);
            formatLayout.setVisibility(View.VISIBLE);
            loadingView.setVisibility(View.VISIBLE);
            ImageLoader2.loadResourceWithPlaceholder(ZLApplication.getInstance(),
                    R.mipmap.daily_gain_formatting, formatIcon, -1);
        }

        bannerScroller = new BannerAutoScroller();
        BannerAdapter bannerAdapter = new BannerAdapter();
        bannerAdapter.setClickListener(new BannerClickListener() {
            @Override
            public void onItemClick(int position) {
                // Only the fourth banner (position 3) reacts to a tap by loading and showing the
                // full-screen QR code; taps on the other banners do nothing.
                if (position == 3) {
                    ImageLoader2.loadResourceWithPlaceholder(ZLApplication.getInstance(),
                            R.mipmap.daily_gain_down_load_qr_code, qrCodeImage, -1);
                    fullScreenLayout.setVisibility(View.VISIBLE);
                }

            }
        });
        bannerPager.setAdapter(bannerAdapter);
        bannerPager.setOffscreenPageLimit(1);
        bannerPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // Maps the page onto a dot index; because getCount equals bannerIds.length, the
                // remainder is the position itself.
                position = position % bannerIds.length;
                dotsView.setCurrentIndex(position);
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
        dotsView.setDotCount(bannerIds.length);

    }

    @Override
    protected void initData() {
        super.initData();
        diskStatusPresenter = new DailyGainDiskPresenter(this, this);
        certifyPresenter = new RouterBindPresenter(this, this);
        formatPresenter = new UsbStoragePresenter(this, this);

        // actionType is read in bindViews, so this branch depends on bindViews having run before
        // initData.
        if (actionType == FORMAT_FAIL) {
            diskStatusPresenter.loadDiskInfo(statusQueryType);
        } else if (FORMAT_SUCCESS == actionType) {
            scheduleStatusCheck();
        }
    }

    private void setupPopupMenu() {
        popupView = new OptionPopupView(getActivity());
        List<OptionItem> list = new ArrayList<>();
        list.add(new OptionItem(getResources().getString(R.string.popup_security)));
        list.add(new OptionItem(getResources().getString(R.string.more)));
        popupView.setOptions(list);
        popupView.setOnOptionItemClickListener(new OptionPopupView.OnOptionSelectedListener() {
            @Override
            public void onOptionSelected(int position) {
                switch (position) {
                    case 0://弹盘
                        DialogManager.getInstance().showConfirmDialogDefaultTitle(getActivity(), R.string
                                        .tip_make_sure_popup_disk, com.quarinor.communitynative.R.string
                                        .sure, R.string
                                        .cancel,
                                new ConfirmDialog2.ConfirmClickCallback() {
                                    @Override
                                    public void onCancel() {

                                    }

                                    @Override
                                    public void onConfirm() {
                                        formatPresenter.loadStorageList();
                                    }
                                });
                        break;
                    case 1://跳转到套餐详情
                        FragmentStackUtils.pushFragment(getActivity(), R.id.rootView,
                                DailyGainDiskFragment.this, new DailyGainMoreFragment(), null);
                        break;
                }
            }
        });
    }

    /**
     * While formatDone is false, this queries the format status and posts itself again 5000 ms
     * later, so polls run every five seconds. The first run after formatDone turns true loads disk
     * usage once and schedules nothing more. Example: a final result on the third poll (about 10
     * s) makes the fourth run, about 15 s in, the usage request.
     */
    private void scheduleStatusCheck() {
        if (formatDone) {
            diskStatusPresenter.loadDiskInfo(statusQueryType);
        } else {
            diskStatusPresenter.loadDiskFormat();
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    scheduleStatusCheck();
                }
            }, 5000);
        }
    }

    @Override
    public void onDestroyView() {
        // Drops the pending poll so it cannot call the presenter after the view is gone; passing
        // null removes every callback and message on this handler.
        handler.removeCallbacksAndMessages(null);
        super.onDestroyView();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_format_close://格式化失败，关闭点击（关闭整个页面）
                getActivity().finish();
                break;
            // Both reformat controls first check the bind state; onLevelChanged then requests disk
            // info with formatQueryType, and onDiskInfoLoaded opens the format page.
            case R.id.tv_reformat://重新格式化---跳转到格式化页面
            case R.id.btn_reformat://重新格式化---跳转到格式化页面
                certifyPresenter.checkBindState();
                break;
            case R.id.iv_back:
                handleBack();
                break;
            case R.id.iv_fullscreen_qrcode://点击全屏二维码--关闭全屏
                fullScreenLayout.setVisibility(View.GONE);
                break;
            case R.id.iv_right:
                popupView.show(rightImageView);
                break;
        }
    }

    @Override
    public boolean onLongClick(View v) {
        switch (v.getId()) {
            case R.id.iv_fullscreen_qrcode://全屏二维码长按转到下载
                showQrDialog();
                break;
        }
        // Returning false leaves the long press unconsumed.
        return false;
    }

    private void showQrDialog() {
        // One dialog is created and then reused; the confirm listener is set again on each call.
        if (qrDialog == null) {
            qrDialog = new ClickDialog(getContext());
        }
        qrDialog.setClickListener(new ClickDialog.ClickListener() {
            @Override
            public void OnSure() {
                //跳转到下载
                Uri uri = Uri.parse(IOS_APP_URL);
                Intent it = new Intent();
                it.setAction(Intent.ACTION_VIEW);
                it.setData(uri);
                startActivity(it);
                // Closes the full-screen QR code after the download page is opened.
                fullScreenLayout.setVisibility(View.GONE);
            }
        });
        qrDialog.setContent(getResources().getString(R.string.identify_qr_code_in_the_picture));
        qrDialog.show();
    }

    @Override
    public void showStatus(int type) {
        //0-----格式化失败
        //1-----格式化成功
        switch (type) {
            // Types 0 and 1, and any type not listed, fall through to set formatDone and reset
            // pollCount. Only type 2 returns early, which leaves polling running.
            case 0:
                formatStatusLayout.setVisibility(View.GONE);
                formatLayout.setVisibility(View.GONE);
                loadingView.setVisibility(View.GONE);
                formatFailLayout.setVisibility(View.VISIBLE);
                ImageLoader2.loadResourceWithPlaceholder(ZLApplication.getInstance(),
                        R.mipmap.daily_gain_format_fail, formatFailIcon, -1);
                break;
            case 1:
                UMengUtils.logEvent(getActivity(), "DDW_DISK_FORMAT_SUCCESS");
                // On success the usage figures are requested and the status layout replaces the
                // formatting animation.
                diskStatusPresenter.loadDiskInfo(statusQueryType);
                formatStatusLayout.setVisibility(View.VISIBLE);
                formatLayout.setVisibility(View.GONE);
                loadingView.setVisibility(View.GONE);
                formatFailLayout.setVisibility(View.GONE);
                break;
            case 2:
                return;
        }
        formatDone = true;
        pollCount = 0;
    }

    @Override
    public void onFormatStatusFailed() {
        // Every failed poll counts. At 5000 ms per poll, 12 failures take about a minute before
        // the activity closes. Only showStatus's final branch resets the count, so the failures
        // need not be consecutive.
        pollCount++;
        if (pollCount >= 12) {
            getActivity().finish();
        }
    }

    @Override
    public void onDiskInfoLoaded(int type, int count, int status, List<DiskInformation> disks) {
        // A count of 0 means no disk was found and a status of 1 a wrong disk state, and both only
        // show a toast. Otherwise sizes are summed over all disks, with each string parsed by
        // parseIntSafe.
        if (count == 0) {
            DeviceUtils.showToast(getActivity(), R.string.tip_not_find_h1);
        } else if (1 == status) {
            DeviceUtils.showToast(getActivity(), R.string.tip_wrong_disk_status_and_check);
        } else {
            int diskTotal = 0;
            int diskAvailable = 0;
            for (DiskInformation disk : disks) {
                diskTotal += StringUtils2.parseIntSafe(disk.getDiskSize());
                diskAvailable += StringUtils2.parseIntSafe(disk.getDiskAvailable());
            }
            // Sizes are divided by 1024 for the GB text, and progress is used space in thousandths
            // of the total. Example: a total of 2048 and 512 available give 1.50GB/2.00GB and
            // progress 750. A zero total gives 0 / 0f, which is NaN, and the int cast turns that
            // into 0.
            if (2 == type) {
                diskSizeText.setText(String.format("已使用 %.2fGB/%.2fGB",
                        (diskTotal - diskAvailable) / 1024f,
                        diskTotal / 1024f));
                diskSizeProgress.setProgress((int) ((diskTotal - diskAvailable) * 1000 / (float) diskTotal));
            } else if (3 == type) {
                // The reformat path opens DailyGainFormatFragment with page type 3 and an empty
                // disk list, unlike the certify screen, which passes the certified disks.
                Bundle bundle = new Bundle();
                bundle.putInt("showPageType", 3);
                bundle.putSerializable("diskList", new ArrayList<>());
                FragmentStackUtils.pushFragment(getActivity(), R.id.rootView,
                        DailyGainDiskFragment.this, new DailyGainFormatFragment(), bundle);
            }
        }
    }

    @Override
    public void onSwitchChanged(int status) {
        DeviceUtils.showToast(getActivity(), R.string.tip_wrong_disk_status_and_check);
    }

    @Override
    public void onLevelChanged(int level) {
        // Any level other than 12 asks the user to bind the router first and closes the activity.
        if (12 != level) {
            hideLoading();
            DeviceUtils.showToast(getActivity(), R.string.tip_bind_router_first);
            getActivity().finish();
        } else {
            diskStatusPresenter.loadDiskInfo(formatQueryType);
        }

    }

    @Override
    public void onSaved() {
        // onSaved and onModeChanged only show a bind-state failure toast, and only in debug mode.
        if (RouterSession.isDebugMode()) {
            DeviceUtils.showToast(getActivity(), "获取绑定状态失败！");
        }
    }

    @Override
    public void onModeChanged(int mode) {
        if (RouterSession.isDebugMode()) {
            DeviceUtils.showToast(getActivity(), "获取绑定状态失败！");
        }
    }

    @Override
    public void showUsbStorages(List<UsbStorageGetModel.StorageList> storages) {
        // Same one-at-a-time removal as the certify screen: start with the first device and let
        // each successful onStorageMode remove the next. storages must hold at least one entry.
        storageList.clear();
        storageList.addAll(storages);
        bannerIndex = 0;
        formatPresenter.removeUsbStorage(storageList.get(0).getDev());
    }

    @Override
    public void onUsbEmpty() {
        hideLoading();
        bannerIndex = 0;
        storageList.clear();
        DeviceUtils.showToast(getActivity(), R.string.tip_popup_disk_fail);
    }

    @Override
    public void onStorageMode(boolean isSuccess) {
        // Example with two storages: both removals succeed and bannerIndex reaches 2, which equals
        // the size, so the success toast shows and the activity closes. A failure stops the chain
        // where it is.
        if (isSuccess) {
            bannerIndex++;
            if (bannerIndex >= storageList.size()) {
                hideLoading();
                DeviceUtils.showToast(getActivity(), R.string.tip_popup_disk_ok);
                getActivity().finish();
            } else {
                formatPresenter.removeUsbStorage(storageList.get(bannerIndex).getDev());
            }
        } else {
            hideLoading();
            DeviceUtils.showToast(getActivity(), R.string.tip_popup_disk_fail);
        }
    }

    @Override
    public void showLoading(int tipType) {
        showDialog(tipType);
    }

    @Override
    public void updateLoadingTip(int tipType) {

    }

    @Override
    public void hideLoading() {
        dismissDialog();
    }

    /**
     * Back is ignored while the formatting animation is visible. Otherwise an open full-screen QR
     * code closes first, and only a later back finishes the activity.
     */
    public void handleBack() {
        if (formatLayout.getVisibility() == View.VISIBLE) {
            return;
        }
        if (fullScreenLayout.getVisibility() == View.VISIBLE) {
            fullScreenLayout.setVisibility(View.GONE);
        } else {
            getActivity().finish();
        }
    }

    /**
     * Lets bindViews handle banner taps by position, so the adapter needs no knowledge of what
     * each banner does.
     */
    interface BannerClickListener {
        void onItemClick(int position);
    }

    private class BannerAdapter extends PagerAdapter {
        private BannerClickListener clickListener;

        @Override
        public int getCount() {
            return bannerIds.length;
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        /**
         * Builds one ImageView per page and passes its position to clickListener on a tap;
         * bindViews sets clickListener before the adapter is attached to the pager.
         */
        @Override
        public Object instantiateItem(ViewGroup container, final int position) {
            ImageView imageView = new ImageView(getContext());
            imageView.setScaleType(ImageView.ScaleType.FIT_XY);
            ImageLoader2.loadResourceWithPlaceholder(ZLApplication.getInstance(),
                    bannerIds[position], imageView, 0);
            ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT);
            imageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    clickListener.onItemClick(position);
                }
            });
            container.addView(imageView, params);
            return imageView;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // Removes the same view that instantiateItem returned, matching the identity check in
            // isViewFromObject.
            container.removeView((View) object);
        }

        public void setClickListener(BannerClickListener clickListener) {
            this.clickListener = clickListener;
        }
    }
}
