/*
 * Stores FolderTempBean rows keyed by a key string and removes them by key or by path text,
 * through a DAO that is cached statically on the first getInstance call. That first call also
 * opens the user's database if the application has no DAO session yet. Every method after that
 * uses the cached DAO; no release method is shown.
 */
package com.quarinor.phicloud.db;

import android.text.TextUtils;
import android.util.Log;

import com.admin.greendaodemo.db.gen.FolderTempBeanDao;
import com.quarinor.phicloud.BasePhiboxApp;
import com.quarinor.phicloud.bean.FolderTempBean;
import com.quarinor.phicloud.bean.MoveFileBean;
import com.quarinor.phicloud.util.UserSession;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.greendao.query.WhereCondition;

public class FolderTempManager {
    private static FolderTempManager instance;
    private static FolderTempBeanDao folderTempDao;

    /**
     * There is no locking here, so two threads calling this together can each build an instance.
     */
    public static FolderTempManager getInstance() {
        if (null == instance) {
            instance = new FolderTempManager();
            if (BasePhiboxApp.getApplication().getPhiboxDaoSession() == null)
                BasePhiboxApp.getApplication().setupPhiboxUserDatabase(UserSession.getUid());
            folderTempDao = BasePhiboxApp.getApplication().getPhiboxDaoSession().getFolderTempBeanDao();
        }
        return instance;
    }

    public void insert(FolderTempBean bean){
        folderTempDao.insert(bean);
    }

    public void upsert(FolderTempBean bean){
        // Matching is by the key property; an empty result means the passed bean is inserted.
        ArrayList<FolderTempBean> tempList = (ArrayList<FolderTempBean>) folderTempDao.queryBuilder().where(FolderTempBeanDao.Properties.key.eq(bean.getKey()), new WhereCondition[0])
                .list();
        if(tempList!=null && tempList.size()>0){
            folderTempDao.update(tempList.get(0));
        }else {
            folderTempDao.insert(bean);
        }
    }

    /**
     * Returns the first row with the key, or null when there is none.
     */
    public FolderTempBean getByKey(String key){
        List<FolderTempBean> folderTempList = folderTempDao.queryBuilder().where(FolderTempBeanDao.Properties.key.eq(key), new WhereCondition[0])
                .list();
        if(folderTempList==null||folderTempList.size()==0)
            return null;
        return folderTempList.get(0);
    }

    /**
     * Loads every row and tests each path in memory, so the cost grows with the whole table. The
     * match is a substring test, so "a/b" removes rows with paths "a/b/c" and "x/a/b". Rows with
     * an empty or null path are skipped.
     */
    public void deleteByPathContaining(String path){
        ArrayList<FolderTempBean> items = (ArrayList<FolderTempBean>) folderTempDao.queryBuilder().build().list();
        if(items!=null){
            Log.i("Fcr","items:::"+items.size());
            for(int i=0;i<items.size();i++){
                if(!TextUtils.isEmpty(items.get(i).getPath())){
                    Log.i("Fcr","item:::"+items.get(i));
                    if(items.get(i).getPath().contains(path)){
                        folderTempDao.delete(items.get(i));
                    }
                }
            }
        }
    }

    /**
     * Each non-empty key removes every row stored with it. Entries with an empty key are skipped.
     * An exception stops the loop and is printed, so earlier deletions stay while later keys are
     * not handled.
     */
    public void deleteByKeys(ArrayList<MoveFileBean> moveFileBeans){
        if(moveFileBeans!=null){
            try{
                for(int i=0;i<moveFileBeans.size();i++){
                    if(!TextUtils.isEmpty(moveFileBeans.get(i).getKey())){
                        String key = moveFileBeans.get(i).getKey();

                        ArrayList<FolderTempBean> folderInBd = (ArrayList<FolderTempBean>) folderTempDao.queryBuilder()
                                .where(FolderTempBeanDao.Properties.key.eq(key), new WhereCondition[0])
                                .list();
                        if(folderInBd!=null&&folderInBd.size()>0){
                            for(int j=0;j<folderInBd.size();j++){
                                folderTempDao.delete(folderInBd.get(j));
                            }
                        }
                    }
                }

            }catch (Exception e){
                e.printStackTrace();
            }
        }
    }
}
