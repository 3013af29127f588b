/*
 * Caches the community main page banners in SQLite so they can be shown again from storage. Each
 * insert replaces the whole cache: it deletes every row, then writes one row per banner in the
 * given list. queryCacheBanner reads them back in the order SQLite returns them. One lazily built
 * instance keeps a single database handle open for all calls.
 */
package com.quarinor.communitynative.db.historyrecord;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.quarinor.communitynative.consts.CommunityConfig;
import com.quarinor.communitynative.db.CommunityDbHelper;
import com.quarinor.communitynative.model.BannerModel;

import java.util.ArrayList;
import java.util.List;

/**
 * 用于缓存社区
 */

public class CommunityMainPageBannerDao {

    private CommunityDbHelper mDbHelper;
    private static CommunityMainPageBannerDao mDAO;
    private SQLiteDatabase mDatabase;
    private String table = "community_main_page_banner";

    /**
     * Only id has a declared type. The other columns keep values as they are put, and the query
     * converts them with getString or getInt.
     */
    private static final String CREATE_TABLE = "create table if not exists community_main_page_banner(" +
            "id INTEGER PRIMARY KEY AUTOINCREMENT," +
            "image," +
            "statistic," +
            "type," +
            "url" +
            ")";

    private CommunityMainPageBannerDao() {
        mDbHelper = new CommunityDbHelper(CommunityConfig.ZLApplication);
        mDatabase = mDbHelper.getReadableDatabase();
        mDatabase.execSQL(CREATE_TABLE);
    }

    public static CommunityMainPageBannerDao getInstance() {
        if (mDAO == null) {
            synchronized (CommunityMainPageBannerDao.class) {
                if (mDAO == null) {
                    mDAO = new CommunityMainPageBannerDao();
                }
            }
        }
        return mDAO;
    }

    /**
     * The writes are not wrapped in a transaction. If a banner throws midway, the rows written
     * before it stay, the error is only printed, and the call returns normally. An empty list
     * simply empties the cache.
     */
    public void insert(List<BannerModel.Banner> data) {
        try {
            clear();
            for (BannerModel.Banner banner : data) {
                ContentValues values = new ContentValues();
                values.put("image", banner.getImage());
                values.put("statistic", banner.getStatistic());
                values.put("type", banner.getType());
                values.put("url", banner.getUrl());
                mDatabase.insert(table, null, values);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void clear() {
        String sql = "delete from " + table;
        mDatabase.execSQL(sql);
    }

    public List<BannerModel.Banner> queryCacheBanner() {
        String selectSql = "select * from " + table;
        Cursor cursor = mDatabase.rawQuery(selectSql, null);
        List<BannerModel.Banner> list = new ArrayList<>();
        while (cursor.moveToNext()) {
            // Index 0 is the id and is skipped. Indexes 1 to 4 are image, statistic, type and url
            // in table order, with type read as an int.
            list.add(new BannerModel.Banner(cursor.getString(1),
                    cursor.getString(2),
                    cursor.getInt(3),
                    cursor.getString(4)));
        }
        cursor.close();
        return list;
    }

}
