/*
 * Shows the outcome of a game-service payment made by WeChat Pay (payWay 1) or Alipay (payWay 2).
 * The arguments carry the payment client's success flag and the ids of the chosen way. On success,
 * initData passes those ids to RouterInfoPresenter4.requestSettings, with this fragment as both
 * its LoadingView and its WXPayCallback. The success panel stays invisible until onPayResult fills
 * the order details, while onPayError switches to the failure panel. On failure the failure panel
 * shows at once with no request, and both buttons use the same flag to choose between going back
 * to DelegateActivity and restarting the purchase.
 */
package com.quarinor.zlapp.fragments;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.quarinor.cloud.soho.router.R;
import com.quarinor.zlapp.activities.DelegateActivity;
import com.quarinor.zlapp.activities.GameServicePurchaseActivity;
import com.quarinor.zlapp.base.BaseFragment;
import com.quarinor.zlapp.configs.RouterSession;
import com.quarinor.zlapp.presenter.RouterInfoPresenter4;
import com.quarinor.zlapp.presenter.view.LoadingView;
import com.quarinor.zlapp.presenter.view.WXPayCallback;
import com.quarinor.zlapp.models.game.WXPayEntryModel;
import com.quarinor.zlapp.models.scores.ModuleInfo;
import com.quarinor.zlapp.utils.ActivityLauncher;
import com.quarinor.zlapp.utils.AppPreferences;
import com.quarinor.zlapp.utils.FileLogger;
import com.quarinor.zlapp.utils.FragmentStackUtils;
import com.quarinor.zlapp.utils.PointUploader;
import com.quarinor.zlapp.utils.UMengUtils;

