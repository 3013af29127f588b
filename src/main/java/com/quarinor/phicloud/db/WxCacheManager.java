/*
 * Keeps a local table of cached chat-app files, one WxCacheBean row per absolute file path, with
 * its parent directory as BunketName. addFile builds a row from a File and saves it only if the
 * path is new, and removeMissingFiles drops rows whose file is gone. getInstance opens the user's
 * database if needed and caches the DAO statically. After release, every method checks for a null
 * DAO: the query methods return null or an empty list, and the write methods do nothing.
 */
package com.quarinor.phicloud.db;

import com.admin.greendaodemo.db.gen.WxCacheBeanDao;
import com.quarinor.phicloud.BasePhiboxApp;
import com.quarinor.phicloud.bean.WxCacheBean;
import com.quarinor.phicloud.util.UserSession;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.greenrobot.greendao.query.WhereCondition;

/**
 * 微信缓存-本地图片视频SQL工具管理类
 */
public class WxCacheManager {
    private static WxCacheManager instance;

    private static WxCacheBeanDao wxCacheBeanDao;


    public static WxCacheManager getInstance() {
        if (null == instance) {
            instance = new WxCacheManager();
            if (BasePhiboxApp.getApplication().getPhiboxDaoSession() == null)
                BasePhiboxApp.getApplication().setupPhiboxUserDatabase(UserSession.getUid());
            wxCacheBeanDao = BasePhiboxApp.getApplication().getPhiboxDaoSession().getWxCacheBeanDao();
        }
        return instance;
    }

    public static void release() {
        if (null != instance) {
            instance = null;
            wxCacheBeanDao = null;
        }
    }
    /**
     * Size is the byte length stored as text, and mTime is the file's last-modified time in
     * milliseconds.
     */
    public void addFile(File file, String mime) {
        WxCacheBean item = new WxCacheBean();
        String fileDetailPath = file.getParentFile().getAbsolutePath();
        item.setName(file.getName());
        item.setPath(file.getAbsolutePath());
        item.setmTime(file.lastModified());
        item.setBunketName(fileDetailPath);
        item.setSize("" + file.length());
        item.setMime(mime);
        saveIfAbsent(item);
    }

    public void saveIfAbsent(WxCacheBean wxCacheBean) {
        // The path is the identity here, so adding the same file twice keeps the first row.
        if (null != wxCacheBeanDao && null == getByPath(wxCacheBean.getPath())) {
            wxCacheBeanDao.insert(wxCacheBean);
        }
    }

    public WxCacheBean getByPath(String path) {
        if (null == wxCacheBeanDao) {
            return null;
        }
        List<WxCacheBean> list =
                wxCacheBeanDao
                        .queryBuilder()//获取QueryBuilder对象，用于构建查询
                        .where(WxCacheBeanDao.Properties.Path.eq(path), new WhereCondition[0])//加<Property.Name>.Eq(XXXXXXX)条件
                        .build()//创建Query对象
                        .list();//返回所有查询结果的方法
        // Returns the first row with the path, or null when none matches.
        return list.size() == 0 ? null : list.get(0);
    }

    public List<WxCacheBean> getAll() {
        if (null == wxCacheBeanDao) {
            return new ArrayList<>();
        }
        return wxCacheBeanDao.loadAll();
    }

    public void deleteById(long id) {
        if (null != wxCacheBeanDao) {
            wxCacheBeanDao.deleteByKey(Long.valueOf(id));
        }
    }

    public void deleteByPath(String path) {
        WxCacheBean item = getByPath(path);
        if (null != item) {
            deleteById(item.getId());
        }
    }

    public void removeMissingFiles() {
        // This reads every row, then for each row whose file no longer exists, looks it up again
        // by path and deletes it by id.
        for (WxCacheBean item : getAll()) {
            File file = new File(item.getPath());
            if (!file.exists()) {
                deleteByPath(file.getPath());
            }
        }
    }

}
