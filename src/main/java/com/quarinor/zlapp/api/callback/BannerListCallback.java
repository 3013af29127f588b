/*
 * Declares what a banner list holder implements: notifications for loaded banners, a selected
 * banner, an error and a page change, plus clearing, removing and looking up the held response
 * beans by index or as URL lists.
 */
package com.quarinor.zlapp.api.callback;

import com.quarinor.zlapp.models.bussiness.BussinessBannerListGetModel;

import java.util.List;

public interface BannerListCallback {
    void onBannersLoaded(List<BussinessBannerListGetModel.ResponseBean> banners);

    void onBannerSelected(BussinessBannerListGetModel.ResponseBean banner);

    void onBannerError(String e);

    void onBannerIndexChanged(int page);

    void clearBanners();

    void removeBanner(BussinessBannerListGetModel.ResponseBean banner);

    List<BussinessBannerListGetModel.ResponseBean> getBanners();

    List<BussinessBannerListGetModel.ResponseBean> getBannersAt(int index);

    List<String> getBannerUrls(int index);
}
