/*
 * Checks the router's internet connection. requestCheck posts InternetCheck.asp, encrypted unless
 * the wifi info says encryption is unsupported, and logs each reply or failure to the statistics
 * store. resolveErrorCode turns the reply flags into -1 for a working connection, or into a string
 * resource id naming the first failing stage. showResult maps that id to a stage message, fills
 * the rows, adds up to 20 points and advances the chain. A failed request, or a reply without
 * check info, goes through showFailure, which marks the item bad, adds no score and still
 * advances.
 */
package com.quarinor.zlapp.examination;

import android.content.Context;
import android.text.TextUtils;

import com.quarinor.cloud.soho.router.R;
import com.quarinor.zlapp.adapter.ExaminationAdapter;
import com.quarinor.zlapp.configs.RouterSession;
import com.quarinor.zlapp.database.StatisticsStore;
import com.quarinor.zlapp.fragments.ExaminationFragment;
import com.quarinor.zlapp.models.router.ExaminationInternetCheckModel;
import com.quarinor.zlapp.models.router.ExaminationItemModel;
import com.quarinor.zlapp.models.router.SettingWifiInfoGetModel;
import com.quarinor.zlapp.net.ExaminationNet;
import com.quarinor.zlapp.net.NetHelper;
import com.quarinor.zlapp.presenter.view.ExaminationCallback;
import com.quarinor.zlapp.utils.DeviceUtils;
import com.quarinor.zlapp.utils.GsonUtils;
import com.quarinor.zlapp.views.CheckItemView;
import com.quarinor.zlapp.views.HealthCircle;

/**
 * 检测网络。
 */
public class InternetCheck extends BaseExaminationCheck {

  private ExaminationFragment.ItemEnum itemType = ExaminationFragment.ItemEnum.INTERNET_CONNECTION;

  public InternetCheck(Context context, HealthCircle circle, ExaminationAdapter adapter,
      ExaminationCallback view) {
    super(context, circle, adapter, view);
  }

  @Override
  public void showItem() {
    if (view != null) {
      view.onItemSelected(itemType);
    }
  }

  @Override
  public void performCheck() {
    requestCheck();
  }

  /**
   * isError is true for any code other than -1; urlConnection 1 means URL parsing worked, and rate
   * selects the latency text.
   */
  private void showResult(boolean isError, int code, int urlConnection, int rate) {
    if (getContext() != null) {
      // The stage labels are in the same order as the rows of group below, so the row index of a
      // code picks its label.
      int[] messages = {R.string.exam_dhcp, R.string.exam_pppoe, R.string.exam_gateway,
          R.string.exam_dns,
          R.string.exam_static_ip, R.string.exam_unknow};
      int index = -1;
      // Each row lists the error ids of one stage. Every id that resolveErrorCode can return
      // appears in a row, so index is set whenever isError is true; for example,
      // internet_error_dns2 is in row 3, which gives exam_dns.
      int[][] group = {
          {R.string.internet_error_wanIp},
          {R.string.internet_error_code0, R.string.internet_error_code1,
              R.string.internet_error_code646, R.string.internet_error_code691,
              R.string.internet_error_code678, R.string.internet_error_code709},
          {R.string.internet_error_pingWan},
          {R.string.internet_error_dns0, R.string.internet_error_dns2},
          {R.string.internet_error_static},
          {R.string.exam_unknow1}
      };

      // The inner break leaves only the row; the check below stops the outer loop at the first
      // match.
      for (int i = 0; i < group.length; i++) {
        for (int j = 0; j < group[i].length; j++) {
          if (group[i][j] == code) {
            index = i;
            break;
          }
        }

        if (index != -1) {
          break;
        }
      }

      SettingWifiInfoGetModel.ResponseBean wifiInfo = RouterSession.getInstance().getWifiInfo();
      ExaminationItemModel model = itemModel;
      // These defaults depend on isError alone; the rate-analysis branch below overrides both the
      // state and the result.
      model.setState(isError ? CheckItemView.CheckState.CheckBad : CheckItemView.CheckState.CheckGood);
      model.setResult(isError ? R.string.internet_not_ok : R.string.internet_ok)
          .setShowItem1TopLine(true).setShowItem4BottomLine(true);

      // On error, the first row names the failing stage and an added row shows the detailed reason
      // for the code.
      if (isError) {
        model.getItems().get(0).setLabel(DeviceUtils.getStringById(messages[index]));
        model.getItems().get(0).setColorId(R.color.orange).setShowLine(true);
        ExaminationItemModel.Item item = new ExaminationItemModel.Item();
        item.setLabel(DeviceUtils.getStringById(code)).setShowLine(true);
        model.getItems().add(item);
      } else if (wifiInfo != null && wifiInfo.isSupportRateAnalysis()) {
        // 路由器连接正常时，有网速检测上报值
        model.setState(urlConnection == 1 ? CheckItemView.CheckState.CheckGood : CheckItemView.CheckState.CheckBad);
        model.setResult(urlConnection == 1 ? R.string.internet_ok : R.string.internet_not_ok);
        model.getItems().get(0).setLabel(urlConnection == 1 ? DeviceUtils.getStringById(R.string.exam_url_parse_ok) : DeviceUtils.getStringById(R.string.exam_url_parse_error));
        model.getItems().get(0).setColorId(urlConnection == 1 ? com.quarinor.communitynative.R.color.gray : R.color.orange).setShowLine(true);
        ExaminationItemModel.Item item = new ExaminationItemModel.Item();
        // A rate of 1 is quick, 2 is normal, and any other value is slow.
        String rateMessage = rate == 1 ? DeviceUtils.getStringById(R.string.exam_latency_quick)
                : rate == 2 ? DeviceUtils.getStringById(R.string.exam_latency_normal) : DeviceUtils.getStringById(R.string.exam_latency_slow);
        item.setShowLine(true).setLabel(rateMessage);
        model.getItems().add(item);
        // This row is inserted at the front, so the rows read: connection ok, URL parse result,
        // latency.
        item = new ExaminationItemModel.Item();
        item.setShowLine(true).setLabel(DeviceUtils.getStringById(R.string.exam_internet_ok));
        model.getItems().add(0, item);
      } else {
        // 不支持网速分析时，仅更改文案
        model.getItems().get(0).setLabel(DeviceUtils.getStringById(R.string.exam_internet_ok)).setShowLine(true);
      }

      // The first 10 points are for a working connection.
      getCircle().addTargetScore(isError ? 0 : 10);
      // 连接正常，且URL解析成功或路由器不支持网速分析时，再加10分
      getCircle().addTargetScore(isError || urlConnection != 1 && (wifiInfo == null || wifiInfo.isSupportRateAnalysis()) ? 0 : 10);
      getAdapter().notifyDataSetChanged();
      finishItem();
    }
  }

