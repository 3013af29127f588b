/*
 * Binds LooseChangeBean.Response records to item_loose_change rows in a SwipeRefreshQuickAdapter:
 * convert casts each item and hands it to bindResponse. setContext must be called before any row
 * with a non-empty cost is bound, because the amount colour is looked up through that context.
 */
package com.quarinor.zlapp.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;

import com.chad.library.adapter.base.BaseViewHolder;
import com.quarinor.cloud.soho.router.R;
import com.quarinor.zlapp.base.adapter.SwipeRefreshQuickAdapter;
import com.quarinor.zlapp.beans.LooseChangeBean;

import java.util.List;

public class LooseChangeAdapter extends SwipeRefreshQuickAdapter {
    Context context;

    @Override
    protected void convert(BaseViewHolder helper, Object item) {
        bindResponse(helper, (LooseChangeBean.Response) item);
    }

    public LooseChangeAdapter(List data) {
        super(R.layout.item_loose_change, data);
    }


    protected void bindResponse(BaseViewHolder holder, LooseChangeBean.Response response) {
        // Rows with no router name hide the source line. Other rows show it with the "来自" prefix.
        if (TextUtils.isEmpty(response.getRouter_name())) {
            holder.getView(R.id.tv_router_name).setVisibility(View.GONE);
        } else {
            holder.getView(R.id.tv_router_name).setVisibility(View.VISIBLE);
            holder.setText(R.id.tv_router_name, "来自" + response.getRouter_name());
        }
        holder.setText(R.id.tv_action_name, TextUtils.isEmpty(response.getAction_name()) ? "" :
                response.getAction_name());
        holder.setText(R.id.tv_time, TextUtils.isEmpty(response.getTime()) ? "" : response.getTime());
        holder.setText(R.id.tv_income_per, TextUtils.isEmpty(response.getCost()) ? "" : response.getCost());
        // The amount turns red when it starts with "-" and takes the add-point colour otherwise,
        // so "-5" is red and "5" is not. An empty cost leaves the colour as the row last had it.
        if(!TextUtils.isEmpty(response.getCost())){
            if (response.getCost().startsWith("-")){
                holder.setTextColor(R.id.tv_income_per,
                        context.getResources().getColor(com.quarinor.communitynative.R.color.red));
            }else{
                holder.setTextColor(R.id.tv_income_per,
                        context.getResources().getColor(com.quarinor.communitynative.R.color.add_point));
            }
        }
    }

    public Context getContext() {
        return context;
    }

    public void setContext(Context context) {
        this.context = context;
    }
}
