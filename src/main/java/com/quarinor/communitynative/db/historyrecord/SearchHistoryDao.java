/*
 * Keeps two short recent-search lists in SQLite, one for general searches and one for expert
 * searches, each storing one text record per row. Inserting a term first deletes any equal record,
 * trims the older entries, then adds the new row, which moves a repeated term to the newest
 * position. The queries order by id descending, so records come back newest first. Both tables
 * share one database handle opened by a single lazily built instance.
 */
package com.quarinor.communitynative.db.historyrecord;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import com.quarinor.communitynative.consts.CommunityConfig;
import com.quarinor.communitynative.db.CommunityDbHelper;

import java.util.ArrayList;
import java.util.List;

public class SearchHistoryDao {

    private CommunityDbHelper mDbHelper;
    private static SearchHistoryDao mDAO;
    private SQLiteDatabase mDatabase;
    private String table = "community_search_history";
    private String expertTable = "community_search_expert_history";

    private static final String CREATE_TABLE = "create table if not exists community_search_history(" +
            "id INTEGER PRIMARY KEY AUTOINCREMENT," +
            "record" +
            ")";
    private static final String CREATE_EXPERT_TABLE = "create table if not exists community_search_expert_history(" +
            "id INTEGER PRIMARY KEY AUTOINCREMENT," +
            "record" +
            ")";

    private SearchHistoryDao() {
        mDbHelper = new CommunityDbHelper(CommunityConfig.ZLApplication);
        mDatabase = mDbHelper.getReadableDatabase();
        mDatabase.execSQL(CREATE_TABLE);
        mDatabase.execSQL(CREATE_EXPERT_TABLE);
    }

    public static SearchHistoryDao getInstance() {
        if (mDAO == null) {
            synchronized (SearchHistoryDao.class) {
                if (mDAO == null) {
                    mDAO = new SearchHistoryDao();
                }
            }
        }
        return mDAO;
    }

    /**
     * Null or empty strings are ignored. Example: with 12 stored records and a new term not among
     * them, the list has 12 entries and indexes 9 to 11, the three oldest, are deleted. That
     * leaves 9, and the insert brings the total to 10. Re-inserting an existing term removes its
     * old row first, so it is not counted twice.
     */
    public void insert(String record) {
        if (!TextUtils.isEmpty(record)) {
            delete(record);
            // keep only the nine newest records before adding the new one
            List<String> list = queryMatchedRecords();
            if (list.size() > 9) {
                for (int i = 9; i < list.size(); i++) {
                    // delete removes every row with that text. Because insert removes duplicates
                    // first, each text appears only once.
                    delete(list.get(i));
                }
            }
            ContentValues values = new ContentValues();
            values.put("record", record);
            mDatabase.insert(table, null, values);
        }
    }

    /**
     * Follows the same steps as insert, but on the expert table.
     */
    public void insertExpert(String record) {
        if (!TextUtils.isEmpty(record)) {
            deleteExpert(record);
            // keep only the nine newest records before adding the new one
            List<String> list = queryMatchedExpertRecords();
            if (list.size() > 9) {
                for (int i = 9; i < list.size(); i++) {
                    deleteExpert(list.get(i));
                }
            }
            ContentValues values = new ContentValues();
            values.put("record", record);
            mDatabase.insert(expertTable, null, values);
        }
    }

    public void delete(String keyword) {
        // Matches the whole record exactly, not as a pattern. The "" + keyword form turns a null
        // into the string "null".
        mDatabase.delete(table,
                "record = ?",
                new String[]{"" + keyword});
    }

    public void deleteExpert(String name) {
        mDatabase.delete(expertTable,
                "record = ?",
                new String[]{"" + name});
    }

    public void clear() {
        String sql = "delete from " + table;
        mDatabase.execSQL(sql);
    }

    public void clearExpert() {
        String sql = "delete from " + expertTable;
        mDatabase.execSQL(sql);
    }

    public List<String> queryMatchedRecords() {
        // Ordering by id descending puts the newest record first. insert relies on this when it
        // trims from index 9 onward.
        String sql = "select record from " + table + " order by id desc";
        Cursor cursor = mDatabase.rawQuery(sql, null);
        List<String> list = new ArrayList<>();
        while (cursor.moveToNext()) {
            list.add(cursor.getString(0));
        }
        cursor.close();
        return list;
    }

    public List<String> queryMatchedExpertRecords() {
        // Same newest-first order for the expert table, which insertExpert relies on when
        // trimming.
        String sql = "select record from " + expertTable + " order by id desc";
        Cursor cursor = mDatabase.rawQuery(sql, null);
        List<String> list = new ArrayList<>();
        while (cursor.moveToNext()) {
            list.add(cursor.getString(0));
        }
        cursor.close();
        return list;
    }
}
