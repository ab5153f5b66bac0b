/*
 * Static helpers around java.util Date and Calendar: parsing and formatting text, reading and
 * replacing single fields, shifting instants, comparing them with the current clock, and turning
 * spans into readable text. Calendars and formatters are built inside each call and never kept in
 * fields. Unless a zone ID is passed, fields are read in the JVM default time zone. Several
 * helpers rely on each other: isToday formats through dateToString, isCurrentTimeBetween moves
 * parsed clock times onto today with updateDateOnly, and the Date forms of updateTimeOnly and
 * updateDateOnly wrap their Calendar forms and write the result back into the Date they were
 * given.
 */
package com.jalrono.lib.utils;

import java.text.DateFormat;
import java.text.DateFormatSymbols;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

public class DateUtils {
    public static final String TIMEZONE_INDIA = "Asia/Kolkata";
    public static long ONE_SECOND_IN_MILLIS = 1000;
    public static long ONE_MINUTE_IN_MILLIS = 60 * 1000;
    public static long ONE_HOUR_IN_MILLIS = 60 * ONE_MINUTE_IN_MILLIS;
    public static long ONE_DAY_IN_MILLIS = 24 * ONE_HOUR_IN_MILLIS;
    public static int ONE_DAY_IN_SECS = 24 * 60 * 60;
    /**
     * A fixed 30-day month: 30 * 86,400 = 2,592,000 seconds.
     */
    public static int ONE_MONTH_IN_SECS = 30 * ONE_DAY_IN_SECS;

    public static final Date DEFAULT_DATE;

    static {
        // clear() unsets every field, so getTime falls back to the field defaults: local midnight
        // of the first day of Unix time. In a zone at UTC+5:30, DEFAULT_TIME_IN_MSECS is therefore
        // -19,800,000 rather than 0.
        Calendar calendar = Calendar.getInstance();
        calendar.clear();
        DEFAULT_DATE = calendar.getTime();
    }

    /**
     * Static initializers run in textual order, so this must stay below the static block that
     * assigns DEFAULT_DATE.
     */
    public static final long DEFAULT_TIME_IN_MSECS = DEFAULT_DATE.getTime();

    public static Date getNow() {
        return new Date();
    }

    public static boolean isEpoch(Date date) {
        Calendar cal = Calendar.getInstance();
        cal.setTime(date);
        // Any year up to and including 1970 in the default zone gives true, so DEFAULT_DATE itself
        // counts.
        return (cal.get(Calendar.YEAR) <= 1970);
    }

    public static Date convertToTimezone(String date, String dateFormat, String timezoneId) {
        DateFormat dateFormatter = new SimpleDateFormat(dateFormat);
        // The text is read as wall-clock time in this zone. For example, 10:00 read in
        // Asia/Kolkata is the instant 04:30 UTC. An unknown ID makes TimeZone fall back to GMT.
        dateFormatter.setTimeZone(TimeZone.getTimeZone(timezoneId));
        Date dateInResultTimezone = null;
        try {
            dateInResultTimezone = dateFormatter.parse(date);
        } catch (ParseException e) {
            // Text that does not match the pattern yields the current instant instead of null.
            dateInResultTimezone = getNow();
        }

        return dateInResultTimezone;
    }

    /**
     * Same parse as convertToTimezone, but a mismatch surfaces as ParseException to the caller.
     */
    public static Date convertToTimezoneUnsafe(String date, String dateFormat, String timezoneId) throws ParseException {
        DateFormat dateFormatter = new SimpleDateFormat(dateFormat);
        dateFormatter.setTimeZone(TimeZone.getTimeZone(timezoneId));
        return dateFormatter.parse(date);
    }

    public static String convertToTimezone(Date date, String dateFormat, String timezoneId) {
        DateFormat dateFormatter = new SimpleDateFormat(dateFormat);
        // When StringUtils.isNotEmpty is false for the ID, the formatter keeps the JVM default
        // zone.
        if (StringUtils.isNotEmpty(timezoneId)) {
            dateFormatter.setTimeZone(TimeZone.getTimeZone(timezoneId));
        }
        return dateFormatter.format(date);
    }

