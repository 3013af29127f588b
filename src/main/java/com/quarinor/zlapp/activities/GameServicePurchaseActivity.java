/*
 * Shows the game service packages offered by the server in a grid, lets the user pick one, and
 * hands that pick to DelegateActivity for payment. initData registers with EventBus and asks
 * PurchasePresenter for the package list. The response refills gamePackages and the parallel
 * serviceTypes list that the grid adapter renders, so one grid position indexes both lists. A tap
 * copies the chosen package into selectedPackage, which the purchase button bundles with the pay
 * ways and the server timestamp. The coupon button runs a separate chain: a free-chance check,
 * then an experience-coupon query, then either a dialog or a launch carrying the coupons.
 */
package com.quarinor.zlapp.activities;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.RequiresApi;
import android.support.v4.graphics.drawable.RoundedBitmapDrawable;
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
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;
import com.quarinor.cloud.soho.router.R;
import com.quarinor.zlapp.base.BaseActivity;
import com.quarinor.zlapp.configs.RouterSession;
import com.quarinor.zlapp.presenter.view.LoadingView;
import com.quarinor.zlapp.presenter.view.GameCouponCallback;
import com.quarinor.zlapp.presenter.PurchasePresenter;
import com.quarinor.zlapp.manager.DialogManager;
import com.quarinor.zlapp.models.GameCouponGetModel;
import com.quarinor.zlapp.models.game.GamePackage;
import com.quarinor.zlapp.models.game.PayWay;
import com.quarinor.zlapp.models.game.UserAuthInfoGetModel;
import com.quarinor.zlapp.utils.ActivityLauncher;
import com.quarinor.zlapp.utils.UMengUtils;
import com.quarinor.zlapp.utils.WebViewUtils2;
import com.quarinor.zlapp.utils.DeviceUtils;
import com.quarinor.zlapp.utils.AppPreferences;
import com.quarinor.zlapp.utils.ImageLoader2;
import com.quarinor.zlapp.views.DeleteTextView;
import com.quarinor.zlapp.views.ConfirmDialog2;
import com.quarinor.zlapp.views.TipDialog2;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

/**
 * Game service purchase activity.
 */
