/*
 * Fetches the banner list from the remote ad-list service and drives a ViewPager's automatic
 * paging. loadBanners sends the app version name and hands a non-null list to the callback;
 * otherwise it requests again, and retryCount is shared across attempts. Paging runs as a chain of
 * delayed handler messages: each one moves one page forward and posts the next. startAutoScroll
 * begins the chain, pause only freezes paging, and stop ends the chain and drops the pager.
 */
package com.quarinor.zlapp.presenter;

import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;

import com.quarinor.zlapp.ZLApplication;
import com.quarinor.zlapp.models.bussiness.BussinessBannerListGetModel;
import com.quarinor.zlapp.net.BusinessApi;
import com.quarinor.zlapp.net.NetHelper;
import com.quarinor.zlapp.presenter.view.BannerCallback;
import com.quarinor.zlapp.utils.AppInfoUtils;
import com.quarinor.zlapp.utils.FileLogger;

public class BannerAutoScroller {

    private static final int SCROLL_WHAT = 100;
    /**
     * 4 * 1000 = 4000 ms between page advances, which is also the wait before the first one.
     */
    private static final long SCROLL_DELAY_MS = 4 * 1000;

    private ViewPager viewPager;

    /**
     * Shared by every loadBanners attempt. Retries happen while it is 0, 1 or 2, so a persistent
     * failure makes four requests in total before it goes back to 0.
     */
    int retryCount = 0;

    private boolean stopped = true;
    private boolean paused = false;

    private Handler scrollHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            if (!stopped) {
                // While paused the loop keeps running but does not move the pager.
                if (!paused && viewPager != null) {
                    viewPager.setCurrentItem(viewPager.getCurrentItem() + 1, true);
                }
                // Rescheduling happens even while paused, so resuming through startAutoScroll
                // needs no new message.
                sendEmptyMessageDelayed(SCROLL_WHAT, SCROLL_DELAY_MS);
            }
        }
    };

    public void loadBanners(final BannerCallback callback) {
        String version = AppInfoUtils.getVersionName(ZLApplication.getInstance());

        FileLogger.verbose("zj", "Banner Url: " + "https://api.example/Service/App/getAdvList");
        BusinessApi.getBanners("https://api.example/Service/App/getAdvList",
                BussinessBannerListGetModel.getRequestParamsString(version),
                new NetHelper.ResultCallback() {
                    @Override
                    public void onResult(int errorCode, Object result) {
                        if (errorCode == NetHelper.NetCode_OK) {
                            BussinessBannerListGetModel.Response response = (BussinessBannerListGetModel.Response) result;
                            if (response.getList() != null) {
                                callback.onBannersLoaded(response.getList());
                                return;
                            }
                        }
                        // Retry up to three times before reporting failure.
                        if (retryCount++ < 3) {
                            loadBanners(callback);
                            FileLogger.verbose("zj", "getBanners " + retryCount);
                        } else {
                            retryCount = 0;
                            // After the last retry the callback gets onLoading instead of a list.
                            callback.onLoading();
                        }

                    }
                });
    }

    public void startAutoScroll(ViewPager viewPager) {
        paused = false;
        // A call while already running only clears paused and keeps the original pager, so the
        // message chain is never doubled.
        if (stopped) {
            this.viewPager = viewPager;
            stopped = false;
            scrollHandler.sendEmptyMessageDelayed(SCROLL_WHAT, SCROLL_DELAY_MS);
        }
    }

    public void pause() {
        paused = true;
    }

    public void stop() {
        // The pending message is removed, so no loop survives the stop.
        stopped = true;
        scrollHandler.removeMessages(SCROLL_WHAT);
        viewPager = null;
    }
}
