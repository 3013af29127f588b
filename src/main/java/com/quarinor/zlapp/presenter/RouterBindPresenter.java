/*
 * Checks which accounts a router is bound to and maps the result to a level or a failure message
 * for RouterSettingCallback. Levels 10, 11 and 12 are also broadcast as PositionEvent2 on the
 * EventBus. Level 11 additionally reports the bound accounts. The check is skipped and onSaved is
 * called when no router info is known.
 */
package com.quarinor.zlapp.presenter;

import com.quarinor.cloud.soho.router.R;
import com.quarinor.zlapp.configs.RouterSession;
import com.quarinor.zlapp.events.PositionEvent2;
import com.quarinor.zlapp.manager.RouterBindManager;
import com.quarinor.zlapp.presenter.view.LoadingView;
import com.quarinor.zlapp.presenter.view.RouterSettingCallback;

import org.greenrobot.eventbus.EventBus;

public class RouterBindPresenter {

  private RouterSettingCallback callback;

  private LoadingView view;

  public RouterBindPresenter(LoadingView view, RouterSettingCallback callback) {
    this.view = view;
    this.callback = callback;
  }

  /**
   * check router binded
   */
  public void checkBindState() {
    view.showLoading(R.string.empty);

    // Without router info, no query is made: the loading view is hidden and onSaved is called.
    if (RouterSession.getInstance().getRouterInfo() == null) {
      view.hideLoading();
      callback.onSaved();
    } else {
      RouterBindManager.getInstance().queryBoundAccounts(new RouterBindManager.CheckCallback() {
        @Override
        public void onCheckResult(int boundStatus, String error) {
          // Remote-only access forces level 12 whatever the status. Here the callback fires before
          // the event, while the other level branches post the event first.
          if (RouterSession.getInstance().isRemoteAccessOnly()) {
            callback.onLevelChanged(12);
            EventBus.getDefault().post(new PositionEvent2(12));
          } else if (boundStatus == 12) {
            EventBus.getDefault().post(new PositionEvent2(12));
            callback.onLevelChanged(12);
          } else if (boundStatus == 11) {
            EventBus.getDefault().post(new PositionEvent2(11));
            callback.onLevelChanged(11);
            // Only level 11 triggers this report.
            RouterBindManager.getInstance().reportBoundAccounts();
          } else if (boundStatus == 10) {
            EventBus.getDefault().post(new PositionEvent2(10));
            callback.onLevelChanged(10);
          } else {
            // Only this failure branch hides the loading view here. The level branches leave it
            // showing.
            view.hideLoading();
            // On the special router model, this message replaces any status-specific one.
            // Otherwise 15 means service busy and 14 means DNS error, while 16 and any other code
            // mean network broken.
            if (RouterBindManager.isSpecialRouterModel()) {
              callback.onModeChanged(R.string.bind_fail_reason_300m);
              return;
            }
            //网络繁忙，请稍后再试
            if (boundStatus == 15) {
              callback.onModeChanged(com.quarinor.communitynative.R.string.bind_fail_reason_service_busy);
            } else if (boundStatus == 16) {
              //网络异常，请重试
              callback.onModeChanged(R.string.bind_fail_reason_net_broken);
            } else if (boundStatus == 14) {
              //DNS解析异常，请重试
              callback.onModeChanged(R.string.bind_fail_reason_dns_error);
            } else {
              //网络异常，请重试
              callback.onModeChanged(R.string.bind_fail_reason_net_broken);
            }
          }
        }
      });
    }
  }
}
