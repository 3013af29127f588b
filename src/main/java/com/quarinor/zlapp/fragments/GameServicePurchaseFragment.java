/*
 * Shows the purchasable game service packages in a pull-to-refresh grid and starts the purchase or
 * coupon flows from it. PurchasePresenter loads the packages and pay ways and reports back through
 * getPurchasePackageListOk, which refills the packages list and rebuilds the parallel serviceTypes
 * list that ServiceTypeAdapter draws. A grid tap marks one row as checked and copies the matching
 * package into selectedPackage, which the purchase button forwards to ConfirmPayFragment together
 * with the pay ways and start time. The coupon button asks the presenter for experience coupons
 * and either offers a web page when there are none or hands them to GameTrailCouponFragment.
 */
package com.quarinor.zlapp.fragments;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.annotation.RequiresApi;
import android.support.v4.graphics.drawable.RoundedBitmapDrawableFactory;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;
import com.quarinor.cloud.soho.router.R;
import com.quarinor.zlapp.base.BaseFragment;
import com.quarinor.zlapp.configs.RouterSession;
import com.quarinor.zlapp.manager.DialogManager;
import com.quarinor.zlapp.models.GameCouponGetModel;
import com.quarinor.zlapp.models.game.GamePackage;
import com.quarinor.zlapp.models.game.PayWay;
import com.quarinor.zlapp.presenter.PurchasePresenter;
import com.quarinor.zlapp.presenter.view.GameCouponCallback;
import com.quarinor.zlapp.presenter.view.LoadingView;
import com.quarinor.zlapp.utils.AppPreferences;
import com.quarinor.zlapp.utils.DeviceUtils;
import com.quarinor.zlapp.utils.FragmentStackUtils;
import com.quarinor.zlapp.utils.ImageLoader2;
import com.quarinor.zlapp.utils.UMengUtils;
import com.quarinor.zlapp.utils.WebViewUtils2;
import com.quarinor.zlapp.views.DeleteTextView;
import com.quarinor.zlapp.views.ConfirmDialog2;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

