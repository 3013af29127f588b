/*
 * Stores chat messages in a local SQLite table and reads them back as ChatInfo objects, one row
 * per message. A single lazily built instance creates the table on first use. After that, each
 * insert, update, delete or query takes the class lock, opens the database from the shared helper,
 * runs one statement and closes the database again. Rows are keyed by the message's own id, which
 * update and delete also use to find the row.
 */
package com.quarinor.communitynative.db.chatrecord;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.SpannableString;

import com.quarinor.communitynative.consts.CommunityConfig;
import com.quarinor.communitynative.db.CommunityDbHelper;
import com.quarinor.communitynative.model.ChatInfo;

import java.util.ArrayList;
import java.util.List;

public class ChatRecordDAO implements IChatRecordDAO {

    private static final String TABLE = "chat_record";
    /**
     * The id column autoincrements, but insertChat puts the ChatInfo id into every row it writes,
     * so the stored key is the caller's value rather than one SQLite generates.
     */
    private static final String CREATE_TABLE = "CREATE TABLE if not exists " + TABLE + "(" +
            "id INTEGER PRIMARY KEY AUTOINCREMENT," +
            "message VARCHAR(255)," +
            "image VARCHAR(255), " +
            "fromUser INTEGER," +
            "toUser INTEGER, " +
            "chatId INTEGER," +
            "createAt VARCHAR(255)," +
            "isSuccessful INTEGER)";
    /**
     * The single shared instance, built on the first getInstance call.
     */
    private static ChatRecordDAO mDAO;
    private CommunityDbHelper mDbHelper;
    private Context mContext;

    /**
     * Only reachable through getInstance. Creating the table here lets every later method assume
     * it exists.
     */
    private ChatRecordDAO() {
        mContext = CommunityConfig.ZLApplication;
        mDbHelper = new CommunityDbHelper(CommunityConfig.ZLApplication);
        SQLiteDatabase db = mDbHelper.getReadableDatabase();
        db.execSQL(CREATE_TABLE);
    }

    public static ChatRecordDAO getInstance() {
        if (mDAO == null) {
            synchronized (ChatRecordDAO.class) {
                if (mDAO == null) {
                    mDAO = new ChatRecordDAO();
                }
            }
        }
        return mDAO;
    }

    @Override
    public void insertChat(ChatInfo chat) {
        // The data methods lock on the class object, the same monitor getInstance uses. One call's
        // open, statement and close therefore cannot interleave with another's.
        synchronized (ChatRecordDAO.class) {
            SQLiteDatabase db = mDbHelper.getWritableDatabase();
            ContentValues values = new ContentValues();
            values.put("id", chat.getId());
            // Only the text of the message is stored, so any spans on it are lost; queryChat wraps
            // the plain string back in a SpannableString.
            values.put("message", chat.getMessage().toString());
            values.put("image", chat.getImage());
            values.put("fromUser", chat.getFrom());
            values.put("toUser", chat.getTo());
            values.put("chatId", chat.getChatId());
            values.put("createAt", chat.getCreateAt());
            values.put("isSuccessful", chat.getIsSuccessful());
            // If a row with this id already exists, the primary key rejects it.
            // SQLiteDatabase.insert reports that by returning -1 instead of throwing, and the
            // return value is not checked here.
            db.insert(TABLE, null, values);
            db.close();
        }
    }

    @Override
    public void updateChat(ChatInfo chat) {
        synchronized (ChatRecordDAO.class) {
            SQLiteDatabase db = mDbHelper.getWritableDatabase();
            ContentValues values = new ContentValues();
            values.put("id", chat.getId());
            values.put("message", chat.getMessage().toString());
            values.put("image", chat.getImage());
            values.put("fromUser", chat.getFrom());
            values.put("toUser", chat.getTo());
            values.put("chatId", chat.getChatId());
            values.put("createAt", chat.getCreateAt());
            values.put("isSuccessful", chat.getIsSuccessful());
            // Every column, including id, is rewritten on the row whose id matches. If no row
            // matches, nothing changes.
            db.update(TABLE, values, "id=?", new String[]{String.valueOf(chat.getId())});
            db.close();
        }
    }

    @Override
    public void deleteChat(ChatInfo chat) {
        synchronized (ChatRecordDAO.class) {
            SQLiteDatabase db = mDbHelper.getWritableDatabase();
            // Only the id of the passed chat is used to find the row; its other fields play no
            // part.
            db.delete(TABLE, "id=?", new String[]{String.valueOf(chat.getId())});
            db.close();
        }
    }

    @Override
    public List<ChatInfo> queryChat(int fromUserId, int toUserId) {
        synchronized (ChatRecordDAO.class) {
            List<ChatInfo> chats = new ArrayList<ChatInfo>();
            SQLiteDatabase database = mDbHelper.getWritableDatabase();
            // Matches one direction only, so a reply sent from toUserId to fromUserId is not
            // returned. A whole conversation needs a second call with the arguments swapped. No
            // ordering is given, so rows come back in whatever order SQLite returns them.
            Cursor cursor = database.query(TABLE,
                    new String[]{"id", "message", "image", "fromUser", "toUser", "chatId", "createAt", "isSuccessful"},
                    "fromUser=? and toUser=?", new String[]{String.valueOf(fromUserId), String.valueOf(toUserId)}, null, null, null);
            while (cursor.moveToNext()) {
                ChatInfo chat = new ChatInfo();
                // Cursor indexes follow the projection array above; reordering that array means
                // changing these reads too.
                chat.setId(cursor.getInt(0));
                chat.setMessage(new SpannableString(cursor.getString(1)));
                chat.setImage(cursor.getString(2));
                chat.setFrom(cursor.getInt(3));
                chat.setTo(cursor.getInt(4));
                chat.setChatId(cursor.getInt(5));
                chat.setCreateAt(cursor.getString(6));
                chat.setIsSuccessful(cursor.getInt(7));
                // Messages loaded from storage are marked as not currently sending.
                chat.setSending(false);
                chats.add(chat);
            }
            cursor.close();
            database.close();
            return chats;
        }
    }
}
