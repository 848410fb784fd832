/*
 * Supplies a plain SQLiteCursor for every query of the engine's database, so cursor creation can
 * be changed in one place.
 */
package com.briridor.virtuososdk.database.impl;

import android.database.Cursor;
import android.database.sqlite.SQLiteCursor;
import android.database.sqlite.SQLiteCursorDriver;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteQuery;

/**
 * Makes the cursors of the engine's database.
 */
public class DbCursorFactory implements SQLiteDatabase.CursorFactory {

    @Override
    public Cursor newCursor(SQLiteDatabase db, SQLiteCursorDriver masterQuery, String editTable, SQLiteQuery query) {
        // Nothing is added to the cursor beyond the standard SQLiteCursor.
        return new SQLiteCursor(masterQuery, editTable, query);
    }
}
