package com.jalrono.bus.db;

/**
 *         Columns of the bus search table.
 */
public final class BusColumns {

    /**
     * Rows are read by position: 1 org_name, 2 dest_name, 3 no_of_seats, 4 leave_date, 6 distance.
     */
    public static final String[] COLUMNS = {
            "_id", "org_name",
            "dest_name", "no_of_seats",
            "leave_date", "date",
            "distance" };
}
