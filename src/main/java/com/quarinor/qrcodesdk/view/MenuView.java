/*
 * A clickable view that inflates its own layout and, when tapped, drops down a popup list of
 * icon-and-title entries below itself. MenuAdapter reads the shared items list, which setListItems
 * fills. initPopup calls setListItems once with an empty list, so the list starts with a single
 * album entry. Tapping an entry shows a short toast with its position and dismisses the popup.
 */
package com.quarinor.qrcodesdk.view;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.os.Build;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.quarinor.qrcodesdk.R;
import com.quarinor.qrcodesdk.model.MenuItem2;

import java.util.ArrayList;
import java.util.List;

public class MenuView extends RelativeLayout implements View.OnClickListener{
    MenuAdapter adapter;
    /**
     * Sole data source of MenuAdapter; this class only ever appends to it, never removes.
     */
    List<MenuItem2> items = new ArrayList<>();
    ListView listView;
    PopupWindow popupWindow;
    View contentView;

    public MenuView(Context context) {
        super(context);
        initView();
    }

    public MenuView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    private void initView() {
        // Inflates view_menu with this RelativeLayout as parent, so the inflated children become
        // children of this view.
        View.inflate(getContext(), R.layout.view_menu,this);
        //初始化popup
        initPopup();
        // A tap anywhere on this view opens the popup through onClick.
        this.setOnClickListener(this);
    }

    private void initPopup() {
        // Inflated with no parent because it becomes the PopupWindow's content rather than part of
        // this layout.
        contentView = View.inflate(getContext(), R.layout.layout_menu_list_view,null);
        listView = (ListView) contentView.findViewById(R.id.layout_menu_list_view);
        adapter = new MenuAdapter();
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Toast.makeText(getContext(), "选择第"+position+"个项目", Toast.LENGTH_SHORT).show();
                // popupWindow is assigned further down in initPopup, but this handler only runs on
                // a tap, which is after construction.
                popupWindow.dismiss();
            }
        });
        // The adapter must already be attached here because setListItems notifies it.
        setListItems(new ArrayList<MenuItem2>());

        if (popupWindow == null)
        {
            // 400 px wide with wrap-content height; the final true makes the popup focusable.
            popupWindow = new PopupWindow(contentView,400,ViewGroup.LayoutParams.WRAP_CONTENT,true);
            popupWindow.setBackgroundDrawable(new BitmapDrawable());
            // 获得焦点
            popupWindow.setFocusable(true);
            // 设置点击屏幕其它地方弹出框消失
            popupWindow.setOutsideTouchable(true);
            popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
                @Override
                public void onDismiss() {

                }
            });
        }
    }

    @Override
    public void onClick(View v) {
        if (Build.VERSION.SDK_INT>=19) {
            // The Gravity.END overload, available from API 19, aligns the popup's end with this
            // view's end. Older versions align it to the left edge instead. Both branches shift it
            // 50 px to the left.
            popupWindow.showAsDropDown(this,-50,0,Gravity.END);
        }else {
            popupWindow.showAsDropDown(this,-50,0);
        }
    }
    /**
     * Inserts an album entry at index 0 of the caller's list, so the argument must be mutable and
     * is changed. It then appends that whole batch to items, so every call adds its own album
     * entry. Example: after construction items is [album]; calling with [A] gives [album, album,
     * A]. notifyDataSetChanged makes the ListView redraw.
     */
    public void setListItems(List<MenuItem2> items2) {
        //添加相册
        items2.add(0, new MenuItem2(R.mipmap.icon_user_normal,"相册"));
       items.addAll(items2);
        adapter.notifyDataSetChanged();

    }
    /**
     * Serves rows straight from items; getItemId returns the position, so ids follow the current
     * order rather than the item.
     */
    private class MenuAdapter extends BaseAdapter{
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
            return  position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // 重用convertView
            ViewHolder viewHolder = null;
            // A recycled row already carries its ViewHolder as a tag, so findViewById only runs
            // when a row is first inflated.
            if (convertView == null) {
                // attachToRoot is false because ListView adds the returned row to itself.
                convertView = LayoutInflater.from(getContext()).inflate(R.layout.item_list, parent, false);
                viewHolder = new ViewHolder();
                viewHolder.icon = (ImageView) convertView.findViewById(R.id.iv_menu);
                viewHolder.title = (TextView) convertView.findViewById(R.id.tv_menu);
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }

            viewHolder.icon.setImageResource(items.get(position).getIconRes());
            viewHolder.title.setText(items.get(position).getTitle());

            return convertView;
        }

        class ViewHolder {
            ImageView icon;
            TextView title;
        }
    }
}
