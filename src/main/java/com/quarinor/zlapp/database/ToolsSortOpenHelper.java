/*
 * Defines the tools_list_sort.db database at schema version 2, holding one table of the same name.
 * Each row ties a MAC address and a user name to a serialized tool sort model kept in the
 * functionSortListModel column. The table is created on first open, and ToolsSortStore reaches it
 * through the public table name.
 */
package com.quarinor.zlapp.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * desc: 缓存工具页数据排列顺序
 **/
public class ToolsSortOpenHelper extends SQLiteOpenHelper {

  /**
   *   数据库表
   */
  public static final String tableName = "tools_list_sort";

  /**
   * 数据库名称
   */
  private static final String databaseName = "tools_list_sort" + ".db";
  /**
   *   数据库版本
   */
  private static final int databaseVersion = 2;

  private static final String createTableSql = "CREATE TABLE if not exists " + tableName
      + "(macAddress TEXT,userName String,functionSortListModel TEXT)";

  public ToolsSortOpenHelper(Context context) {
    super(context, databaseName, null, databaseVersion);
  }


  @Override
  public void onCreate(SQLiteDatabase db) {
    db.execSQL(createTableSql);
  }

  @Override
  public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    db.execSQL("DROP TABLE IF EXISTS " + tableName);
  }

}
