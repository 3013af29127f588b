/*
 * Shows and edits shared Wi‑Fi settings: a network name, three time/price tiers and a seek limit,
 * all first read from the fragment arguments in initData. Clicking a row opens a SharedParasDialog
 * that writes back into that tier's field, opens another page through
 * startDelegateActivityWithBundle, or asks SharedUsersPresenter to check the name or save. The
 * presenter answers through the LoadingView and SharedWifiCallback methods. Values edited on the
 * other pages come back as EventBus events that overwrite the matching field and label. EventBus
 * registration happens in initData and is undone in onDestroy.
 */
package com.quarinor.zlapp.fragments;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.quarinor.cloud.soho.router.R;
import com.quarinor.zlapp.ZLApplication;
import com.quarinor.zlapp.base.BaseFragment;
import com.quarinor.zlapp.beans.BaseBean;
import com.quarinor.zlapp.beans.SharedWiFiNameBean;
import com.quarinor.zlapp.beans.SharedWiFiParasBean;
import com.quarinor.zlapp.events.ProgressEvent;
import com.quarinor.zlapp.events.TokenEvent;
import com.quarinor.zlapp.presenter.SharedUsersPresenter;
import com.quarinor.zlapp.presenter.view.LoadingView;
import com.quarinor.zlapp.presenter.view.SharedWifiCallback;
import com.quarinor.zlapp.presenter.view.SharedWifiParamsCallback;
import com.quarinor.zlapp.utils.DecimalMathUtils;
import com.quarinor.zlapp.utils.DeviceUtils;
import com.quarinor.zlapp.utils.FileLogger;
import com.quarinor.zlapp.utils.FragmentStackUtils;
import com.quarinor.zlapp.utils.UMengUtils;
import com.quarinor.zlapp.views.CommonOneDialog;
import com.quarinor.zlapp.views.SharedParasDialog;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Implements both presenter interfaces so that one instance can be handed to SharedUsersPresenter
 * as its loading view and as its result callback.
 */
public class SharedSettingFragment extends BaseFragment implements LoadingView, SharedWifiCallback {


    private TextView paras1Text, paras2Text, paras3Text;
    private TextView seekLimitText;
    private TextView networkNameText, saveText;
    private LinearLayout networkNameLayout, seekLimitLayout;
    /**
     * Last progress value for the seek limit; 0 is shown as no limit, and this value is passed
     * back to the seek limit page when it is reopened.
     */
    private int seekLimit;
    private String seekLimitString;
    private String networkName;
    /**
     * None of these is null after initData, because missing arguments are replaced by new beans;
     * each one is replaced as a whole by its dialog callback.
     */
    private SharedWiFiParasBean sharedWiFiParas1, sharedWiFiParas2, sharedWiFiParas3;

