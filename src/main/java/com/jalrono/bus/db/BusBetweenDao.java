/*
 * Stores recent bus searches in an SQLite table, one row per origin, destination, seat count,
 * formatted leave date and distance. save looks the search up and either inserts a row or only
 * refreshes its timestamp, so repeating a search moves it to the top. getRecentSearches reads the
 * ten newest rows by that timestamp and keeps those whose leave date is today or later. open must
 * be called before any read or write, and close releases the helper's database.
 */
package com.jalrono.bus.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import com.jalrono.bus.helper.BusUtils;
import com.jalrono.bus.model.BusBetween;
import com.jalrono.bus.model.BusSearchRequest;

import java.util.ArrayList;

public final class BusBetweenDao {
    /**
     * Null until open is called; every query method uses it.
     */
    private SQLiteDatabase database;
    private BusDbHelper dbHelper;

    public BusBetweenDao(final Context context) {
        dbHelper = new BusDbHelper(context);
    }

    public void open() throws SQLException {
        database = dbHelper.getWritableDatabase();
    }

    public void close() {
        dbHelper.close();
    }

    /**
     * Only the date column changes. The four text keys are bound, while distance is written into
     * the SQL text as a number.
     */
    public void update(final BusSearchRequest driveSearchRequest) {
        // Same lock as insert and save; save already holds it when calling here, which Java allows
        // because monitors are reentrant.
        synchronized (this) {
            database
                    .execSQL("UPDATE busbw_table SET date="
                            + BusUtils.getTimeStamp()
                            + " WHERE org_name=? and dest_name=? and no_of_seats=? and leave_date=? and distance="
                            + driveSearchRequest.getDistance(),
                            new Object[]{
                                    String.valueOf(driveSearchRequest.getOrigin()),
                                    String.valueOf(driveSearchRequest.getDestination()),
                                    String.valueOf(driveSearchRequest.getAdults()),
                                    String.valueOf(BusUtils.formatDate(driveSearchRequest.getLeaveDate(), "E dd MMM yyyy"))});
        }

    }

    public void insert(final BusSearchRequest driveSearchRequest) {

        synchronized (this) {
            // SQLiteDatabase.insert returns the new row id, or -1 on failure; the value is only
            // printed.
            long insertId = database
                    .insert("busbw_table", null, buildContentValues(driveSearchRequest));
            System.out.println("insert id is " + insertId);

        }

    }

    private ContentValues buildContentValues(
            final BusSearchRequest driveSearchRequest) {
        ContentValues values = new ContentValues();
        values.put("org_name",
                driveSearchRequest.getOrigin());
        values.put("dest_name",
                driveSearchRequest.getDestination());
        values.put("no_of_seats",
                driveSearchRequest.getAdults());
        values.put(
                "leave_date",
                BusUtils.formatDate(driveSearchRequest.getLeaveDate(),
                        "E dd MMM yyyy"));
        values.put("distance",
                driveSearchRequest.getDistance());
        // This timestamp orders the recent-search list and is refreshed by update.
        values.put("date", BusUtils.getTimeStamp());
        return values;
    }

    /**
     * Matches on all five keys and returns the last matching row, or null when none match.
     */
    private BusBetween findBetween(final BusSearchRequest driveSearchRequest) {
        BusBetween bw = null;

        Cursor cursor = database.query("busbw_table",
                BusColumns.COLUMNS,
                "org_name = ? and dest_name = ? and no_of_seats = ? and leave_date = ? and distance = ?",
                new String[]{
                        String.valueOf(driveSearchRequest.getOrigin()),
                        String.valueOf(driveSearchRequest.getDestination()),
                        String.valueOf(driveSearchRequest.getAdults()),
                        String.valueOf(BusUtils.formatDate(driveSearchRequest.getLeaveDate(), "E dd MMM yyyy")),
                        String.valueOf(driveSearchRequest.getDistance())},
                null, null, null);

        cursor.moveToFirst();
        while (!cursor.isAfterLast()) {
            bw = cursorToBetween(cursor);
            cursor.moveToNext();
        }
        cursor.close();

        return bw;
    }

