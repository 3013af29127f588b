/*
 * Feeds a ListView of discount coupons, inflating one row per coupon and reusing rows through a
 * view holder stored in the row tag. Checked flags live in a SparseBooleanArray keyed by list
 * position, not in the coupon objects. Each row click flips the flag for that position, stores it
 * and reports it to the listener. Because the flags follow positions, they stay where they are
 * when the caller changes the list passed in.
 */
package com.quarinor.zlapp.adapter;

import android.content.Context;
import android.util.SparseBooleanArray;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.quarinor.cloud.soho.router.R;
import com.quarinor.zlapp.models.game.GameDiscountCouponInfo;

import java.util.List;

public class GameDiscountCouponAdapter extends BaseAdapter {
    private Context context;
    private List<GameDiscountCouponInfo> coupons;
    private OnCouponCheckListener listener;
    /**
     * Positions that were never clicked read false, since SparseBooleanArray.get returns false for
     * a missing key.
     */
    private SparseBooleanArray checkedStates = new SparseBooleanArray();

    public interface OnCouponCheckListener {
        /**
         * Receives the clicked row, the new checked state and that row's position.
         */
        void onCouponChecked(View view, boolean isChecked, int position);
    }

    /**
     * The list is kept by reference, so the caller's later changes show up once the adapter is
     * notified.
     */
    public GameDiscountCouponAdapter(Context context, List<GameDiscountCouponInfo> coupons, OnCouponCheckListener listener) {
        this.context = context;
        this.listener = listener;
        this.coupons = coupons;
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

        DiscountViewHolder holder;
        if (null == convertView) {
            // Inflates without a parent; the tag set below lets recycled rows skip the
            // findViewById calls.
            convertView = View.inflate(context, R.layout.item_game_discount_coupon, null);
            holder = new DiscountViewHolder();
            holder.nameText = (TextView) convertView.findViewById(R.id.tv_name);
            holder.daysText = (TextView) convertView.findViewById(R.id.tv_effective_days);
            holder.dateText = (TextView) convertView.findViewById(R.id.tv_effective_date);
            // The checkbox id comes from the R class of com.quarinor.communitynative, not from
            // this app's R.
            holder.checkImage = (ImageView) convertView.findViewById(com.quarinor.communitynative.R.id.iv_checkbox);
            convertView.setTag(holder);
        } else {
            holder = (DiscountViewHolder) convertView.getTag();
        }
        holder.nameText.setText(coupons.get(position).getName());
        // The days field shows the coupon's discount text.
        holder.daysText.setText(coupons.get(position).getDiscount());
        // Shows the validity as start and end joined by a tilde, in the form "start~end".
        holder.dateText.setText(String.format("%s~%s",
                coupons.get(position).getEffectiveStartDate(), coupons.get(position).getEffectiveEndDate()));
        holder.checkImage.setSelected(checkedStates.get(position));
        // A new listener is set on every bind, so the captured position and holder always match
        // the coupon the row now shows.
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The checked state is kept per position and applied to the checkbox view on
                // each bind, so a recycled row shows the state of the coupon it now holds.
                holder.checkImage.setSelected(!holder.checkImage.isSelected());
                // The new state is stored before the listener runs, so the listener sees the same
                // value the next bind will draw.
                checkedStates.put(position, holder.checkImage.isSelected());
                listener.onCouponChecked(v, holder.checkImage.isSelected(), position);
            }
        });
        return convertView;
    }

    class DiscountViewHolder {
        TextView nameText;
        TextView daysText;
        TextView dateText;
        ImageView checkImage;
    }
}
