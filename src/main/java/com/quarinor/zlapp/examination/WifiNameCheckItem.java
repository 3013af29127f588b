/*
 * Checks whether the router's 2.4 GHz and 5 GHz networks look alike and offers to rename the 5 GHz
 * one. showItem snapshots Wi-Fi and router info from RouterSession and records which band the
 * phone is joined to; performCheck then scores the item from that cached wifiInfo. The update
 * button opens a confirm dialog whose confirm path posts the wireless settings with "_5G" appended
 * to the 5 GHz SSID. On success, the returned reboot timeout drives a RebootManager reboot:
 * locally it rejoins the band the phone was on, remotely it reconnects the remote session.
 * showItem must run before performCheck and the button, because they read the fields it fills.
 */
package com.quarinor.zlapp.examination;

import android.content.Context;
import android.content.Intent;

import com.quarinor.cloud.soho.router.R;
import com.quarinor.rebootsdk.callback.StageListener;
import com.quarinor.rebootsdk.control.RebootManager;
import com.quarinor.zlapp.ZLApplication;
import com.quarinor.zlapp.activities.MainActivity;
import com.quarinor.zlapp.adapter.ExaminationAdapter;
import com.quarinor.zlapp.configs.RouterSession;
import com.quarinor.zlapp.events.IntValueEvent;
import com.quarinor.zlapp.fragments.ExaminationFragment;
import com.quarinor.zlapp.manager.DialogManager;
import com.quarinor.zlapp.models.router.SettingRouterInfoGetModel;
import com.quarinor.zlapp.models.router.SettingWifiInfoGetModel;
import com.quarinor.zlapp.models.router.SettingWifiSetModel;
import com.quarinor.zlapp.net.NetHelper;
import com.quarinor.zlapp.net.RouterSettingRequests;
import com.quarinor.zlapp.presenter.RemoteRebootPresenter;
import com.quarinor.zlapp.presenter.view.ExaminationCallback;
import com.quarinor.zlapp.utils.Base64Codec;
import com.quarinor.zlapp.utils.DeviceUtils;
import com.quarinor.zlapp.utils.RebootTimeConfig;
import com.quarinor.zlapp.utils.UMengUtils;
import com.quarinor.zlapp.utils.WifiUtils;
import com.quarinor.zlapp.views.CheckItemView;
import com.quarinor.zlapp.views.ConfirmDialog2;
import com.quarinor.zlapp.views.HealthCircle;

import org.greenrobot.eventbus.EventBus;

/**
 * 双频名称健康检测
 */
public class WifiNameCheckItem extends BaseExaminationCheck {

  private ExaminationFragment.ItemEnum itemType = ExaminationFragment.ItemEnum.WIFI_NAME;
  /**
   * Band codes stored in matchedBand; NO_MATCH means the phone's SSID matched neither band.
   */
  private static final int BAND_24G = 2;
  private static final int BAND_5G = 5;
  private static final int NO_MATCH = -1;

  /**
   * Snapshots taken in showItem; either can be null when the session has nothing cached.
   */
  private SettingWifiInfoGetModel.ResponseBean wifiInfo;
  private SettingRouterInfoGetModel.ResponseBean routerInfo;
  /**
   * Fixed at showItem time, so a later change of network by the phone is not reflected when
   * rebootAndApply runs.
   */
  private int matchedBand;

  public WifiNameCheckItem(Context context, HealthCircle healthCircle,
      ExaminationAdapter adapter,
      ExaminationCallback callback) {
    super(context, healthCircle, adapter, callback);
  }

  @Override
  public void showItem() {
    wifiInfo = RouterSession.getInstance().getWifiInfo();
    routerInfo = RouterSession.getInstance().getRouterInfo();
    matchedBand = matchWifiBand();
    if (view != null) {
      view.onItemSelected(itemType);
    }
  }

  @Override
  public void performCheck() {
    showCheckResult();
  }

