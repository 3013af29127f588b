/*
 * Lists local files of one kind (image, video or other), read through WXFileItemManager using the
 * "type" intent extra. The user can sort them, open one, or pick several and queue them for cloud
 * upload. fileItems is the shared list: initData loads and sorts it, initViews hands it to
 * WxFileAdapter, and reloadData, the broadcast handler and sortAndRefresh replace or reorder it
 * and push it back with adapter.setData. sortType holds the current order and is read by
 * SortComparator, the sort dialog and the click handler. Selection mode swaps the title buttons
 * for a bottom upload bar, and selected files are queued on a worker thread before
 * FileOperateAction starts them.
 */
package com.quarinor.phicloud.activity;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.selleria.photo.photopick.bean.PhotoInfoBean;
import com.selleria.photo.photopick.controller.PhotoPagerConfig;
import com.baoyz.swipemenulistview.SwipeMenu;
import com.baoyz.swipemenulistview.SwipeMenuCreator;
import com.baoyz.swipemenulistview.SwipeMenuItem;
import com.baoyz.swipemenulistview.SwipeMenuListView;
import com.quarinor.phicloud.R;
import com.quarinor.phicloud.adapter.WxFileAdapter;
import com.quarinor.phicloud.backup.FileOperateAction;
import com.quarinor.phicloud.base.BaseBroadcastAty;
import com.quarinor.phicloud.bean.WXFileItem;
import com.quarinor.phicloud.db.WXFileItemManager;
import com.quarinor.phicloud.media.BrowseFileByTypeTools;
import com.quarinor.phicloud.util.AppConstants;
import com.quarinor.phicloud.util.CloudPaths;
import com.quarinor.phicloud.util.DateUtils;
import com.quarinor.phicloud.util.FileUtils;
import com.quarinor.phicloud.util.NetworkUtils2;
import com.quarinor.phicloud.util.ToastUtils;
import com.quarinor.phicloud.view.pulltorefreshlayout.PullToRefreshLayout;
import com.quarinor.phicloud.view.pulltorefreshlayout.pullableview.PullableListView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * Title, list and dialog clicks go through the shared onClick(View); the adapter's check callback
 * goes through the no-argument onClick.
 */
public class MyLocalWxActivity extends BaseBroadcastAty implements AdapterView.OnItemClickListener, WxFileAdapter.OnCheckListener {

    /**
     * initData overwrites this with the intent's "type" extra. initViews, onItemClick and
     * uploadFile branch on it as "image", "video" or "other".
     */
    private String fileType = "image";
    private PullableListView listView;
    private WxFileAdapter adapter;
    /**
     * Several methods replace this reference rather than edit it in place. A row position
     * therefore matches an index here only after the new list has been passed to setData.
     */
    private List<WXFileItem> fileItems;
    /**
     * Holds one of AppConstants.tabType1 to tabType4. It starts as tabType2 and changes only in
     * onClick, when a sort option other than the current one is tapped.
     */
    private String sortType;
    private LinearLayout bottomLayout;
    private TextView uploadButton;
    private PullToRefreshLayout refreshLayout;
    /**
     * showSortDialog creates a new dialog on each call, so the sort branches of onClick dismiss
     * the one shown most recently.
     */
    private Dialog sortDialog;
    private ImageView letterDescIcon;
    private ImageView letterAscIcon;
    private ImageView timeDescIcon;
    private ImageView timeAscIcon;
    private TextView letterDescText;
    private TextView letterAscText;
    private TextView timeDescText;
    private TextView timeAscText;
    private View emptyView;
    private BrowseFileByTypeTools fileOpener;

    @Override
    protected String[] getActions() {
        // This is the only action subscribed here, and onBroadcastReceived handles only this case.
        return new String[]{"update_wx_db_action"};
    }

