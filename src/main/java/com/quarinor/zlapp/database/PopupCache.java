/*
 * Caches popup definitions in a "popup" SQLite table, filtered by route type, route version and
 * version, as the PopupCallback implementation. A single lazily created instance holds one
 * AppDatabaseHelper. Every method takes the PopupCache.class monitor around its database work, and
 * opens and closes the database inside that block. Loading a popup list first deletes the rows for
 * that route triple and then inserts the new rows, so reads by the same triple see only the latest
 * list. Rows read back carry their table id, which is the key used to record a popup's last show
 * time.
 */
package com.quarinor.zlapp.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.quarinor.zlapp.ZLApplication;
import com.quarinor.zlapp.api.callback.PopupCallback;
import com.quarinor.zlapp.models.bussiness.PopupListGetModel;

import java.util.ArrayList;
import java.util.List;

public class PopupCache implements PopupCallback {

  private static PopupCache instance;
  private Context context = ZLApplication.getInstance();
  private AppDatabaseHelper helper;

  private PopupCache() {
    helper = new AppDatabaseHelper(context);
  }

  /**
   * Double-checked creation: the unsynchronized null check skips locking after the first call, and
   * the second check inside the lock stops two threads that both saw null from each building an
   * instance.
   */
  public static PopupCache getInstance() {
    if (instance == null) {
      synchronized (PopupCache.class) {
        if (instance == null) {
          instance = new PopupCache();
        }
      }
    }
    return instance;
  }

  @Override
  public void onPopupsLoaded(List<PopupListGetModel.ResponseBean> popups, String routeType,
      String routeVersion, String version, String updateTime) {
    // replace any cached rows for this route before inserting the new ones
    onPopupShown(routeType, routeVersion,version);
    // The delete above has already run, so an empty list still clears the cached rows for this
    // route triple and puts nothing in their place.
    if (helper != null&&popups.size()!=0) {
      synchronized (PopupCache.class) {
        SQLiteDatabase db = helper.getWritableDatabase();
        // All inserts share one transaction so the list is committed together. Each row is stamped
        // with the route triple and updateTime so the lookups below and the timestamp query can
        // find it.
        db.beginTransaction();
        for (int i = 0; i < popups.size(); i++) {
          PopupListGetModel.ResponseBean popup = popups.get(i);
          ContentValues values = new ContentValues();
          values.put("popId", popup.getPopId());
          values.put("buttonWords", popup.getButtonWords());
          values.put("clickActionFuncId", popup.getClickActionFuncId());
          values.put("clickActionType", popup.getClickActionType());
          values.put("clickActionUrl", popup.getClickActionUrl());
          values.put("content", popup.getContent());
          values.put("needAdminRight", popup.getNeedAdminRight());
          values.put("popFrequencyInterval", popup.getPopFrequencyInterval());
          values.put("popFrequencyType", popup.getPopFrequencyType());
          values.put("popIconUrl", popup.getPopIconUrl());
          values.put("title", popup.getTitle());
          values.put("titleDisplayStatus", popup.getTitleDisplayStatus());
          values.put("urlTitle", popup.getUrlTitle());
          values.put("weight", popup.getWeight());
          values.put("showTemplate", popup.getShowTemplate());
          values.put("lastShowTime", popup.getLastShowTime());
          values.put("isShare", popup.getIsShare());
          values.put("isCommunity", popup.getIsCommunity());
          values.put("threadId", popup.getThreadId());
          values.put("routeType", routeType);
          values.put("routeVersion", routeVersion);
          values.put("version",version);
          values.put("updateTimeStamp", updateTime);
          db.insert("popup", null, values);
        }
        db.setTransactionSuccessful();
        db.endTransaction();
        db.close();
      }
    }
  }

  @Override
  public void onPopupShown(String routeType, String routeVersion, String version) {
    // Removes every cached row matching all three route values, leaving rows of any other route
    // type, route version or version untouched; onPopupsLoaded calls it before inserting.
    if (helper != null) {
      synchronized (PopupCache.class) {
        SQLiteDatabase db = helper.getWritableDatabase();
        db.delete("popup", "routeType=? and routeVersion=? and version=?",
            new String[]{routeType, routeVersion, version});
        db.close();
      }
    }
  }

