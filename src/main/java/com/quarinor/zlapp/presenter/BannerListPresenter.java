/*
 * Requests the banner list once, sending the app version name, and passes the result to the
 * BannerListCallback view with no retry.
 */
package com.quarinor.zlapp.presenter;

import com.quarinor.zlapp.ZLApplication;
import com.quarinor.zlapp.models.bussiness.BussinessBannerListGetModel;
import com.quarinor.zlapp.net.BusinessApi;
import com.quarinor.zlapp.net.NetHelper;
import com.quarinor.zlapp.presenter.view.BannerListCallback;
import com.quarinor.zlapp.utils.AppInfoUtils;

public class BannerListPresenter {

    private BannerListCallback view;

    public BannerListPresenter(BannerListCallback view) {
        this.view = view;
    }

    public void loadBanners() {
        String version = AppInfoUtils.getVersionName(ZLApplication.getInstance());

        BusinessApi.getBanners("https://api.example/Service/App/getAdvList",
                BussinessBannerListGetModel.getRequestParamsString(version),
                new NetHelper.ResultCallback() {
                    @Override
                    public void onResult(int errorCode, Object result) {
                        // Any non-OK code is ignored, so the view hears nothing on failure. On
                        // success the list is forwarded without a null check.
                        if (errorCode == NetHelper.NetCode_OK) {
                            BussinessBannerListGetModel.Response response = (BussinessBannerListGetModel.Response) result;
                            view.onBannersLoaded(response.getList());
                        }
                    }
                });
    }
}
