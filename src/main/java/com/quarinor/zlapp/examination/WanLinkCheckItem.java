/*
 * Runs the WAN link step of the router examination. performCheck sends a WanLinkCheck.asp request
 * through ExaminationNet, and the callback records the outcome in StatisticsStore before it
 * updates the shared item model and score circle. A wanLink value of "1" marks the item good and
 * adds 5 to the target score, while any other value marks it bad with an orange error label. A
 * non-OK result code shows a check-failed state instead, and both display paths end in finishItem
 * only while getContext() is non-null.
 */
package com.quarinor.zlapp.examination;

import android.content.Context;

import com.quarinor.cloud.soho.router.R;
import com.quarinor.zlapp.adapter.ExaminationAdapter;
import com.quarinor.zlapp.configs.RouterSession;
import com.quarinor.zlapp.database.StatisticsStore;
import com.quarinor.zlapp.fragments.ExaminationFragment;
import com.quarinor.zlapp.models.router.ExaminationWanLinkCheckModel;
import com.quarinor.zlapp.net.ExaminationNet;
import com.quarinor.zlapp.net.NetHelper;
import com.quarinor.zlapp.presenter.view.ExaminationCallback;
import com.quarinor.zlapp.utils.DeviceUtils;
import com.quarinor.zlapp.utils.GsonUtils;
import com.quarinor.zlapp.views.CheckItemView;
import com.quarinor.zlapp.views.HealthCircle;

/**
 * 外网连线健康检测
 */
public class WanLinkCheckItem extends BaseExaminationCheck {

  /**
   * Handed to the view in showItem so the fragment can select this step.
   */
  private ExaminationFragment.ItemEnum itemType = ExaminationFragment.ItemEnum.WAN_PORT_ACCESS;

  public WanLinkCheckItem(Context context, HealthCircle healthCircle,
      ExaminationAdapter adapter,
      ExaminationCallback callback) {
    super(context, healthCircle, adapter, callback);
  }

  @Override
  public void showItem() {
    if (view != null) {
      view.onItemSelected(itemType);
    }
  }

  @Override
  public void performCheck() {
    requestWanLinkCheck();
  }

  /**
   * Reads index 0 of itemModel's items unconditionally, so the model must already hold at least
   * one entry. Only a linked port adds points, so an unlinked port contributes nothing to the
   * circle.
   */
  private void updateResult(boolean wired) {
    if (getContext() != null) {
      if (wired) {
        itemModel.getItems().get(0).setShowLine(false);
        itemModel.getItems().get(0).setLabel("");
        getCircle().addTargetScore(5);
      } else {
        itemModel.setShowItem1TopLine(true);
        itemModel.getItems().get(0).setShowLine(true);
        itemModel.getItems().get(0).setLabel(
            DeviceUtils.getStringById(R.string.wan_internet_error));
        itemModel.getItems().get(0).setColorId(R.color.orange);
      }
      itemModel.setState(wired ? CheckItemView.CheckState.CheckGood : CheckItemView.CheckState
          .CheckBad);
      itemModel.setResult(
          wired ? R.string.wan_linked :
              R.string.wan_unlinked);
      itemModel.setShowItem4BottomLine(true);
      // The model is changed in place, so the adapter must be told before finishItem for the row
      // to show the new state.
      getAdapter().notifyDataSetChanged();
      finishItem();
    }
  }

  /**
   * Unlike updateResult, no score is added and no result text is set; only the bad state and the
   * check_fail label appear.
   */
  private void showCheckFailed() {
    if (getContext() != null) {
      itemModel.setState(CheckItemView.CheckState.CheckBad);
      itemModel.getItems().get(0).setLabel(DeviceUtils.getStringById(R
          .string.check_fail)).setShowLine(true).setColorId(R.color.orange);
      itemModel.setShowItem1TopLine(true);
      itemModel.setShowItem4BottomLine(true);
      getAdapter().notifyDataSetChanged();
      finishItem();
    }
  }

  private void requestWanLinkCheck() {
    // Defaults to encrypted when no Wi-Fi info is cached. The same flag drives both the parameter
    // string and checkWanLink, so they stay consistent.
    boolean isEncryption = true;
    if (RouterSession.getInstance().getWifiInfo() != null) {
      isEncryption = RouterSession.getInstance().getWifiInfo().isSupportEncryption();
    }
    String url = RouterSession.getInstance()
        .buildRequestUrl("WanLinkCheck.asp");
    String params = RouterSession.getInstance().wrapRemoteParams(
        "WanLinkCheck.asp",
        ExaminationWanLinkCheckModel.getRequestParamsString
            (
            isEncryption));
    ExaminationNet.checkWanLink(isEncryption, url, params, new NetHelper.ResultCallback() {
      @Override
      public void onResult(int resultCode, Object resultObject) {
        // Drops the 4-character ".asp" suffix: the 16-character "WanLinkCheck.asp" becomes
        // substring(0, 12), "WanLinkCheck", which is used as the statistics module name.
        String moudle = "WanLinkCheck.asp".substring(0,
            "WanLinkCheck.asp".length() - 4);
        // Tags each statistics record with the access mode in use when the response arrived.
        String method = RouterSession.getInstance().isRemoteAccessOnly() ? "remote" : "local";
        // 10: request succeeded
        if (resultCode == NetHelper.NetCode_OK) {
          ExaminationWanLinkCheckModel.Response response =
              (ExaminationWanLinkCheckModel
                  .Response) resultObject;
          // The whole response is stored as JSON in the record; the failure path at 113 stores
          // null instead.
          String extra = GsonUtils.toJson(response);
          StatisticsStore.getInstance().insertRecord("examination", moudle, extra, startTime,
              method);
          String wanLink = response.getRetWanLinkCheckinfo().getWanLink();
          // Comparing as "1".equals(wanLink) makes a null wanLink count as unlinked rather than
          // throwing.
          updateResult("1".equals(wanLink));
          if (view != null) {
            // The view's enabled state mirrors the same link result passed to updateResult.
            view.onEnabled("1".equals(wanLink));
          }
        } else {
          StatisticsStore.getInstance().insertRecord("examination", moudle, null, startTime,
              method);
          showCheckFailed();
        }
      }
    });
  }
}
