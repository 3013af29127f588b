/*
 * Runs the firmware-upgrade step of the health check. performCheck hands this object to the shared
 * CheckFwUpdatePresenter, which reports back through onToggle. onToggle forwards the result to the
 * callback, writes the text, colour and optional upgrade button into the model's first row, adds
 * to the score and advances the chain. A later tap on that button is routed by the router's
 * firmware-upgrade value to an app-update flow, a delegate screen or a posted event.
 */
package com.quarinor.zlapp.examination;

import android.content.Context;
import android.content.Intent;

import com.quarinor.cloud.soho.router.R;
import com.quarinor.zlapp.activities.DelegateActivity;
import com.quarinor.zlapp.adapter.ExaminationAdapter;
import com.quarinor.zlapp.events.FirmwareCheckEvent;
import com.quarinor.zlapp.fragments.ExaminationFragment;
import com.quarinor.zlapp.configs.RouterSession;
import com.quarinor.zlapp.manager.RouterFunctionChecker;
import com.quarinor.zlapp.models.router.ExaminationItemModel;
import com.quarinor.zlapp.presenter.CheckFwUpdatePresenter;
import com.quarinor.zlapp.presenter.view.ExaminationCallback;
import com.quarinor.zlapp.presenter.view.LoadingView;
import com.quarinor.zlapp.presenter.view.ToggleBoolCallback;
import com.quarinor.zlapp.utils.DeviceUtils;
import com.quarinor.zlapp.views.CheckItemView;
import com.quarinor.zlapp.views.HealthCircle;

import org.greenrobot.eventbus.EventBus;

/**
 * 检测固件升级。
 *
 */
public class FirmwareCheck extends BaseExaminationCheck implements ToggleBoolCallback {

  private ExaminationFragment.ItemEnum itemType = ExaminationFragment.ItemEnum.FIRMWARE_VERSION;

  public FirmwareCheck(Context context, HealthCircle circle, ExaminationAdapter adapter,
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
    CheckFwUpdatePresenter.getInstance().checkFirmwareUpgrade(this);
  }

  @Override
  public void onToggle(int errcode, boolean hasNewVersion) {
    // The result is forwarded before the context check, so the callback hears it even when the
    // context is gone; in that case the model is left untouched and the chain does not advance.
    view.onToggle(errcode, hasNewVersion);

    if (getContext() == null) {
      return;
    }

    ExaminationItemModel model = itemModel;
    model.setShowItem1TopLine(true).setShowItem4BottomLine(true);
    // Only errcode 10 counts as a completed check; every other code is shown as a failure.
    if (errcode == 10) {
      //检测成功
      model.getItems().get(0).setLabel(hasNewVersion ? DeviceUtils.getStringById(R.string.has_new_version)
          : DeviceUtils.getStringById(R.string.has_no_new_version));
      model.getItems().get(0).setColorId(hasNewVersion ? R.color.orange : com.quarinor.communitynative.R.color.gray).setShowLine(true);
      // 有升级版本且非远程管理时，则显示升级按钮。
      if (hasNewVersion && !RouterSession.getInstance().isRemoteAccessOnly()) {
        // The button is added only when an upgrade exists and the session is not remote-only; taps
        // on it land in onUpdateButtonClick below.
        model.getItems().get(0).setButtonText(R.string.exam_upgrade);
      }
      model.setState(hasNewVersion ? CheckItemView.CheckState.CheckBad : CheckItemView.CheckState.CheckGood);
      // An up-to-date router earns 5 points and a pending upgrade earns none; the failure branch
      // adds nothing.
      getCircle().addTargetScore(hasNewVersion ? 0 : 5);
    } else {
      //检测失败
      model.getItems().get(0).setLabel(DeviceUtils.getStringById(R.string.check_fail));
      model.getItems().get(0).setColorId(R.color.orange).setShowLine(true);
      model.setState(CheckItemView.CheckState.CheckBad);
    }
    // The list is refreshed before finishItem so that the row shows its result before the next
    // step begins.
    getAdapter().notifyDataSetChanged();
    finishItem();
  }

  @Override
  public void onUpdateButtonClick(ExaminationFragment.ItemEnum itemEnum, CheckItemView.Position position) {
    if (getContext() == null) {
      return;
    }
    // A value above 1 goes through the app update check, 1 opens the firmware assistant screen,
    // and 0 or below posts FirmwareCheckEvent.
    int errorCode = RouterSession.getInstance().getWifiInfo().getFirmwareUpgrade();
    if (errorCode > 1) {
      // The loading view is mapped onto the callback: showing or changing the tip both call
      // onSelect(tip), and hiding calls onStart().
      RouterFunctionChecker.checkAppUpdate(getContext(),
          new LoadingView() {
            @Override
            public void showLoading(int tip) {
              view.onSelect(tip);
            }

            @Override
            public void updateLoadingTip(int tip) {
              view.onSelect(tip);
            }

            @Override
            public void hideLoading() {
              view.onStart();
            }
          });
    } else if (errorCode == 1) {
      Intent intent = new Intent(getContext(), DelegateActivity.class);
      intent.putExtra("type", DelegateActivity.F_FIRMWARE_ASSISTANT);
      getContext().startActivity(intent);
    } else {
      EventBus.getDefault().post(new FirmwareCheckEvent());
    }
  }
}