    public static Date modifyTimezone(String date, String dateFormat, String timezoneId) {
        Calendar sourceCalendar = Calendar.getInstance(TimeZone.getTimeZone(timezoneId));
        // Locale.ENGLISH fixes month and weekday names, so text such as "Jan" parses whatever the
        // device locale is; the zone used for parsing is still the default one.
        DateFormat sdf = new SimpleDateFormat(dateFormat, Locale.ENGLISH);
        try {
            sourceCalendar.setTime(sdf.parse(date));
        } catch (ParseException e) {
            e.printStackTrace();
        }
        // If parsing failed, the calendar still holds the instant from getInstance, so the current
        // time is returned.
        return sourceCalendar.getTime();
    }

    public static Date modifyTimezone(Date date, String dateFormat, String timezoneId) {
        Calendar sourceCalendar = Calendar.getInstance(TimeZone.getTimeZone(timezoneId));
        sourceCalendar.setTime(date);
        // A Date is a bare instant, so this returns the same instant as date; the zone only
        // affects calendar fields, which are not read here.
        return sourceCalendar.getTime();
    }

    public static Date getToday() {
        Calendar calendar = Calendar.getInstance();
        // Keeps today's year, month and day and zeroes the clock fields; the next line clears
        // milliseconds, which this set does not touch.
        calendar.set(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH),
                calendar.get(Calendar.DAY_OF_MONTH), 0, 0, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        return calendar.getTime();
    }

    public static boolean isToday(Date date) {
        // Compares day, month and year as text in the default zone. A null date makes dateToString
        // return null, so the result is false.
        return dateToString(getToday(), "ddMMyyyy").equals(dateToString(date, "ddMMyyyy"));
    }

    public static boolean isOlderThan(Date date, long seconds) {
        Calendar now = Calendar.getInstance();
        Calendar recent = Calendar.getInstance();
        recent.setTime(date);

        // Integer division truncates, so a date 1,999 ms in the past counts as 1 second ago. A
        // future date gives a negative value and never exceeds a non-negative limit.
        long secondsAgo = (now.getTimeInMillis() - recent.getTimeInMillis())/1000;

        return (secondsAgo > seconds);
    }

    public static boolean isLargerThan(Date date, long seconds) {
        Calendar now = Calendar.getInstance();
        Calendar recent = Calendar.getInstance();
        recent.setTime(date);

        // Mirror of isOlderThan: the value is positive for future dates and negative for past
        // ones.
        long secondsAhead = (recent.getTimeInMillis() - now.getTimeInMillis())/1000;

        return (secondsAhead > seconds);
    }

    public static boolean isWithin(Date date, long seconds, long secondsBefore) {
        Calendar now = Calendar.getInstance();
        Calendar recent = Calendar.getInstance();
        recent.setTime(date);

        long secondsAhead = (recent.getTimeInMillis() - now.getTimeInMillis())/1000;

        // Both bounds are exclusive. With secondsBefore 60 and seconds 300, a date 120 s ahead
        // gives true, while one 60 s ahead or in the past gives false.
        return (secondsAhead > secondsBefore && secondsAhead < seconds);
    }

    public static boolean isWithin(Date date, long seconds) {
        Calendar now = Calendar.getInstance();
        Calendar recent = Calendar.getInstance();
        recent.setTime(date);

        // Direction is ignored. Because truncation happens before abs, anything less than a full
        // second away gives 0.
        long secondsApart = Math.abs((recent.getTimeInMillis() - now.getTimeInMillis())/1000);

        // A date less than one second from now is not counted as within.
        return secondsApart > 0 && secondsApart < seconds;
    }

