/*
 * Caches one page of main page posts, flattening each post together with its user and node into a
 * single SQLite row. insert clears the table, then writes one row per post, copying the page's
 * next-page URL into every row. queryCachePost rebuilds a PostModel from those rows, taking the
 * URL from the first one. One lazily built instance keeps a single database handle for all calls.
 */
package com.quarinor.communitynative.db.historyrecord;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.quarinor.communitynative.consts.CommunityConfig;
import com.quarinor.communitynative.db.CommunityDbHelper;
import com.quarinor.communitynative.model.PostModel;

import java.util.ArrayList;
import java.util.List;

public class CommunityMainPagePostDao {

    private CommunityDbHelper mDbHelper;
    private static CommunityMainPagePostDao mDAO;
    private SQLiteDatabase mDatabase;
    private String table = "community_main_page_post";

    /**
     * No column except id has a declared type. SELECT * returns the columns in this order, so the
     * indexes 1 to 13 in queryCachePost depend on it.
     */
    private static final String CREATE_TABLE = "create table if not exists community_main_page_post(" +
            "id INTEGER PRIMARY KEY AUTOINCREMENT," +
            "post_id," +
            "title," +
            "user_avatar_url," +
            "user_id," +
            "nick," +
            "update_time," +
            "first_image," +
            "plate_name," +
            "plate_id," +
            "read_count," +
            "comment_count," +
            "vote_post," +
            "next_page_url" +
            ")";

    private CommunityMainPagePostDao() {
        mDbHelper = new CommunityDbHelper(CommunityConfig.ZLApplication);
        mDatabase = mDbHelper.getReadableDatabase();
        mDatabase.execSQL(CREATE_TABLE);
    }

    public static CommunityMainPagePostDao getInstance() {
        if (mDAO == null) {
            synchronized (CommunityMainPagePostDao.class) {
                if (mDAO == null) {
                    mDAO = new CommunityMainPagePostDao();
                }
            }
        }
        return mDAO;
    }

    /**
     * Replaces the cache without a transaction. An exception on any post, such as a post whose
     * user or node is null, stops the loop with the earlier rows already written, and it is only
     * printed.
     */
    public void insert(PostModel data) {
        try {
            clear();
            for (PostModel.Data m : data.getData()) {
                ContentValues values = new ContentValues();
                values.put("post_id", m.getId());
                values.put("title", m.getTitle());
                values.put("user_avatar_url", m.getUser().getAvatarUrl());
                values.put("user_id", m.getUser().getId());
                values.put("nick", m.getUser().getUsername());
                values.put("update_time", m.getUpdatedAt());
                values.put("first_image", m.getThumbnails());
                values.put("plate_name", m.getNode().getName());
                values.put("plate_id", m.getNode().getId());
                values.put("read_count", m.getViewCount());
                values.put("comment_count", m.getReplyCount());
                values.put("vote_post",m.getVotePost());
                // The page URL belongs to the whole page but is stored on each row. queryCachePost
                // reads it back from the first row only.
                values.put("next_page_url", data.getNextPageUrl());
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

    public PostModel queryCachePost() {
        String selectSql = "select * from " + table;
        // Stays null when the table is empty, so callers get null rather than an empty model.
        PostModel list = null;
        Cursor cursor = mDatabase.rawQuery(selectSql, null);
        List<PostModel.Data> dataList = new ArrayList<>();
        try {
            while (cursor.moveToNext()) {
                // Created on the first row only. dataList is attached by reference, so rows added
                // later still appear in the returned model.
                if (list == null) {
                    list = new PostModel();
                    list.setNextPageUrl(cursor.getString(13));
                    list.setData(dataList);
                }
                PostModel.Data data = new PostModel.Data();
                PostModel.User user = new PostModel.User();
                PostModel.Node node = new PostModel.Node();
                data.setUser(user);
                data.setNode(node);

                data.setId(cursor.getInt(1));
                data.setTitle(cursor.getString(2));
                user.setAvatarUrl(cursor.getString(3));
                // Column 4 fills both the post's user id and the nested user's id.
                data.setUserId(cursor.getInt(4));
                user.setId(cursor.getInt(4));
                user.setUsername(cursor.getString(5));
                data.setUpdatedAt(cursor.getString(6));
                data.setThumbnails(cursor.getString(7));
                node.setName(cursor.getString(8));
                // Column 9 is read twice: as an int for the node and as a string for the post's
                // node id.
                node.setId(cursor.getInt(9));
                data.setNodeId(cursor.getString(9));
                data.setViewCount(cursor.getString(10));
                data.setReplyCount(cursor.getString(11));
                data.setVotePost(cursor.getInt(12));
                dataList.add(data);
            }
        }catch (Exception e){
            e.printStackTrace();
        }
        cursor.close();
        return list;
    }

}
