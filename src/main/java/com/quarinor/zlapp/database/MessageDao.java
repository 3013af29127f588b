/*
 * Stores messages for each account in the local SQLite message table and reads them back as
 * ResponseBean lists. Each public database method takes the MessageDao class lock, opens a
 * database from its MessageDatabaseHelper, wraps the work in a transaction and closes the database
 * before returning. A message inserted one at a time gets a decreasing negative msgId, tracked by
 * a per-account MIN_ID preference. A cloud batch keeps its server ids and then refreshes MAX_ID
 * from the table. Rows are keyed by msgId plus userName; an unread column of 0 means unread and 1
 * means read.
 */
package com.quarinor.zlapp.database;

import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.google.gson.Gson;
import com.quarinor.zlapp.ZLApplication;
import com.quarinor.zlapp.models.cloud.CloudGetMessageModel.MessageResponseBean;
import com.quarinor.zlapp.models.cloud.CloudGetMessageModel.Response;
import com.quarinor.zlapp.models.cloud.CloudGetMessageModel.ResponseBean;
import com.quarinor.zlapp.utils.AppPreferences;

import java.util.ArrayList;
import java.util.List;

/**
 * Message Data Access Object
 * 消息数据库的读写
 */

public class MessageDao {

    private static String KEY_MAX_MSG_ID = "MAX_MSG_ID";
    /**
     * Keys in the SharedPreferences file named after the current cloud user name. MAX_ID holds the
     * highest msgId stored for that user, and MIN_ID holds the last negative id given to a local
     * insert.
     */
    private static String KEY_MAX_ID = "MAX_ID";
    private static String KEY_MIN_ID = "MIN_ID";

    /**
     * queryMaxMsgId completes this prefix with a ? placeholder, so the user name is bound as an
     * argument rather than pasted into the SQL.
     */
    private static final String QUERY_MAX_MSG_ID = "select max(msgId) from message where userName=";
    private static final String QUERY_READ_PREFIX = "select * from message where unread=0 and userName=";

    private static MessageDao instance;

    /**
     * Selection clauses for queryMessages. Each %s is a slot for the user name and must be filled
     * before the string is passed on, because queryMessages sends the selection with no bound
     * arguments.
     */
    public static final String WHERE_USER = "username=%s";
    public static final String WHERE_USER_TYPE_1001_2005 = "username=%s and (type=1001 or type=2005)";
    public static final String WHERE_USER_TYPE_1002_2006 = "username=%s and (type=1002 or type=2001 or type=2002 or type=2003 or type=2006)";
    /**
     * Matches producer 2 rows whose type is neither one of those picked by the two clauses above
     * nor 1004.
     */
    public static final String WHERE_USER_PRODUCER2_OTHER_TYPES = "username=%s and producer=2 and type!=1001 and type!=1002 and type!=1004 and type!=2005 and type!=2001 and type!=2002 and type!=2003 and type!=2006";
    public static final String WHERE_USER_OTHER_PRODUCER = "username=%s and producer!=1 and producer!=2";
    public static final String WHERE_USER_PRODUCER1 = "username=%s and producer=1";
    public static final String WHERE_USER_TYPE1004_PRODUCER2 = "username=%s and type=1004 and producer=2";

    /**
     * Same value that the producer=2 clauses filter on.
     */
    public static final String PRODUCER_CLOUD = "2";

    /**
     * Complete raw queries for countByQuery, with the same %s user-name slot. unread=0 matches
     * rows that were inserted unread and never passed through markRead, so the count is of unread
     * messages.
     */
    public static final String QUERY_READ_BY_USER = "select * from message where unread=0 and userName=%s";
    public static final String QUERY_READ_PRODUCER2 = "select * from message where unread=0 and userName=%s and producer=2";
    public static final String QUERY_READ_NOT_PRODUCER1_NOT_1004 = "select * from message where unread=0 and userName=%s and (producer!=1 and type!=1004)";
    public static final String QUERY_READ_PRODUCER1 = "select * from message where unread=0 and userName=%s and producer=1";
    public static final String QUERY_READ_TYPE_1001_2005 = "select * from message where unread=0 and userName=%s and (type=1001 or type=2005)";
    public static final String QUERY_READ_TYPE_1002_2006 = "select * from message where unread=0 and userName=%s and (type=1002 or type=2001 or type=2002 or type=2003 or type=2006)";
    public static final String QUERY_READ_TYPE1004_PRODUCER2 = "select * from message where unread=0 and userName=%s and type=1004 and producer=2";

