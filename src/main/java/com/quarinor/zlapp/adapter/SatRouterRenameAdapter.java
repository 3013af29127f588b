/*
 * Lists routers by name for renaming, with a type heading above the first two rows, and reports
 * taps by position through an optional listener.
 */
package com.quarinor.zlapp.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.quarinor.cloud.soho.router.R;
import com.quarinor.zlapp.models.router.SatRouterInfo;

import java.util.List;

public class SatRouterRenameAdapter extends RecyclerView.Adapter {
    private final String mainRouterLabel = "主路由";
    private final String satelliteRouterLabel = "卫星路由";
    private Context context;
    private List<SatRouterInfo> routers;
    private OnItemClickListener listener;

    public SatRouterRenameAdapter(Context context, List<SatRouterInfo> routers) {
        this.context = context;
        this.routers = routers;
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.listener = listener;
    }

    public interface OnItemClickListener {
        void onItemClick(int position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new RenameViewHolder(LayoutInflater.from(context).inflate(R.layout.item_sat_router_rename, parent, false));
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, final int position) {
        RenameViewHolder holder = (RenameViewHolder) viewHolder;
        // The list is read as the main router first and satellites after it: row 0 gets the
        // main-router heading, row 1 gets the satellite heading that opens the satellite group,
        // and later rows have none. With three routers, rows 0 and 1 have headings and row 2 does
        // not.
        if (position == 0) {
            holder.typeText.setText(mainRouterLabel);
            holder.typeText.setVisibility(View.VISIBLE);
        } else if (position == 1) {
            holder.typeText.setText(satelliteRouterLabel);
            holder.typeText.setVisibility(View.VISIBLE);
        } else {
            // The heading is hidden here because a recycled holder may still show the heading from
            // row 0 or 1.
            holder.typeText.setVisibility(View.GONE);
        }
        holder.routerNameText.setText(routers.get(position).getName());
        // The listener receives the position captured at bind time; with a null listener the tap
        // does nothing.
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

    /**
     * Holds the heading and name text views, found once per inflated row.
     */
    private class RenameViewHolder extends RecyclerView.ViewHolder {
        TextView typeText;
        TextView routerNameText;

        public RenameViewHolder(View itemView) {
            super(itemView);
            typeText = (TextView) itemView.findViewById(R.id.tv_type);
            routerNameText = (TextView) itemView.findViewById(R.id.tv_sat_router);
        }
    }


}
