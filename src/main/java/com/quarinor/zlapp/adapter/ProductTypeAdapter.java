/*
 * Shows a list of plain strings as product type rows, one text view per row, reusing rows through
 * a holder kept in the view tag.
 */
package com.quarinor.zlapp.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.quarinor.cloud.soho.router.R;

import java.util.List;

/**
 * 产品类型列表适配器
 */
public class ProductTypeAdapter extends BaseAdapter {

    private List<String> items;
    private Context context;

    public ProductTypeAdapter(Context context, List<String> items) {
        super();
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
        ProductTypeViewHolder holder;
        if (convertView == null) {
            holder = new ProductTypeViewHolder();
            // Passing the parent with attachToRoot false resolves the row's layout parameters
            // against the list without adding the view, which the list view does itself.
            convertView = LayoutInflater.from(context).inflate(R.layout.item_detail_type_list, parent, false);
            holder.typeNameView = (TextView) convertView.findViewById(R.id.tv_product_type);
            convertView.setTag(holder);
        } else {
            holder = (ProductTypeViewHolder) convertView.getTag();
        }
        // The text is set on every call, recycled rows included, so a reused row never shows the
        // previous item's name.
        holder.typeNameView.setText(items.get(position));

        return convertView;
    }

    static class ProductTypeViewHolder {
        TextView typeNameView;
    }
}