  /**
   * The 2.4 GHz name is tested first, so when both bands share the phone's SSID the result is
   * BAND_24G. A null or empty SSID, or null wifiInfo, yields NO_MATCH.
   */
  private int matchWifiBand() {
    int matchBand = NO_MATCH;
    if (wifiInfo != null) {
      String ssid = WifiUtils.getCurrentSsid(getContext());
      if (ssid != null && !ssid.isEmpty()) {
        if (ssid.equals(wifiInfo.getSSID())) {
          matchBand = BAND_24G;
        } else if (ssid.equals(wifiInfo.getSSID_5G())) {
          matchBand = BAND_5G;
        }
      }
    }
    return matchBand;
  }

  /**
   * Returns false only when the router supports 5G, both radios are "ON", smart connect is not
   * "ON", and both trimmed names are equal and non-empty. For example, "Home" and "Home " both
   * trim to "Home" and give false; "Home" and "Home_5G" give true. Null wifiInfo or a single-band
   * router gives true.
   */
  private boolean needsWifiUpdate() {
    if (wifiInfo == null) {
      return true;
    }
    String ssid24 = wifiInfo.getSSID() == null ? "" : wifiInfo.getSSID().trim();
    String ssid5 = wifiInfo.getSSID_5G() == null ? "" : wifiInfo.getSSID_5G().trim();
    boolean smartConn = "ON".equals(wifiInfo.getSmartConn());

    // Single band router
    if (!wifiInfo.isSupport5G()) {
      return true;
    }

    return ssid24.isEmpty()
        || !ssid24.equals(ssid5)
        || smartConn
        || !"ON".equals(wifiInfo.getSTATUS())
        || !"ON".equals(wifiInfo.getSTATUS_5G());
  }

  private void showCheckResult() {
    itemModel.setShowItem1TopLine(true).setShowItem4BottomLine(true);
    itemModel.getItems().get(0).setShowLine(true);

    // A true result sets CheckGood and adds 2 to the circle. A false result sets CheckBad with an
    // orange label and an Update button, which leads to onUpdateButtonClick.
    if (needsWifiUpdate()) {
      itemModel.setState(CheckItemView.CheckState.CheckGood);
      itemModel.getItems().get(0).setLabel(DeviceUtils.getStringById(
          R.string.exam_wifi_name_not_same));
      getCircle().addTargetScore(2);
    } else {
      itemModel.setState(CheckItemView.CheckState.CheckBad);
      itemModel.getItems().get(0).setLabel(DeviceUtils.getStringById(
          R.string.exam_wifi_name_same)).setColorId(R.color.orange).setButtonText(R.string.update);
    }
    getAdapter().notifyDataSetChanged();
    finishItem();
  }

  /**
   * Shows a toast only while a context exists; the item model and circle are left unchanged on
   * failure.
   */
  private void showSetFailed(int str) {
    if (getContext() != null) {
      DeviceUtils.showToast(getContext(), "设置失败");
    }
  }

  private void showSetTimeout() {
    if (getContext() != null) {
      DeviceUtils.showToast(getContext(), "设置超时");
    }
  }

  private void onWifiModifySuccess(int rebootTime) {
    // Applies the same suffix that was sent to the router to the cached wifiInfo, so for BAND_5G
    // rebootAndApply rejoins the new name ("Home" becomes "Home_5G").
    wifiInfo.setSSID_5G(wifiInfo.getSSID_5G() + "_5G");

    if (getContext() != null) {
      UMengUtils.logEvent(ZLApplication.getInstance(), "PHY_WIFI_MODIFY_SUCCESS");
      // Local access reconnects the phone's Wi-Fi after the reboot; remote-only access saves
      // router state and reconnects the remote session instead.
      if (!RouterSession.getInstance().isRemoteAccessOnly()) {
        rebootAndApply(matchedBand, rebootTime);
      } else {
        RemoteRebootPresenter.getInstance()
            .saveRouterBeforeReboot(1, wifiInfo.isSupportEncryption());
        // A timeout of 0 skips the reboot entirely; -1 means the router gave none, so the stored
        // REMOTE_WIFI_REBOOT_TIME value is used.
        if (rebootTime != 0) {
          if (rebootTime == -1) {
            rebootTime = RebootTimeConfig.getRebootTime(getContext(), "REMOTE_WIFI_REBOOT_TIME");
          }
          RemoteRebootPresenter.getInstance()
              .saveRouterBeforeReboot(1, wifiInfo
                  .isSupportEncryption());
          // Stages one and two only close the reboot screen; stage three reconnects the remote
          // session.
          RebootManager.getInstance(getContext())
              .reboot(getContext(), true, "WiFi 设置", rebootTime, new StageListener() {
                @Override
                public void onStageOne() {
                  RebootManager.getInstance(getContext())
                      .closeRebootActivity(true);
                }

                @Override
                public void onStageTwo() {
                  RebootManager.getInstance(getContext())
                      .closeRebootActivity(true);
                }

                @Override
                public void onStageThree() {
                  RemoteRebootPresenter.getInstance().reconnectRemote();
                }
              });
        }
      }
    }
  }

