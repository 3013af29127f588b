/*
 * Shows the cloud drive's recycle bin as a paged, pull-to-refresh list and lets the user restore
 * items, delete them for good, or clear the whole bin. onCreate builds the views and requests page
 * 1. onRefresh resets to page 1 and replaces the list, and onLoadMore requests the next page and
 * appends it; both go through requestFileList, which shares the page counter and the adapter's
 * list. Restore starts from the arrow's bottom option dialog. Delete starts from that dialog or
 * from the swipe menu, and inside this class it passes through showDeleteConfirmDialog before
 * picking a folder or file request. A successful restore or delete removes the item from the
 * adapter, and a successful clear empties it.
 */
package com.quarinor.phicloud.activity.setting;

import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.baoyz.swipemenulistview.SwipeMenu;
import com.baoyz.swipemenulistview.SwipeMenuCreator;
import com.baoyz.swipemenulistview.SwipeMenuItem;
import com.baoyz.swipemenulistview.SwipeMenuListView;
import com.quarinor.phicloud.R;
import com.quarinor.phicloud.adapter.FileAdapter;
import com.quarinor.phicloud.api.ApiCallback;
import com.quarinor.phicloud.api.ApiManager;
import com.quarinor.phicloud.api.JsonCallback;
import com.quarinor.phicloud.base.BaseActivity;
import com.quarinor.phicloud.bean.FileItem;
import com.quarinor.phicloud.bean.MetadataBean;
import com.quarinor.phicloud.listener.ArrowClickListener;
import com.quarinor.phicloud.util.AppConstants;
import com.quarinor.phicloud.util.CloudPaths;
import com.quarinor.phicloud.util.JsonUtils2;
import com.quarinor.phicloud.util.ToastUtils;
import com.quarinor.phicloud.util.UserSession;
import com.quarinor.phicloud.view.pulltorefreshlayout.PullToRefreshLayout;
import com.quarinor.phicloud.view.pulltorefreshlayout.pullableview.PullableListView;

import java.util.ArrayList;

import okhttp3.Request;

/**
 * 回收站页面
 */
public class RecycleActivity extends BaseActivity implements ArrowClickListener, PullToRefreshLayout.OnRefreshListener{

    /**
     * 空错误视图
     */
    private View emptyView;

    /**
     * 底部操作对话框
     */
    private Dialog optionDialog;

    /**
     * 下拉刷新
     */
    private PullToRefreshLayout refreshLayout;

    /**
     * 文件列表
     */
    private PullableListView listView;

    /**
     * 上一次加载的文件夹
     */
    private String currentPath;

    /**
     * 文件列表适配器
     */
    private FileAdapter adapter;

    /**
     * 当前页数
     */
    private int page=1;

    /**
     * 每页大小
     */
    private final int PAGE_SIZE=100;

    /**
     * 文件列表
     */
    private ArrayList<FileItem> fileList=new ArrayList<>();

    @Override
    protected void onCreate( Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must contain refresh_layout, empty_view, empty_error_text and
        // listview_complete, because initViews looks each of them up and casts it.
        setContentView(R.layout.activity_notify);
        initViews();
        // Runs after initViews because loadData and the request callbacks use refreshLayout,
        // adapter and listView, which are still null before then.
        loadData();
    }

    private void initViews() {

        customTitle.setCenterText(getString(R.string.recycle_bin));
        customTitle.setLeftImag(R.drawable.back);
        customTitle.setRightText2(getString(R.string.clear_out));
        // Both title controls route to this activity's onClick, which tells them apart by view id.
        customTitle.leftImage.setOnClickListener(this);
        customTitle.rightText2.setOnClickListener(this);

        refreshLayout = (PullToRefreshLayout)findViewById(R.id.refresh_layout);
        refreshLayout.setOnRefreshListener(this);
        emptyView=findViewById(R.id.empty_view);
        ((TextView)findViewById(R.id.empty_error_text)).setText(getString(R.string.empty_content_info));
        listView = (PullableListView) findViewById(R.id.listview_complete);
        // Both directions must be enabled, or onRefresh and onLoadMore are never called.
        listView.setEnablePullDown(true);
        listView.setEnablePullUp(true);

        initSwipeList();

        // The adapter is built over fileList, so adapter updates act on that same list; arrow taps
        // on rows come back through onArrowClick.
        adapter=new FileAdapter(this,fileList);
        listView.setAdapter(adapter);
        adapter.setArrowListener(this);
    }

