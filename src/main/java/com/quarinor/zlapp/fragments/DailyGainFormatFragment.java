/*
 * Shows a disk-format screen that splits the serialized disk list from its arguments into a
 * checkable unformatted list and a read-only formatted list, on one or two ViewPager pages chosen
 * by the page mode. On the unformatted page the bottom button asks for confirmation, then checks
 * the router bind state; onLevelChanged with 12 requests disk info at level 0, and formatting
 * starts only if every selected serial is still present. On the formatted page the button requests
 * level 1, and the summed free space decides the next screen. onDiskInfoLoaded branches on its
 * level argument; this class requests levels 0, 1 and 2. The overflow popup either ejects all USB
 * storages one at a time, tracked by formatIndex, or opens a further screen.
 */
package com.quarinor.zlapp.fragments;

import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.quarinor.cloud.soho.router.R;
import com.quarinor.zlapp.adapter.DiskCheckAdapter;
import com.quarinor.zlapp.base.BaseFragment;
import com.quarinor.zlapp.configs.RouterSession;
import com.quarinor.zlapp.presenter.DiskFormatPresenter;
import com.quarinor.zlapp.presenter.RouterBindPresenter;
import com.quarinor.zlapp.presenter.UsbStoragePresenter;
import com.quarinor.zlapp.presenter.view.DiskFormatView;
import com.quarinor.zlapp.presenter.view.LoadingView;
import com.quarinor.zlapp.presenter.view.RouterSettingCallback;
import com.quarinor.zlapp.presenter.view.UsbStorageView;
import com.quarinor.zlapp.manager.DialogManager;
import com.quarinor.zlapp.models.custom.DiskInformation;
import com.quarinor.zlapp.models.custom.DiskType;
import com.quarinor.zlapp.models.custom.OptionItem;
import com.quarinor.zlapp.models.storage.UsbStorageGetModel;
import com.quarinor.zlapp.utils.StringUtils2;
import com.quarinor.zlapp.utils.UMengUtils;
import com.quarinor.zlapp.utils.DeviceUtils;
import com.quarinor.zlapp.utils.FragmentStackUtils;
import com.quarinor.zlapp.views.NavBar;
import com.quarinor.zlapp.views.OptionPopupView;
import com.quarinor.zlapp.views.ConfirmDialog2;

import java.util.ArrayList;
import java.util.List;

/**
 * 格式化磁盘列表界面.
 *
 */
