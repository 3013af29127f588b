/*
 * Reads the audio and video entries of the external MediaStore into FileBean lists holding display
 * name, mime type and file path. Each method runs one query with no filter or sort order and walks
 * the cursor from the first row to the last. The cursor is closed in finally. A null cursor yields
 * an empty list, and an exception during the walk returns the items gathered up to that point.
 * When the provider reports the mime as "unknow", the type is derived from the display name by
 * FileUtils.getMimeTypeOrDefault.
 */
package com.quarinor.phicloud.media;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.provider.MediaStore;
import android.util.Log;

import com.quarinor.phicloud.bean.FileBean;
import com.quarinor.phicloud.util.FileUtils;

import java.io.File;
import java.util.ArrayList;

public class MediaFileLoader {
    public MediaFileLoader() {
    }

    public static ArrayList<FileBean> listAudioFiles(Context context) {
        ArrayList<FileBean> list = new ArrayList<>();
        // Columns are read by position below: 1 is the display name, 3 the mime type and 5 the
        // file path, so reordering this array changes what each getString returns.
        String[] projection = new String[]{"_id", "_display_name", "title", "mime_type", "_size", "_data"};
        ContentResolver resolver = context.getContentResolver();
        // 构造一个游标查询
        Cursor cursor = resolver.query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, projection, (String) null, (String[]) null, (String) null);
        if (cursor != null) {
            try {
                if (cursor.moveToFirst()) {
                    do {
                        FileBean item = new FileBean();
                        item.setName(cursor.getString(1));
                        // The fallback builds a File from the bare display name, so only the
                        // name's extension can inform the type, not the real location.
                        if ("unknow".equals(cursor.getString(3))) {
                            item.setMime(FileUtils.getMimeTypeOrDefault(new File(item.getName())));
                        } else {
                            item.setMime(cursor.getString(3));
                        }

                        // The path is set only when the provider supplies one, leaving the bean's
                        // dir untouched otherwise.
                        if (cursor.getString(5) != null) {
                            item.setDir(cursor.getString(5));
                        }

                        Log.i("MediaDebug", "uri---" + cursor.getString(5));
                        list.add(item);
                    } while (cursor.moveToNext());
                }
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                cursor.close();
            }
        }

        return list;
    }

    public static ArrayList<FileBean> listVideoFiles(Context context) {
        ArrayList<FileBean> list = new ArrayList<>();
        String[] thumbColumns = new String[]{"_data", "video_id"};
        // Here index 2 is the mime type and 3 the display name, while the path is looked up by
        // column name instead of by position.
        String[] mediaColumns = new String[]{"_id", "title", "mime_type", "_display_name", "_data"};
        ContentResolver resolver = context.getContentResolver();
        // 构造一个游标查询
        Cursor cursor = resolver.query(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, mediaColumns, (String) null, (String[]) null, (String) null);
        if (cursor != null) {
            try {
                if (cursor.moveToFirst()) {
                    do {
                        FileBean item = new FileBean();
                        item.setDir(cursor.getString(cursor.getColumnIndex("_data")));
                        item.setName(cursor.getString(3));
                        if ("unknow".equals(cursor.getString(2))) {
                            item.setMime(FileUtils.getMimeTypeOrDefault(new File(item.getName())));
                        } else {
                            item.setMime(cursor.getString(2));
                        }

                        list.add(item);
                    } while (cursor.moveToNext());
                }
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                cursor.close();
            }
        }

        return list;
    }
}
