/*
 * Shows the items of a router check-up list; each row is one CheckItemView filled from an
 * ExaminationItemModel. A row shows a title, result text and colour, a check state, and sub-items
 * with labels, button texts and dividers. Rows are not refilled on every bind. Each holder
 * remembers the model it last showed, and a refill happens only when the model differs or asks for
 * an update.
 */
package com.quarinor.zlapp.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.quarinor.cloud.soho.router.R;
import com.quarinor.zlapp.models.router.ExaminationItemModel;
import com.quarinor.zlapp.views.CheckItemView;

import java.util.ArrayList;
import java.util.List;

public class ExaminationAdapter extends BaseAdapter {

    private List<ExaminationItemModel> items = new ArrayList<>();

    private Context context;

    public ExaminationAdapter(Context context, List<ExaminationItemModel> items) {
        this.context = context;
        this.items = items;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ExaminationHolder holder;
        if (convertView == null) {
            convertView = View.inflate(context, R.layout.item_examination_check, null);
            holder = new ExaminationHolder();
            holder.itemView = (CheckItemView) convertView.findViewById(R.id.check_item_view);
            convertView.setTag(holder);
        } else {
            holder = (ExaminationHolder) convertView.getTag();
        }
        ExaminationItemModel model = items.get(position);
        // A row is rebound when its model says it needs an update or when the view was last bound
        // to a different model. Otherwise the view keeps what it already shows.
        if (model.isNeedUpdateItem() || holder.boundModel != model) {
            // The view is reset before anything is set, so each refill starts from the view's
            // reset state rather than from the previous model's values.
            holder.itemView.resetItems();
            // The check above compares by reference, so an equal but separate model object still
            // triggers a refill. The same object is skipped on its next bind unless it asks for an
            // update.
            holder.boundModel = model;
            holder.itemView.setOnUpdateButtonClickListener(model.getClickListener());
            // Line slots are numbered across the view: 0 and 1 here, j + 2 for each sub-item, and
            // 8 at the end. With three sub-items, the loop sets slots 2, 3 and 4.
            holder.itemView.setLineVisibility(0, model.isShowTopLine());
            holder.itemView.setLineVisibility(1, model.isShowItem1TopLine());
            holder.itemView.setTitleTextView(model.getTitle());
            holder.itemView.setStatusText(model.getResult());
            holder.itemView.setStatusTextColor(model.getResultColorId());
            holder.itemView.setCurrentItem(model.getItemEnum());
            holder.itemView.setCheckState(model.getState());
            List<ExaminationItemModel.Item> subItems = model.getItems();
            // A null sub-item list leaves only the title, status and outer lines set.
            if (subItems != null) {
                for (int j = 0; j < subItems.size(); j++) {
                    ExaminationItemModel.Item item = subItems.get(j);
                    holder.itemView.setItemLabelText(j, item.getLabel(), item.getColorId());
                    holder.itemView.setItemButtonText(j, item.getButtonText());
                    holder.itemView.setLineVisibility(j + 2, item.isShowLine());
                }
            }
            // 最后一个的 bottom line
            holder.itemView.setLineVisibility(8, model.isShowItem4BottomLine());
        }
        return convertView;
    }

    class ExaminationHolder {
        CheckItemView itemView;
        /**
         * The model last written into this row's view. It is compared by reference to decide
         * whether the row must be refilled.
         */
        ExaminationItemModel boundModel;
    }
}