  @Override
  public List<PopupListGetModel.ResponseBean> getPopups(String routeType, String routeVersion, String version) {
    // Stays null only when there is no helper; otherwise an empty list means no row matched.
    List<PopupListGetModel.ResponseBean> beanList = null;
    if (helper != null) {
      beanList = new ArrayList<>();
      synchronized (PopupCache.class) {
        SQLiteDatabase db = helper.getReadableDatabase();
        // The column order fixes the indices read below: 0 is the table id, 15 is popId, and the
        // others follow the setters in sequence.
        Cursor cursor = db.query("popup", new String[]{
                "id", "buttonWords", "clickActionFuncId", "clickActionType",
                "clickActionUrl", "content", "needAdminRight", "popFrequencyInterval",
                "popFrequencyType", "popIconUrl", "title", "titleDisplayStatus",
                "weight", "showTemplate", "lastShowTime", "popId", "urlTitle", "isShare", "isCommunity",
                "threadId"},
            "routeType=? and routeVersion=? and version=?",
            new String[]{routeType, routeVersion, version}, null, null, null, null);
        while (cursor.moveToNext()) {
          PopupListGetModel.ResponseBean bean = new PopupListGetModel.ResponseBean();
          // The table id, not popId, is what onPopupAction later takes to update lastShowTime.
          bean.setId(cursor.getInt(0));
          bean.setButtonWords(cursor.getString(1));
          bean.setClickActionFuncId(cursor.getString(2));
          bean.setClickActionType(cursor.getInt(3));
          bean.setClickActionUrl(cursor.getString(4));
          bean.setContent(cursor.getString(5));
          bean.setNeedAdminRight(cursor.getInt(6));
          bean.setPopFrequencyInterval(cursor.getInt(7));
          bean.setPopFrequencyType(cursor.getInt(8));
          bean.setPopIconUrl(cursor.getString(9));
          bean.setTitle(cursor.getString(10));
          bean.setTitleDisplayStatus(cursor.getInt(11));
          bean.setWeight(cursor.getInt(12));
          bean.setShowTemplate(cursor.getInt(13));
          bean.setLastShowTime(cursor.getString(14));
          bean.setPopId(cursor.getString(15));
          bean.setUrlTitle(cursor.getString(16));
          bean.setIsShare(cursor.getInt(17));
          bean.setIsCommunity(cursor.getInt(18));
          bean.setThreadId(cursor.getString(19));
          beanList.add(bean);
        }
        db.close();
      }
    }
    return beanList;
  }

  /**
   * Returns the updateTimeStamp stored with the first matching row, or "-1" when no row matches or
   * there is no helper. One load stamps all its rows with the same time, so the first row stands
   * for the whole list.
   */
  @Override
  public String getPopupTitle(String routeType, String routeVersion, String version) {
    String updateTimeStampResult;
    if (helper == null) {
      updateTimeStampResult = "-1";
    } else {
      synchronized (PopupCache.class) {
        SQLiteDatabase db = helper.getReadableDatabase();
        Cursor cursor = db.query("popup", new String[]{
                "updateTimeStamp"},
            "routeType=? and routeVersion=? and version=?",
            new String[]{routeType, routeVersion, version}, null, null, null, null);
        if (cursor.moveToNext()) {
          updateTimeStampResult = cursor.getString(0);
        } else {
          updateTimeStampResult = "-1";
        }
        db.close();
      }
    }
    return updateTimeStampResult;
  }

  /**
   * Joins the popId of each matching row with commas, in cursor order, and then drops the trailing
   * comma: ids "a" and "b" build "a,b," and return "a,b".
   */
  @Override
  public String getPopupContent(String routeType, String routeVersion, String version) {
    String content;
    if (helper == null) {
      content = "";
    } else {
      StringBuilder sb = new StringBuilder();
      synchronized (PopupCache.class) {
        SQLiteDatabase db = helper.getReadableDatabase();
        Cursor cursor = db.query("popup", new String[]{
                "popId"},
            "routeType=? and routeVersion=? and version=?",
            new String[]{routeType, routeVersion, version}, null, null, null, null);
        while (cursor.moveToNext()){
          sb.append(cursor.getString(0)).append(",");
        }
        db.close();
      }
      // comma-separated popIds without the trailing comma
      String temp = sb.toString();
      // A length of 1 can only be a lone comma from a single empty popId, so that case and the
      // no-row case both return an empty string.
      if(temp.length()>1){
        Log.d("popup:",temp.substring(0,temp.length()-1));
        content = temp.substring(0,temp.length()-1);
      }else{
        content = "";
      }

    }
    return content;
  }

  @Override
  public void onPopupAction(int id, String lastShowTime) {
    if (helper != null) {
      synchronized (PopupCache.class) {
        SQLiteDatabase db = helper.getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put("lastShowTime", lastShowTime);
        db.update("popup", values, "id=?", new String[]{String.valueOf(id)});
        db.close();
      }
    }
  }
}
