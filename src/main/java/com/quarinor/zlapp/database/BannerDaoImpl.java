/*
 * Keeps a local copy of banner entries in the banner table of AppDatabaseHelper, acting as a
 * BannerListCallback. Banners can be inserted one at a time or as a batch. Rows can be deleted by
 * pic, by position or all at once, or overwritten by pic. They are read back as ResponseBean
 * lists, either all rows or those at one position. Each operation runs under the class-level lock
 * and closes the database when it is done, so every call opens it again.
 */
package com.quarinor.zlapp.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.quarinor.zlapp.ZLApplication;
import com.quarinor.zlapp.api.callback.BannerListCallback;
import com.quarinor.zlapp.models.bussiness.BussinessBannerListGetModel;
import com.quarinor.zlapp.models.bussiness.BussinessBannerListGetModel.ResponseBean;

import java.util.ArrayList;
import java.util.List;

/**
 * One shared instance wraps one AppDatabaseHelper, and every method guards its database work with
 * the BannerDaoImpl class lock.
 */
public class BannerDaoImpl implements BannerListCallback {
    private Context context;
    private AppDatabaseHelper dbHelper;
    private static BannerDaoImpl instance;

    /**
     * Uses the application instance as the context, so no caller has to pass one in.
     */
    private BannerDaoImpl() {
        context = ZLApplication.getInstance();
        dbHelper = new AppDatabaseHelper(context);
    }

    /**
     * The double null check under the class lock ensures that only one DAO, and so one helper, is
     * built.
     */
    public static BannerDaoImpl getInstance() {
        if (instance == null) {
            synchronized (BannerDaoImpl.class) {
                if (instance == null) {
                    instance = new BannerDaoImpl();
                }
            }
        }
        return instance;
    }

    /**
     * Adds one banner row. A null banner or missing helper returns without writing. The same
     * banner added twice gives two rows, since nothing here checks for an existing one.
     */
    @Override
    public void onBannerSelected(ResponseBean banner) {
        if (dbHelper == null || banner == null) {
            return;
        }
        synchronized (BannerDaoImpl.class) {
            SQLiteDatabase db = dbHelper.getWritableDatabase();
            // The transaction is marked successful before it ends, so the single insert is
            // committed.
            db.beginTransaction();
            ContentValues values = new ContentValues();
            values.put("title", banner.getTitle());
            values.put("position", banner.getPosition());
            values.put("pictype", banner.getPictype());
            values.put("picaction", banner.getPicaction());
            values.put("pichost", banner.getPichost());
            values.put("pic", banner.getPic());
            values.put("advTime", banner.getAdvTime());
            values.put("advDisTime", banner.getAdvDisTime());
            values.put("isInternal", banner.getIsInternal());
            values.put("bannerId", banner.getId());
            values.put("isShare", banner.getIsShare());
            values.put("isCommunity", banner.getIsCommunity());
            values.put("threadId", banner.getThreadId());
            db.insert("banner", null, values);
            db.setTransactionSuccessful();
            db.endTransaction();
            db.close();
        }
    }

    /**
     * Adds all banners in one transaction, so the rows are committed together. A failed insert
     * returns -1 and does not stop the loop. An empty list returns before the database is opened.
     */
    @Override
    public void onBannersLoaded(List<ResponseBean> banners) {
        if (dbHelper == null || banners.size() == 0) {
            return;
        }
        synchronized (BannerDaoImpl.class) {
            SQLiteDatabase db = dbHelper.getWritableDatabase();
            // One transaction around the whole loop commits once, instead of once per row.
            db.beginTransaction();
            for (ResponseBean banner : banners) {
                ContentValues values = new ContentValues();
                values.put("title", banner.getTitle());
                values.put("position", banner.getPosition());
                values.put("pictype", banner.getPictype());
                values.put("picaction", banner.getPicaction());
                values.put("pichost", banner.getPichost());
                values.put("pic", banner.getPic());
                values.put("advTime", banner.getAdvTime());
                values.put("advDisTime", banner.getAdvDisTime());
                values.put("isInternal", banner.getIsInternal());
                values.put("bannerId", banner.getId());
                values.put("isShare", banner.getIsShare());
                values.put("isCommunity", banner.getIsCommunity());
                values.put("threadId", banner.getThreadId());
                db.insert("banner", null, values);
            }
            db.setTransactionSuccessful();
            db.endTransaction();
            db.close();
        }
    }

    /**
     * Deletes every row whose pic column equals the given value, so duplicates with that pic are
     * all removed.
     */
    @Override
    public void onBannerError(String pic) {
        if (dbHelper != null) {
            synchronized (BannerDaoImpl.class) {
                SQLiteDatabase db = dbHelper.getWritableDatabase();
                db.delete("banner", "pic=?", new String[]{pic});
                db.close();
            }
        }

    }

    /**
     * Does not delete rows. It overwrites every row whose pic equals the banner's pic with all the
     * fields of the given banner.
     */
    @Override
    public void removeBanner(BussinessBannerListGetModel.ResponseBean banner) {
        if (dbHelper != null) {
            synchronized (BannerDaoImpl.class) {
                SQLiteDatabase db = dbHelper.getWritableDatabase();
                ContentValues values = new ContentValues();
                values.put("title", banner.getTitle());
                values.put("position", banner.getPosition());
                values.put("pictype", banner.getPictype());
                values.put("picaction", banner.getPicaction());
                values.put("pichost", banner.getPichost());
                values.put("pic", banner.getPic());
                values.put("advTime", banner.getAdvTime());
                values.put("advDisTime", banner.getAdvDisTime());
                values.put("isInternal", banner.getIsInternal());
                values.put("bannerId", banner.getId());
                values.put("isShare", banner.getIsShare());
                values.put("isCommunity", banner.getIsCommunity());
                values.put("threadId", banner.getThreadId());
                // Rows are matched on the pic column, which the new values also write, so the
                // matched rows keep their pic.
                db.update("banner", values, "pic=?", new String[]{banner.getPic()});
                db.close();
            }
        }
    }

