/*
 * Shows three summary rows for stored WX files (images, videos and documents), each with a count
 * and latest modified time from WXFileItemManager. init starts LoadWXFilesTask, which clears the
 * download cache, keeps FileUtils.sequence as an extra image count, prunes missing files and
 * builds the rows off the main thread. onPostExecute then creates the adapter. Once the adapter
 * exists, the broadcast action from getActions rebuilds the rows. Row clicks open per-type
 * activities by position, so the row order in buildFileItems and the switch in onItemClick must
 * stay aligned.
 */
package com.quarinor.phicloud.fragment;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.quarinor.phicloud.R;
import com.quarinor.phicloud.adapter.WxFileAdapter2;
import com.quarinor.phicloud.activity.MobileBackupActivity;
import com.quarinor.phicloud.activity.MyLocalWxActivity;
import com.quarinor.phicloud.activity.MyLocalWxImageActivity;
import com.quarinor.phicloud.activity.SearchLocalWxActivity;
import com.quarinor.phicloud.activity.WXBackupSetting;
import com.quarinor.phicloud.base.BaseBroadcastFrag;
import com.quarinor.phicloud.bean.WXFileItem;
import com.quarinor.phicloud.db.WXFileItemManager;
import com.quarinor.phicloud.util.AppSettings;
import com.quarinor.phicloud.util.FileUtils;
import com.quarinor.phicloud.view.SearchEditText;
import com.quarinor.phicloud.view.pulltorefreshlayout.PullToRefreshLayout;
import com.quarinor.phicloud.view.pulltorefreshlayout.pullableview.PullableListView;

import java.util.ArrayList;

public class MyWXLocalFragment extends BaseBroadcastFrag {

    /**
     * Null until LoadWXFilesTask finishes, and the broadcast handler checks it before rebuilding.
     */
    private WxFileAdapter2 adapter;
    private PullableListView listView;
    /*本地微信文件列表 */
    private ArrayList<WXFileItem> wxFileList = new ArrayList<>();
    private PullToRefreshLayout refreshLayout;
    private RelativeLayout wxTipLayout;
    /**
     * Copied from FileUtils.sequence after cleanDownloadCache and added to the image row's count.
     */
    private int wxImageCount;
    private RelativeLayout autoSettingLayout;
    private ImageView lockImage;
    private SearchEditText searchEditText;
    private TextView openStatusText;

    @Override
    protected String[] getActions() {
        return new String[]{
                "update_wx_db_action"};
    }

