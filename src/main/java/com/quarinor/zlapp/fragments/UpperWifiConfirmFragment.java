/*
 * Shows the upper-level 2.4 GHz and 5 GHz networks passed in through the fragment arguments and
 * collects a password for each one. The networks are then handed on as two UpperApInfo objects to
 * ExtenderWifiSettingFragment. bindViews reads the arguments first, then shows or hides each
 * band's section, so only the bands that were passed in can be edited. Tapping a password field
 * scrolls the page to its bottom after a short delay. The next button builds both UpperApInfo
 * objects, using a disabled placeholder for a missing band, and pushes the next fragment.
 */
package com.quarinor.zlapp.fragments;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;

import com.quarinor.cloud.soho.router.R;
import com.quarinor.zlapp.base.BaseFragment;
import com.quarinor.zlapp.presenter.SettingsPresenter;
import com.quarinor.zlapp.models.router.ApModel;
import com.quarinor.zlapp.models.wifi.UpperApInfo;
import com.quarinor.zlapp.utils.DeviceUtils;
import com.quarinor.zlapp.utils.FragmentStackUtils;
import com.quarinor.zlapp.views.TitleField;

/**
 * 上级网络密码确认
 */

public class UpperWifiConfirmFragment extends BaseFragment {

  private static final String TAG = "UpperWifiConfirmFragmen";
  private UpperApInfo upper24gApInfo;
  private UpperApInfo upper5gApInfo;
  private ApModel.AccessPoint ap24g, ap5g;

  private TitleField name24g, password24g, name5g, password5g;
  private Button nextButton;
  private SettingsPresenter apPresenter;
  private String routerMode;
  private LinearLayout content24g, content5g;
  private RelativeLayout contentLayout;
  private ScrollView scrollView;
  /**
   * Bound to the main looper so the delayed scroll runnables below touch the views on the UI
   * thread.
   */
  private Handler handler = new Handler(Looper.getMainLooper());

  @Override
  @Nullable
  public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
    View rootView = inflater.inflate(R.layout.fragment_upper_wifi_password_confirm, container, false);
    return initView(rootView);
  }

  @Override
  protected void bindViews(View root) {
    super.bindViews(root);
    scrollView = root.findViewById(R.id.sv_upper_wifi);
    contentLayout = root.findViewById(R.id.rl_upper_wifi);
    content24g = root.findViewById(R.id.ll_24g_wifi_content);
    content5g = root.findViewById(R.id.ll_5g_wifi_content);
    name24g = root.findViewById(R.id.tf_name_24g);
    password24g = root.findViewById(R.id.tf_password_24g);
    name5g = root.findViewById(R.id.tf_name_5g);
    password5g = root.findViewById(R.id.tf_password_5g);
    nextButton = root.findViewById(R.id.bt_next);

    // Must run before the visibility checks below, because ap24g and ap5g stay null until the
    // arguments are read, and a null network hides its whole section.
    readArguments();

    // 给按钮添加点击监听事件
    nextButton.setOnClickListener(this);
    titleView.setText(R.string.upper_wifi_confirm);
    if (ap24g != null) {
      content24g.setVisibility(View.VISIBLE);
      name24g.setContent(ap24g.getSsid());
    } else {
      content24g.setVisibility(View.GONE);
    }
    if (ap5g != null) {
      content5g.setVisibility(View.VISIBLE);
      name5g.setContent(ap5g.getSsid());
    } else {
      content5g.setVisibility(View.GONE);
    }

    password24g.setOnContentEditTextClickListener(new TitleField.OnContentClickListener() {
      @Override
      public void onClicked() {
        // The scroll is posted with a 280 ms delay rather than run at once, so it reads the
        // heights after the tap has been handled.
        handler.postDelayed(new Runnable() {
          @Override
          public void run() {
            // Scrolls to the bottom by taking the content height minus the viewport height; for
            // example, content 1200 px in an 800 px view gives y = 400. It jumps first using the
            // measured height, then smooth-scrolls using the laid-out height.
            scrollView.scrollTo(0, contentLayout.getMeasuredHeight() - scrollView.getHeight());
            scrollView.smoothScrollTo(0, contentLayout.getHeight() - scrollView.getHeight());
          }
        }, 280);
      }
    });
    password5g.setOnContentEditTextClickListener(new TitleField.OnContentClickListener() {
      @Override
      public void onClicked() {
        // Same delayed bottom scroll as the 2.4 GHz field, so either password field ends up in
        // view.
        handler.postDelayed(new Runnable() {
          @Override
          public void run() {
            scrollView.scrollTo(0, contentLayout.getMeasuredHeight() - scrollView.getHeight());
            scrollView.smoothScrollTo(0, contentLayout.getHeight() - scrollView.getHeight());
          }
        }, 280);
      }
    });
  }

  @Override
  protected void initData() {
    super.initData();
    routerMode = "repeater";
  }

  /**
   * Looks for the keys "selected24gWifi" and "selected5gWifi". With no bundle or a missing key the
   * field stays null, and that band is treated as not selected.
   */
  private void readArguments() {
    Bundle arguments = getArguments();
    if (null != arguments) {
      ap24g = (ApModel.AccessPoint) arguments.get("selected24gWifi");
      ap5g = (ApModel.AccessPoint) arguments.get("selected5gWifi");
    }
  }

  @Override
  public void onClick(View v) {
    switch (v.getId()) {
      case R.id.iv_back:
        DeviceUtils.hideSoftInput(getContext(), v);
        FragmentStackUtils.goBack(getActivity());
        break;
      case R.id.bt_next:
        DeviceUtils.hideSoftInput(getContext(), v);
        // A band that was not passed in still produces an UpperApInfo, with the flag false and
        // empty strings, so the next screen always gets both keys filled.
        if (ap24g == null) {
          upper24gApInfo = new UpperApInfo(false, "", "", "", "", "");
        } else {
          // The password is taken from the field as typed; no length or emptiness check is made
          // here.
          upper24gApInfo = new UpperApInfo(true, ap24g.getSsid(), ap24g.getBssid(),
              ap24g.getSecurityMode(),
              ap24g.getEncryptAlgo(), password24g.getContent());
        }
        if (ap5g == null) {
          upper5gApInfo = new UpperApInfo(false, "", "", "", "", "");
        } else {
          upper5gApInfo = new UpperApInfo(true, ap5g.getSsid(), ap5g.getBssid(),
              ap5g.getSecurityMode(),
              ap5g.getEncryptAlgo(), password5g.getContent());
        }
        Bundle bundle = new Bundle();
        bundle.putSerializable("upper24gApInfo", upper24gApInfo);
        bundle.putSerializable("upper5gApInfo", upper5gApInfo);
        // The two bundle keys must match what ExtenderWifiSettingFragment reads; this fragment is
        // passed as the one being pushed from.
        FragmentStackUtils.pushFragment(getActivity(), R.id.rootView, UpperWifiConfirmFragment.this,
            new ExtenderWifiSettingFragment(), bundle);

        break;
      default:
        break;
    }
  }
}