public class DailyGainFormatFragment extends BaseFragment implements SwipeRefreshLayout.OnRefreshListener, DiskFormatView,
        UsbStorageView, LoadingView, RouterSettingCallback {

    /**
     * Page modes read from the "showPageType" argument. MODE_ALL_DISKS shows only the checkable
     * unformatted page, MODE_FORMATTED_DISKS only the formatted page, MODE_BOTH both pages with
     * the nav bar, and MODE_UNFORMATTED_DISKS only the checkable page, filled by a level-2 load.
     */
    public static final int MODE_ALL_DISKS = 0;
    public static final int MODE_FORMATTED_DISKS = 1;
    public static final int MODE_BOTH = 2;
    public static final int MODE_UNFORMATTED_DISKS = 3;

    private NavBar navBar;
    private SwipeRefreshLayout swipeRefreshLayout;
    private ViewPager viewPager;
    private ListView unformattedListView, formattedListView;
    private DiskCheckAdapter unformattedAdapter, formattedAdapter;
    private Button formatButton;

    private DiskFormatPresenter checkPresenter;
    private RouterBindPresenter formatPresenter;
    private OptionPopupView optionPopup;
    private UsbStoragePresenter usbPresenter;

    private final int modeNone = 0;
    private final int modeFormatted = 1;
    private final int modeBoth = 2;
    /**
     * Rebuilt by hasCheckedDisks on every check change; the level-0 result is verified against it
     * and it is then passed to formatDisks.
     */
    private List<DiskType> selectedDisks = new ArrayList<>();
    /**
     * classifyDisks clears and refills these same list objects rather than assigning new ones, and
     * the level-2 path then calls notifyDataSetChanged on the unformatted adapter built from this
     * list.
     */
    private ArrayList<DiskInformation> unformattedDisks = new ArrayList<>();
    private List<DiskInformation> formattedDisks = new ArrayList<>();
    /**
     * Page views in pager order; when the unformatted page exists it is added first, so it sits at
     * index 0.
     */
    private List<View> pageViews = new ArrayList<>();
    /**
     * pageType may be narrowed by setupPages; formatIndex is the position in storageList of the
     * device currently being ejected.
     */
    private int pageType = MODE_BOTH, formatIndex = 0;
    private List<UsbStorageGetModel.StorageList> storageList = new ArrayList<>();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View parent = inflater.inflate(R.layout.fragment_daily_gain_format, container, false);
        return initView(parent);
    }

    @Override
    protected void bindViews(View view) {
        super.bindViews(view);
        // 允许的显示界面
        Bundle bundle = getArguments();
        // Bundle.getInt returns 0 when the key is missing, which falls back to MODE_ALL_DISKS.
        pageType = bundle.getInt("showPageType");
        List<DiskInformation> tmpDisks = (List<DiskInformation>) bundle.getSerializable("diskList");
        // A null or empty list leaves both disk lists empty, which later makes setupPages narrow
        // MODE_BOTH.
        if (tmpDisks != null && tmpDisks.size() > 0) {
            classifyDisks(tmpDisks);
        }

        navBar = (NavBar) view.findViewById(R.id.nb_format_list);
        swipeRefreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.srl_disk_list_format);
        viewPager = (ViewPager) view.findViewById(R.id.vp_disk_list_format);
        formatButton = (Button) view.findViewById(R.id.btn_disk_format_bottom);

        titleView.setText(R.string.format_disk);
        rightImageView.setVisibility(View.VISIBLE);
        rightImageView.setImageResource(R.mipmap.icon_actionbar_more);
        formatButton.setOnClickListener(this);

        // Must run after classifyDisks, because setupPages reads the list sizes to decide which
        // pages exist.
        setupPages();
        setupOptionPopup();
    }

    @Override
    protected void initData() {
        super.initData();
        checkPresenter = new DiskFormatPresenter(this, this);
        formatPresenter = new RouterBindPresenter(this, this);
        usbPresenter = new UsbStoragePresenter(this, this);
        // The guide screen opens this mode with an empty disk list, so the disks are fetched here
        // at level 2.
        if (MODE_UNFORMATTED_DISKS == pageType) {
            checkPresenter.loadDiskInfo(2);
        }
    }

    /**
     * In MODE_UNFORMATTED_DISKS only disks whose flag is 1 are kept, and all others are dropped;
     * in every other mode, flag 0 goes to the unformatted list and any other value to the
     * formatted list. Example: flags [0, 1, 2] in MODE_BOTH give unformatted [disk 1] and
     * formatted [disk 2, disk 3]; in MODE_UNFORMATTED_DISKS only disk 2 remains, in both lists.
     */
    private void classifyDisks(List<DiskInformation> tmpDisks) {
        unformattedDisks.clear();
        formattedDisks.clear();
        if (MODE_UNFORMATTED_DISKS == pageType) {
            // 已格式化的磁盘同时放入两个列表
            for (DiskInformation tmp : tmpDisks) {
                if (1 == tmp.getDiskFormatted()) {
                    unformattedDisks.add(tmp);// 未格式化列表
                    formattedDisks.add(tmp);// 已格式化列表
                }
            }
        } else {
            for (DiskInformation tmp : tmpDisks) {
                if (0 == tmp.getDiskFormatted()) {
                    unformattedDisks.add(tmp);
                } else {
                    formattedDisks.add(tmp);
                }
            }
        }
    }

    private void setupPages() {
        // MODE_BOTH collapses to one page when a list is empty. No unformatted disks gives
        // MODE_FORMATTED_DISKS, and otherwise no formatted disks gives MODE_ALL_DISKS. When both
        // lists are empty the first test wins and only the formatted page is shown.
        if (MODE_BOTH == pageType) {
            if (0 == unformattedDisks.size()) {
                pageType = MODE_FORMATTED_DISKS;
            } else if (0 == formattedDisks.size()) {
                pageType = MODE_ALL_DISKS;
            }
        }

        // Both branches run in MODE_BOTH. When the unformatted page exists it is always page 0,
        // which updateButtonText and onClick treat as the format page.
        if ((MODE_ALL_DISKS == pageType) || (MODE_BOTH == pageType) || (MODE_UNFORMATTED_DISKS == pageType)) {
            View pageView = LayoutInflater.from(getContext()).inflate(R.layout.layout_listview_white_list, null);
            unformattedListView = (ListView) pageView.findViewById(R.id.lv_white_list);
            // The 14dp top margin is added only for single-page modes, where the nav bar stays
            // hidden.
            if (MODE_BOTH != pageType) {
                RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) unformattedListView
                        .getLayoutParams();
                layoutParams.topMargin = DeviceUtils.dpToPx(getActivity(), 14.0F);
                unformattedListView.setLayoutParams(layoutParams);
            }
            unformattedListView.setBackgroundColor(getResources().getColor(R.color.white));
            unformattedAdapter = new DiskCheckAdapter(getContext(), unformattedDisks);
            unformattedAdapter.setOnCheckChangedListener(new DiskCheckAdapter.OnCheckChangedListener() {
                @Override
                public void onCheckChanged(int position, boolean isChecked) {
                    // hasCheckedDisks also rebuilds selectedDisks as a side effect, so the
                    // selection is current whenever a checkbox changes.
                    formatButton.setEnabled(hasCheckedDisks());
                }
            });
            unformattedAdapter.setCheckMode(true);
            unformattedAdapter.hideLastDivider();
            unformattedListView.setAdapter(unformattedAdapter);
            pageViews.add(pageView);
            formatButton.setText(R.string.format);
        }
        if ((MODE_FORMATTED_DISKS == pageType) || (MODE_BOTH == pageType)) {
            View pageView = LayoutInflater.from(getContext()).inflate(R.layout.layout_listview_white_list, null);
            formattedListView = (ListView) pageView.findViewById(R.id.lv_white_list);
            formattedListView.setBackgroundColor(getResources().getColor(R.color.white));
            formattedAdapter = new DiskCheckAdapter(getContext(), formattedDisks);
            formattedAdapter.setCheckMode(false);
            formattedAdapter.hideLastDivider();
            formattedListView.setAdapter(formattedAdapter);
            pageViews.add(pageView);
            // In MODE_BOTH this overwrites the "format" text set above; updateButtonText below
            // then resets the text to match the current page.
            formatButton.setText(R.string.look_for_detail);

            if (MODE_BOTH != pageType) {
                RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) formattedListView.getLayoutParams();
                lp.topMargin = DeviceUtils.dpToPx(getActivity(), 14.0F);
                formattedListView.setLayoutParams(lp);
            }
        }

        DiskPagerAdapter adapter = new DiskPagerAdapter();
        viewPager.setAdapter(adapter);
        // The pager listeners and the nav bar are set up only when two pages exist.
        if (MODE_BOTH == pageType) {
            viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
                @Override
                public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                    // Zero-pixel offsets are skipped, so the nav bar indicator only moves during
                    // an actual scroll.
                    if (positionOffsetPixels != 0) {
                        navBar.setBarX(positionOffsetPixels);
                    }
                }

                @Override
                public void onPageSelected(int position) {
                    if (0 == position) {
                        navBar.setLeftTextViewSelected();
                        updateButtonText();
                    } else {
                        navBar.setRightTextViewSelected();
                        updateButtonText();
                    }
                }

                @Override
                public void onPageScrollStateChanged(int i) {

                }
            });
            navBar.setVisibility(View.VISIBLE);
            updateButtonText();
            navBar.setOnNavChangeListener(new NavBar.OnNavChangeListener() {
                @Override
                public void onNavChanged(int navId) {
                    // 10 为左侧标签
                    if (10 == navId) {
                        viewPager.setCurrentItem(0, true);
                    } else {
                        viewPager.setCurrentItem(1, true);
                    }
                    updateButtonText();
                }
            });
        }

        swipeRefreshLayout.setOnRefreshListener(this);
        swipeRefreshLayout.setColorSchemeResources(android.R.color.holo_orange_dark,
                android.R.color.holo_green_light, android.R.color.holo_orange_light,
                android.R.color.holo_red_light);
        // Pull-to-refresh is configured but left disabled, and onRefresh does nothing.
        swipeRefreshLayout.setEnabled(false);
    }

    /**
     * Builds the overflow menu: position 0 asks to confirm ejecting USB storage, and position 1
     * pushes DailyGainMoreFragment on top of this screen.
     */
    private void setupOptionPopup() {
        optionPopup = new OptionPopupView(this.getActivity());
        List<OptionItem> items = new ArrayList<>();
        items.add(new OptionItem(getResources().getString(R.string.popup_security)));
        items.add(new OptionItem(getResources().getString(R.string.more)));
        optionPopup.setOptions(items);
        optionPopup.setOnOptionItemClickListener(new OptionPopupView.OnOptionSelectedListener() {

            @Override
            public void onOptionSelected(int pos) {
                switch (pos) {
                    case 0:
                        DialogManager.getInstance().showConfirmDialogDefaultTitle(getActivity(),
                                R.string.tip_make_sure_popup_disk, com.quarinor.communitynative.R.string.sure, R.string.cancel,
                                new ConfirmDialog2.ConfirmClickCallback() {
                                    @Override
                                    public void onConfirm() {
                                        // 获取当前存储列表
                                        usbPresenter.loadStorageList();
                                    }

                                    @Override
                                    public void onCancel() {

                                    }
                                });
                        break;
                    case 1:
                        FragmentStackUtils.pushFragment(getActivity(), R.id.rootView, DailyGainFormatFragment.this,
                                new DailyGainMoreFragment(), null);

                        break;
                    default:
                        break;
                }
            }
        });
    }

    /**
     * Maps page 0 to tab id 10 and any other page to 11, the same ids the nav bar uses, then shows
     * "format" for 10 and "look for detail" otherwise.
     */
    private void updateButtonText() {
        int page = viewPager.getCurrentItem() == 0 ? 10 : 11;
        if (page == 10) {
            formatButton.setText(R.string.format);
        } else {
            formatButton.setText(R.string.look_for_detail);
        }
    }

    /**
     * Clears selectedDisks, then adds a DiskType carrying the two firmware fields and the serial
     * of each checked unformatted disk, and returns whether any disk was checked. Example: three
     * disks with the second and third checked produce two DiskType entries and true.
     */
    private boolean hasCheckedDisks() {
        boolean res = false;
        selectedDisks.clear();
        for (DiskInformation tmp : unformattedDisks) {
            if (tmp.isChecked()) {
                res = true;
                DiskType type = new DiskType(tmp.getHDD_FW(), tmp.getSATA_USB_FW(), tmp.getSATA_USB_SN());
                selectedDisks.add(type);
            }
        }
        return res;
    }

    @Override
    public void onRefresh() {

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_back:
                FragmentStackUtils.goBack(getActivity());
                break;
            case R.id.iv_right:
                optionPopup.show(rightImageView);
                break;
            case R.id.btn_disk_format_bottom:
                // The action follows the mode: single checkable-page modes confirm formatting, the
                // formatted-only mode checks free space, and MODE_BOTH decides by the visible
                // page.
                switch (pageType) {
                    case MODE_ALL_DISKS:
                    case MODE_UNFORMATTED_DISKS:
                        showFormatConfirm();
                        break;
                    case MODE_FORMATTED_DISKS:
                        startFormatCheck();
                        break;
                    case MODE_BOTH:
                        int page = viewPager.getCurrentItem() == 0 ? 10 : 11;
                        if (10 == page) {
                            showFormatConfirm();
                        } else {
                            startFormatCheck();
                        }
                    default:
                        break;
                }
                break;
            default:
                break;
        }
    }

    /**
     * On confirm, logs an analytics event and checks the bind state; the flow continues in
     * onLevelChanged, onSaved or onModeChanged.
     */
    private void showFormatConfirm() {
        DialogManager.getInstance().showConfirmDialogDefaultTitle(getActivity(),
                R.string.tip_to_be_formatted_and_check_back_up, com.quarinor.communitynative.R.string.sure, R.string.cancel,
                new ConfirmDialog2.ConfirmClickCallback() {
                    @Override
                    public void onConfirm() {
                        UMengUtils.logEvent(getActivity(), "DDW_DISK_FORMAT");
                        formatPresenter.checkBindState();
                    }

                    @Override
                    public void onCancel() {

                    }
                });
    }

    /**
     * Level 1 makes onDiskInfoLoaded sum free space and choose between the disk screen and the
     * guide screen.
     */
    private void startFormatCheck() {
        checkPresenter.loadDiskInfo(1);
    }

    @Override
    public void onFormatStart() {
        Bundle bundle = new Bundle();
        bundle.putInt("actionType", 1);
        // actionType 1 marks entry after formatting starts; the enough-space path in
        // onDiskInfoLoaded pushes the same fragment with actionType 0.
        FragmentStackUtils.pushFragment(getActivity(), R.id.rootView, this, new DailyGainDiskFragment(), bundle);
    }

    @Override
    public void onFormatFail() {
        // Failure is shown only in debug mode; otherwise the screen stays as it is.
        if (RouterSession.isDebugMode()) {
            DeviceUtils.showToast(getActivity(), "格式化失败");
        }
    }

    @Override
    public void onDiskInfoLoaded(int level, int last, int status, List<DiskInformation> diskInfoList) {
        // Any nonzero status shows an error and leaves the screen, whatever the level.
        if (status == 0) {
            if (1 == level) {
                hideLoading();
                int avail = 0;
                // Sums the parsed free space of formatted disks only, then integer-divides by 1024
                // and compares with 200. Example: "150000" and "60000" give 210000 / 1024 = 205,
                // so the disk screen is pushed; a total of 204000 gives 199, so the guide screen
                // replaces this one.
                for (DiskInformation diskinfo : diskInfoList) {
                    if (1 == diskinfo.getDiskFormatted()) {
                        int digit = StringUtils2.parseIntSafe(diskinfo.getDiskAvailable());
                        avail += digit;
                    }
                }
                avail /= 1024;
                if (avail >= 200) {
                    Bundle bundle = new Bundle();
                    bundle.putInt("actionType", 0);
                    FragmentStackUtils.pushFragment(getActivity(), R.id.rootView, this, new DailyGainDiskFragment(),
                            bundle);
                } else {
                    // Uses replaceTopFragment instead of pushFragment for the guide screen.
                    FragmentStackUtils.replaceTopFragment(getActivity(), R.id.rootView, this,
                            new DailyGainGuideFormatFragment(), null);
                }
            } else if (0 == level) {
                // An empty result means no disk was found, so the user is sent back without
                // formatting.
                if (diskInfoList.size() != 0) {
                    // 需要进一步确认选中的磁盘是否已插入
                    boolean ack = true;
                    // Every selected serial must appear in the fresh list, compared only by
                    // getSATA_USB_SN. Example: selected serials A and B against loaded A and C; B
                    // is missing, so ack becomes false, a toast is shown and nothing is formatted.
                    for (DiskType selected : selectedDisks) {
                        boolean tmp = false;
                        for (DiskInformation result : diskInfoList) {
                            if (selected.getSATA_USB_SN().equals(result.getSATA_USB_SN())) {
                                tmp = true;
                                break;
                            }
                        }
                        if (!tmp) {
                            ack = false;
                            break;
                        }
                    }
                    if (ack) {
                        checkPresenter.formatDisks(selectedDisks);
                    } else {
                        DeviceUtils.showToast(getActivity(), "请检查磁盘接入情况！");
                    }
                } else {
                    DeviceUtils.showToast(getActivity(), R.string.tip_not_find_h1);
                    FragmentStackUtils.goBack(getActivity());
                }
            } else if (2 == level) {
                // Level 2 is requested only in MODE_UNFORMATTED_DISKS, where setupPages always
                // creates the unformatted adapter; only that adapter is refreshed.
                hideLoading();
                classifyDisks(diskInfoList);
                unformattedAdapter.notifyDataSetChanged();
            }
        } else {
            DeviceUtils.showToast(getActivity(), getResources().getString(R.string.tip_wrong_disk_status));
            FragmentStackUtils.goBack(getActivity());
        }
    }

    /**
     * The status value is not inspected; every call hides loading and shows the try-later message.
     */
    @Override
    public void onFormatStatus(int status) {
        hideLoading();
        DeviceUtils.showToast(getActivity(), getResources().getString(R.string.tip_load_fail_and_try_later));
    }

    @Override
    public void onLevelChanged(int level) {
        // Level 12 continues formatting with a level-0 disk load that checks the selected disks;
        // any other level finishes the whole activity.
        switch (level) {
            case 12:
                checkPresenter.loadDiskInfo(0);
                break;
            default:
                hideLoading();
                DeviceUtils.showToast(getActivity(), getResources().getString(R.string.tip_bind_router_first));
                getActivity().finish();
                break;
        }
    }

    @Override
    public void onSaved() {
        // onSaved and onModeChanged are treated the same: a debug-only toast, then back.
        if (RouterSession.isDebugMode()) {
            DeviceUtils.showToast(getActivity(), "获取绑定状态失败！");
        }
        FragmentStackUtils.goBack(getActivity());
    }

    @Override
    public void onModeChanged(int mode) {
        if (RouterSession.isDebugMode()) {
            DeviceUtils.showToast(getActivity(), "获取绑定状态失败！");
        }
        FragmentStackUtils.goBack(getActivity());
    }

    @Override
    public void showUsbStorages(List<UsbStorageGetModel.StorageList> storageList) {
        this.storageList.clear();
        this.storageList.addAll(storageList);
        formatIndex = 0;
        // 弹出第一个设备
        usbPresenter.removeUsbStorage(this.storageList.get(0).getDev());
    }

    @Override
    public void onUsbEmpty() {
        hideLoading();
        formatIndex = 0;
        storageList.clear();
        DeviceUtils.showToast(getActivity(), R.string.tip_popup_disk_fail);
    }

    @Override
    public void onStorageMode(boolean isSuccess) {
        if (isSuccess) {
            // 是否还有待弹出的设备，有，则继续弹出，直到全部完成
            formatIndex = formatIndex + 1;
            if (formatIndex >= storageList.size()) {
                hideLoading();
                DeviceUtils.showToast(getActivity(), R.string.tip_popup_disk_ok);
                getActivity().finish();
            } else {
                usbPresenter.removeUsbStorage(storageList.get(formatIndex).getDev());
            }
        } else {
            hideLoading();
            DeviceUtils.showToast(getActivity(), R.string.tip_popup_disk_fail);
        }
    }

    @Override
    public void showLoading(int type) {
        showDialog(type);
    }

    @Override
    public void updateLoadingTip(int type) {

    }

    @Override
    public void hideLoading() {
        dismissDialog();
    }

    /**
     * Serves the prebuilt pageViews and uses each view itself as the page key, so isViewFromObject
     * is an identity check. Views are added to the container when a page is instantiated and
     * removed when it is destroyed.
     */
    private class DiskPagerAdapter extends PagerAdapter {

        @Override
        public int getCount() {
            return pageViews.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object o) {
            return view == o;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            container.addView(pageViews.get(position));
            return pageViews.get(position);
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }
    }

}