  private void showFailure() {
    if (getContext() != null) {
      // Same guard as showResult: if the context is gone, nothing is updated and the chain does
      // not advance.
      itemModel.setState(CheckItemView.CheckState.CheckBad).setShowItem1TopLine(true)
          .setShowItem4BottomLine(true);
      itemModel.getItems().get(0).setLabel(DeviceUtils.getStringById(R.string.check_fail)).setShowLine(true)
          .setColorId(R.color.orange);
      getAdapter().notifyDataSetChanged();
      finishItem();
    }
  }

  private void requestCheck() {
    boolean isSecurity;
    // The request is encrypted when the wifi info is missing or reports encryption support, and
    // plain only when it is known to lack it.
    isSecurity =
        RouterSession.getInstance().getWifiInfo() == null
            || RouterSession.getInstance().getWifiInfo().isSupportEncryption();
    ExaminationNet.checkInternet(isSecurity,
        RouterSession.getInstance().buildRequestUrl("InternetCheck.asp"),
        RouterSession.getInstance().wrapRemoteParams("InternetCheck.asp",
            ExaminationInternetCheckModel.getRequestParamsString(isSecurity)),
        new NetHelper.ResultCallback() {
          @Override
          public void onResult(int what, Object object) {
            // Strips the four-character ".asp" suffix, leaving "InternetCheck" as the statistics
            // path.
            String path = "InternetCheck.asp"
                .substring(0, "InternetCheck.asp".length() - 4);
            String mode =
                RouterSession.getInstance().isRemoteAccessOnly() ? "remote"
                    : "local";
            if (what == NetHelper.NetCode_OK) {
              ExaminationInternetCheckModel.Response response = (ExaminationInternetCheckModel.Response) object;
              // Logs the reply as JSON with the step's start time; the failure branch logs null
              // instead.
              StatisticsStore.getInstance()
                  .insertRecord("examination", path, GsonUtils.toJson(response),
                      startTime, mode);
              ExaminationInternetCheckModel.ResponseBean ret = response.getRetInternetCheckinfo();
              if (ret != null) {
                int code = resolveErrorCode(ret.getPingQQ(), ret.getNetworkType(), ret.getWanIp(),
                    ret.getErrorCode(), ret.getPingWan(), ret.getDNS());
                if (view != null) {
                  // onDisabled(true) is sent only when the connection resolved as working.
                  view.onDisabled(code == -1);
                }
                showResult(code == -1 ? false : true, code, ret.getUrlAnalysis(), ret.getSurfRate());
              } else {
                if (view != null) {
                  // Both failure paths call onHide on the callback before marking the item failed.
                  view.onHide();
                }
                showFailure();
              }
            } else {
              StatisticsStore.getInstance()
                  .insertRecord("examination", path, null, startTime, mode);
              if (view != null) {
                view.onHide();
              }
              showFailure();
            }
          }
        });
  }

