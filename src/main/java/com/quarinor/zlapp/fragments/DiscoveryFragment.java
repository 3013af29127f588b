/*
 * Shows the discovery tab: a banner strip, a five-image board grid and a seven-image mall grid
 * inside a pull-to-refresh scroll view, plus a link to the mall home page. bindViews sizes the
 * banner from the screen width and builds the grid ImageViews in code. initData then fills the
 * grids from the model cached in DiscoveryPrefs and asks DiscoveryPresenter for a fresh one, which
 * onDiscoveryLoaded saves back to the cache and draws. The click handlers reread that cache when
 * tapped, so the cached model is the state shared between loading and navigation. EventBus events
 * and onResume drive the BannerView's reloads and exposure reports.
 */
package com.quarinor.zlapp.fragments;

import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;

import com.quarinor.cloud.soho.router.R;
import com.quarinor.zlapp.ZLApplication;
import com.quarinor.zlapp.base.BaseFragment;
import com.quarinor.zlapp.configs.RouterSession;
import com.quarinor.zlapp.database.DiscoveryPrefs;
import com.quarinor.zlapp.events.CountEvent;
import com.quarinor.zlapp.events.TabClickEvent;
import com.quarinor.zlapp.events.OptionEvent;
import com.quarinor.zlapp.events.VisibleEvent;
import com.quarinor.zlapp.advertising.BannerView;
import com.quarinor.zlapp.manager.DeviceTypeManager;
import com.quarinor.zlapp.manager.SizeStandardManager;
import com.quarinor.zlapp.models.discovery.DiscoveryModel;
import com.quarinor.zlapp.presenter.CheckInPresenter;
import com.quarinor.zlapp.presenter.DiscoveryPresenter;
import com.quarinor.zlapp.presenter.view.ToastView;
import com.quarinor.zlapp.utils.AppPreferences;
import com.quarinor.zlapp.utils.DeviceUtils;
import com.quarinor.zlapp.utils.ImageLoader2;
import com.quarinor.zlapp.utils.UMengUtils;
import com.quarinor.zlapp.utils.WebViewUtils2;
import com.quarinor.zlapp.views.VerticalSwipeRefreshLayout;
import com.wbtech.ums.UniqueIdManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Acts as its own swipe-refresh listener and is handed as `this` to both presenters, which is how
 * DiscoveryPresenter reaches onDiscoveryLoaded and onDiscoveryFailed.
 */
