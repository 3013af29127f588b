/*
 * Stores broadcast messages fetched from the cloud in the broadcast_message table of
 * MessageDatabaseHelper, and reads, counts, deletes and flags them per user name. One lazily
 * created instance holds the helper; each public database method locks on the class object, opens
 * the database, runs its work in a transaction and closes the database before returning.
 * saveMessages also writes the highest stored msgId to SharedPreferences named after the cloud
 * user name, and getMaxBroadcastId reads it back. The unread column is 0 for unread rows: inserts
 * write 0, the UNREAD queries select on 0, and getBroadcastMessages maps 0 to an unread item.
 */
package com.quarinor.zlapp.database;

import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.quarinor.zlapp.ZLApplication;
import com.quarinor.zlapp.models.cloud.CloudGetMessageModel;
import com.quarinor.zlapp.utils.AppPreferences;

import java.util.ArrayList;
import java.util.List;

public class BroadcastMessageDao {

    private MessageDatabaseHelper dbHelper;
    private Context appContext;
    private static BroadcastMessageDao instance;
    /**
     * The %s is replaced verbatim through String.format, so the caller supplies the SQL literal,
     * for example a quoted name; rows pass when producer is 1 or msgId is negative.
     */
    public static final String USER_FILTER_FORMAT = "username=%s and (producer=1 or msgId<0)";
    public static final String UNREAD_QUERY_FORMAT =
            "select * from broadcast_message where unread=0 and userName=%s";
    public static final String UNREAD_PRODUCER_QUERY_FORMAT =
            "select * from broadcast_message where unread=0 and userName=%s and (producer=1 or msgId<0)";

    /**
     * Ends at userName= so queryMaxMsgId can append a ? placeholder and bind the name instead of
     * splicing it in.
     */
    private static final String MAX_MSG_ID_QUERY =
            "select max(msgId) from broadcast_message where userName=";

    private static String maxMsgIdKey = "MAX_MSG_ID";

    /**
     * Key under which saveMessages stores, and getMaxBroadcastId reads, the highest msgId.
     */
    private static String maxBroadcastIdKey = "MAX_BROADCAST_ID";

    /**
     * BroadcastMessageDao单例
     */
    public static BroadcastMessageDao getInstance() {
        // The outer check skips locking once the instance exists; the inner check stops two
        // threads that both saw null from building two instances.
        if (instance == null) {
            synchronized (BroadcastMessageDao.class) {
                if (instance == null) {
                    instance = new BroadcastMessageDao();
                }
            }
        }
        return instance;
    }

    /**
     * 私有化
     */
    private BroadcastMessageDao() {
        // Uses the application context, so the helper never holds on to an activity.
        appContext = ZLApplication.getInstance();
        dbHelper = new MessageDatabaseHelper(appContext);
    }

