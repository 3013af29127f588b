/*
 * Runs the cloud account registration steps through CloudApiClient: checking whether an account is
 * registered, fetching a graphic captcha, sending a message code and verifying a code the user
 * entered. checkRegistered, fetchCaptcha and sendRegisterCode first make sure an authorization
 * code is stored in AppPreferences, request and save one when it is empty, and then call a private
 * method that sends the real request. sendVerificationCode instead requests a fresh authorization
 * code on every call and hands it straight to verifyCode. The class holds no fields; the only
 * state the methods share is that stored authorization code. Results reach the caller's callback
 * as integer flags or string resource ids, with -1 for a failed request.
 */
package com.quarinor.zlapp.presenter;

import android.text.TextUtils;

import com.quarinor.cloud.soho.router.R;
import com.quarinor.zlapp.ZLApplication;
import com.quarinor.zlapp.manager.CloudApiClient;
import com.quarinor.zlapp.models.cloudv1.CloudGraphVerificationCode;
import com.quarinor.zlapp.models.cloudv1.CloudMsgVerificationCode;
import com.quarinor.zlapp.models.cloudv1.CloudV1AuthorizedCode;
import com.quarinor.zlapp.models.cloudv1.CloudV1VerifyVerificationCode;
import com.quarinor.zlapp.models.cloudv1.CloudV1WhetherRegistered;
import com.quarinor.zlapp.presenter.view.ExtendedBoolCallback;
import com.quarinor.zlapp.presenter.view.ExtendedFlagCallback;
import com.quarinor.zlapp.presenter.view.FlagStringCallback;
import com.quarinor.zlapp.utils.AppPreferences;
import com.quarinor.zlapp.utils.JsonUtils2;
import com.quarinor.zlapp.utils.StringUtils2;
import com.quarinor.zlapp.utils.UMengUtils;

public class CloudAccountPresenter {

  /**
   * Reports through onFlag either the parsed error code of the registration query or -1 for a
   * network failure; isMail is passed back unchanged so the caller knows which kind of account was
   * checked.
   */
  public void checkRegistered(final FlagStringCallback callback, final String account,
      final boolean isMail) {
    // An authorization code is requested only when none is stored; once it is saved, later calls
    // go straight to the registration query.
    if (TextUtils.isEmpty(AppPreferences.getInstance().getAuthorizationCode())) {
      CloudApiClient.requestAuthorizedCode(JsonUtils2.toStringMap(
          new CloudV1AuthorizedCode.Request()),
          new CloudApiClient.RequestCallback() {
            @Override
            public void onRequestOK(Object result) {
              CloudV1AuthorizedCode.Response data = (CloudV1AuthorizedCode.Response) result;
              // The code must be saved before requestRegistration runs, because that method reads
              // it back from AppPreferences instead of taking it as an argument.
              if ("0".equals(data.getError())) {
                AppPreferences.getInstance().setAuthorizationCode(data.getAuthorizationcode());
                requestRegistration(callback, account, isMail);
              } else {
                // On this path the caller gets the authorization request's error code, not a
                // registration result.
                callback.onFlag(parseErrorCode(data.getError()), isMail);
              }
            }

            @Override
            public void onRequestFail(boolean timeout) {
              callback.onFlag(-1, isMail);
            }
          });
    } else {
      requestRegistration(callback, account, isMail);
    }
  }

  private void requestRegistration(final FlagStringCallback callback, String account,
      final boolean isMail) {
    String authorizedCode = AppPreferences.getInstance().getAuthorizationCode();
    CloudApiClient.requestWhetherRegistered(JsonUtils2.toStringMap(new CloudV1WhetherRegistered.Request(authorizedCode,
        account)), new CloudApiClient.RequestCallback() {
      @Override
      public void onRequestOK(Object result) {
        CloudV1WhetherRegistered.Response data = (CloudV1WhetherRegistered.Response) result;
        // Any non-zero error is logged as an analytics event, but the callback below runs in both
        // cases, so success arrives as flag 0.
        if (!"0".equals(data.getError())) {
          UMengUtils.logEvent(ZLApplication.getInstance(), "CLOUDUSER_REGISTER_FAIL_REGISTERED");
        }
        callback.onFlag(parseErrorCode(data.getError()), isMail);
      }

      @Override
      public void onRequestFail(boolean timeout) {
        callback.onFlag(-1, isMail);
      }
    });
  }

