/*
 * Shows the cached WeChat images recorded in WxCacheManager as a selectable, sortable list, and
 * uploads the chosen files to the cloud drive. onCreateView binds the views and starts
 * LoadCacheTask. On a pool thread that task prunes missing entries, waits while
 * AppConstants.enableCache is set, loads and sorts cacheList through initData, and starts a
 * background rescan; back on the main thread it creates or refreshes imageAdapter. The sortOrder
 * string is shared by the comparator, the sort dialog and onClick. Adapter selection callbacks
 * drive the bottom upload bar, and onItemClick opens a photo pager over a window of paths around
 * the tapped item.
 */
package com.quarinor.phicloud.fragment;

import android.app.Dialog;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.util.Log;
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
import com.quarinor.phicloud.R;
import com.quarinor.phicloud.adapter.WxCacheAdapter;
import com.quarinor.phicloud.activity.MyLocalWxImageActivity;
import com.quarinor.phicloud.backup.FileOperateAction;
import com.quarinor.phicloud.base.BaseFragment;
import com.quarinor.phicloud.bean.WxCacheBean;
import com.quarinor.phicloud.db.WxCacheManager;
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
 * The fragment passes itself as the list's item-click listener and as the click listener for the
 * upload text and the sort dialog rows, so onItemClick and onClick below receive all of these
 * taps.
 */
