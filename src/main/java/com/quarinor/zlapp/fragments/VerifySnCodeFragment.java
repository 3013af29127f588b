/*
 * Lets the user type or scan the router's serial number and enables the confirm button only when
 * the text matches SN_PATTERN. Confirming checks the serial through RouterSettingsPresenter
 * against the MAC held in RouterSession, and if that router info is absent it loads it instead.
 * The ActionSequenceCallback methods then drive the sequence. One receives a password, stores it
 * under the router MAC and sets the serial; the failure callbacks hide the loading dialog and show
 * a toast; one re-runs the check. The completion callback saves the trimmed serial in the session
 * and resets the stack to DailyGainIntroductionFragment, carrying showPageType.
 */
package com.quarinor.zlapp.fragments;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.quarinor.cloud.soho.router.R;
import com.quarinor.qrcodesdk.activity.CaptureActivity;
import com.quarinor.zlapp.base.BaseFragment;
import com.quarinor.zlapp.events.FunctionStateEvent;
import com.quarinor.zlapp.presenter.view.LoadingView;
import com.quarinor.zlapp.presenter.view.ActionSequenceCallback;
import com.quarinor.zlapp.presenter.RouterSettingsPresenter;
import com.quarinor.zlapp.configs.RouterSession;
import com.quarinor.zlapp.models.custom.FunctionModule;
import com.quarinor.zlapp.models.router.SettingRouterInfoGetModel;
import com.quarinor.zlapp.utils.AppInfoUtils;
import com.quarinor.zlapp.utils.AppPreferences;
import com.quarinor.zlapp.utils.DeviceUtils;
import com.quarinor.zlapp.utils.FragmentStackUtils;
import com.quarinor.zlapp.utils.UMengUtils;
import com.quarinor.zlapp.views.TextField;

import java.util.regex.Pattern;

import org.greenrobot.eventbus.EventBus;

