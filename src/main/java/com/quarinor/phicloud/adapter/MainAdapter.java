/*
 * Feeds a RecyclerView with MainItemBean rows, each showing an icon, title and description
 * inflated from adapter_main. The adapter is itself the click listener of every row view:
 * bindHolder stores the bound bean as the row's tag, and onClick reads that tag back and hands it
 * to the registered OnItemClickListener.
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

public class MainAdapter extends RecyclerView.Adapter implements View.OnClickListener {
    private ArrayList<MainItemBean> items;
    private OnItemClickListener listener;

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindHolder((MainViewHolder) holder, position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createHolder(parent, viewType);
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.listener = listener;
    }

    public MainAdapter(ArrayList<MainItemBean> items) {
        this.items = items;
    }

    public MainViewHolder createHolder(ViewGroup parent, int viewType) {
        // Inflated without a parent, so the RecyclerView does not receive the root's XML layout
        // params.
        View v = View.inflate(parent.getContext(), R.layout.adapter_main, null);
        MainViewHolder holder = new MainViewHolder(v);
        // One listener serves every row; which item was clicked is recovered from the view's tag,
        // not from the holder.
        v.setOnClickListener(this);
        return holder;
    }

    public void bindHolder(MainViewHolder holder, int position) {
        MainItemBean item = items.get(position);
        holder.icon.setImageResource(item.getIcon());
        holder.nameText.setText(item.getTitle());
        holder.describeText.setText(item.getDes());
        // Hides the divider under the final row; the else branch restores it because a recycled
        // holder may still have GONE from an earlier last position.
        if (position == items.size() - 1) {
            holder.line.setVisibility(View.GONE);
        } else {
            holder.line.setVisibility(View.VISIBLE);
        }
        // onClick reads this tag back; rebinding replaces it, so a click reports the bean
        // currently shown.
        holder.itemView.setTag(item);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public void onClick(View view) {
        // Clicks before a listener is set are ignored.
        if (listener != null) {
            listener.onItemClick(view, (MainItemBean) view.getTag());
        }
    }

    public interface OnItemClickListener {
        void onItemClick(View view, MainItemBean item);
    }

    public static class MainViewHolder extends RecyclerView.ViewHolder {
        private ImageView icon;
        private View line;
        private TextView nameText;
        private TextView describeText;

        public MainViewHolder(View v) {
            super(v);
            icon = (ImageView) v.findViewById(R.id.icon);
            line = v.findViewById(R.id.line);
            nameText = (TextView) v.findViewById(R.id.name);
            describeText = (TextView) v.findViewById(R.id.describle);
        }
    }
}
