/*
 * Keeps a local table of picture and video files for automatic backup, one MediaItem row per file
 * path, with its parent directory as BunketName and a backup status. cacheMedia walks the media
 * store and feeds each existing file through addFile into insertIfAbsent, so known paths keep
 * their rows and status. Queries pick rows by mime, by folder name lists sent as comma-joined
 * strings, and by status. getInstance opens the user's database when needed and caches the DAO
 * statically; release clears it.
 */
package com.quarinor.phicloud.db;

import android.provider.MediaStore;
import android.net.Uri;
import android.database.Cursor;
import android.util.Log;

import com.admin.greendaodemo.db.gen.MediaItemDao;
import com.quarinor.phicloud.BasePhiboxApp;
import com.quarinor.phicloud.bean.MediaItem;
import com.quarinor.phicloud.util.UserSession;

import java.io.File;
import java.util.Arrays;
import java.util.List;

import org.greenrobot.greendao.query.WhereCondition;

/**
 * 自动备份-本地图片视频SQL工具管理类
 */
public class MediaItemManager {
    private static MediaItemManager instance;

    private static MediaItemDao mediaItemDao;

    public static MediaItemManager getInstance() {
        if (null == instance) {
            instance = new MediaItemManager();
            if (BasePhiboxApp.getApplication().getPhiboxDaoSession() == null)
                BasePhiboxApp.getApplication().setupPhiboxUserDatabase(UserSession.getUid());
            mediaItemDao = BasePhiboxApp.getApplication().getPhiboxDaoSession().getMediaItemDao();
        }
        return instance;
    }

    public static void release() {
        if (null != instance) {
            instance = null;
            mediaItemDao = null;
        }
    }

    /**
     * The path is the identity here: a file already stored is not inserted again, so its backup
     * status is kept. This is a no-op after release.
     */
    public void insertIfAbsent(MediaItem insertItem) {
        if (null != mediaItemDao && null == getByPath(insertItem.getPath())) {
            mediaItemDao.insert(insertItem);
        }
    }

    /**
     * The row starts as not backed up. BunketName is the parent directory path; for
     * /sdcard/DCIM/a.jpg it is /sdcard/DCIM. Size is the byte length stored as text.
     */
    public void addFile(File file, String mime) {
        MediaItem item = new MediaItem();
        String fileDetailPath = file.getParentFile().getAbsolutePath();

        item.setName(file.getName());
        item.setSize("" + file.length());
        item.setPath(file.getAbsolutePath());
        item.setBackupStatus(MediaItem.STATUS_NO_BACKUP);
        item.setmTime(file.lastModified());
        item.setBunketName(fileDetailPath);
        item.setMime(mime);
        insertIfAbsent(item);
    }

