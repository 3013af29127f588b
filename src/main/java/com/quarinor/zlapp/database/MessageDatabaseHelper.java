/*
 * Opens messageSystem.db at schema version 4. It creates the message, broadcast_message and
 * chat_message tables on first use and migrates older schemas in onUpgrade. message and
 * broadcast_message share the same columns up to threadId and are each keyed by msgId plus
 * userName; message also carries answerId, questionId and score. chat_message is keyed by chatId
 * plus userName.
 */
package com.quarinor.zlapp.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.quarinor.zlapp.utils.FileLogger;

/**
 * 消息本地数据库帮助类，用于创建数据库和数据表或升级
 */
public class MessageDatabaseHelper extends SQLiteOpenHelper {

    /**
     * Raising this number makes SQLiteOpenHelper call onUpgrade with the stored version and this
     * one the next time the database is opened.
     */
    private static final int DATABASE_VERSION = 4;// 版本号
    private static final String DATABASE_NAME = "messageSystem.db";
    private static final String TEMP_TABLE_NAME = "temp_message"; // 临时为了数据迁移的表
    public static final String TABLE_MESSAGE = "message"; // message table
    public static final String TABLE_BROADCAST_MESSAGE = "broadcast_message";
    public static final String TABLE_CHAT_MESSAGE = "chat_message";

    /**
     * Column order matters here: the version 1 migration copies rows with select *, which places
     * columns by position, not by name.
     */
    private String CREATE_MESSAGE_TABLE_SQL =
            "CREATE TABLE if not exists " + TABLE_MESSAGE + "(" +
                    "msgId INTEGER," +
                    "userName TEXT," +
                    "error VARCHAR(10)," +
                    "pushType VARCHAR(255)," +
                    "title TEXT," +
                    "outline TEXT," +
                    "msgContent TEXT," +
                    "timestamp VARCHAR(255)," +
                    // messageResponseBean 字段
                    "source INTEGER," +
                    "type INTEGER," +
                    "contentTitle TEXT," +
                    "content TEXT," +
                    "time VARCHAR(255)," +
                    "url TEXT," +
                    "avatar TEXT," +
                    "coverImg TEXT NULL," + // 支持NULL
                    "needJump INTEGER," +
                    "funcId VARCHAR(30)," +
                    "msgIconUrl TEXT," +
                    "producer VARCHAR(20)," +
                    "userId VARCHAR(20)," +
                    "replyId VARCHAR(20)," +
                    "isBroadcast INTEGER, " +
                    "unread INTEGER," +
                    "threadId VARCHAR(20)," +

                    "answerId VARCHAR(20), " +
                    "questionId VARCHAR(20), " +
                    "score VARCHAR(20)," +

                    "PRIMARY KEY(msgId,userName)" +
                    ")";

    private String CREATE_BROADCAST_TABLE_SQL =
            "CREATE TABLE if not exists " + TABLE_BROADCAST_MESSAGE + "(" +
                    "msgId INTEGER," +
                    "userName TEXT," +
                    "error VARCHAR(10)," +
                    "pushType VARCHAR(255)," +
                    "title TEXT," +
                    "outline TEXT," +
                    "msgContent TEXT," +
                    "timestamp VARCHAR(255)," +
                    // messageResponseBean 字段
                    "source INTEGER," +
                    "type INTEGER," +
                    "contentTitle TEXT," +
                    "content TEXT," +
                    "time VARCHAR(255)," +
                    "url TEXT," +
                    "avatar TEXT," +
                    "coverImg TEXT NULL," + // 支持NULL
                    "needJump INTEGER," +
                    "funcId VARCHAR(30)," +
                    "msgIconUrl TEXT," +
                    "producer VARCHAR(20)," +
                    "userId VARCHAR(20)," +
                    "replyId VARCHAR(20)," +
                    "isBroadcast INTEGER, " +
                    "unread INTEGER," +
                    "threadId VARCHAR(20)," +
                    "PRIMARY KEY(msgId,userName)" +
                    ")";

    private String CREATE_CHAT_TABLE_SQL =
            "CREATE TABLE if not exists " + TABLE_CHAT_MESSAGE + "(" +
                    "chatId INTEGER," +
                    "userName TEXT," +
                    "fromAvatar TEXT," +
                    "toAvatar TEXT," +
                    "fromUserId INTEGER," +
                    "toUserId INTEGER," +
                    "fromUserName TEXT," +
                    "toUserName TEXT," +
                    "content TEXT," +
                    "time VARCHAR(255)," +
                    "fromTo INTEGER, " +
                    "unread INTEGER," +
                    "PRIMARY KEY(chatId,userName)" +
                    ")";

    public MessageDatabaseHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    /**
     * A fresh install creates the version 4 schema directly, so onUpgrade never runs for it.
     */
    @Override
    public void onCreate(SQLiteDatabase db) {
        FileLogger.verbose("onCreate", CREATE_MESSAGE_TABLE_SQL);
        db.execSQL(CREATE_MESSAGE_TABLE_SQL);
        db.execSQL(CREATE_BROADCAST_TABLE_SQL);
        db.execSQL(CREATE_CHAT_TABLE_SQL);
    }

    /**
     * Each branch checks only the starting version, so a step added for a later version must also
     * suit every older one. Example: a database at version 3 skips both branches and only gains
     * answerId, questionId and score.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // From version 1, the old table is renamed and given the missing columns with defaults,
        // then its rows are split by the sign of msgId into the newly created tables.
        if (oldVersion == 1) {
            db.execSQL("alter table message rename to temp_message");
            db.execSQL("alter table temp_message add column needJump INTEGER default 0");
            db.execSQL("alter table temp_message add column funcId VARCHAR(30) default 'funcId'");
            db.execSQL("alter table temp_message add column msgIconUrl TEXT default 'msgIconUrl'");
            db.execSQL("alter table temp_message add column producer VARCHAR(20) default '0'");
            db.execSQL("alter table temp_message add column userId VARCHAR(20) default 'userId'");
            db.execSQL("alter table temp_message add column replyId VARCHAR(20) default 'replyId'");
            db.execSQL("alter table temp_message add column isBroadcast INTEGER default 0");
            db.execSQL("alter table temp_message add column threadId VARCHAR(20) default 'threadId'");
            db.execSQL(CREATE_MESSAGE_TABLE_SQL);
            db.execSQL(CREATE_BROADCAST_TABLE_SQL);
            // Positive ids return to message and negative ids go to broadcast_message, where every
            // row is then marked isBroadcast = 1; a msgId of 0 is copied to neither table.
            db.execSQL("insert into message select * from temp_message where msgId > 0");
            db.execSQL("insert into broadcast_message select * from temp_message where msgId < 0");
            db.execSQL("update broadcast_message set isBroadcast = 1");
        }
        // 加入对话表
        if (oldVersion == 1 || oldVersion == 2) {
            db.execSQL(CREATE_CHAT_TABLE_SQL);
        }

        // Runs for every upgrade. The defaults fill these columns in rows that already exist.
        db.execSQL("alter table message add column answerId VARCHAR(20) default 'answerId'");
        db.execSQL("alter table message add column questionId VARCHAR(20) default 'questionId'");
        db.execSQL("alter table message add column score VARCHAR(20) default '0'");
    }
}
