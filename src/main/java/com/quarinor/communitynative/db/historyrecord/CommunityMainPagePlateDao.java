/*
 * Caches the community main page plates in SQLite so they can be shown again from storage. insert
 * clears the table, then writes one row per plate with its icon, detail URL, id and name.
 * queryCachePlate turns the rows back into MainPlateModel.Plate objects in the order SQLite
 * returns them. One lazily built instance holds a single open database handle shared by all calls.
 */
package com.quarinor.communitynative.db.historyrecord;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.quarinor.communitynative.consts.CommunityConfig;
import com.quarinor.communitynative.db.CommunityDbHelper;
import com.quarinor.communitynative.model.MainPlateModel;

import java.util.ArrayList;
import java.util.List;

/**
 * 用于缓存社区
 */

public class CommunityMainPagePlateDao {

    private CommunityDbHelper mDbHelper;
    private static CommunityMainPagePlateDao mDAO;
    private SQLiteDatabase mDatabase;
    private String table = "community_main_page_plate";

    /**
     * The table's own id is separate from plate_id, which holds the plate's id. Only id has a
     * declared type, so stored values keep the form they were put in.
     */
    private static final String CREATE_TABLE = "create table if not exists community_main_page_plate(" +
            "id INTEGER PRIMARY KEY AUTOINCREMENT," +
            "plate_icon," +
            "detail_url," +
            "plate_id," +
            "plate_name" +
            ")";

    private CommunityMainPagePlateDao() {
        mDbHelper = new CommunityDbHelper(CommunityConfig.ZLApplication);
        mDatabase = mDbHelper.getReadableDatabase();
        mDatabase.execSQL(CREATE_TABLE);
    }

    public static CommunityMainPagePlateDao getInstance() {
        if (mDAO == null) {
            synchronized (CommunityMainPagePlateDao.class) {
                if (mDAO == null) {
                    mDAO = new CommunityMainPagePlateDao();
                }
            }
        }
        return mDAO;
    }

    /**
     * Each call replaces the whole cache, and an empty list leaves it empty. There is no
     * transaction, so if a plate throws midway, the earlier rows remain; the error is printed and
     * not passed on.
     */
    public void insert(List<MainPlateModel.Plate> data) {
        try {
            clear();
            for (MainPlateModel.Plate m : data) {
                ContentValues values = new ContentValues();
                values.put("plate_icon", m.getIcon());
                values.put("detail_url", m.getDetailUrl());
                values.put("plate_id", m.getId());
                values.put("plate_name", m.getName());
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

    public List<MainPlateModel.Plate> queryCachePlate() {
        String selectSql = "select * from " + table;
        Cursor cursor = mDatabase.rawQuery(selectSql, null);
        List<MainPlateModel.Plate> list = new ArrayList<>();
        while (cursor.moveToNext()) {
            // Index 0, the table id, is skipped. Indexes 1 to 4 are plate_icon, detail_url,
            // plate_id read as an int, and plate_name.
            list.add(new MainPlateModel.Plate(cursor.getString(1),
                    cursor.getString(2),
                    cursor.getInt(3),
                    cursor.getString(4)));
        }
        cursor.close();
        return list;
    }

}
