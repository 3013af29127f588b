/*
 * Lists purchasable goods, each with a title, a price and an open button. The button's label,
 * colour and enabled state depend on the user type from UserSession.loadUser(). A button click
 * starts PaymentActivity with the chosen GoodsBean as a serialized extra. For user type 2 the
 * intent also carries the price of the entry one row above.
 */
package com.quarinor.phicloud.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.quarinor.phicloud.R;
import com.quarinor.phicloud.activity.PaymentActivity;
import com.quarinor.phicloud.bean.GoodsBean;
import com.quarinor.phicloud.util.UserSession;

import java.io.Serializable;
import java.util.List;

public class GoodsAdapter extends BaseAdapter {
    private Context context;
    private List<GoodsBean> goods;

    public GoodsAdapter(Context context, List<GoodsBean> goods) {
        this.context = context;
        this.goods = goods;
    }

    public void setGoods(List<GoodsBean> goods) {
        this.goods = goods;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return goods == null ? 0 : goods.size();
    }

    @Override
    public Object getItem(int position) {
        return goods.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup viewGroup) {
        GoodsViewHolder holder;
        if (convertView == null) {
            holder = new GoodsViewHolder();
            convertView = LayoutInflater.from(context).inflate(R.layout.item_goods, null);
            holder.titleText = (TextView) convertView.findViewById(R.id.tv_title);
            holder.priceText = (TextView) convertView.findViewById(R.id.tv_price);
            holder.openButton = (TextView) convertView.findViewById(R.id.tv_open);
            convertView.setTag(holder);
        } else {
            holder = (GoodsViewHolder) convertView.getTag();
        }
        holder.titleText.setText(goods.get(position).getTitle());
        holder.priceText.setText("¥" + goods.get(position).getPrice());
        // User type 1 can open any entry. For type 2 the first entry is disabled and every later
        // one is enabled with an upgrade label. For type 3 every button is disabled and greyed.
        if (UserSession.loadUser().getUserType().equals("1")) {
            holder.openButton.setEnabled(true);
            holder.openButton.setTextColor(context.getResources().getColor(R.color.white));
        } else if (UserSession.loadUser().getUserType().equals("2")) {
            if (position == 0) {
                holder.openButton.setEnabled(false);
                holder.openButton.setText("开通");
                holder.openButton.setTextColor(context.getResources().getColor(R.color.font_gray6));
            } else {
                holder.openButton.setEnabled(true);
                holder.openButton.setText("升级");
                holder.openButton.setTextColor(context.getResources().getColor(R.color.white));
            }
        } else if (UserSession.loadUser().getUserType().equals("3")) {
            holder.openButton.setEnabled(false);
            holder.openButton.setTextColor(context.getResources().getColor(R.color.font_gray6));
        }
        holder.openButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(context, PaymentActivity.class);
                if (UserSession.loadUser().getUserType().equals("1")) {
                    // The cast needs GoodsBean to implement Serializable; otherwise the click
                    // throws ClassCastException.
                    intent.putExtra("goods", (Serializable) goods.get(position));
                } else if (UserSession.loadUser().getUserType().equals("2")) {
                    intent.putExtra("goods", (Serializable) goods.get(position));
                    // The price difference comes from position - 1. Position 0 is disabled for
                    // type 2, so a click never reaches index -1; for example, a click on row 2
                    // sends goods 2 and the price of goods 1.
                    intent.putExtra("price_didderence", goods.get(position - 1).getPrice());
                }
                // For user types other than 1 and 2 the activity starts with no goods extra.
                context.startActivity(intent);
            }
        });
        return convertView;
    }

    private class GoodsViewHolder {
        TextView titleText, priceText, openButton;
    }
}
