/*
 * Asks the business service whether there are popups to show for this app version and connected
 * router. The request carries the app version, the router model and firmware version, and the
 * title and content cached for that combination. The result goes to PopupView either as the
 * response, as null when nothing is new, or as a close request.
 */
package com.quarinor.zlapp.presenter;

import android.util.Log;

import com.quarinor.zlapp.ZLApplication;
import com.quarinor.zlapp.configs.RouterSession;
import com.quarinor.zlapp.database.PopupCache;
import com.quarinor.zlapp.models.bussiness.PopupListGetModel;
import com.quarinor.zlapp.models.router.SettingRouterInfoGetModel;
import com.quarinor.zlapp.net.BusinessApi;
import com.quarinor.zlapp.net.NetHelper;
import com.quarinor.zlapp.presenter.view.PopupView;
import com.quarinor.zlapp.utils.AppInfoUtils;

public class PopupPresenter {

  private PopupView callback;

  public PopupPresenter(PopupView callback) {
    this.callback = callback;
  }

  /**
   * load popups
   */
  public void loadPopups() {
    String appVersion = AppInfoUtils.getVersionName(ZLApplication.getInstance());
    // Empty strings stand in when no router info is known, so the cache lookup and the request
    // still run.
    String model = "";
    String fwVersion = "";
    RouterSession mRouterSession = RouterSession.getInstance();
    SettingRouterInfoGetModel.ResponseBean routerInfo = mRouterSession.getRouterInfo();
    if (routerInfo != null) {
      model = routerInfo.getMODEL();
      fwVersion = routerInfo.getSWVER();
    }

    // Title and content are looked up under the same model, firmware and app-version triple that
    // is sent in the request.
    String title = PopupCache.getInstance().getPopupTitle(model, fwVersion, appVersion);
    String content = PopupCache.getInstance().getPopupContent(model, fwVersion, appVersion);
    String params = PopupListGetModel.getRequestParams(appVersion, model, fwVersion, title, content);
    Log.d("dev:", "params" + params);
    BusinessApi
        .getPopupList("https://api.example/Service/Popups/getPopupsInfoList", params, new NetHelper.ResultCallback() {
          @Override
          public void onResult(int error, Object result) {
            if (error == NetHelper.NetCode_OK) {
              PopupListGetModel.Response response = (PopupListGetModel.Response) result;
              // Only an OK network code together with error 0 reaches onPopupsLoaded. A hasNewPops
              // of 1 passes the response, and any other value passes null. Every other outcome
              // calls onClose.
              if (response.getError() == 0) {
                if (response.getHasNewPops() == 1) {
                  callback.onPopupsLoaded(response);
                } else {
                  callback.onPopupsLoaded(null);
                }
                return;
              }
            }
            callback.onClose();
          }
        });
  }

}
