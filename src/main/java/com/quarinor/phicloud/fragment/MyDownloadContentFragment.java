/*
 * Shows the local files of one type, chosen by currentIndex, in a pull-to-refresh list with
 * swipe-to-delete and a multi-select delete mode. loadFiles scans on a worker thread, replaces
 * fileList, and posts message 0. The handler then hides the progress dialog, sorts and shows the
 * list, and leaves edit mode. Bulk deletion takes the same route with message 1, which also
 * notifies the DeleteCallback, while a single swipe delete runs directly on the caller's thread.
 * The adapter, click handling, path lookups and photo pager all index into fileList, so positions
 * refer to its order after sorting.
 */
package com.quarinor.phicloud.fragment;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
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
import com.quarinor.phicloud.adapter.BaseFileAdapter;
import com.quarinor.phicloud.adapter.FileListAdapter;
import com.quarinor.phicloud.activity.MyDownloadActivity;
import com.quarinor.phicloud.activity.VideoPlayActivity;
import com.quarinor.phicloud.base.BaseFragment;
import com.quarinor.phicloud.bean.FileBean;
import com.quarinor.phicloud.bean.FileItem;
import com.quarinor.phicloud.listener.DeleteCallback;
import com.quarinor.phicloud.media.BrowseFileByTypeTools;
import com.quarinor.phicloud.media.FileNameComparator;
import com.quarinor.phicloud.media.FileScanner;
import com.quarinor.phicloud.util.AppConstants;
import com.quarinor.phicloud.util.DateUtils;
import com.quarinor.phicloud.util.FileUtils;
import com.quarinor.phicloud.view.pulltorefreshlayout.PullToRefreshLayout;
import com.quarinor.phicloud.view.pulltorefreshlayout.pullableview.PullableListView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

