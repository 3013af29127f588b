/*
 * Shows the user's loose-change balance and starts the withdrawal flow. Each onResume asks
 * WalletPresenter for the balance, and onTotalLoaded stores the result in totalIncome and shows it
 * in amountText. The withdraw button asks the presenter to verify the withdrawal; success leads to
 * loading the user's bind info, and onUserInfoLoaded passes the avatar, nickname and cached
 * totalIncome to a delegate activity. totalIncome is set only in onTotalLoaded, so the withdrawal
 * screen gets whatever the last balance load produced. Failures show as toasts, and balance
 * failures are also logged as analytics events.
 */
package com.quarinor.zlapp.fragments;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.quarinor.cloud.soho.router.R;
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
 * 零钱
 */

public class WalletNewFragment extends BaseFragment implements View.OnClickListener, LoadingView, WithdrawCallback {
    private TextView amountText;
    private TextView withdrawalText;
    private WalletPresenter presenter;
    /**
     * Last balance text shown. Any failed load sets it to the zero_money string. It is null until
     * the first onTotalLoaded call, and a withdrawal started before then carries null as
     * totalAmount.
     */
    private String totalIncome;
    /**
     * Passed to loadMoneyAccount and then cleared, so only the first resume sends true and every
     * later resume sends false.
     */
    private boolean firstResume = true;

    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_wallet_new, container, false);
        return initView(view);
    }

    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected void bindViews(View rootView) {
        super.bindViews(rootView);
        amountText = (TextView) rootView.findViewById(R.id.tv_the_amount_of_money);
        withdrawalText = (TextView) rootView.findViewById(R.id.tv_withdrawal);
        titleView.setText(R.string.wallet);
        setRightText2(R.string.loose_change_detail);
        rightTextView.setVisibility(View.VISIBLE);
    }

    @Override
    protected void initData() {
        super.initData();
        backButton.setOnClickListener(this);
        rightTextView.setOnClickListener(this);
        withdrawalText.setOnClickListener(this);
        // The presenter gets this fragment both as its LoadingView and as its WithdrawCallback.
        // onResume dereferences presenter, so this must have run before the first resume.
        presenter = new WalletPresenter(this, this);
    }

    @Override
    public void onResume() {
        super.onResume();
        presenter.loadMoneyAccount(firstResume);
        firstResume = false;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_back:
                FragmentStackUtils.goBack(getActivity());
                break;
            case R.id.tv_actionbar_right:
                UMengUtils.logEvent(getActivity(), "SHARED_LOOSE_CHANGE");
                startDelegateActivity(235);
                break;
            case R.id.tv_withdrawal:
                UMengUtils.logEvent(getActivity(), "SHARED_WITHDRAW");
                // Withdrawal starts with a verification request, and the answer arrives in
                // onWithdrawalLoaded.
                presenter.verifyWithdrawal();
                break;
            default:
                break;
        }
    }

    //获取零钱总金额
    @Override
    public void onTotalLoaded(TotalAccountBean totalAccountBean) {
        // There are three outcomes. A success code shows total_income, or zero_money if it is
        // empty. A non-zero code or a null bean shows zero_money, shows a toast and logs
        // SHARED_WALLET_FAIL.
        if (totalAccountBean != null) {
            if (totalAccountBean.getRet_code() == 0) {
                UMengUtils.logEvent(getActivity(), "SHARED_WALLET_SUCCESS");
                // An empty total_income on success still displays zero_money rather than a blank
                // label.
                if (TextUtils.isEmpty(totalAccountBean.getTotal_income())) {
                    totalIncome = getActivity().getResources().getString(R.string.zero_money);
                } else {
                    totalIncome = totalAccountBean.getTotal_income();
                }
            } else {
                HashMap map = new HashMap<String, String>(1);
                // The reason reads, for example, "ret_code=5===msgDenied" for code 5 and message
                // "Denied".
                map.put("reason", "ret_code=" + totalAccountBean.getRet_code() + "===msg" +
                        totalAccountBean.getRet_msg());
                UMengUtils.logEvent(getActivity(), "SHARED_WALLET_FAIL", map);
                totalIncome = getActivity().getResources().getString(R.string.zero_money);
                if (TextUtils.isEmpty(totalAccountBean.getRet_msg())) {
                    DeviceUtils.showToast(getActivity(), R.string.get_account_fail);
                } else {
                    DeviceUtils.showToast(getActivity(), totalAccountBean.getRet_msg());
                }
            }
        } else {
            HashMap<String, String> map = new HashMap<String, String>(1);
            map.put("reason", "返回totalAccountBean=null");
            UMengUtils.logEvent(getActivity(), "SHARED_WALLET_FAIL", map);
            totalIncome = getActivity().getResources().getString(R.string.zero_money);
            DeviceUtils.showToast(getActivity(), R.string.get_account_fail);
        }
        // Runs after every branch, so the label always matches the branch just taken.
        amountText.setText(totalIncome);
    }

    @Override
    public void onMessage(String message) {
        // Shows the message, or get_account_fail when it is empty, and logs the same text as a
        // SHARED_WALLET_FAIL reason. It leaves totalIncome and amountText unchanged.
        HashMap<String, String> map = new HashMap<String, String>(1);
        if (TextUtils.isEmpty(message)) {
            DeviceUtils.showToast(getActivity(), R.string.get_account_fail);
            map.put("reason", getString(R.string.get_account_fail));
        } else {
            DeviceUtils.showToast(getActivity(), message);
            map.put("reason", message);
        }
        UMengUtils.logEvent(getActivity(), "SHARED_WALLET_FAIL", map);
    }

    //提现
    @Override
    public void onWithdrawalLoaded(WithdrawalBean withdrawalBean) {
        if (withdrawalBean != null) {
            if (withdrawalBean.getRet_code() == 0) {
                // A zero ret_code only clears the verification step. The next step loads the bound
                // account info, and the answer arrives in onUserInfoLoaded.
                presenter.loadUserBindInfo();
            } else {
                if (TextUtils.isEmpty(withdrawalBean.getRet_msg())) {
                    DeviceUtils.showToast(getActivity(), R.string.withdrawal_fail);
                } else {
                    DeviceUtils.showToast(getActivity(), withdrawalBean.getRet_msg());
                }
            }
        } else {
            DeviceUtils.showToast(getActivity(), R.string.withdrawal_fail);
        }
    }

    @Override
    public void onError(String error) {
        // Falls back to the withdrawal_fail text when no error text is given.
        if (!TextUtils.isEmpty(error)) {
            DeviceUtils.showToast(getActivity(), error);
        } else {
            DeviceUtils.showToast(getActivity(), R.string.withdrawal_fail);
        }
    }

    //获取用户绑定信息
    @Override
    public void onUserInfoLoaded(UserInfoForWxBean userInfoForWxBean) {
        if (userInfoForWxBean != null) {
            if (userInfoForWxBean.getRet_code() == 0) {
                // The withdrawal screen receives the avatar URL, the nickname and the balance text
                // currently held in totalIncome.
                Bundle bundle = new Bundle();
                bundle.putString("imageUrl", userInfoForWxBean.getHeadimgurl());
                bundle.putString("nickname", userInfoForWxBean.getNickname());
                bundle.putString("totalAmount", totalIncome);
                startDelegateActivityWithBundle(242, bundle);
            } else {
                // A non-zero code and a null bean both go to onFailure, which opens another
                // delegate screen whatever method and error it is given.
                onFailure(1, null);
            }
        } else {
            onFailure(1, null);
        }
    }

    @Override
    public void onFailure(int method, String error) {
        // Both arguments are ignored, so every failure routed here opens the same screen.
        startDelegateActivity(245);
    }

    @Override
    public void showLoading(int resId) {
        showDialog(resId);
    }

    @Override
    public void updateLoadingTip(int resId) {
        // do nothing
    }

    @Override
    public void hideLoading() {
        dismissDialog();
    }
}
