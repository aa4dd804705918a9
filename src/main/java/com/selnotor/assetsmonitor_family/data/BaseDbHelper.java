/*
 * Wraps SQLiteOpenHelper with empty create, upgrade and downgrade hooks, so no tables are made or
 * migrated here. It adds shortcuts to run a statement on the writable database, to run a raw query
 * on the readable one, and to read the rowid of the last insert.
 */
package com.selnotor.assetsmonitor_family.data;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class BaseDbHelper extends SQLiteOpenHelper {
    public static String STMT_QUERY_LAST_INSERT_ROWID = "select last_insert_rowid()";

    public BaseDbHelper(Context context, String name, SQLiteDatabase.CursorFactory factory, int version) {
        super(context, name, factory, version);
    }

    /**
     * No schema is created at this level.
     */
    @Override
    public void onCreate(SQLiteDatabase db) {
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    @Override
    public void onDowngrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    public void execSQL(String stmt) {
        SQLiteDatabase db = getWritableDatabase();
        db.execSQL(stmt);
    }

    public Cursor rawQuery(String sql) {
        SQLiteDatabase db = getReadableDatabase();
        return db.rawQuery(sql, null);
    }

    // get rowid inserted to the table
    public int getLastInsertRowId() {
        // Stays -1 when the query returns no row.
        int id = -1;
        // SQLite tracks last_insert_rowid per connection, so this is meaningful only right after
        // an insert on this helper's database.
        Cursor cursor = rawQuery(STMT_QUERY_LAST_INSERT_ROWID);
        if (cursor != null && cursor.moveToNext()) {
            id = cursor.getInt(0);
            cursor.close();
        }

        return id;
    }
}