  /**
   * Checks the stages in order and returns at the first fault: a pingQQ success overrides
   * everything, and then the network type picks dynamic, dial-up or static handling. Returns -1
   * for a working connection; otherwise it returns a string id that showResult looks up in its
   * group table.
   */
  private int resolveErrorCode(String pingQQ, String networkType, String wanIp, String errorCode,
      String pingWan, String dns) {
    // Any other pingQQ value, including null, falls through to the stage checks.
    if (TextUtils.equals("1", pingQQ)) {
      return -1;
    }

    // 0--动态ip
    if (TextUtils.equals("0", networkType)) {
      // Dynamic IP: no WAN address, a failed WAN ping and DNS trouble each map to their own id,
      // while DNS success with pingQQ not succeeding maps to exam_unknow1.
      if (TextUtils.equals("0", wanIp)) {
        // 0--未获取到
        return R.string.internet_error_wanIp;
      } else if (TextUtils.equals("1", wanIp)) {
        // 1--获取到
        if (TextUtils.equals("0", pingWan)) {
          // 0--ping失败
          return R.string.internet_error_pingWan;
        } else if (TextUtils.equals("1", pingWan)) {
          // 1--ping成功
          if (TextUtils.equals("2", dns)) {
            // 2--未配置dns
            return R.string.internet_error_dns2;
          } else if (TextUtils.equals("0", dns)) {
            // 0--dns解析失败
            return R.string.internet_error_dns0;
          } else if (TextUtils.equals("1", dns)) {
            // 1--dns解析成功
            return R.string.exam_unknow1;
          }
        }
      }
    } else if (TextUtils.equals("1", networkType)) {
      // 1--拨号
      if (TextUtils.equals("0", wanIp)) {
        // Dial-up with no WAN address: the dial error code chooses the message, 647 to 649 share
        // the 646 message, and unlisted codes fall through to exam_unknow1 at the end.
        if (TextUtils.equals("0", errorCode)) {
          // 0--拨号失败
          return R.string.internet_error_code0;
        } else if (TextUtils.equals("1", errorCode)) {
          // 1--用户名或密码错误
          return R.string.internet_error_code1;
        } else if (TextUtils.equals("646", errorCode) || TextUtils.equals("647", errorCode)
            || TextUtils.equals("648", errorCode) || TextUtils.equals("649", errorCode)) {
          // 646--连接服务器失败
          return R.string.internet_error_code646;
        } else if (TextUtils.equals("678", errorCode)) {
          // 678--远程服务器上无回应
          return R.string.internet_error_code678;
        } else if (TextUtils.equals("691", errorCode)) {
          // 691--服务器返回的拨号帐户与密码错误
          return R.string.internet_error_code691;
        } else if (TextUtils.equals("709", errorCode)) {
          // 709--MSChap版本错误
          return R.string.internet_error_code709;
        }
      } else if (TextUtils.equals("1", wanIp)) {
        // 1--获取到
        if (TextUtils.equals("0", pingWan)) {
          // 0--ping失败
          return R.string.internet_error_pingWan;
        } else if (TextUtils.equals("1", pingWan)) {
          // 1--ping成功
          if (TextUtils.equals("2", dns)) {
            // 2--未配置dns
            return R.string.internet_error_dns2;
          } else if (TextUtils.equals("0", dns)) {
            // 0--dns解析失败
            return R.string.internet_error_dns0;
          } else if (TextUtils.equals("1", dns)) {
            // 1--dns解析成功
            return R.string.exam_unknow1;
          }
        }
      }
    } else {
      // 其他网络类型视为静态ip
      return R.string.internet_error_static;
    }

    // Reached when a flag has an unexpected value, for example networkType "0" with wanIp "2"; the
    // result still counts as an error.
    return R.string.exam_unknow1;
  }
}