public class GameServicePurchaseFragment extends BaseFragment implements SwipeRefreshLayout.OnRefreshListener, View.OnClickListener,
        AdapterView.OnItemClickListener, LoadingView, GameCouponCallback {
    private static final String TAG = "GameServicePurchaseFrag";
    private android.widget.Button purchaseButton;
    private GridView serviceTypeGrid;
    /**
     * Display rows for the grid, rebuilt in the same order as packages so that a grid position
     * indexes both lists; the adapter keeps a reference to this same list instance, so clearing
     * and refilling it is enough before notifyDataSetChanged.
     */
    private List<ServiceType> serviceTypes = new ArrayList<>();
    private ServiceTypeAdapter adapter;
    /**
     * Latest package list from the presenter; onItemClick reads it by grid position.
     */
    private List<GamePackage> packages = new ArrayList<>();
    /**
     * Copy of the package tapped last; null until the first tap, and the purchase button refuses
     * to continue while it is null.
     */
    private GamePackage selectedPackage;
    private TextView agreementText;
    private PurchasePresenter presenter;
    private SwipeRefreshLayout refreshLayout;
    /**
     * Taken from the last successful package response and forwarded unchanged to
     * ConfirmPayFragment.
     */
    private String startTime;
    private Button useCouponButton;
    /**
     * Declared as ArrayList because Bundle.putParcelableArrayList requires one when the pay ways
     * are forwarded to the payment screen.
     */
    private ArrayList<PayWay> payWays = new ArrayList<>();
    /**
     * Also an ArrayList so it can go into the Bundle for GameTrailCouponFragment under the key
     * "experienceCoupon".
     */
    private ArrayList<GameCouponGetModel.GameCouponInfo> experienceCoupons = new ArrayList<>();
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View itemContentView = inflater.inflate(R.layout.activity_game_service_purchase, container, false);
        return initView(itemContentView);
    }

    @Override
    protected void bindViews(View itemContentView) {
        super.bindViews(itemContentView);
        serviceTypeGrid = itemContentView.findViewById(R.id.gv_service_type);
        purchaseButton = itemContentView.findViewById(R.id.bt_purchase);
        backButton = itemContentView.findViewById(R.id.iv_back);
        titleView = itemContentView.findViewById(R.id.tv_title);
        rightTextView = itemContentView.findViewById(R.id.tv_actionbar_right);
        agreementText = itemContentView.findViewById(R.id.tv_purchase_agreement);
        refreshLayout = itemContentView.findViewById(R.id.srl_package);
        useCouponButton = itemContentView.findViewById(R.id.bt_use_coupon);

        titleView.setText(R.string.purchase_service);
        rightTextView.setVisibility(View.VISIBLE);
        rightTextView.setText(R.string.my_game_service);

        serviceTypeGrid.setOnItemClickListener(this);
        purchaseButton.setOnClickListener(this);
        backButton.setOnClickListener(this);
        rightTextView.setOnClickListener(this);
        agreementText.setOnClickListener(this);

        refreshLayout.setOnRefreshListener(this);
        useCouponButton.setOnClickListener(this);

        // Colors the refresh spinner cycles through while a reload is running.
        refreshLayout.setColorSchemeResources(android.R.color.holo_orange_dark,
                android.R.color.holo_green_light,
                android.R.color.holo_orange_light,
                android.R.color.holo_red_light);
    }

    @Override
    protected void initData() {
        super.initData();

        EventBus.getDefault().register(this);
        presenter = new PurchasePresenter(getContext(), this, this);
        presenter.getPurchasePackageList(AppPreferences.getInstance().getAccessToken(), RouterSession.getInstance().getRouterInfo());
        // The adapter wraps the serviceTypes field itself, not a copy, so later changes to that
        // list show up after notifyDataSetChanged.
        adapter = new ServiceTypeAdapter(serviceTypes);
        serviceTypeGrid.setAdapter(adapter);
    }

    @RequiresApi(api = 16)
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        purchaseButton.setEnabled(true);
        // Single selection: every flag is cleared, then only the tapped row is set. With three
        // rows, tapping position 2 leaves only row 2 checked, and the redraw gives it white text
        // while the others are dimmed.
        for (ServiceType item : serviceTypes) {
            item.setChecked(false);
        }

        if (serviceTypes != null && serviceTypes.size() > 0) {
            serviceTypes.get(position).setChecked(true);
        }
        adapter.notifyDataSetChanged();

        if (packages != null && packages.size() > 0) {
            // Builds a new GamePackage from the fields of the package at the tapped position; this
            // relies on packages and serviceTypes sharing the same order.
            selectedPackage = new GamePackage(packages.get(position).getId(),
                    packages.get(position).getName(), packages.get(position).getPackageType(),
                    packages.get(position).getPrice(), packages.get(position).getDiscountDesc(),
                    packages.get(position).getDiscountPercent(), packages.get(position).getItemBgImgUrl());
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.bt_purchase:
                // Without a selection only a toast is shown; otherwise the package, pay ways and
                // start time go to ConfirmPayFragment under the keys "selectedPackage",
                // "payWayList" and "startTime", and an analytics event is logged.
                Bundle bundle = new Bundle();
                if (selectedPackage == null) {
                    DeviceUtils.showToast(getContext(), "请选择购买套餐");
                } else {
                    bundle.putSerializable("selectedPackage", selectedPackage);
                    bundle.putParcelableArrayList("payWayList", payWays);
                    bundle.putString("startTime", startTime);
                    FragmentStackUtils.pushFragment(getActivity(), R.id.rootView, this, new ConfirmPayFragment(), bundle);
                    UMengUtils.logEvent(getContext(), "GAME_BUY_BUTTON_CLICK_AFTER_CHOSEN_SERVICE");
                }
                break;

            case R.id.tv_actionbar_right:
                // Opens MeGamePurchaeServiceFragment with "isPurchased" set to true.
                Bundle bundle1 = new Bundle();
                bundle1.putBoolean("isPurchased", true);
                FragmentStackUtils.pushFragment(getActivity(), R.id.rootView, this, new MeGamePurchaeServiceFragment(), bundle1);
                break;

            case R.id.tv_purchase_agreement:
                WebViewUtils2.openUrl(getContext(), WebViewUtils2.SPEEDUP_AGREEMENT_URL, "服务协议");
                break;

            case R.id.iv_back:
                FragmentStackUtils.goBack(getActivity());
                break;

            case R.id.bt_use_coupon:
                // Asks for experience-type coupons only; the result comes back through
                // getGameCouponListOk or getGameCouponListFail.
                presenter.getGameCouponList(AppPreferences.getInstance().getAccessToken(),
                        RouterSession.getInstance().getRouterInfo(),
                        GameCouponGetModel.CouponType.EXPERIENCE.type);
                break;

            default:
                break;
        }
    }

    @Override
    public void showLoading(int stringId) {
        // Loading and hiding go through BaseFragment's shared dialog.
        showDialog(stringId);
    }

    @Override
    public void updateLoadingTip(int stringId) {

    }

    @Override
    public void hideLoading() {
        dismissDialog();
    }

    @Override
    public void getPurchasePackageListFail(String error) {
        // The failure is only logged; the spinner is stopped so the user can pull to retry, and
        // the previous grid stays as it was.
        Log.d(TAG, "getPurchasePackageListFail: " + error);
        refreshLayout.setRefreshing(false);
    }

    @Override
    public void getPurchasePackageListOk(List<GamePackage> packages, List<PayWay> payWays,
                                         String startTime) {
        // The spinner is stopped first so it ends even when both lists are null.
        refreshLayout.setRefreshing(false);
        this.startTime = startTime;
        // A null package list leaves the current packages and rows untouched, and a null pay way
        // list likewise keeps the old pay ways.
        if (packages != null) {
            this.packages.clear();
            this.packages.addAll(packages);
            serviceTypes.clear();
            for (GamePackage aPackage : packages) {
                // The package name is stored in the row's expireTime field and is the text shown
                // at the top of the cell. The price is turned into a string, and
                // getDiscountPercent becomes the discount. New rows start unchecked, so earlier
                // highlighting is cleared, but selectedPackage keeps its copy.
                serviceTypes.add(new ServiceType(aPackage.getName(), String.valueOf(aPackage.getPrice()), aPackage
                        .getItemBgImgUrl(), false, aPackage.getDiscountPercent()));
                adapter.notifyDataSetChanged();
            }
        }
        if (payWays != null) {
            this.payWays.clear();
            this.payWays.addAll(payWays);
        }
    }

    @Override
    public void getGameCouponListOk(List<GameCouponGetModel.GameCouponInfo> coupons) {
        // With no coupons, a confirm dialog is shown: confirm opens a web page and cancel does
        // nothing.
        if (coupons.isEmpty()) {
            DialogManager.getInstance().showConfirmDialogDefaultTitle(getContext(), R.string.no_experience_coupon_and_go_to_fruit_shop, R
                    .string.goto_exchange, R.string.cancel, new ConfirmDialog2.ConfirmClickCallback() {
                @Override
                public void onConfirm() {
                    WebViewUtils2.openUrl(getContext(), "https://routerfile.example\u200b/scoreh5/ggshop.html", "发现页面");
                }

                @Override
                public void onCancel() {

                }
            });

        }
        else {
            // The coupons are copied into the ArrayList field because the Bundle needs one;
            // GameTrailCouponFragment reads them back in its initData.
            experienceCoupons.clear();
            experienceCoupons.addAll(coupons);

            Bundle bundle = new Bundle();
            bundle.putParcelableArrayList("experienceCoupon", experienceCoupons);
            FragmentStackUtils.pushFragment(getActivity(), R.id.rootView, this, new GameTrailCouponFragment(), bundle);
        }
    }

    @Override
    public void getGameCouponListFail(String error) {
        // Shows the presenter's error text as it is.
        DeviceUtils.showToast(getContext(), error);
    }

    @Override
    public void getFreeChancesOk(String speedTime, int gameNum, int experienceTime, int firstChargeTime) {

    }

    @Override
    public void getFreeChancesFail() {

    }

    @Override
    public void onDestroy() {
        // Balances the EventBus registration made in initData.
        super.onDestroy();

        EventBus.getDefault().unregister(this);
    }

    @Override
    public void onRefresh() {
        presenter.getPurchasePackageList(AppPreferences.getInstance().getAccessToken(), RouterSession.getInstance().getRouterInfo());
    }

    /**
     * Display state for one grid cell, built from a GamePackage; isChecked decides the text colors
     * in getView.
     */
    private class ServiceType {
        /**
         * Holds the package name, not a time.
         */
        private String expireTime;
        private String price;
        private String bgUrl;
        /**
         * Kept as a string and compared literally in getView to decide whether a discounted price
         * is shown.
         */
        private String discount;
        private boolean isChecked;

        public ServiceType(String expireTime, String price, String bgUrl, boolean isChecked, String discount) {
            this.expireTime = expireTime;
            this.price = price;
            this.bgUrl = bgUrl;
            this.isChecked = isChecked;
            this.discount = discount;
        }

        public String getDiscount() {
            return discount;
        }

        public void setDiscount(String discount) {
            this.discount = discount;
        }

        public String getExpireTime() {
            return expireTime;
        }

        public void setExpireTime(String expireTime) {
            this.expireTime = expireTime;
        }

        public String getPrice() {
            return price;
        }

        public void setPrice(String price) {
            this.price = price;
        }

        public String getBgUrl() {
            return bgUrl;
        }

        public void setBgUrl(String bgUrl) {
            this.bgUrl = bgUrl;
        }

        public boolean isChecked() {
            return isChecked;
        }

        public void setChecked(boolean checked) {
            isChecked = checked;
        }

        @Override
        public String toString() {
            return "ServiceType{" +
                    "expireTime='" + expireTime + '\'' +
                    ", price='" + price + '\'' +
                    ", bgUrl='" + bgUrl + '\'' +
                    ", discount=" + discount +
                    ", isChecked=" + isChecked +
                    '}';
        }
    }

    /**
     * Grid adapter over the fragment's serviceTypes list; the item id is simply the position.
     */
    private class ServiceTypeAdapter extends BaseAdapter {
        private List<ServiceType> serviceTypes;

        public ServiceTypeAdapter(List<ServiceType> serviceTypes) {
            this.serviceTypes = serviceTypes;
        }

        @Override
        public int getCount() {
            return serviceTypes.size();
        }

        @Override
        public Object getItem(int position) {
            return serviceTypes.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            final View itemView;
            if (convertView == null) {
                convertView = LayoutInflater.from(getContext()).inflate(R.layout.item_service_type, null);
                holder = new ViewHolder();
                holder.expireTimeText = convertView.findViewById(R.id.tv_expire_time);
                holder.priceText = convertView.findViewById(R.id.tv_price);
                holder.rmbText = convertView.findViewById(R.id.tv_rmb);
                holder.discountPriceLayout = convertView.findViewById(R.id.rl_with_discount_price);
                holder.noDiscountPriceLayout = convertView.findViewById(R.id.rl_no_discount_price);
                holder.discountedPriceText = convertView.findViewById(R.id.tv_discounted_price);
                holder.originalPriceText = convertView.findViewById(R.id.tv_original_price);
                itemView = convertView;
                convertView.setTag(holder);
            } else {
                itemView = convertView;
                holder = (ViewHolder) convertView.getTag();
            }
            holder.expireTimeText.setText(serviceTypes.get(position).getExpireTime());
            // Only the exact strings "1.00", "1.0" and "1" count as no discount and show the plain
            // price; any other string, even one equal to 1 in value such as "1.000", takes the
            // discounted layout.
            if (serviceTypes.get(position).getDiscount().equals("1.00") ||
                    serviceTypes.get(position).getDiscount().equals("1.0") ||
                    serviceTypes.get(position).getDiscount().equals("1")) {
                holder.noDiscountPriceLayout.setVisibility(View.VISIBLE);
                holder.discountPriceLayout.setVisibility(View.GONE);
                holder.priceText.setText(serviceTypes.get(position).getPrice());

                // The checked cell gets white text, and unchecked cells use the same near-white
                // with partial alpha (cc and 7e in the ARGB string) so they look dimmed.
                if (serviceTypes.get(position).isChecked()) {
                    holder.expireTimeText.setTextColor(getResources().getColor(R.color.white));
                    holder.priceText.setTextColor(getResources().getColor(R.color.white));
                    holder.rmbText.setTextColor(Color.parseColor("#fefefe"));
                } else {
                    holder.expireTimeText.setTextColor(Color.parseColor("#ccfefefe"));
                    holder.priceText.setTextColor(Color.parseColor("#7efefefe"));
                    holder.rmbText.setTextColor(Color.parseColor("#7efefefe"));
                }
            } else {
                holder.discountPriceLayout.setVisibility(View.VISIBLE);
                holder.noDiscountPriceLayout.setVisibility(View.GONE);
                // The shown price is price × discount in BigDecimal, keeping the combined scale:
                // "30.0" × "0.8" gives 24.00, shown as ￥24.00, while the original price is shown
                // next to it as text.
                BigDecimal price = new BigDecimal(serviceTypes.get(position).getPrice());
                BigDecimal discount = new BigDecimal(serviceTypes.get(position).getDiscount());
                BigDecimal discountedPrice = price.multiply(discount);
                holder.discountedPriceText.setText(String.format("￥%s", String.valueOf(discountedPrice)));
                holder.originalPriceText.setText(String.format("￥%s", serviceTypes.get(position).getPrice()));

                if (serviceTypes.get(position).isChecked()) {
                    holder.expireTimeText.setTextColor(getResources().getColor(R.color.white));
                    holder.discountedPriceText.setTextColor(getResources().getColor(R.color.white));
                } else {
                    holder.expireTimeText.setTextColor(Color.parseColor("#ccfefefe"));
                    holder.discountedPriceText.setTextColor(Color.parseColor("#7efefefe"));
                }
            }

            // The background image loads asynchronously; itemView is final so the callback can
            // reach the cell once the bitmap arrives.
            ImageLoader2.loadBitmapFullCache(getContext(), serviceTypes.get(position).getBgUrl(), new SimpleTarget<Bitmap>() {
                @RequiresApi(api = 16)
                @Override
                public void onResourceReady(Bitmap resource, GlideAnimation<? super
                        Bitmap> glideAnimation) {
                    android.support.v4.graphics.drawable.RoundedBitmapDrawable roundedBitmapDrawable = RoundedBitmapDrawableFactory.create(itemView.getResources(), resource);
                    // Rounded with a 30 pixel corner radius, with filtering, dithering and
                    // anti-aliasing on for smoother edges.
                    roundedBitmapDrawable.setCornerRadius(30.0F);
                    roundedBitmapDrawable.setFilterBitmap(true);
                    roundedBitmapDrawable.setDither(true);
                    roundedBitmapDrawable.setAntiAlias(true);
                    itemView.setBackground(roundedBitmapDrawable);
                }
            });
            return convertView;
        }

        class ViewHolder {
            TextView expireTimeText;
            TextView priceText;
            TextView rmbText;
            TextView discountedPriceText;
            RelativeLayout discountPriceLayout;
            RelativeLayout noDiscountPriceLayout;
            DeleteTextView originalPriceText;
        }
    }
}