    /**
     * Deletes every row stored at the given position. For example, index 2 is bound as "2" and
     * removes all rows whose position is 2.
     */
    @Override
    public void onBannerIndexChanged(int bannerIndex) {
        if (dbHelper != null) {
            synchronized (BannerDaoImpl.class) {
                SQLiteDatabase db = dbHelper.getWritableDatabase();
                db.delete("banner", "position=?", new String[]{bannerIndex + ""});
                db.close();
            }
        }
    }

    /**
     * Passing null as the where clause deletes every row but keeps the table.
     */
    @Override
    public void clearBanners() {
        if (dbHelper != null) {
            synchronized (BannerDaoImpl.class) {
                SQLiteDatabase db = dbHelper.getWritableDatabase();
                db.delete("banner", null, null);
                db.close();
            }
        }
    }

    /**
     * Returns null only when the helper is missing. Otherwise it returns a list, which may be
     * empty, with one ResponseBean per row.
     */
    @Override
    public List<ResponseBean> getBanners() {
        List<ResponseBean> banners = null;
        if (dbHelper != null) {
            banners = new ArrayList<>();
            synchronized (BannerDaoImpl.class) {
                SQLiteDatabase db = dbHelper.getReadableDatabase();
                // The column order fixes the cursor indexes read below. Index 0, the row id, is
                // queried but never read.
                Cursor cursor = db.query("banner", new String[]{"id", "title", "position", "pictype",
                                "picaction", "pichost", "pic", "advTime", "advDisTime", "isInternal", "bannerId",
                                "isShare", "isCommunity", "threadId"},
                        null, null, null, null, null, null);
                while (cursor.moveToNext()) {
                    ResponseBean banner = new ResponseBean();
                    banner.setTitle(cursor.getString(1));
                    banner.setPostion(cursor.getString(2));
                    banner.setPictype(cursor.getString(3));
                    banner.setPicaction(cursor.getString(4));
                    banner.setPichost(cursor.getString(5));
                    banner.setPic(cursor.getString(6));
                    banner.setAdvTime(cursor.getString(7));
                    banner.setAdvDisTime(cursor.getString(8));
                    banner.setIsInternal(cursor.getInt(9));
                    // The stored bannerId goes back into the bean's id, the reverse of how the
                    // insert methods store getId under bannerId.
                    banner.setId(cursor.getString(10));
                    banner.setIsShare(cursor.getInt(11));
                    banner.setIsCommunity(cursor.getInt(12));
                    banner.setThreadId(cursor.getString(13));
                    banners.add(banner);
                }
                // The database is closed while still under the lock, so the next call gets a fresh
                // connection.
                db.close();
            }
        }
        return banners;
    }

    @Override
    public List<ResponseBean> getBannersAt(int bannerIndex) {
        List<ResponseBean> banners = null;
        if (dbHelper != null) {
            banners = new ArrayList<>();
            synchronized (BannerDaoImpl.class) {
                SQLiteDatabase db = dbHelper.getReadableDatabase();
                // Same mapping as getBanners, limited to rows whose position equals the index as
                // text, so index 0 matches rows stored with position "0".
                Cursor cursor = db.query("banner", new String[]{"id", "title", "position", "pictype",
                                "picaction", "pichost", "pic", "advTime", "advDisTime", "isInternal", "bannerId",
                                "isShare", "isCommunity", "threadId"},
                        "position=?", new String[]{bannerIndex + ""}, null, null, null, null);
                while (cursor.moveToNext()) {
                    ResponseBean banner = new ResponseBean();
                    banner.setTitle(cursor.getString(1));
                    banner.setPostion(cursor.getString(2));
                    banner.setPictype(cursor.getString(3));
                    banner.setPicaction(cursor.getString(4));
                    banner.setPichost(cursor.getString(5));
                    banner.setPic(cursor.getString(6));
                    banner.setAdvTime(cursor.getString(7));
                    banner.setAdvDisTime(cursor.getString(8));
                    banner.setIsInternal(cursor.getInt(9));
                    banner.setId(cursor.getString(10));
                    banner.setIsShare(cursor.getInt(11));
                    banner.setIsCommunity(cursor.getInt(12));
                    banner.setThreadId(cursor.getString(13));
                    banners.add(banner);
                }
                db.close();
            }

        }
        return banners;
    }

    /**
     * Returns the bannerId values stored at the given position, one entry per row, in query order.
     * The result is null only when the helper is missing, and an empty list when no row matches.
     */
    @Override
    public List<String> getBannerUrls(int bannerIndex) {
        List<String> urls = null;
        if (dbHelper != null) {
            urls = new ArrayList<>();
            synchronized (BannerDaoImpl.class) {
                SQLiteDatabase db = dbHelper.getReadableDatabase();
                // Only the bannerId column is queried, so the value is read at cursor index 0.
                Cursor cursor = db.query("banner", new String[]{"bannerId"}, "position=?", new String[]{String.valueOf(bannerIndex)}, null, null, null, null);
                while (cursor.moveToNext()) {
                    String url = cursor.getString(0);
                    urls.add(url);
                }
                db.close();
            }
        }
        return urls;
    }
}