    /**
     * Inserts every message of the response as a row for userName in one transaction, then saves
     * the table's highest msgId for that user; a null helper or response makes it do nothing.
     */
    public void saveMessages(CloudGetMessageModel.Response response, String userName) {
        if (dbHelper == null || response == null) {
            return;
        }
        synchronized (BroadcastMessageDao.class) {
            SQLiteDatabase db = dbHelper.getWritableDatabase();
            db.beginTransaction();
            // One ContentValues is reused for all messages; every key is put again on each pass,
            // so no value carries over from the previous message.
            ContentValues values = new ContentValues();
            for (int i = 0; i < response.getMessage().size(); i++) {
                values.put("userName", userName);
                values.put("msgId", response.getMessage().get(i).getMsgId());
                // The response-level error is copied into every row of this batch.
                values.put("error", response.getError());
                values.put("pushType", response.getMessage().get(i).getMsgType());
                values.put("title", response.getMessage().get(i).getTitle());
                values.put("outline", response.getMessage().get(i).getOutline());
                values.put("msgContent", response.getMessage().get(i).getMessageJson());
                values.put("timestamp", response.getMessage().get(i).getTimestamp());
                values.put("source", Integer.valueOf(response.getMessage().get(i).getMsgContent().getSource()));
                values.put("type", Integer.valueOf(response.getMessage().get(i).getMsgContent().getType()));
                values.put("contentTitle", response.getMessage().get(i).getMsgContent().getTitle());
                values.put("content", response.getMessage().get(i).getMsgContent().getContent());
                values.put("time", response.getMessage().get(i).getMsgContent().getTime());
                values.put("url", response.getMessage().get(i).getMsgContent().getUrl());
                values.put("avatar", response.getMessage().get(i).getMsgContent().getAvatar());
                values.put("coverImg", "coverImg");
                values.put("needJump", Integer.valueOf(response.getMessage().get(i).getMsgContent().getNeedJump()));
                values.put("funcId", response.getMessage().get(i).getMsgContent().getFuncId());
                values.put("msgIconUrl", response.getMessage().get(i).getMsgContent().getMsgIconUrl());
                values.put("producer", response.getMessage().get(i).getMsgContent().getProducer());
                values.put("userId", response.getMessage().get(i).getMsgContent().getUserId());
                values.put("replyId", response.getMessage().get(i).getMsgContent().getReplyId());
                values.put("isBroadcast", 1);
                // New rows start unread, which the unread queries and getBroadcastMessages read as
                // 0.
                values.put("unread", 0);
                // A row that would break a table constraint is skipped and the stored row kept, so
                // a message saved again keeps its existing unread value.
                db.insertWithOnConflict("broadcast_message", null, values,
                        SQLiteDatabase.CONFLICT_IGNORE);
            }
            db.setTransactionSuccessful();
            db.endTransaction();
            // Runs after the commit so the maximum includes this batch; with 5 and 7 stored and 9
            // inserted, 9 is saved.
            saveMaxBroadcastId(queryMaxMsgId(userName));
            db.close();
        }
    }

    /**
     * Returns 0 when no value has been saved yet for the current cloud user.
     */
    public int getMaxBroadcastId() {
        String username = AppPreferences.getInstance().getCloudUsername();
        SharedPreferences sp = ZLApplication.getInstance().getSharedPreferences(username,
                Context.MODE_PRIVATE);
        return sp.getInt(maxBroadcastIdKey, 0);
    }

