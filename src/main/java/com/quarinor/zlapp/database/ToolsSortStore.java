/*
 * Keeps each user's tool sort order per router as a Java-serialized RouterToolsSortModel in the
 * tools_list_sort table, keyed by MAC address and user name. Callers store a first model with
 * saveSortList, replace it with updateSortList and read it back with getSortList, which
 * deserializes the stored bytes. All three take the MessageDao.class monitor, run inside a
 * transaction and close the database when done. Save and update print exceptions rather than throw
 * them, so a failed write shows up only as a missing change.
 */
package com.quarinor.zlapp.database;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.quarinor.zlapp.ZLApplication;
import com.quarinor.zlapp.models.router.tools.RouterToolsSortModel;
import com.quarinor.zlapp.utils.FileLogger;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

/**
 * desc: 工具页排序数据存储
 */
public class ToolsSortStore {

  private ToolsSortOpenHelper helper;
  private static ToolsSortStore instance;

  private ToolsSortStore() {
    helper = new ToolsSortOpenHelper(ZLApplication.getInstance());
  }

  /**
   * Creation is double-checked under the FunctionListDatabase class monitor, so concurrent first
   * calls build one instance.
   */
  public static ToolsSortStore getInstance() {
    if (instance == null) {
      synchronized (FunctionListDatabase.class) {
        if (instance == null) {
          instance = new ToolsSortStore();
        }
      }
    }
    return instance;
  }

  /**
   * Inserts a new row without looking for an existing one, so saving twice for the same MAC
   * address and user name leaves two rows; updateSortList is the call that replaces stored models.
   */
  public void saveSortList(String macAddr, String userName, RouterToolsSortModel routerToolsSortModel) {
    if (helper != null && routerToolsSortModel != null) {
      synchronized (MessageDao.class) {
        SQLiteDatabase db = helper.getWritableDatabase();
        try {
          db.beginTransaction();
          ContentValues values = new ContentValues();
          // 将bean对象序列化存储到数据库中
          ByteArrayOutputStream baos = new ByteArrayOutputStream();
          // writeObject needs the model and every object it holds to be Serializable. If one is
          // not, it throws, the exception is caught below and no row is inserted.
          ObjectOutputStream oos = new ObjectOutputStream(baos);
          oos.writeObject(routerToolsSortModel);
          // Flushing before toByteArray puts any bytes still buffered in the object stream into
          // the array.
          oos.flush();
          byte[] data = baos.toByteArray();
          oos.close();
          baos.close();
          values.put("macAddress", macAddr);
          values.put("userName", userName);
          values.put("functionSortListModel", data);
          db.insert(helper.tableName, null, values);
          db.setTransactionSuccessful();
          db.endTransaction();
          db.close();
        } catch (Exception e) {
          e.printStackTrace();
        }
      }
    }
  }

  public void updateSortList(String macAddr, String userName, RouterToolsSortModel routerToolsSortModel) {
    if (helper != null && routerToolsSortModel != null) {
      synchronized (MessageDao.class) {
        SQLiteDatabase db = helper.getWritableDatabase();
        try {
          db.beginTransaction();
          ContentValues values = new ContentValues();
          // 将bean对象序列化存储到数据库中
          ByteArrayOutputStream baos = new ByteArrayOutputStream();
          ObjectOutputStream oos = new ObjectOutputStream(baos);
          oos.writeObject(routerToolsSortModel);
          oos.flush();
          byte[] data = baos.toByteArray();
          oos.close();
          baos.close();
          values.put("macAddress", macAddr);
          values.put("userName", userName);
          values.put("functionSortListModel", data);
          // Replaces the model on every row matching both the MAC address and the user name. If
          // none match, nothing is written, so a first model has to go through saveSortList.
          db.update(helper.tableName, values, "macAddress=? AND userName=?", new String[]{macAddr, userName});
          db.setTransactionSuccessful();
          db.endTransaction();
          db.close();
        } catch (Exception e) {
          e.printStackTrace();
        }
      }
    }
  }

  public RouterToolsSortModel getSortList(String macAddr, String userName) {
    RouterToolsSortModel functions = null;
    if (helper == null) {
      //do nothing
    } else {
      synchronized (MessageDao.class) {
        SQLiteDatabase db = helper.getReadableDatabase();
        db.beginTransaction();
        Cursor cursor = db.query(helper.tableName, new String[]{
                "macAddress", "userName", "functionSortListModel"},
            "macAddress=? AND userName=?", new String[]{macAddr, userName}, null, null, null,
            null);
        if (cursor != null) {
          while (cursor.moveToNext()) {
            //根据字段匹配当前用户
            FileLogger.verbose("ToolsSort", "get userName = " + cursor.getString(cursor.getColumnIndex("userName")));
            // The blob is turned back into a model by Java deserialization. If that fails, the
            // exception is printed and functions is not assigned, so with a single row the method
            // returns null.
            byte[] data = cursor.getBlob(cursor.getColumnIndex("functionSortListModel"));
            ByteArrayInputStream bais = new ByteArrayInputStream(data);
            try {
              ObjectInputStream ois = new ObjectInputStream(bais);
              functions = (RouterToolsSortModel) ois.readObject();
              ois.close();
              bais.close();
              cursor.close();
            } catch (Exception e) {
              e.printStackTrace();
              cursor.close();
            }
          }
        }
        db.setTransactionSuccessful();
        db.endTransaction();
        db.close();
      }
    }
    // Null when there is no helper, no matching row, or the blob could not be deserialized.
    return functions;
  }
}
