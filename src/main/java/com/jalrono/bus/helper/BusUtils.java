/*
 * Static helpers for empty and blank checks, capitalisation, date parsing, formatting and
 * arithmetic, "H:MM" durations, toasts, installed-package checks, a road-distance lookup and
 * loading the user's contact into preferences. Date differences are scaled by the public
 * millisecond constants, and days are treated as exactly 24 hours. Most helpers return null, 0 or
 * "" instead of throwing when input is missing or parsing fails. The exceptions are capitalize on
 * null, parseDurationMinutes on non-numeric parts and getTimeDiff on an unsupported scale.
 */
package com.jalrono.bus.helper;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.telephony.TelephonyManager;
import android.widget.Toast;

import com.jalrono.bus.BusApplication;
import com.jalrono.bus.R;
import com.jalrono.lib.utils.JsonUtils;
import com.jalrono.lib.utils.StringUtils;
import com.jalrono.lib.utils.http.HttpClient;

import java.net.URLEncoder;
import java.text.NumberFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.StringTokenizer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class BusUtils {

    /**
     * The number of milliseconds in a second.
     */
    public static long MILLIS_PER_SECOND = 1000L;

    /**
     * The number of milliseconds in a minute.
     */
    public static long MILLIS_PER_MINUTE = 60 * MILLIS_PER_SECOND;

    /**
     * The number of milliseconds in an hour.
     */
    public static long MILLIS_PER_HOUR = 60 * MILLIS_PER_MINUTE;

    /**
     * The number of milliseconds in a day.
     */
    public static long MILLIS_PER_DAY = 24 * MILLIS_PER_HOUR;

    /**
     * The number of seconds in a day.
     */
    public static int SECONDS_PER_DAY = 24 * 60 * 60;

    /**
     * Only null and "" count as empty; " " does not, unlike isBlank.
     */
    public static boolean isEmpty(String string) {
        return (string == null) || string.equalsIgnoreCase("") ? true : false;
    }

    public static boolean isNotEmpty(String string) {
        return !isEmpty(string);
    }

    /**
     * False for a null or empty response; a failed request hands on null.
     */
    public static boolean isParsable(String response) {
        return isNotEmpty(response);
    }

    /**
     * Returns null when either argument is null or empty, the text does not parse, or the pattern
     * is invalid. For example, ("dd/MM/yyyy", "05/03/2024") gives 5 March at local midnight.
     */
    public static Date parseDate(String format, String strDate) {
        Date date = null;
        if (strDate == null || "".equals(strDate) || format == null || "".equals(format)) {
            return null;
        }
        // The parser uses the default locale and is lenient, so an out-of-range "32/01/2024" rolls
        // over to 1 February instead of failing.
        SimpleDateFormat df = new SimpleDateFormat(format);
        try {
            date = df.parse(strDate);
        } catch (ParseException exception) {

        } catch (IllegalArgumentException exception) {

        }
        return date;
    }

    /**
     * Gives null for a null date or a null or empty format, and otherwise formats in the default
     * locale.
     */
    public static String formatDate(Date date, String format) {
        return (date == null || format == null || "".equals(format)) ?
                null : new SimpleDateFormat(format).format(date);
    }

    /**
     * Returns d1 minus d2 in the unit named by a Calendar field constant, truncated toward zero.
     * For example, 90 minutes with Calendar.HOUR gives 1, and minus 90 minutes gives -1.
     * Calendar.HOUR_OF_DAY and other fields throw IllegalArgumentException.
     */
    public static long getTimeDiff(Date d1, Date d2, int scale) {
        long diff, scaledDiff;

        diff = d1.getTime() - d2.getTime();

        switch (scale) {
            case Calendar.MILLISECOND:
                scaledDiff = diff;
                break;
            case Calendar.SECOND:
                scaledDiff = diff / MILLIS_PER_SECOND;
                break;
            case Calendar.MINUTE:
                scaledDiff = diff / MILLIS_PER_MINUTE;
                break;
            case Calendar.HOUR:
                scaledDiff = diff / MILLIS_PER_HOUR;
                break;
            case Calendar.DAY_OF_MONTH:
            case Calendar.DAY_OF_YEAR:
                // A day is a fixed 24 hours here, so a 23-hour span across a clock change gives 0
                // days.
                scaledDiff = diff / MILLIS_PER_DAY;
                break;
            default:
                throw new IllegalArgumentException ("invalid scale specified");
        }

        return scaledDiff;
    }

    public static Date getTodayStart() {
        Calendar now = Calendar.getInstance();
        int year = now.get(Calendar.YEAR);
        int month = now.get(Calendar.MONTH);
        int day = now.get(Calendar.DAY_OF_MONTH);
        // Setting the date and time fields clears hours, minutes and seconds but not milliseconds,
        // so the next line zeroes them.
        now.set(year, month, day, 0, 0, 0);
        now.set(Calendar.MILLISECOND, 0);
        return now.getTime();
    }


    /**
     * Calendar.add carries into larger fields and clamps the day, e.g. 31 January plus one MONTH
     * gives the last day of February.
     */
    public static Date addToDate(Date date, int field, int value) {
        Calendar cal = Calendar.getInstance();
        cal.setTime(date);
        cal.add(field, value);
        return cal.getTime();
    }

    /**
     * The current time in milliseconds, so that later saves always rank as more recent.
     */
    public static long getTimeStamp() {
        return System.currentTimeMillis();
    }

    public static void showToast(Activity activity, String message) {
        Toast.makeText(activity, message, Toast.LENGTH_LONG).show();
    }

    public static void showNoInternetToast(Activity activity) {
        showToast(activity, activity.getString(R.string.no_internet_connectivity));
    }

    public static String formatTime(Date date) {
        // Uses the 24-hour clock in the default locale, e.g. 9:05 pm gives "21:05".
        return new SimpleDateFormat("HH:mm").format(date);
    }

    public static boolean isBlank(String string) {
        if (string == null || string.length() == 0) {
            return true;
        }
        for (int i = 0, len = string.length(); i < len; i++) {
            if (!Character.isWhitespace(string.charAt(i))) {
                return false;
            }
        }
        return true;
    }

    /**
     * "02:45" gives 165. Blank input, or any text without exactly two colon-separated parts such
     * as "1:30:00", gives 0. A non-numeric part throws NumberFormatException.
     */
    public static int parseDurationMinutes(String duration) {
        int minutes = 0;
        if (!isBlank(duration)) {
            String[] tokens = duration.split(":");
            if (tokens.length == 2) {
                int hours = Integer.parseInt(tokens[0]);
                int mins = Integer.parseInt(tokens[1]);
                minutes = hours * 60 + mins;
            }
        }
        return minutes;
    }

    public static boolean isTrainAppInstalled(Context context) {
        return isPackageInstalled(context, "com.jalrono.train.ixitrain");
    }

    public static boolean isPackageInstalled(Context context, String packagename) {
        PackageManager pm = context.getPackageManager();
        boolean installed = false;
        try {
            // getPackageInfo throws NameNotFoundException for a package that is not installed,
            // which the catch turns into false.
            pm.getPackageInfo(packagename, PackageManager.GET_ACTIVITIES);
            installed = true;
        } catch (PackageManager.NameNotFoundException e) {
            installed = false;
        }
        return installed;
    }

    /**
     * Gives "" if the package info cannot be read.
     */
    public static String getVersionName(Context context) {
        String version = "";
        try {
            version = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (Exception e) {

        }
        return version;
    }

    /**
     * The string must be non-null because it is trimmed first. "nEW dELHI" gives "New delhi", "a"
     * gives "A", and a leading space stays first, so " ab" is unchanged.
     */
    public static String capitalize(String string) {
        if (!isEmpty(string.trim())) {
            if (string.length() >= 2) {
                string = Character.toUpperCase(string.charAt(0)) +
                        string.substring(1).toLowerCase();
            } else {
                string = string.toUpperCase();
            }
        }
        return string;
    }

    /**
     * Each character of delim is a separator, runs of separators collapse, and the whole delim
     * string is put back between words. For example, "new  delhi" with " " gives "New Delhi", and
     * with delim "-_" the words are rejoined by "-_".
     */
    public static String capitalizeWords(String string, String delim) {
        if (!isEmpty(string) && !isEmpty(string.trim())) {
            StringTokenizer tokenizer = new StringTokenizer(string, delim, false);
            StringBuilder sb = new StringBuilder();

            while (tokenizer.hasMoreTokens()) {
                sb.append(capitalize(tokenizer.nextToken()));
                if (tokenizer.hasMoreTokens()) {
                    sb.append(delim);
                }
            }
            string = sb.toString();
        }
        return string;
    }

    /**
     * Reads distance.text from the first element of the first row. NumberFormat keeps only the
     * leading number and reads the English text, so "1,402 km" gives 1402 whatever the phone's
     * language. A non-OK status or any failure gives 0.
     */
    public static int getDistanceKm(String origin, String destination) {
        // The one-argument URLEncoder.encode form-encodes with the platform charset, so "New
        // Delhi" becomes "New+Delhi".
        String url = "http://maps.googleapis.com/maps/api/distancematrix/json?origins=" + URLEncoder.encode(origin)
                + "&destinations=" + URLEncoder.encode(destination) + "&sensor=false";
        int distanceInKilometers = 0;
        try {
            JSONObject jsonObject = HttpClient.getInstance().executeGet(JSONObject.class, url);
            String status = JsonUtils.getStringVal(jsonObject, "status");
            if (status.equalsIgnoreCase("OK")) {
                JSONArray rows = JsonUtils.getJsonArray(jsonObject, "rows");
                // Only the first row and its first element are read, since one origin and one
                // destination are sent.
                JSONObject rowsObject = rows.getJSONObject(0);
                if (rowsObject != null) {
                    JSONArray elements = JsonUtils.getJsonArray(rowsObject, "elements");
                    JSONObject elementsObject = elements.getJSONObject(0);
                    if (elementsObject != null) {
                        JSONObject distances = JsonUtils.getJsonObject(elementsObject, "distance");
                        String distance = JsonUtils.getStringVal(distances, "text");
                        Number number = NumberFormat.getInstance(Locale.ENGLISH).parse(distance);
                        distanceInKilometers = number.intValue();
                        System.out.println("distance is " + distanceInKilometers);
                    }
                }
            }
        } catch (JSONException exception) {

        } catch (ParseException exception) {

        } catch (Exception e) {

        }
        return distanceInKilometers;
    }


    /**
     * Loads the stored email and phone number and hands them to BusApplication as the auth token
     * and referral code. If either stored value is empty, the name of the first "com.google"
     * account replaces the email, and both values are written back. Any exception, such as a
     * denied account permission, is swallowed and also skips the BusApplication calls.
     */
    public static void loadUserContact(Context context) {
        try {
            SharedPreferences pref = context.getSharedPreferences("JALRONO_USER_DATA_NEW", 0);
            String accountName = pref.getString("email", "");
            String phoneNumber = pref.getString("phoneNumber", "");

            if (StringUtils.isEmpty(accountName) || StringUtils.isEmpty(phoneNumber)) {
                AccountManager manager = AccountManager.get(context);
                Account[] accounts = manager.getAccounts();
                for (Account account : accounts) {
                    // If no Google account exists, accountName keeps the value read from
                    // preferences.
                    if (account.type.equals("com.google")) {
                        accountName = account.name;
                        break;
                    }
                }

                if (phoneNumber == null) {
                    TelephonyManager tMgr = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
                    phoneNumber = tMgr.getLine1Number();
                }

                if (accountName != null || phoneNumber != null) {
                    SharedPreferences.Editor editor = pref.edit();
                    editor.putString("email", accountName);
                    editor.putString("phoneNumber", phoneNumber);
                    editor.commit();
                }
            }
            BusApplication.setAuthToken(accountName);
            BusApplication.setReferralCode(phoneNumber);
        } catch (Exception e) {
        }
    }
}