public class VerifySnCodeFragment extends BaseFragment implements TextWatcher, LoadingView, ActionSequenceCallback,
    TextField.ImageClickListener {

  private static final int REQUEST_CODE_SCAN = 101;

  private TextField snCodeField;
  private RouterSettingsPresenter presenter;


  private Button confirmButton;

  /**
   * The whole text must be 15 or more ASCII letters or digits: "ABC123DEF456GHI" (15) passes,
   * while 14 characters, or any space or dash, fails.
   */
  private Pattern SN_PATTERN = Pattern.compile("[A-Za-z0-9]{15,}");

  /**
   * Stays 1 only when there is no arguments bundle; if a bundle exists without the key, getInt
   * returns 0. The value is forwarded unchanged in onDone.
   */
  private int showPageType = 1;


  @Nullable
  @Override
  public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
      @Nullable Bundle savedInstanceState) {
    View view = inflater.inflate(R.layout.fragment_verify_sn_code, container, false);
    return initView(view);
  }

  @Override
  protected void bindViews(View root) {
    super.bindViews(root);
    snCodeField = root.findViewById(R.id.tf_sn_code);
    confirmButton = root.findViewById(R.id.btn_sn_code_sure);
    titleView.setText(R.string.sn_code);
    confirmButton.setOnClickListener(this);
    snCodeField.setOnImageViewClickListener(this);
    snCodeField.addTextWatcher(this);
    // Starts disabled; only onTextChanged turns it on once the text matches.
    confirmButton.setEnabled(false);
  }

  @Override
  protected void initData() {
    super.initData();
    Bundle bundle = getArguments();
    if (null != bundle) {
      showPageType = bundle.getInt("showPageType");
    }
    presenter = new RouterSettingsPresenter(this, this);
    // A one-time flag: the DailyGain "off" event is posted once and the flag is then cleared, so
    // later visits post nothing.
    if (AppPreferences.getInstance().isStorageNewAlt()) {
      EventBus.getDefault().post(new FunctionStateEvent(FunctionModule.FunctionType.DailyGain, false));
      AppPreferences.getInstance().setStorageNewAlt(false);
    }
  }


  @Override
  public void onClick(View v) {
    switch (v.getId()) {
      case R.id.iv_back:
        goBack();
        break;
      case R.id.btn_sn_code_sure:
        UMengUtils.logEvent(getActivity(), "DDW_SN_IDENTI");
        // Without cached router info there is no MAC to check against, so this tap only loads the
        // info and does not start the serial check.
        SettingRouterInfoGetModel.ResponseBean routerInfoBean = RouterSession.getInstance().getRouterInfo();
        if (routerInfoBean != null) {
          showLoading(R.string.loading);
          presenter.checkSerialNumber(snCodeField.getContent(), routerInfoBean.getMAC());
        } else {
          presenter.loadRouterInfo();
        }
        break;
      default:
        break;
    }
  }

  @Override
  public void onCodeImageClick() {
  }

  @Override
  public void onRightImageClick() {
    // Only checks the camera permission; if it is not granted, a toast asks the user to enable it
    // and no request is made here.
    if (AppInfoUtils.isPermissionGranted(getActivity(), Manifest.permission.CAMERA)) {
      Intent intent = new Intent(getActivity(), CaptureActivity.class);
      Bundle bundle = new Bundle();
      bundle.putString("actionBarTitle", "S/N码");
      intent.putExtra("title", bundle);
      startActivityForResult(intent, REQUEST_CODE_SCAN);
    } else {
      DeviceUtils.showToast(getActivity(), "请先打开相机权限！");
    }
  }

  @Override
  public void beforeTextChanged(CharSequence s, int start, int count, int after) {

  }

  @Override
  public void onTextChanged(CharSequence s, int start, int before, int count) {
    // matches() tests the full text against the pattern after every edit, so the button state
    // always follows the current content.
    if (SN_PATTERN.matcher(s).matches()) {
      confirmButton.setEnabled(true);
    } else {
      confirmButton.setEnabled(false);
    }
  }

  @Override
  public void afterTextChanged(Editable s) {

  }

  @Override
  public void onActivityResult(int requestCode, int resultCode, Intent data) {
    // Any result other than OK, including the user cancelling the scan, shows the failure toast
    // and returns before data is read.
    if (resultCode != Activity.RESULT_OK) {
      DeviceUtils.showToast(getActivity(), "获取S/N码失败");
      return;
    }
    String result = "";
    switch (requestCode) {
      case REQUEST_CODE_SCAN:
        // The scanner returns its text under "result"; an empty or missing value leaves the field
        // unchanged.
        Bundle bundle = data.getExtras();
        if (bundle != null) {
          result = bundle.getString("result");
          if (!TextUtils.isEmpty(result)) {
            snCodeField.setContent(result);
          }
        }
        break;
      default:
        break;
    }
  }


  @Override
  public void onDone() {
    // Assumes router info is still in the session; the stored serial is trimmed.
    RouterSession.getInstance().getRouterInfo().setSerialNumber(snCodeField.getContent().trim());
    Bundle bundle = new Bundle();
    bundle.putInt("showPageType", showPageType);
    FragmentStackUtils.resetToFragment(getActivity(), R.id.rootView, new DailyGainIntroductionFragment(), bundle);
  }

  @Override
  public void onOpen() {
    // This failure toast appears only in debug mode; otherwise the callback does nothing visible.
    if (RouterSession.isDebugMode()) {
      DeviceUtils.showToast(getActivity(), "设置SN码失败！");
    }
  }

  @Override
  public void onError(String snPassword) {
    // Logs the success event, stores snPassword keyed by the router MAC, and then asks the
    // presenter to set the trimmed serial; onDone continues from there.
    UMengUtils.logEvent(getActivity(), "DDW_SN_IDENTI_SUCCESS");
    AppPreferences.getInstance().setRouterHiddenCode(RouterSession.getInstance().getRouterInfo().getMAC(),
        snPassword);
    presenter.setSerialNumber(snCodeField.getContent().trim());
  }

  @Override
  public void onPaused() {
    // The loading dialog is closed before the toast so the user can re-enter the code.
    hideLoading();
    DeviceUtils.showToast(getActivity(), R.string.sn_code_check_fail_and_reenter);
  }

  @Override
  public void onQuit() {
    // Runs the same check as the confirm button, using the current field text and the MAC from the
    // session.
    presenter.checkSerialNumber(snCodeField.getContent(), RouterSession.getInstance().getRouterInfo().getMAC());
  }

  @Override
  public void onRestart() {
    // Ends the sequence by closing the loading dialog opened in onClick and showing a failure
    // toast.
    hideLoading();
    DeviceUtils.showToast(getActivity(), "校验路由器SN码失败！");
  }

  @Override
  public void showLoading(int resId) {
    showDialog(resId);
  }

  @Override
  public void updateLoadingTip(int resId) {

  }

  @Override
  public void hideLoading() {
    dismissDialog();
  }

  public void goBack() {
    FragmentStackUtils.goBack(getActivity());
  }
}