    @Override
    public void onBroadcastReceived(Context context, Intent intent) {
        String action = intent.getAction();
        switch (action) {
            case "update_wx_db_action":
                try {
                    // The adapter stays null until initViews runs, so a broadcast that arrives
                    // earlier is ignored. The fresh query goes straight to setData; sortAndRefresh
                    // is not called on this path.
                    if (adapter != null) {
                        fileItems.clear();
                        fileItems = WXFileItemManager.getInstance().queryByMime(fileType);
                        adapter.setData(fileItems);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
        }
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_local_wx);
        // initData must run first, because initViews reads fileType and builds the adapter from
        // fileItems, and both are set there.
        initData();
        initViews();
    }

    private void initData() {
        // The extra must be present: a null fileType makes the string switch in initViews throw
        // NullPointerException.
        fileType = getIntent().getStringExtra("type");
        sortType = AppConstants.tabType2;
        // This runs before the query, so anything the manager prunes is already absent from the
        // result.
        WXFileItemManager.getInstance().deleteMissingFiles();
        fileItems = WXFileItemManager.getInstance().queryByMime(fileType);
        // Per SortComparator, tabType2 orders items by modification time with the newest first.
        Collections.sort(fileItems, new SortComparator(sortType));
        fileOpener = new BrowseFileByTypeTools(this);
    }

    private void initViews() {
        // A type outside these three cases leaves the title text unset.
        switch (fileType) {
            case "image":
                customTitle.setCenterText(getString(R.string.photo));
                break;
            case "video":
                customTitle.setCenterText(getString(R.string.video));
                break;
            case "other":
                customTitle.setCenterText(getString(R.string.document));
                break;
        }
        customTitle.setLeftImag(R.drawable.back);
        customTitle.setRightImag2(R.drawable.ic_sort);
        customTitle.setRightImag(R.drawable.ic_choose);

        // All four title controls route to onClick(View), which tells them apart by view id.
        customTitle.rightImage2.setOnClickListener(this);
        customTitle.rightImage.setOnClickListener(this);
        customTitle.rightText.setOnClickListener(this);
        customTitle.leftImage.setOnClickListener(this);

        emptyView = findViewById(R.id.empty_view);
        ((TextView) findViewById(R.id.empty_error_text)).setText(getString(R.string.empty_content_info));
        emptyView.setVisibility(View.GONE);

        refreshLayout = (PullToRefreshLayout) findViewById(R.id.refresh_layout);
        listView = (PullableListView) findViewById(R.id.myfile_listView);

        bottomLayout = (LinearLayout) findViewById(R.id.rl_bottom);
        uploadButton = (TextView) findViewById(R.id.tv_upload);

        listView.setEnablePullUp(false);//禁止上拉加载更多
        listView.setEnablePullDown(true);//允许下拉刷新
        listView.setOnItemClickListener(this);
        // Only pull-down is enabled above, so onLoadMore is left empty.
        refreshLayout.setOnRefreshListener(new PullToRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh(PullToRefreshLayout pullToRefreshLayout) {
                reloadData();
            }

            @Override
            public void onLoadMore(PullToRefreshLayout pullToRefreshLayout) {

            }
        });
        uploadButton.setOnClickListener(this);
        adapter = new WxFileAdapter(this,
                fileItems);
        adapter.setOnCheckListener(this);
        listView.setAdapter(adapter);

        // The empty view was just forced to GONE; this call sorts again and sets its real
        // visibility. The adapter now exists, so the sorted list is also pushed to it.
        sortAndRefresh();
    }

    /**
     * 重新查询数据并刷新列表。
     */
    private void reloadData() {
        // Clears the old list before replacing the reference, then repeats the prune-and-query
        // steps of initData so a refresh reflects the manager's current records.
        fileItems.clear();
        WXFileItemManager.getInstance().deleteMissingFiles();
        fileItems = WXFileItemManager.getInstance().queryByMime(fileType);
        // Reapplies the current sortType and empty-view state before the adapter receives the new
        // list.
        sortAndRefresh();
        // Ends the pull-down started by onRefresh. reloadData also runs from onActivityResult,
        // outside any pull.
        refreshLayout.finishLoading(0);
    }

