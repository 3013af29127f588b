/*
 * Watches the contacts provider and exports contacts when a raw contact is new or has a changed
 * version. On each onChange it compares every raw contact's VERSION against the shared
 * AppConstants.cacheMap, keyed by raw contact ID, and updates the map as it goes. The query runs
 * on the thread delivering onChange. Only the export moves to a new thread, and it is skipped
 * unless 120000 ms have passed since the last recorded export. Entries are never removed from the
 * cache here.
 */
package com.quarinor.phicloud.listener;

import android.content.ContentResolver;
import android.content.Context;
import android.database.ContentObserver;
import android.database.Cursor;
import android.os.Handler;
import android.provider.ContactsContract;
import android.util.Log;

import com.quarinor.phicloud.BasePhiboxApp;
import com.quarinor.phicloud.util.AppConstants;
import com.quarinor.phicloud.util.ContactUtils;

/**
 * 监听联系人的数据变化
 */

public class ContactsObserver extends ContentObserver {

    /**
     * Millis of the last export, where 0 means none yet, so the first detected change exports at
     * once.
     */
    private long lastSyncTime = 0;

    public ContactsObserver(Handler handler) {
        super(handler);
    }

    @Override
    public void onChange(boolean selfChange) {
        super.onChange(selfChange);
        Log.i("observer data", "被调用了");
        if (hasContactsChanged()) {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        Log.i("xu", "更新了，");
                        long tempTime = System.currentTimeMillis();
                        // The time is stored before exporting, so a change arriving while this
                        // first export is still running falls inside the 120000 ms window.
                        if (lastSyncTime == 0) {
                            lastSyncTime = System.currentTimeMillis();
                            ContactUtils.getInstance().exportContacts();
                        } else if ((tempTime - lastSyncTime) > 120000) {
                            ContactUtils.getInstance().exportContacts();
                            lastSyncTime = tempTime;
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }).start();
        }
    }

    public boolean hasContactsChanged() {
        boolean hasChanged = false;
        Cursor cursor = null;
        Context context = BasePhiboxApp.getApplication();
        final ContentResolver resolver = context.getContentResolver();
        // Any exception while querying or reading is logged, and the method then reports whatever
        // hasChanged held at that point.
        try {
            cursor = resolver.query(ContactsContract.RawContacts.CONTENT_URI, null, null, null, null);
            while (cursor.moveToNext()) {
                Long id = cursor.getLong(cursor.getColumnIndex(ContactsContract.RawContacts._ID));
                long version = cursor.getLong(cursor.getColumnIndex(ContactsContract.RawContacts.VERSION));
                // An ID not seen before counts as a change, so with an empty cache any existing
                // raw contact makes this return true.
                if (AppConstants.cacheMap.containsKey(id)) {
                    if (AppConstants.cacheMap.get(id) != version) {
                        AppConstants.cacheMap.put(id, version);
                        hasChanged = true;
                    }
                } else {
                    AppConstants.cacheMap.put(id, version);
                    hasChanged = true;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        return hasChanged;
    }
}