public class PayResultFragment extends BaseFragment implements LoadingView, WXPayCallback {
    private static final String TAG = "FragmentPayResult";
    private RouterInfoPresenter4 payStatusPresenter;
    private TextView payStatusView;
    private TextView packageValueView;
    private TextView payMoneyView;
    private TextView originalPriceView;
    private TextView buyTimeView;
    private TextView effectiveTimeView;
    private TextView deadTimeView;
    private TextView orderNumView;
    private RelativeLayout detailLayout;
    private LinearLayout successLayout;
    private LinearLayout failLayout;
    private Button confirmButton;
    /**
     * Comes from the payment client, not from the order query; it chooses whether the query runs
     * and where the buttons lead.
     */
    private boolean isPaySuccess;
    private String prePayId;
    /**
     * 1 uses prePayId, 2 uses outTradeNo and tradeNo; any other value sends no query and logs no
     * analytics event.
     */
    private int payWay;
    private String tradeNo;
    private String outTradeNo;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_pay_result, container, false);
        return initView(view);
    }

    @Override
    protected void bindViews(View view) {
        super.bindViews(view);
        backButton = (ImageView) view.findViewById(R.id.iv_back);
        payStatusView = (TextView) view.findViewById(R.id.tv_pay_status);
        packageValueView = (TextView) view.findViewById(R.id.tv_package_value);
        payMoneyView = (TextView) view.findViewById(R.id.tv_pay_money);
        originalPriceView = (TextView) view.findViewById(R.id.tv_original_price);
        buyTimeView = (TextView) view.findViewById(R.id.tv_buy_time);
        effectiveTimeView = (TextView) view.findViewById(R.id.tv_effective_time);
        deadTimeView = (TextView) view.findViewById(R.id.tv_dead_time);
        orderNumView = (TextView) view.findViewById(R.id.tv_order_num);
        detailLayout = (RelativeLayout) view.findViewById(R.id.rl_pay_detail);
        successLayout = (LinearLayout) view.findViewById(R.id.ll_pay_success);
        failLayout = (LinearLayout) view.findViewById(R.id.ll_pay_fail);
        confirmButton = (Button) view.findViewById(R.id.bt_sure);
        confirmButton.setOnClickListener(this);
    }

    @Override
    protected void initData() {
        super.initData();
        // Missing arguments leave isPaySuccess false, so the failure panel is shown.
        if (getArguments() != null) {
            isPaySuccess = getArguments().getBoolean("isSuccessFromPayClient");
            payWay = getArguments().getInt("payWay");
            if (payWay == 1) {
                prePayId = getArguments().getString("prePayId");
            } else if (payWay == 2) {
                outTradeNo = getArguments().getString("outTradeNo");
                tradeNo = getArguments().getString("tradeNo");
            }
        }
        payStatusPresenter = new RouterInfoPresenter4(getContext(), this, this);
        if (isPaySuccess) {
            titleView.setText("支付成功");
            if (payWay == 1) {
                payStatusPresenter.requestSettings(AppPreferences.getInstance().getAccessToken(),
                        RouterSession.getInstance().getRouterInfo(), prePayId);
            } else if (payWay == 2) {
                payStatusPresenter.requestSettings(AppPreferences.getInstance().getAccessToken(),
                        RouterSession.getInstance().getRouterInfo(), outTradeNo, tradeNo);
            }
            // The success panel stays invisible until onPayResult has filled its fields.
            successLayout.setVisibility(View.INVISIBLE);
        } else {
            titleView.setText("支付失败");
            failLayout.setVisibility(View.VISIBLE);
            successLayout.setVisibility(View.GONE);
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        switch (id) {
            case R.id.bt_sure:
            // The confirm and back buttons share this branch by falling through.
            case R.id.iv_back:
                if (isPaySuccess) {
                    // On success this fragment is popped before DelegateActivity is started with
                    // code 156.
                    FragmentStackUtils.goBack(getActivity());
                    ActivityLauncher.getInstance().startActivity(getActivity(),
                            DelegateActivity.class, 156);
                    break;
                } else {
                    // On failure the purchase screen is opened again, and this fragment stays on
                    // the stack.
                    startActivity(new Intent(getContext(), GameServicePurchaseActivity.class));
                    break;
                }
            default:
                break;
        }
    }

    @Override
    public void showLoading(int statusCode) {
        // Shows the dialog while the order query runs; hideLoading dismisses it.
        showDialog(statusCode);
    }

    @Override
    public void updateLoadingTip(int statusCode) {

    }

    @Override
    public void hideLoading() {
        dismissDialog();
    }

    // 支付成功结果
    @Override
    public void onPayResult(WXPayEntryModel.Response paySuccessModel) {
        // Logs the full response before the details are shown.
        FileLogger.verbose(TAG, paySuccessModel.toString());
        successLayout.setVisibility(View.VISIBLE);
        failLayout.setVisibility(View.GONE);
        packageValueView.setText(paySuccessModel.getPackageType());
        // The total fee is shown as returned, while the original fee goes through Double.valueOf,
        // so an original fee of 30 displays as "30.0" followed by the yuan unit.
        payMoneyView.setText(String.format("%s%s", paySuccessModel.getTotalFee(), getString(R.string.unit_yuan)));
        originalPriceView.setText(String.format("%s%s",
                Double.valueOf(paySuccessModel.getOriginalFee()), getString(R.string.unit_yuan)));
        buyTimeView.setText(paySuccessModel.getBuyDate());
        effectiveTimeView.setText(paySuccessModel.getEffectiveDate());
        deadTimeView.setText(paySuccessModel.getFailDate());
        orderNumView.setText(paySuccessModel.getInnerTradeNo());

        // Records a module visit stamped with the current time.
        PointUploader.recordModule(new ModuleInfo(System.currentTimeMillis(), "1_026"));

        if (payWay == 1) {
            //支付成功 -- 微信
            UMengUtils.logEvent(getActivity(), "GAME_PAY_SUCCESS_WECHAT");
        } else if (payWay == 2) {
            //支付成功 -- 支付宝
            UMengUtils.logEvent(getActivity(), "GAME_PAY_SUCCESS_ALIPAY");
        }
    }

    @Override
    public void onPayError(String error) {
        // A failed query overrides the client's success report: the title and panels switch to
        // failure, while isPaySuccess keeps its value.
        Log.d(TAG, "getOrderStatusFail: " + error);
        titleView.setText("支付失败");
        failLayout.setVisibility(View.VISIBLE);
        successLayout.setVisibility(View.GONE);
        if (payWay == 1) {
            // 支付失败 -- 微信
            UMengUtils.logEvent(getActivity(), "GAME_PAY_FAIL_WECHAT");
        } else if (payWay == 2) {
            // 支付失败 -- 支付宝
            UMengUtils.logEvent(getActivity(), "GAME_PAY_FAIL_ALIPAY");
        }

    }
}
