/*
 * Shows the user's purchased game-service orders in a paged list with pull-to-refresh, or a
 * placeholder with a button when there are none or loading fails. initData creates a
 * GameServicePresenter, registers this fragment as its order view and requests page 1 with the
 * stored access token and router info. Results come back through onOrdersLoaded or onError. The
 * fragment and OrderAdapter share one orders list, so onOrdersLoaded changes it and then calls
 * notifyDataSetChanged. pageIndex and orderCount carry the paging state between responses, and
 * onRefresh resets them.
 */
package com.quarinor.zlapp.fragments;

import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.quarinor.cloud.soho.router.R;
import com.quarinor.zlapp.base.BaseFragment;
import com.quarinor.zlapp.configs.RouterSession;
import com.quarinor.zlapp.models.game.SuccessOrder;
import com.quarinor.zlapp.presenter.GameAuthPresenter;
import com.quarinor.zlapp.presenter.GameServicePresenter;
import com.quarinor.zlapp.presenter.view.LoadingTipView;
import com.quarinor.zlapp.presenter.view.SuccessOrderCallback;
import com.quarinor.zlapp.utils.AppPreferences;
import com.quarinor.zlapp.utils.DeviceUtils;
import com.quarinor.zlapp.utils.FragmentStackUtils;
import com.quarinor.zlapp.utils.UMengUtils;
import com.quarinor.zlapp.views.LoadMoreListView;

import java.util.ArrayList;
import java.util.List;

