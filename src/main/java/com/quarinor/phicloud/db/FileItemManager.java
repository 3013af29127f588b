/*
 * Keeps the stored FileItem rows of a file listing in step with the lists passed in, through one
 * FileItemDao taken from the application's DAO session. getInstance must run first, because every
 * other method uses the static DAO it caches. release clears both the instance and the DAO, so the
 * next getInstance looks the DAO up again. Rows of one folder are found by the pair Parentkey and
 * Path, and single rows by Key. A folder refresh deletes that folder's rows and then writes the
 * new list.
 */
package com.quarinor.phicloud.db;

import android.util.Log;

import com.admin.greendaodemo.db.gen.FileItemDao;
import com.quarinor.phicloud.BasePhiboxApp;
import com.quarinor.phicloud.bean.FileItem;
import com.quarinor.phicloud.bean.MoveFileBean;
import com.quarinor.phicloud.util.UserSession;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.greendao.query.WhereCondition;

public class FileItemManager {
    /**
     * Volatile, so another thread never sees the published instance before its fields are set.
     */
    private static volatile FileItemManager instance;
    /**
     * Static and shared by every caller; the instance methods read it directly and do no null
     * check of their own.
     */
    private static FileItemDao fileItemDao;

    /**
     * Creation is double-checked under the class lock, and the DAO is looked up there before the
     * instance is published.
     */
    public static FileItemManager getInstance() {
        if (null == instance) {
            synchronized (FileItemManager.class) {
                if (null == instance) {
                    // If no DAO session exists yet, the user's database is opened first, keyed by
                    // the current uid, so the lookup on the next line has a session to read.
                    if (BasePhiboxApp.getApplication().getPhiboxDaoSession() == null)
                        BasePhiboxApp.getApplication().setupPhiboxUserDatabase(UserSession.getUid());
                    fileItemDao = BasePhiboxApp.getApplication().getPhiboxDaoSession().getFileItemDao();
                    instance = new FileItemManager();
                }
            }
        }
        return instance;
    }

    /**
     * This only drops the cached references; open sessions and rows are left as they are.
     */
    public static void release() {
        if (null != instance) {
            instance = null;
            fileItemDao = null;
        }
    }

    public List<FileItem> queryMyFileByParent(String parentKey, String parentDetailUrl) {
        Log.i("fcr_myfile_sql", "queryMyFileByParent ---parentKey:::" + parentKey + ",parentPath::::" + parentDetailUrl);
        // Each where call adds a condition that is ANDed with the others, so a row must match both
        // Path and Parentkey. An empty result gives an empty list.
        List<FileItem> list = fileItemDao.queryBuilder().where(
                FileItemDao.Properties.Path.eq(parentDetailUrl), new WhereCondition[0]
        )
                .where(FileItemDao.Properties.Parentkey.eq(parentKey), new WhereCondition[0])
                .list();
        return list;
    }

    /**
     * Matching is by Key. A stored row with that key takes the passed item's values.
     */
    public void saveOrUpdate(FileItem fileItem) {
        // If several rows share the key, only the first found is overwritten.
        ArrayList<FileItem> fileItemList = (ArrayList<FileItem>) fileItemDao.queryBuilder().where(FileItemDao.Properties.Key.eq(fileItem.getKey()), new WhereCondition[0])
                .list();
        if (fileItemList != null && fileItemList.size() > 0) {
            // The stored row's id is copied onto the passed item so that update targets that row
            // instead of adding a new one.
            fileItem.setId(fileItemList.get(0).getId());
            fileItemDao.update(fileItem);
        } else {
            fileItemDao.insert(fileItem);
        }
    }

    /**
     * 删除item by key
     */
    public void deleteByKey(String key) {
        List<FileItem> fileItems = fileItemDao.queryBuilder()
                .where(FileItemDao.Properties.Key.eq(key), new WhereCondition[0])
                .list();
        // Only the first matching row is deleted; any other rows with the same key stay.
        if (fileItems != null && fileItems.size() > 0) {//那肯定只有1个呀！
            Log.i("fcr", "deleteFileItem items:::" + fileItems.size());
            fileItemDao.deleteInTx(new FileItem[]{fileItems.get(0)});
        }
    }

    /**
     * This runs without an enclosing transaction, so each insertOrReplace commits on its own.
     * Replacement goes by the entity's primary key, not by Key.
     */
    public void updateListParentAndPath(ArrayList<FileItem> curPathFiles, String parentKey, String parentDetailUrl) {
        Log.i("fcr_", "updateListData start");
        for (int i = 0; i < curPathFiles.size(); i++) {
            FileItem item = curPathFiles.get(i);
            item.setParentkey(parentKey);
            item.setPath(parentDetailUrl);
            fileItemDao.insertOrReplace(item);
        }
        Log.i("fcr_", "updateListData end");
    }

