/*
 * Shows a grid of file-action buttons and reports which action was tapped. The constructor fills
 * the grid according to the type argument. Each tap passes the chosen item's tag to the callback
 * given to setGridViewClickListener. That callback is read at tap time, so it may be set before or
 * after construction.
 */
package com.quarinor.phicloud.view;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.GridView;

import com.quarinor.phicloud.R;
import com.quarinor.phicloud.adapter.BottomItemAdapter;
import com.quarinor.phicloud.bean.MyFileBottomItemBean;
import com.quarinor.phicloud.listener.ProgressCallback;

import java.util.ArrayList;

/**
 * @Description 我的文件-底部的操作视图
 */
public class BottomShowView extends FrameLayout implements View.OnClickListener {
    private Context context;
    private FrameLayout container;
    private GridView gridView;
    private Button cancelButton;
    /**
     * Backs the adapter and is indexed by the tapped grid position, so its order must match the
     * order the adapter shows.
     */
    private ArrayList<MyFileBottomItemBean> items = new ArrayList<>();
    private BottomItemAdapter adapter;
    /**
     * Null until set; taps are ignored while it is null.
     */
    private ProgressCallback gridClickListener;

    public void setGridViewClickListener(ProgressCallback clickListener) {
        this.gridClickListener = clickListener;
    }

    /**
     * @param activity
     * @param type     0 显示下载、删除、移动，1 显示下载、删除
     */
    public BottomShowView(Activity activity, final int type) {
        super(activity);
        this.context = activity;
        // Inflated without a parent and then added as this frame's child once setup ends.
        container = (FrameLayout) ((LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.pop_window_bottom_myfile, null);
        gridView = (GridView) container.findViewById(R.id.gridview_bottom_myfile);
        cancelButton = (Button) container.findViewById(R.id.cancel_btn);
        cancelButton.setOnClickListener(this);

        // Type 0 gives three columns with tags 0, 1 and 2. Type 1 gives two columns with tags 0
        // and 1. Any other value leaves the list empty and the column count unchanged.
        if (type == 0) {
            gridView.setNumColumns(3);
            items.add(new MyFileBottomItemBean(R.drawable.icon_myfile_edit_download, "下载", 0));
            items.add(new MyFileBottomItemBean(R.drawable.icon_myfile_edit_delete, "删除", 1));
            items.add(new MyFileBottomItemBean(R.drawable.icon_myfile_edit_move, "移动", 2));
        } else if (type == 1) {
            gridView.setNumColumns(2);
            items.add(new MyFileBottomItemBean(R.drawable.icon_myfile_edit_download, "下载", 0));
            items.add(new MyFileBottomItemBean(R.drawable.icon_myfile_edit_delete, "删除", 1));
        }
        // The cancel button is hidden for every type, so only grid taps reach the caller.
        cancelButton.setVisibility(GONE);

        adapter = new BottomItemAdapter(context, items, 1);
        gridView.setAdapter(adapter);

        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (gridClickListener != null) {
                    // Sends the item's tag, not its position. For both types the two coincide; for
                    // example, position 2 in type 0 sends tag 2.
                    gridClickListener.onProgress(items.get(position).getTag());
                }
            }
        });
        this.addView(container);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.cancel_btn) {
        }
    }
}