    private Context context;
    private MessageDatabaseHelper dbHelper;

    /**
     * Takes the application context, which lives as long as this single instance does.
     */
    private MessageDao() {
        context = ZLApplication.getInstance();
        dbHelper = new MessageDatabaseHelper(context);
    }

    /**
     * Creates the instance lazily. The second null check inside the class lock stops two threads
     * that both saw null from each building an instance.
     */
    public static MessageDao getInstance() {
        if (instance == null) {
            synchronized (MessageDao.class) {
                if (instance == null) {
                    instance = new MessageDao();
                }
            }
        }
        return instance;
    }

    /**
     * Stores one message under a new local msgId. fromWebSocket sets pushType to 0, otherwise 1.
     * Example: with no MIN_ID stored, getMinId returns -2, so the row gets msgId -3 and MIN_ID
     * becomes -3; the next call uses -4. Does nothing when the message or the helper is null.
     */
    public void insertMessage(boolean fromWebSocket, MessageResponseBean message, String title, String userName) {
        if (dbHelper == null) return;
        if (message == null) return;
        synchronized (MessageDao.class) {
            SQLiteDatabase db = dbHelper.getWritableDatabase();
            db.beginTransaction();
            ContentValues values = new ContentValues();
            values.put("userName", userName);
            values.put("msgId", ""+(getMinId() - 1)); // 本地插入的消息id递减
            values.put("error", "0");
            if (fromWebSocket) {
                values.put("pushType", "0");
            } else {
                values.put("pushType", "1");
            }
            values.put("title", title);
            // message
            values.put("msgContent", new Gson().toJson(message));
            // timestamp and time both take the message's time value.
            values.put("timestamp", message.getTime());
            // source and type are parsed to integers to match the INTEGER columns that the type
            // filters compare against.
            values.put("source", Integer.valueOf(message.getSource()));
            values.put("type", Integer.valueOf(message.getType()));
            values.put("contentTitle", message.getTitle());
            values.put("content", message.getContent());
            values.put("time", message.getTime());
            values.put("url", message.getUrl());
            values.put("avatar", message.getAvatar());
            values.put("coverImg", "coverImg");
            values.put("needJump", message.getNeedJump());
            values.put("funcId", message.getFuncId());
            values.put("msgIconUrl", message.getMsgIconUrl());
            values.put("producer", message.getProducer());
            values.put("userId", message.getUserId());
            values.put("replyId", message.getReplyId());
            values.put("isBroadcast", 0);
            values.put("unread", 0);// 默认为未读
            // Plain insert does not overwrite an existing (msgId,userName) row; a clash is
            // reported through the return value rather than thrown.
            db.insert("message", null, values);
            db.setTransactionSuccessful();
            db.endTransaction();
            // getMinId still returns the value used above, so MIN_ID ends up equal to the id just
            // inserted.
            setMinId(getMinId() - 1);
            db.close();
        }
    }