    //更新给定parent下的item
    public void updateListInBackground(final ArrayList<FileItem> curPathFiles, final String parentKey, final String fileDetailUrl) {
        // The work runs on a new thread and this method returns at once; callers get no signal
        // when it ends, and failures are only logged.
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    // Deleting first removes rows that are no longer in the new list. The delete
                    // and the insert are two separate transactions, so a reader between them can
                    // see the folder empty.
                    deleteByPathAndParent(parentKey, fileDetailUrl);
                    updateListInDb(curPathFiles, parentKey, fileDetailUrl);
                } catch (Exception e) {
                    e.printStackTrace();
                    Log.i("fcr", "eeee::" + e.toString());
                }
            }
        }).start();

    }

    //更新给定parent下列表
    public void updateListInDb(final ArrayList<FileItem> curPathFiles, final String parentKey, final String fileDetailUrl) throws Exception {
        Log.i("fcr_", "updateListData start");
        // The whole loop runs in one session transaction, so the list is written all at once or
        // not at all if an item throws.
        fileItemDao.getSession().runInTx(new Runnable() {
            @Override
            public void run() {
                for (int i = 0; i < curPathFiles.size(); i++) {
                    FileItem item = curPathFiles.get(i);
                    item.setParentkey(parentKey);
                    item.setPath(fileDetailUrl);
                    fileItemDao.insertOrReplaceInTx(new FileItem[]{item});
                }
            }
        });

        Log.i("fcr_", "updateListData end");
    }

    //更新给定parent下的子文件夹的detailurl
    public void updateChildrenPath(final String oldPath, final String parentKey, final String newPath) throws Exception {
        Log.i("fcr_", "updateChildByPath start");
        fileItemDao.getSession().runInTx(new Runnable() {
            @Override
            public void run() {
                // Rows are matched with Parentkey equal to oldPath and Path equal to parentKey;
                // each match gets newPath and is updated in place.
                List<FileItem> sqlChildren = fileItemDao.queryBuilder()
                        .where(FileItemDao.Properties.Parentkey.eq(oldPath), new WhereCondition[0])
                        .where(FileItemDao.Properties.Path.eq(parentKey), new WhereCondition[0])
                        .list();
                if (sqlChildren != null && sqlChildren.size() > 0) {
                    for (int i = 0; i < sqlChildren.size(); i++) {
                        FileItem item = sqlChildren.get(i);
                        item.setPath(newPath);
                        fileItemDao.update(item);
                    }
                }

                Log.i("fcr_", "updateChildByPath end");
            }
        });
    }

    //删除给定parent和路径下的item
    public void deleteByPathAndParent(final String parentKey, final String fileDetailUrl) throws Exception {
        Log.i("fcr_", "deleteByPath start");
        fileItemDao.getSession().runInTx(new Runnable() {
            @Override
            public void run() {
                // The query and every delete share the transaction opened above, so all of the
                // folder's rows go together.
                List<FileItem> sqlChildren = fileItemDao.queryBuilder()
                        .where(FileItemDao.Properties.Parentkey.eq(parentKey), new WhereCondition[0])
                        .where(FileItemDao.Properties.Path.eq(fileDetailUrl), new WhereCondition[0])
                        .list();
                if (sqlChildren != null && sqlChildren.size() > 0) {
                    for (int i = 0; i < sqlChildren.size(); i++) {
                        fileItemDao.deleteInTx(new FileItem[]{sqlChildren.get(i)});
                    }
                }

                Log.i("fcr_", "deleteByPath end");
            }
        });
    }

    /**
     * Writes one item by primary key, inserting it when no row with that id exists.
     */
    public void update(FileItem moveItem) {
        fileItemDao.insertOrReplaceInTx(new FileItem[]{moveItem});
    }

    /**
     * 删除黑名单
     */
    public void deleteBlackList(final ArrayList<FileItem> blackList, final String parentDetailUrl) {
        // For each listed item, every row under this parent with the same key is removed, and all
        // removals share one transaction.
        fileItemDao.getSession().runInTx(new Runnable() {
            @Override
            public void run() {
                for (int i = 0; i < blackList.size(); i++) {
                    String key = blackList.get(i).getKey();
                    List<FileItem> fileItems = fileItemDao.queryBuilder()
                            .where(FileItemDao.Properties.Parentkey.eq(parentDetailUrl), new WhereCondition[0])
                            .where(FileItemDao.Properties.Key.eq(key), new WhereCondition[0])
                            .list();
                    if (fileItems != null && fileItems.size() > 0) {
                        Log.i("fcr", "deleteBlackList items:::" + fileItems.size());
                        for(int j=0;j<fileItems.size();j++){
                            fileItemDao.deleteInTx(new FileItem[]{fileItems.get(j)});
                        }
                    }
                }
            }
        });
    }

    /**
     * Same matching as deleteBlackList, but with no enclosing transaction, so each deletion
     * commits separately.
     */
    public void deleteWhiteList(ArrayList<MoveFileBean> whiteList, String parentDetailUrl) {
        for (int i = 0; i < whiteList.size(); i++) {
            String key = whiteList.get(i).getKey();
            List<FileItem> fileItems = fileItemDao.queryBuilder()
                    .where(FileItemDao.Properties.Parentkey.eq(parentDetailUrl), new WhereCondition[0])
                    .where(FileItemDao.Properties.Key.eq(key), new WhereCondition[0])
                    .list();
            if (fileItems != null && fileItems.size() > 0) {
                Log.i("fcr", "deleteWhiteList items:::" + fileItems.size());
                for(int j=0;j<fileItems.size();j++){
                    fileItemDao.deleteInTx(new FileItem[]{fileItems.get(j)});
                }
            }
        }
    }

    public FileItem getByKey(String key) {
        List<FileItem> list = fileItemDao
                .queryBuilder().where(FileItemDao.Properties.Key.eq(key), new WhereCondition[0]).list();
        // Returns the first row with the key, or null when there is none.
        return list == null || list.size() == 0 ? null : list.get(0);
    }
}
