/*
 * Builds dictionary.db by running the asset script inside one transaction, then serves all queries
 * through the single handle that openDataBase sets. createDataBase must run before the first
 * openDataBase, because openDataBase only opens a file that already exists. openDataBase must run
 * before any query method, since they all use myDataBase. Cursors returned to callers are theirs
 * to close; the single-value lookups close their own.
 */
package com.symevio.longman_modern_english_accesscode;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;

/**
 * The dictionary database: the words in "wordss", the user's "Favorites" and "memo" rows. It is
 * built once from the SQL script shipped in the assets.
 */
public class DatabaseHelper {

    private static final String DB_NAME = "dictionary.db";
    private static final String DB_SCRIPT = "dictionary.sql";
    /**
     * List queries return these columns sorted by headword; a CursorAdapter needs the _id column,
     * and its value becomes the row id given to item clicks.
     */
    private static final String LIST_COLUMNS = "_id, suggest_text_1, suggest_text_2";

    private final Context myContext;
    private SQLiteDatabase myDataBase;

    public DatabaseHelper(Context context) {
        myContext = context;
    }

    /**
     * Creates the database from the shipped script unless it exists already.
     */
    public void createDataBase() throws IOException {
        File dbFile = myContext.getDatabasePath(DB_NAME);
        // Only the file's presence is checked, so the script runs once per install and later
        // changes to the asset are not applied to an existing database.
        if (dbFile.exists()) {
            return;
        }
        String script = readAsset(DB_SCRIPT);
        // openOrCreateDatabase needs the databases directory to exist, and it may not exist before
        // the first database is made.
        dbFile.getParentFile().mkdirs();
        SQLiteDatabase db = SQLiteDatabase.openOrCreateDatabase(dbFile, null);
        try {
            db.beginTransaction();
            // execSQL runs one statement, so the script is split at each semicolon that ends a
            // line. For example, "CREATE TABLE a(x);\nINSERT INTO a VALUES(1);\n" gives two
            // statements plus an empty tail, which the check below skips. A semicolon inside a
            // line does not split.
            for (String statement : script.split(";\\s*\\n")) {
                if (statement.trim().length() > 0) {
                    db.execSQL(statement);
                }
            }
            // Without this mark, endTransaction rolls back every statement. An exception from any
            // statement skips the mark, so none of the script's changes are kept.
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
            db.close();
        }
    }

    private String readAsset(String name) throws IOException {
        InputStream in = myContext.getAssets().open(name);
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int length;
            // Reads in 4096-byte chunks until read reports the end of the stream, then decodes the
            // whole script as UTF-8 at once, so a multi-byte character split across two chunks
            // still decodes correctly.
            while ((length = in.read(buffer)) > 0) {
                out.write(buffer, 0, length);
            }
            return out.toString("UTF-8");
        } finally {
            in.close();
        }
    }

    public void openDataBase() {
        myDataBase = SQLiteDatabase.openDatabase(myContext.getDatabasePath(DB_NAME).getPath(), null,
                SQLiteDatabase.OPEN_READWRITE);
    }

    public void close() {
        if (myDataBase != null) {
            myDataBase.close();
        }
    }

    public Cursor returnAll(String table) {
        // A table name cannot be bound as a ? parameter, so it is joined into the SQL text.
        return myDataBase.rawQuery("SELECT " + LIST_COLUMNS + " FROM " + table + " ORDER BY suggest_text_1", null);
    }

    /**
     * The words whose headword starts with the keyword.
     */
    public Cursor fetchWordsByKeyword(String keyword) {
        // The keyword is bound and joined to '%' in SQL, so "ap" matches "apple" and an empty
        // keyword matches every row. A % or _ in the keyword acts as a wildcard, and SQLite's LIKE
        // ignores ASCII case by default.
        return myDataBase.rawQuery("SELECT " + LIST_COLUMNS + " FROM wordss WHERE suggest_text_1 LIKE ? || '%' ORDER BY suggest_text_1",
                new String[]{keyword});
    }

    public Cursor returnAllRows(String id, String table) {
        // Returns every column of the row with that _id, or an empty cursor when no row has it;
        // DictionaryProvider answers its queries with this.
        return myDataBase.rawQuery("SELECT * FROM " + table + " WHERE _id = ?", new String[]{id});
    }

    /**
     * The favorite words, for the favorites list.
     */
    public Cursor returnFavorites() {
        // Ids in Favorites that match no row of wordss are left out of the list.
        return myDataBase.rawQuery("SELECT " + LIST_COLUMNS + " FROM wordss WHERE _id IN (SELECT _id FROM Favorites) ORDER BY suggest_text_1", null);
    }

    public String retrievehashcode(String id) {
        return retrieveColumn("image_code", id);
    }

    public String retrieveaudiohashcode(String id) {
        return retrieveColumn("uk_audio_code", id);
    }

    public String retrieveamericanaudiohashcode(String id) {
        return retrieveColumn("us_audio_code", id);
    }

    /**
     * The word's value in that column, or null where it has none.
     */
    private String retrieveColumn(String column, String id) {
        Cursor cursor = myDataBase.rawQuery("SELECT " + column + " FROM wordss WHERE _id = ?", new String[]{id});
        try {
            // The value is read before finally closes the cursor; a NULL in the column also gives
            // null.
            return cursor.moveToFirst() ? cursor.getString(0) : null;
        } finally {
            cursor.close();
        }
    }

    public boolean CheckFavorites(String id) {
        Cursor cursor = myDataBase.rawQuery("SELECT _id FROM Favorites WHERE _id = ?", new String[]{id});
        try {
            // True when at least one Favorites row has this id.
            return cursor.moveToFirst();
        } finally {
            cursor.close();
        }
    }

    public void AddToFavorites(String id) {
        // OR IGNORE skips the row instead of throwing when the insert breaks a constraint of the
        // table.
        myDataBase.execSQL("INSERT OR IGNORE INTO Favorites (_id) VALUES (?)", new Object[]{id});
    }

    public void RemoveFromTable(String table, String id) {
        myDataBase.execSQL("DELETE FROM " + table + " WHERE _id = ?", new Object[]{id});
    }

    public void RemoveAllFavorites() {
        myDataBase.execSQL("DELETE FROM Favorites");
    }

    /**
     * The word's memo, or the literal "" when it has none: callers compare with != "".
     */
    public String RetrieveMemo(String id) {
        Cursor cursor = myDataBase.rawQuery("SELECT memo FROM memo WHERE _id = ?", new String[]{id});
        try {
            return cursor.moveToFirst() ? cursor.getString(0) : "";
        } finally {
            cursor.close();
        }
    }

    public void SendMemo(String id, String text) {
        // OR REPLACE removes a row that the new one conflicts with on a constraint, instead of
        // raising an error.
        myDataBase.execSQL("INSERT OR REPLACE INTO memo (_id, memo) VALUES (?, ?)", new Object[]{id, text});
    }
}
