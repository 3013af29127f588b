package com.quarinor.cloud.soho.router;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.net.Uri;

/** A phone provider for the tests that is only read: no type, and nothing can be inserted, deleted or updated. */
public abstract class ReadOnlyProvider extends ContentProvider {

    @Override
    public boolean onCreate() {
        return true;
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        return null;
    }

    @Override
    public int delete(Uri uri, String selection, String[] args) {
        return 0;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] args) {
        return 0;
    }
}