public class GameServicePurchaseActivity extends BaseActivity implements SwipeRefreshLayout.OnRefreshListener,
        View.OnClickListener, AdapterView.OnItemClickListener, LoadingView, GameCouponCallback {
    private static final String TAG = "GameServicePurchaseActi";

    /**
     * Refers to the activity itself; it is used for the toast shown in onClick.
     */
    private Context context = this;
    private GridView serviceTypeGrid;
    private ServiceTypeAdapter serviceTypeAdapter;
    /**
     * Display rows, one per package, in the same order as gamePackages; the adapter holds this
     * same list object, so it is cleared and refilled in place rather than replaced.
     */
    private List<ServiceType> serviceTypes = new ArrayList<>();
    private Button purchaseButton;
    private ImageView backButton;
    private TextView titleView;
    private TextView actionbarRightView;
    /**
     * Packages from the last successful list response; their indexes match serviceTypes and the
     * grid cells.
     */
    private List<GamePackage> gamePackages = new ArrayList<>();
    /**
     * Payment options from the last response, handed unchanged to the purchase screen.
     */
    private ArrayList<PayWay> payWays = new ArrayList<>();
    /**
     * Copy of the package tapped last; it stays null until the first tap, and while it is null the
     * purchase button shows a toast instead of launching.
     */
    private GamePackage selectedPackage;
    private TextView agreementView;
    private SwipeRefreshLayout refreshLayout;
    private PurchasePresenter purchasePresenter;
    private Button useCouponButton;
    /**
     * Experience coupons from the last non-empty coupon response, sent to DelegateActivity in a
     * bundle.
     */
    private ArrayList<GameCouponGetModel.GameCouponInfo> experienceCoupons = new ArrayList<>();
    /**
     * Timestamp string from the last package-list response, forwarded with the purchase; it is
     * null before the first success.
     */
    private String startTime;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before initView looks up its views, and initView must run before
        // initData, which installs the adapter on the grid found there.
        setContentView(R.layout.activity_game_service_purchase);
        initView();
        initData();
    }

    @Override
    protected void initView() {
        super.initView();
        serviceTypeGrid = (GridView) findViewById(R.id.gv_service_type);
        purchaseButton = (Button) findViewById(R.id.bt_purchase);
        backButton = (ImageView) findViewById(R.id.iv_back);
        titleView = (TextView) findViewById(R.id.tv_title);
        actionbarRightView = (TextView) findViewById(R.id.tv_actionbar_right);
        agreementView = (TextView) findViewById(R.id.tv_purchase_agreement);
        refreshLayout = (SwipeRefreshLayout) findViewById(R.id.srl_package);
        useCouponButton = (Button) findViewById(R.id.bt_use_coupon);
        titleView.setText(R.string.purchase_service);
        actionbarRightView.setVisibility(View.VISIBLE);
        actionbarRightView.setText(R.string.my_game_service);

        serviceTypeGrid.setOnItemClickListener(this);
        purchaseButton.setOnClickListener(this);
        backButton.setOnClickListener(this);
        actionbarRightView.setOnClickListener(this);
        agreementView.setOnClickListener(this);
        refreshLayout.setOnRefreshListener(this);
        useCouponButton.setOnClickListener(this);
        refreshLayout.setColorSchemeResources(android.R.color.holo_orange_dark,
                android.R.color.holo_green_light,
                android.R.color.holo_orange_light, android.R.color.holo_red_light);
    }

    @Override
    protected void initData() {
        super.initData();
        // Registered here and unregistered in onDestroy, so the pair spans the activity's life.
        EventBus.getDefault().register(this);
        purchasePresenter = new PurchasePresenter(this, this, this);
        // The grid starts empty and fills when the package list comes back through
        // getPurchasePackageListOk.
        purchasePresenter.getPurchasePackageList(AppPreferences.getInstance().getAccessToken(),
                RouterSession.getInstance().getRouterInfo());
        serviceTypeAdapter = new ServiceTypeAdapter(serviceTypes);
        serviceTypeGrid.setAdapter(serviceTypeAdapter);
    }

    @RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN)
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Enabling here makes the purchase button usable once any package has been tapped.
        purchaseButton.setEnabled(true);
        // Clears every row's flag first so that exactly one row is checked afterwards; for
        // example, tapping position 2 after position 0 leaves only row 2 checked.
        for (ServiceType serviceType : serviceTypes) {
            serviceType.setChecked(false);
        }
        if (serviceTypes != null && serviceTypes.size() > 0) {
            serviceTypes.get(position).setChecked(true);
        }
        serviceTypeAdapter.notifyDataSetChanged();
        if (gamePackages != null && gamePackages.size() > 0) {
            // Builds a new GamePackage from the tapped entry's seven fields instead of keeping a
            // reference to it; the position fits gamePackages because both lists are filled from
            // the same response.
            selectedPackage = new GamePackage(gamePackages.get(position).getId(),
                    gamePackages.get(position).getName(),
                    gamePackages.get(position).getPackageType(),
                    gamePackages.get(position).getPrice(),
                    gamePackages.get(position).getDiscountDesc(),
                    gamePackages.get(position).getDiscountPercent(),
                    gamePackages.get(position).getItemBgImgUrl());
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.bt_purchase:
                Bundle bundle = new Bundle();
                // With no selection, the toast is shown and the switch exits before anything is
                // launched.
                if (selectedPackage == null) {
                    DeviceUtils.showToast(context, "\u8bf7\u9009\u62e9\u8d2d\u4e70\u5957\u9910");
                    break;
                }
                // The chosen package, the pay ways and the server timestamp travel together to
                // DelegateActivity; the integer argument is passed through to ActivityLauncher.
                bundle.putSerializable("selectedPackage", selectedPackage);
                bundle.putParcelableArrayList("payWayList", payWays);
                bundle.putString("startTime", startTime);
                ActivityLauncher.getInstance().startActivityWithBundle(this, DelegateActivity.class,
                        157, bundle);
                // Logged only when a package was selected, because the empty case breaks out
                // earlier.
                UMengUtils.logEvent(this, "GAME_BUY_BUTTON_CLICK_AFTER_CHOSEN_SERVICE");
                break;
            case R.id.iv_back:
                finish();
                break;
            case R.id.tv_actionbar_right:
                // Opens the same DelegateActivity with a boolean flag instead of a package.
                Bundle bundle2 = new Bundle();
                bundle2.putBoolean("isPurchased", true);
                ActivityLauncher.getInstance().startActivityWithBundle(this, DelegateActivity.class,
                        156, bundle2);
                break;
            case R.id.tv_purchase_agreement:
                WebViewUtils2.openUrl(this, WebViewUtils2.SPEEDUP_AGREEMENT_URL, "\u670d\u52a1\u534f\u8bae");
                break;
            case R.id.bt_use_coupon:
                // Starts the coupon chain; the free-chance answer arrives in getFreeChancesOk,
                // which decides whether coupons are fetched.
                purchasePresenter.getFreeChances(AppPreferences.getInstance().getAccessToken(),
                        RouterSession.getInstance().getRouterInfo());
                break;
            default:
                break;
        }
    }

    @Override
    public void showLoading(int resId) {
        // Turns the resource id into text for BaseActivity's loading dialog.
        showLoadingDialog(getString(resId));
    }

    /**
     * Left empty, so tip updates have no visible effect on this screen.
     */
    @Override
    public void updateLoadingTip(int resId) {

    }

    @Override
    public void hideLoading() {
        hideLoadingDialog();
    }

    @Override
    public void getPurchasePackageListFail(String msg) {
        // Failure only logs the message and stops the refresh spinner; the packages and the
        // selection already shown stay as they were.
        Log.d(TAG, "getPurchasePackageListFail: " + msg);
        refreshLayout.setRefreshing(false);
    }

    @Override
    public void getPurchasePackageListOk(List<GamePackage> packages, List<PayWay> mPayWayList,
                                         String timestamp) {
        // The spinner stops first, whatever the payload holds.
        refreshLayout.setRefreshing(false);
        // Saved even when packages is null, so the purchase bundle carries the latest timestamp.
        startTime = timestamp;
        // A null list leaves the packages and the grid rows unchanged; an empty list clears them.
        if (packages != null) {
            gamePackages.clear();
            gamePackages.addAll(packages);
            serviceTypes.clear();
            for (GamePackage gamePackage : packages) {
                // Each row keeps the package name in its expireTime field, the price as text and
                // the discount as given; every row starts unchecked, so a refresh drops the
                // checked mark while selectedPackage keeps the earlier pick.
                serviceTypes.add(new ServiceType(gamePackage.getName(),
                        String.valueOf(gamePackage.getPrice()),
                        gamePackage.getItemBgImgUrl(), false, gamePackage.getDiscountPercent()));
                // Called once per added package; the grid reflects the full list after the last
                // call.
                serviceTypeAdapter.notifyDataSetChanged();
            }
        }
        // Pay ways are replaced independently of the packages; a null list keeps the old ones.
        if (mPayWayList != null) {
            payWays.clear();
            payWays.addAll(mPayWayList);
        }
    }

    @Override
    public void getGameCouponListOk(List<GameCouponGetModel.GameCouponInfo> gameCouponInfoList) {
        // An empty list opens a confirm dialog whose confirm button opens a web page and whose
        // cancel does nothing; a non-empty list goes straight to DelegateActivity.
        if (gameCouponInfoList.isEmpty()) {
            DialogManager.getInstance().showConfirmDialogDefaultTitle(this,
                    R.string.no_experience_coupon_and_go_to_fruit_shop, R.string.goto_exchange,
                    R.string.cancel, new ConfirmDialog2.ConfirmClickCallback() {
                        @Override
                        public void onCancel() {

                        }

                        @Override
                        public void onConfirm() {
                            WebViewUtils2.openUrl(
                                    GameServicePurchaseActivity.this,
                                    "https://routerfile.example\u200b/scoreh5/ggshop.html",
                                    "\u53d1\u73b0\u9875\u9762");
                        }
                    });
        } else {
            // Copied into the field because the bundle takes an ArrayList of parcelables.
            experienceCoupons.clear();
            experienceCoupons.addAll(gameCouponInfoList);
            Bundle bundle = new Bundle();
            bundle.putParcelableArrayList("experienceCoupon", experienceCoupons);
            ActivityLauncher.getInstance().startActivityWithBundle(this, DelegateActivity.class,
                    253, bundle);
        }
    }

    @Override
    public void getGameCouponListFail(String msg) {
        // The message is shown as received in a tip dialog whose click handler does nothing.
        DialogManager.getInstance().showMessageDialogByText(this, msg, new TipDialog2.ClickListener() {
            @Override
            public void onClick() {

            }
        });
    }

    @Override
    public void getFreeChancesOk(String validTime, int freeLeft, int freeTotal, int useState) {
        // validTime must parse as an integer here; a positive value such as 3 blocks coupon use
        // with a message, while null or 0 falls through to the next check.
        if (validTime != null && Integer.valueOf(validTime) > 0) {
            DialogManager.getInstance().showMessageDialogById(this, R.string.experience_cannot_use_with_package,
                    new TipDialog2.ClickListener() {
                        @Override
                        public void onClick() {

                        }
                    });
        } else if (useState == UserAuthInfoGetModel.UseState.EXPERIENCE.state) {
            // Reached only when validTime did not block; a use state equal to the EXPERIENCE state
            // shows a second message instead of fetching coupons.
            DialogManager.getInstance().showMessageDialogById(this, R.string.experience_cannot_add,
                    new TipDialog2.ClickListener() {
                        @Override
                        public void onClick() {

                        }
                    });
        } else {
            // Experience-type coupons are requested only when neither check fires; the result
            // comes back in getGameCouponListOk or getGameCouponListFail.
            purchasePresenter
                    .getGameCouponList(AppPreferences.getInstance().getAccessToken(),
                            RouterSession.getInstance().getRouterInfo(),
                            GameCouponGetModel.CouponType.EXPERIENCE.type);
        }
    }

    /**
     * Empty, so a failed free-chance check ends the coupon chain without any message.
     */
    @Override
    public void getFreeChancesFail() {

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Matches the registration made in initData.
        EventBus.getDefault().unregister(this);
    }

    @Override
    public void onRefresh() {
        // Repeats the initial request; either the success or the failure callback stops the
        // spinner.
        purchasePresenter.getPurchasePackageList(AppPreferences.getInstance().getAccessToken(),
                RouterSession.getInstance().getRouterInfo());
    }

    /**
     * Service type bean.
     */
    public class ServiceType {
        /**
         * Filled with the package name by getPurchasePackageListOk and shown in the first text
         * view of each grid cell.
         */
        private String expireTime;
        /**
         * Price as text; the discounted branch of the adapter parses it with BigDecimal, so there
         * it must be a decimal number.
         */
        private String price;
        private String bgUrl;
        /**
         * Multiplier string from the package; the adapter compares it against three spellings of
         * one to choose the cell layout.
         */
        private String discount;
        /**
         * Selection flag that onItemClick resets on every row before setting one.
         */
        private boolean isChecked;

        /**
         * Instantiates a new Service type.
         *
         * @param expireTime the expire time
         * @param price the price
         * @param bgUrl the bg url
         * @param isChecked the is checked
         * @param discount the discount
         */
        public ServiceType(String expireTime, String price, String bgUrl, boolean isChecked,
                    String discount) {
            this.expireTime = expireTime;
            this.price = price;
            this.bgUrl = bgUrl;
            this.isChecked = isChecked;
            this.discount = discount;
        }

        public String getExpireTime() {
            return expireTime;
        }

        public void setExpireTime(String expireTime) {
            this.expireTime = expireTime;
        }

        /**
         * Returns the price field; the adapter reads the field directly instead of calling this.
         */
        public String getPrice2() {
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

        public String getDiscount() {
            return discount;
        }

        public void setDiscount(String discount) {
            this.discount = discount;
        }

        @Override
        public String toString() {
            return "ServiceType{"
                    + "expireTime='" + expireTime + '\''
                    + ", price='" + price + '\''
                    + ", bgUrl='" + bgUrl + '\''
                    + ", discount=" + discount
                    + ", isChecked=" + isChecked + '}';
        }
    }

    /**
     * Service type adapter.
     */
    public class ServiceTypeAdapter extends BaseAdapter {
        /**
         * Same list object as the activity's serviceTypes, so refills there appear after
         * notifyDataSetChanged.
         */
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
            // Position serves as the id, since the rows carry no identifier of their own.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            // Child views are inflated and cached only for a fresh cell; recycled cells carry
            // their ViewHolder as the tag.
            if (convertView == null) {
                // Inflated with a null parent, so no parent applies the item root's layout
                // parameters at inflation.
                convertView = LayoutInflater.from(GameServicePurchaseActivity.this).inflate(R
                        .layout.item_service_type, null);
                holder = new ViewHolder();
                holder.expireTimeView = (TextView) convertView
                        .findViewById(R.id.tv_expire_time);
                holder.priceView = (TextView) convertView.findViewById(R.id.tv_price);
                holder.rmbView = (TextView) convertView.findViewById(R.id.tv_rmb);
                holder.discountPriceLayout = (RelativeLayout) convertView
                        .findViewById(R.id.rl_with_discount_price);
                holder.noDiscountPriceLayout = (RelativeLayout) convertView
                        .findViewById(R.id.rl_no_discount_price);
                holder.discountedPriceView = (TextView) convertView
                        .findViewById(R.id.tv_discounted_price);
                holder.originalPriceView = (DeleteTextView) convertView
                        .findViewById(R.id.tv_original_price);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            holder.expireTimeView.setText(serviceTypes.get(position).expireTime);
            // Only the strings 1.00, 1.0 and 1 count as no discount and show the plain price; any
            // other value, such as 1.000 or 0.8, takes the discounted layout.
            if (serviceTypes.get(position).getDiscount().equals("1.00")
                    || serviceTypes.get(position).getDiscount().equals("1.0")
                    || serviceTypes.get(position).getDiscount().equals("1")) {
                holder.noDiscountPriceLayout.setVisibility(View.VISIBLE);
                holder.discountPriceLayout.setVisibility(View.GONE);
                holder.priceView.setText(serviceTypes.get(position).price);
                // Checked cells use opaque white text; unchecked cells use the same near-white
                // with alpha cc or 7e from the ARGB strings, so they look dimmed.
                if (serviceTypes.get(position).isChecked) {
                    holder.expireTimeView.setTextColor(
                            getResources().getColor(R.color.white));
                    holder.priceView
                            .setTextColor(getResources().getColor(R.color.white));
                    holder.rmbView.setTextColor(Color.parseColor("#fefefe"));
                } else {
                    holder.expireTimeView.setTextColor(Color.parseColor("#ccfefefe"));
                    holder.priceView.setTextColor(Color.parseColor("#7efefefe"));
                    holder.rmbView.setTextColor(Color.parseColor("#7efefefe"));
                }
            } else {
                holder.discountPriceLayout.setVisibility(View.VISIBLE);
                holder.noDiscountPriceLayout.setVisibility(View.GONE);
                // Both strings must parse as BigDecimal, and the product's scale is the sum of
                // both scales: price 30 times discount 0.80 gives 24.00, and 30.0 times 0.8 also
                // gives 24.00, shown after the format's prefix.
                BigDecimal priceDecimal = new BigDecimal(serviceTypes.get(position).price);
                BigDecimal discountDecimal = new BigDecimal(serviceTypes.get(position).getDiscount
                        ());
                holder.discountedPriceView.setText(String.format("\uffe5%s",
                        String.valueOf(priceDecimal.multiply(discountDecimal))));
                // The undiscounted price goes into the DeleteTextView beside the discounted one.
                holder.originalPriceView.setText(String.format("\uffe5%s",
                        serviceTypes.get(position).price));
                // In this branch, only the expire-time and discounted-price colours change with
                // selection.
                if (serviceTypes.get(position).isChecked) {
                    holder.expireTimeView.setTextColor(
                            getResources().getColor(R.color.white));
                    holder.discountedPriceView
                            .setTextColor(getResources().getColor(R.color.white));
                } else {
                    holder.expireTimeView.setTextColor(Color.parseColor("#ccfefefe"));
                    holder.discountedPriceView.setTextColor(Color.parseColor("#7efefefe"));
                }
            }
            // Captured as final so the asynchronous image callback can set the background on this
            // cell.
            final View itemView = convertView;
            // Loads the row's background image through ImageLoader2 and hands the decoded bitmap
            // to the target below.
            ImageLoader2.loadBitmapFullCache(GameServicePurchaseActivity.this,
                    serviceTypes.get(position).bgUrl, new SimpleTarget<Bitmap>() {
                        @RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN)
                        @Override
                        public void onResourceReady(Bitmap resource,
                                                    GlideAnimation<? super Bitmap>
                                                            glideAnimation) {
                            setBlurredBackground(resource, glideAnimation);
                        }

                        @RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN)
                        public void setBlurredBackground(Bitmap resource,
                                                         GlideAnimation<? super
                                                                 Bitmap> glideAnimation) {
                            // Wraps the bitmap with 30-pixel rounded corners and smoothing before
                            // making it the cell background; View.setBackground needs API 16,
                            // hence the annotations.
                            RoundedBitmapDrawable drawable =
                                    RoundedBitmapDrawableFactory.create(getResources(), resource);
                            drawable.setCornerRadius(30f);
                            drawable.setFilterBitmap(true);
                            drawable.setDither(true);
                            drawable.setAntiAlias(true);
                            itemView.setBackground(drawable);
                        }
                    });
            return convertView;
        }

        /**
         * Cached child views of one cell, stored as the cell's tag so that recycled cells skip
         * findViewById.
         */
        public class ViewHolder {
            TextView expireTimeView;
            TextView priceView;
            TextView rmbView;
            RelativeLayout discountPriceLayout;
            RelativeLayout noDiscountPriceLayout;
            TextView discountedPriceView;
            DeleteTextView originalPriceView;
        }
    }
}