    /**
     * 初始化swiper 列表
     */
    public void initSwipeList() {
        SwipeMenuCreator creator = new SwipeMenuCreator() {
            @Override
            public void create(SwipeMenu menu) {
                // Each row gets one swipe action: a delete item 100 dp wide, sized through dpToPx.
                SwipeMenuItem deleteItem = new SwipeMenuItem(getApplicationContext());
                deleteItem.setBackground(R.drawable.item_delete);
                deleteItem.setWidth(dpToPx(100));
                deleteItem.setTitle("删除");
                deleteItem.setTitleColor(Color.WHITE);
                deleteItem.setTitleSize(18);
                menu.addMenuItem(deleteItem);
            }
        };
        listView.setMenuCreator(creator);
        listView.setOnMenuItemClickListener(new SwipeMenuListView.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(int position, SwipeMenu menu, int index) {
                // The position comes from the swiped row and indexes fileItems. FileUtils removes
                // the file from storage, and the same fileItems object is then passed back to the
                // adapter.
                FileUtils.deleteFile(fileItems.get(position).getPath());
                adapter.setData(fileItems);
                return false;
            }
        });
    }

    private int dpToPx(int dp) {
        // Converts density-independent pixels using the screen's display metrics. For example, at
        // density 2.0, 100 dp gives 200 px, truncated toward zero by the int cast.
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, getResources().getDisplayMetrics());
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (id == R.id.title_left_img) {
            finish();
        } else if (id == R.id.title_right_img2) {//右上角排序
            showSortDialog();
        } else if (id == R.id.title_right_img || id == R.id.title_right_text) {//右上角选择文件
            toggleSelectMode();
        } else if (id == R.id.tv_upload) {//上传按钮
            // The paths are read once here and captured by the worker thread. An empty result
            // shows a prompt instead of uploading.
            final List<String> selectedPaths = adapter.getSelectedPaths();
            if (selectedPaths.size() > 0) {
                // Network availability is checked once, on the UI thread, before any task is
                // queued.
                if (NetworkUtils2.isNetworkAvailable(this)) {
                    // Each selected path is queued with uploadFile in order, and startUploadTasks
                    // runs only after all are added. Three selected paths make three addUploadTask
                    // calls followed by one start.
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            for (int i = 0; i < selectedPaths.size(); i++) {
                                uploadFile(selectedPaths.get(i));
                            }
                            FileOperateAction.getInstance(context).startUploadTasks();
                        }
                    }).start();
                    // This runs at once on the UI thread without waiting for the worker, and the
                    // toast reports the files as queued.
                    toggleSelectMode();
                    ToastUtils.showShortToast("已添加到上传列表");
                } else {
                    ToastUtils.showShortToast("请检查网络");
                }
            } else {
                ToastUtils.showShortToast("请选择文件上传");
            }
        } else if (id == R.id.lt_time_asc) {//时间升序
            // Each sort option acts only when it differs from the current sortType, so tapping the
            // active option leaves the dialog open. This branch dismisses after sorting and the
            // others before, but both steps happen within the same click on the UI thread.
            if (!sortType.equals(AppConstants.tabType1)) {
                sortType = AppConstants.tabType1;
                sortAndRefresh();

                sortDialog.dismiss();
            }
        } else if (id == R.id.lt_time_desc) {//时间降序
            if (!sortType.equals(AppConstants.tabType2)) {
                sortDialog.dismiss();
                sortType = AppConstants.tabType2;
                sortAndRefresh();

            }
        } else if (id == R.id.lt_letter_asc) {//字母升序
            if (!sortType.equals(AppConstants.tabType3)) {
                sortDialog.dismiss();
                sortType = AppConstants.tabType3;
                sortAndRefresh();

            }
        } else if (id == R.id.lt_letter_desc) {//字母降序
            if (!sortType.equals(AppConstants.tabType4)) {
                sortDialog.dismiss();
                sortType = AppConstants.tabType4;
                sortAndRefresh();

            }
        } else if (id == R.id.tv_cancel) {
            // Cancel only closes the dialog and leaves sortType unchanged.
            sortDialog.dismiss();
        }
    }

    //切换选择模式
    private void toggleSelectMode() {
        // The cast requires refreshLayout to sit in a RelativeLayout; its bottom margin is what
        // moves the list above the upload bar.
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) refreshLayout.getLayoutParams();
        // Leaving selection mode restores the title icons and resets the bar to its gray,
        // uncounted label. onBackPressed repeats these same steps, so the two must change
        // together.
        if (adapter.isSelectable()) {
            adapter.setSelectable(false);
            customTitle.rightText.setVisibility(View.GONE);
            bottomLayout.setVisibility(View.GONE);
            customTitle.rightImage.setVisibility(View.VISIBLE);
            customTitle.rightImage2.setVisibility(View.VISIBLE);
            layoutParams.bottomMargin = 0;
            refreshLayout.setLayoutParams(layoutParams);
            bottomLayout.setBackgroundColor(getResources().getColor(R.color.progressbar_bg1));
            uploadButton.setTextColor(getResources().getColor(R.color.font_gray4));
            uploadButton.setText("上传到云盘");
        } else {
            adapter.setSelectable(true);
            customTitle.setRightText(getString(R.string.cancel));
            customTitle.rightImage.setVisibility(View.GONE);
            customTitle.rightImage2.setVisibility(View.GONE);
            bottomLayout.setVisibility(View.VISIBLE);
            // Entering selection mode shows the Cancel text and the bottom bar, and lifts the list
            // 40 dp above the bottom, converted with the screen density.
            layoutParams.bottomMargin = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 40,
                    getResources().getDisplayMetrics());
            refreshLayout.setLayoutParams(layoutParams);
        }
    }

    //排序
    private void showSortDialog() {
        // A new dialog is built on each call, so its marks always reflect the sortType current at
        // that moment.
        sortDialog = new Dialog(context, R.style.my_dialog);
        View view = LayoutInflater.from(context).inflate(R.layout.dialog_wx_sort, null);
        initSortViews(view);
        Window window = sortDialog.getWindow();
        // The dialog is anchored to the bottom, stretched to the full screen width in pixels, and
        // its height wraps its content.
        window.setGravity(Gravity.BOTTOM);
        window.setWindowAnimations(R.style.mypopwindow_anim_style);
        sortDialog.setContentView(view);
        WindowManager.LayoutParams wl = sortDialog.getWindow().getAttributes();
        wl.width = context.getResources().getDisplayMetrics().widthPixels;
        wl.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        sortDialog.getWindow().setAttributes(wl);
        sortDialog.setCanceledOnTouchOutside(true);
        sortDialog.show();
    }

    //初始化排序弹窗相关控件
    private void initSortViews(View view) {
        // The four options and Cancel all report to onClick(View), which identifies them by id.
        view.findViewById(R.id.lt_time_asc).setOnClickListener(this);
        view.findViewById(R.id.lt_time_desc).setOnClickListener(this);
        view.findViewById(R.id.lt_letter_asc).setOnClickListener(this);
        view.findViewById(R.id.lt_letter_desc).setOnClickListener(this);
        view.findViewById(R.id.tv_cancel).setOnClickListener(this);

        TextView sort_time_asc_text = (TextView) view.findViewById(R.id.tv_time_asc);
        TextView sort_time_desc_text = (TextView) view.findViewById(R.id.tv_time_desc);
        TextView sort_letter_asc_text = (TextView) view.findViewById(R.id.tv_letter_asc);
        TextView sort_letter_desc_text = (TextView) view.findViewById(R.id.tv_letter_desc);

        ImageView sort_time_asc_icon = (ImageView) view.findViewById(R.id.img_time_asc);
        ImageView sort_time_desc_icon = (ImageView) view.findViewById(R.id.img_time_desc);
        ImageView sort_letter_asc_icon = (ImageView) view.findViewById(R.id.img_letter_asc);
        ImageView sort_letter_desc_icon = (ImageView) view.findViewById(R.id.img_letter_desc);

        // Exactly one option is marked: its icon switches to the selected drawable and its text is
        // set selected. Any sortType other than tabType1 to tabType3 falls into the last branch
        // and marks letter descending.
        if (sortType.equals(AppConstants.tabType1)) {
            sort_time_asc_icon.setImageResource(R.drawable.ic_sort_time_asc_selected);
            sort_time_desc_icon.setImageResource(R.drawable.ic_sort_time_desc_unselected);
            sort_letter_asc_icon.setImageResource(R.drawable.ic_sort_letter_asc_unselected);
            sort_letter_desc_icon.setImageResource(R.drawable.ic_sort_letter_desc_unselected);

            sort_time_asc_text.setSelected(true);
            sort_time_desc_text.setSelected(false);
            sort_letter_asc_text.setSelected(false);
            sort_letter_desc_text.setSelected(false);

        } else if (sortType.equals(AppConstants.tabType2)) {
            sort_time_asc_icon.setImageResource(R.drawable.ic_sort_time_asc_unselected);
            sort_time_desc_icon.setImageResource(R.drawable.ic_sort_time_desc_selected);
            sort_letter_asc_icon.setImageResource(R.drawable.ic_sort_letter_asc_unselected);
            sort_letter_desc_icon.setImageResource(R.drawable.ic_sort_letter_desc_unselected);

            sort_time_asc_text.setSelected(false);
            sort_time_desc_text.setSelected(true);
            sort_letter_asc_text.setSelected(false);
            sort_letter_desc_text.setSelected(false);

        } else if (sortType.equals(AppConstants.tabType3)) {
            sort_time_asc_icon.setImageResource(R.drawable.ic_sort_time_asc_unselected);
            sort_time_desc_icon.setImageResource(R.drawable.ic_sort_time_desc_unselected);
            sort_letter_asc_icon.setImageResource(R.drawable.ic_sort_letter_asc_selected);
            sort_letter_desc_icon.setImageResource(R.drawable.ic_sort_letter_desc_unselected);

            sort_time_asc_text.setSelected(false);
            sort_time_desc_text.setSelected(false);
            sort_letter_asc_text.setSelected(true);
            sort_letter_desc_text.setSelected(false);

        } else {
            sort_time_asc_icon.setImageResource(R.drawable.ic_sort_time_asc_unselected);
            sort_time_desc_icon.setImageResource(R.drawable.ic_sort_time_desc_unselected);
            sort_letter_asc_icon.setImageResource(R.drawable.ic_sort_letter_asc_unselected);
            sort_letter_desc_icon.setImageResource(R.drawable.ic_sort_letter_desc_selected);

            sort_time_asc_text.setSelected(false);
            sort_time_desc_text.setSelected(false);
            sort_letter_asc_text.setSelected(false);
            sort_letter_desc_text.setSelected(true);

        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // position indexes fileItems, so that list must match the rows the adapter shows.
        if (fileType.equals("image")) {
            // The viewer gets a single-image list, so setPosition(0) always points at the tapped
            // file.
            ArrayList<String> list = new ArrayList<>();
            list.add(fileItems.get(position).getPath());
            PhotoInfoBean bean = null;
            // If a NumberFormatException is thrown while building the info, bean stays null and
            // the viewer still opens, with null info.
            try {
                bean = new PhotoInfoBean(fileItems.get(position).getName(),
                        FileUtils.formatByteSize(Long.valueOf(fileItems.get(position).getSize())),
                        fileItems.get(position).getMime(),
                        DateUtils.formatDateMinute(Long.valueOf(fileItems.get(position).getmTime())));
            } catch (NumberFormatException e) {
                e.printStackTrace();
            }
            new PhotoPagerConfig.Builder(this)
                    .setBigImageUrls(list)
                    .setSavaImage(false)
                    .setPhotoInfoBean(bean)
                    .setPosition(0)
                    .build();
        } else if (fileType.equals("video")) {
            // The player receives the path, name, size and a formatted modification time as
            // extras.
            Intent intent = new Intent(MyLocalWxActivity.this, VideoPlayActivity.class);
            intent.putExtra("video_path", fileItems.get(position).getPath());
            intent.putExtra("video_name", fileItems.get(position).getName());
            intent.putExtra("video_size", fileItems.get(position).getSize());
            intent.putExtra("video_time", DateUtils.formatDate(fileItems.get(position).getMTime(), "yyyy-MM-dd HH:mm"));
            // Request code 1001 is matched in onActivityResult, which reloads the list when the
            // player returns.
            startActivityForResult(intent, 1001);
        } else {
            // Any type other than image and video is opened through BrowseFileByTypeTools, which
            // receives both the path and a converted item.
            fileOpener.openLocalFile(fileItems.get(position).getPath(), fileOpener.toFileItem(fileItems.get(position)));
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The result code and data are ignored: any return under request code 1001 triggers a full
        // reload.
        switch (requestCode) {
            case 1001:
                reloadData();
                break;
        }
    }

    //上传文件到云盘
    private void uploadFile(String path) {
        // Each type maps to its own cloud path from CloudPaths and a fixed folder string. A type
        // outside the three cases queues nothing for that path.
        switch (fileType) {
            case "image":
                FileOperateAction.getInstance(this).addUploadTask(CloudPaths.getWechatImagePath(),
                        path, "root/file/微信/图片");
                break;
            case "video":
                FileOperateAction.getInstance(this).addUploadTask(CloudPaths.getWechatVideoPath(),
                        path, "root/file/微信/视频");
                break;
            case "other":
                FileOperateAction.getInstance(this).addUploadTask(CloudPaths.getWechatFilePath(),
                        path, "root/file/微信/文件");
                break;
        }
    }

    /**
     * 重写返回键，判断是否处于选择模式。当处于选择模式时，点击返回把选择模式初始化。
     */
    @Override
    public void onBackPressed() {
        // While selecting, Back leaves selection mode instead of closing the activity.
        if (adapter.isSelectable()) {
            RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) refreshLayout.getLayoutParams();
            adapter.setSelectable(false);
            customTitle.rightText.setVisibility(View.GONE);
            bottomLayout.setVisibility(View.GONE);
            customTitle.rightImage.setVisibility(View.VISIBLE);
            customTitle.rightImage2.setVisibility(View.VISIBLE);
            layoutParams.bottomMargin = 0;
            refreshLayout.setLayoutParams(layoutParams);
            bottomLayout.setBackgroundColor(getResources().getColor(R.color.progressbar_bg1));
            uploadButton.setTextColor(getResources().getColor(R.color.font_gray4));
            uploadButton.setText("上传到云盘");
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public void onClick() {
        if (adapter.getSelectedPaths().size() > 0) {
            bottomLayout.setBackgroundColor(getResources().getColor(R.color.blue_light));
            uploadButton.setTextColor(getResources().getColor(R.color.white));
            uploadButton.setText("上传到云盘(" + adapter.getSelectedPaths().size() + ")");
        } else {
            bottomLayout.setBackgroundColor(getResources().getColor(R.color.progressbar_bg1));
            uploadButton.setTextColor(getResources().getColor(R.color.font_gray4));
            uploadButton.setText("上传到云盘");
        }
    }

    private void sortAndRefresh() {
        // Sorts in place, so fileItems keeps its identity, and a zero-size list shows the empty
        // view. The adapter null check lets this run before the adapter exists.
        Collections.sort(fileItems, new SortComparator(sortType));
        if (fileItems.size() == 0) {
            emptyView.setVisibility(View.VISIBLE);
        } else {
            emptyView.setVisibility(View.GONE);
        }
        if (adapter != null) {
            adapter.setData(fileItems);
        }
    }

    @Override
    protected void onStop() {
        // refreshLayout can be null only if onStop comes before initViews; it is released before
        // the superclass stops.
        if (refreshLayout != null) {
            refreshLayout.release();
        }
        super.onStop();
    }

    /**
     * 本地文件排序工具
     */
    private class SortComparator implements Comparator {
        /**
         * sortKey is compared with equals against the four tabType constants on every call.
         * tabType1 orders by modification time ascending, tabType2 descending, tabType3 by name
         * ascending and tabType4 by name descending.
         */
        private String sortKey;

        public SortComparator(String sortKey) {
            this.sortKey = sortKey;
        }

        @Override
        public int compare(Object o1, Object o2) {
            // result starts at 1 and is returned unchanged when no key matches, or when a cast or
            // a null name throws and the exception is logged. With times 100 and 200, tabType1
            // gives -1, so the older item sorts first; tabType2 gives 1, so the newer one leads.
            int result = 1;
            try {
                WXFileItem a = (WXFileItem) o1;
                WXFileItem b = (WXFileItem) o2;
                long aTime = a.getmTime();
                long bTime = b.getmTime();
                if (sortKey.equals(AppConstants.tabType1)) {
                    result = aTime > bTime ? 1 : (aTime == bTime ? 0 : -1);
                } else if (sortKey.equals(AppConstants.tabType2)) {
                    result = aTime > bTime ? -1 : (aTime == bTime ? 0 : 1);
                } else if (sortKey.equals(AppConstants.tabType3)) {
                    // String.compareTo compares UTF-16 code units, so name order is
                    // case-sensitive: "B" sorts before "a".
                    result = a.getName().compareTo(b.getName());
                } else if (sortKey.equals(AppConstants.tabType4)) {
                    result = b.getName().compareTo(a.getName());
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            return result;
        }
    }

}
