/*
 * Reads and writes the router's online mode through the cloud API, keyed by the router MAC from
 * RouterSession and the stored access token. Results go to a ValueCallback2: onSecondValue or
 * onBottom for the read, onTop or onFirstValue for the write.
 */
package com.quarinor.zlapp.presenter;

import android.text.TextUtils;

import com.quarinor.cloud.soho.router.R;
import com.quarinor.zlapp.configs.RouterSession;
import com.quarinor.zlapp.manager.CloudApiClient;
import com.quarinor.zlapp.models.cloudv1.CloudV1OnlineModeGetModel;
import com.quarinor.zlapp.models.cloudv1.CloudV1OnlineModeSetModel;
import com.quarinor.zlapp.presenter.view.LoadingView;
import com.quarinor.zlapp.presenter.view.ValueCallback2;
import com.quarinor.zlapp.utils.AppPreferences;
import com.quarinor.zlapp.utils.JsonUtils2;

public class OnlineModeLoader {
  private ValueCallback2 callback;

  private LoadingView presenter;

  public OnlineModeLoader(LoadingView presenter, ValueCallback2 callback) {
    this.presenter = presenter;
    this.callback = callback;
  }

  /**
   * Shows no loading. An error of "0" passes the mode to onSecondValue; any other error, a null
   * result or a failed request gives onBottom.
   */
  public void loadOnlineMode() {
    String routerMac = RouterSession.getInstance().getRouterMac();
    CloudApiClient.requestGetOnlineMode(JsonUtils2.toStringMap(new CloudV1OnlineModeGetModel.Request(routerMac)),
        AppPreferences.getInstance().getAccessToken(),
        new CloudApiClient.RequestCallback() {
          @Override
          public void onRequestOK(Object result) {
            if (result != null) {
              CloudV1OnlineModeGetModel.Response response =
                  (CloudV1OnlineModeGetModel.Response) result;
              if (!TextUtils.isEmpty(response.getError()) && "0".equals(response.getError())) {
                callback.onSecondValue(response.getMode());
              } else {
                callback.onBottom();
             }
            } else {
              callback.onBottom();
            }
          }

          @Override
          public void onRequestFail(boolean fail) {
                  callback.onBottom();
          }
        });
  }


  /**
   * Loading is shown here and hidden first thing in both outcome callbacks.
   */
  public void setOnlineMode(String mode) {
    presenter.showLoading(R.string.loading);
    String routerMac = RouterSession.getInstance().getRouterMac();
    CloudApiClient.requestSetOnlineMode(JsonUtils2.toStringMap(new CloudV1OnlineModeSetModel.Request(routerMac, mode)),
        AppPreferences.getInstance().getAccessToken(),
        new CloudApiClient.RequestCallback() {
          @Override
          public void onRequestOK(Object result) {
            presenter.hideLoading();
            // A null result only hides loading and runs no callback.
            if (result != null) {
              CloudV1OnlineModeSetModel.Response response =
                  (CloudV1OnlineModeSetModel.Response) result;
      // Failure is reported as text. A null or empty error gives the fixed failure message, while
      // any code other than "0" is passed raw, so error "3" calls onFirstValue("3").
      if (response.getError() == null) {
            callback.onFirstValue("设置模式失败");;
      }else{
          if (!response.getError().isEmpty()) {
            if ("0".equals(response.getError())) {
              // 匹配成功
              callback.onTop();
            } else {
              // 匹配失败
              callback.onFirstValue(response.getError());

            }
          } else {
            // 服务器异常
            callback.onFirstValue("设置模式失败");

          }

      }

            }
          }

          @Override
          public void onRequestFail(boolean fail) {
            presenter.hideLoading();
            // A failed request reports the same fixed message as a null or empty error.
            callback.onFirstValue("设置模式失败");

          }
        });
  }
}
