package com.quarinor.phicloud.view;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.GridView;

import com.quarinor.phicloud.R;
import com.quarinor.phicloud.listener.ProgressCallback;

/**
 * A grid of actions sliding up from the bottom. The type picks the actions: 0 the add menu
 * (new folder, pictures, videos, music, files; read by position through getGridView), 1 a file,
 * 2 a folder, 3 a folder in select mode, 4 a file in select mode, DEFAULT_COLUMN_COUNT the
 * share menu. A tap on types 1 and up reports the action's code to the listener: 1 download,
 * 2 rename, 3 delete, 4 move, 5 select, 6 share to a WeChat friend, 7 share to Moments.
 */
public class BottomMenuDialog extends Dialog {
    public static final int DEFAULT_COLUMN_COUNT = 5;

    private static final String[] ADD_TITLES = {"新建文件夹", "上传图片", "上传视频", "上传音乐", "上传文件"};
    private static final String[] TITLES = {"", "下载", "重命名", "删除", "移动", "多选", "微信好友", "朋友圈"};
    private static final int[][] CODES = {
            {},
            {1, 2, 3, 4, 5},
            {2, 3, 4, 5},
            {2, 3, 5},
            {1, 2, 3, 5},
            {6, 7},
    };

    private final GridView gridView;
    private ProgressCallback listener;

    public BottomMenuDialog(Context context, int type) {
        super(context, R.style.my_dialog);
        final int[] codes = type > 0 && type < CODES.length ? CODES[type] : CODES[0];
        String[] titles;
        if (codes.length == 0) {
            titles = ADD_TITLES;
        } else {
            titles = new String[codes.length];
            for (int i = 0; i < codes.length; i++) {
                titles[i] = TITLES[codes[i]];
            }
        }
        gridView = new GridView(context);
        gridView.setNumColumns(Math.min(titles.length, 4));
        gridView.setBackgroundColor(0xffffffff);
        int pad = (int) (16 * context.getResources().getDisplayMetrics().density);
        gridView.setPadding(pad, pad, pad, pad);
        gridView.setVerticalSpacing(pad);
        gridView.setAdapter(new ArrayAdapter<>(context, android.R.layout.simple_list_item_1, titles));
        if (codes.length > 0) {
            gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    if (listener != null) {
                        listener.onProgress(codes[position]);
                    }
                }
            });
        }
        setContentView(gridView);
        setCanceledOnTouchOutside(true);
        Window window = getWindow();
        if (window != null) {
            window.setGravity(Gravity.BOTTOM);
            window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        }
    }

    public GridView getGridView() {
        return gridView;
    }

    public void setListener(ProgressCallback listener) {
        this.listener = listener;
    }
}