@SuppressWarnings({"unchecked", "rawtypes"})
public class LocalWXCacheImageFragment extends BaseFragment implements WxCacheAdapter.OnSelectChangeListener {
    // Overwritten from the "type" argument in initData; the shown switch statements on it have
    // only a default branch, so its value does not change their behaviour.
    private int listType = AppConstants.altMode;
    private PullableListView listView;
    private View emptyView;
    private BrowseFileByTypeTools cacheHelper;
    private PullToRefreshLayout refreshLayout;
    // Replaced wholesale by initData with the result of getAll, then sorted in place; list indexes
    // are taken to match adapter positions in selectByPath and onItemClick.
    private List<WxCacheBean> cacheList = new ArrayList<WxCacheBean>();
    private Dialog sortDialog;
    // Holds one of AppConstants.tabType1 to tabType4, read by WxCacheComparator as time ascending,
    // time descending, name ascending and name descending; it stays null until initData runs, so
    // the sort dialog and sort buttons expect the first load to have finished.
    private String sortOrder;
    private LinearLayout bottomLayout;
    private TextView uploadText;
    // Created once in onCacheLoaded and null before that; onSelectChanged, the upload branch of
    // onClick and message 0 in messageHandler all call it without a null check.
    private WxCacheAdapter imageAdapter;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View root = LayoutInflater.from(context).inflate(R.layout.activity_my_local_wx, null);
        bindViews(root);
        // 加载
        new LoadCacheTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        return root;
    }

    // Called from LoadCacheTask on a background thread; it resets the order to tabType2, so each
    // load starts newest first by mTime whatever order was chosen before.
    private void initData() {
        Bundle args = getArguments();
        if (args != null) {
            listType = args.getInt("type");
        }
        sortOrder = AppConstants.tabType2;
        cacheList = WxCacheManager.getInstance().getAll();
        Collections.sort(cacheList, new WxCacheComparator(sortOrder));
    }


    private void bindViews(View root) {
        refreshLayout = (PullToRefreshLayout) root.findViewById(R.id.refresh_layout);

        listView = (PullableListView) root.findViewById(R.id.myfile_listView);
        bottomLayout = (LinearLayout) root.findViewById(R.id.rl_bottom);
        uploadText = (TextView) root.findViewById(R.id.tv_upload);
        emptyView = root.findViewById(R.id.empty_view);
        ((TextView) root.findViewById(R.id.empty_error_text)).setText(context
                .getString(R.string.empty_content_info));
        // Pull-down is switched off again by setBottomBarVisible(true) while the multi-select bar
        // is shown.
        listView.setEnablePullUp(false);
        listView.setEnablePullDown(true);
        listView.setOnItemClickListener(this);
        refreshLayout.setOnRefreshListener(new PullToRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh(final PullToRefreshLayout pullToRefreshLayout) {
                // Every listType ends the pull-down at once with finishLoading(0), and nothing is
                // reloaded.
                switch (listType) {
                    default:
                        pullToRefreshLayout.finishLoading(0);
                        return;
                }
            }

            @Override
            public void onLoadMore(PullToRefreshLayout pullToRefreshLayout) {
            }
        });
        uploadText.setOnClickListener(this);
    }

    // Empties the list in place without notifying imageAdapter; a caller must refresh the adapter
    // itself.
    public void clearList() {
        cacheList.clear();
        switch (listType) {
            default:
                break;
        }
    }

    // The loop has no break, so if several entries share the path the last index wins; that row is
    // scrolled to, removed from the adapter by index and deleted from the database by path, while
    // cacheList itself is not edited directly here.
    public void selectByPath(String path) {
        int index = -1;
        for (int i = 0; i < cacheList.size(); i++) {
            if (cacheList.get(i).getPath().equals(path)) {
                index = i;
            }
        }
        if (index >= 0) {
            listView.setSelection(index);
            imageAdapter.removeItem(index);
            WxCacheManager.getInstance().deleteByPath(path);
        }
    }

    // Unlike selectByPath this stops at the first match and only scrolls; an unknown path leaves
    // the list where it is.
    public void scrollToPath(String path) {
        int index = -1;
        for (int i = 0; i < cacheList.size(); i++) {
            if (cacheList.get(i).getPath().equals(path)) {
                index = i;
                break;
            }
        }
        if (index >= 0) {
            listView.setSelection(index);
        }
    }

    // Called after onClick has changed sortOrder; it re-sorts the shared list in place, hands it
    // to the adapter when one exists and toggles the empty view on the new size.
    private void sortAndRefresh() {
        Collections.sort(cacheList, new WxCacheComparator(sortOrder));
        if (imageAdapter != null) {
            imageAdapter.setData(cacheList);
        }
        if (cacheList.size() == 0) {
            emptyView.setVisibility(View.VISIBLE);
        } else {
            emptyView.setVisibility(View.GONE);
        }
    }

    // Lists under 600 items pass every path and keep the position; larger lists pass the window
    // from max(0, position - 300) up to position + 300, capped at the list end. Example: 1000
    // items, tap 450 gives start 150, end 750, 600 paths, pager position 300; tap 900 gives start
    // 600, end 1000 because 1000 - 900 <= 300, and pager position 300.
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        ArrayList<String> originals = new ArrayList<String>();
        int start = 0;
        if (cacheList.size() < 600) {
            for (int i = 0; i < cacheList.size(); i++) {
                originals.add(cacheList.get(i).getPath());
            }
        } else {
            if (position < 300) {
                start = 0;
            } else {
                start = position - 300;
            }
            int end = 0;
            if (cacheList.size() - position <= 300) {
                end = cacheList.size();
            } else {
                end = position + 300;
            }
            Log.i("xu", "end:" + end);

            for (int i = start; i < end; i++) {
                originals.add(cacheList.get(i).getPath());
            }
        }
        PhotoInfoBean infoBean = null;
        // Built from the tapped item before position is shifted, since it needs the index into
        // cacheList; if a value fails to parse, infoBean stays null and the pager still opens
        // without it.
        try {
            infoBean = new PhotoInfoBean(cacheList.get(position).getName(),
                    FileUtils.formatByteSize(Long.valueOf(cacheList.get(position).getSize())), cacheList.get(position).getMime(),
                    DateUtils.formatDateMinute(Long.valueOf(cacheList.get(position).getmTime())));
        } catch (NumberFormatException e) {
            e.printStackTrace();
        }
        // Must use the same start as the window above so the pager index points at the tapped path
        // within originals.
        if (cacheList.size() >= 600) {
            position = position - start;
        }
        new PhotoPagerConfig.Builder(getActivity())
                .setBigImageUrls(originals)
                .setSavaImage(false)
                .setPhotoInfoBean(infoBean)
                .setPosition(position)
                .build();
    }

    // Called by the adapter on each selection change; with one or more selected paths the bar
    // turns blue and shows the count, otherwise it returns to the same grey state that
    // setBottomBarVisible(false) restores.
    @Override
    public void onSelectChanged() {
        if (imageAdapter.getSelectedPaths().size() > 0) {
            bottomLayout.setBackgroundColor(getResources().getColor(R.color.blue_light));
            uploadText.setTextColor(getResources().getColor(R.color.white));
            uploadText.setText("上传到云盘(" + imageAdapter.getSelectedPaths().size() + ")");
        } else {
            bottomLayout.setBackgroundColor(getResources().getColor(R.color.progressbar_bg1));
            uploadText.setTextColor(getResources().getColor(R.color.font_gray4));
            uploadText.setText("上传到云盘");
        }
    }


    public WxCacheAdapter getAdapter() {
        return imageAdapter;
    }

    // Handles the upload text and the sort dialog rows. Upload needs at least one selected path
    // and a network, starts one upload thread per path, then asks the host activity, which must be
    // MyLocalWxImageActivity, to update its multi-select UI.
    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.title_left_img) {
            getActivity().finish();
        } else if (id == R.id.tv_upload) {
            List<String> selectList = imageAdapter.getSelectedPaths();
            if (selectList.size() > 0) {
                if (NetworkUtils2.isNetworkAvailable(context)) {
                    ToastUtils.showShortToast("已添加到上传列表");
                    for (int i = 0; i < selectList.size(); i++) {
                        uploadFile(selectList.get(i));
                    }
                    ((MyLocalWxImageActivity) getActivity()).updateMuliSelectUi(this);
                } else {
                    ToastUtils.showShortToast("请检查网络");
                }
            } else {
                ToastUtils.showShortToast("请选择文件上传");
            }
        } else if (id == R.id.lt_time_asc) {
            // Choosing the order already active does nothing and leaves the dialog open; only
            // tv_cancel or a touch outside closes it then.
            if (!sortOrder.equals(AppConstants.tabType1)) {
                sortOrder = AppConstants.tabType1;
                sortAndRefresh();
                sortDialog.dismiss();
            }
        } else if (id == R.id.lt_time_desc) {
            if (!sortOrder.equals(AppConstants.tabType2)) {
                sortDialog.dismiss();
                sortOrder = AppConstants.tabType2;
                sortAndRefresh();
            }
        } else if (id == R.id.lt_letter_asc) {
            if (!sortOrder.equals(AppConstants.tabType3)) {
                sortDialog.dismiss();
                sortOrder = AppConstants.tabType3;
                sortAndRefresh();
            }
        } else if (id == R.id.lt_letter_desc) {
            if (!sortOrder.equals(AppConstants.tabType4)) {
                sortDialog.dismiss();
                sortOrder = AppConstants.tabType4;
                sortAndRefresh();
            }
        } else if (id == R.id.tv_cancel) {
            sortDialog.dismiss();
        }
    }


    // Each path gets its own thread that queues the file against the WeChat image cloud path and
    // then calls startUploadTasks, so n selected files make n such calls.
    private void uploadFile(final String path) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                FileOperateAction.getInstance(context).addUploadTask(CloudPaths.getWechatImagePath(), path,
                        "root/file/微信/图片");
                FileOperateAction.getInstance(context).startUploadTasks();
            }
        }).start();
    }

    // Showing the bar adds a 40dp bottom margin to the refresh layout so the last rows are not
    // covered (80px on a 2.0 density screen) and blocks pull-down during selection; hiding removes
    // the margin, resets the bar to its unselected look and re-enables pull-down.
    public void setBottomBarVisible(boolean isvisible) {
        if (isvisible) {
            RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) refreshLayout.getLayoutParams();
            bottomLayout.setVisibility(View.VISIBLE);
            layoutParams.bottomMargin = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 40,
                    getResources().getDisplayMetrics());
            refreshLayout.setLayoutParams(layoutParams);
            listView.setEnablePullDown(false);
        } else {
            RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) refreshLayout.getLayoutParams();
            layoutParams.bottomMargin = 0;
            bottomLayout.setVisibility(View.GONE);
            refreshLayout.setLayoutParams(layoutParams);
            bottomLayout.setBackgroundColor(getResources().getColor(R.color.progressbar_bg1));
            uploadText.setTextColor(getResources().getColor(R.color.font_gray4));
            uploadText.setText("上传到云盘");
            listView.setEnablePullDown(true);
        }
    }

    // A new Dialog is built on every call and replaces sortDialog, which onClick later dismisses;
    // its rows are bound before show so the current order is already marked.
    public void showSortDialog() {
        sortDialog = new Dialog(context, R.style.my_dialog);
        View root = LayoutInflater.from(context).inflate(R.layout.dialog_wx_sort, null);
        bindSortDialogViews(root);
        Window window = sortDialog.getWindow();
        window.setGravity(Gravity.BOTTOM);
        window.setWindowAnimations(R.style.mypopwindow_anim_style); // 添加动画
        sortDialog.setContentView(root);
        // 获得window窗口的属性
        android.view.WindowManager.LayoutParams lp = sortDialog.getWindow().getAttributes();
        // Full screen width with wrap-content height, shown at the bottom of the window, makes the
        // dialog a bottom sheet.
        lp.width = context.getResources().getDisplayMetrics().widthPixels;
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        // 设置窗口的属性
        sortDialog.getWindow().setAttributes(lp);

        sortDialog.setCanceledOnTouchOutside(true);
        sortDialog.show();
    }

    // Registers the fragment for the four order rows and cancel, then marks the row matching
    // sortOrder with its selected icon and setSelected(true); the four TextViews are matched to
    // rows by their view ids. Any value other than tabType1 to tabType3 falls into the last branch
    // and marks name descending.
    private void bindSortDialogViews(View root) {
        root.findViewById(R.id.lt_time_asc).setOnClickListener(this);
        root.findViewById(R.id.lt_time_desc).setOnClickListener(this);
        root.findViewById(R.id.lt_letter_asc).setOnClickListener(this);
        root.findViewById(R.id.lt_letter_desc).setOnClickListener(this);
        root.findViewById(R.id.tv_cancel).setOnClickListener(this);
        TextView tv_name_asc = (TextView) root.findViewById(R.id.tv_time_asc);
        TextView tv_name_desc = (TextView) root.findViewById(R.id.tv_time_desc);
        TextView tv_size_asc = (TextView) root.findViewById(R.id.tv_letter_asc);
        TextView tv_size_desc = (TextView) root.findViewById(R.id.tv_letter_desc);
        ImageView img_time_asc = (ImageView) root.findViewById(R.id.img_time_asc);
        ImageView img_time_desc = (ImageView) root.findViewById(R.id.img_time_desc);
        ImageView img_letter_asc = (ImageView) root.findViewById(R.id.img_letter_asc);
        ImageView img_letter_desc = (ImageView) root.findViewById(R.id.img_letter_desc);
        if (sortOrder.equals(AppConstants.tabType1)) {
            img_time_asc.setImageResource(R.drawable.ic_sort_time_asc_selected);
            img_time_desc.setImageResource(R.drawable.ic_sort_time_desc_unselected);
            img_letter_asc.setImageResource(R.drawable.ic_sort_letter_asc_unselected);
            img_letter_desc.setImageResource(R.drawable.ic_sort_letter_desc_unselected);
            tv_name_asc.setSelected(true);
            tv_name_desc.setSelected(false);
            tv_size_asc.setSelected(false);
            tv_size_desc.setSelected(false);
        } else if (sortOrder.equals(AppConstants.tabType2)) {
            img_time_asc.setImageResource(R.drawable.ic_sort_time_asc_unselected);
            img_time_desc.setImageResource(R.drawable.ic_sort_time_desc_selected);
            img_letter_asc.setImageResource(R.drawable.ic_sort_letter_asc_unselected);
            img_letter_desc.setImageResource(R.drawable.ic_sort_letter_desc_unselected);
            tv_name_asc.setSelected(false);
            tv_name_desc.setSelected(true);
            tv_size_asc.setSelected(false);
            tv_size_desc.setSelected(false);
        } else if (sortOrder.equals(AppConstants.tabType3)) {
            img_time_asc.setImageResource(R.drawable.ic_sort_time_asc_unselected);
            img_time_desc.setImageResource(R.drawable.ic_sort_time_desc_unselected);
            img_letter_asc.setImageResource(R.drawable.ic_sort_letter_asc_selected);
            img_letter_desc.setImageResource(R.drawable.ic_sort_letter_desc_unselected);
            tv_name_asc.setSelected(false);
            tv_name_desc.setSelected(false);
            tv_size_asc.setSelected(true);
            tv_size_desc.setSelected(false);
        } else {
            img_time_asc.setImageResource(R.drawable.ic_sort_time_asc_unselected);
            img_time_desc.setImageResource(R.drawable.ic_sort_time_desc_unselected);
            img_letter_asc.setImageResource(R.drawable.ic_sort_letter_asc_unselected);
            img_letter_desc.setImageResource(R.drawable.ic_sort_letter_desc_selected);
            tv_name_asc.setSelected(false);
            tv_name_desc.setSelected(false);
            tv_size_asc.setSelected(false);
            tv_size_desc.setSelected(true);
        }
    }


    // Created with the no-argument constructor, so it runs messages on the looper of the thread
    // that builds the fragment; message 0 hands cacheList to the adapter and re-enables the list,
    // and other codes are ignored.
    Handler messageHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 0:
                    imageAdapter.setData(cacheList);
                    listView.setEnabled(true);
                    break;
                default:
                    break;
            }
        }
    };

    // Lets background code queue work onto messageHandler's thread; Message.obtain reuses a pooled
    // message.
    public void postMessage(int id) {
        Message msg = Message.obtain();
        msg.what = id;
        messageHandler.sendMessage(msg);
    }

    // Disables the list and shows progress before running, does no background work, then posts
    // message 0 to re-enable the list and dismisses progress.
    class RefreshTask extends AsyncTask<String, Integer, Integer> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            showProgressDialog();
            listView.setEnabled(false);
        }

        @Override
        protected Integer doInBackground(String... params) {
            return null;
        }

        @Override
        protected void onPostExecute(Integer result) {
            onRefreshDone(result);
        }

        /**
         * Calls the AsyncTask base onPostExecute directly, since this method is not itself an
         * override.
         */
        protected void onRefreshDone(Integer result) {
            super.onPostExecute(result);
            postMessage(0);
            dismissProgressDialog();
        }
    }

    // Runs after initData on its own thread, so the list on screen comes from before this second
    // prune and rescan; nothing here reloads cacheList afterwards.
    private void clearCacheInBackground() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                WxCacheManager.getInstance().removeMissingFiles();
                FileUtils.scanWeixinCache();
            }
        }).start();
    }


    // Hides the host activity's right image while loading and shows it again in onCacheLoaded;
    // onPreExecute casts getActivity without a null check, so the fragment must be attached when
    // the task starts.
    class LoadCacheTask extends AsyncTask<String, Integer, Integer> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            showProgressDialog();
            ((MyLocalWxImageActivity) getActivity()).setRightImageVisible(false);
        }

        protected Integer doInBackground(String... params) {
            return loadCacheData(params);
        }


        /**
         * Order matters: prune missing entries, wait for the enableCache flag to clear, load and
         * sort, then start the rescan. Any exception, including an interrupted sleep, is printed
         * and skips the remaining steps; the result is always null and unused.
         */
        protected Integer loadCacheData(String... params) {
            try {
                WxCacheManager.getInstance().removeMissingFiles();
                // Polls the shared flag every 2 seconds with no timeout, so loading waits as long
                // as another component keeps it true.
                while (AppConstants.enableCache) {
                    Thread.sleep(2000);
                }
                initData();
                clearCacheInBackground();
            } catch (Exception e) {
                e.printStackTrace();
            }
            return null;
        }


        /**
         * Runs on the main thread once loadCacheData returns and forwards to onCacheLoaded.
         */
        protected void onPostExecute(Integer result) {
            onCacheLoaded(result);
        }

        /**
         * The first load creates the adapter over cacheList and registers the fragment for
         * selection callbacks; later loads only call setData. The right image is restored only if
         * the fragment is still attached.
         */
        protected void onCacheLoaded(Integer result) {
            super.onPostExecute(result);
            if (imageAdapter == null) {
                imageAdapter = new WxCacheAdapter(context, cacheList);
                imageAdapter.setListener(LocalWXCacheImageFragment.this);
                listView.setAdapter(imageAdapter);
            } else {
                imageAdapter.setData(cacheList);
            }
            emptyView.setVisibility(cacheList.size() == 0 ? View.VISIBLE : View.GONE);
            if (getActivity() != null) {
                ((MyLocalWxImageActivity) getActivity()).setRightImageVisible(true);
            }
            dismissProgressDialog();
        }
    }

    // Raw Comparator over WxCacheBean; when the order matches none of the four values, or any step
    // throws, compare returns the default 1.
    private class WxCacheComparator implements Comparator {
        private String order;

        public WxCacheComparator(String order) {
            this.order = order;
        }

        @Override
        public int compare(Object lhs, Object rhs) {
            int ret = 1;
            try {
                WxCacheBean leftBean = (WxCacheBean) lhs;
                WxCacheBean rightBean = (WxCacheBean) rhs;
                long leftValue = leftBean.getmTime();
                long rightValue = rightBean.getmTime();
                if (order.equals(AppConstants.tabType1)) {
                    // Explicit comparisons rather than subtracting two longs keep the result from
                    // overflowing an int. Example: mTime 100 against 200 gives -1 here and 1 for
                    // tabType2.
                    ret = leftValue > rightValue ? 1 : (leftValue == rightValue ? 0 : -1);
                } else if (order.equals(AppConstants.tabType2)) {
                    ret = leftValue > rightValue ? -1 : (leftValue == rightValue ? 0 : 1);
                } else if (order.equals(AppConstants.tabType3)) {
                    ret = leftBean.getName().compareTo(rightBean.getName());
                } else if (order.equals(AppConstants.tabType4)) {
                    // Swapping the operands reverses the name order of tabType3.
                    ret = rightBean.getName().compareTo(leftBean.getName());
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            return ret;
        }
    }

    // refreshLayout is null only when bindViews has not run, so release is called only for a
    // layout that was bound.
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (refreshLayout != null) {
            refreshLayout.release();
        }
    }
}