    /**
     * Writes a cloud batch in one transaction. Each row keeps its server msgId, takes pushType
     * from msgType and takes the response-level error. CONFLICT_IGNORE skips a row whose
     * (msgId,userName) already exists, so fetching an overlapping batch again leaves stored rows,
     * including their unread flag, untouched.
     */
    public void insertMessages(Response message, String userName) {
        if (dbHelper == null) return;
        if (message == null) return;
        synchronized (MessageDao.class) {
            SQLiteDatabase db = dbHelper.getWritableDatabase();
            db.beginTransaction();
            // One ContentValues is reused for every row. Each pass overwrites every key, so no
            // value carries over from the previous message.
            ContentValues values = new ContentValues();
            for (int i = 0; i < message.getMessage().size(); i++) {
                values.put("userName", userName);
                values.put("msgId", message.getMessage().get(i).getMsgId());
                values.put("error", message.getError());
                values.put("pushType", message.getMessage().get(i).getMsgType());
                values.put("title", message.getMessage().get(i).getTitle());
                values.put("outline", message.getMessage().get(i).getOutline());
                // message
                values.put("msgContent", message.getMessage().get(i).getMessageJson());
                values.put("timestamp", message.getMessage().get(i).getTimestamp());
                values.put("source", Integer.valueOf(message.getMessage().get(i).getMsgContent().getSource()));
                values.put("type", Integer.valueOf(message.getMessage().get(i).getMsgContent().getType()));
                values.put("contentTitle", message.getMessage().get(i).getMsgContent().getTitle());
                values.put("content", message.getMessage().get(i).getMsgContent().getContent());
                values.put("time", message.getMessage().get(i).getMsgContent().getTime());
                values.put("url", message.getMessage().get(i).getMsgContent().getUrl());
                values.put("avatar", message.getMessage().get(i).getMsgContent().getAvatar());
                values.put("coverImg", "coverImg");
                values.put("needJump", message.getMessage().get(i).getMsgContent().getNeedJump());
                values.put("funcId", message.getMessage().get(i).getMsgContent().getFuncId());
                values.put("msgIconUrl", message.getMessage().get(i).getMsgContent().getMsgIconUrl());
                values.put("producer", message.getMessage().get(i).getMsgContent().getProducer());
                values.put("userId", message.getMessage().get(i).getMsgContent().getUserId());
                values.put("replyId", message.getMessage().get(i).getMsgContent().getReplyId());
                values.put("threadId", message.getMessage().get(i).getMsgContent().getThreadId());

                values.put("answerId", message.getMessage().get(i).getMsgContent().getAnswerId());
                values.put("questionId", message.getMessage().get(i).getMsgContent().getQuestionId());
                values.put("score", message.getMessage().get(i).getMsgContent().getScore());

                values.put("isBroadcast", 0);
                values.put("unread", 0); // 默认为未读
                db.insertWithOnConflict("message", null, values, SQLiteDatabase.CONFLICT_IGNORE);
            }
            db.setTransactionSuccessful();
            db.endTransaction();
            // MAX_ID is taken from the whole table rather than from the batch, so it also covers
            // rows stored earlier. This runs while the class lock is still held.
            setMaxId(queryMaxMsgId(userName));
            db.close();
        }
    }

    /**
     * Reads from the current cloud user's own preferences file, so each account keeps a separate
     * value; returns 0 when the value was never set.
     */
    public int getMaxId() {
        String username = AppPreferences.getInstance().getCloudUsername();
        SharedPreferences sp = ZLApplication.getInstance().getSharedPreferences(username, Context.MODE_PRIVATE);
        return sp.getInt(KEY_MAX_ID, 0);
    }

    private void setMaxId(int maxId) {
        String username = AppPreferences.getInstance().getCloudUsername();
        SharedPreferences sp = ZLApplication.getInstance().getSharedPreferences(username, Context.MODE_PRIVATE);
        Editor editor = sp.edit();
        editor.putInt(KEY_MAX_ID, maxId);
        editor.apply();
    }

    /**
     * The default of -2 makes the first local insert use msgId -3.
     */
    public int getMinId() {
        String username = AppPreferences.getInstance().getCloudUsername();
        SharedPreferences sp = ZLApplication.getInstance().getSharedPreferences(username, Context.MODE_PRIVATE);
        return sp.getInt(KEY_MIN_ID, -2); // 消息列表最小值
    }