    /**
     * Adds every local picture ("image") or video ("video") that the media store lists and that
     * still exists on disk; rows already present keep their status.
     */
    public void cacheMedia(String mime) {
        // Only the exact string "video" picks the video store; every other value reads the images
        // store.
        Uri uri = "video".equals(mime) ? MediaStore.Video.Media.EXTERNAL_CONTENT_URI
                : MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
        Cursor cursor = null;
        try {
            cursor = BasePhiboxApp.getApplication().getContentResolver().query(uri,
                    new String[]{MediaStore.MediaColumns.DATA}, null, null, null);
            while (cursor != null && cursor.moveToNext()) {
                String path = cursor.getString(0);
                // Rows from the media store whose file is gone or is not a plain file are skipped.
                if (path != null && new File(path).isFile()) {
                    addFile(new File(path), mime);
                }
            }
        } catch (RuntimeException e) {
            // A failing query or read is only logged, so rows added before the failure stay.
            Log.w("MediaItemManager", "cacheMedia " + mime, e);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    public void deleteById(long id) {
        mediaItemDao.deleteByKey(Long.valueOf(id));
    }

    public void deleteAll() {
        mediaItemDao.deleteAll();
    }

    /**
     * The row is looked up by path and removed by its primary key.
     */
    public void deleteByPath(String path) {
        MediaItem item = getByPath(path);
        if (null != mediaItemDao && null != item) {
            deleteById(item.getId());
            getByPath(path);
        }
    }

    public void update(MediaItem mediaItem) {
        mediaItemDao.update(mediaItem);
    }

    public List<MediaItem> getAll() {
        return mediaItemDao.loadAll();
    }

    /**
     * The folder names are matched against BunketName, so they must be full parent directory paths
     * as addFile stores them.
     */
    public List<MediaItem> getByFolderNames(String mime, String... folderName) {
        return mediaItemDao
                .queryBuilder().where(MediaItemDao.Properties.Mime.eq(mime), new WhereCondition[]{MediaItemDao.Properties.BunketName.in((Object[]) folderName)}).build().list();
    }

    public List<MediaItem> getByFolderAndStatus(String parent, String backupStatus) {
        // The parent argument is matched against Mime, and backupStatus against BackupStatus.
        return mediaItemDao
                .queryBuilder().where(MediaItemDao.Properties.Mime.eq(parent), new WhereCondition[]{MediaItemDao.Properties.BackupStatus.eq(backupStatus)}).build().list();
    }

    public MediaItem getFirstByFolderAndStatus(String parent, String backupStatus) {
        // limit(1) makes the database return at most one row; null means no row matches.
        List<MediaItem> list = mediaItemDao
                .queryBuilder().where(MediaItemDao.Properties.Mime.eq(parent), new WhereCondition[]{MediaItemDao.Properties.BackupStatus.eq(backupStatus)}).limit(1)
                .build().list();
        return list.size() == 0 ? null : list.get(0);
    }

    public MediaItem getFirstByFolderAndStatusIn(String folderKey, String folderKeys, String backupStatus) {
        // If the string holds a comma, its last character is dropped before splitting. For
        // example, "/a,/b," becomes "/a,/b" and then the list ["/a", "/b"]. A string with no comma
        // becomes a one-name list.
        if (folderKeys.contains(",")) {// 如果key中带有逗号，截取之后左边的子串
            folderKeys = folderKeys.substring(0, folderKeys.length() - 1);
        }
        List<String> stringList = Arrays.asList(folderKeys.split(","));
        List<MediaItem> list = mediaItemDao
                .queryBuilder().where(MediaItemDao.Properties.BackupStatus.eq(backupStatus),
                        new WhereCondition[]{MediaItemDao.Properties.Mime.eq(folderKey), MediaItemDao.Properties.BunketName.in(stringList)}).limit(1).build()
                .list();
        return list.size() == 0 ? null : list.get(0);
    }

    public List<MediaItem> getByFolder(String parent) {
        return mediaItemDao
                .queryBuilder().where(MediaItemDao.Properties.Mime.eq(parent), new WhereCondition[0]).build().list();
    }

    public List<MediaItem> queryByFolderAndStatus(String mime, String beanKeys, String backupStatus) {
        // The same trimming and split as above gives the BunketName list; rows must also match
        // mime and backupStatus.
        if (beanKeys.contains(",")) {// 如果key中带有逗号，截取之后左边的子串
            beanKeys = beanKeys.substring(0, beanKeys.length() - 1);
        }
        List<String> bunketNames = Arrays.asList(beanKeys.split(","));
        List<MediaItem> list = mediaItemDao
                .queryBuilder().where(MediaItemDao.Properties.BackupStatus.eq(backupStatus),
                        new WhereCondition[]{MediaItemDao.Properties.Mime.eq(mime), MediaItemDao.Properties.BunketName.in(bunketNames)}).build()
                .list();
        Log.i("xu", "queryByFolderAndStatus size:" + list.size());
        return list;
    }

    //  查询指定文件夹路径下的所有指定类型文件
    public List<MediaItem> getByStatusInList(String folderNames, String mime) {
        // The trimmed names are split on commas; rows must match mime and have one of those names.
        if (folderNames.contains(",")) {// 如果key中带有逗号，截取之后左边的子串
            folderNames = folderNames.substring(0, folderNames.length() - 1);
        }
        List<String> bunketNames = Arrays.asList(folderNames.split(","));
        return
                mediaItemDao
                        .queryBuilder().where(MediaItemDao.Properties.Mime.eq(mime), new WhereCondition[]{MediaItemDao.Properties.BunketName.in(bunketNames)})
                        .build()
                        .list();
    }

    /**
     * 去掉无法备份了的文件记录
     */
    public void deleteMissingFiles(String folderNames) {
        // This guard makes the call a no-op after release.
        if (null == mediaItemDao) {
            Log.w("MediaItemSQLDataManager", "mediaItemDao is null");
            return;
        }
        if (folderNames.contains(",")) {// 如果key中带有逗号，截取之后左边的子串
            folderNames = folderNames.substring(0, folderNames.length() - 1);
        }
        List<String> bunketNames = Arrays.asList(folderNames.split(","));
        List<MediaItem> list = mediaItemDao
                .queryBuilder()
                .where(MediaItemDao.Properties.BunketName.in(bunketNames), new WhereCondition[0])
                .build()
                .list();
        // Each listed row whose file no longer exists is deleted by path, with one lookup and one
        // delete per row.
        for (MediaItem item : list) {
            File file = new File(item.getPath());
            if (!file.exists()) {
                deleteByPath(file.getPath());
            }
        }
    }

    public MediaItem getByPath(String path) {
        List<MediaItem> list =
                mediaItemDao
                        .queryBuilder()
                        .where(MediaItemDao.Properties.Path.eq(path), new WhereCondition[0])
                        .build()
                        .list();
        // Returns the first row with the path, or null when none matches.
        return list.size() == 0 ? null : list.get(0);
    }

    public void resetBackupStatusByFolder(String mime) {
        // The mime value selects the rows. Each one is set back to not backed up and saved
        // separately, with no shared transaction.
        List<MediaItem> list = getByFolder(mime);
        for (MediaItem item : list) {
            item.setBackupStatus(MediaItem.STATUS_NO_BACKUP);
            update(item);
        }
    }
}
