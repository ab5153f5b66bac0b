/*
 * Static front for the recent-search dao: init builds one dao from the first context given, and
 * each operation opens the database, makes one call and closes it again. Errors in save and delete
 * are swallowed; fetchRecentSearches returns null on failure or when no rows exist.
 */
package com.jalrono.bus.db;

import android.content.Context;

import com.jalrono.bus.model.BusBetween;
import com.jalrono.bus.model.BusSearchRequest;

import java.util.ArrayList;

public final class BusDbManager {

    private static BusBetweenDao dao;

    /**
     * Later calls keep the first dao; init must run before any other method here.
     */
    public static synchronized void init(Context context) {

        if (dao == null) {
            dao = new BusBetweenDao(context);
        }

    }

    @Override
    public Object clone() throws CloneNotSupportedException {
        throw new CloneNotSupportedException();
    }


    public static void saveSearch(final BusSearchRequest driveSearchRequest) {
        try {
            dao.open();
            dao.save(driveSearchRequest);
        } catch (Exception e) {

        } finally {
            if (dao != null) {
                dao.close();
            }
        }
    }

    public static void deleteSearch(final BusSearchRequest driveSearchRequest) {
        try {
            dao.open();
            dao.delete(driveSearchRequest);

        } catch (Exception e) {

        } finally {
            dao.close();
        }
    }

    public static ArrayList<BusBetween> fetchRecentSearches() {
        ArrayList<BusBetween> recentSearches = null;
        try {
            dao.open();
            recentSearches = dao.getRecentSearches();

        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            dao.close();
        }
        // Holds only searches whose leave date is today or later, or null when the query failed or
        // found no rows.
        return recentSearches;
    }

}