    private BusBetween cursorToBetween(Cursor cursor) {
        BusBetween between = new BusBetween();
        // Positions follow BusColumns.COLUMNS: 0 is the id and 5 the timestamp, both skipped here.
        between.setOrgName(cursor.getString(1));
        between.setDstName(cursor.getString(2));
        between.setAdults(cursor.getString(3));
        between.setLeaveDate(cursor.getString(4));

        // Distance is read from index 6 when more than five columns come back.
        if (cursor.getColumnCount() > 5) {
            between.setDistance(cursor.getInt(6));
        }

        return between;
    }

    /**
     * Matches on four keys without distance, so it removes this search's rows at every distance.
     */
    public void delete(final BusSearchRequest driveSearchRequest) {
        database.delete(
                "busbw_table",
                "org_name = ? and dest_name = ? and no_of_seats = ? and leave_date = ?",
                new String[]{
                        String.valueOf(driveSearchRequest.getOrigin()),
                        String.valueOf(driveSearchRequest.getDestination()),
                        String.valueOf(driveSearchRequest.getAdults()),
                        String.valueOf(BusUtils.formatDate(driveSearchRequest.getLeaveDate(), "E dd MMM yyyy"))});
    }

    public ArrayList<BusBetween> getRecentSearches() {

        // The ten newest rows by timestamp; filtering afterwards can leave fewer than ten, and
        // upcoming searches older than those ten are never looked at.
        Cursor cursor = database.query("busbw_table",
                BusColumns.COLUMNS, null /*
         * selection
         */, null /*
         * selectionArgs
         */, null /* group by */, null /* having */,
                "date DESC", "10");
        cursor.moveToFirst();
        return filterUpcoming(cursor);
    }

    /**
     * Returns null when the cursor has no rows, and an empty list when rows exist but every leave
     * date is past.
     */
    private ArrayList<BusBetween> filterUpcoming(Cursor cursor) {
        ArrayList<BusBetween> bw = null;

        // Check if there are any rows.
        if (cursor.moveToFirst()) {
            // For every row
            bw = new ArrayList<BusBetween>();

            do {
                // check if the date is today or later
                if (BusUtils.parseDate("E dd MMM yyyy",cursor.getString(4)).equals(BusUtils.getTodayStart()) || BusUtils.parseDate("E dd MMM yyyy",cursor.getString(4)).after(BusUtils.getTodayStart())) {
                    BusBetween between = new BusBetween();

                    between.setOrgName(cursor.getString(1));
                    between.setDstName(cursor.getString(2));
                    between.setAdults(cursor.getString(3));
                    between.setLeaveDate(cursor.getString(4));

                    if (cursor.getColumnCount() > 5) {
                        between.setDistance(cursor.getInt(6));
                    }

                    bw.add(between);
                }
            } while (cursor.moveToNext());
        }

        if (cursor != null && !cursor.isClosed()) {
            cursor.close();
        }

        return bw;
    }

    /**
     * Lookup and write happen under one lock, so two saves of the same search on this dao cannot
     * both insert.
     */
    public void save(BusSearchRequest busSearchRequest) {
        synchronized (this) {
            BusBetween bw = findBetween(busSearchRequest);
            if (bw == null) {
                System.out.println("creating request"
                        + busSearchRequest.getOrigin() + "-"
                        + busSearchRequest.getDestination() + "-"
                        + busSearchRequest.getDistance());
                insert(busSearchRequest);
            } else {
                System.out.println("updating request"
                        + busSearchRequest.getOrigin() + "-"
                        + busSearchRequest.getDestination() + "-"
                        + busSearchRequest.getDistance());
                update(busSearchRequest);
            }
        }
    }
}
