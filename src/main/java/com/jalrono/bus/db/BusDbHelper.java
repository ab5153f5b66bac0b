/*
 * Creates and versions the SQLite file holding the recent-search table. At version 2 the table has
 * a distance column defaulting to 0. A database older than the requested version has that column
 * added in place, so stored searches are kept.
 */
package com.jalrono.bus.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public final class BusDbHelper extends SQLiteOpenHelper {

    public BusDbHelper(Context context) {
        super(context, "jalronoBus.db", null, 2);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // Column order here matches BusColumns.COLUMNS, whose indexes the dao reads by position.
        String CREATE_BW_TABLE = "create table " + "busbw_table"
                + " ( " + "_id"
                + " integer primary key autoincrement, "
                + "org_name" + " TEXT NOT NULL,"
                + "dest_name" + " TEXT NOT NULL,"
                + "no_of_seats" + " TEXT NOT NULL,"
                + "leave_date" + " TEXT NOT NULL,"
                + "date" + " INTEGER,"
                // new column. Must have a default value
                + "distance" + " INTEGER DEFAULT" + " "
                + 0 + ");";

        // Runs only when the database file is first created.
        db.execSQL(CREATE_BW_TABLE);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        if (newVersion > oldVersion) {
            // Upgrade the existing database. Dont touch the existing data.
            db.execSQL("ALTER TABLE " + "busbw_table"
                    + " ADD COLUMN " + "distance"
                    + " INTEGER DEFAULT 0");
        } else {
            // Otherwise recreate the table.
            db.execSQL("DROP TABLE IF EXISTS " + "busbw_table");
            onCreate(db);
        }
    }
}