    /**
     * 加载数据
     */
    private void loadData() {
        // Ends any loading state with finishLoading(0) before the first request; the null check
        // keeps this from throwing if it runs before initViews.
        if(refreshLayout!=null){
            refreshLayout.finishLoading(0);
        }

        // currentPath is passed as the remark argument here and reused by onRefresh and
        // onLoadMore, so every page request uses the same value.
        currentPath="root/recycle";

        // isRefresh true and isLoadMore false make the callback replace the list instead of
        // appending to it.
        requestFileList(CloudPaths.getRecyclePath(),currentPath,true,
                false,AppConstants.tabType2,AppConstants.sortType0,page);
    }


    /**
     * 设置侧滑菜单的删除项及其点击事件
     */
    public void initSwipeList() {

        SwipeMenuCreator mMenuCreator  = new SwipeMenuCreator() {

            @Override
            public void create(SwipeMenu menu) {
                // create "delete" item
                SwipeMenuItem deleteItem = new SwipeMenuItem(
                        getApplicationContext());
                deleteItem.setBackground(R.drawable.item_delete);
                // set item width
                deleteItem.setWidth(dpToPx(100));
                // set item title
                deleteItem.setTitle("删除");
                // set item title color
                deleteItem.setTitleColor(-1);
                // set item title fontsize
                deleteItem.setTitleSize(18);
                // add to menu
                menu.addMenuItem(deleteItem);

            }
        };


        listView.setMenuCreator(mMenuCreator);

        listView.setOnMenuItemClickListener(new SwipeMenuListView.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(int i, SwipeMenu menu, int j) {

                // i is the tapped row's position, so the item is read from the adapter's current
                // list at that index.
                FileItem item=adapter.getItems().get(i);
                // Rejects items with no mime, because showDeleteConfirmDialog calls
                // getMime().equals later and would throw on null.
                if(item==null||item.getMime()==null){
                    ToastUtils.showShortToast("删除失败");
                    return false;
                }
                showDeleteConfirmDialog(item);
                return false;
            }
        });

    }

    @Override
    public void onRefresh(PullToRefreshLayout pullToRefreshLayout) {

        // Page returns to 1 so that later load-more calls count up again from the first page.
        page=1;
        requestFileList(CloudPaths.getRecyclePath(),currentPath,true,
                false,AppConstants.tabType2,AppConstants.sortType0, page);

    }

    @Override
    public void onLoadMore(PullToRefreshLayout pullToRefreshLayout) {

        // The counter is raised before the request; onFailure lowers it again so the same page can
        // be retried.
        page++;
        requestFileList(CloudPaths.getRecyclePath(), currentPath,false,
                true,AppConstants.tabType2,AppConstants.sortType0, page);

    }

    @Override
    public void onClick(View v) {
        int vId=v.getId();
        if(vId== R.id.title_left_img){
            finish();
        }else if(vId== R.id.title_right_text2){//清空
            // With no rows there is nothing to clear, so a toast replaces the confirmation dialog.
            if(adapter.getCount()==0){
                ToastUtils.showShortToast(getString(R.string.cuurent_empty_recycle_bin));
            }else{
                showClearDialog();//清除对话框
            }
        }else if(vId==R.id.tv_cancel){
            if(optionDialog!=null){
                optionDialog.dismiss();
            }
        }
    }

    /**
     * 请求用于显示的文件列表
     */
    private void requestFileList(String requestCode, final String remark, final boolean isRefresh, final boolean isLoadMore,
                                 final String tabType, final String sortType, final int page){
        // Requests one page of PAGE_SIZE (100) items; the callback then either replaces or appends
        // to the adapter depending on the two flags captured here.
        ApiManager.getInstance().getFolderPaged(requestCode, remark, tabType, sortType, page, PAGE_SIZE, new JsonCallback(new ApiCallback() {

            @Override
            public void onRequestStart(Request request, int id) {
            }

            @Override
            public void onSuccess(String data, MetadataBean meta, String message) {
                // Null data leaves the list and emptyView untouched. Load-more ends with
                // finishLoading(2), anything else with finishLoading(0).
                if(data==null){
                    if(isLoadMore){
                        refreshLayout.finishLoading(2);
                    }else{
                        refreshLayout.finishLoading(0);
                    }
                    return;
                }
                // The JSON array in data is parsed into FileItem objects, and this page's list
                // feeds every branch below.
                ArrayList<FileItem> newlist = (ArrayList<FileItem>) JsonUtils2.fromJsonArray(FileItem.class,data);
                if(!isLoadMore&&!isRefresh){
                    adapter.replaceAll(newlist);//清空文件列表数据重新添加最新的
                    adapter.notifyDataSetChanged();
                }
                // Covers both the initial load and pull-to-refresh. The page replaces the list,
                // loading ends, and emptyView is shown only when the page has zero items.
                if(!isLoadMore){//普通刷新、重命名刷新、点击事件刷新
                    adapter.replaceAll(newlist);//清空文件列表数据重新添加最新的
                    adapter.notifyDataSetChanged();
                    refreshLayout.finishLoading(0);
                    if(newlist.size()==0){
                        emptyView.setVisibility(View.VISIBLE);
                    }else{
                        emptyView.setVisibility(View.GONE);
                    }
                }else {//加载更多
                    // Load-more with results appends the page after the existing rows instead of
                    // replacing them.
                    if(newlist!=null&&newlist.size()>0) {
                        final int length = newlist.size();
                        adapter.addAll(newlist);
                        adapter.notifyDataSetChanged();
                        refreshLayout.finishLoading(0);

                        // Posted so that it runs after the list has laid out the new rows;
                        // otherwise the first and last visible positions would still describe the
                        // old layout.
                        listView.post(new Runnable() {//解决上拉加载自动跳到顶部

                            @Override
                            public void run() {
                                //ListView可见的条目数
                                int visibleItemCount = listView.getLastVisiblePosition() - listView.getFirstVisiblePosition();

                                // Example: 100 rows are appended, the total is now 200, and 8 rows
                                // are visible. Since 100 > 8, the list selects row 100, the first
                                // new row. With 3 new rows the total is 103 and 3 ≤ 8, so it
                                // selects the last row, 102.
                                if (length > visibleItemCount) {
                                    listView.setSelection(adapter.getCount() - length);
                                } else {
                                    listView.setSelection(adapter.getCount() - 1);
                                }

                            }
                        });
                    }else{
                        // An empty page ends with finishLoading(2) and jumps to the last row; the
                        // page counter stays where onLoadMore left it.
                        refreshLayout.finishLoading(2);
                        listView.setSelection(adapter.getCount()-1);
                    }
                }
            }

            @Override
            public void onFailure(String code, MetadataBean meta, String message) {
                // Every failure ends the refresh with finishLoading(1) before any toast.
                refreshLayout.finishLoading(1);
                // Rolls back only if the counter still equals the page this request asked for.
                // Example: load-more raises the counter to 2 and the request fails, so it goes
                // back to 1. If a refresh has reset it to 1 in the meantime, 1 ≠ 2 and nothing
                // changes.
                if(isLoadMore&&RecycleActivity.this.page==page){
                    RecycleActivity.this.page--;
                }
                // A 402 sends the user to login. The toast after this block runs for every
                // failure, including 402.
                if (code.equals("402")) {
                    ToastUtils.showShortToast(message);
                    UserSession.startLoginActivity(RecycleActivity.this);
                }
                ToastUtils.showShortToast(message);
            }
        }));

    }

    /**
     * 恢复回收站文件
     */
    private void restoreFile(final FileItem file){
        // The request path is the recycle folder plus the item's name, while fullPath is the
        // item's key as returned by the list request.
        String path= "root/recycle/"+file.getName();
        String fullPath=file.getKey();

        ApiManager.getInstance().recoverFromRecycle(path, fullPath, "2", new JsonCallback(new ApiCallback() {

            @Override
            public void onRequestStart(Request request, int id) {
                // The progress dialog shown here is dismissed first in both onSuccess and
                // onFailure.
                showProgressDialog();
            }

            @Override
            public void onSuccess(String data, MetadataBean meta, String message) {
                dismissProgressDialog();
                ToastUtils.showSuccessToast(getString(R.string.recovery_success));//显示恢复成功
                adapter.remove(file);
            }

            @Override
            public void onFailure(String code, MetadataBean meta, String message) {
                dismissProgressDialog();
                // An empty code shows the message, and 402 forces login. Any other code is read as
                // JSON, and its responseCode 407 gets a full-storage toast in place of the server
                // message.
                if(TextUtils.isEmpty(code)){
                    ToastUtils.showShortToast(message);
                }else{
                    if(code.equals("402")){
                        ToastUtils.showShortToast(message);
                        UserSession.startLoginActivity(RecycleActivity.this);
                    }else{
                        String responseCode=JsonUtils2.getJsonString("responseCode", code);
                        if(responseCode.equals("407")){
                            ToastUtils.showShortToast("当前云盘的容量已满");
                        }else{
                            ToastUtils.showShortToast(message);
                        }
                    }
                }
            }
        }));
    }

    /**
     * 清空回收站
     */
    private void clearRecycleBin(){
        // Clears the whole recycle path in a single request instead of deleting items one by one.
        ApiManager.getInstance().cleanRecycleBin(CloudPaths.getRecyclePath(), new JsonCallback(new ApiCallback() {

            @Override
            public void onRequestStart(Request request, int id) {
                showProgressDialog();
            }

            @Override
            public void onSuccess(String data, MetadataBean meta, String message) {
                dismissProgressDialog();
                // The adapter list is emptied and redrawn only after the server confirms.
                adapter.clear();//清空列表
                adapter.notifyDataSetChanged();
                ToastUtils.showSuccessToast(getString(R.string.clear_success));
            }

            @Override
            public void onFailure(String code, MetadataBean meta, String message) {
                dismissProgressDialog();
                if(code.equals("402")){
                    ToastUtils.showShortToast(message);
                    UserSession.startLoginActivity(RecycleActivity.this);
                }
                ToastUtils.showShortToast(message);
            }
        }));
    }

    /**
     * 在文件夹点击更多条目
     */
    @Override
    public void onArrowClick(Object data, int position,int containerId) {

        // Arrow clicks from this adapter are cast to FileItem; any other data type would throw
        // here.
        FileItem file=(FileItem)data;
        showOptionDialog(file);
    }

    /**
     * 显示底部恢复和彻底删除的选项
     */
    private void showOptionDialog(final FileItem file){
        // Stored in a field so that the shared onClick can dismiss it from tv_cancel. Each arrow
        // tap builds a new dialog and replaces the reference.
        optionDialog = new Dialog(context, R.style.my_dialog);

        // 填充对话框的布局
        LayoutInflater inflater = LayoutInflater.from(context);
        View inflate = inflater.inflate(R.layout.dialog_head_image, null);
        TextView tv1 =(TextView) inflate.findViewById(R.id.tv1);
        tv1.setText(getString(R.string.recovery_file));
        TextView tv2 = (TextView) inflate.findViewById(R.id.tv2);
        tv2.setText(getString(R.string.delete_completely));
        View tv_cancel = inflate.findViewById(R.id.tv_cancel);
        tv_cancel.setOnClickListener(this);
        // Starts the restore request, then closes the sheet at once; the progress dialog from
        // restoreFile takes over.
        tv1.setOnClickListener(new View.OnClickListener(){

            @Override
            public void onClick(View v){
                restoreFile(file);
                optionDialog.dismiss();
            }
        });
        tv2.setOnClickListener(new View.OnClickListener(){

            @Override
            public void onClick(View v){
                // Same null-mime guard as the swipe menu, for the same reason.
                if(file==null||file.getMime()==null){
                    ToastUtils.showShortToast("删除失败");
                    optionDialog.dismiss();
                    return;
                }
                showDeleteConfirmDialog(file);
                optionDialog.dismiss();
            }
        });
        Window dialogWindow = optionDialog.getWindow();
        assert dialogWindow != null;
        // Gravity and animation are set on the window so the sheet slides in at the bottom of the
        // screen.
        dialogWindow.setGravity(Gravity.BOTTOM);
        dialogWindow.setWindowAnimations(R.style.mypopwindow_anim_style);   //添加动画
        // 将布局设置给Dialog
        optionDialog.setContentView(inflate);
        // 获得窗体的属性
        WindowManager.LayoutParams lp = optionDialog.getWindow().getAttributes();
        // Width equals the full screen width in pixels, so the sheet spans edge to edge.
        lp.width = context.getResources().getDisplayMetrics().widthPixels; // 宽度
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        optionDialog.getWindow().setAttributes(lp);
        optionDialog.setCanceledOnTouchOutside(true);
        optionDialog.show();//显示
    }

    /**
     * 清除对话框
     */
    private void showClearDialog() {
        // 填充对话框的布局
        LayoutInflater inflater = LayoutInflater.from(context);
        // Unlike the option dialog, this one is kept in a local variable, and both of its buttons
        // dismiss it themselves.
        View inflate = inflater.inflate(R.layout.dialog_clear, null);

        // 初始化控件
        final Dialog dialog=new Dialog(this, R.style.my_dialog);
        dialog.setContentView(inflate);

        TextView tvCancel = (TextView) inflate.findViewById(R.id.dialog_cancel_tv);
        TextView tvSure = (TextView) inflate.findViewById(R.id.dialog_ok_tv);
        tvCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        tvSure.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The clear request is sent first, then the dialog closes; the result is reported
                // through toasts.
                clearRecycleBin();
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    /**
     * Example: 100 dp at density 2.0 gives 200.0 px, and the cast then truncates any fraction.
     */
    private int dpToPx(int dp) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
                dp, getResources().getDisplayMetrics());
    }

    /**
     * 显示删除确认对话框
     */
    private void showDeleteConfirmDialog(final FileItem file) {
        // 填充对话框的布局
        LayoutInflater inflater = LayoutInflater.from(context);
        View inflate = inflater.inflate(R.layout.dialog_confirm, null);

        // 初始化控件
        AlertDialog createDeleteDialog=new AlertDialog.Builder(this)
                .setView(inflate).show();
        TextView dialogTitle=(TextView)inflate.findViewById(R.id.dialog_title);
        dialogTitle.setText("彻底删除后无法恢复，确认是否删除？");
        TextView tvCancel = (TextView) inflate.findViewById(R.id.dialog_cancel_tv);
        TextView tvSure = (TextView) inflate.findViewById(R.id.dialog_ok_tv);

        // Both final copies refer to the same dialog so that the two anonymous listeners can reach
        // it.
        final AlertDialog finalDeleteDialog = createDeleteDialog;
        tvCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finalDeleteDialog.dismiss();
            }
        });
        final AlertDialog finalCreateDeleteDialog = createDeleteDialog;
        tvSure.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Items whose mime is the empty string go to deleteFloder, and all others go to
                // deleteFile; a null mime is stopped by the callers' guards.
                if(file.getMime().equals("")){//删除文件夹
                    deleteFloder(file);
                }else{
                    deleteFile(file);
                }
                finalCreateDeleteDialog.dismiss();
            }
        });
    }

    /**
     * 删除回收站文件
     */
    public void deleteFile(final FileItem file){
        // The path and key are built the same way as in restoreFile.
        String path="root/recycle/"+file.getName();
        String fullPath=file.getKey();
        ApiManager.getInstance().deleteFile(path, fullPath, new JsonCallback(new ApiCallback() {

            @Override
            public void onRequestStart(Request request, int id) {
                showProgressTextDialog("删除中");
            }

            @Override
            public void onSuccess(String data, MetadataBean meta, String message) {
                dismissTextProgressDialog();
                ToastUtils.showShortToast(message);
                // On success the row is dropped from the adapter, and the server's message is
                // shown as the toast.
                adapter.remove(file);//从列表中移除该文件
            }

            @Override
            public void onFailure(String code, MetadataBean meta, String message) {
                dismissTextProgressDialog();
                if(code.equals("402")){
                    ToastUtils.showShortToast(message);
                    UserSession.startLoginActivity(RecycleActivity.this);
                }
                ToastUtils.showShortToast(message);
            }
        }));
    }


    /**
     * 彻底删除文件夹
     */
    public void deleteFloder(final FileItem file){
        // Built the same way as in deleteFile; only the ApiManager call differs.
        String path="root/recycle/"+file.getName();
        String fullPath=file.getKey();
        // Folder deletion goes through deleteFolder rather than deleteFile.
        ApiManager.getInstance().deleteFolder(path, fullPath, new JsonCallback(new ApiCallback() {

            @Override
            public void onRequestStart(Request request, int id) {
                showProgressTextDialog("删除中");
            }

            @Override
            public void onSuccess(String data, MetadataBean meta, String message) {
                dismissTextProgressDialog();
                ToastUtils.showShortToast(message);
                adapter.remove(file);//从列表中移除该文件夹
            }

            @Override
            public void onFailure(String code, MetadataBean meta, String message) {
                dismissTextProgressDialog();
                if(code.equals("402")){
                    ToastUtils.showShortToast(message);
                    UserSession.startLoginActivity(RecycleActivity.this);
                }
                ToastUtils.showShortToast(message);
            }
        }));
    }
}