    /**
     * The preferences file is picked by the current cloud user name, one file per user.
     */
    private void saveMaxBroadcastId(int messageId) {
        String username = AppPreferences.getInstance().getCloudUsername();
        SharedPreferences sp = ZLApplication.getInstance().getSharedPreferences(username,
                Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        editor.putInt(maxBroadcastIdKey, messageId);
        editor.apply();
    }

    /**
     * Returns how many rows the given SQL yields, usually one of the UNREAD formats; it is 0 when
     * there are no rows, no helper, or counting throws.
     */
    public int queryCount(String sql) {
        int ret = 0;
        if (dbHelper == null) {
            return ret;
        }
        synchronized (BroadcastMessageDao.class) {
            SQLiteDatabase db = dbHelper.getReadableDatabase();
            db.beginTransaction();
            Cursor cursor = db.rawQuery(sql, null);
            try {
                if (cursor.getCount() > 0) {
                    ret = cursor.getCount();
                }
            } catch (Exception e) {
                System.out.println(e.getMessage());
            } finally {
                cursor.close();
                db.setTransactionSuccessful();
                db.endTransaction();
                db.close();
            }
        }
        return ret;
    }

    /**
     * Takes no lock of its own and is called from saveMessages, which already holds the class
     * lock; returns -1 without a helper.
     */
    private int queryMaxMsgId(String userName) {
        int ret = 0;
        if (dbHelper == null) {
            return -1;
        }
        SQLiteDatabase db = dbHelper.getReadableDatabase();
        db.beginTransaction();
        Cursor cursor = db.rawQuery(MAX_MSG_ID_QUERY + "?", new String[]{String.valueOf(userName)});
        try {
            // MAX over no rows still yields one row holding NULL, which getInt reads as 0, so an
            // empty table gives 0.
            if (cursor.getCount() > 0) {
                cursor.moveToFirst();
                ret = cursor.getInt(0);
            }
        } catch (Exception e) {
            System.out.println(e.getMessage());
        } finally {
            cursor.close();
            db.setTransactionSuccessful();
            db.endTransaction();
            db.close();
        }
        return ret;
    }

    /**
     * The selection is a raw WHERE clause such as a formatted USER_FILTER_FORMAT, and null returns
     * every row; items come newest time first, ties broken by higher msgId, and null is returned
     * only when there is no helper.
     */
    public List<CloudGetMessageModel.ResponseBean> getBroadcastMessages(String selection) {
        if (dbHelper == null) {
            return null;
        }
        List<CloudGetMessageModel.ResponseBean> ret = new ArrayList<>();
        synchronized (BroadcastMessageDao.class) {
            SQLiteDatabase db = dbHelper.getReadableDatabase();
            db.beginTransaction();
            Cursor cursor = db.query("broadcast_message",
                    new String[]{
                            "msgId", "pushType", "title", "outline", "timestamp", "source", "type",
                            "contentTitle", "time", "content",
                            "url", "avatar", "coverImg", "needJump", "funcId", "msgIconUrl",
                            "producer", "userId", "replyId",
                            "isBroadcast", "unread"
                    }, selection, null, null, null, "time desc,msgId desc", null);
            while (cursor.moveToNext()) {
                CloudGetMessageModel.ResponseBean item = new CloudGetMessageModel.ResponseBean();

                CloudGetMessageModel.MessageResponseBean content =
                        new CloudGetMessageModel.MessageResponseBean();
                // Cursor indexes follow the projection order above, so adding or moving a column
                // means renumbering these reads.
                item.setMsgid(cursor.getString(0));
                item.setMsgtype(cursor.getString(1));
                item.setTitle(cursor.getString(2));
                item.setTimestamp(cursor.getString(4));
                item.setOutline(cursor.getString(3));

                content.setSource(cursor.getString(5));
                content.setType(cursor.getString(6));
                content.setTitle(cursor.getString(7));
                content.setTime(cursor.getString(8));
                content.setContent(cursor.getString(9));
                content.setUrl(cursor.getString(10));
                content.setAvatar(cursor.getString(11));
                content.setCoverImg(cursor.getString(12));
                content.setNeedJump(cursor.getInt(13));
                content.setFuncId(cursor.getString(14));
                content.setMsgIconUrl(cursor.getString(15));
                content.setProducer(cursor.getString(16));
                content.setUserId(cursor.getString(17));
                content.setReplyId(cursor.getString(18));
                content.setBroadcast(cursor.getInt(19));

                // A stored 0 means unread; any other value gives a read item.
                if (cursor.getInt(20) == 0) {
                    item.setUnread(true);
                } else {
                    item.setUnread(false);
                }
                item.setMessageResponseBean(content);
                ret.add(item);
            }
            cursor.close();
            db.setTransactionSuccessful();
            db.endTransaction();
            db.close();
        }
        return ret;
    }


    /**
     * Deletes each listed msgId for userName in one transaction.
     */
    public boolean deleteMessages(List<Integer> msgIdList, String userName) {
        if (dbHelper == null) {
            return false;
        }
        boolean ret = false;
        synchronized (BroadcastMessageDao.class) {
            SQLiteDatabase db = dbHelper.getWritableDatabase();
            db.beginTransaction();
            // ret is overwritten on each pass, so the result only tells whether the last id
            // removed a row; an empty list returns false.
            for (Integer msgId : msgIdList) {
                ret = db.delete("broadcast_message", "msgId=? and userName=?",
                        new String[]{msgId.intValue() + "", userName}) > 0;
            }
            db.setTransactionSuccessful();
            db.endTransaction();
            db.close();
        }
        return ret;
    }

    /**
     * Writes 1 to the unread column of the matching row; the unread queries and
     * getBroadcastMessages treat a 1 row as not unread, and a missing row changes nothing.
     */
    public void markAsUnread(String msgId, String userName) {
        if (dbHelper == null) {
            return;
        }
        synchronized (BroadcastMessageDao.class) {
            SQLiteDatabase db = dbHelper.getWritableDatabase();
            db.beginTransaction();
            ContentValues values = new ContentValues();
            values.put("unread", 1);
            db.update("broadcast_message", values, "msgId=? and userName=?",
                    new String[]{msgId + "", userName});
            db.setTransactionSuccessful();
            db.endTransaction();
            db.close();
        }
    }
}
