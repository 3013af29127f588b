/*
 * Records per-round statistics rows in the "statistics" table and reads them back grouped by
 * round. One lazily created instance opens the database once in its constructor and keeps that
 * handle for all inserts, deletes, updates and queries. insertRecord stamps each row with the app
 * version, the current time and an empty score, which updateRecord can fill in later.
 * queryByModule returns, in id order, one map per round holding its score, its pattern and each
 * interface's value parsed as JSON.
 */
package com.quarinor.zlapp.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import com.quarinor.zlapp.ZLApplication;
import com.quarinor.zlapp.utils.AppInfoUtils;

import org.json.JSONObject;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * desc: 统计数据存储
 */
public class StatisticsStore {

  private String tableName = "statistics";

  private Context context = ZLApplication.getInstance();
  private SQLiteDatabase database;
  private StatisticsOpenHelper helper;
  private static StatisticsStore instance;

  private StatisticsStore() {
    helper = new StatisticsOpenHelper(context);
    // getReadableDatabase normally returns a writable database, and the write methods below use
    // this same handle.
    database = helper.getReadableDatabase();
  }

  public static StatisticsStore getInstance() {
    if (instance == null) {
      synchronized (StatisticsStore.class) {
        if (instance == null) {
          instance = new StatisticsStore();
        }
      }
    }
    return instance;
  }

  /**
   * 模块
   */
  public static class ExaminationModule {
    public static final String examinationModule = "examination";
  }

  /**
   * 插入记录
   *
   * @param moduleName 模块名称
   * @param interfaceName 具体接口名称
   * @param interfaceValue 具体接口数据
   * @param wheel 第几轮，则填为几
   * @param pattern 模式
   */
  public void insertRecord(String moduleName, String interfaceName, String interfaceValue,
      long wheel, String pattern) {
    ContentValues values = new ContentValues();
    values.put("module", moduleName);
    values.put("interface", interfaceName);
    values.put("value", interfaceValue);
    values.put("version", AppInfoUtils.getVersionName(ZLApplication.getInstance()));
    // Time is stored as text in yyyy-MM-dd HH:mm:ss form, in the device's default time zone.
    SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
    String date = format.format(new Date());
    values.put("time", date);
    // The round number is stored as text, so 3 becomes "3", and queryByModule reads it back with
    // getLong. Score starts empty for updateRecord to fill.
    values.put("wheel", wheel + "");
    values.put("score", "");
    values.put("pattern", pattern);
    database.insert(tableName, null, values);
  }

  /**
   * 以模块名称删除记录
   *
   * @param selectionArgs 条件
   */
  public void deleteByModule(String... selectionArgs) {
    database.delete(tableName, "module = ?", selectionArgs);
  }

  /**
   * Sets one column to one value on every row matched by the caller's where clause and arguments;
   * a null whereClause updates the whole table.
   */
  public void updateRecord(String column,String columnValue,String whereClause, String...whereArgs){
    ContentValues values = new ContentValues();
    values.put(column,columnValue);
    database.update(tableName,values,whereClause,whereArgs);
  }


  /**
   * 以模块名查询
   *
   * @param selectionArgs 条件
   * @return 按轮次分组的数据
   */
  public Map<Long, Map<String, Object>> queryByModule(String... selectionArgs) {
    // Rows come back in id order, so the records of one round stay together as long as they were
    // inserted together.
    Cursor cursor = database
        .query(tableName, new String[]{"interface", "value", "wheel", "score", "pattern"},
            "module = ?", selectionArgs, null, null, "id");
    long wheelPrev = -1;
    Map<Long, Map<String, Object>> data = new LinkedHashMap<>();
    while (cursor.moveToNext()) {
      String interfaceName = cursor.getString(0);
      String interfaceValue = cursor.getString(1);
      long wheel = cursor.getLong(2);
      String score = cursor.getString(3);
      String pattern = cursor.getString(4);
      // A new round map starts only when the wheel differs from the previous row's, and it takes
      // score and pattern from that round's first row: wheels 1, 1, 2 give two entries. If a wheel
      // number comes back after another, put replaces the earlier map, which keeps its original
      // position in the LinkedHashMap.
      if (wheel != wheelPrev) {
        Map<String, Object> module = new HashMap<>();
        module.put("score", score);
        module.put("pattern", pattern);
        data.put(wheel, module);
        wheelPrev = wheel;
      }
      // Rows with an empty interface name add only score and pattern. A value that is not a JSON
      // object is skipped and its exception printed.
      if(!TextUtils.isEmpty(interfaceName)){
        try {
          JSONObject interfaceValueObj = new JSONObject(interfaceValue);
          data.get(wheel).put(interfaceName, interfaceValueObj);
        } catch (Exception e) {
          e.printStackTrace();
        }
      }
    }
    return data;
  }
}
