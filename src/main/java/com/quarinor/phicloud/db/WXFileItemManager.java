/*
 * Keeps a greenDAO table of WXFileItem rows for local files and answers lookups by path, key,
 * name, mime type, backup status and parent folder. getInstance lazily creates the single instance
 * and binds the static DAO from the application's database session. If no session exists yet, it
 * first sets up the database for the current UserSession uid. releaseInstance clears both fields,
 * so the next getInstance rebinds to whatever session exists then. Only save, deleteById and
 * findByPath check for a released DAO; every other method needs getInstance to have run since the
 * last release.
 */
package com.quarinor.phicloud.db;

import android.util.Log;

import com.admin.greendaodemo.db.gen.WXFileItemDao;
import com.quarinor.phicloud.BasePhiboxApp;
import com.quarinor.phicloud.bean.WXFileItem;
import com.quarinor.phicloud.util.UserSession;

import java.io.File;
import java.util.Arrays;
import java.util.List;

public class WXFileItemManager {

    /**
     * Instance and DAO are static and are set and cleared together, so a non-null instance
     * normally means a bound DAO.
     */
    private static WXFileItemManager instance;
    private static WXFileItemDao wxFileItemDao;

    public static WXFileItemManager getInstance() {
        if (instance == null) {
            instance = new WXFileItemManager();
            // The DAO comes from the application's session, so the user database must be opened
            // before getWXFileItemDao can be reached.
            if (BasePhiboxApp.getApplication().getPhiboxDaoSession() == null) {
                BasePhiboxApp.getApplication()
                        .setupPhiboxUserDatabase(UserSession.getUid());
            }
            wxFileItemDao = BasePhiboxApp.getApplication().getPhiboxDaoSession()
                    .getWXFileItemDao();
        }
        return instance;
    }

    public static void releaseInstance() {
        if (instance != null) {
            instance = null;
            wxFileItemDao = null;
        }
    }

    /**
     * Insert-if-absent keyed on path: if a row with the same path exists, the new item is dropped
     * and the stored row is left unchanged, not updated.
     */
    public void save(WXFileItem wxItem) {
        if (wxFileItemDao != null) {
            WXFileItem item = findByPath(wxItem.getPath());
            if (item == null) {
                wxFileItemDao.insert(wxItem);
            }
        } else {
            Log.w("WXItemSQLDataManager", "wxFileItemDao is null");
        }
    }

    /**
     * Builds an unbacked row from the file on disk and hands it to save, so re-adding a known path
     * changes nothing. For example, /sdcard/a/b.jpg gets name b.jpg and bucket /sdcard/a, which is
     * the folder value that the path-list queries match. The size is stored as a decimal string.
     */
    public void addFile(File file, String mime) {
        WXFileItem customWxFileItem = new WXFileItem();
        String buckeyName = file.getParentFile().getAbsolutePath();
        customWxFileItem.setName(file.getName());
        customWxFileItem.setPath(file.getAbsolutePath());
        customWxFileItem.setBackupStatus(WXFileItem.STATUS_NO_BACKUP);
        customWxFileItem.setmTime(file.lastModified());
        customWxFileItem.setBunketName(buckeyName);
        customWxFileItem.setSize(file.length() + "");
        customWxFileItem.setMime(mime);
        save(customWxFileItem);
    }

    public void deleteById(long id) {
        if (wxFileItemDao != null) {
            wxFileItemDao.deleteByKey(id);
        }
    }

    /**
     * Resolves the path to its row id first, because deletion goes by primary key; an unknown path
     * is a no-op.
     */
    public void deleteByPath(String path) {
        WXFileItem item = findByPath(path);
        if (item != null) {
            deleteById(item.getId());
        }
    }

    public void update(WXFileItem wxItem) {
        wxFileItemDao.update(wxItem);
    }

    public List<WXFileItem> queryAll() {
        return wxFileItemDao.loadAll();
    }

    /**
     * The where text is passed straight to queryRaw as the clause after the DAO's own select, and
     * params bind to its ? placeholders in order.
     */
    public List<WXFileItem> queryBySql(String where, String... params) {
        return wxFileItemDao.queryRaw(where, params);
    }

    public List<WXFileItem> queryByMimeAndStatus(String mime, String status) {
        return wxFileItemDao.queryBuilder()
                .where(WXFileItemDao.Properties.Mime.eq(mime),
                        WXFileItemDao.Properties.BackupStatus.eq(status)).list();
    }

    public List<WXFileItem> queryByMimesAndStatus(List<String> mimes, String status) {
        return wxFileItemDao.queryBuilder()
                .where(WXFileItemDao.Properties.Mime.in(mimes),
                        WXFileItemDao.Properties.BackupStatus.eq(status)).list();
    }

    /**
     * Limits the query to one row and maps an empty result to null; when several rows match, which
     * one comes back is left to the database.
     */
    public WXFileItem findFirstByMimeAndStatus(String mime, String status) {
        List<WXFileItem> items = wxFileItemDao.queryBuilder()
                .where(WXFileItemDao.Properties.Mime.eq(mime),
                        WXFileItemDao.Properties.BackupStatus.eq(status)
                )
                .limit(1)
                .list();
        return items.size() == 0 ? null : items.get(0);
    }

