/*
 * Delivers BussinessBannerListGetModel.ResponseBean entries as a list, plus an argument-free
 * onLoading notification.
 */
package com.quarinor.zlapp.presenter.view;

import com.quarinor.zlapp.models.bussiness.BussinessBannerListGetModel;

import java.util.List;

public interface BannerCallback {
    void onLoading();

    void onBannersLoaded(List<BussinessBannerListGetModel.ResponseBean> list);
}
