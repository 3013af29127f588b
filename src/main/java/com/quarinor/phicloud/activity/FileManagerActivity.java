/*
 * Lets the user pick local files and queues them for upload into a remote folder whose path and
 * key come from the intent. In file mode it starts from a list of storage roots and browses into
 * directories, and currentPath holds the directory shown, with empty or null meaning the root
 * list. In music or video mode it shows a flat media list from FileScanner. Directory loads, the
 * empty-selection toast and the upload result all pass through the handler, while the upload items
 * are queued on a worker thread. The order chosen in the sort dialog is kept in sortOrder and
 * applied to the root or media list and to each scanned directory.
 */
package com.quarinor.phicloud.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.quarinor.phicloud.R;
import com.quarinor.phicloud.adapter.FileManagerAdapter;
import com.quarinor.phicloud.backup.FileOperateAction;
import com.quarinor.phicloud.base.BaseActivity;
import com.quarinor.phicloud.bean.FileBean;
import com.quarinor.phicloud.media.FileNameComparator;
import com.quarinor.phicloud.media.FileScanner;
import com.quarinor.phicloud.util.AppConstants;
import com.quarinor.phicloud.util.FileUtils;
import com.quarinor.phicloud.util.ToastUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class FileManagerActivity extends BaseActivity implements AdapterView.OnItemClickListener, FileManagerAdapter.OnCheckBoxCheckListener {

    /**
     * Values of the "type" intent extra; TYPE_FILE is the default and the only mode that allows
     * browsing into folders.
     */
    public static final int TYPE_FILE = 0;
    public static final int TYPE_VIDEO = 1;
    public static final int TYPE_MUSIC = 2;
    /**
     * what codes for the handler: empty selection, show the reading dialog, queuing finished, and
     * load the directory named in obj.
     */
    private static final int MSG_NO_SELECTION = 0;
    private static final int MSG_SHOW_PROGRESS = 1;
    private static final int MSG_UPLOAD_DONE = 2;
    private static final int MSG_LOAD_DIRECTORY = 3;
    /**
     * Starts as tabType3, which bindSortOptions shows as name ascending; tabType1 and tabType2 are
     * time ascending and descending, tabType4 is name descending.
     */
    private String sortOrder = AppConstants.tabType3;
    private TextView pathView;
    private FileManagerAdapter fileAdapter;
    /**
     * The root entries or the media list; backAction puts it back into the adapter when the user
     * leaves a storage root.
     */
    private List<FileBean> fileList;
    /**
     * The two states of the title's right-hand toggle: 0 offers "select all" and 1 offers
     * "cancel".
     */
    private int selectAllState = 0;
    private int cancelSelectState = 1;
    private ListView fileListView;
    private LinearLayout bottomLayout;
    private TextView uploadView;
    /**
     * Set by onItemClick and backAction; it may name a file, because onItemClick stores the
     * clicked path before it checks its type.
     */
    private String currentPath;
    private String internalRoot;
    private String externalRoot;
    private int sourceType;
    private Dialog sortDialog;
    /**
     * Passed unchanged to each upload item queued from the bottom bar.
     */
    private String remoteFolderPath;
    private String remoteFolderKey;
    /**
     * Created without a Looper while the activity is built, so it binds to the main thread; the
     * worker thread posts here so that dialogs and finish() run on the UI thread.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message message) {
            super.handleMessage(message);

            switch (message.what) {
                case MSG_NO_SELECTION:
                    dismissProgressDialog();
                    ToastUtils.showShortToast("请选择文件");
                    break;
                case MSG_SHOW_PROGRESS:
                    showProgressTextDialog("读取中");
                    break;
                case MSG_UPLOAD_DONE:
                    dismissTextProgressDialog();
                    Intent intent = new Intent();
                    setResult(Activity.RESULT_OK, intent);
                    finish();
                    break;
                case MSG_LOAD_DIRECTORY:
                    String dirPath = (String) message.obj;
                    // The directory is scanned on the main thread when this message arrives, then
                    // shown with the storage label in place of its root path.
                    List<FileBean> details = scanDirectory(dirPath);
                    customTitle.rightLayout.setVisibility(View.VISIBLE);
                    pathView.setText("手机/" + formatPath(dirPath));
                    setTitleRightListener(selectAllState);
                    fileAdapter.setFiles(details);
                    // Scrolls back to the first row so a new directory is not shown at the
                    // previous scroll offset.
                    if (details.size() > 0) {
                        fileListView.setSelection(0);
                    }
                    break;
            }
        }

    };

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_choose_def_path);
        sourceType = getIntent().getIntExtra("type", TYPE_FILE);
        remoteFolderPath = getIntent().getStringExtra("remote_folder_path");
        remoteFolderKey = getIntent().getStringExtra("remote_folder_key");
        initViews();
        initData();
    }

    private void initViews() {
        customTitle.setCenterText(getString(R.string.choose_file));
        customTitle.setLeftImag(R.drawable.back);
        customTitle.setRightImag2(R.drawable.ic_sort);
        customTitle.rightImage.setVisibility(View.GONE);
        customTitle.leftImage.setOnClickListener(FileManagerActivity.this);
        customTitle.rightImage.setOnClickListener(FileManagerActivity.this);
        customTitle.rightLayout.setVisibility(View.GONE);
        customTitle.rightText2.setTextColor(getResources().getColor(R.color.white));

        fileListView = (ListView) findViewById(R.id.lv_list);
        pathView = (TextView) findViewById(R.id.tv_path);
        bottomLayout = (LinearLayout) findViewById(R.id.rl_bottom);
        uploadView = (TextView) findViewById(R.id.tv_upload);
        bottomLayout.setBackgroundColor(getResources().getColor(R.color.transfer_radio_btn_normal));
        bottomLayout.setVisibility(View.VISIBLE);
        bottomLayout.setClickable(true);
        bottomLayout.setOnClickListener(FileManagerActivity.this);

        fileListView.setOnItemClickListener(FileManagerActivity.this);
    }

    private void initData() {
        // A storage root that comes back empty gets no entry, so the root list can hold zero, one
        // or two rows.
        internalRoot = FileUtils.getStoragePath(this, false);
        externalRoot = FileUtils.getStoragePath(this, true);

        fileList = new ArrayList<>();
        if (sourceType == TYPE_FILE) {
            if (!TextUtils.isEmpty(internalRoot)) {
                fileList.add(new FileBean(internalRoot, getString(R.string.internal_storage), "", 0L));
            }
            if (!TextUtils.isEmpty(externalRoot)) {
                fileList.add(new FileBean(externalRoot, getString(R.string.externel_storage), "", 0L));
            }
            pathView.setText("手机/");
            customTitle.rightLayout.setVisibility(View.GONE);
        } else if (sourceType == TYPE_MUSIC) {
            pathView.setVisibility(View.GONE);
            fileList = FileScanner.queryAudioFiles(this);
            customTitle.rightLayout.setVisibility(View.VISIBLE);
        } else if (sourceType == TYPE_VIDEO) {
            pathView.setVisibility(View.GONE);
            fileList = FileScanner.queryVideoFiles(this);
            customTitle.rightLayout.setVisibility(View.VISIBLE);
        }
        setTitleRightListener(selectAllState);
        // The adapter must exist before sortCompare runs, because sortCompare calls
        // notifyDataSetChanged on it.
        fileAdapter = new FileManagerAdapter(this, fileList);
        sortCompare(sortOrder);
        fileAdapter.setListener(this);
        fileListView.setAdapter(fileAdapter);
    }

    @Override
    protected void onDestroy() {
        handler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.title_left_img) {
            backAction();
        } else if (id == R.id.title_right_text2) {
            fileAdapter.selectAll();
            customTitle.setRightText2(getString(R.string.cancel));
        } else if (id == R.id.title_right_img2) {
            showSortDialog();

        } else if (id == R.id.lt_time_asc) {
            // Each option re-sorts only when it differs from the current order; choosing the order
            // already in force leaves the dialog open.
            if (!sortOrder.equals(AppConstants.tabType1)) {
                sortOrder = AppConstants.tabType1;
                sortCompare(sortOrder);
                sortDialog.dismiss();
            }
        } else if (id == R.id.lt_letter_asc) {
            if (!sortOrder.equals(AppConstants.tabType3)) {
                sortDialog.dismiss();
                sortOrder = AppConstants.tabType3;
                sortCompare(sortOrder);
            }
        } else if (id == R.id.lt_time_desc) {

            if (!sortOrder.equals(AppConstants.tabType2)) {
                sortDialog.dismiss();
                sortOrder = AppConstants.tabType2;
                sortCompare(sortOrder);
            }

        } else if (id == R.id.lt_letter_desc) {
            if (!sortOrder.equals(AppConstants.tabType4)) {
                sortDialog.dismiss();
                sortOrder = AppConstants.tabType4;
                sortCompare(sortOrder);
            }
        } else if (id == R.id.rl_bottom) {
            // The selected files are queued off the main thread, and the handler switches back for
            // the toast, the progress dialog and finish.
            new Thread(new Runnable() {
                @Override
                public void run() {
                    ArrayList<FileBean> list = fileAdapter.getSelectedFiles();
                    if (list.size() == 0) {
                        sendMessageWhat(MSG_NO_SELECTION);
                    } else {
                        sendMessageWhat(MSG_SHOW_PROGRESS);
                        for (int i = 0; i < list.size(); i++) {
                            // Each selected file is queued with the remote key, its local path,
                            // the remote folder path and its mime type, in list order.
                            FileOperateAction.getInstance(context).insertUploadItem(remoteFolderKey, list.get(i).getDir(), remoteFolderPath, list.get(i).getMime());
                        }
                        sendMessageWhat(MSG_UPLOAD_DONE);
                    }
                }
            }).start();
        }
    }

    /**
     * 设置全选 取消
     */
    public void setTitleRightListener(int state) {
        // Each click swaps the label and installs the opposite listener, so the title alternates
        // between selecting and clearing all rows.
        if (state == selectAllState) {
            customTitle.setRightText2(getString(R.string.select_all));
            customTitle.rightText2.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    fileAdapter.selectAll();
                    customTitle.setRightText2(getString(R.string.cancel));
                    setTitleRightListener(cancelSelectState);
                }
            });
        } else if (state == cancelSelectState) {
            customTitle.setRightText2(getString(R.string.cancel));
            customTitle.rightText2.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    fileAdapter.deselectAll();
                    customTitle.setRightText2(getString(R.string.select_all));
                    setTitleRightListener(selectAllState);
                }
            });
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

        // Only file mode reacts to taps, and a tap on a plain file only logs it; a directory is
        // loaded 300 ms later through the handler.
        if (sourceType == TYPE_FILE) {
            currentPath = fileAdapter.getFile(position).getDir();
            Log.i("fcr", "adapter.getItem(position).getDir()" + formatPath(currentPath));
            File check = new File(currentPath);
            if (check.isFile()) {
                Log.i("fcr", "不是目录");
            } else {
                Message msg = new Message();
                msg.what = MSG_LOAD_DIRECTORY;
                msg.obj = currentPath;
                handler.sendMessageDelayed(msg, 300);
            }
        }
    }


    /**
     * Builds the listing for one directory: subfolders first, then files, each group sorted by
     * sortOrder. Names starting with "." and entries whose length() is 0 are skipped. A hidden
     * folder falls into the else branch and is dropped by the name check there. A missing
     * directory or a null listing gives an empty list.
     */
    private List<FileBean> scanDirectory(String directoryName) {
        List<FileBean> children = new ArrayList<FileBean>();
        List<FileBean> files = new ArrayList<FileBean>();
        List<FileBean> fileAll = new ArrayList<FileBean>();
        File dir = new File(directoryName);
        if (dir.exists()) {
            File[] listFiles = dir.listFiles();
            if (listFiles != null) {
                for (File file : listFiles) {
                    if (file.isDirectory() && !file.getName().startsWith(".")) {
                        if (file.length() != 0) {
                            children.add(new FileBean(file.getAbsolutePath(), file.getName(), "", file.length()));
                        }
                    } else {
                        if (!file.getName().startsWith(".")) {
                            String mime = "";
                            // Names ending in 3gpp take their mime type from the name; every other
                            // file goes through getMimeTypeOrDefault.
                            if (file.getName().endsWith("3gpp")) {
                                mime = FileUtils.getMimeTypeFromName(file.getName());
                            } else {
                                mime = FileUtils.getMimeTypeOrDefault(file);
                            }
                            if (file.length() != 0) {
                                files.add(new FileBean(file.getAbsolutePath(), file.getName(), mime, file.length()));
                            }
                        }
                    }
                }
                // Sorting the two groups apart keeps every folder above every file whatever order
                // is chosen.
                sortCompare(sortOrder, children);
                sortCompare(sortOrder, files);
                fileAll.addAll(children);
                fileAll.addAll(files);
            }
        }
        return fileAll;
    }

    @Override
    public void onBackPressed() {
        backAction();
    }

    /**
     * currentPath is null until a folder is opened and is reset to "" on the way back, so both
     * count as the root list.
     */
    private boolean isAtRoot() {
        return TextUtils.isEmpty(currentPath);
    }

    /**
     * Replaces the storage root with its label and adds a slash: if internalRoot were
     * /storage/emulated/0, then /storage/emulated/0/DCIM would show as the internal-storage label
     * followed by /DCIM/. An empty path is returned as is.
     */
    private String formatPath(String path) {
        if (!TextUtils.isEmpty(path)) {
            if (path.startsWith(internalRoot)) {
                path = path.replace(internalRoot, getString(R.string.internal_storage));
            } else {
                path = path.replace(externalRoot, getString(R.string.externel_storage));
            }
            return path + "/";
        } else {
            return path;
        }
    }

    /**
     * From the root list the screen closes; from a storage root the saved root list comes back and
     * currentPath is cleared; deeper down the parent folder is rescanned and shown.
     */
    public void backAction() {
        if (isAtRoot()) {
            super.onBackPressed();
        } else {
            if (currentPath.equals(internalRoot) || currentPath.equals(externalRoot)) {
                fileAdapter.setFiles(fileList);
                currentPath = "";
                pathView.setText("手机/" + formatPath(currentPath));
                customTitle.rightLayout.setVisibility(View.GONE);
            } else {
                File file = new File(currentPath);
                String path = file.getParent();
                currentPath = file.getParent();
                fileAdapter.setFiles(scanDirectory(path));
                pathView.setText("手机/" + formatPath(currentPath));
            }
        }
    }

    @Override
    public void checkBoxCheck() {
        updateUI();
    }

    /**
     * With no selection the bar shows the plain label and the toggle resets to "select all"; with
     * three files selected the label becomes "上传(3)".
     */
    public void updateUI() {
        if (null != fileAdapter) {
            if (fileAdapter.getSelectedFiles().size() == 0) {
                bottomLayout.setBackgroundColor(getResources().getColor(R.color.transfer_radio_btn_normal));
                uploadView.setText("上传");
                setTitleRightListener(selectAllState);
            } else {
                bottomLayout.setBackgroundColor(getResources().getColor(R.color.transfer_radio_btn_checked));
                uploadView.setText("上传(" + fileAdapter.getSelectedFiles().size() + ")");
            }
        }
    }

    /**
     * Sends an empty message with only a what code, processed on the handler's main thread.
     */
    private void sendMessageWhat(int what) {
        Message msg = new Message();
        msg.what = what;
        handler.sendMessage(msg);
    }

    /**
     * The sort sheet opens at the bottom, as wide as the screen and as tall as its content, and a
     * touch outside closes it.
     */
    private void showSortDialog() {
        sortDialog = new Dialog(context, R.style.my_dialog);
        LayoutInflater inflater = LayoutInflater.from(context);
        View view = inflater.inflate(R.layout.dialog_wx_sort, null);
        bindSortOptions(view);

        Window dialogWindow = sortDialog.getWindow();
        dialogWindow.setGravity(Gravity.BOTTOM);
        dialogWindow.setWindowAnimations(R.style.mypopwindow_anim_style);
        sortDialog.setContentView(view);

        WindowManager.LayoutParams lp = sortDialog.getWindow().getAttributes();
        lp.width = context.getResources().getDisplayMetrics().widthPixels;
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        sortDialog.getWindow().setAttributes(lp);

        sortDialog.setCanceledOnTouchOutside(true);
        sortDialog.show();
    }

    /**
     * The four sort rows share this activity's onClick, and only the row matching sortOrder gets
     * its selected icon and selected state.
     */
    private void bindSortOptions(View inflate) {
        inflate.findViewById(R.id.lt_time_asc).setOnClickListener(this);
        inflate.findViewById(R.id.lt_time_desc).setOnClickListener(this);
        inflate.findViewById(R.id.lt_letter_asc).setOnClickListener(this);
        inflate.findViewById(R.id.lt_letter_desc).setOnClickListener(this);
        inflate.findViewById(R.id.tv_cancel).setOnClickListener(this);


        //升降序显示
        TextView tv_time_asc = (TextView) inflate.findViewById(R.id.tv_time_asc);
        TextView tv_time_desc = (TextView) inflate.findViewById(R.id.tv_time_desc);
        TextView tv_letter_asc = (TextView) inflate.findViewById(R.id.tv_letter_asc);
        TextView tv_letter_desc = (TextView) inflate.findViewById(R.id.tv_letter_desc);
        ImageView img_time_asc = (ImageView) inflate.findViewById(R.id.img_time_asc);
        ImageView img_time_desc = (ImageView) inflate.findViewById(R.id.img_time_desc);
        ImageView img_letter_asc = (ImageView) inflate.findViewById(R.id.img_letter_asc);
        ImageView img_letter_desc = (ImageView) inflate.findViewById(R.id.img_letter_desc);
        if (sortOrder.equals(AppConstants.tabType1)) {
            img_time_asc.setImageResource(R.drawable.ic_sort_time_asc_selected);
            img_time_desc.setImageResource(R.drawable.ic_sort_time_desc_unselected);
            img_letter_asc.setImageResource(R.drawable.ic_sort_letter_asc_unselected);
            img_letter_desc.setImageResource(R.drawable.ic_sort_letter_desc_unselected);
            tv_time_asc.setSelected(true);
            tv_time_desc.setSelected(false);
            tv_letter_asc.setSelected(false);
            tv_letter_desc.setSelected(false);
        } else if (sortOrder.equals(AppConstants.tabType2)) {
            img_time_asc.setImageResource(R.drawable.ic_sort_time_asc_unselected);
            img_time_desc.setImageResource(R.drawable.ic_sort_time_desc_selected);
            img_letter_asc.setImageResource(R.drawable.ic_sort_letter_asc_unselected);
            img_letter_desc.setImageResource(R.drawable.ic_sort_letter_desc_unselected);
            tv_time_asc.setSelected(false);
            tv_time_desc.setSelected(true);
            tv_letter_asc.setSelected(false);
            tv_letter_desc.setSelected(false);
        } else if (sortOrder.equals(AppConstants.tabType3)) {
            img_time_asc.setImageResource(R.drawable.ic_sort_time_asc_unselected);
            img_time_desc.setImageResource(R.drawable.ic_sort_time_desc_unselected);
            img_letter_asc.setImageResource(R.drawable.ic_sort_letter_asc_selected);
            img_letter_desc.setImageResource(R.drawable.ic_sort_letter_desc_unselected);
            tv_time_asc.setSelected(false);
            tv_time_desc.setSelected(false);
            tv_letter_asc.setSelected(true);
            tv_letter_desc.setSelected(false);
        } else {
            img_time_asc.setImageResource(R.drawable.ic_sort_time_asc_unselected);
            img_time_desc.setImageResource(R.drawable.ic_sort_time_desc_unselected);
            img_letter_asc.setImageResource(R.drawable.ic_sort_letter_asc_unselected);
            img_letter_desc.setImageResource(R.drawable.ic_sort_letter_desc_selected);
            tv_time_asc.setSelected(false);
            tv_time_desc.setSelected(false);
            tv_letter_asc.setSelected(false);
            tv_letter_desc.setSelected(true);
        }
    }

    /**
     * Sorts the given list in place and refreshes the adapter; scanDirectory uses it on its two
     * groups before they reach the adapter.
     */
    public void sortCompare(String type, List<FileBean> data) {
        List<FileBean> dataList = data;
        Log.i("fcr", "adapter getDataList :::" + dataList.size() + type);
        Collections.sort(dataList, new FileNameComparator(type));
        fileAdapter.notifyDataSetChanged();
    }

    /**
     * Re-sorts the root or media list, and when a folder is open also rescans it with the new
     * sortOrder, using the parent when currentPath names a file.
     */
    public void sortCompare(String type) {
        List<FileBean> dataList = fileList;
        Log.i("fcr", "adapter getDataList :::" + dataList.size() + type);
        Collections.sort(dataList, new FileNameComparator(type));
        if (!isAtRoot()) {
            File shown = new File(currentPath);
            fileAdapter.setFiles(scanDirectory(shown.isFile() ? shown.getParent() : currentPath));
        }
        fileAdapter.notifyDataSetChanged();
    }
}
