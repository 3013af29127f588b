/*
 * Shows the confirmation screen for buying a game package: it prices the package passed in its
 * arguments, lets the user pick a payment way from a list and optionally a discount coupon, then
 * places an order through GamePayPresenter. Replies come back through the GamePayView callbacks.
 * onPayParams hands WeChat pay parameters to PayManager. onPaySuccess hands a trade number to
 * PayManager for Alipay, whose outcome returns as a Message to alipayHandler, which opens
 * PayResultFragment. The price state (totalPrice, discountRate, selectedCoupon) is shared by the
 * display code and both order builders, so the order is priced from the same coupon choice the
 * screen shows. Coupons are reloaded whenever the fragment resumes or is shown again.
 */
package com.quarinor.zlapp.fragments;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.reflect.TypeToken;
import com.quarinor.cloud.soho.router.R;
import com.quarinor.zlapp.base.BaseFragment;
import com.quarinor.zlapp.configs.RouterSession;
import com.quarinor.zlapp.e.ListDividerDecoration;
import com.quarinor.zlapp.manager.DialogManager;
import com.quarinor.zlapp.manager.PayManager;
import com.quarinor.zlapp.models.GameCouponGetModel;
import com.quarinor.zlapp.models.game.AliPayPlaceAnOrderModel;
import com.quarinor.zlapp.models.game.AliPayResultModel;
import com.quarinor.zlapp.models.game.CallWxPayParamsModel;
import com.quarinor.zlapp.models.game.GamePackage;
import com.quarinor.zlapp.models.game.PayResult;
import com.quarinor.zlapp.models.game.PayWay;
import com.quarinor.zlapp.models.game.PayWayModel;
import com.quarinor.zlapp.models.game.WxPayPlaceAnOrderModel;
import com.quarinor.zlapp.presenter.GamePayPresenter;
import com.quarinor.zlapp.presenter.view.GamePayView;
import com.quarinor.zlapp.presenter.view.LoadingView;
import com.quarinor.zlapp.utils.AppPreferences;
import com.quarinor.zlapp.utils.DeviceUtils;
import com.quarinor.zlapp.utils.FragmentStackUtils;
import com.quarinor.zlapp.utils.ImageLoader2;
import com.quarinor.zlapp.utils.JsonUtils2;
import com.quarinor.zlapp.utils.StringUtils2;
import com.quarinor.zlapp.utils.UMengUtils;
import com.quarinor.zlapp.utils.WebViewUtils2;
import com.quarinor.zlapp.views.CouponSelectDialog;
import com.quarinor.zlapp.views.ConfirmDialog2;
import com.quarinor.zlapp.views.SettingBar;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class ConfirmPayFragment extends BaseFragment implements GamePayView, LoadingView {

    /**
     * Pay way ids as returned by PayWay.getPayWayId; onClick picks the order path by them, and
     * PAY_WAY_ALIPAY is also passed to PayResultFragment as the payWay argument.
     */
    public static final int PAY_WAY_WECHAT = 1;
    public static final int PAY_WAY_ALIPAY = 2;
    private static final String TAG = "ConfirmPayFragment";
    private List<PayWayModel> payWayModels = new ArrayList<>();
    private ArrayList<PayWay> payWays = new ArrayList<>();
    private TextView payMoneyText;
    private LinearLayoutManager layoutManager;
    private LinearLayout alipayLayout;
    private LinearLayout wechatLayout;
    private Button payButton;
    private GamePackage selectedPackage;
    private RecyclerView payWayRecycler;
    private PayWayAdapter payWayAdapter;
    private TextView boughtServiceText;
    private TextView effectiveTimeText;
    private PayWay selectedPayWay;
    private GamePayPresenter payPresenter;
    /**
     * Last WeChat pay parameters received from the presenter; set back to null when onPayError
     * reports a failure.
     */
    private CallWxPayParamsModel payOrderParams;
    /**
     * Set once WeChat pay parameters have been handed to PayManager; from then on any pause of
     * this fragment pops it in onPause. Nothing here resets it.
     */
    private boolean payOrderReady = false;
    private SettingBar couponSetting;
    /**
     * Package price times its discount percent, before any coupon; null when no package was passed
     * in. Both the shown amount and the coupon math start from it.
     */
    private BigDecimal totalPrice;
    /**
     * Coupons the user may pick: only entries that are usable and not expired, rebuilt by
     * onCouponsLoaded. Positions from the coupon dialog index into this list.
     */
    private List<GameCouponGetModel.GameCouponInfo> availableCoupons = new ArrayList<>();
    /**
     * Chosen coupon, or null for none; its code goes into the order request, and an empty string
     * is sent when it is null.
     */
    private GameCouponGetModel.GameCouponInfo selectedCoupon;
    private TextView originalPriceText;
    /**
     * Coupon rate on a scale where 10 means full price: order and shown prices are multiplied by
     * discountRate × 0.10, so 10 gives a factor of 1 and 8.5 gives 0.85. It goes back to 10 when
     * the coupon dialog is closed.
     */
    private double discountRate = 10.00;
    private RelativeLayout originalPriceLayout;
    @SuppressLint("HandlerLeak")
    private Handler alipayHandler = new Handler() {
        @Override
        @SuppressWarnings("unchecked")
        public void handleMessage(Message msg) {
            switch (msg.what) {
                // 支付宝支付结果
                case 2: {
                    final PayResult result = new PayResult((Map<String, String>) msg.obj);

                    String aliPayResultInfo = result.getResult();
                    Log.e(TAG, "aliPayResultInfo: " + aliPayResultInfo);
                    // The result string is parsed as JSON; on success, its response part supplies
                    // the merchant and platform trade numbers for the result page.
                    AliPayResultModel aliPayResult = JsonUtils2.fromJson(aliPayResultInfo, new TypeToken<AliPayResultModel>() {
                    });
                    String resultStatus = result.getResultStatus();
                    // 判断resultStatus 为“9000”则代表支付成功，
                    if (TextUtils.equals(resultStatus, "9000")) {
                        // 跳转到支付成功界面
                        DeviceUtils.showToast(getContext(), getString(R.string.pay_success));
                        // Success bundle: the pay way, a success flag and both trade numbers read
                        // from aliPayResult, which must have parsed to a non-null value here.
                        Bundle bundle = new Bundle();
                        bundle.putInt("payWay", ConfirmPayFragment.PAY_WAY_ALIPAY);
                        bundle.putBoolean("isSuccessFromPayClient", true);
                        assert aliPayResult != null;
                        bundle.putString("outTradeNo", aliPayResult.getAliPayRespnse().getOutTradeNo());
                        bundle.putString("tradeNo", aliPayResult.getAliPayRespnse().getTradeNo());
                        FragmentStackUtils.clearFragmentList(getActivity());
                        FragmentStackUtils.pushFragment(getActivity(), R.id.rootView, ConfirmPayFragment.this, new PayResultFragment(), bundle);
                        // Leaving the case here keeps a success from also running the failure path
                        // below.
                        break;
                    } else if (TextUtils.equals(resultStatus, "6001")) {
                        // 用户中途取消
                        UMengUtils.logEvent(getContext(), "GAME_PAY_CANCEL_ALIPAY");
                    }
                    // 跳转到支付失败界面
                    Bundle bundle = new Bundle();
                    // Failure path. A cancel (status 6001) reaches it after logging an extra
                    // analytics event, and any other non-success status lands here directly. Only
                    // the failure flag is sent, no trade numbers.
                    bundle.putBoolean("isSuccessFromPayClient", false);
                    FragmentStackUtils.clearFragmentList(getActivity());
                    FragmentStackUtils.pushFragment(getActivity(), R.id.rootView, ConfirmPayFragment.this, new PayResultFragment(), bundle);
                    DeviceUtils.showToast(getContext(), getString(R.string.pay_fail));
                    break;
                }
                default:
                    break;
            }
        }
    };

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_confirm_pay, container, false);
        return initView(view);
    }

    @Override
    protected void bindViews(View view) {
        super.bindViews(view);
        payMoneyText = (TextView) view.findViewById(R.id.tv_pay_money);
        alipayLayout = (LinearLayout) view.findViewById(R.id.ll_alipay);
        wechatLayout = (LinearLayout) view.findViewById(R.id.ll_weipay);
        payButton = (Button) view.findViewById(R.id.bt_to_pay);
        payWayRecycler = (RecyclerView) view.findViewById(R.id.rv_pay_way);
        boughtServiceText = (TextView) view.findViewById(R.id.tv_bought_service);
        effectiveTimeText = (TextView) view.findViewById(R.id.tv_effective_time);
        couponSetting = (SettingBar) view.findViewById(R.id.sb_discount_coupon);
        originalPriceText = (TextView) view.findViewById(R.id.tv_original_price);
        originalPriceLayout = (RelativeLayout) view.findViewById(R.id.rl_original_price);
        // The layout manager is created here but attached to payWayRecycler in initData.
        layoutManager = new LinearLayoutManager(getContext());
        // All four views send their clicks to onClick below, which tells them apart by view id.
        alipayLayout.setOnClickListener(this);
        wechatLayout.setOnClickListener(this);
        payButton.setOnClickListener(this);
        couponSetting.setOnClickListener(this);
    }

    @Override
    protected void initData() {
        super.initData();
        UMengUtils.logEvent(getActivity(), "GAME_PAY_AFFIRM_PAGE_ENTER");
        titleView.setText("\u786e\u8ba4\u4ed8\u6b3e");
        if (getArguments() != null) {
            // Reads the selectedPackage (Serializable), payWayList (Parcelable list) and startTime
            // arguments. Without arguments, the fields keep their defaults and the adapter gets
            // the initial empty list.
            selectedPackage = (GamePackage) getArguments().getSerializable("selectedPackage");
            payWays = getArguments().getParcelableArrayList("payWayList");
            // The first pay way is preselected, so selectedPayWay is set before the pay button is
            // pressed; an empty or missing list leaves it null.
            if (payWays != null && payWays.size() > 0) {
                payWays.get(0).setSelect(true);
                selectedPayWay = payWays.get(0);
            }
            if (selectedPackage != null) {
                // Example: price 30 and discount percent 0.8 give totalPrice 24.0 (BigDecimal
                // multiplication adds the scales of both factors), which is shown as the amount to
                // pay.
                BigDecimal discountPercent = new BigDecimal(selectedPackage.getDiscountPercent());
                BigDecimal packagePrice = new BigDecimal(selectedPackage.getPrice());
                totalPrice = packagePrice.multiply(discountPercent);
                payMoneyText.setText(String.valueOf(totalPrice));
                boughtServiceText.setText(selectedPackage.getPackageType());
            }
            effectiveTimeText.setText(getArguments().getString("startTime"));
            // The original-price text holds the pre-coupon total; its layout is made visible only
            // once a coupon is selected.
            originalPriceText.setText(String.valueOf(totalPrice));
            Log.e(TAG, "payWayList: " + payWays.toString());
        }
        payPresenter = new GamePayPresenter(getContext(), this, this);
        // The adapter gets the same list object as payWays, so selection flags set in the click
        // listener show up after notifyDataSetChanged.
        payWayAdapter = new PayWayAdapter(payWays);
        payWayRecycler.setLayoutManager(layoutManager);
        payWayRecycler.setAdapter(payWayAdapter);
        payWayRecycler.addItemDecoration(new ListDividerDecoration(getContext(),
                LinearLayoutManager.VERTICAL, DeviceUtils.dpToPx(getContext(), 20.0F)));
        // Single-choice selection: every flag is cleared, then the clicked row is marked and
        // redrawn, and it becomes the selectedPayWay used by the pay button.
        payWayAdapter.setOnItemClickListener(new OnPayWayClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                for (PayWay payWay : payWays) {
                    payWay.setSelect(false);
                }
                payWays.get(position).setSelect(true);
                payWayAdapter.notifyDataSetChanged();
                selectedPayWay = payWays.get(position);
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_back:
                FragmentStackUtils.goBack(getActivity());
                break;
            case R.id.bt_to_pay:
                // The order path is chosen by the selected way's id; any id other than the two
                // constants does nothing.
                switch (selectedPayWay.getPayWayId()) {
                    case PAY_WAY_WECHAT:
                        placeWxPayOrder();
                        UMengUtils.logEvent(getActivity(), "GAME_PAY_BUTTON_CLICK_WECHAT");
                        break;
                    case PAY_WAY_ALIPAY:
                        placeAliPayOrder();
                        UMengUtils.logEvent(getActivity(), "GAME_PAY_BUTTON_CLICK_ALIPAY");
                        break;
                    default:
                        break;
                }
                break;
            case R.id.sb_discount_coupon:
                // An empty detail text means there is no usable coupon, as set by onCouponsLoaded
                // and onPayFail. In that case, a confirm dialog whose confirm button opens a web
                // page is shown instead of the coupon list.
                if (TextUtils.isEmpty(couponSetting.getDetailResult())) {
                    DialogManager.getInstance().showConfirmDialogDefaultTitle(getContext(), R.string.no_discount_coupon_and_go_to_fruit_shop, R.string.goto_exchange, R.string.cancel, new ConfirmDialog2.ConfirmClickCallback() {
                        @Override
                        public void onConfirm() {
                            WebViewUtils2.openUrl(getContext(), "https://files.example\u200b/scoreh5/ggshop.html", "发现页面");
                        }

                        @Override
                        public void onCancel() {

                        }
                    });
                } else {
                    // The dialog lists availableCoupons; closing it drops any coupon and selecting
                    // one reprices, both through the callbacks below.
                    DialogManager.getInstance().showCouponDialog(getContext(), getString(R.string.coupon), availableCoupons, new CouponSelectDialog.OnCloseListener() {
                        @Override
                        public void onClose(View v) {
                            //重置选择的状态
                                discountRate = 10;
                                selectedCoupon = null;
                                payMoneyText.setText(String.valueOf(totalPrice));
                                originalPriceLayout.setVisibility(View.GONE);
                                couponSetting.setDetailResult(getString(R.string.available));



                        }
                    }, new CouponSelectDialog.OnCouponSelectedListener() {
                        @Override
                        public void onCouponSelected(View v, int position) {
                            // Example: a totalPrice of 24.0 and a coupon showNum of 8.5 give 24.0
                            // × 8.5 = 204.00, then × 0.1 = 20.400, which is displayed after
                            // StringUtils2.stripTrailingZeros. The same discountRate is used later
                            // when the order request is built.
                            discountRate = availableCoupons.get(position).getShowNum();
                            BigDecimal discountCoupon = BigDecimal.valueOf(discountRate);
                            BigDecimal discountTen = BigDecimal.valueOf(0.10);
                            BigDecimal discountedTotalPrice = totalPrice.multiply(discountCoupon);
                            BigDecimal toPayTotalPrice = discountedTotalPrice.multiply(discountTen);
                            payMoneyText.setText(StringUtils2.stripTrailingZeros(String.valueOf(toPayTotalPrice)));
                            selectedCoupon = availableCoupons.get(position);
                            originalPriceLayout.setVisibility(View.VISIBLE);
                            couponSetting.setDetailResult(StringUtils2.stripTrailingZeros(String.valueOf(availableCoupons.get(position).getShowNum())) + ConfirmPayFragment.this.getString(R.string.discount_coupon));
                        }
                    });
                }
                break;
            default:
                break;

        }
    }

    private void placeWxPayOrder() {
        // The request carries two amounts, each computed in double and rounded by formatting to
        // two decimals: the package price times its discount percent, and that times discountRate
        // × 0.10. Example: price 30, percent 0.8 and rate 8.5 give 24.0 and 20.4; with no coupon
        // (rate 10), both are 24.0.
        WxPayPlaceAnOrderModel.Request request = new WxPayPlaceAnOrderModel.Request(1, selectedCoupon == null ? "" : selectedCoupon.getCouponCode(),
                selectedPackage.getId(), selectedPackage.getName(), selectedPayWay.getPayWayId(), selectedPayWay.getPayWayName(),
                Double.valueOf(String.format(Locale.getDefault(), "%.2f", Double.valueOf(selectedPackage.getPrice()) * Double.valueOf(selectedPackage.getDiscountPercent()))),
                Double.valueOf(String.format(Locale.getDefault(), "%.2f", Double.valueOf(selectedPackage.getPrice()) * Double.valueOf(selectedPackage.getDiscountPercent()) * discountRate * 0.10)));
        // The order is sent with the stored access token and the current router info, and the
        // reply comes back through this fragment's GamePayView callbacks.
        payPresenter.placeWxPayOrder(request, AppPreferences.getInstance().getAccessToken(), RouterSession.getInstance().getRouterInfo());
    }

    private void placeAliPayOrder() {
        // Same amounts as the WeChat request; the trade number later passed to onPaySuccess starts
        // the Alipay payment.
        AliPayPlaceAnOrderModel.Request request = new AliPayPlaceAnOrderModel.Request(1, selectedCoupon == null ? "" : selectedCoupon.getCouponCode(),
                selectedPackage.getId(), selectedPackage.getName(), selectedPayWay.getPayWayId(), selectedPayWay.getPayWayName(),
                Double.valueOf(String.format(Locale.getDefault(), "%.2f", Double.valueOf(selectedPackage.getPrice()) * Double.valueOf(selectedPackage.getDiscountPercent()))),
                Double.valueOf(String.format(Locale.getDefault(), "%.2f", Double.valueOf(selectedPackage.getPrice()) * Double.valueOf(selectedPackage.getDiscountPercent()) * discountRate * 0.10)));
        payPresenter.placeAliPayOrder(request, AppPreferences.getInstance().getAccessToken(), RouterSession.getInstance().getRouterInfo());
    }

    @Override
    public void onPayParams(CallWxPayParamsModel callWxPayParamsModel) {
        Log.e(TAG, "getPayOrderOk: " + callWxPayParamsModel.toString());
        // The parameters are kept and handed to PayManager to launch the WeChat payment;
        // payOrderReady then makes the next pause close this screen.
        payOrderParams = callWxPayParamsModel;
        PayManager.getInstance().payWithWeChat(getContext(), payOrderParams);
        payOrderReady = true;
    }

    @Override
    public void onPayError(String errInfo) {
        Log.e(TAG, "getPayOrderFail: " + errInfo);
        // The error text is shown in a message dialog whose button label comes from the
        // communitynative R class.
        DialogManager.getInstance().showMessageDialogFlaggedText(getContext(),
                false, errInfo, com.quarinor.communitynative.R.string.sure, null);
        payOrderParams = null;
    }

    /**
     * The trade number is handed to PayManager together with alipayHandler, which later receives
     * the payment outcome.
     */
    @Override
    public void onPaySuccess(String tradeNo) {
        //调用支付宝
        PayManager.getInstance().payWithAlipay(getActivity(), alipayHandler, tradeNo);
    }

    @Override
    public void onCouponsLoaded(List<GameCouponGetModel.GameCouponInfo> couponInfos) {
        // A non-empty input replaces availableCoupons with only entries whose use status is
        // AVAILABLE and whose expiry state is NO_EXPIRE.
        if (couponInfos.isEmpty()) {
            couponSetting.setDetailResult("");
        } else {
            availableCoupons.clear();
            couponSetting.setDetailResult(getString(R.string.available));
            for (GameCouponGetModel.GameCouponInfo couponInfo : couponInfos) {
                if (couponInfo.getUseStatus() == GameCouponGetModel.UseState.AVAILABLE.state
                        && couponInfo.getExpired() == GameCouponGetModel.ExpireState.NO_EXPIRE.state)
                    availableCoupons.add(couponInfo);
            }
            // When nothing qualifies, the detail text becomes empty, which turns a tap on the
            // coupon row into the no-coupon prompt.
            if (availableCoupons.isEmpty())
                couponSetting.setDetailResult("");
        }
    }

    @Override
    public void onPayFail(String errorInfo) {
        // Clearing the detail text makes the next coupon-row click show the no-coupon prompt.
        couponSetting.setDetailResult("");
        DeviceUtils.showToast(getContext(), errorInfo);
    }

    @Override
    public void showLoading(int messageId) {
        // Loading is shown with BaseFragment's dialog and removed in hideLoading; updateLoadingTip
        // below does nothing.
        showDialog(messageId);
    }

    @Override
    public void updateLoadingTip(int messageId) {

    }

    @Override
    public void hideLoading() {
        dismissDialog();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Once WeChat parameters have been handed to PayManager, a pause pops this fragment from
        // the stack.
        if (payOrderReady) {
            FragmentStackUtils.goBack(getActivity());
        }
    }

    @Override
    public void onResume() {
        // Only discount-type coupons are requested, on every resume and again whenever the
        // fragment is shown after being hidden.
        payPresenter.getCouponList(AppPreferences.getInstance().getAccessToken(), RouterSession.getInstance().getRouterInfo(), GameCouponGetModel.CouponType.DISCOUNT.type);
        super.onResume();
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        if (!hidden) {
            payPresenter.getCouponList(AppPreferences.getInstance().getAccessToken(), RouterSession.getInstance().getRouterInfo(), GameCouponGetModel.CouponType.DISCOUNT.type);
        }
        super.onHiddenChanged(hidden);
    }

    public interface OnPayWayClickListener {

        void onItemClick(View view, int position);
    }

    /**
     * Adapter over the fragment's pay-way list. Each row view is its own click target and carries
     * its position as a tag, and clicks are forwarded to the listener given to
     * setOnItemClickListener.
     */
    private class PayWayAdapter extends RecyclerView.Adapter implements View.OnClickListener {
        private List<PayWay> payWays;

        private OnPayWayClickListener itemClickListener = null;

        public PayWayAdapter(List<PayWay> payWays) {
            this.payWays = payWays;


        }

        public void setOnItemClickListener(OnPayWayClickListener itemClickListener) {
            this.itemClickListener = itemClickListener;
        }

        public PayWayViewHolder createPayWayHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(getContext()).inflate(R.layout.item_pay_way, parent, false);
            view.setOnClickListener(this);
            return new PayWayViewHolder(view);
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return createPayWayHolder(parent, viewType);
        }

        public void bindPayWayHolder(PayWayViewHolder holder, int position) {
            if (holder != null) {
                holder.selectIcon.setSelected(payWays.get(position).isSelect());
                // The icon is loaded from the way's URL, with -1 passed as the placeholder.
                ImageLoader2.loadImageWithPlaceholder(getContext(), payWays.get(position).getPayWayIconUrl(), holder.payWayIcon, -1);
                holder.payWayName.setText(payWays.get(position).getPayWayName());
                // The position tag is read back in onClick; it is rewritten on every bind, so
                // recycled rows report their current position.
                holder.itemView.setTag(position);
            }

        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            bindPayWayHolder((PayWayViewHolder) holder, position);
        }

        @Override
        public int getItemCount() {
            return payWays.size();
        }

        @Override
        public void onClick(View v) {
            if (itemClickListener != null) {
                // Without a listener set, row clicks are ignored.
                itemClickListener.onItemClick(v, (int) v.getTag());
            }
        }

        class PayWayViewHolder extends RecyclerView.ViewHolder {
            ImageView payWayIcon;
            TextView payWayName;
            ImageView selectIcon;
            View itemView;

            public PayWayViewHolder(View itemView) {
                super(itemView);
                this.itemView = itemView;
                selectIcon = (ImageView) itemView.findViewById(R.id.iv_pay_select);
                payWayIcon = (ImageView) itemView.findViewById(R.id.iv_pay_way);
                payWayName = (TextView) itemView.findViewById(R.id.tv_pay_way);
            }
        }


    }
}
