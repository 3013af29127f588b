/*
 * Shows the user's wallet balance and lets them open the change details or start a withdrawal.
 * initData creates a WalletPresenter, and onResume asks it to load the total each time the page
 * resumes. Results come back through the WithdrawCallback methods: onTotalLoaded fills the amount,
 * and onWithdrawalLoaded follows verifyWithdrawal and opens the next screen on success. Failures
 * show a toast, and balance failures also log an analytics event with a reason.
 */
package com.quarinor.zlapp.fragments;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.quarinor.cloud.soho.router.R;
import com.quarinor.zlapp.ZLApplication;
import com.quarinor.zlapp.base.BaseFragment;
import com.quarinor.zlapp.beans.TotalAccountBean;
import com.quarinor.zlapp.beans.UserInfoForWxBean;
import com.quarinor.zlapp.beans.WithdrawalBean;
import com.quarinor.zlapp.presenter.WalletPresenter;
import com.quarinor.zlapp.presenter.view.LoadingView;
import com.quarinor.zlapp.presenter.view.WithdrawCallback;
import com.quarinor.zlapp.utils.DeviceUtils;
import com.quarinor.zlapp.utils.FragmentStackUtils;
import com.quarinor.zlapp.utils.UMengUtils;

import java.util.HashMap;

/**
 * @Description: 钱包
 */
public class WalletFragment extends BaseFragment implements View.OnClickListener, LoadingView,
        WithdrawCallback {
    private TextView amountView;
    private TextView withdrawButton;

    private WalletPresenter walletPresenter;

    /**
     * True only until the first onResume has passed it to loadMoneyAccount.
     */
    private boolean firstResume = true;



    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_wallet, container, false);
        return initView(view);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected void bindViews(View view) {
        UMengUtils.logEvent(ZLApplication.getInstance(), "SHARED_WIFI_WALLET_FRAGMENT");
        super.bindViews(view);
        amountView = (TextView) view.findViewById(R.id.tv_the_amount_of_money);
        withdrawButton = (TextView) view.findViewById(R.id.tv_withdrawal);
        titleView.setText(R.string.wallet);
        // The right action bar text opens the change details; it is made visible here because the
        // base layout may hide it.
        setRightText2(R.string.loose_change_detail);
        rightTextView.setVisibility(View.VISIBLE);

    }

    @Override
    protected void initData() {
        super.initData();
        backButton.setOnClickListener(this);
        rightTextView.setOnClickListener(this);
        withdrawButton.setOnClickListener(this);
        // The presenter is created here and first used in onResume, so onResume must follow
        // initData.
        walletPresenter = new WalletPresenter(this, this);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reloads on every resume, so the balance refreshes after returning from the details or
        // withdrawal screens.
        walletPresenter.loadMoneyAccount(firstResume);
        firstResume = false;
    }



    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_back:
                FragmentStackUtils.goBack(getActivity());
                break;
            case R.id.tv_actionbar_right:
                //零钱明细
                UMengUtils.logEvent(getActivity(), "SHARED_LOOSE_CHANGE");
                startDelegateActivity(235);
                break;
            case R.id.tv_withdrawal:
                //提现
                UMengUtils.logEvent(getActivity(), "SHARED_WITHDRAW");
                walletPresenter.verifyWithdrawal();
                break;
            default:
                break;
        }
    }

    @Override
    public void onTotalLoaded(TotalAccountBean totalAccountBean) {
        // ret_code 0 is success, and an empty total shows the zero_money text. Any other code logs
        // "ret_code=...===msg..." as the reason, shows zero and toasts the server message or a
        // default.
        if (null != totalAccountBean) {
            if (totalAccountBean.getRet_code() == 0) {
                UMengUtils.logEvent(getActivity(), "SHARED_WALLET_SUCCESS");
                if (TextUtils.isEmpty(totalAccountBean.getTotal_income())) {
                    amountView.setText(getActivity().getResources().getString(R.string.zero_money));
                } else {
                    amountView.setText(totalAccountBean.getTotal_income());
                }
            } else {
                //请求错误
                HashMap<String, String> params = new HashMap<String, String>(1);
                params.put("reason", "ret_code=" + totalAccountBean.getRet_code() + "===msg" + totalAccountBean.getRet_msg());
                UMengUtils.logEvent(getActivity(), "SHARED_WALLET_FAIL", params);
                amountView.setText(getActivity().getResources().getString(R.string.zero_money));
                if (TextUtils.isEmpty(totalAccountBean.getRet_msg())) {
                    DeviceUtils.showToast(getActivity(), R.string.get_account_fail);

                } else
                    DeviceUtils.showToast(getActivity(), totalAccountBean.getRet_msg());
            }
        } else {
            HashMap<String, String> params = new HashMap<String, String>(1);
            // A null bean is still logged and shown as a zero balance with the default failure
            // toast.
            params.put("reason", "返回totalAccountBean=null");
            UMengUtils.logEvent(getActivity(), "SHARED_WALLET_FAIL", params);
            amountView.setText(getActivity().getResources().getString(R.string.zero_money));
            DeviceUtils.showToast(getActivity(), R.string.get_account_fail);
        }
    }

    @Override
    public void onMessage(String msg) {
        // The shown text and the logged reason are the same, falling back to get_account_fail when
        // msg is empty.
        HashMap<String, String> params = new HashMap<String, String>(1);
        if (TextUtils.isEmpty(msg)) {
            DeviceUtils.showToast(getActivity(), R.string.get_account_fail);
            params.put("reason", getString(R.string.get_account_fail));
        } else {
            DeviceUtils.showToast(getActivity(), msg);
            params.put("reason", msg);
        }
        UMengUtils.logEvent(getActivity(), "SHARED_WALLET_FAIL", params);
    }


    @Override
    public void onWithdrawalLoaded(WithdrawalBean withdrawalBean) {
        // Only ret_code 0 moves on, through startDelegateActivity(236); every other case toasts
        // the server message or withdrawal_fail.
        if (null != withdrawalBean) {
            if (withdrawalBean.getRet_code() == 0) {//成功
                startDelegateActivity(236);
            } else {
                if (TextUtils.isEmpty(withdrawalBean.getRet_msg()))
                    DeviceUtils.showToast(getActivity(), R.string.withdrawal_fail);
                else
                    DeviceUtils.showToast(getActivity(), withdrawalBean.getRet_msg());
            }
        } else {
            DeviceUtils.showToast(getActivity(), R.string.withdrawal_fail);
        }
    }

    @Override
    public void onUserInfoLoaded(UserInfoForWxBean userInfoForWxBean) {

    }

    @Override
    public void onError(String error) {
        // An empty error falls back to the withdrawal_fail text.
        if (!TextUtils.isEmpty(error)) {
            DeviceUtils.showToast(getActivity(), error);
        } else {
            DeviceUtils.showToast(getActivity(), R.string.withdrawal_fail);
        }
    }

    @Override
    public void onFailure(int status, String cause) {

    }

    @Override
    public void showLoading(int tip) {
        showDialog(tip);
    }

    /**
     * Does nothing here, so the tip shown by showLoading stays unchanged.
     */
    @Override
    public void updateLoadingTip(int tip) {

    }

    @Override
    public void hideLoading() {
        dismissDialog();
    }


}