  /**
   * Returns without rebooting when the phone matched no band. Otherwise it takes the SSID and
   * Base64-decoded password of the matched band, and an empty or null password sets isTemp.
   */
  private void rebootAndApply(int band, int rebootTime) {

    if (band == NO_MATCH) {
      return;
    }
    String ssid = (band == BAND_24G) ? wifiInfo.getSSID() : wifiInfo.getSSID_5G();
    String psw = band == BAND_24G ?
        (wifiInfo.getPassword_24G() == null ? "" : new String(Base64Codec
            .decode(wifiInfo.getPassword_24G())))
        : (wifiInfo.getPassword_5G() == null ? "" : new String(Base64Codec
            .decode(wifiInfo.getPassword_5G())));
    boolean isTemp = psw.isEmpty();

    // The early return is placed after the SSID and password are built, so a 0 timeout exits here
    // without any reboot.
    if (rebootTime == 0) {
      return;
    }
    // When -1, the WIFI_REBOOT_TIME setting is used, and a router whose model equals the "K3C"
    // string case-insensitively uses K3C_WIFI_REBOOT_TIME instead.
    if (rebootTime == -1) {
      rebootTime = RebootTimeConfig.getRebootTime(getContext(),
          "WIFI_REBOOT_TIME");
      if (routerInfo != null) {
        if ("K3C".equalsIgnoreCase(routerInfo.getMODEL())) {
          rebootTime = RebootTimeConfig.getRebootTime(getContext(),
              "K3C_WIFI_REBOOT_TIME");
        }
      }
    }
    // The SSID, password and isTemp are passed along so the reboot flow has the network to rejoin.
    RebootManager.getInstance(getContext())
        .rebootWithWifi(getContext(), false, "WiFi 设置", rebootTime, ssid,
            isTemp, psw, new
                StageListener() {
              @Override
              public void onStageOne() {
                RebootManager.getInstance(getContext())
                    .closeRebootActivity(true);
                openMainActivity(false);
              }

              @Override
              public void onStageTwo() {
                // Stage two posts the theme colour event, resets RouterSession and reopens
                // MainActivity with reload true; stage one reopens it with reload false and leaves
                // the session as is.
                EventBus.getDefault().post(
                    new IntValueEvent(ZLApplication.getInstance()
                        .getResources()
                        .getColor(R.color.theme)));
                RouterSession.getInstance().reset();
                RebootManager.getInstance(getContext())
                    .closeRebootActivity(true);
                openMainActivity(true);
              }

              @Override
              public void onStageThree() {

              }
            });
  }

  /**
   * The "reload" extra tells MainActivity whether the session was reset.
   */
  public void openMainActivity(boolean reload) {
    if (getContext() != null) {
      Intent intent = new Intent(getContext(), MainActivity.class);
      intent.putExtra("reload", reload);
      getContext().startActivity(intent);
    }
  }