    public static boolean isWithinBounds(Date date1, long negativeSeconds, long positiveSeconds) {
        Calendar now = Calendar.getInstance();
        Calendar date = Calendar.getInstance();
        date.setTime(date1);

        // Negative for past dates, positive for future ones, truncated to whole seconds.
        long seconds = (date.getTimeInMillis() - now.getTimeInMillis())/1000;

        // Past dates are measured against negativeSeconds and others against positiveSeconds. A
        // difference of exactly 0 falls into the positive branch.
        if (seconds < 0) {
            return (Math.abs(seconds) < negativeSeconds);
        } else {
            return (seconds < positiveSeconds);
        }
    }

    public static boolean isCurrentTimeBetween(String buffetStartTime, String buffetEndTime) {
        try {
            Calendar now = Calendar.getInstance();
            Date currentDate = now.getTime();
            // The HH:mm:ss text parses to that clock time on the first day of Unix time; a
            // mismatch throws ParseException and the method returns false.
            Date startTime = new SimpleDateFormat("HH:mm:ss").parse(buffetStartTime);
            Calendar start = Calendar.getInstance();
            start.setTime(startTime);
            // Copies today's day, month and year onto the parsed time, so that it can be compared
            // with now.
            updateDateOnly(now, start);

            Date endTime = new SimpleDateFormat("HH:mm:ss").parse(buffetEndTime);
            Calendar end = Calendar.getInstance();
            end.setTime(endTime);
            updateDateOnly(now, end);

            // A window that crosses midnight, such as 22:00:00 to 02:00:00, gets its end moved to
            // tomorrow.
            if (end.before(start)) {
                end.add(Calendar.DAY_OF_MONTH, 1);
            }

            // Both ends are exclusive, so exactly the start or end second gives false.
            if (currentDate.after(start.getTime()) && currentDate.before(end.getTime())) {
                return true;
            }
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return false;
    }

    public static boolean isBeforeToday(Date date) {
        // Anything before today's local midnight counts, including earlier hours of yesterday.
        return date.before(getToday());
    }

    public static String getDateToTime(Date dateTime) {
        // 12-hour clock with a US AM/PM marker, for example "02:05 PM".
        SimpleDateFormat sdf = new SimpleDateFormat("hh:mm a", Locale.US);
        return sdf.format(dateTime);
    }

    public static String getDay(Date dateTime) {
        Calendar sourceCalendar = Calendar.getInstance();
        sourceCalendar.setTime(dateTime);
        // Day of month in the default zone as text with no padding, such as "7".
        return "" + sourceCalendar.get(Calendar.DAY_OF_MONTH);
    }

    public static String getMonth(Date dateTime) {
        Calendar sourceCalendar = Calendar.getInstance();
        sourceCalendar.setTime(dateTime);
        // Calendar.MONTH counts from 0, so 1 is added; January gives "1".
        return String.valueOf(sourceCalendar.get(Calendar.MONTH) + 1);
    }

    public static String getYear(Date dateTime) {
        Calendar sourceCalendar = Calendar.getInstance();
        sourceCalendar.setTime(dateTime);
        return "" + sourceCalendar.get(Calendar.YEAR);
    }
    
    /**
     * Copies the time of day of the first parameter into the second parameter.
     *
     * @param sourceTime date-time whose time of day is copied
     * @param targetDate date-time that is updated in place
     */
    public static void updateTimeOnly(Date sourceTime, Date targetDate) {
        Calendar sourceCalendar = Calendar.getInstance();
        sourceCalendar.setTime(sourceTime);

        Calendar targetCalendar = Calendar.getInstance();
        targetCalendar.setTime(targetDate);

        // Copies hour, minute and second only; targetDate keeps its own date and milliseconds.
        updateTimeOnly(sourceCalendar, targetCalendar);

        // Writes the result back into the caller's Date object instead of returning a new one.
        targetDate.setTime(targetCalendar.getTime().getTime());
    }

    public static Date updateYear(Date date, int year) {
        Calendar targetCalendar = Calendar.getInstance();
        targetCalendar.setTime(date);
        // The calendar is lenient, so 29 February moved into a non-leap year becomes 1 March.
        targetCalendar.set(Calendar.YEAR, year);
        return targetCalendar.getTime();
    }
    
    public static Date updateDay(Date date, int day) {
        Calendar targetCalendar = Calendar.getInstance();
        targetCalendar.setTime(date);
        // Out-of-range days roll over: day 32 in January becomes 1 February, and day 0 becomes the
        // last day of the previous month.
        targetCalendar.set(Calendar.DAY_OF_MONTH, day);
        return targetCalendar.getTime();
    }

    public static Date getDateAndTime(Date datePart, Date timePart) {
        Calendar datePartCalendar = Calendar.getInstance();
        datePartCalendar.setTime(datePart);

        Calendar timeCalendar = Calendar.getInstance();
        timeCalendar.setTime(timePart);

        // The three-argument set replaces only year, month and day, so the hour, minute, second
        // and milliseconds of timePart are kept.
        timeCalendar.set(datePartCalendar.get(Calendar.YEAR),
                datePartCalendar.get(Calendar.MONTH),
                datePartCalendar.get(Calendar.DAY_OF_MONTH));

        return timeCalendar.getTime();
    }

    public static void updateTimeOnly(Calendar source, Calendar target) {
        // MILLISECOND is not copied, so the target keeps its own milliseconds.
        target.set(Calendar.HOUR_OF_DAY, source.get(Calendar.HOUR_OF_DAY));
        target.set(Calendar.MINUTE, source.get(Calendar.MINUTE));
        target.set(Calendar.SECOND, source.get(Calendar.SECOND));
    }

    /**
     * Despite its name, timeSource is the argument that gets modified: it takes the date of
     * dateSource and keeps its own time.
     */
    public static void updateDateOnly(Date dateSource, Date timeSource) {
        Calendar targetCalendar = Calendar.getInstance();
        targetCalendar.setTime(timeSource);

        Calendar sourceCalendar = Calendar.getInstance();
        sourceCalendar.setTime(dateSource);

        updateDateOnly(sourceCalendar, targetCalendar);

        // The result is written back into timeSource in place.
        timeSource.setTime(targetCalendar.getTime().getTime());
    }

    public static void updateDateOnly(Calendar source, Calendar target) {
        // Calendar.set defers recomputation, so all three fields are in place before the next read
        // resolves them.
        target.set(Calendar.DAY_OF_MONTH, source.get(Calendar.DAY_OF_MONTH));
        target.set(Calendar.MONTH, source.get(Calendar.MONTH));
        target.set(Calendar.YEAR, source.get(Calendar.YEAR));
    }

    /**
     * Convert a date string to date object
     *
     * @param format format of the date string
     * @param date   date string in the given format
     * @return the Date object of the given date string
     */
    public static Date stringToDate(String format, String date) {
        // A null or empty date or format returns null without building a formatter.
        if (date == null || "".equals(date) || format == null || "".equals(format)) {

            return null;
        }

        // The formatter uses the default zone and locale, so the same text can map to different
        // instants on different devices.
        SimpleDateFormat sdf = new SimpleDateFormat(format);
        Date toReturn = null;

        try {
            // Text that does not match the pattern leaves toReturn null.
            toReturn = sdf.parse(date);
        } catch (ParseException e) {
            // Format mis-match
        } catch (IllegalArgumentException e) {
        }
        // Null here means either empty input or a parse failure; callers cannot tell which.
        return toReturn;
    }

    /**
     * Convert a date to a String using the given format
     *
     * @param date   date object
     * @param format format to use
     * @return date string in the given format
     */
    public static String dateToString(Date date, String format) {
        // A null date, or a null or empty format, gives null rather than an exception.
        if (date == null || format == null || "".equals(format)) {
            return null;
        }

        // Formatting happens in the default zone; isToday depends on this through the "ddMMyyyy"
        // pattern.
        SimpleDateFormat sdf = new SimpleDateFormat(format);
        return sdf.format(date);
    }

    /**
     * Gets the short day name of a given date eg SUN, MON etc.
     *
     * @param date for which you want the short day name
     * @return the day
     */
    public static String getShortDayName(Date date) {
        DateFormatSymbols symbols = new DateFormatSymbols();
        // The array is indexed 1 to 7, with index 0 empty, and names come from the default locale.
        String[] dayNames = symbols.getShortWeekdays();

        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);

        // DAY_OF_WEEK runs from 1 for Sunday to 7, matching the array indices, so no offset is
        // needed.
        return dayNames[calendar.get(Calendar.DAY_OF_WEEK)];
    }