    @Override
    public void onBroadcastReceived(Context context, Intent intent) {
        switch (intent.getAction()) {
            case "update_wx_db_action":
                // Before the first load finishes there is no adapter, so the broadcast is ignored;
                // after that, the rows are rebuilt and pushed to the adapter.
                if (adapter != null) {
                    buildFileItems();
                    adapter.setItems(wxFileList);
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void init() {
        try {
            // THREAD_POOL_EXECUTOR lets the task run in parallel, not queued behind other
            // AsyncTasks on the serial default executor.
            new LoadWXFilesTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    @Override
    @Nullable
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = LayoutInflater.from(context).inflate(R.layout.fragment_my_local_wx, null);
        listView = (PullableListView) view.findViewById(R.id.myfile_listView);
        refreshLayout = (PullToRefreshLayout) view.findViewById(R.id.refresh_layout);
        wxTipLayout = (RelativeLayout) view.findViewById(R.id.rl_wxtip);
        lockImage = (ImageView) view.findViewById(R.id.img_lock);
        searchEditText = (SearchEditText) view.findViewById(R.id.et_serch);
        openStatusText = (TextView) view.findViewById(R.id.tV_wx_open);
        autoSettingLayout = (RelativeLayout) view.findViewById(R.id.rl_auto_setting);
        // The list is static, with neither pull-down nor pull-up enabled.
        listView.setEnablePullDown(false);
        listView.setEnablePullUp(false);
        // No adapter is set here; LoadWXFilesTask attaches one when it completes.
        listView.setOnItemClickListener(this);
        wxTipLayout.setOnClickListener(this);
        searchEditText.setOnClickListener(this);
        autoSettingLayout.setOnClickListener(this);
        return view;
    }

    private void buildFileItems(){
        // Clears and refills wxFileList, always in the order image, video, other, matching
        // onItemClick positions 0, 1 and 2.
        wxFileList.clear();
        WXFileItem imageFileItem = new WXFileItem();
        WXFileItemManager.getInstance().deleteMissingFiles();
        imageFileItem.setName("图片");
        imageFileItem.setMTime(WXFileItemManager.getInstance().getLatestModifiedTime("image"));
        // int + int + "" sums before converting to a string, so 12 image rows plus wxImageCount 3
        // give "15".
        imageFileItem.setSize(WXFileItemManager.getInstance().queryByMime("image").size() + wxImageCount + "");

        WXFileItem videoFileItem = new WXFileItem();
        videoFileItem.setName("视频");
        videoFileItem.setMTime(WXFileItemManager.getInstance().getLatestModifiedTime("video"));
        videoFileItem.setSize(WXFileItemManager.getInstance().queryByMime("video").size() + "");

        WXFileItem fileFileItem = new WXFileItem();
        fileFileItem.setName("文档");
        fileFileItem.setMTime(WXFileItemManager.getInstance().getLatestModifiedTime("other"));
        fileFileItem.setSize(WXFileItemManager.getInstance().queryByMime("other").size() + "");

        wxFileList.add(imageFileItem);
        wxFileList.add(videoFileItem);
        wxFileList.add(fileFileItem);
    }

    @Override
    public void onStop() {
        if (refreshLayout != null) {
            // The null check covers a stop that comes before the view was created.
            refreshLayout.release();
        }
        super.onStop();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position,
                            long id) {
        // Position 0 opens the image activity; 1 and 2 open the shared list activity with type
        // video or other.
        switch (position) {
            case 0:
                startActivity(new Intent(getActivity(), MyLocalWxImageActivity.class).putExtra("type", "image"));
                break;
            case 1:
                startActivity(new Intent(getActivity(), MyLocalWxActivity.class).putExtra("type", "video"));
                break;
            case 2:
                startActivity(new Intent(getActivity(), MyLocalWxActivity.class).putExtra("type", "other"));
                break;
            default:
                break;
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // The tip banner and the auto-setting row both open the backup screen with type wx.
        if (id == R.id.rl_wxtip || id == R.id.rl_auto_setting) {
            startActivity(new Intent(context, MobileBackupActivity.class)
                    .putExtra("type", "wx"));
        } else if (id == R.id.et_serch) {
            Intent intent = new Intent();
            intent.setClass(context, SearchLocalWxActivity.class);
            startActivity(intent);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * Confirm opens WXBackupSetting; cancel only dismisses.
     */
    private void showBackupDialog() {
        View view = LayoutInflater.from(context).inflate(R.layout.dialog_clear, null);
        final Dialog dialog = new Dialog(getActivity(), R.style.my_dialog);
        dialog.setContentView(view);
        TextView cancleView = (TextView) view.findViewById(R.id.dialog_cancel_tv);
        TextView okView = (TextView) view.findViewById(R.id.dialog_ok_tv);
        TextView titleView = (TextView) view.findViewById(R.id.dialog_title);
        titleView.setText(R.string.wx_dialog_tip);
        cancleView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        okView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                startActivity(new Intent(context, WXBackupSetting.class));
                dialog.dismiss();
            }

        });
        dialog.show();
    }

    private void updateWXStatus() {
        // Shows the open state when any one of the three auto-backup settings (files, photos or
        // videos) is on.
        if (AppSettings.isAutoWxFile() || AppSettings.isAutoWxPhoto()
                || AppSettings.isAutoWxVideo()) {
            openStatusText.setText(getString(R.string.wx_opened));
            lockImage.setImageResource(R.drawable.ic_green_lock);
            openStatusText.setTextColor(getResources().getColor(R.color.font_green1));
        } else {
            openStatusText.setText(getString(R.string.wx_not_open));
            lockImage.setImageResource(R.drawable.ic_red_lock);
            openStatusText.setTextColor(getResources().getColor(R.color.font_red1));
        }
    }

    class LoadWXFilesTask extends AsyncTask<String, Integer, Integer> {

        @Override
        protected Integer doInBackground(String... params) {
            FileUtils.cleanDownloadCache();
            // Read after cleanDownloadCache, so wxImageCount takes whatever FileUtils.sequence
            // holds once that call returns.
            wxImageCount = FileUtils.sequence;
            WXFileItemManager.getInstance().deleteMissingFiles();
            buildFileItems();
            // The result is unused, and onPostExecute ignores it.
            return null;
        }

        @Override
        protected void onPostExecute(Integer integer) {
            super.onPostExecute(integer);
            // Any failure while creating or attaching the adapter is printed, and the progress
            // dialog from onPreExecute is still dismissed.
            try {
                adapter = new WxFileAdapter2(getActivity(), wxFileList);
                listView.setAdapter(adapter);
            } catch (Exception e) {
                e.printStackTrace();
            }
            dismissProgressDialog();
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            showProgressDialog();
        }

    }
}