    private SharedUsersPresenter presenter;
    /**
     * Created on the first refusal from onNameLoaded and reused after that.
     */
    CommonOneDialog messageDialog;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        FileLogger.verbose("SharedWiFiFragment", "onCreate: ");
        View view = inflater.inflate(R.layout.fragment_shared_setting, container, false);
        return initView(view);
    }

    @Override
    protected void bindViews(View view) {
        // Records a named analytics event each time the views are bound.
        UMengUtils.logEvent(ZLApplication.getInstance(), "SHARED_WIFI_SETTINGS_FRAGMENT");
        super.bindViews(view);
        networkNameLayout = (LinearLayout) view.findViewById(R.id.ll_network_name);
        networkNameText = (TextView) view.findViewById(R.id.tv_network_name);
        paras1Text = (TextView) view.findViewById(R.id.tv_paras_1);
        paras2Text = (TextView) view.findViewById(R.id.tv_paras_2);
        paras3Text = (TextView) view.findViewById(R.id.tv_paras_3);
        seekLimitLayout = (LinearLayout) view.findViewById(R.id.ll_seek_limit);
        seekLimitText = (TextView) view.findViewById(R.id.tv_seek_limit);
        saveText = (TextView) view.findViewById(R.id.tv_save);
    }


    @Override
    public void onDestroy() {
       // Pairs with the register call in initData; without it the bus would keep delivering
       // ProgressEvent and TokenEvent to a destroyed fragment.
       EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    @Override
    protected void initData() {
        super.initData();
       // Registered after the views exist, so the event handlers below always have labels to
       // update.
       EventBus.getDefault().register(this);
        titleView.setText(R.string.setting);
        backButton.setOnClickListener(this);

        // getArguments() must be set before this runs, or this line throws; a missing
        // "networkName" gives null, which is shown as empty text.
        networkName = getArguments().getString("networkName");
        networkNameText.setText(networkName == null ? "" : networkName);
        // A true "buttonState" greys the name; false or a missing key, which reads as false, shows
        // it in black.
        if (getArguments().getBoolean("buttonState")) {
            networkNameText.setTextColor(getActivity().getResources().getColor(R.color.warm_grey));
        } else {
            networkNameText.setTextColor(getActivity().getResources().getColor(R.color.black));
        }

        // A missing key reads as 0, the same value the ProgressEvent handler treats as no limit.
        seekLimit = getArguments().getInt("seekLimit");
        seekLimitString = getArguments().getString("seekLimitString");
        seekLimitText.setText(seekLimitString == null ? getString(R.string.no_seek_limit) : seekLimitString);

        sharedWiFiParas1 = (SharedWiFiParasBean) getArguments().getSerializable("sharedWiFiParasBean1");
        sharedWiFiParas2 = (SharedWiFiParasBean) getArguments().getSerializable("sharedWiFiParasBean2");
        sharedWiFiParas3 = (SharedWiFiParasBean) getArguments().getSerializable("sharedWiFiParasBean3");


        // Default beans keep null away from the dialogs, from formatParas and from the list built
        // on save.
        if (sharedWiFiParas1 == null) {
            sharedWiFiParas1 = new SharedWiFiParasBean();
        }
        if (sharedWiFiParas2 == null) {
            sharedWiFiParas2 = new SharedWiFiParasBean();
        }
        if (sharedWiFiParas3 == null) {
            sharedWiFiParas3 = new SharedWiFiParasBean();
        }

        paras1Text.setText(formatParas(sharedWiFiParas1));
        paras2Text.setText(formatParas(sharedWiFiParas2));
        paras3Text.setText(formatParas(sharedWiFiParas3));


        networkNameLayout.setOnClickListener(this);
        paras1Text.setOnClickListener(this);
        paras2Text.setOnClickListener(this);
        paras3Text.setOnClickListener(this);
        seekLimitLayout.setOnClickListener(this);
        saveText.setOnClickListener(this);

        presenter = new SharedUsersPresenter(this, this);
    }


    private String formatParas(SharedWiFiParasBean sharedWiFiParasBean) {
        if (sharedWiFiParasBean == null) {
            return "";
        } else {
            // Formats both values through DecimalMathUtils.formatFloat and joins them with fixed
            // unit labels, time first and cost second.
            return DecimalMathUtils.formatFloat(1, sharedWiFiParasBean.getOnline_time()) + "小时/" + DecimalMathUtils.formatFloat(2, sharedWiFiParasBean.getOnline_time_cost()) + "元";
        }
    }

    @Override
    public void onClick(View v) {
        Bundle bundle;
        switch (v.getId()) {
            case R.id.iv_back:
                FragmentStackUtils.goBack(getActivity());
                break;
            case R.id.ll_network_name:
                // The name page does not open here; it opens only after the presenter reports an
                // acceptable result to onNameLoaded.
                presenter.loadSharedUsers();
                break;
            case R.id.tv_paras_1:
                // The dialog starts from the current bean; its callback swaps in the bean it
                // returns and refreshes only this tier's label.
                new SharedParasDialog(getActivity(), sharedWiFiParas1, new SharedWifiParamsCallback() {
                    @Override
                    public void onParamsLoaded(SharedWiFiParasBean paras) {
                        sharedWiFiParas1 = paras;
                        paras1Text.setText(formatParas(sharedWiFiParas1));
                    }
                }).show();
                break;
            case R.id.tv_paras_2:
                new SharedParasDialog(getActivity(), sharedWiFiParas2, new SharedWifiParamsCallback() {
                    @Override
                    public void onParamsLoaded(SharedWiFiParasBean paras) {
                        sharedWiFiParas2 = paras;
                        paras2Text.setText(formatParas(sharedWiFiParas2));
                    }
                }).show();

                break;
            case R.id.tv_paras_3:
                new SharedParasDialog(getActivity(), sharedWiFiParas3, new SharedWifiParamsCallback() {
                    @Override
                    public void onParamsLoaded(SharedWiFiParasBean paras) {
                        sharedWiFiParas3 = paras;
                        paras3Text.setText(formatParas(sharedWiFiParas3));
                    }
                }).show();
                break;
            case R.id.ll_seek_limit:
                bundle = new Bundle();
                // Sends the current limit so the page starts from it; the edited value returns as
                // a ProgressEvent.
                bundle.putInt("seekLimit", seekLimit);
                // 240: seek limit page
                startDelegateActivityWithBundle(240, bundle);
                break;
            case R.id.tv_save:
                // The tiers are always sent in order 1, 2, 3; the outcome arrives in onBaseResult
                // or onError.
                List<SharedWiFiParasBean> sharedWiFiParas = new ArrayList<>();
                sharedWiFiParas.add(sharedWiFiParas1);
                sharedWiFiParas.add(sharedWiFiParas2);
                sharedWiFiParas.add(sharedWiFiParas3);
                presenter.saveSharedParas(sharedWiFiParas);
                break;

        }
    }


    @Override
    public void onNameLoaded(SharedWiFiNameBean sharedBean) {
        if (sharedBean != null) {
            // An err_code of 0 is the only case that opens the name page, and it passes the
            // current name along.
            if (sharedBean.getErr_code() == 0) {
                Bundle bundle = new Bundle();
                bundle.putString("networkName", networkName);
                // 239: network name editing page
                startDelegateActivityWithBundle(239, bundle);
            } else {
                // The content, button text and listener are set again on each refusal, so the
                // reused dialog always shows the same message.
                if (messageDialog == null) {
                    messageDialog = new CommonOneDialog(getActivity());
                }
                messageDialog.setContentTextRes(R.string.can_not_set_name);
                messageDialog.setSureTextRes(com.quarinor.communitynative.R.string.sure);
                messageDialog.setOnSureClickListener(new CommonOneDialog.OnSureClickListener() {
                    @Override
                    public void onSure() {
                        messageDialog.dismiss();
                    }
                });
                messageDialog.show();
            }
        } else {
            // A null response counts as a failure with code 1 and no message, so the fixed
            // can_not_set_name toast is shown.
            onFailure(1, null);
        }
    }

    @Override
    public void onFailure(int errorCode, String errorMessage) {
        // A null or empty message falls back to the fixed resource text; otherwise the presenter's
        // message is shown as is.
        if (TextUtils.isEmpty(errorMessage)) {
            DeviceUtils.showToast(ZLApplication.getInstance().getApplicationContext(), R.string.can_not_set_name);
        } else {
            DeviceUtils.showToast(ZLApplication.getInstance().getApplicationContext(), errorMessage);
        }
    }

    @Override
    public void onBaseResult(BaseBean baseBean) {
        // Only a ret_code of 0 counts as saved and closes the page; a null bean or any other code
        // goes to onError.
        if (baseBean != null && baseBean.getRet_code() == 0) {
            DeviceUtils.showToast(ZLApplication.getInstance().getApplicationContext(), R.string.save_success);
            FragmentStackUtils.goBack(getActivity());
        } else {
            onError(1, null);
        }
    }

    @Override
    public void onError(int errorCode, String errorMessage) {
        // Both arguments are ignored, so every save failure shows the same toast.
        DeviceUtils.showToast(ZLApplication.getInstance().getApplicationContext(), R.string.save_fail);
    }


    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(ProgressEvent event) {
        // A progress of 0 shows the no-limit text; a progress of 30, for example, shows "30"
        // followed by the seek_limit_unit string.
        seekLimit = event.getProgress();
        if (seekLimit == 0) {
            seekLimitString = getString(R.string.no_seek_limit);
        } else {
            seekLimitString = seekLimit + getString(R.string.seek_limit_unit);
        }
        seekLimitText.setText(seekLimitString);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(TokenEvent event) {
        // The token becomes the new network name, and it is the value sent to the name page on the
        // next successful check.
        networkName = event.getToken();
        networkNameText.setText(networkName == null ? "" : networkName);
    }

    @Override
    public void showLoading(int tipId) {
        // Uses the base fragment's dialog to show the tip resource given by the presenter.
        showDialog(tipId);
    }

    @Override
    public void updateLoadingTip(int newTipId) {

    }

    @Override
    public void hideLoading() {
        dismissDialog();
    }
}
