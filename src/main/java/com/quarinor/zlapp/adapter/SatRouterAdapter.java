/*
 * Lists satellite routers by alias in a RecyclerView and reports taps by position through an
 * optional OnItemClickListener that is set after construction.
 */
package com.quarinor.zlapp.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.quarinor.cloud.soho.router.R;
import com.quarinor.zlapp.models.router.SatRouterListModel;
import com.quarinor.zlapp.utils.Base64Codec;

import java.util.List;

public class SatRouterAdapter extends RecyclerView.Adapter {
    private Context context;
    private List<SatRouterListModel.SatRouterInfo> routers;
    private SatRouterAdapter.OnItemClickListener listener;

    public SatRouterAdapter(Context context, List<SatRouterListModel.SatRouterInfo> routers) {
        this.context = context;
        this.routers = routers;
    }

    /**
     * The field is read on each click, so a listener set later replaces the earlier one for rows
     * already bound.
     */
    public void setOnItemClickListener(SatRouterAdapter.OnItemClickListener listener) {
        this.listener = listener;
    }

    public interface OnItemClickListener {
        void onItemClick(int position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new SatRouterAdapter.SatRouterViewHolder(LayoutInflater.from(context).inflate(R.layout.item_sat_router, parent, false));
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, final int position) {
        SatRouterViewHolder holder = (SatRouterViewHolder) viewHolder;
        // When Base64Codec.decode returns null the raw alias is shown; otherwise the decoded bytes
        // are turned into a String with the platform default charset.
        if (Base64Codec.decode(routers.get(position).getAlias()) == null) {
            holder.aliasText.setText(routers.get(position).getAlias());
        } else {
            holder.aliasText.setText(new String(Base64Codec.decode(routers.get(position).getAlias())));
        }
        // The click handler keeps the position from this bind and does nothing while no listener
        // is set.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onItemClick(position);
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return routers.size();
    }

    private class SatRouterViewHolder extends RecyclerView.ViewHolder {
        TextView aliasText;

        public SatRouterViewHolder(View itemView) {
            super(itemView);
            aliasText = (TextView) itemView.findViewById(R.id.tv_sat_router);
        }
    }


}
