/*
 * Caches the community main page issues in SQLite so they can be shown again from storage. insert
 * deletes every cached row, then writes one row per issue with its thumbnails, title and issue id.
 * queryCacheIssue rebuilds the IssueModel.Data list from those rows. One lazily built instance
 * holds a single open database handle used by all calls.
 */
package com.quarinor.communitynative.db.historyrecord;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.quarinor.communitynative.consts.CommunityConfig;
import com.quarinor.communitynative.db.CommunityDbHelper;
import com.quarinor.communitynative.model.IssueModel;

import java.util.ArrayList;
import java.util.List;

/**
 * 用于缓存社区
 */

public class CommunityMainPageIssueDao {

    private CommunityDbHelper mDbHelper;
    private static CommunityMainPageIssueDao mDAO;
    private SQLiteDatabase mDatabase;
    private String table = "community_main_page_issue";

    /**
     * The local id is separate from issue_id, which holds the issue's own id. Only id has a
     * declared type.
     */
    private static final String CREATE_TABLE = "create table if not exists community_main_page_issue(" +
            "id INTEGER PRIMARY KEY AUTOINCREMENT," +
            "thumbnails," +
            "title," +
            "issue_id" +
            ")";

    private CommunityMainPageIssueDao() {
        mDbHelper = new CommunityDbHelper(CommunityConfig.ZLApplication);
        mDatabase = mDbHelper.getReadableDatabase();
        mDatabase.execSQL(CREATE_TABLE);
    }

    public static CommunityMainPageIssueDao getInstance() {
        if (mDAO == null) {
            synchronized (CommunityMainPagePlateDao.class) {
                if (mDAO == null) {
                    mDAO = new CommunityMainPageIssueDao();
                }
            }
        }
        return mDAO;
    }

    /**
     * This replaces the cache rather than adding to it. There is no transaction, so an exception
     * partway leaves the rows written so far; the exception is only printed.
     */
    public void insert(List<IssueModel.Data> data) {
        try {
            clear();
            for (IssueModel.Data m : data) {
                ContentValues values = new ContentValues();
                values.put("thumbnails", m.getThumbnails());
                values.put("title", m.getTitle());
                values.put("issue_id", m.getId());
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

    public List<IssueModel.Data> queryCacheIssue() {
        String selectSql = "select * from " + table;
        Cursor cursor = mDatabase.rawQuery(selectSql, null);
        List<IssueModel.Data> list = new ArrayList<>();
        while (cursor.moveToNext()) {
            // Index 0, the local id, is skipped. Thumbnails, title and issue_id follow, with
            // issue_id read as an int.
            list.add(new IssueModel.Data(cursor.getString(1),
                    cursor.getString(2),
                    cursor.getInt(3)));
        }
        cursor.close();
        return list;
    }

}
