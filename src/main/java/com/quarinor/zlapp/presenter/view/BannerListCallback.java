/*
 * One-method listener that hands over a list of BussinessBannerListGetModel.ResponseBean entries.
 */
package com.quarinor.zlapp.presenter.view;

import com.quarinor.zlapp.models.bussiness.BussinessBannerListGetModel;

import java.util.List;

public interface BannerListCallback {
    void onBannersLoaded(List<BussinessBannerListGetModel.ResponseBean> responseBeanList);
}