public class MeGamePurchaeServiceFragment extends BaseFragment implements SwipeRefreshLayout.OnRefreshListener, LoadingTipView, SuccessOrderCallback,
        LoadMoreListView.OnLoadMoreListener {

    private static final String TAG = "MeGamePurchaeServiceFra";

    private LinearLayout boughtServiceLayout;
    private LinearLayout noServiceLayout;
    private LoadMoreListView listView;
    private Button renewButton;
    private Button buyButton;
    private TextView noServiceText;
    private SwipeRefreshLayout refreshLayout;

    private GameServicePresenter presenter;
    private GameAuthPresenter helper;
    private OrderAdapter adapter;
    /**
     * Shared with OrderAdapter by reference; onOrdersLoaded clears it on a first page and appends
     * each response to it.
     */
    private List<SuccessOrder> orders = new ArrayList<>();
    /**
     * Next page to request. onOrdersLoaded advances it when a full page arrives, and it is reset
     * to 1 by pull-to-refresh and by the retry button.
     */
    private int pageIndex = 1;
    /**
     * Page size sent with every request; a response with fewer orders than this is treated as the
     * last page.
     */
    private int pageSize = 5;
    /**
     * Running total of orders received since the last refresh; when it is still zero after a
     * response, the no-service placeholder is shown.
     */
    private int orderCount = 0;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return initView(inflater.inflate(R.layout.fragment_me_purchase, container, false));
    }

    @Override
    protected void bindViews(View view) {
        super.bindViews(view);
        boughtServiceLayout = (LinearLayout) view.findViewById(R.id.ll_bought_service);
        noServiceLayout = (LinearLayout) view.findViewById(R.id.ll_no_service);
        renewButton = (Button) view.findViewById(R.id.bt_renew);
        buyButton = (Button) view.findViewById(R.id.bt_buy_instantly);
        listView = (LoadMoreListView) view.findViewById(R.id.lv_game_service);
        noServiceText = (TextView) view.findViewById(R.id.tv_no_service);
        refreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.srl_purchase_records);
        // Only the renew button is wired here. The buy button gets its listener later, depending
        // on whether the list turned out empty or loading failed.
        renewButton.setOnClickListener(this);
        refreshLayout.setOnRefreshListener(this);
        refreshLayout.setColorSchemeResources(android.R.color.holo_orange_dark, android.R.color.holo_green_light,
                android.R.color.holo_orange_light, android.R.color.holo_red_light);
    }

    @Override
    protected void initData() {
        super.initData();
        titleView.setText(R.string.me_service);
        presenter = new GameServicePresenter(getContext(), this);
        presenter.setOrderView(this);
        // The first argument is true here and for load-more, and false for pull-to-refresh.
        presenter.getUserOrderList(true, AppPreferences.getInstance().getAccessToken(), RouterSession.getInstance().getRouterInfo(), pageIndex, pageSize);
        // The adapter wraps this same orders list, so later changes to it appear once
        // notifyDataSetChanged is called.
        adapter = new OrderAdapter(orders);
        listView.setAdapter(adapter);
        listView.setOnLoadMoreListener(this);
    }

    private void addSampleOrders() {
        for (int i = 0; i < 50; i++) {
            SuccessOrder order = new SuccessOrder();
            order.setItemName(i + "个月套餐");
            order.setItemEffectiveDate("2017-10-23");
            order.setItemExpireDate("2017-11-23");
            order.setOrderNum("2017102534334343");
            order.setPayTime("2017-10-22");
            order.setType(i % 3);
            orders.add(order);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.bt_renew:
                // Both this button and the empty-state buy button pop back to the previous screen
                // and log the purchase-page entry, plus an event naming which button was used.
                FragmentStackUtils.goBack(getActivity());
                UMengUtils.logEvent(getActivity(), "GAME_BUY_PAGE_ENTER");
                UMengUtils.logEvent(getActivity(), "GAME_BUY_PAGE_ENTER_FROM_MYSERVICE_PAGE_RENEW_BUTTON");
                break;
            case R.id.iv_back:
                FragmentStackUtils.goBack(getActivity());
                break;
            default:
                break;
        }
    }

    @Override
    public void showLoading(int resId) {
        // Loading indicators map onto BaseFragment's dialog helpers.
        showDialog(resId);
    }

    @Override
    public void updateLoadingTip(int tip) {

    }

    @Override
    public void hideLoading() {
        dismissDialog();
    }

    @Override
    public void onOrdersLoaded(List<SuccessOrder> orderList) {
        // orderList is read with size(), so it must be non-null. The placeholder or the list is
        // chosen from the running total, not from this page alone. Example: a refresh returns 0
        // orders, orderCount stays 0, and the no-service layout appears with a buy button.
        refreshLayout.setRefreshing(false);
        orderCount += orderList.size();
        if (orderCount == 0) {
            noServiceLayout.setVisibility(View.VISIBLE);
            boughtServiceLayout.setVisibility(View.GONE);
            noServiceText.setText(getResources().getString(R.string.have_not_bought_service));
            buyButton.setText(getResources().getString(R.string.buy_now));
            buyButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    FragmentStackUtils.goBack(getActivity());
                    UMengUtils.logEvent(getActivity(), "GAME_BUY_PAGE_ENTER");
                    UMengUtils.logEvent(getActivity(), "GAME_BUY_PAGE_ENTER_FROM_MYSERVICE_PAGE_BUY_BUTTON");
                }
            });
        } else {
            noServiceLayout.setVisibility(View.GONE);
            boughtServiceLayout.setVisibility(View.VISIBLE);
        }
        // This check runs before pageIndex is advanced below, so only a first-page response
        // (initial load, refresh or retry) drops the old rows.
        if (pageIndex == 1) {
            orders.clear();
        }
        // A full page means more may exist. With pageSize 5, a response of 5 moves pageIndex from
        // 1 to 2 and keeps load-more on; a shorter response ends paging.
        if (orderList.size() >= pageSize) {
            listView.setLoadMoreEnable(true);
            pageIndex++;
        } else {
            listView.setNoMoreData();
            // The footer baseline is hidden when fewer than 5 orders were received in total.
            // Example: pages of 5 then 2 give orderCount 7, so the baseline shows; a single page
            // of 3 hides it.
            if (orderCount < 5) {
                listView.hideFooterBaseline();
            } else {
                listView.showFooterBaseline();
            }
        }
        // Rows are appended after any clear above and before the adapter is notified; then the
        // list's loading state is closed.
        orders.addAll(orderList);
        adapter.notifyDataSetChanged();
        listView.setLoadMoreFinish();
    }

    // 获取用户套餐失败
    @Override
    public void onError(String eString) {
        // On failure the list is hidden and the placeholder is reused with failure text. The buy
        // button is rebound to request page 1 again with the same arguments as the initial load.
        refreshLayout.setRefreshing(false);
        Log.e(TAG, "getUserOrderListFail: " + eString);
        boughtServiceLayout.setVisibility(View.GONE);
        noServiceLayout.setVisibility(View.VISIBLE);
        listView.setLoadMoreFinish();
        noServiceText.setText("获取订单失败");
        buyButton.setText("重新获取");
        buyButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                pageIndex = 1;
                presenter.getUserOrderList(true, AppPreferences.getInstance().getAccessToken(), RouterSession.getInstance().getRouterInfo(), pageIndex, pageSize);
            }
        });
    }

    @Override
    public void onLoadMore() {
        // Requests the pageIndex that the previous full page already advanced.
        presenter.getUserOrderList(true, AppPreferences.getInstance().getAccessToken(), RouterSession.getInstance().getRouterInfo(), pageIndex, pageSize);
    }

    // 下拉刷新
    @Override
    public void onRefresh() {
        // Restarts at page 1 and zeroes the running total, so onOrdersLoaded clears the list and
        // works out the empty state again from scratch.
        pageIndex = 1;
        orderCount = 0;
        presenter.getUserOrderList(false, AppPreferences.getInstance().getAccessToken(), RouterSession.getInstance().getRouterInfo(), pageIndex, pageSize);
    }

    // 订单列表适配器
    private class OrderAdapter extends BaseAdapter {
        /**
         * Refers to the fragment's orders list, not a copy.
         */
        private List<SuccessOrder> orders;

        OrderAdapter(List<SuccessOrder> orderList) {
            this.orders = orderList;
        }

        @Override
        public int getCount() {
            return orders.size();
        }

        @Override
        public Object getItem(int position) {
            return orders.get(position);
        }

        @Override
        public long getItemId(int position) {
            // Row ids are plain positions, so they shift whenever the list is cleared and
            // refilled.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            OrderViewHolder holder;
            // View holder pattern: child views are looked up once per inflated row and cached in
            // its tag, and recycled rows reuse them.
            if (convertView == null) {
                // Inflated without a parent, so layout_ attributes on the row's root view are not
                // applied.
                convertView = LayoutInflater.from(getContext()).inflate(R.layout.item_game_service, null);
                holder = new OrderViewHolder();
                holder.orderNumText = (TextView) convertView.findViewById(R.id.tv_order_num);
                holder.boughtServiceText = (TextView) convertView.findViewById(R.id.tv_bought_service);
                holder.buyTimeText = (TextView) convertView.findViewById(R.id.tv_buy_time);
                holder.validTimeText = (TextView) convertView.findViewById(R.id.tv_valid_time);
                holder.horizontalRect = (ImageView) convertView.findViewById(R.id.iv_horizontal_rect);
                holder.serverTypeText = (TextView) convertView.findViewById(R.id.tv_server_type);
                holder.buyLabel = (TextView) convertView.findViewById(R.id.tv_buy_label);
                holder.buyTimeLabel = (TextView) convertView.findViewById(R.id.tv_buy_time_label);
                holder.validTimeLabel = (TextView) convertView.findViewById(R.id.tv_valid_time_label);
                holder.orderLabel = (TextView) convertView.findViewById(R.id.tv_order_label);
                holder.serviceDetailLayout = (LinearLayout) convertView.findViewById(R.id.ll_service_detail);
                convertView.setTag(holder);
            } else {
                holder = (OrderViewHolder) convertView.getTag();
            }
            // set contents
            holder.orderNumText.setText(orders.get(position).getOrderNum());
            holder.boughtServiceText.setText(orders.get(position).getItemName());
            holder.buyTimeText.setText(orders.get(position).getPayTime());
            // Validity is shown as the effective date and the expiry date joined by a tilde.
            holder.validTimeText.setText(String.format("%s~%s", orders.get(position).getItemEffectiveDate(),
                    orders.get(position).getItemExpireDate()));
            applyStatusStyle(position, holder);
            return convertView;
        }

        /**
         * Styles a row by order type. Types 0, 1 and 2 each set their own status label, an accent
         * colour on the bar, a border on the detail card and a tint for the other texts. Both
         * backgrounds are cast to GradientDrawable, so the row layout must use shape drawables
         * there. Only type 2 also sets a fill colour on the card. Any other type leaves the
         * recycled row's previous styling in place.
         */
        private void applyStatusStyle(int position, OrderViewHolder holder) {
            if (orders.get(position).getType() == 0) {
                holder.serverTypeText.setText("即将服务");
                holder.serverTypeText.setTextColor(getResources().getColor(com.quarinor.communitynative.R.color.green));
                ((GradientDrawable) holder.horizontalRect.getBackground()).setColor(getResources().getColor(com.quarinor.communitynative.R.color.green));
                ((GradientDrawable) holder.serviceDetailLayout.getBackground()).setStroke(DeviceUtils.dpToPx(getContext(), 1.0F),
                        getResources().getColor(R.color.white));
                tintTexts(holder, getResources().getColor(R.color.black));
            } else if (orders.get(position).getType() == 1) {
                holder.serverTypeText.setText("正在服务");
                holder.serverTypeText.setTextColor(getResources().getColor(R.color.orange));
                ((GradientDrawable) holder.horizontalRect.getBackground()).setColor(getResources().getColor(R.color.orange));
                ((GradientDrawable) holder.serviceDetailLayout.getBackground()).setStroke(DeviceUtils.dpToPx(getContext(), 1.0F),
                        getResources().getColor(R.color.orange));
                tintTexts(holder, getResources().getColor(R.color.black));
            } else if (orders.get(position).getType() == 2) {
                holder.serverTypeText.setText("过期服务");
                holder.serverTypeText.setTextColor(getResources().getColor(R.color.warm_grey));
                ((GradientDrawable) holder.horizontalRect.getBackground()).setColor(getResources().getColor(R.color.dim_gray));
                ((GradientDrawable) holder.serviceDetailLayout.getBackground()).setStroke(DeviceUtils.dpToPx(getContext(), 1.0F),
                        getResources().getColor(R.color.white));
                ((GradientDrawable) holder.serviceDetailLayout.getBackground()).setColor(Color.parseColor("#FBF9F9"));
                tintTexts(holder, getResources().getColor(R.color.warm_grey));
            }
        }


        /**
         * Applies one colour to every text view in the row except the status label, which each
         * branch of applyStatusStyle colours itself.
         */
        private void tintTexts(OrderViewHolder holder, int color) {
            holder.orderLabel.setTextColor(color);
            holder.validTimeLabel.setTextColor(color);
            holder.buyTimeLabel.setTextColor(color);
            holder.buyTimeText.setTextColor(color);
            holder.buyLabel.setTextColor(color);
            holder.boughtServiceText.setTextColor(color);
            holder.validTimeText.setTextColor(color);
            holder.orderNumText.setTextColor(color);
        }

        /**
         * Cached child views of one row, stored in that row view's tag.
         */
        class OrderViewHolder {
            TextView orderNumText;
            TextView boughtServiceText;
            TextView buyTimeText;
            TextView validTimeText;
            TextView serverTypeText;
            TextView buyLabel;
            TextView buyTimeLabel;
            TextView validTimeLabel;
            TextView orderLabel;
            ImageView horizontalRect;
            LinearLayout serviceDetailLayout;
        }
    }
}
