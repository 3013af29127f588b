/*
 * Shows a swipeable, auto-scrolling banner carousel inside the root view given to attach, with a
 * default image as the fallback. requestBanners asks a BannerAutoScroller to load banners and
 * passes this object as the BannerCallback. onLoading then shows the default image, and
 * onBannersLoaded hands the list to showBanners. showBanners stores the list in BannerDaoImpl,
 * builds the pager and dots, and posts a NameListEvent. reportBannerExposure later logs one
 * analytics event per stored banner entry. attach must run before any other method, because
 * initViews creates the presenter and looks up the views.
 */
package com.quarinor.zlapp.advertising;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;

import com.quarinor.cloud.soho.router.R;
import com.quarinor.zlapp.adapter.BannerPagerAdapter;
import com.quarinor.zlapp.configs.RouterSession;
import com.quarinor.zlapp.database.BannerDaoImpl;
import com.quarinor.zlapp.events.NameListEvent;
import com.quarinor.zlapp.models.bussiness.BussinessBannerListGetModel;
import com.quarinor.zlapp.presenter.BannerAutoScroller;
import com.quarinor.zlapp.presenter.view.BannerCallback;
import com.quarinor.zlapp.utils.AppPreferences;
import com.quarinor.zlapp.utils.FileLogger;
import com.quarinor.zlapp.utils.UMengUtils;
import com.quarinor.zlapp.views.DotsView;

import org.greenrobot.eventbus.EventBus;

import java.util.HashMap;
import java.util.List;

public class BannerView extends BaseView implements BannerCallback {
    private ViewPager bannerPager;
    private DotsView dotsView;
    private ImageView defaultImage;

    /**
     * requested and loaded together decide whether requestBanners starts a load. pendingRefresh
     * marks that banners were delivered and not yet counted by reportBannerExposure.
     */
    private boolean requested = false;
    private boolean loaded = false;
    private boolean pendingRefresh = false;
    private BannerAutoScroller presenter;

    private BannerActionListener listener;
    Context context;

    public BannerView(Context context, BannerActionListener listener) {
        this.context = context;
        this.listener = listener;
    }

    @Override
    protected void initViews() {
        // The view lookups and the presenter are created only here, so each method below needs
        // attach to have run with a non-null root view.
        bannerPager = (ViewPager) rootView.findViewById(R.id.vp_banners);
        dotsView = (DotsView) rootView.findViewById(R.id.dotsview);
        defaultImage = (ImageView) rootView.findViewById(R.id.iv_banner_default);
        defaultImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onDefaultClick();
            }
        });
        presenter = new BannerAutoScroller();
    }

    public void requestBanners() {
        // Once a load has been requested and router info was present, later calls start no new
        // load and only set pendingRefresh.
        if (requested && loaded) {
            pendingRefresh = true;
        } else {
            requested = true;
            // Both branches start the same load. loaded is set only when router info exists, so
            // without it the next call loads again.
            if (RouterSession.getInstance().getRouterInfo() == null) {
                presenter.loadBanners(this);
            } else {
                presenter.loadBanners(this);
                loaded = true;
            }
        }
    }

    public void showBanners(List<BussinessBannerListGetModel.ResponseBean> banners) {
        // The pager and event are set up only for a non-empty list and a live context. A null or
        // empty list leaves the default image as it is.
        if (banners != null && banners.size() > 0 && context != null) {
            defaultImage.setVisibility(View.GONE);
            // The index is set to 1 before the list is stored, and getBannerUrls reads with the
            // same index 1 below.
            BannerDaoImpl.getInstance().onBannerIndexChanged(1);
            BannerDaoImpl.getInstance().onBannersLoaded(banners);
            setupPager(banners);
            EventBus.getDefault().post(new NameListEvent(BannerDaoImpl.getInstance().getBannerUrls(1)));
        }
        // Dots appear only for two or more banners. For example, one banner hides them, and so
        // does a null list.
        if (banners != null && banners.size() >= 2) {
            dotsView.setVisibility(View.VISIBLE);
        } else {
            dotsView.setVisibility(View.GONE);
        }
    }

    private void setupPager(final List<BussinessBannerListGetModel.ResponseBean> banners) {
        BannerPagerAdapter pagerAdapter = new BannerPagerAdapter(context, banners);
        bannerPager.setAdapter(pagerAdapter);
        // Only one page on each side of the current page is kept alive off screen.
        bannerPager.setOffscreenPageLimit(1);
        dotsView.setDotCount(banners.size());
        presenter.startAutoScroll(bannerPager);

        bannerPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int index) {
                // The modulo maps the pager index onto a dot. For example, index 7 with 3 banners
                // selects dot 1.
                int viewIndex = index % banners.size();
                dotsView.setCurrentIndex(viewIndex);
            }

            @Override
            public void onPageScrollStateChanged(int state) {
                // Auto-scroll pauses while the user drags and restarts when the pager comes to
                // rest. The settling state changes nothing.
                switch (state) {
                    case ViewPager.SCROLL_STATE_IDLE:
                        presenter.startAutoScroll(bannerPager);
                        break;
                    case ViewPager.SCROLL_STATE_DRAGGING:
                        presenter.pause();
                        break;
                    default:
                        break;
                }
            }
        });
    }

    public void showDefault() {
        defaultImage.setVisibility(View.VISIBLE);
        dotsView.setVisibility(View.GONE);
    }

    public void cancelLoad() {
        // Stops the presenter's scrolling and loading. It changes none of the request flags.
        presenter.stop();
    }

    @Override
    public void onBannersLoaded(List<BussinessBannerListGetModel.ResponseBean> banners) {
        // Sets pendingRefresh so that the next reportBannerExposure call counts these banners.
        requested = true;
        pendingRefresh = true;
        showBanners(banners);
    }

    @Override
    public void onLoading() {
        // Clearing both flags makes the next requestBanners start a load, and it blocks exposure
        // reporting while only the default image shows.
        requested = false;
        pendingRefresh = false;
        showDefault();
    }

    public void reportBannerExposure() {
        // Logging needs both delivered banners and the stored preference flag. The flag is cleared
        // afterwards, so the events are logged once until something sets it again.
        if (pendingRefresh && AppPreferences.getInstance().shouldAddBannerShowAmount()) {
            FileLogger.debug("banner:", "增加广告展现量");

            // Each entry returned for index 1 is sent as the bannerId parameter of its own event.
            List ids = BannerDaoImpl.getInstance().getBannerUrls(1);
            if (ids != null && ids.size() > 0) {
                for (int i = 0 ; i < ids.size(); i ++) {
                    HashMap params = new HashMap<>();
                    params.put("bannerId", ids.get(i));
                    UMengUtils.logEvent(context, "BANNER_ADV_SHOW", params);
                }
            }
            AppPreferences.getInstance().setShouldAddBannerShowAmount(false);
        }
    }

    public void resetBanners() {
        // Clears requested but leaves loaded, so the next requestBanners takes the loading branch
        // again.
        BannerDaoImpl.getInstance().onBannerIndexChanged(1);
        requested = false;
        showDefault();
    }

    public interface BannerActionListener {
        void onDefaultClick();
    }
}