public class MyDownloadContentFragment extends BaseFragment implements
        View.OnClickListener, PullToRefreshLayout.OnRefreshListener {

    /**
     * Created in initViews and attached to listView; the setter only replaces this field, not the
     * adapter the list view is showing.
     */
    private FileListAdapter adapter;
    private PullToRefreshLayout refreshLayout;
    private PullableListView listView;
    private LinearLayout bottomLayout;
    private TextView uploadText;
    /* 文件列表 */
    private ArrayList<FileBean> fileList = new ArrayList<>();
    /* 打开文件 */
    private BrowseFileByTypeTools fileOpener;
    /**
     * Told through deleteComplete when a bulk delete finishes; it has to be set before deleteFiles
     * runs, since the handler calls it with no null check.
     */
    private DeleteCallback fileOperationListener;
    /**
     * File type passed to FileScanner.listFilesByType; onCreateView resets it to 1 and every
     * onResume rescans whatever type was loaded last.
     */
    private int currentIndex;

    /**
     * Visible when fileList is empty and hidden otherwise; both updateList and sortFiles toggle
     * it.
     */
    private View emptyView;

    public void setFileOperationListener(
            DeleteCallback fileOperationListener) {
        this.fileOperationListener = fileOperationListener;
    }

    public FileListAdapter getAdapter() {
        return adapter;
    }

    public void setAdapter(FileListAdapter adapter) {
        this.adapter = adapter;
    }

    @Override
    @Nullable
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = LayoutInflater.from(context).inflate(
                R.layout.fragment_mydownload_content, null);
        initViews(view);
        // Starts at type 1 each time the view is rebuilt; onResume, which runs after this,
        // performs the first load.
        currentIndex = 1;

        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reloads on every resume, so files changed elsewhere appear, and edit mode is cleared
        // once the load's message arrives.
        loadFiles(currentIndex);
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    public void initViews(View view) {
        refreshLayout = (PullToRefreshLayout) view
                .findViewById(R.id.refresh_layout);
        refreshLayout.setOnRefreshListener(this);
        listView = (PullableListView) view
                .findViewById(R.id.myfile_listView);
        bottomLayout = (LinearLayout) view.findViewById(R.id.rl_bottom);
        uploadText = (TextView) view.findViewById(R.id.tv_upload);
        bottomLayout.setOnClickListener(this);
        emptyView = view.findViewById(R.id.empty_view);
        adapter = new FileListAdapter((context));
        listView.setAdapter(adapter);
        // The fragment receives row clicks itself, and its onItemClick maps the row position
        // straight into fileList.
        listView.setOnItemClickListener(this);
        fileOpener = new BrowseFileByTypeTools(getActivity());
        initSwipeMenu();
    }

    /**
     * Runs on the handler after a load; the empty view is set here and again inside sortFiles,
     * which sorts by the activity's current sort type before the adapter gets the list.
     */
    public void updateList() {
        Log.i("fcr", "currentIndex:::" + currentIndex);
        if (fileList != null && fileList.size() > 0) {
            emptyView.setVisibility(View.GONE);
        } else {
            emptyView.setVisibility(View.VISIBLE);
        }
        sortFiles(MyDownloadActivity.currentSortType);
        adapter.setFiles(fileList);
    }

    /**
     * 创建SwipeMenu
     */
    public void initSwipeMenu() {
        // Every row gets one 100dp delete item; tapping it reaches SwipeMenuClickHandler, which
        // deletes that row's file.
        SwipeMenuCreator creator = new SwipeMenuCreator() {

            @Override
            public void create(SwipeMenu menu) {
                // create "delete" item
                SwipeMenuItem deleteItem = new SwipeMenuItem(
                        getActivity());
                deleteItem.setBackground(R.color.list_view_delete);
                deleteItem.setWidth(FileUtils.dpToPx(context, 100));
                deleteItem.setTitle(
                        "删除");
                deleteItem.setTitleSize(18);
                deleteItem.setTitleColor(Color.WHITE);
                menu.addMenuItem(deleteItem);
            }
        };
        // set creator
        listView.setMenuCreator(creator);
        listView.setOnMenuItemClickListener(new SwipeMenuClickHandler());
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position,
                            long id) {
        super.onItemClick(parent, view, position, id);
        // Guards an empty list; position indexes fileList directly, so the adapter has to show
        // this same list in the same order.
        if (null != fileList && fileList.size() > 0) {
            // 如果是图片
            if (BaseFileAdapter.isImageMime(fileList.get(position).getMime())) {
                showPhotoPager(position);
            } else if (fileList.get(position).getMime().equals("video")) {
                Intent intent = new Intent(getContext(), VideoPlayActivity.class);
                intent.putExtra("video_path", fileList.get(position).getDir());
                intent.putExtra("video_name", fileList.get(position).getName());
                intent.putExtra("video_size", fileList.get(position).getSize());
                intent.putExtra("video_time", DateUtils.formatDate(fileList.get(position).getTime(), "yyyy-MM-dd HH:mm"));
                startActivityForResult(intent, 1001);
            } else {
                // Everything else goes to BrowseFileByTypeTools with the file's path and a
                // FileItem carrying only its name and mime.
                FileItem fileItem = new FileItem();
                fileItem.setName(fileList.get(position).getName());
                fileItem.setMime(fileList.get(position).getMime());
                fileOpener.openLocalFile(fileList.get(position).getDir(), fileItem);
            }
        }
    }

    @Override
    public void onRefresh(PullToRefreshLayout pullToRefreshLayout) {
        // No reload happens here; the gesture is closed at once with code 0, and onLoadMore does
        // the same.
        pullToRefreshLayout.finishLoading(0);
    }

    @Override
    public void onLoadMore(PullToRefreshLayout pullToRefreshLayout) {
        pullToRefreshLayout.finishLoading(0);
    }

    /**
     * Returns at once; the new list is assigned on the worker thread and only shown when message 0
     * reaches the handler, which also dismisses the progress dialog opened here.
     */
    public void loadFiles(final int type) {
        currentIndex = type;
        showProgressDialog();
        new Thread(new Runnable() {

            @Override
            public void run() {
                // The list reference is replaced, not mutated, and the cast requires FileScanner
                // to return an ArrayList.
                fileList = (ArrayList<FileBean>) FileScanner.listFilesByType(type);
                sendHandlerMessage(0);
            }
        }).start();
    }

    /**
     * Codes in use are 0 after a load and 1 after a bulk delete; the handler ignores any other
     * value.
     */
    private void sendHandlerMessage(int i) {
        Message message = new Message();
        message.what = i;
        handler.sendMessage(message);
    }

    /**
     * The no-argument Handler binds to the Looper of the thread that constructs the fragment,
     * which is how worker-thread results get back to the views.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 0:
                    dismissProgressDialog();
                    updateList();
                    // A finished load always leaves edit mode and drops any selection.
                    setEditMode(false);
                    break;
                case 1:// delete
                    // The listener is told first, then the selection is cleared and the adapter
                    // gets the pruned fileList, and finally the dialog opened by deleteFiles
                    // closes.
                    fileOperationListener.deleteComplete();
                    adapter.deselectAll();
                    adapter.setFiles(fileList);
                    dismissProgressDialog();
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Sorts fileList in place, so the positions used by clicks move with it. With times 5 and 9,
     * tabType1 puts 5 first and tabType2 puts 9 first.
     */
    public void sortFiles(String sortType) {
        showProgressDialog();
        // The two time tabs are matched by reference with ==, not equals; any other string goes to
        // FileNameComparator.
        if (sortType == AppConstants.tabType1
                || sortType == AppConstants.tabType2) {
            Collections.sort(fileList, new TimeSortComparator(sortType));
        } else {
            Collections.sort(fileList, new FileNameComparator(sortType));
        }
        if (adapter != null) {
            adapter.setFiles(fileList);
        }
        if (fileList.size() == 0) {
            emptyView.setVisibility(View.VISIBLE);
        } else {
            emptyView.setVisibility(View.GONE);
        }
        dismissProgressDialog();

    }

    /**
     * Edit mode shows the red delete bar, raises the list's bottom margin by 40dp so the bar does
     * not cover rows, turns off pull-down and clears the selection. Leaving edit mode removes the
     * margin and the bar and turns pull-down back on.
     */
    public void setEditMode(boolean isEdit) {
        if (isEdit) {
            RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) refreshLayout
                    .getLayoutParams();
            // 40dp is converted to pixels using screen density, e.g. 80px at density 2.0.
            layoutParams.bottomMargin = (int) TypedValue.applyDimension(
                    TypedValue.COMPLEX_UNIT_DIP, 40,
                    getResources().getDisplayMetrics());
            bottomLayout.setVisibility(View.VISIBLE);
            bottomLayout.setBackgroundColor(getResources().getColor(
                    R.color.list_view_delete));
            uploadText.setTextColor(getResources().getColor(
                    R.color.white));
            refreshLayout.setLayoutParams(layoutParams);
            listView.setEnablePullDown(false);
            uploadText.setText("删除");
            adapter.setEditable(true);
            adapter.deselectAll();
            adapter.notifyDataSetChanged();
        } else {
            RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) refreshLayout
                    .getLayoutParams();
            layoutParams.bottomMargin = 0;
            bottomLayout.setVisibility(View.GONE);
            refreshLayout.setLayoutParams(layoutParams);
            listView.setEnablePullDown(true);
            adapter.setEditable(false);
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        // Only the bottom bar, which is visible only in edit mode, opens the delete confirmation.
        if (v.getId() == R.id.rl_bottom) {
            showDeleteDialog();
        }
    }

    /**
     * 删除多个文件
     */
    public void deleteFiles(final ArrayList<FileBean> files) {
        // Deletes on a worker thread. A file leaves fileList only if FileUtils.deleteFile reports
        // success, so failed files stay listed.
        showProgressDialog();
        new Thread(new Runnable() {
            @Override
            public void run() {
                if (files.size() > 0) {
                    for (int i = 0; i < files.size(); i++) {
                        FileBean fileBean = files.get(i);
                        boolean isDelete = FileUtils.deleteFile(fileBean.getDir());
                        Log.i("fcr", "path ::" + fileBean.getDir() + ",isDelete::" + isDelete);
                        if (isDelete) {
                            fileList.remove(fileBean);
                        }
                    }
                }
                // Sent even when files is empty, so the dialog is always dismissed and the
                // listener still notified.
                sendHandlerMessage(1);
            }
        }).start();
    }

    /**
     * 根据文件路径选中文件
     */
    public void selectFileByPath(String path) {
        // There is no break, so with duplicate paths the last match wins, whereas scrollToFilePath
        // takes the first. The matching row is marked selected, the adapter is reattached, and
        // the list scrolls to that index. No match leaves the list untouched.
        int selectedPosition = -1;
        for (int i = 0; i < fileList.size(); i++) {
            if (fileList.get(i).getDir().equals(path)) {
                selectedPosition = i;
            }
        }
        if (selectedPosition >= 0) {
            fileList.get(selectedPosition).setSelected(true);
            listView.setAdapter(adapter);
            listView.setSelection(selectedPosition);
        }
    }

    /**
     * 根据文件路径滑动到指定位置
     */
    public void scrollToFilePath(String path) {
        // Only scrolls: no row is marked selected and the adapter is not reattached, and with no
        // match the list stays where it is.
        int scrollToPosition = -1;
        for (int i = 0; i < fileList.size(); i++) {
            if (fileList.get(i).getDir().equals(path)) {
                scrollToPosition = i;
                break;
            }
        }
        if (scrollToPosition >= 0) {
            listView.setSelection(scrollToPosition);
        }
    }

    /**
     * 删除单个文件
     */
    public void deleteFile(final FileBean fileBean) {
        // Runs synchronously on the caller's thread, unlike deleteFiles. The adapter is refreshed
        // even when deletion fails, and the DeleteCallback is not told.
        showProgressDialog();
        boolean isDelete = FileUtils.deleteFile(fileBean.getDir());
        Log.i("fcr", "path ::" + fileBean.getDir() + ",isDelete::" + isDelete);
        if (isDelete) {
            fileList.remove(fileBean);
        }
        adapter.setFiles(fileList);
        dismissProgressDialog();
    }

    /**
     * 打开图片浏览，图片过多时只传入当前位置前后各300张
     */
    private void showPhotoPager(int position) {
        // Collects only image entries and remaps position from its fileList index to its index
        // among images: images at fileList 0, 3 and 7 with position 7 give position 2.
        ArrayList<FileBean> imageList = new ArrayList<>();
        for (int i = 0; i < fileList.size(); i++) {
            if (BaseFileAdapter.isImageMime(fileList.get(i).getMime())) {
                if (i == position) position = imageList.size();
                imageList.add(fileList.get(i));
            }
        }
        ArrayList<String> imageUrls = new ArrayList<>();
        int start;
        // Under 600 images, all are passed. Otherwise up to 300 before and 300 after the tapped
        // one are passed: with 1000 images, position 800 gives start 500 and end 1000, and
        // position 100 gives start 0 and end 400.
        if (imageList.size() < 600) {
            for (int i = 0; i < imageList.size(); i++) {
                imageUrls.add(imageList.get(i).getDir());
            }
            start = 0;
        } else {
            if (position < 300) {
                start = 0;
            } else {
                start = position - 300;
            }
            int end;
            if (imageList.size() - position <= 300) {
                end = imageList.size();
            } else {
                end = position + 300;
            }
            Log.i("xu", "end:" + end);
            for (int i = start; i < end; i++) {
                imageUrls.add(imageList.get(i).getDir());
            }
        }
        PhotoInfoBean photoInfo;
        // The size string is parsed as a long; if parsing fails, the pager gets null in place of
        // the info bean.
        try {
            photoInfo = new PhotoInfoBean(imageList.get(position).getName(),
                    FileUtils.formatFileSize(Long.valueOf(imageList.get(position).getSize())),
                    imageList.get(position).getMime(),
                    DateUtils.formatDateTime(imageList.get(position).getTime()));
        } catch (NumberFormatException e) {
            e.printStackTrace();
            photoInfo = null;
        }
        // The pager index is relative to the window passed in, so position 800 with start 500
        // opens at 300.
        int pagerPosition = imageList.size() >= 600 ? position - start : position;
        new PhotoPagerConfig.Builder(getActivity()).setBigImageUrls(imageUrls).setSavaImage(false).setPhotoInfoBean(photoInfo)
                .setPosition(pagerPosition).build();
    }


    /**
     * Goes through deleteFile, so a swipe delete runs on the UI thread and never reaches the
     * DeleteCallback.
     */
    private class SwipeMenuClickHandler implements SwipeMenuListView.OnMenuItemClickListener {

        @Override
        public boolean onMenuItemClick(int position, SwipeMenu menu,
                                       int index) {
            if (fileList != null) {
                FileBean fileBean = fileList.get(position);
                Log.i("fcr", "fileList:::" + fileBean);
                deleteFile(fileBean);
            }

            return false;
        }

    }

    /**
     * Confirmation for the edit-mode bulk delete; cancel only closes the dialog.
     */
    public void showDeleteDialog() {
        View view = LayoutInflater.from(context).inflate(R.layout.dialog_clear, null);
        final Dialog dialog = new Dialog(getActivity(), R.style.my_dialog);
        dialog.setContentView(view);
        TextView cancleView = (TextView) view.findViewById(R.id.dialog_cancel_tv);
        TextView okView = (TextView) view.findViewById(R.id.dialog_ok_tv);
        TextView titleView = (TextView) view.findViewById(R.id.dialog_title);
        titleView.setText("确认删除？");
        cancleView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        okView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (adapter != null) {
                    // deleteFiles returns before anything is deleted, so the setFiles that follows
                    // still shows the unpruned list; the pruned list arrives with message 1.
                    ArrayList<FileBean> selectedFiles = adapter.getSelectedFiles();
                    deleteFiles(selectedFiles);
                    adapter.setFiles(fileList);
                }
                // Edit mode ends right away, before the deletions finish.
                setEditMode(false);
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    /**
     * 按照修改日期排序
     */
    public class TimeSortComparator implements Comparator {

        private String sortType;

        public TimeSortComparator(String sortType) {
            this.sortType = sortType;
        }

        /**
         * tabType1 orders oldest first and tabType2 newest first, and equal times give 0. Any
         * other sortType gives 1 for every pair, and so does an argument whose cast throws.
         */
        @Override
        public int compare(Object object1, Object object2) {
            int flag = 1;
            try {
                FileBean file1 = (FileBean) object1;
                FileBean file2 = (FileBean) object2;

                long time1 = file1.getTime();
                long time2 = file2.getTime();

                if (sortType.equals(AppConstants.tabType1)) {
                    if (time1 > time2)
                        flag = 1;
                    else if (time1 == time2)
                        flag = 0;
                    else
                        flag = -1;
                } else if (sortType.equals(AppConstants.tabType2)) {
                    if (time1 > time2)
                        flag = -1;
                    else if (time1 == time2)
                        flag = 0;
                    else
                        flag = 1;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            return flag;
        }
    }
}
