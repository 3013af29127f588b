/*
 * Fetches the banner list from a fixed endpoint and drives timed auto-scrolling of a ViewPager.
 * loadBanners sends the app version name and hands a non-null list to the callback. Any other
 * outcome re-enters loadBanners through the shared retryCount until the budget runs out, and then
 * calls onLoading. startAutoPlay builds one Timer and Handler pair; stopAutoPlay and pauseAutoPlay
 * both cancel and drop the timer, so a later start schedules a fresh one.
 */
package com.quarinor.zlapp.presenter;

import android.os.Handler;
import android.support.v4.view.ViewPager;

import com.quarinor.zlapp.ZLApplication;
import com.quarinor.zlapp.models.bussiness.BussinessBannerListGetModel;
import com.quarinor.zlapp.net.BusinessApi;
import com.quarinor.zlapp.net.NetHelper;
import com.quarinor.zlapp.presenter.view.BannerCallback;
import com.quarinor.zlapp.utils.AppInfoUtils;
import com.quarinor.zlapp.utils.FileLogger;

import java.util.Timer;
import java.util.TimerTask;

public class BannerPresenter {
    private Timer timer;
    private Handler handler;
    /**
     * Shared by every nested retry of loadBanners, because each retry is a new call made from
     * inside the previous callback.
     */
    int retryCount = 0;

    /**
     * 获取 banner 数据
     */
    public void loadBanners(BannerCallback callback) {
        String version = AppInfoUtils.getVersionName(ZLApplication.getInstance());
        FileLogger.verbose("zj", "Banner Url: " + "https://routerapp.example/Service/App/getAdvList");
        BusinessApi.getBanners("https://routerapp.example/Service/App/getAdvList",
                BussinessBannerListGetModel.getRequestParamsString(version),
                new NetHelper.ResultCallback() {
                    @Override
                    public void onResult(int resultCode, Object object) {
                        if (resultCode == NetHelper.NetCode_OK) {
                            BussinessBannerListGetModel.Response response =
                                    (BussinessBannerListGetModel.Response) object;
                            // A non-OK code, or an OK response with a null list, falls through to
                            // the retry logic below.
                            if (response.getList() != null) {
                                callback.onBannersLoaded(response.getList());
                                return;
                            }
                        }
                        // Post-increment compares the old value: failures at counts 0, 1 and 2
                        // retry (the counter becomes 1, 2, 3), and the fourth failure sees 3 < 3
                        // false, so there are four attempts in all.
                        if (retryCount++ < 3) {
                            loadBanners(callback);
                            FileLogger.verbose("zj", "getBanners " + retryCount);
                        } else {
                            // Reset before reporting so the next loadBanners call starts with a
                            // full retry budget.
                            retryCount = 0;
                            callback.onLoading();
                        }
                    }
                });
    }

    /**
     * 启动定时轮播功能
     *
     * @param viewPager 轮播组件
     */
    public void startAutoPlay(final ViewPager viewPager) {
        // The null check keeps repeated calls from starting a second timer on the same pager.
        if (timer == null) {
            timer = new Timer();
            // The Handler binds to the calling thread's Looper, so the calling thread must have
            // one; page changes then run there instead of on the Timer's background thread.
            handler = new Handler();
            // The first advance comes after 4 s and then one every 4 s; each tick moves to the
            // next index with smooth scrolling.
            timer.schedule(new TimerTask() {
                @Override
                public void run() {
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            viewPager.setCurrentItem(viewPager.getCurrentItem() + 1, true);
                        }
                    });
                }
            }, 4 * 1000, 4 * 1000);
        }
    }

    /**
     * 取消定时轮播
     */
    public void stopAutoPlay() {
        if (timer != null) {
            timer.cancel();
            // A cancelled Timer cannot schedule again, so clearing it lets startAutoPlay create a
            // new one.
            timer = null;
        }
    }

    /**
     * 暂停定时轮播功能
     */
    public void pauseAutoPlay() {
        if (timer != null) {
            // Same effect as stopAutoPlay: the next startAutoPlay restarts the 4 s delay from
            // zero.
            timer.cancel();
            timer = null;
        }
    }
}