  /**
   * On success the callback receives 0, the captcha and its id; otherwise it receives an error
   * flag (or -1), a user-facing message and a null id.
   */
  public void fetchCaptcha(final ExtendedFlagCallback callback) {
    if (TextUtils.isEmpty(AppPreferences.getInstance().getAuthorizationCode())) {
      CloudApiClient.requestAuthorizedCode(JsonUtils2.toStringMap(
          new CloudV1AuthorizedCode.Request()),
          new CloudApiClient.RequestCallback() {
            @Override
            public void onRequestOK(Object result) {
              CloudV1AuthorizedCode.Response data = (CloudV1AuthorizedCode.Response) result;
              if ("0".equals(data.getError())) {
                AppPreferences.getInstance().setAuthorizationCode(data.getAuthorizationcode());
                requestCaptcha(callback);
              } else {
                callback.onStringPair(parseErrorCode(data.getError()),
                    "请稍后重试", null);
              }
            }

            @Override
            public void onRequestFail(boolean timeout) {
              callback.onStringPair(-1, "网络异常", null);
            }
          });
    } else {
      requestCaptcha(callback);
    }
  }

  private void requestCaptcha(final ExtendedFlagCallback callback) {
    CloudApiClient.requestGraphVerificationCode(
        JsonUtils2.toStringMap(new CloudGraphVerificationCode.Request()),
        new CloudApiClient.RequestCallback() {
          @Override
          public void onRequestOK(Object result) {
            CloudGraphVerificationCode.Response data = (CloudGraphVerificationCode.Response) result;
            if ("0".equals(data.getError())) {
              // parseErrorCode("0") yields 0, so success always reports flag 0 together with the
              // captcha data and its id.
              callback.onStringPair(parseErrorCode(data.getError()), data.getCaptcha(), data.getaptchaid());
            } else {
              callback.onStringPair(parseErrorCode(data.getError()), "服务异常", null);
            }
          }

          @Override
          public void onRequestFail(boolean timeout) {
            callback.onStringPair(-1, "网络异常", null);
          }
        });
  }

  /**
   * Needs the captcha id returned by fetchCaptcha together with the captcha text the user typed;
   * results come back through onFlagString as a flag, isMail and a message.
   */
  public void sendRegisterCode(final FlagStringCallback callback, final String account,
      final String codeInput,
      final String captchaid, final boolean isMail) {
    if (TextUtils.isEmpty(AppPreferences.getInstance().getAuthorizationCode())) {
      CloudApiClient.requestAuthorizedCode(JsonUtils2.toStringMap(
          new CloudV1AuthorizedCode.Request()),
          new CloudApiClient.RequestCallback() {
            @Override
            public void onRequestOK(Object result) {
              CloudV1AuthorizedCode.Response data = (CloudV1AuthorizedCode.Response) result;
              if ("0".equals(data.getError())) {
                AppPreferences.getInstance().setAuthorizationCode(data.getAuthorizationcode());
                requestRegisterCode(callback, account, codeInput, captchaid, isMail);
              } else {
                callback.onFlagString(parseErrorCode(data.getError()), isMail, "请稍后重试");
              }
            }

            @Override
            public void onRequestFail(boolean timeout) {
              callback.onFlagString(-1, isMail, "网络异常");
            }
          });
    } else {
      requestRegisterCode(callback, account, codeInput, captchaid, isMail);
    }
  }

  /**
   * Turns the server's error string into an int, e.g. "42" gives 42; null or non-numeric text
   * makes parseInt throw, the trace is printed and -1 is returned, the same value used for network
   * failures.
   */
  private int parseErrorCode(String code) {
    int result = -1;
    try {
      result = Integer.parseInt(code);
    } catch (Exception e) {
      e.printStackTrace();
    }
    return result;
  }