public class DiscoveryFragment extends BaseFragment implements SwipeRefreshLayout.OnRefreshListener, ToastView,
        DiscoveryPresenter.DiscoveryListener {

    private ImageView bannerDefaultImage;
    /**
     * Created in bindViews and attached to bannerLayout in initData, so bindViews has to run
     * first; clicks on its default content go to SDKActionListener.
     */
    private BannerView floatBanner;

    private RelativeLayout boardLayout;
    private RelativeLayout mallLayout;
    private RelativeLayout bannerLayout;
    private RelativeLayout moreLayout;
    private VerticalSwipeRefreshLayout refreshLayout;
    private ScrollView scrollView;
    private CheckInPresenter signInPresenter;
    private DiscoveryPresenter discoveryPresenter;

    /**
     * Width in pixels, set by setBannerHeight and then divided up by both grid layout methods, so
     * setBannerHeight must run before them.
     */
    private int screenWidth;
    private int blockGap;
    /**
     * Slots in the order layoutBoardViews creates them: two big images on top, then three small
     * ones. Slot i shows module i and falls back to boardDefaultImages[i].
     */
    private ImageView[] boardViews = new ImageView[5];
    /**
     * Slot 0 is the tall left image and slots 1 and 2 sit below it; slots 3 to 6 form the right
     * column from top to bottom.
     */
    private ImageView[] mallViews = new ImageView[7];
    private List<DiscoveryModel.BlocksBean.ModulesBean> boardModules = new ArrayList<>();
    private List<DiscoveryModel.BlocksBean.ModulesBean> mallModules = new ArrayList<>();
    /**
     * Fallback drawables parallel to boardViews, used when there is no module data and as the
     * placeholder and error image while loading.
     */
    private int[] boardDefaultImages = {R.mipmap.board_default_big, R.mipmap.board_default_big,
            R.mipmap.board_default_small, R.mipmap.board_default_small, R.mipmap.board_default_small};
    private int[] mallDefaultImages = {R.mipmap.mall_default_big, R.mipmap.mall_default_small,
            R.mipmap.mall_default_small, R.mipmap.mall_default_small, R.mipmap.mall_default_small,
            R.mipmap.mall_default_small, R.mipmap.mall_default_small};

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return initView(inflater.inflate(R.layout.fragment_discovery_layout, container, false));
    }

    @Override
    protected void bindViews(View root) {
        super.bindViews(root);
        bannerDefaultImage = (ImageView) root.findViewById(R.id.iv_banner_default);
        boardLayout = (RelativeLayout) root.findViewById(R.id.rl_board);
        mallLayout = (RelativeLayout) root.findViewById(R.id.rl_mall);
        bannerLayout = (RelativeLayout) root.findViewById(R.id.rl_banner);
        moreLayout = (RelativeLayout) root.findViewById(R.id.rl_more);
        refreshLayout = (VerticalSwipeRefreshLayout) root.findViewById(R.id.srl);
        scrollView = (ScrollView) root.findViewById(R.id.scroll_view);
        // The swipe gesture lands in onRefresh; the spinner it starts is cleared only in
        // onDiscoveryLoaded or onDiscoveryFailed.
        refreshLayout.setOnRefreshListener(this);
        refreshLayout.setColorSchemeResources(android.R.color.holo_orange_dark,
                android.R.color.holo_green_light,
                android.R.color.holo_orange_light,
                android.R.color.holo_red_light);
        floatBanner = new BannerView(getActivity(), new SDKActionListener());

        ImageLoader2.loadResourceWithPlaceholder(getContext(), R.mipmap.banner_faq,
                bannerDefaultImage, -1);

        // Order matters: setBannerHeight stores screenWidth, which the two grid layouts read.
        setBannerHeight();
        layoutBoardViews();
        layoutMallViews();
    }

    @Override
    protected void initData() {
        super.initData();
        // Registration lasts until onDestroy, not onDestroyView, so the event handlers below can
        // still run between the two.
        EventBus.getDefault().register(this);
        floatBanner.attach(bannerLayout);
        discoveryPresenter = new DiscoveryPresenter(this);
        signInPresenter = new CheckInPresenter(this);

        // A null argument makes the getters read the cached model, so the grids show the last
        // saved content, or the default drawables when nothing is cached, before the network load
        // below returns.
        List<DiscoveryModel.BlocksBean.ModulesBean> modulesBeen = getBoardModules(null);
        showBoardImages(modulesBeen);
        List<DiscoveryModel.BlocksBean.ModulesBean> modulesBeanList = getMallModules(null);
        showMallImages(modulesBeanList);
        // The result returns through onDiscoveryLoaded or onDiscoveryFailed.
        discoveryPresenter.loadDiscovery();
        // Needs boardViews and mallViews already filled by bindViews; an empty slot would make
        // setOnClickListener fail.
        bindClickListeners();
        moreLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                UMengUtils.logEvent(getActivity(), "FIND_MALL_HOMEPAGE_VISIT");
                String deviceId = UniqueIdManager.getInstance(ZLApplication.getInstance()).getUserIdentity();
                // Uses the market domain from preferences when it is set and a built-in default
                // domain otherwise; the domain fills %s and the device identity is appended as
                // app_deviceid.
                if (!TextUtils.isEmpty(AppPreferences.getInstance().getMarketDomain())) {
                    WebViewUtils2.openUrl(getActivity(),
                            String.format("%s/appmall.php?channel_type=android&agentid=AGENT_ID_PLACEHOLDER&app_deviceid=" + deviceId,
                                    AppPreferences.getInstance().getMarketDomain()), "示例商城");
                } else {
                    WebViewUtils2.openUrl(getActivity(),
                            String.format("%s/appmall.php?channel_type=android&agentid=AGENT_ID_PLACEHOLDER&app_deviceid=" + deviceId,
                                    "https://mall.example"), "示例商城");
                }
            }
        });
        scrollView.getViewTreeObserver().addOnScrollChangedListener(new ViewTreeObserver.OnScrollChangedListener() {

            // 仅在滚动到顶部时允许下拉刷新
            @Override
            public void onScrollChanged() {
                // Without this, a downward swipe while scrolled into the content would start a
                // refresh instead of scrolling back up.
                refreshLayout.setEnabled(scrollView.getScrollY() == 0 ? true : false);
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        // Banners are requested on every resume, whether or not this tab is the one showing.
        floatBanner.requestBanners();
        if (DeviceTypeManager.getInstance().isDiscoveryPage()) {
            floatBanner.reportBannerExposure();
        } else {
            // When another tab is showing, exposure is not reported and the session's first-launch
            // flag is cleared instead.
            RouterSession.getInstance().setFirstLaunch(false);
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Stops pending banner loads once the view they would fill has been torn down.
        floatBanner.cancelLoad();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Pairs with the register call in initData.
        EventBus.getDefault().unregister(this);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(OptionEvent event) {
        // Clears the current banners before requesting new ones, unlike the VisibleEvent handler,
        // which only re-requests.
        floatBanner.resetBanners();
        floatBanner.requestBanners();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(VisibleEvent event) {
        floatBanner.requestBanners();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(TabClickEvent event) {
        // Reacts only while the discovery tab is the current page.
        if (DeviceTypeManager.getInstance().isDiscoveryPage()) {
            floatBanner.reportBannerExposure();
            // Each tab click while this tab is current also refetches the discovery model.
            discoveryPresenter.loadDiscovery();
        }
    }

    private void setBannerHeight() {
        screenWidth = DeviceUtils.getScreenWidth(getActivity());
        SizeStandardManager.StandardSize size = SizeStandardManager.getStandardSize(SizeStandardManager.SizeStandard.Banner);
        // Keeps the standard aspect ratio at full screen width: at 1080 px with a 750x300
        // standard, 1080 * 300 / 750 = 432 px. Integer division truncates any fraction.
        int bannerHeight = screenWidth * size.getHeight() / size.getWidth();
        // The cast requires bannerLayout's parent to be a LinearLayout.
        LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) bannerLayout.getLayoutParams();
        layoutParams.height = bannerHeight;
        bannerLayout.setLayoutParams(layoutParams);

    }

    private void layoutBoardViews() {
        SizeStandardManager.StandardSize bigSize = SizeStandardManager.getStandardSize(SizeStandardManager.SizeStandard.Board_Big);
        SizeStandardManager.StandardSize smallSize = SizeStandardManager.getStandardSize(SizeStandardManager.SizeStandard.Board_Small);
        // Small images each take a third of the width with no gaps. The two big ones share the
        // width with three 10dp gaps (left, middle, right). At 1080 px and 3 px per dp, smallWidth
        // = 360 and bigWidth = (1080 - 90) / 2 = 495.
        int smallWidth = screenWidth / 3 ;
        int bigWidth = (screenWidth - 3 * DeviceUtils.dpToPx(getActivity(), 10.0F)) / 2;
        int smallHeight = smallWidth * smallSize.getHeight() / smallSize.getWidth();
        int bigHeight = bigWidth * bigSize.getHeight() / bigSize.getWidth();
        // The container holds both rows, heights scaled from each standard's ratio, plus three
        // 10dp gaps and an extra 5dp.
        int totalHeight = smallHeight + bigHeight + 3 * DeviceUtils.dpToPx(getActivity(), 10.0F) +
                DeviceUtils.dpToPx(getActivity(), 5.0F);
        LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) boardLayout.getLayoutParams();
        layoutParams.height = totalHeight;
        boardLayout.setLayoutParams(layoutParams);

        // The first big image sits one 10dp gap in from the left and from the top.
        RelativeLayout.LayoutParams bigImageParams1 = new RelativeLayout.LayoutParams(bigWidth, bigHeight);
        ImageView imageView = new ImageView(getActivity());
        bigImageParams1.leftMargin = DeviceUtils.dpToPx(getActivity(), 10.0F);
        bigImageParams1.topMargin = DeviceUtils.dpToPx(getActivity(), 10.0F);
        imageView.setLayoutParams(bigImageParams1);
        imageView.setScaleType(ImageView.ScaleType.FIT_XY);
        boardViews[0] = imageView;
        boardLayout.addView(imageView);

        RelativeLayout.LayoutParams bigImageParams2 = new RelativeLayout.LayoutParams(bigWidth, bigHeight);
        // Starts after the first image and two gaps, 20dp + bigWidth: 60 + 495 = 555 px in the
        // example, which leaves exactly 10dp at the right edge.
        bigImageParams2.leftMargin = DeviceUtils.dpToPx(getActivity(), 10.0F) * 2 + bigWidth;
        bigImageParams2.topMargin = DeviceUtils.dpToPx(getActivity(), 10.0F);
        ImageView imageView2 = new ImageView(getActivity());
        imageView2.setLayoutParams(bigImageParams2);
        imageView2.setScaleType(ImageView.ScaleType.FIT_XY);
        boardViews[1] = imageView2;
        boardLayout.addView(imageView2);

        RelativeLayout.LayoutParams smallImageParams3 = new RelativeLayout.LayoutParams(smallWidth, smallHeight);
        smallImageParams3.leftMargin = 0;
        // The small row starts below the top gap, the big row and the gap between the rows.
        smallImageParams3.topMargin = DeviceUtils.dpToPx(getActivity(), 10.0F) * 2 + bigHeight;
        ImageView imageView3 = new ImageView(getActivity());
        imageView3.setLayoutParams(smallImageParams3);
        imageView3.setScaleType(ImageView.ScaleType.FIT_XY);
        boardViews[2] = imageView3;
        boardLayout.addView(imageView3);

        RelativeLayout.LayoutParams smallImageParams4 = new RelativeLayout.LayoutParams(smallWidth, smallHeight);
        smallImageParams4.leftMargin = smallWidth;
        smallImageParams4.topMargin = DeviceUtils.dpToPx(getActivity(), 10.0F) * 2 + bigHeight;
        ImageView imageView4 = new ImageView(getActivity());
        imageView4.setLayoutParams(smallImageParams4);
        imageView4.setScaleType(ImageView.ScaleType.FIT_XY);
        boardViews[3] = imageView4;
        boardLayout.addView(imageView4);

        RelativeLayout.LayoutParams smallImageParams5 = new RelativeLayout.LayoutParams(smallWidth, smallHeight);
        // Third small image at 720 px for a 1080 px screen; when the width isn't divisible by 3,
        // the truncated widths leave 1 or 2 px empty at the right.
        smallImageParams5.leftMargin = smallWidth * 2;
        smallImageParams5.topMargin = DeviceUtils.dpToPx(getActivity(), 10.0F) * 2 + bigHeight;
        ImageView imageView5 = new ImageView(getActivity());
        imageView5.setLayoutParams(smallImageParams5);
        imageView5.setScaleType(ImageView.ScaleType.FIT_XY);
        boardViews[4] = imageView5;
        boardLayout.addView(imageView5);
    }

    private void layoutMallViews() {
        SizeStandardManager.StandardSize lBigSize = SizeStandardManager.getStandardSize(SizeStandardManager.SizeStandard.Mall_Left_Big);
        SizeStandardManager.getStandardSize(SizeStandardManager.SizeStandard.Mall_Left_Small);
        SizeStandardManager.StandardSize rightSize = SizeStandardManager.getStandardSize(SizeStandardManager.SizeStandard.Mall_Right);
        // Subtracting 1 leaves a 1 px divider between the columns: 1080 px gives halfWidth 539, so
        // the right column starts at 540.
        int halfWidth = (screenWidth - 1) / 2;
        // Every mall image except slot 0 uses this one height from the Mall_Right ratio; slot 0
        // alone uses Mall_Left_Big.
        int imageHeight = halfWidth * rightSize.getHeight() / rightSize.getWidth();
        int lBigHeight = halfWidth * lBigSize.getHeight() / lBigSize.getWidth();
        // Container height is the left column: the tall image, two standard images and two 1 px
        // dividers.
        int totalHeight = lBigHeight + 2 * imageHeight + 2;
        // Unlike the board, this cast requires mallLayout's parent to be a RelativeLayout.
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) mallLayout.getLayoutParams();
        layoutParams.height = totalHeight;
        mallLayout.setLayoutParams(layoutParams);

        RelativeLayout.LayoutParams leftBigParams = new RelativeLayout.LayoutParams(halfWidth, lBigHeight);
        ImageView leftBigImage = new ImageView(getActivity());
        leftBigImage.setLayoutParams(leftBigParams);
        leftBigImage.setScaleType(ImageView.ScaleType.FIT_XY);
        mallViews[0] = leftBigImage;
        mallLayout.addView(leftBigImage);

        RelativeLayout.LayoutParams leftMiddleTopParams = new RelativeLayout.LayoutParams(halfWidth, imageHeight);
        // Each image below the tall one starts after the previous image plus a 1 px divider.
        leftMiddleTopParams.topMargin = lBigHeight + 1;
        leftMiddleTopParams.leftMargin = 0;
        ImageView leftMiddleTopImage = new ImageView(getActivity());
        leftMiddleTopImage.setLayoutParams(leftMiddleTopParams);
        leftMiddleTopImage.setScaleType(ImageView.ScaleType.FIT_XY);
        mallViews[1] = leftMiddleTopImage;
        mallLayout.addView(leftMiddleTopImage);

        RelativeLayout.LayoutParams leftMiddleBottomParams = new RelativeLayout.LayoutParams(halfWidth, imageHeight);
        leftMiddleBottomParams.topMargin = lBigHeight + imageHeight + 2;
        leftMiddleBottomParams.leftMargin = 0;
        ImageView leftMiddleBottomImage = new ImageView(getActivity());
        leftMiddleBottomImage.setLayoutParams(leftMiddleBottomParams);
        leftMiddleBottomImage.setScaleType(ImageView.ScaleType.FIT_XY);
        mallViews[2] = leftMiddleBottomImage;
        mallLayout.addView(leftMiddleBottomImage);

        RelativeLayout.LayoutParams rightTopParams = new RelativeLayout.LayoutParams(halfWidth, imageHeight);
        // The right column starts one divider past the left column.
        rightTopParams.leftMargin = halfWidth + 1;
        ImageView rightTopImage = new ImageView(getActivity());
        rightTopImage.setLayoutParams(rightTopParams);
        rightTopImage.setScaleType(ImageView.ScaleType.FIT_XY);
        mallViews[3] = rightTopImage;
        mallLayout.addView(rightTopImage);

        RelativeLayout.LayoutParams right2TopParams = new RelativeLayout.LayoutParams(halfWidth, imageHeight);
        right2TopParams.topMargin = imageHeight + 1;
        right2TopParams.leftMargin = halfWidth + 1;
        ImageView right2TopImage = new ImageView(getActivity());
        right2TopImage.setLayoutParams(right2TopParams);
        right2TopImage.setScaleType(ImageView.ScaleType.FIT_XY);
        mallViews[4] = right2TopImage;
        mallLayout.addView(right2TopImage);

        RelativeLayout.LayoutParams right2BottomParams = new RelativeLayout.LayoutParams(halfWidth, imageHeight);
        right2BottomParams.topMargin = imageHeight * 2  + 2;
        right2BottomParams.leftMargin = halfWidth + 1;
        ImageView right2BottomImage = new ImageView(getActivity());
        right2BottomImage.setLayoutParams(right2BottomParams);
        right2BottomImage.setScaleType(ImageView.ScaleType.FIT_XY);
        mallViews[5] = right2BottomImage;
        mallLayout.addView(right2BottomImage);

        RelativeLayout.LayoutParams right3BottomParams = new RelativeLayout.LayoutParams(halfWidth, imageHeight);
        // Fourth right slot, three images and three dividers down; with imageHeight 200 it starts
        // at 603.
        right3BottomParams.topMargin = imageHeight * 3 + 3;
        right3BottomParams.leftMargin = halfWidth + 1;
        ImageView right3BottomImage = new ImageView(getActivity());
        right3BottomImage.setLayoutParams(right3BottomParams);
        right3BottomImage.setScaleType(ImageView.ScaleType.FIT_XY);
        mallViews[6] = right3BottomImage;
        mallLayout.addView(right3BottomImage);
    }

    /**
     * Returns the modules of the first block whose position equals "one", ignoring case, or an
     * empty list when there is no model or no block matches. A null argument means the cached
     * model from DiscoveryPrefs is read instead.
     */
    private List<DiscoveryModel.BlocksBean.ModulesBean> getBoardModules(DiscoveryModel discoveryModel) {
        List<DiscoveryModel.BlocksBean.ModulesBean> modulesBeen = new ArrayList<>();
        if (discoveryModel == null) {
            discoveryModel = DiscoveryPrefs.getInstance().loadDiscoveryModel();
        }
        if (discoveryModel != null) {
            for (DiscoveryModel.BlocksBean bean : discoveryModel.getBlocks()) {
                if ("one".equalsIgnoreCase(bean.getBlockPosition())) {
                    modulesBeen = bean.getModules();
                    break;
                }
            }
        }
        return modulesBeen;
    }

    /**
     * Each listener captures only its slot index and looks up the module when tapped, so a click
     * follows the last saved model rather than whatever was cached when the listener was attached.
     */
    private void bindClickListeners() {
        for (int i = 0; i < boardViews.length; i++) {
            final int index = i;
            boardViews[i].setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        // With fewer modules than slots, or nothing cached, get throws for this
                        // index; the catch below turns that into the load-failed toast.
                        DiscoveryModel.BlocksBean.ModulesBean modulesBean = getBoardModules(null).get(index);
                        if (modulesBean == null) {
                            DeviceUtils.showToast(getActivity(), "加载失败");
                        } else {
                            HashMap<String, String> params = new HashMap<>();
                            // The target URL is also sent as the plate id in the analytics event.
                            params.put("PLATE_ID", modulesBean.getTargetUrl());
                            UMengUtils.logEvent(getActivity(), "FIND_PLATE_CLICK", params);
                            // The module name picks the action: two names open the URL under a
                            // matching title, the check-in name goes through CheckInPresenter, and
                            // any other name opens with the generic discovery title.
                            if ("K码特权".equalsIgnoreCase(modulesBean.getName())) {
                                WebViewUtils2.openUrl(getActivity(), modulesBean.getTargetUrl(), "K码特权");
                            } else
                                if ("幸运抽奖".equalsIgnoreCase(modulesBean.getName())) {
                                WebViewUtils2.openUrl(getActivity(), modulesBean.getTargetUrl(), "幸运抽奖");
                            } else if ("签到夺宝".equalsIgnoreCase(modulesBean.getName())) {
                                signInPresenter.checkIn(modulesBean.getTargetUrl());
                            } else {
                                WebViewUtils2.openUrlWithTitles(getActivity(),
                                        getBoardModules(null).get(index).getTargetUrl(), "发现页面", "");
                            }
                        }
                    } catch (Exception e) {
                        DeviceUtils.showToast(getActivity(), "加载失败");
                        e.printStackTrace();
                    }
                }
            });
        }

        for (int i = 0; i < mallViews.length; i++) {
            final int index = i;
            mallViews[i].setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        // Same lookup as the board handler but against the block at position
                        // "two"; every mall slot opens its URL with the generic title.
                        DiscoveryModel.BlocksBean.ModulesBean modulesBean = getMallModules(null).get(index);
                        if (modulesBean == null) {
                            DeviceUtils.showToast(getActivity(), "加载失败");
                        } else {
                            HashMap<String, String> params = new HashMap<>();
                            params.put("GOODS_ID", modulesBean.getTargetUrl());
                            UMengUtils.logEvent(getActivity(), "FIND_MALL_GOODS_VISIT", params);
                            WebViewUtils2.openUrlWithTitles(getActivity(),
                                    modulesBean.getTargetUrl(), "发现页面", "");
                        }
                    } catch (Exception e) {
                        DeviceUtils.showToast(getActivity(), "加载失败");
                        e.printStackTrace();
                    }
                }
            });
        }
    }

    /**
     * Mirrors getBoardModules for the block whose position is "two"; the local list shadows the
     * mallModules field, which this method leaves untouched.
     */
    private List<DiscoveryModel.BlocksBean.ModulesBean> getMallModules(DiscoveryModel discoveryModel) {
        List<DiscoveryModel.BlocksBean.ModulesBean> mallModules = new ArrayList<>();
        if (discoveryModel == null) {
            discoveryModel = DiscoveryPrefs.getInstance().loadDiscoveryModel();
        }

        if (discoveryModel != null) {
            for (DiscoveryModel.BlocksBean bean : discoveryModel.getBlocks()) {
                if ("two".equalsIgnoreCase(bean.getBlockPosition())) {
                    mallModules = bean.getModules();
                    break;
                }
            }
        }
        return mallModules;
    }

    /**
     * With no modules, every slot gets its default drawable. Otherwise slots are filled from the
     * modules in order, capped at the five views; when there are fewer modules than slots, the
     * remaining slots keep whatever they showed last.
     */
    private void showBoardImages(List<DiscoveryModel.BlocksBean.ModulesBean> boardModules) {
        if (boardModules.isEmpty()) {
            for (int i = 0; i < boardViews.length; i++) {
                ImageLoader2.loadResourceWithPlaceholder(getActivity(), boardDefaultImages[i],
                        boardViews[i], boardDefaultImages[i]);
            }
        } else {
            for (int i = 0; i < boardModules.size(); i++) {
                if (i >= boardViews.length) {
                    break;
                }
                ImageLoader2.loadImageWithError(getActivity(), boardModules.get(i).getImgUrl(),
                        boardViews[i], boardDefaultImages[i], boardDefaultImages[i]);
            }
        }
    }

    private void showMallImages(List<DiscoveryModel.BlocksBean.ModulesBean> mallModules) {
        if (mallModules.isEmpty()) {
            for (int i = 0; i < mallViews.length; i++) {
                // Loads with the application context, whereas the board grid uses the activity.
                ImageLoader2.loadResourceWithPlaceholder(ZLApplication.getInstance(), mallDefaultImages[i],
                        mallViews[i], mallDefaultImages[i]);
            }
        } else {

            for (int i = 0; i < mallModules.size(); i++) {
                if (i >= mallViews.length) {
                    break;
                }
                ImageLoader2.loadImageWithError(ZLApplication.getInstance(), mallModules.get(i).getImgUrl(),
                        mallViews[i], mallDefaultImages[i], mallDefaultImages[i]);
            }
        }
    }

    @Override
    public void onDiscoveryLoaded(DiscoveryModel discoveryModel) {
        // Saved before drawing so the click handlers, which reread the cache, match the images now
        // on screen.
        DiscoveryPrefs.getInstance().saveDiscoveryModel(discoveryModel);
        showBoardImages(getBoardModules(discoveryModel));
        showMallImages(getMallModules(discoveryModel));
        // Ends the swipe spinner started by onRefresh, or leaves it off after the initial load.
        refreshLayout.setRefreshing(false);
    }

    @Override
    public void onDiscoveryFailed() {
        // Only the spinner is stopped; the grids keep the images they already show.
        refreshLayout.setRefreshing(false);
    }

    @Override
    public void showToast(String s) {
        // Shows the fixed success string rather than s, then hands s to checkStatus.
        DeviceUtils.showToast(getContext(), R.string.sign_in_success);
        signInPresenter.checkStatus(s);
    }

    @Override
    public void onBack() {
        DeviceUtils.showToast(getContext(), R.string.sign_in_fail);
    }

    @Override
    public void showMessage(String s) {
        signInPresenter.checkStatus(s);
    }

    @Override
    public void showTitle(String s) {
        // s is opened as a URL under the check-in title.
        WebViewUtils2.openUrl(getContext(), s, "签到夺宝");
    }

    @Override
    public void onRefresh3() {
        startDelegateActivity(166);
    }

    /**
     * Only the default-content click is handled; it posts a CountEvent for other subscribers
     * rather than acting here.
     */
    private class SDKActionListener implements BannerView.BannerActionListener {

        @Override
        public void onDefaultClick() {
            EventBus.getDefault().post(new CountEvent(3));
        }

    }

    @Override
    public void onRefresh() {
        discoveryPresenter.loadDiscovery();
        floatBanner.requestBanners();
    }
}