  /**
   * Sends every current value unchanged except the 5 GHz SSID, which gets "_5G" appended. Stored
   * passwords are Base64-decoded before they go to the request builder, and a null password is
   * sent as an empty string.
   */
  private void saveWifiSettings() {
    if (wifiInfo != null) {
      view.onSelect(R.string.saving);
      String smartConn = wifiInfo.getSmartConn();
      String status_24G = wifiInfo.getSTATUS();
      String ssid_24G = wifiInfo.getSSID();
      String password_24G = wifiInfo.getPassword_24G() == null ? "" : new String(Base64Codec
          .decode(wifiInfo.getPassword_24G()));
      String status_5G = wifiInfo.getSTATUS_5G();
      String ssid_5G = wifiInfo.getSSID_5G() + "_5G";
      String password_5G = wifiInfo.getPassword_5G() == null ? "" : new String(Base64Codec
          .decode(wifiInfo.getPassword_5G()));
      UMengUtils.logEvent(ZLApplication.getInstance(), "PHY_WIFI_MODIFY_START");
      boolean isEncryption = wifiInfo.isSupportEncryption();
      RouterSettingRequests.setWlan(isEncryption,
          RouterSession.getInstance().buildRequestUrl("wirelesssetup.asp"),
          RouterSession.getInstance().wrapRemoteParams("wirelesssetup.asp",
              SettingWifiSetModel.getRequestParamsString(isEncryption, status_24G,
                  ssid_24G,
                  password_24G, status_5G, ssid_5G, password_5G, smartConn)),
          new NetHelper.ResultCallback() {
            @Override
            public void onResult(int resCode, Object resObj) {
              view.onStart();
              // 10: request succeeded, 12: request timed out
              if (resCode == NetHelper.NetCode_OK) {
                SettingWifiSetModel.Response response
                    = (SettingWifiSetModel.Response) resObj;
                // A result of "1" counts as success and returns early. Otherwise error code 101
                // picks the unsupported-Chinese message, and any other code picks the generic
                // set-failure message.
                if ("1".equals(response.getRetWlansetresult().getWlansetresult())) {
                  onWifiModifySuccess(response.getRetWlansetresult().getRebootTimeout());
                  UMengUtils.logEvent(ZLApplication.getInstance(),
                      "PHY_WIFI_MODIFY_SUCCESS");
                  return;
                }
                if (response.getRetWlansetresult().getErrorCode() == 101) {
                  showSetFailed(R.string.wifi_not_support_chinese);
                } else {
                  showSetFailed(R.string.wifi_set_fail);
                }
              } else if (resCode == NetHelper.NetCode_Timeout) {
                showSetTimeout();
              } else {
                showSetFailed(R.string.wifi_set_fail);
              }
              // Reached on every path except success, because the success branch returns at 392.
              UMengUtils.logEvent(ZLApplication.getInstance(), "PHY_WIFI_MODIFY_FAIL");
            }
          });
    }
  }

  /**
   * The dialog shows the proposed name in quotes; for example, an SSID_5G of "Home" displays as
   * "Home_5G". Nothing happens when wifiInfo is null.
   */
  private void showOptimizeDialog() {
    if (wifiInfo != null) {
      String ssid5G = String
          .format("%s%s", wifiInfo.getSSID_5G(), "_5G");
      UMengUtils.logEvent(ZLApplication.getInstance(), "PHY_24G_5G_ALERT_SHOW");
      String tip2 = String.format("%s %s", DeviceUtils.getStringById
              (R.string.optimize_wifi_name),
          "\"" + ssid5G + "\"");
      DialogManager.getInstance().showConfirmDialogReplacingTitle(
          getContext(), R.string.optimize, tip2, com.quarinor.communitynative.R
              .string.sure,
          R.string.cancel, new ConfirmDialog2.ConfirmClickCallback() {
            @Override
            public void onConfirm() {
              UMengUtils.logEvent(ZLApplication.getInstance(),
                  "PHY_24G_5G_ALERT_CONFIRM_CLICK");
              saveWifiSettings();
            }

            @Override
            public void onCancel() {
            }
          });
    }
  }

  /**
   * Every update click opens the rename dialog, whatever itemType and position are passed in.
   */
  @Override
  public void onUpdateButtonClick(ExaminationFragment.ItemEnum itemType,
      CheckItemView.Position position) {
    showOptimizeDialog();
  }
}