  private void requestRegisterCode(final FlagStringCallback callback, String account, String codeInput,
      String captchaid, final boolean isMail) {
    CloudApiClient.requestMsgVerificationCode(JsonUtils2.toStringMap(new CloudMsgVerificationCode.Request(
            account, codeInput, captchaid,
            isMail)),
        new CloudApiClient.RequestCallback() {
          @Override
          public void onRequestOK(Object result) {
            CloudMsgVerificationCode.Response data = (CloudMsgVerificationCode.Response) result;
            if ("0".equals(data.getError())) {
              // Success sends an empty message; on error the server's reason is shown, and the ""
              // + concatenation turns a null reason into the text "null" instead of throwing.
              callback.onFlagString(parseErrorCode(data.getError()), isMail, "");
            } else {
              callback.onFlagString(parseErrorCode(data.getError()), isMail,
                  "" + data.getReason());
            }
          }

          @Override
          public void onRequestFail(boolean timeout) {
            callback.onFlagString(-1, isMail, "网络异常");
          }
        });
  }

  /**
   * Always fetches a new authorization code and overwrites the stored one, even when one already
   * exists, then verifies with that fresh code. An authorization failure reaches onFlag, while
   * verification outcomes arrive through onDone or onLevelChange.
   */
  public void sendVerificationCode(final ExtendedBoolCallback mCallback, final String mAccount,
      final String code, final boolean mailOrPhone) {
    CloudApiClient.requestAuthorizedCode(JsonUtils2.toStringMap(
        new CloudV1AuthorizedCode.Request()),
        new CloudApiClient.RequestCallback() {

          @Override
          public void onRequestOK(Object result) {
            CloudV1AuthorizedCode.Response data = (CloudV1AuthorizedCode.Response) result;
            if ("0".equals(data.getError())) {
              AppPreferences.getInstance().setAuthorizationCode(data.getAuthorizationcode());
              verifyCode(mCallback, data.getAuthorizationcode(), mAccount, code);
            } else {
              mCallback.onFlag(StringUtils2.parseIntSafe(data.getError()), mailOrPhone);
            }
          }

          @Override
          public void onRequestFail(boolean timeout) {
            mCallback.onFlag(-1, mailOrPhone);
          }
        });
  }

  /**
   * Maps the server error to a string resource: "0" calls onDone; "1", "2", "3" and "11" each have
   * their own message; any other value gets the generic failure text.
   */
  public void verifyCode(final ExtendedBoolCallback mCallback, String AuthorizationCode, String mAccount,
      String code) {
    CloudV1VerifyVerificationCode.Request requestData = new CloudV1VerifyVerificationCode.Request(
        AuthorizationCode, mAccount, code);
    CloudApiClient.requestVerifyVerificationCode(JsonUtils2.toStringMap(requestData),
        new CloudApiClient.RequestCallback() {

          @Override
          public void onRequestOK(Object result) {
            CloudV1VerifyVerificationCode.Response data = (CloudV1VerifyVerificationCode.Response) result;
            if ("0".equals(data.getError())) {
              mCallback.onDone();
            } else if ("1".equals(data.getError())) {
              mCallback.onLevelChange(R.string.msg_code_is_error);
            } else if ("2".equals(data.getError())) {
              mCallback.onLevelChange(R.string.msg_code_expire);
            } else if ("3".equals(data.getError())) {
              mCallback.onLevelChange(R.string.msg_never_verify_old_phone);
            } else if ("11".equals(data.getError())) {
              mCallback.onLevelChange(R.string.authorization_code_error);
            } else {
              mCallback.onLevelChange(R.string.msg_verify_fail);
            }
          }

          @Override
          public void onRequestFail(boolean timeout) {
            // A timeout gets its own message; any other request failure shows the generic failure
            // text.
            if (timeout) {
              mCallback.onLevelChange(R.string.msg_verify_timeout);
            } else {
              mCallback.onLevelChange(R.string.msg_verify_fail);
            }
          }

        });
  }
}
