/*
 * Runs a two-stage network diagnosis and shows its progress in two CheckItemView rows, the WAN
 * link first and internet access second. The fragment builds a NetworkDiagnosisPresenter with
 * itself as the FlagCallback, resets both rows through startChecking and then asks the presenter
 * to check the WAN link. Results arrive through the callback methods: onToggle and
 * onWanCheckFailed update the WAN row, while onToggleIndex and onEnd update the internet row. The
 * 重新检测 action-bar text repeats the same reset-then-check sequence.
 */
package com.quarinor.zlapp.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.quarinor.cloud.soho.router.R;
import com.quarinor.zlapp.base.BaseFragment;
import com.quarinor.zlapp.events.IntValueEvent;
import com.quarinor.zlapp.events.BackPressedEvent;
import com.quarinor.zlapp.presenter.view.FlagCallback;
import com.quarinor.zlapp.presenter.NetworkDiagnosisPresenter;
import com.quarinor.zlapp.utils.FragmentStackUtils;
import com.quarinor.zlapp.views.CheckItemView;

import org.greenrobot.eventbus.EventBus;

public class FaultDiagnosisFragment extends BaseFragment implements
        FlagCallback {

    private NetworkDiagnosisPresenter presenter;
    private CheckItemView wanLinkView, internetView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_fault_diagnosis,
                container, false);
        return initView(rootView);
    }

    @Override
    protected void bindViews(View rootView) {
        super.bindViews(rootView);
        // The presenter is created here, before initData calls checkWanLink, and receives this
        // fragment as its callback.
        presenter = new NetworkDiagnosisPresenter(this);
        wanLinkView = (CheckItemView) rootView.findViewById(R.id.civ_wan_link);
        internetView = (CheckItemView) rootView
                .findViewById(R.id.civ_internet_status);
    }

    @Override
    protected void initData() {
        super.initData();
        actionBar.setBackgroundColor(getResources().getColor(R.color.theme));
        // Broadcasts the orange color value as an IntValueEvent to whatever subscriber listens for
        // it.
        EventBus.getDefault().post(new IntValueEvent(getResources().getColor(R.color.orange)));
        titleView.setTextColor(getResources().getColor(R.color.white));
        titleView.setText(R.string.fault_diagnosis_title);
        backButton.setImageResource(R.mipmap.icon_back_white);
        rightTextView.setText("重新检测");
        rightTextView.setTextColor(getResources().getColor(R.color.white));
        rightTextView.setVisibility(View.VISIBLE);
        // Rows are reset before the check starts so results from an earlier run are cleared first.
        startChecking();
        presenter.checkWanLink();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_back:
                // Posts a BackPressedEvent before popping the fragment stack, so subscribers see
                // the back action first.
                EventBus.getDefault().post(new BackPressedEvent());
                FragmentStackUtils.goBack(getActivity());
                break;
            case R.id.tv_actionbar_right:
                startChecking();
                presenter.checkWanLink();
                break;
            default:
                break;
        }
    }

    // 检测wanlink结果
    @Override
    public void onToggle(boolean isToggle) {
        // WAN row becomes good or bad; in both cases the internet row moves to Checking, since
        // that stage follows.
        wanLinkView
                .setCheckState(isToggle ? CheckItemView.CheckState.CheckGood
                        : CheckItemView.CheckState.CheckBad);
        wanLinkView.setStatusText(isToggle ? R.string.wan_linked
                : R.string.wan_unlinked);
        if (!isToggle)
            wanLinkView.setCheckItem1Text(R.string.wan_internet_error);
        internetView.setCheckState(CheckItemView.CheckState.Checking);
    }

    // wanlink检测失败
    @Override
    public void onWanCheckFailed() {
        wanLinkView.setCheckState(CheckItemView.CheckState.CheckBad);
        wanLinkView.setStatusText(R.string.check_fail);
    }

    @Override
    public void onToggleIndex(boolean flag, int index) {
        // Category label per group; type[i] names the kind of failure for every message in
        // index2[i].
        int[] type = {R.string.exam_dhcp, R.string.exam_pppoe,
                R.string.exam_gateway, R.string.exam_dns,
                R.string.exam_static_ip, R.string.exam_unknow};
        // Groups of internet error message ids by category, in the same order as type: WAN IP,
        // dial-up codes, gateway, DNS, static IP, unknown.
        int[][] index2 = {{R.string.internet_error_wanIp},
                {R.string.internet_error_code0, R.string.internet_error_code1,
                        R.string.internet_error_code646,
                        R.string.internet_error_code691,
                        R.string.internet_error_code678,
                        R.string.internet_error_code709},
                {R.string.internet_error_pingWan, R.string.internet_exception_gateWan},
                {R.string.internet_error_dns0, R.string.internet_error_dns2,
                        R.string.internet_error_dns, R.string.internet_exception_dns},
                {R.string.internet_error_static}, {R.string.exam_unknow1}};
        boolean next = false;
        int indexType = -1;
        // Finds which group holds the reported message id; e.g. index equal to
        // R.string.internet_error_dns2 is found in group 3, so item 1 shows R.string.exam_dns.
        for (int i = 0; i < index2.length; i++) {
            for (int j = 0; j < index2[i].length; j++) {
                if (index2[i][j] == index) {
                    next = true;
                    break;
                }
            }
            if (next) {
                indexType = i;
                break;
            }
        }
        if (!flag) {
            // An id not listed in any group leaves indexType at -1, so only the message line is
            // shown, without a category.
            if (indexType != -1) {
                internetView.setCheckItem1Text(type[indexType]);
                internetView.setCheckItem1TextColor(R.color.orange);
            }
            // The reported index is itself a string resource id and is shown as the second detail
            // line.
            internetView.setCheckItem2Text(index);
            internetView.setCheckState(CheckItemView.CheckState.CheckBad);
            internetView.setStatusText(R.string.internet_not_ok);
        } else {
            internetView.setCheckState(CheckItemView.CheckState.CheckGood);
            internetView.setStatusText(R.string.internet_ok);
        }
    }

    // 外网检测失败
    @Override
    public void onEnd() {
        internetView.setCheckState(CheckItemView.CheckState.CheckBad);
        internetView.setStatusText(R.string.check_fail);
    }

    /**
     * Puts the WAN row in Checking and the internet row in UnCheck, hiding their status texts and
     * the internet row's two detail lines.
     */
    private void startChecking() {
        wanLinkView.setCheckState(CheckItemView.CheckState.Checking);
        wanLinkView.hideStatusText();
        wanLinkView.setCheckItem1Text(-1);
        internetView.setCheckState(CheckItemView.CheckState.UnCheck);
        internetView.hideStatusText();
        internetView.hideItem1();
        internetView.hideItem2();
    }

}
