/*
 * Opens its own DatabaseHelper on the first query and answers with returnAllRows for the URI's
 * last path segment; callers build that URI with Uri.withAppendedPath(CONTENT_URI, id). The
 * projection, selection and sort order passed in are ignored.
 */
package com.symevio.longman_modern_english_accesscode;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;

/**
 * Gives one word by its id: a query of CONTENT_URI/<id> returns that row of "wordss". The
 * dictionary is read-only through this provider.
 */
public class DictionaryProvider extends ContentProvider {

    public static final String AUTHORITY = "com.symevio.longman_modern_english_accesscode.DictionaryProvider";
    public static final Uri CONTENT_URI = Uri.parse("content://" + AUTHORITY + "/dictionary");

    private DatabaseHelper myDbHelper;

    @Override
    public boolean onCreate() {
        // Opens nothing here: providers are created when the app process starts, possibly before
        // the database file exists.
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        // Opened on the first query, once the word list has created the database, and kept open.
        if (myDbHelper == null) {
            myDbHelper = new DatabaseHelper(getContext());
            myDbHelper.openDataBase();
        }
        // For example, .../dictionary/2 gives the segment "2" and the row of wordss whose _id is
        // 2.
        return myDbHelper.returnAllRows(uri.getLastPathSegment(), "wordss");
    }

    @Override
    public String getType(Uri uri) {
        // Null declares no MIME type for any URI.
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        throw new UnsupportedOperationException();
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        throw new UnsupportedOperationException();
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        throw new UnsupportedOperationException();
    }
}
