/*
 * Holds one DAO per entity type for a single session. The constructor copies each DaoConfig from
 * the master's map before giving it an identity scope of the requested type, so each session keeps
 * its own entity cache and two sessions never hand out the same cached object. It then builds each
 * DAO on its private config and registers it under its entity class, which lets the base session
 * route a plain entity object to the right DAO. clearDaoCaches empties those per-session caches,
 * and the getters return the same DAO instances for the life of the session.
 */
package com.admin.greendaodemo.db.gen;

import com.quarinor.phicloud.bean.ContainerBundleBean;
import com.quarinor.phicloud.bean.FileItem;
import com.quarinor.phicloud.bean.FolderTempBean;
import com.quarinor.phicloud.bean.MediaItem;
import com.quarinor.phicloud.bean.TransferItem;
import com.quarinor.phicloud.bean.WXFileItem;
import com.quarinor.phicloud.bean.WxCacheBean;

import java.util.Map;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.AbstractDaoSession;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.identityscope.IdentityScopeType;
import org.greenrobot.greendao.internal.DaoConfig;

/**
 * @see org.greenrobot.greendao.AbstractDaoSession
 */
public class DaoSession extends AbstractDaoSession {

    /**
     * Per-session copies of the master's configs; each carries this session's identity scope and
     * is shared with the DAO built on it.
     */
    private final DaoConfig containerBundleBeanDaoConfig;
    private final DaoConfig fileItemDaoConfig;
    private final DaoConfig folderTempBeanDaoConfig;
    private final DaoConfig mediaItemDaoConfig;
    private final DaoConfig transferItemDaoConfig;
    private final DaoConfig wxCacheBeanDaoConfig;
    private final DaoConfig wxFileItemDaoConfig;

    private final ContainerBundleBeanDao containerBundleBeanDao;
    private final FileItemDao fileItemDao;
    private final FolderTempBeanDao folderTempBeanDao;
    private final MediaItemDao mediaItemDao;
    private final TransferItemDao transferItemDao;
    private final WxCacheBeanDao wxCacheBeanDao;
    private final WXFileItemDao wxFileItemDao;

    /**
     * type chooses the caching mode for every DAO of this session; daoConfigMap must contain an
     * entry for each of the seven DAO classes.
     */
    public DaoSession(Database db, IdentityScopeType type, Map<Class<? extends AbstractDao<?, ?>>, DaoConfig> daoConfigMap) {
        super(db);

        // Cloning before initIdentityScope matters: initializing the shared map entry instead
        // would give every session from the same DaoMaster one common cache.
        containerBundleBeanDaoConfig = daoConfigMap.get(ContainerBundleBeanDao.class).clone();
        containerBundleBeanDaoConfig.initIdentityScope(type);

        fileItemDaoConfig = daoConfigMap.get(FileItemDao.class).clone();
        fileItemDaoConfig.initIdentityScope(type);

        folderTempBeanDaoConfig = daoConfigMap.get(FolderTempBeanDao.class).clone();
        folderTempBeanDaoConfig.initIdentityScope(type);

        mediaItemDaoConfig = daoConfigMap.get(MediaItemDao.class).clone();
        mediaItemDaoConfig.initIdentityScope(type);

        transferItemDaoConfig = daoConfigMap.get(TransferItemDao.class).clone();
        transferItemDaoConfig.initIdentityScope(type);

        wxCacheBeanDaoConfig = daoConfigMap.get(WxCacheBeanDao.class).clone();
        wxCacheBeanDaoConfig.initIdentityScope(type);

        wxFileItemDaoConfig = daoConfigMap.get(WXFileItemDao.class).clone();
        wxFileItemDaoConfig.initIdentityScope(type);

        // DAOs are built only after their configs are initialized, because each DAO takes its
        // identity scope from the config when constructed.
        containerBundleBeanDao = new ContainerBundleBeanDao(containerBundleBeanDaoConfig, this);
        fileItemDao = new FileItemDao(fileItemDaoConfig, this);
        folderTempBeanDao = new FolderTempBeanDao(folderTempBeanDaoConfig, this);
        mediaItemDao = new MediaItemDao(mediaItemDaoConfig, this);
        transferItemDao = new TransferItemDao(transferItemDaoConfig, this);
        wxCacheBeanDao = new WxCacheBeanDao(wxCacheBeanDaoConfig, this);
        wxFileItemDao = new WXFileItemDao(wxFileItemDaoConfig, this);

        // Maps each entity class to its DAO so generic session calls such as insert(Object) can
        // find the DAO; an unregistered class makes those calls fail.
        registerDao(ContainerBundleBean.class, containerBundleBeanDao);
        registerDao(FileItem.class, fileItemDao);
        registerDao(FolderTempBean.class, folderTempBeanDao);
        registerDao(MediaItem.class, mediaItemDao);
        registerDao(TransferItem.class, transferItemDao);
        registerDao(WxCacheBean.class, wxCacheBeanDao);
        registerDao(WXFileItem.class, wxFileItemDao);
    }
    
    /**
     * Drops cached entity objects from every scope, so later loads read from the database again;
     * objects callers already hold stay as they are.
     */
    public void clearDaoCaches() {
        containerBundleBeanDaoConfig.clearIdentityScope();
        fileItemDaoConfig.clearIdentityScope();
        folderTempBeanDaoConfig.clearIdentityScope();
        mediaItemDaoConfig.clearIdentityScope();
        transferItemDaoConfig.clearIdentityScope();
        wxCacheBeanDaoConfig.clearIdentityScope();
        wxFileItemDaoConfig.clearIdentityScope();
    }

    /**
     * Getters return the single DAO built in the constructor, so calls on it share this session's
     * cache.
     */
    public ContainerBundleBeanDao getContainerBundleBeanDao() {
        return containerBundleBeanDao;
    }

    public FileItemDao getFileItemDao() {
        return fileItemDao;
    }

    public FolderTempBeanDao getFolderTempBeanDao() {
        return folderTempBeanDao;
    }

    public MediaItemDao getMediaItemDao() {
        return mediaItemDao;
    }

    public TransferItemDao getTransferItemDao() {
        return transferItemDao;
    }

    public WxCacheBeanDao getWxCacheBeanDao() {
        return wxCacheBeanDao;
    }

    public WXFileItemDao getWXFileItemDao() {
        return wxFileItemDao;
    }

}