    public static String getDurationPretty(String duration) {
        // Non-numeric text throws NumberFormatException.
        int minutes = Integer.valueOf(duration);
        return getDurationPretty(minutes);
    }

    public static String getDurationPretty(Date startDate, Date endDate) {
        // The span is truncated to whole minutes before it is formatted.
        int minutes = getDurationMinutes(startDate, endDate);
        return getDurationPretty(minutes);
    }

    public static String getDurationPretty(int minutes) {
        // Minutes are split into hours and remaining minutes, and days are taken from hours. For
        // example, 135 gives "2h 15m".
        int hours = minutes / 60;
        minutes = minutes % 60;
        int days = hours / 24;
        if (days == 0) {
            return hours + "h " + minutes + "m";
        } else {
            // Hours are not reduced by 24 here, so 1500 minutes gives "1 day, 25h 0m".
            return days + " day, " + hours + "h " + minutes + "m";
        }
    }

    public static String getDurationPretty(long millis) {
        int secs = (int) (millis / 1000);
        int mins = secs / 60;
        // Each unit is reduced by the next larger one. For example, 3,720,000 ms gives 3720 s,
        // then 62 min, then 1 hr 2 min.
        secs = secs - (mins * 60);
        int hrs = mins / 60;
        mins = mins - (hrs * 60);
        int days = hrs / 24;

        String daysStr = "", hoursStr = "", minsStr = "";

        if (days > 0) {
            daysStr = days + (days == 1 ? " day " : " days ");
        }

        if (hrs > 0) {
            hoursStr = hrs + (hrs == 1 ? " hr " : " hrs ");
        }

        if (mins > 0) {
            minsStr = mins + (mins == 1 ? " min" : " mins");
        }

        // Zero units are left out, so a span under one minute returns an empty string; the day
        // part is not removed from the hour count.
        return daysStr + hoursStr + minsStr;
    }

    public static int getDurationMinutes(Date startDate, Date endDate) {
        long millis = (endDate.getTime() - startDate.getTime());
        // Truncates toward zero, and an end before the start gives a negative count. The int cast
        // limits the range to about 4,085 years of minutes.
        return (int) (millis / (1000 * 60));
    }

    public static Date plus(Date date, int field, int amount) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        // field is a Calendar constant such as Calendar.DAY_OF_MONTH; negative amounts move
        // backwards, and overflow carries into larger fields.
        calendar.add(field, amount);
        return calendar.getTime();
    }

    public static Date plusHours(Date date, int hours) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        calendar.add(Calendar.HOUR_OF_DAY, hours);
        return calendar.getTime();
    }

    public static Date plusMins(Date date, int mins) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        calendar.add(Calendar.MINUTE, mins);
        return calendar.getTime();
    }

    public static int getDaysFromMillis(long millis)
    {
        // Float division then ceiling counts a partial day as a whole one: 129,600,000 ms (1.5
        // days) gives 2, while exactly 86,400,000 gives 1.
        float f = (float) millis / ONE_DAY_IN_MILLIS;
        return (int) Math.ceil(f);
    }
}
