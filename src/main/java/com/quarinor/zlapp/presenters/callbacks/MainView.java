package com.quarinor.zlapp.presenters.callbacks;

import com.quarinor.zlapp.models.bussiness.BussinessBannerListGetModel;
import com.quarinor.zlapp.models.cloud.CloudBindRouterListGetModel;
import com.quarinor.zlapp.models.custom.MainModule;

import java.util.List;

/**
 * The home page as its presenter drives it: the current router, the pages it opens (by
 * DelegateActivity page number), the banners and the modules being set up.
 */
public interface MainView {
    void onRouterSelected(CloudBindRouterListGetModel.Router router);

    void onRouterAdded(CloudBindRouterListGetModel.Router router);

    void onRouterRemoved();

    void onRefreshRequested();

    void onOpenRouterPage();

    void onOpenPage101();

    void onOpenPage103();

    void onOpenPage104();

    void onOpenPage105();

    void onOpenPage106();

    void onOpenPage107();

    void onOpenPage108();

    void onOpenPage109();

    void onOpenPage110();

    void onOpenPage119();

    void onOpenPage120();

    void onOpenPage122();

    void onBannersLoaded(List<BussinessBannerListGetModel.ResponseBean> banners);

    void onBannersEmpty();

    void onModuleInit(MainModule module);

    void onModuleInitDone(MainModule module);

    void onModuleInitFail(MainModule module);
}