    public WXFileItem findFirstByMimesAndStatus(List<String> mimes, String status) {
        List<WXFileItem> items = wxFileItemDao.queryBuilder()
                .where(WXFileItemDao.Properties.Mime.in(mimes),
                        WXFileItemDao.Properties.BackupStatus.eq(status)
                )
                .limit(1)
                .list();
        return items.size() == 0 ? null : items.get(0);
    }

    public WXFileItem findFirstImageByPathsAndStatus(String paths, String status) {
        // Drops the last character whenever any comma is present, so "/a,/b," becomes "/a,/b" and
        // splits into [/a, /b]; a single folder without a comma is used as is.
        if (paths.contains(",")) { //截取最后一个字符串
            paths = paths.substring(0, paths.length() - 1);
        }
        List<String> bucketNames = Arrays.asList(paths.split(","));
        List<WXFileItem> items = wxFileItemDao.queryBuilder()
                .where(WXFileItemDao.Properties.BackupStatus.eq(status),
                        WXFileItemDao.Properties.Mime.eq("image"),
                        WXFileItemDao.Properties.BunketName.in(bucketNames))
                .limit(1)
                .list();
        return items.size() == 0 ? null : items.get(0);
    }

    public List<WXFileItem> queryByMime(String mime) {
        List<WXFileItem> items = wxFileItemDao.queryBuilder()
                .where(WXFileItemDao.Properties.Mime.eq(mime)).list();
        Log.i("WXDebug", "size:" + items.size());
        return items;
    }

    /**
     * The keyword is wrapped in % on both sides, so it matches anywhere in the name.
     */
    public List<WXFileItem> queryByNameLike(String keyword) {
        List<WXFileItem> items = wxFileItemDao.queryBuilder()
                .where(WXFileItemDao.Properties.Name.like("%" + keyword + "%")).list();
        return items;
    }

    /**
     * 根据多个文件夹地址查询相关的文件
     * @param filepaths 文件夹地址，中间以","隔开
     */
    public List<WXFileItem> queryByPaths(String filepaths) {
        // Same trailing-comma trim as above, then rows of any mime whose bucket is one of the
        // listed folders are returned.
        if (filepaths.contains(",")) { //截取最后一个字符串
            filepaths = filepaths.substring(0, filepaths.length() - 1);
        }
        List<String> bucketNames = Arrays.asList(filepaths.split(","));
        List<WXFileItem> items = wxFileItemDao.queryBuilder()
                .where(WXFileItemDao.Properties.BunketName.in(bucketNames))
                .list();
        return items;
    }

    /**
     * 根据多个文件夹地址查询相关的图片
     * @param filepaths 文件夹地址，中间以","隔开
     * @param status 上传状态
     */
    public List<WXFileItem> queryImagesByPathsAndStatus(String filepaths, String status) {
        // Same trim and split as queryByPaths, but only "image" rows with the given backup status
        // are kept.
        if (filepaths.contains(",")) { //截取最后一个字符串
            filepaths = filepaths.substring(0, filepaths.length() - 1);
        }
        List<String> paths = Arrays.asList(filepaths.split(",")); //需要查询的文件夹地址
        List<WXFileItem> items = wxFileItemDao.queryBuilder()
                .where(WXFileItemDao.Properties.BackupStatus.eq(status),
                        WXFileItemDao.Properties.Mime.eq("image"),
                        WXFileItemDao.Properties.BunketName.in(paths))
                .list();
        Log.i("WXDebug", "WX---->queryByFolderAndStatus size:" + items.size());
        return items;
    }

    /**
     * Returns null both when the DAO is released and when nothing matches; with duplicate paths,
     * the first row listed wins.
     */
    public WXFileItem findByPath(String path) {
        WXFileItem item = null;
        if (wxFileItemDao != null) {
            List<WXFileItem> items = wxFileItemDao.queryBuilder()
                    .where(WXFileItemDao.Properties.Path.eq(path)).list();
            if (items.size() != 0) {
                item = items.get(0);
            }
        }
        return item;
    }

    public WXFileItem findByKey(String key) {
        WXFileItem item = null;
        List<WXFileItem> items = wxFileItemDao.queryBuilder()
                .where(WXFileItemDao.Properties.Key.eq(key)).list();
        item =  items.size() == 0 ? null : items.get(0);
        return item;
    }

    /**
     * Checks each stored path on disk and removes the rows whose file no longer exists; each
     * removal looks the row up again by path.
     */
    public void deleteMissingFiles() {
        List<WXFileItem> list = queryAll();
        for (WXFileItem item : list) {
            File file = new File(item.getPath());
            if (!file.exists()) {
                deleteByPath(file.getPath());
            }
        }
    }

    /**
     * Picks the row with the greatest Key value, not the greatest mTime, and returns that row's
     * mTime. When the mime has no rows, the current clock time is returned instead of zero.
     */
    public long getLatestModifiedTime(String mime) {
        List<WXFileItem> items = wxFileItemDao.queryBuilder()
                .where(WXFileItemDao.Properties.Mime.eq(mime))
                .orderDesc(WXFileItemDao.Properties.Key)
                .limit(1)
                .list();
        if (items == null || items.size() == 0) {
            return System.currentTimeMillis();
        }
        return items.get(0).getmTime();
    }

    /**
     * Updates rows one at a time through update, so each item is written separately.
     */
    public void resetBackupStatus(String mime) {
        List<WXFileItem> allItems = queryByMime(mime);
        for (WXFileItem item : allItems) {
            item.setBackupStatus(WXFileItem.STATUS_NO_BACKUP);
            update(item);
        }
    }
}
