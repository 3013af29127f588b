/*
 * Home screen contract: a start signal, then routers from SatRouterListModel, clients, articles
 * and hidden modules, each through its own callback. Empty, fail and retry are separate notices.
 */
package com.quarinor.zlapp.presenter.view;

import com.quarinor.zlapp.models.bussiness.HiddenModuleInfoModel;
import com.quarinor.zlapp.models.custom.ArticleInfo;
import com.quarinor.zlapp.models.custom.Client;
import com.quarinor.zlapp.models.router.SatRouterListModel;

import java.util.List;

public interface HomeView {
    void onHomeStart();

    void onHomeEmpty();

    void onSatRoutersLoaded(List<SatRouterListModel.SatRouterInfo> routerInfoList);

    void onClientsLoaded(List<Client> clientList);

    void onArticlesLoaded(List<ArticleInfo> articleInfoList);

    void onHomeFail();

    void onHomeRetry();

    void onHiddenModulesLoaded(List<HiddenModuleInfoModel.ResponseBean> moduleInfoList);
}