    /**
     * apply() writes to disk in the background, but the new value is visible to the next getMinId
     * at once.
     */
    private void setMinId(int minId) {
        String username = AppPreferences.getInstance().getCloudUsername();
        SharedPreferences sp = ZLApplication.getInstance().getSharedPreferences(username, Context.MODE_PRIVATE);
        Editor editor = sp.edit();
        editor.putInt(KEY_MIN_ID, minId);
        editor.apply();
    }


    /**
     * Runs a complete raw SQL string, such as a formatted QUERY_READ constant, and returns its row
     * count. Returns 0 when nothing matches or the helper is null. No arguments are bound, so
     * every value must already be in the string.
     */
    public int countByQuery(String query) {
        int count = 0;
        if (dbHelper == null) return count;
        synchronized (MessageDao.class) {
            SQLiteDatabase db = dbHelper.getReadableDatabase();
            db.beginTransaction();
            Cursor cursor = db.rawQuery(query, null);
            try {
                if (cursor.getCount() > 0) {
                    count = cursor.getCount();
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
        return count;
    }

    /**
     * Returns the largest msgId stored for userName, or -1 when the helper is null. max() yields a
     * single row even when no row matches. The method takes no lock itself; insertMessages calls
     * it while holding the class lock.
     */
    private int queryMaxMsgId(String userName) {
        int maxId = 0;
        if (dbHelper == null) return -1;
        SQLiteDatabase db = dbHelper.getReadableDatabase();
        db.beginTransaction();
        String sql = QUERY_MAX_MSG_ID + "?";
        Cursor cursor = db.rawQuery(sql, new String[]{String.valueOf(userName)});
        try {
            if (cursor.getCount() > 0) {
                cursor.moveToFirst();
                maxId = cursor.getInt(0);
            }
        } catch (Exception e) {
            System.out.println(e.getMessage());
        } finally {
            cursor.close();
            db.setTransactionSuccessful();
            db.endTransaction();
            db.close();
        }
        return maxId;
    }

    /**
     * 查询消息列表
     *
     * @param selection where条件
     * @param group     分组字段，分组时只取每组msgId最大的消息
     * @return 消息列表
     */
    public List<ResponseBean> queryMessages(String selection, String group) {
        // Returns null, not an empty list, when the helper is null.
        if (dbHelper == null) return null;
        List<ResponseBean> messages = new ArrayList<>();
        synchronized (MessageDao.class) {
            SQLiteDatabase db = dbHelper.getReadableDatabase();
            db.beginTransaction();
            Cursor cursor;
            // With a group column, SQLite fills the bare columns from the row holding max(msgId)
            // in each group, so each group yields its newest message. Both branches sort by time,
            // then msgId, both descending.
            if (group != null) {
                // 查询每个分组下最大的消息id
                String sql = "msgId";
                String sql2 = "time desc,msgId desc";
                // The order of this array fixes the cursor indexes read below, and the array in
                // the else branch must keep the same order.
                String[] cs = {
                        "max(" + sql + ")",
                        "pushType", "title", "outline", "timestamp",
                        "source", "type", "contentTitle", "time", "content", "url",
                        "avatar", "coverImg", "needJump", "funcId",
                        "msgIconUrl", "producer", "userId",
                        "replyId", "threadId",
                        "answerId", "questionId", "score",
                        "isBroadcast", "unread",};
                cursor = db.query("message", cs, selection, null, group, null, sql2, null);
            } else {
                // 查询所有消息
                String[] cs = {
                        "msgId",
                        "pushType", "title", "outline", "timestamp",
                        "source", "type", "contentTitle", "time", "content", "url",
                        "avatar", "coverImg", "needJump", "funcId",
                        "msgIconUrl", "producer", "userId",
                        "replyId", "threadId",
                        "answerId", "questionId", "score",
                        "isBroadcast", "unread",};
                cursor = db.query("message", cs, selection, null, null, null, "time desc,msgId desc", null);
            }
            while (cursor.moveToNext()) {
                ResponseBean message = new ResponseBean();
                MessageResponseBean msg = new MessageResponseBean();

                // 从游标读取各列数据
                message.setMsgid(cursor.getString(0));
                message.setMsgtype(cursor.getString(1));
                message.setTitle(cursor.getString(2));
                message.setTimestamp(cursor.getString(4));
                message.setOutline(cursor.getString(3));

                msg.setSource(cursor.getString(5));
                msg.setType(cursor.getString(6));
                msg.setTitle(cursor.getString(7));
                msg.setTime(cursor.getString(8));
                msg.setContent(cursor.getString(9));
                msg.setUrl(cursor.getString(10));
                msg.setAvatar(cursor.getString(11));
                msg.setCoverImg(cursor.getString(12));
                msg.setNeedJump(cursor.getInt(13));
                msg.setFuncId(cursor.getString(14));
                msg.setMsgIconUrl(cursor.getString(15));
                msg.setProducer(cursor.getString(16));
                msg.setUserId(cursor.getString(17));
                msg.setReplyId(cursor.getString(18));
                msg.setThreadId(cursor.getString(19));

                msg.setAnswerId(cursor.getString(20));
                msg.setQuestionId(cursor.getString(21));
                msg.setScore(cursor.getString(22));

                msg.setBroadcast(cursor.getInt(23));
                int unread = cursor.getInt(24);

                // 0, the value every insert uses, is reported as unread; markRead writes 1.
                if (unread == 0) {
                    message.setUnread(true);
                } else {
                    message.setUnread(false);
                }
                message.setMessageResponseBean(msg);
                messages.add(message);
            }
            cursor.close();
            db.setTransactionSuccessful();
            db.endTransaction();
            db.close();
        }
        return messages;
    }

    /**
     * Deletes each listed msgId for userName inside one transaction. The result is overwritten on
     * each pass, so it tells only whether the last id removed a row; an empty list returns false.
     */
    public boolean deleteMessages(List<Integer> msgs, String userName) {
        if (dbHelper == null) return false;
        boolean result = false;
        synchronized (MessageDao.class) {
            SQLiteDatabase db = dbHelper.getWritableDatabase();
            db.beginTransaction();
            for (Integer msg : msgs) {
                result = db.delete("message", "msgId=? and userName=?", new String[]{"" + msg.intValue(), userName}) > 0;
            }
            db.setTransactionSuccessful();
            db.endTransaction();
            db.close();
        }
        return result;
    }

    /**
     * Removes the type 1004 rows of each listed userId under userName. As with deleteMessages,
     * only the last deletion decides the returned flag.
     */
    public boolean deleteMessagesByUserId(boolean multi, List<String> userIds, String userName) {
        if (dbHelper == null) return false;
        boolean result = false;
        synchronized (MessageDao.class) {
            SQLiteDatabase db = dbHelper.getWritableDatabase();
            db.beginTransaction();
            // 根据多用户
            // userId为用户标识符
            for (int i = 0; i < userIds.size(); i++) {
                String where = "userId=? and userName=? and type=1004";
                String param = userName;
                result = db.delete("message", where, new String[]{userIds.get(i), param}) > 0;
            }
            db.setTransactionSuccessful();
            db.endTransaction();
            db.close();
        }
        return result;
    }

    /**
     * Sets unread to 1. When multi is true it marks every type 1004 row for userId under userName
     * and ignores msgId. Otherwise it marks the single row keyed by msgId and userName.
     */
    public void markRead(String msgId, String userName, boolean multi, String userId) {
        if (dbHelper == null) return;
        synchronized (MessageDao.class) {
            SQLiteDatabase db = dbHelper.getWritableDatabase();
            db.beginTransaction();
            ContentValues values = new ContentValues();
            values.put("unread", 1);
            if (multi) {
                // 根据userId
                // userId为用户标识符
                String where = "userName=? and userId=? and type=1004";
                String param = userName;
                db.update("message", values, where, new String[]{param, userId});
            } else {
                // 单条
                db.update("message", values, "msgId=? and userName=?", new String[]{msgId + "", userName});
            }
            db.setTransactionSuccessful();
            db.endTransaction();
            db.close();
        }
    }
}
