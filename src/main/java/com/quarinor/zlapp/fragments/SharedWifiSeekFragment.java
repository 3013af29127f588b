/*
 * Lets the user pick the shared Wi-Fi per-user speed limit on a wheel picker embedded in the
 * screen and saves it through SeekLimitPresenter. The starting limit comes from the "seekLimit"
 * argument. Tapping the action bar save text calls returnData, which fires onOptionsSelect and
 * starts the save. On success a ProgressEvent with the new limit updates SharedWiFiFragment's
 * label; success, failure and picker dismissal all return to the previous screen.
 */
package com.quarinor.zlapp.fragments;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.bigkoo.pickerview.OptionsPickerView;
import com.bigkoo.pickerview.listener.CustomListener;
import com.bigkoo.pickerview.listener.OnDismissListener;

import com.quarinor.cloud.soho.router.R;
import com.quarinor.zlapp.ZLApplication;
import com.quarinor.zlapp.base.BaseFragment;
import com.quarinor.zlapp.beans.SharedRouterConfigBean;
import com.quarinor.zlapp.events.ProgressEvent;
import com.quarinor.zlapp.presenter.SeekLimitPresenter;
import com.quarinor.zlapp.presenter.view.LoadingView;
import com.quarinor.zlapp.presenter.view.SharedRouterSaveCallback;
import com.quarinor.zlapp.utils.DeviceUtils;
import com.quarinor.zlapp.utils.FragmentStackUtils;
import com.quarinor.zlapp.utils.UMengUtils;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

public class SharedWifiSeekFragment extends BaseFragment implements LoadingView,
        SharedRouterSaveCallback {
    SeekLimitPresenter presenter;
    private FrameLayout pickerContainer;
    private OptionsPickerView pickerView;
    /**
     * 0 means no limit; otherwise a value from 4 to 8 once picked here. The initial value comes
     * from the arguments.
     */
    private int seekLimit;
    private List<String> seekOptions;

    @Override
    @Nullable
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        return initView(inflater.inflate(R.layout.fragment_seek_limit, container, false));
    }

    @Override
    protected void bindViews(View view) {
        UMengUtils.logEvent(ZLApplication.getInstance(), "SHARED_WIFI_SEEK_LIMIT_FRAGMENT");
        super.bindViews(view);
        pickerContainer = (FrameLayout) view.findViewById(R.id.fl_wheel_view);
        titleView.setText(R.string.set_user_seek_limit);
        setRightText2(R.string.save);
        rightTextView.setVisibility(View.VISIBLE);
    }

    @Override
    protected void initData() {
        super.initData();
        Bundle bundle = getArguments();
        // A missing "seekLimit" key reads as 0, meaning no limit. seekLimit and seekOptions are
        // set before initPicker because it uses both for the initial selection and the list.
        seekLimit = bundle.getInt("seekLimit");
        presenter = new SeekLimitPresenter(this, this);
        initOptions();
        initPicker();
        pickerView.show(pickerContainer, false);
        backButton.setOnClickListener(this);
    }

    private void initOptions() {
        seekOptions = new ArrayList<>();
        for (int i = 3; i < 9; i++) {
            // Builds six labels: the first pass (i = 3) adds the no-limit text instead of "3", and
            // the rest add "4" to "8".
            String option = i == 3 ? getString(R.string.no_speed_limit) : String.valueOf(i);
            seekOptions.add(option);
        }
    }

    private void initPicker() {
        // The initial selection index is seekLimit - 3, or 0 when seekLimit is 0, so a stored 6
        // selects "6" at index 3.
        pickerView = new OptionsPickerView.Builder(getActivity(), new OptionsPickerView.OnOptionsSelectListener() {
            @Override
            public void onOptionsSelect(int options1, int option2, int options3, View v) {
                // 第一项为不限速，其余项对应 4~8
                if (options1 == 0) {
                    seekLimit = 0;
                } else {
                    // Example: index 2 gives 5; index 0 gives 0, not 3.
                    seekLimit = options1 + 3;
                }
                presenter.saveSeekLimit(seekLimit);
            }
        })
                .setLayoutRes(R.layout.seek_limit, new CustomListener() {
                    @Override
                    public void customLayout(View v) {
                        // The save text is wired inside the custom layout callback, so a tap calls
                        // returnData, which delivers the current selection to onOptionsSelect.
                        rightTextView.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                pickerView.returnData();
                            }
                        });
                    }
                })
                .setContentTextSize((int) getResources().getDimension(R.dimen.seek_limit_center))
                .setTextColorCenter(getResources().getColor(R.color.theme_orange))
                .setTextColorOut(getResources().getColor(R.color.gray_light))
                .setCyclic(true, false, false)
                .setSelectOptions(seekLimit == 0 ? 0 : seekLimit - 3, 0, 0)
                .setDecorView(pickerContainer)
                .setBgColor(-1)
                .setBackgroundId(0)
                .setDividerColor(getResources().getColor(R.color.text5))
                .isDialog(false)
                .setOutSideCancelable(false)
                .build();

        pickerView.setOnDismissListener(new OnDismissListener() {
            @Override
            public void onDismiss(Object o) {
                // Dismissing the picker also leaves the screen.
                FragmentStackUtils.goBack(getActivity());
            }
        });
        pickerView.setPicker(seekOptions);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.iv_back:
                FragmentStackUtils.goBack(getActivity());
                break;
            default:
                break;
        }
    }

    @Override
    public void onConfigSaved(SharedRouterConfigBean sharedRouterConfigBean) {
        // The event carries the value just saved and is posted only when err_code is 0; the screen
        // closes either way.
        if (sharedRouterConfigBean != null && sharedRouterConfigBean.getErr_code() == 0) {
            DeviceUtils.showToast(ZLApplication.getInstance().getApplicationContext(),
                    R.string.set_seek_success);
            EventBus.getDefault().post(new ProgressEvent(seekLimit));
        } else {
            DeviceUtils.showToast(ZLApplication.getInstance().getApplicationContext(),
                    R.string.set_seek_fail);
        }
        FragmentStackUtils.goBack(getActivity());
    }

    @Override
    public void onFailure(int code, String error) {
        DeviceUtils.showToast(ZLApplication.getInstance().getApplicationContext(),
                R.string.set_seek_fail);
        FragmentStackUtils.goBack(getActivity());
    }

    @Override
    public void showLoading(int stringResource) {
        showDialog(stringResource);
    }

    @Override
    public void updateLoadingTip(int stringResource) {
    }

    @Override
    public void hideLoading() {
        // Dismisses on every call, unlike SharedWiFiFragment, which waits for its ready flags.
        dismissDialog();
    }
}
