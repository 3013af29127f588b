/*
 * Logs a user into the cloud account by phone number or account name. It first makes sure an
 * authorization code is stored, then sends the login request, saves the returned tokens and uid,
 * syncs a session and refreshes the market token and profile data. A successful login is reported
 * twice: first to the jsbridge Callback as a JSON object carrying the access token, and later to
 * view.onBooleanResult with the remember-me flag that login stored. Failures appear as toast or
 * dialog prompts, with the loading indicator driven through LoadingView and analytics events
 * logged for each outcome.
 */
package com.quarinor.zlapp.presenter;

import android.text.TextUtils;

import com.quarinor.cloud.soho.router.R;
import com.quarinor.phicloud.bean.UserBean;
import com.quarinor.phicloud.util.SessionHelper;
import com.quarinor.zlapp.ZLApplication;
import com.quarinor.zlapp.enums.PromptDisplayType;
import com.quarinor.zlapp.jsbridge.Callback;
import com.quarinor.zlapp.manager.CloudApiClient;
import com.quarinor.zlapp.models.cloudv1.CloudV1AccountInfo;
import com.quarinor.zlapp.models.cloudv1.CloudV1AuthorizedCode;
import com.quarinor.zlapp.models.cloudv1.CloudV1Login;
import com.quarinor.zlapp.presenter.view.LoadingView;
import com.quarinor.zlapp.presenter.view.PromptCallback;
import com.quarinor.zlapp.utils.AppPreferences;
import com.quarinor.zlapp.utils.FileLogger;
import com.quarinor.zlapp.utils.JsonUtils2;
import com.quarinor.zlapp.utils.StringUtils2;
import com.quarinor.zlapp.utils.UMengUtils;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class LoginPresenter2 {

  /**
   * This is captured on each login call and handed to onBooleanResult after the account info
   * refresh. It stays null until login is first called.
   */
  private Boolean rememberMe;
  private PromptCallback view;
  private LoadingView baseView;

  public LoginPresenter2(PromptCallback view,
      LoadingView baseView) {
    this.view = view;
    this.baseView = baseView;
  }

  /**
   * Builds an object with "port", "status" and "data" keys; if a put throws JSONException it
   * returns null, and that null is then passed on to callback.apply.
   */
  private static JSONObject prepareResult(int port, JSONObject status, JSONObject data) {
    final JSONObject result = new JSONObject();
    try {
      result.put("port", port);
      result.put("status", status);
      result.put("data", data);

    } catch (final JSONException e) {

      e.printStackTrace();
      return null;
    }

    return result;
  }

  public void login(final String userName, final String pwd, final Callback call,
      boolean remmeberMe) {
    this.rememberMe = remmeberMe;
    // Both branches show the loading indicator; it is hidden by the failure callbacks or, after a
    // successful login, by refreshAccountInfo.
    if (!TextUtils.isEmpty(AppPreferences.getInstance().getAuthorizationCode())) {
      baseView.showLoading(R.string.loading);
      performLogin(userName, pwd, call);
    } else {
      baseView.showLoading(R.string.loading);
      //获取专有授权码
      CloudApiClient.requestAuthorizedCode(
          JsonUtils2.toStringMap(new CloudV1AuthorizedCode.Request()),
          new CloudApiClient.RequestCallback() {
            @Override
            public void onRequestOK(Object result) {
              CloudV1AuthorizedCode.Response data = (CloudV1AuthorizedCode.Response) result;
              if ("0".equals(data.getError())) {
                AppPreferences.getInstance().setAuthorizationCode(data.getAuthorizationcode());
                performLogin(userName, pwd, call);
              } else {
                baseView.hideLoading();
                view.onPrompt(R.string.login_fail, PromptDisplayType.TOAST);
              }
            }

            @Override
            public void onRequestFail(boolean timeout) {
              baseView.hideLoading();
              if (timeout) {
                view.onPrompt(R.string.request_timeout_retry, PromptDisplayType.TOAST);
              } else {
                view.onPrompt(R.string.login_fail, PromptDisplayType.TOAST);
              }
            }
          });
    }
  }

  /**
   * Reads the authorization code from AppPreferences, so a code must already be stored when this
   * is called directly instead of through login.
   */
  public void performLogin(final String account, final String pwd, final Callback callback) {
    UMengUtils.logEvent(ZLApplication.getInstance(), "CLOUDUSER_LOGIN");
    String authorizedCode = AppPreferences.getInstance().getAuthorizationCode();

    Map<String, String> data;
    // A mobile number fills the phone slot of the request and the account slot stays null; any
    // other text fills the account slot and the phone slot stays null.
    if (StringUtils2.isMobilePhone(account)) {
      data = JsonUtils2.toStringMap(new CloudV1Login.Request(authorizedCode, null,
          account, pwd));
    } else {
      data = JsonUtils2.toStringMap(new CloudV1Login.Request(authorizedCode, account,
          null, pwd));
    }
    CloudApiClient.requestLogin(data, new CloudApiClient.RequestCallback() {
      @Override
      public void onRequestOK(Object result) {
        CloudV1Login.Response response = (CloudV1Login.Response) result;
        if ("0".equals(response.getError())) {
          // Tokens and uid are saved first, because the lines below read the access token, refresh
          // token and uid back from AppPreferences.
          saveLoginTokens(response);
          UMengUtils.logEvent(ZLApplication.getInstance(), "CLOUDUSER_LOGIN_SUCCESS");

          String accessToken = AppPreferences.getInstance().getAccessToken();
          sendResult(0, "成功", accessToken, callback);

          UserBean userBean = new UserBean();
          userBean
              .setToken(AppPreferences.getInstance().getAccessToken());
          userBean.setRefreshToken(
              AppPreferences.getInstance().getRefreshToken());
          // The stored uid must be a decimal number; parseInt throws otherwise, after sendResult
          // has already reported success.
          userBean.setId(Integer
              .parseInt(AppPreferences.getInstance().getUid()));

          SessionHelper.saveLoginAndSync(userBean);

          AddressPresenter.refreshMarketToken();
          refreshAccountInfo();

        } else if ("7".equals(response.getError())) {
          baseView.hideLoading();
          view.onPrompt(R.string.account_or_password_error, PromptDisplayType.TOAST);
          UMengUtils.logEvent(ZLApplication.getInstance(), "CLOUDUSER_LOGIN_FAIL_ID_UNREGISTER");
        } else if ("42".equals(response.getError())) {
          baseView.hideLoading();
          view.onPrompt(R.string.write_wrong_password_reach_50_times, PromptDisplayType.DIALOG);
        } else {
          baseView.hideLoading();
          view.onPrompt(R.string.account_or_password_error, PromptDisplayType.TOAST);
          UMengUtils.logEvent(ZLApplication.getInstance(), "CLOUDUSER_LOGIN_FAIL_PWERROR");
        }
      }

      @Override
      public void onRequestFail(boolean timeout) {
        baseView.hideLoading();
        // A timeout calls onShow instead of prompting, while other failures show a disconnection
        // toast.
        if (timeout) {
          view.onShow();
          UMengUtils.logEvent(ZLApplication.getInstance(), "CLOUDUSER_LOGIN_FAIL_NOCALLBACK");
        } else {
          view.onPrompt(R.string.disconnected_please_check,
              PromptDisplayType.TOAST);
          UMengUtils.logEvent(ZLApplication.getInstance(), "CLOUDUSER_LOGIN_FAIL_PWERROR");
        }
      }
    });
  }

  /**
   * Stores both tokens with their server-given expiry values, and records the device clock at
   * saving time as each token's get time.
   */
  private void saveLoginTokens(CloudV1Login.Response response) {
    AppPreferences.getInstance().setAccessToken(response.getAccess_token());
    AppPreferences.getInstance().setAccessTokenExpiredTime(
        response.getAccess_token_expire());
    AppPreferences.getInstance().setAccessTokenGetTime(System.currentTimeMillis());

    AppPreferences.getInstance().setRefreshToken(response.getRefresh_token());
    AppPreferences.getInstance().setRefreshTokenExpiredTime(
        response.getRefresh_token_expire());
    AppPreferences.getInstance().setRefreshTokenGetTime(System.currentTimeMillis());
    AppPreferences.getInstance().setUid(response.getUid());

    FileLogger.verbose("disconver---", "token login");
  }

  /**
   * Sends status {code, msg} and data {token} through the callback's port; any exception,
   * including one from a null callback, is printed and swallowed.
   */
  public void sendResult(final int code, final String msg, final String accesstoken,
      final Callback callback) {

    try {
      final JSONObject status = new JSONObject();
      status.put("code", code);
      status.put("msg", msg);
      JSONObject data = new JSONObject();
      data.put("token", accesstoken);
      final JSONObject result = prepareResult(callback.getPort(), status,
          data);
      callback.apply(result);
    } catch (final Exception e) {
      e.printStackTrace();
    }
  }

  /**
   * The profile is saved only for error "0" with data present. onBooleanResult runs on every
   * outcome, so login finishes even when this request fails.
   */
  private void refreshAccountInfo() {
    // Sends no parameters, only the access token that saveLoginTokens has just stored.
    CloudApiClient.requestAccountInfo((Map) null,
        AppPreferences.getInstance().getAccessToken(),
        new CloudApiClient.RequestCallback() {
          @Override
          public void onRequestOK(Object result) {
            if (baseView != null) {
              baseView.hideLoading();
            }
            CloudV1AccountInfo data = (CloudV1AccountInfo) result;
            if ("0".equals(data.getError())
                && data.getData() != null) {
              AppPreferences.getInstance().saveUserNickAndEmail(data.getData().getPhonenumber(),
                  data.getData().getMailaddress(),
                  data.getData().getNickname());
              AppPreferences.getInstance()
                  .setAvatarDownloadInfo(data.getData().getImg());
            }
            // rememberMe is the value captured by the most recent login call.
            view.onBooleanResult(rememberMe);
          }

          @Override
          public void onRequestFail(boolean timeout) {
            if (baseView != null) {
              baseView.hideLoading();
            }
            view.onBooleanResult(rememberMe);
          }
        });
  }

}
