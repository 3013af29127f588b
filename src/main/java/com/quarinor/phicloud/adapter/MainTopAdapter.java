/*
 * RecyclerView adapter for a row of top shortcut items, each showing an icon and a title.
 * onCreateViewHolder and onBindViewHolder delegate to createTopViewHolder and bindTopViewHolder,
 * so every holder is a TopViewHolder. Taps are sent to the OnItemClickListener with the tapped
 * item and its holder. The constructor's list is used directly and must be non-null.
 */
package com.quarinor.phicloud.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.quarinor.phicloud.R;
import com.quarinor.phicloud.bean.MainItemBean;

import java.util.ArrayList;

public class MainTopAdapter extends RecyclerView.Adapter {
    private OnItemClickListener listener;
    private ArrayList<MainItemBean> items;


    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The cast holds because onCreateViewHolder returns only TopViewHolder instances.
        bindTopViewHolder((TopViewHolder) holder, position);
    }


    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createTopViewHolder(parent, viewType);
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.listener = listener;
    }

    public MainTopAdapter(ArrayList<MainItemBean> items) {
        this.items = items;
    }

    public TopViewHolder createTopViewHolder(ViewGroup parent, int viewType) {
        View itemView = View.inflate(parent.getContext(), R.layout.adapter_my_download_top, null);
        return new TopViewHolder(itemView);
    }

    public void bindTopViewHolder(final TopViewHolder holder, int position) {
        final MainItemBean item = items.get(position);
        holder.iconView.setImageResource(item.getIcon());
        holder.titleView.setText(item.getTitle());
        // A zero color means keep the current color. A recycled holder therefore keeps the color
        // of the last item that set one.
        if (item.getTextColor() != 0) {
            holder.titleView.setTextColor(item.getTextColor());
        }
        holder.itemView.setTag(item);
        holder.itemView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                // The listener must be set before any tap, or this throws NullPointerException;
                // the view argument is always passed as null.
                listener.onItemClick(null, item, holder);
            }
        });
    }

    @Override
    public int getItemCount() {
        return items.size();
    }


    /**
     * Looks up icon and title once per inflated item view.
     */
    public static class TopViewHolder extends RecyclerView.ViewHolder {

        public ImageView iconView;
        public TextView titleView;

        public TopViewHolder(View view) {
            super(view);
            iconView = (ImageView) view.findViewById(R.id.icon);
            titleView = (TextView) view.findViewById(R.id.name);
        }
    }

    public interface OnItemClickListener {
        void onItemClick(View view, MainItemBean item, TopViewHolder viewHolder);
    }

}
