package com.quarinor.zlapp.database;

import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.quarinor.zlapp.ZLApplication;
import com.quarinor.zlapp.models.cloud.CloudGetMessageModel;
import com.quarinor.zlapp.models.community.ChatMessageGetModel;
import com.quarinor.zlapp.utils.AppPreferences;

import java.util.ArrayList;
import java.util.List;

public class ChatMessageDao {

    private MessageDatabaseHelper dbHelper;
    private Context appContext;
    private static ChatMessageDao instance;
    public static final String USER_FILTER_FORMAT = "username=%s";
    public static final String UNREAD_QUERY_FORMAT =
            "select max(chatId), fromUserId, unread from chat_message where userName=%s "
                    + "group by fromTo having toUserId=%s and unread=0";

    private static final String MAX_CHAT_ID_QUERY =
            "select max(chatId) from chat_message where userName=";

    private static String maxChatIdKey = "MAX_CHAT_ID";

    /**
     * ChatMessageDao单例
     */
    public static ChatMessageDao getInstance() {
        if (instance == null) {
            synchronized (ChatMessageDao.class) {
                if (instance == null) {
                    instance = new ChatMessageDao();
                }
            }
        }
        return instance;
    }

    /**
     * 私有化
     */
    private ChatMessageDao() {
        appContext = ZLApplication.getInstance();
        dbHelper = new MessageDatabaseHelper(appContext);
    }

    public void saveMessages(ChatMessageGetModel.Response response, String userName,
                             String userId) {
        if (dbHelper == null || response == null) {
            return;
        }
        synchronized (ChatMessageDao.class) {
            SQLiteDatabase db = dbHelper.getWritableDatabase();
            db.beginTransaction();
            ContentValues values = new ContentValues();
            for (int i = 0; i < response.getData().length; i++) {
                values.put("chatId", Integer.valueOf(response.getData()[i].getId()));
                values.put("fromAvatar", response.getData()[i].getFrom().getAvatar_url());
                values.put("toAvatar", response.getData()[i].getTo().getAvatar_url());
                values.put("fromUserId", Integer.valueOf(response.getData()[i].getFrom_user_id()));
                values.put("toUserId", Integer.valueOf(response.getData()[i].getTo_user_id()));
                values.put("fromTo", Long.valueOf(response.getData()[i].getFrom_to()));
                values.put("fromUserName", response.getData()[i].getFrom().getUsername());
                values.put("toUserName", response.getData()[i].getTo().getUsername());
                values.put("content", response.getData()[i].getMessage());
                values.put("time", response.getData()[i].getCreated_at());
                values.put("userName", userName);
                if (userId != null && userId.equals(response.getData()[i].getFrom_user_id())) {
                    values.put("unread", 1);
                } else {
                    values.put("unread", 0);
                }
                db.insertWithOnConflict("chat_message", null, values,
                        SQLiteDatabase.CONFLICT_IGNORE);
            }
            db.setTransactionSuccessful();
            db.endTransaction();
            saveMaxChatId(queryMaxChatId(userName));
            db.close();
        }
    }

    public int getMaxChatId() {
        String username = AppPreferences.getInstance().getCloudUsername();
        SharedPreferences sp = ZLApplication.getInstance().getSharedPreferences(username,
                Context.MODE_PRIVATE);
        return sp.getInt(maxChatIdKey, 0);
    }

    private void saveMaxChatId(int messageId) {
        String username = AppPreferences.getInstance().getCloudUsername();
        SharedPreferences sp = ZLApplication.getInstance().getSharedPreferences(username,
                Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        editor.putInt(maxChatIdKey, messageId);
        editor.apply();
    }

    private int queryMaxChatId(String userName) {
        int ret = 0;
        if (dbHelper == null) {
            return -1;
        }
        SQLiteDatabase db = dbHelper.getReadableDatabase();
        db.beginTransaction();
        Cursor cursor = db.rawQuery(MAX_CHAT_ID_QUERY + "?", new String[]{String.valueOf(userName)});
        try {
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

    public int queryCount(String sql) {
        int ret = 0;
        if (dbHelper == null) {
            return ret;
        }
        synchronized (ChatMessageDao.class) {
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

    public List<CloudGetMessageModel.ResponseBean> getChatMessages(String selection, String userId) {
        if (dbHelper == null) {
            return null;
        }
        List<CloudGetMessageModel.ResponseBean> ret = new ArrayList<>();
        synchronized (ChatMessageDao.class) {
            SQLiteDatabase db = dbHelper.getReadableDatabase();
            db.beginTransaction();
            Cursor cursor = db.query("chat_message",
                    new String[]{
                            "max(chatId)", "fromAvatar", "toAvatar", "fromUserId", "toUserId",
                            "fromUserName", "toUserName", "content", "time", "unread", "fromTo"
                    }, selection, null, "fromTo", null, "time desc,chatId desc", null);
            while (cursor.moveToNext()) {
                CloudGetMessageModel.ResponseBean item = new CloudGetMessageModel.ResponseBean();

                CloudGetMessageModel.MessageResponseBean content =
                        new CloudGetMessageModel.MessageResponseBean();
                item.setMsgid(cursor.getString(0));
                content.setSource("1");
                content.setType("1004");
                content.setProducer("2");
                content.setBroadcast(0);

                if (userId.equals(cursor.getString(3))) {
                    content.setAvatar(cursor.getString(2));
                    content.setUserId(cursor.getString(4));
                    content.setTitle(cursor.getString(6));
                    item.setUnread(false);
                } else if (userId.equals(cursor.getString(4))) {
                    content.setAvatar(cursor.getString(1));
                    content.setUserId(cursor.getString(3));
                    content.setTitle(cursor.getString(5));
                    if (cursor.getInt(9) == 0) {
                        item.setUnread(true);
                    } else {
                        item.setUnread(false);
                    }
                }
                content.setContent(cursor.getString(7));
                content.setTime(cursor.getString(8));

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

    public boolean deleteMessages(List<String> msgIdList, String userName) {
        if (dbHelper == null) {
            return false;
        }
        boolean ret = false;
        synchronized (ChatMessageDao.class) {
            SQLiteDatabase db = dbHelper.getWritableDatabase();
            db.beginTransaction();
            for (int i = 0; i < msgIdList.size(); i++) {
                ret = db.delete("chat_message", "(fromUserId=? or toUserId=?) and userName=?",
                        new String[]{msgIdList.get(i), msgIdList.get(i), userName}) > 0;
            }
            db.setTransactionSuccessful();
            db.endTransaction();
            db.close();
        }
        return ret;
    }

    public void markAsUnread(String userName, String msgId) {
        if (dbHelper == null) {
            return;
        }
        synchronized (ChatMessageDao.class) {
            SQLiteDatabase db = dbHelper.getWritableDatabase();
            db.beginTransaction();
            ContentValues values = new ContentValues();
            values.put("unread", 1);
            db.update("chat_message", values, "(fromUserId=? or toUserId=?) and userName=?",
                    new String[]{msgId, msgId, userName});
            db.setTransactionSuccessful();
            db.endTransaction();
            db.close();
        }
    }

}
