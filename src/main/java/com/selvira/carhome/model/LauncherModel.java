/*
 * Stores shortcuts in a single SQLite table and converts between its rows and ShortcutInfo
 * objects. addItemToDatabase inserts a row and writes the generated id back into the ShortcutInfo,
 * getItemFromDatabase rebuilds an object from the row with that id, and deleteItemFromDatabase
 * removes one row. Intents are kept as URI strings and icons as PNG blobs, so a stored shortcut
 * goes through the same conversion in each direction. The helper opens or creates the database on
 * the first read or write.
 */
package com.selvira.carhome.model;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.selvira.carhome.utils.Utils;

import java.io.ByteArrayOutputStream;
import java.net.URISyntaxException;

import android.content.Intent;

/**
 * The SQLite store of shortcuts: one row per shortcut (title, intent URI, PNG icon); cells refer
 * to rows by id (see LauncherShortcutsModel).
 */
public class LauncherModel {
    /**
     * Raising DATABASE_VERSION runs onUpgrade, which drops every stored shortcut.
     */
    private static final String DATABASE_NAME = "shortcuts.db";
    private static final int DATABASE_VERSION = 1;
    private static final String TABLE = "shortcuts";

    private final DatabaseHelper mHelper;

    public LauncherModel(Context context) {
        // The application context keeps the long-lived helper from holding on to an activity.
        mHelper = new DatabaseHelper(context.getApplicationContext());
    }

    public long addItemToDatabase(ShortcutInfo info) {
        ContentValues values = new ContentValues();
        values.put("title", info.title);
        // Written with toUri(0) and read back with Intent.parseUri(..., 0), so both sides use the
        // same URI form.
        values.put("intent", info.intent.toUri(0));
        // SQLite has no boolean type, so the flag is stored as 1 or 0 and read back as "== 1".
        values.put("application", info.isApplication ? 1 : 0);
        // With no icon the column stays NULL; getBlob then returns null and the rebuilt shortcut
        // has no icon.
        if (info.mIcon != null) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            // PNG is lossless, so the quality argument of 100 has no effect here.
            info.mIcon.compress(Bitmap.CompressFormat.PNG, 100, out);
            values.put("icon", out.toByteArray());
        }
        // insert returns the new row id, or -1 on failure, which matches ShortcutInfo's "not
        // saved" value.
        info.id = mHelper.getWritableDatabase().insert(TABLE, null, values);
        return info.id;
    }

    /**
     * The stored shortcut, or null when there is no row with this id.
     */
    public ShortcutInfo getItemFromDatabase(long id) {
        // The column order fixes the cursor indexes 0 to 3 that are read below.
        Cursor c = mHelper.getReadableDatabase().query(TABLE, new String[] { "title", "intent", "application", "icon" },
                "_id = ?", new String[] { String.valueOf(id) }, null, null, null);
        try {
            // An empty cursor means there is no row with this id.
            if (!c.moveToFirst()) {
                return null;
            }
            ShortcutInfo info = new ShortcutInfo();
            info.id = id;
            info.title = c.getString(0);
            // A stored URI that cannot be parsed is logged and turned into a null result by the
            // catch below.
            info.intent = Intent.parseUri(c.getString(1), 0);
            info.isApplication = c.getInt(2) == 1;
            byte[] icon = c.getBlob(3);
            if (icon != null) {
                info.mIcon = BitmapFactory.decodeByteArray(icon, 0, icon.length);
            }
            return info;
        } catch (URISyntaxException e) {
            Utils.logex(e);
            return null;
        } finally {
            // Runs on every path, including the early returns, so the cursor is always closed.
            c.close();
        }
    }

    public void deleteItemFromDatabase(long id) {
        // -1 is the id that LauncherShortcutsModel reads for an empty cell, so there is nothing to
        // delete.
        if (id != -1) {
            mHelper.getWritableDatabase().delete(TABLE, "_id = ?", new String[] { String.valueOf(id) });
        }
    }

    private static class DatabaseHelper extends SQLiteOpenHelper {
        DatabaseHelper(Context context) {
            super(context, DATABASE_NAME, null, DATABASE_VERSION);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            // With AUTOINCREMENT, SQLite never reuses an id after a delete, so an id still held in
            // preferences cannot come to name a different shortcut.
            db.execSQL("CREATE TABLE " + TABLE + " (_id INTEGER PRIMARY KEY AUTOINCREMENT, title TEXT, "
                    + "intent TEXT, application INTEGER, icon BLOB)");
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            // Upgrading discards all shortcuts and recreates an empty table.
            db.execSQL("DROP TABLE IF EXISTS " + TABLE);
            onCreate(db);
        }
    }
}
