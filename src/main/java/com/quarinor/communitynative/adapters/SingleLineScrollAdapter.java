/*
 * Shows a row of tags with at most one selected at a time. Tapping an unselected tag makes it the
 * only selected one, redraws the list and then tells the listener its position and name. selectTag
 * makes the same selection without calling the listener, and refreshAdpater replaces the data
 * wholesale.
 */
package com.quarinor.communitynative.adapters;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.quarinor.communitynative.R;
import com.quarinor.communitynative.model.TagModel;

import java.util.ArrayList;
import java.util.List;

public class SingleLineScrollAdapter extends RecyclerView.Adapter<SingleLineScrollAdapter.ViewHolder> {
    /**
     * The adapter's own list; refreshAdpater copies entries into it instead of keeping the
     * caller's list.
     */
    private List<TagModel> mDatas = new ArrayList<>();
    private Context mContext;
    private LayoutInflater mInflater;
    private OnItemClickListener mOnItemClickLitener;

    public void setOnItemClickLitener(OnItemClickListener mOnItemClickLitener) {
        this.mOnItemClickLitener = mOnItemClickLitener;
    }

    public SingleLineScrollAdapter(Context context) {
        this.mContext = context;
        this.mInflater = LayoutInflater.from(context);
    }

    @Override
    public int getItemCount() {
        return mDatas.size();
    }

    @Override
    public SingleLineScrollAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = mInflater.inflate(R.layout.item_tag_textview, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final ViewHolder viewHolder, final int position) {
        TagModel tagModel = mDatas.get(position);
        // The view carries the position from its latest bind, and the click reads it back, so a
        // recycled view reports its current row.
        viewHolder.tagTextView.setTag(position);
        viewHolder.tagTextView.setText(tagModel.getName());
        if (tagModel.isSelected()) {
            viewHolder.tagTextView.setSelected(true);
        } else {
            viewHolder.tagTextView.setSelected(false);
        }

        // The click handler is attached only if a listener exists at bind time, so the listener
        // should be set before data arrives.
        if (mOnItemClickLitener != null) {
            viewHolder.tagTextView.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    int position = (int) viewHolder.tagTextView.getTag();
                    // A tap on the already selected tag does nothing, so the listener fires only
                    // on a real change.
                    if (!mDatas.get(position).isSelected()) {
                        for (int i = 0; i < mDatas.size(); i++) {
                            mDatas.get(i).setSelected(i == position);
                        }

                        // The redraw comes before the callback, so the listener sees the new
                        // selection already applied.
                        notifyDataSetChanged();
                        mOnItemClickLitener.onItemClick(viewHolder.itemView, position, mDatas.get(position).getName());
                    }
                }
            });
        }

    }

    public void selectTag(int position) {
        // Out-of-range positions, including any position on an empty list, are ignored and leave
        // the selection as it was.
        if (position < 0 || position >= mDatas.size()) {
            return;
        }

        for (int i = 0; i < mDatas.size(); i++) {
            mDatas.get(i).setSelected(i == position);
        }

        notifyDataSetChanged();
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        TextView tagTextView;

        public ViewHolder(View view) {
            super(view);
            tagTextView = (TextView) view.findViewById(R.id.tag_view);
        }
    }

    public interface OnItemClickListener {
        void onItemClick(View view, int position, String name);
    }

    public void refreshAdpater(List<TagModel> datas) {
        mDatas.clear();
        mDatas.addAll(datas);
        notifyDataSetChanged();
    }

}
