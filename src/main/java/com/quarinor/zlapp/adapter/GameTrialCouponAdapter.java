/*
 * Shows game coupons in a ListView, with a name, amount, unit, type name and validity range on
 * each row. getView first fills the text. bindCheckState then picks the checkbox or the status
 * icon from the type name. Last, the coupon's use status and expiry pick the icon and a grey or
 * colored palette. The selected flag is read from each coupon object, and clicks are only passed
 * to the listener, so toggling is left to whoever owns the list and refreshes the adapter.
 */
package com.quarinor.zlapp.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.quarinor.cloud.soho.router.R;
import com.quarinor.zlapp.models.GameCouponGetModel;
import com.quarinor.zlapp.utils.ImageLoader2;
import com.quarinor.zlapp.utils.StringUtils2;

import java.util.List;

public class GameTrialCouponAdapter extends BaseAdapter {

    private Context context;
    private List<GameCouponGetModel.GameCouponInfo> coupons;
    /**
     * Receives row clicks; the adapter changes no state of its own when a row is clicked.
     */
    private OnCouponClickListener listener;

    public interface OnCouponClickListener {
        void onCouponClick(View view, int position);
    }

    public GameTrialCouponAdapter(Context context, List<GameCouponGetModel.GameCouponInfo> coupons,
                                  OnCouponClickListener listener) {
        this.context = context;
        this.coupons = coupons;
        this.listener = listener;
    }

    @Override
    public int getCount() {
        return coupons.size();
    }

    @Override
    public Object getItem(int position) {
        return coupons.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        CouponViewHolder holder;
        if (null == convertView) {
            convertView = View.inflate(context, R.layout.item_game_trial_coupon, null);
            holder = new CouponViewHolder();
            holder.nameText = (TextView) convertView.findViewById(R.id.tv_name);
            holder.daysText = (TextView) convertView.findViewById(R.id.tv_effective_days);
            holder.dateText = (TextView) convertView.findViewById(R.id.tv_effective_date);
            holder.statusImage = (ImageView) convertView.findViewById(R.id.iv_coupon_status);
            holder.checkImage = (ImageView) convertView.findViewById(com.quarinor.communitynative.R.id.iv_checkbox);
            holder.unitText = (TextView) convertView.findViewById(R.id.tv_unit);
            holder.couponNameText = (TextView) convertView.findViewById(R.id.tv_coupon_name);
            holder.bottomView = (ImageView) convertView.findViewById(R.id.iv_bottom);
            convertView.setTag(holder);
        } else {
            holder = (CouponViewHolder) convertView.getTag();
        }
        holder.nameText.setText(coupons.get(position).getCouponDesc());
        // The amount is turned into a string with String.valueOf and then passed through
        // StringUtils2.stripTrailingZeros before it is shown.
        holder.daysText.setText(StringUtils2.stripTrailingZeros(String.valueOf(coupons.get(position).getShowNum())));
        holder.dateText.setText(String.format("%s~%s", coupons.get(position).getStartTime(),
                coupons.get(position).getEndTime()));
        holder.unitText.setText(coupons.get(position).getUnit());
        holder.couponNameText.setText(coupons.get(position).getCouponTypeName());
        // This is the first visibility pass; the available branch below repeats it.
        bindCheckState(position, holder);
        // Any use status other than AVAILABLE greys the row: the in-use icon is loaded into the
        // status view, and the main texts and the bottom strip all turn #d5d5d5.
        if (coupons.get(position).getUseStatus() != GameCouponGetModel.UseState.AVAILABLE.state) {
            ImageLoader2.loadResourceWithPlaceholder(context, R.mipmap.ic_in_use, holder.statusImage, -1);
            holder.bottomView.setBackgroundColor(Color.parseColor("#d5d5d5"));
            holder.nameText.setTextColor(Color.parseColor("#d5d5d5"));
            holder.couponNameText.setTextColor(Color.parseColor("#d5d5d5"));
            holder.unitText.setTextColor(Color.parseColor("#d5d5d5"));
            holder.daysText.setTextColor(Color.parseColor("#d5d5d5"));
        } else {
            // Sets both icon and checkbox visibility again from the type name, before the icon
            // choice below.
            bindCheckState(position, holder);
            // An available row shows the expired icon only when it is expired. Otherwise the icon
            // is hidden.
            if (coupons.get(position).getExpired() == GameCouponGetModel.ExpireState.EXPIRED.state) {
                ImageLoader2.loadResourceWithPlaceholder(context, R.mipmap.icon_expired, holder.statusImage, -1);
            } else {
                // Hiding the icon here overrides the VISIBLE that bindCheckState may have set. As
                // a result, non-coupon rows that are neither in use nor expired show no status
                // icon.
                holder.statusImage.setVisibility(View.GONE);
            }
            // Every color below uses the same expiry test. Expired rows take #d5d5d5; other rows
            // take #71a9ff, except the name, which takes #2a2a2a.
            holder.bottomView.setBackgroundColor(Color.parseColor(coupons.get(position).getExpired() == GameCouponGetModel.ExpireState
                    .EXPIRED.state ? "#d5d5d5" : "#71a9ff"));
            holder.nameText.setTextColor(Color.parseColor(coupons.get(position).getExpired() == GameCouponGetModel.ExpireState
                    .EXPIRED.state ? "#d5d5d5" : "#2a2a2a"));
            holder.couponNameText.setTextColor(Color.parseColor(coupons.get(position)
                    .getExpired() == GameCouponGetModel.ExpireState.EXPIRED.state ? "#d5d5d5" : "#71a9ff"));
            holder.unitText.setTextColor(Color.parseColor(coupons.get(position).getExpired() == GameCouponGetModel.ExpireState
                    .EXPIRED.state ? "#d5d5d5" : "#71a9ff"));
            holder.daysText.setTextColor(Color.parseColor(coupons.get(position).getExpired() == GameCouponGetModel.ExpireState.EXPIRED
                    .state ? "#d5d5d5" : "#71a9ff"));
        }
        // This is set after both branches, so a recycled row never keeps the previous coupon's
        // selection.
        holder.checkImage.setSelected(coupons.get(position).isSelected());
        // A new listener is set on each bind, so the captured position matches the coupon the row
        // currently holds.
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onCouponClick(v, position);
            }
        });
        return convertView;
    }

    /**
     * A coupon whose type name equals the R.string.coupon text shows the checkbox and hides the
     * status icon. Every other type, including a null type name, shows the status icon instead.
     * The comparison uses String.equals, so it is exact and case-sensitive.
     */
    private void bindCheckState(int position, CouponViewHolder holder) {
        if (context.getString(R.string.coupon).equals(coupons.get(position).getCouponTypeName())) {
            holder.statusImage.setVisibility(View.GONE);
            holder.checkImage.setVisibility(View.VISIBLE);
        } else {
            holder.checkImage.setVisibility(View.GONE);
            holder.statusImage.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Holds the row's views, which are found once at inflation. bottomView is an ImageView that is
     * colored as a strip through setBackgroundColor.
     */
    class CouponViewHolder {
        TextView nameText;
        TextView daysText;
        TextView dateText;
        ImageView statusImage;
        ImageView checkImage;
        TextView unitText;
        TextView couponNameText;
        ImageView bottomView;
    }
}
