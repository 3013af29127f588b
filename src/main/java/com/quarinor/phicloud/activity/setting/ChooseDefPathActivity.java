/*
 * Lets the user browse local folders and pick one as the download directory. The list starts with
 * the internal storage root as its only entry. Tapping an entry replaces the list with that
 * folder's visible subfolders, sorted by name, and makes it currentPath. Back walks up one level,
 * returns to the root list from a storage root, or closes the screen when currentPath is empty.
 * The title's confirm button saves the adapter's selected folder through AppSettings and closes
 * the screen.
 */
package com.quarinor.phicloud.activity.setting;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.quarinor.phicloud.R;
import com.quarinor.phicloud.adapter.FolderAdapter;
import com.quarinor.phicloud.base.BaseActivity;
import com.quarinor.phicloud.bean.FolderBean;
import com.quarinor.phicloud.util.AppSettings;
import com.quarinor.phicloud.util.FileUtils;
import com.quarinor.phicloud.util.ToastUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class ChooseDefPathActivity extends BaseActivity implements AdapterView.OnItemClickListener {

    private ListView listView;
    private TextView pathText;
    private FolderAdapter folderAdapter;
    /**
     * The root-level list, kept so back navigation from a storage root can restore it; the local
     * list of the same name in onItemClick does not replace it.
     */
    private List<FolderBean> folders;
    private String internalRootPath;
    private String externalRootPath;
    /**
     * 当前显示的目录。
     */
    private String currentPath;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_choose_def_path);
        initViews();
        loadDefaultPaths();
    }

    private void initViews() {
        customTitle.setCenterText(getString(R.string.choose_def_path));
        customTitle.setLeftImag(R.drawable.back);
        customTitle.setRightText2(getString(R.string.ok));
        customTitle.leftImage.setOnClickListener(this);
        customTitle.rightText2.setOnClickListener(this);
        listView = (ListView) findViewById(R.id.lv_list);
        pathText = (TextView) findViewById(R.id.tv_path);
        listView.setOnItemClickListener(this);
    }

    private void loadDefaultPaths() {
        internalRootPath = FileUtils.getStoragePath(this, false);
        // The external root is used only to match and format paths; only the internal root is
        // added as a list entry.
        externalRootPath = FileUtils.getStoragePath(this, true);
        folders = new ArrayList<>();

        // If the internal root is not found, the root list stays empty.
        if (!TextUtils.isEmpty(internalRootPath)) {
            folders.add(new FolderBean(internalRootPath,
                    getString(R.string.internal_storage)));
        }

        folderAdapter = new FolderAdapter(this, folders);
        listView.setAdapter(folderAdapter);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.title_left_img) {
            finish();
        } else if (id == R.id.title_right_text2) {
            saveSelectedPath();
        }
    }

    /**
     * 保存选择的路径。
     */
    private void saveSelectedPath() {
        // The selection comes from the adapter, not from currentPath, so opening a folder does not
        // by itself choose it.
        String path = folderAdapter.getSelectedDir();
        if (!TextUtils.isEmpty(path)) {
            AppSettings.setDownloadPath(path);
            ToastUtils.showShortToast("选择成功");
            finish();
        } else {
            ToastUtils.showShortToast("请选择文件保存路径");
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // This local list shadows the field, so the root list survives for onBackPressed.
        List<FolderBean> folders = listSubFolders(folderAdapter.
                getFolder(position).getDir());
        currentPath = folderAdapter.getFolder(position).getDir();
        pathText.setText(formatPathDisplay(currentPath));
        // sort
        Collections.sort(folders, new Comparator<FolderBean>() {
            int compareFolders(FolderBean dir1, FolderBean dir2) {
                return dir1.getName().compareTo(dir2.getName());
            }

            @Override
            public int compare(FolderBean object1,
                               FolderBean object2) {
                return compareFolders(object1, object2);
            }
        });
        folderAdapter.setFolders(folders);
    }

    /**
     * 列出当前目录的直接子目录。
     *
     * @param currentPath 当前目录
     * @return 子目录集合
     */
    private List<FolderBean> listSubFolders(String currentPath) {
        List<FolderBean> list = new ArrayList<>();
        File dir = new File(currentPath);
        if (dir.exists()) {
            File[] files = dir.listFiles();
            if (null != files) {
                for (File file : files) {
                    // Skips plain files and dot-prefixed hidden folders. A missing or unreadable
                    // directory gives an empty list, never null.
                    if (file.isDirectory() && !file.getName().startsWith(".")) {
                        FolderBean item = new FolderBean(file.getAbsolutePath(), file.getName());
                        list.add(item);
                    }
                }
            }
        }
        return list;
    }

    @Override
    public void onBackPressed() {
        // currentPath is null before the first tap, and that also counts as the root.
        if (isAtRootPath()) {
            super.onBackPressed();
        } else {
            // At a storage root, back does not move to that root's parent on disk. It restores the
            // saved root list and blanks currentPath, so the next back press closes the screen.
            if (currentPath.equals(internalRootPath)
                    || currentPath.equals(externalRootPath)) {
                folderAdapter.setFolders(folders);
                //界面置为空
                currentPath = "";
                pathText.setText(formatPathDisplay(currentPath));
                return;
            }
            // Example: "/storage/emulated/0/DCIM/Camera" moves to "/storage/emulated/0/DCIM". The
            // parent's subfolders are listed in listFiles order, without the name sort.
            File file = new File(currentPath);
            String parentPath = file.getParent();
            currentPath = file.getParent();
            folderAdapter.setFolders(listSubFolders(parentPath));
            pathText.setText(formatPathDisplay(currentPath));
        }
    }

    /**
     * 是否处于根目录。
     *
     * @return 是否处于根目录
     */
    private boolean isAtRootPath() {
        // 界面显示的是"内部存储/外部存储"
        return TextUtils.isEmpty(currentPath);
    }

    /**
     * 格式化路径显示样式。
     *
     * @param path 要格式化的路径
     * @return 格式化后路径
     */
    private String formatPathDisplay(String path) {
        // Example: with internal root "/storage/emulated/0", the path "/storage/emulated/0/DCIM"
        // becomes the internal storage label plus "/DCIM/". An empty path is returned unchanged,
        // so the label clears.
        if (!TextUtils.isEmpty(path)) {
            if (path.startsWith(internalRootPath)) {
                path = path.replace(internalRootPath,
                        getString(R.string.internal_storage));
            } else {
                // Any path not under the internal root is treated as being under the external
                // root.
                path = path.replace(externalRootPath,
                        getString(R.string.externel_storage));
            }
            return path + "/";
        }
        return path;
    }

}
