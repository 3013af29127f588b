/*
 * Opens the "statistics" SQLite database at schema version 1 and, on first open, creates its
 * single table, also named "statistics". Apart from the autoincrement id, the columns are declared
 * without types, so SQLite keeps each value as given; StatisticsStore reads and writes them by
 * name.
 */
package com.quarinor.zlapp.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * desc: 用来存储历史统计（检测等功能的数据）
 */
public class StatisticsOpenHelper extends SQLiteOpenHelper {

  /**
   * 数据库名称
   */
  private static final String databaseName = "statistics";
  /**
   *   数据库版本
   */
  private static final int databaseVersion = 1;

  private static final String createTableSql = "create table " + databaseName
      + "" + "(id INTEGER PRIMARY KEY AUTOINCREMENT,module,interface,value,version,time,wheel,score,pattern)";

  public StatisticsOpenHelper(Context context) {
    super(context, databaseName, null, databaseVersion);

  }

  @Override
  public void onCreate(SQLiteDatabase db) {
    db.execSQL(createTableSql);
  }

  @Override
  public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

  }


}
