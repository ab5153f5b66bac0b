package com.jalrono.lib.utils;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.support.v7.app.AlertDialog;
import android.text.Html;
import android.util.Log;

import com.github.johnpersano.supertoasts.SuperToast;
import com.github.johnpersano.supertoasts.util.Style;
import com.jalrono.lib.utils.http.HttpClient;

import java.io.InputStream;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Remote constants management class, used to manage a JSON file with a map of remote and local constants for your
 * application.
 * Initialize the helper with init() using the raw json resourceID and the remote url where we'll look for an updated
 * json file, then instead of using SharedPreferences, use the getters to get the constants.
 *
 */
public class RemoteConstants {

    /**
     * Used as LogCat tag
     */
    private static final String TAG = "RemoteConstants";
    /**
     * Version index bundled in the file and searched in the remote service to detect if we have to update the resources
     */
    public static final String VERSION_KEY = "_remoteConstantVersion";
    /**
     * SharedPreferences file name
     */
    public static final String REMOTE_SHARED_PREFS = "REMOTE_PREFS";
    /**
     * JSON param stored in shared prefs for last string retrieved
     */
    private static final String JSON_STRING = "RemoteConstantsJson";

    private static final String APP_VERSION_NUMBER = "versionNumber";
    private static final String APP_VERSION_CODE = "versionCode";
    private static final String APP_LAST_CHANGES = "lastChanges";
    private static final String APP_UPDATER_DESCRIPTION = "appUpdaterDescription";
    private static final String APP_UPDATER_OK = "appUpdaterOk";
    private static final String APP_UPDATER_CANCEL = "appUpdaterCancel";
    private static final String FORCED_UPDATE = "forcedUpdate";
    /**
     * Remote constants map
     */
    private static JSONObject map;
    /**
     * Current resource version loaded
     */
    private static int currentVersion = 0;
    /**
     * Remote resources url
     */
    private static String remoteUrl;
    /**
     * Time in hours to wait before checking for updates
     */
    private static final int HOURS_UNTIL_PROMPT = 1;
    /**
     * Resource ID in the raw folder for the default json file
     */
    private static int jsonResourceID;

    /**
     * Only true if the dialog prompt has been showed once
     */
    private static boolean updaterShowed = false;
    /**
     * App version updator dialog
     */
    private static Dialog dialog;

    /**
     * Private constructor
     */
    private RemoteConstants() {
    }

    /**
     * Init the class: load the json saved in shared preferences, then the bundled json, each one replacing
     * the constants only if its version is newer than the loaded one, and finally check the remote url.
     * <p/>
     * So in practice, the order to get your constants is:
     * 1) Saved shared prefs json (if downloaded remotely a previous time)
     * 2) Bundled json, if its version is newer
     * 3) Newly downloaded json from remoteUrl, if its version is newer
     *
     * @param context       application context
     * @param resID         resource of the bundled json file
     * @param localRemoteUrl full remote json url path
     */
    public static void init(Context context, int resID, String localRemoteUrl) {

        // Only the map is reset here. currentVersion keeps its value, so on a repeated init in the
        // same process a json is accepted only if its version exceeds the highest one already
        // loaded.
        map = new JSONObject();
        remoteUrl = localRemoteUrl;
        jsonResourceID = resID;

        SharedPreferences prefs = context.getSharedPreferences(REMOTE_SHARED_PREFS, Context.MODE_PRIVATE);
        String savedJson = prefs.getString(JSON_STRING, "");
        // Make sure we have saved json before calling update
        if (StringUtils.isNotEmpty(savedJson)) {
            updateMapFromJsonString(context, savedJson);
        }
        String bundledJson = getJsonFromRawFile(context, jsonResourceID);
        updateMapFromJsonString(context, bundledJson);
        // Not forced, so the download runs only when it has never run before or the wait interval
        // has passed.
        updateFromRemoteServer(context, false);
    }

    /**
     * Get a String parameter from the CurrentMap
     *
     * @param key          parameter key
     * @param defaultValue default value if not found
     * @return value or defaultValue if not found
     */
    public static String getString(String key, String defaultValue) {
        // Each getter reads the current map, which a finished background download may replace. The
        // default is returned whenever isParsable rejects the key.
        if (JsonUtils.isParsable(map, key)) {
            return JsonUtils.getStringVal(map, key);
        } else {
            return defaultValue;
        }
    }

    /**
     * Get a JsonObject parameter from the CurrentMap
     *
     * @param key          Key of the parameter
     * @param defaultValue Default value if not found
     * @return Desired object or defaultValue if not found
     */
    public static JSONObject getJsonObject(String key, JSONObject defaultValue) {
        if (JsonUtils.isParsable(map, key)) {
            return JsonUtils.getJsonObject(map, key);
        } else {
            return defaultValue;
        }
    }

    /**
     * Get a JSONArray parameter from the CurrentMap
     *
     * @param key          Key of the array
     * @param defaultValue Default value if not found
     * @return Desired object or defaultValue if not found
     */
    public static JSONArray getJsonArray(String key, JSONArray defaultValue) {
        if (JsonUtils.isParsable(map, key)) {
            return JsonUtils.getJsonArray(map, key);
        } else {
            return defaultValue;
        }
    }

    /**
     * Get a Integer parameter from the CurrentMap
     * @param key          Key of the parameter
     * @param defaultValue Default value if not found
     * @return Desired object or defaultValue if not found
     */
    public static Integer getInteger(String key, Integer defaultValue) {
        if (JsonUtils.isParsable(map, key)) {
            return JsonUtils.getIntegerVal(map, key);
        } else {
            return defaultValue;
        }
    }

    /**
     * Get a Long parameter from the CurrentMap
     * @param key          Key of the parameter
     * @param defaultValue Default value if not found
     * @return Desired object or defaultValue if not found
     */
    public static Long getLong(String key, Long defaultValue) {
        if (JsonUtils.isParsable(map, key)) {
            return JsonUtils.getLongVal(map, key);
        } else {
            return defaultValue;
        }
    }

    /**
     * Get a Double parameter from the CurrentMap
     * @param key          Key of the parameter
     * @param defaultValue Default value if not found
     * @return Desired object or defaultValue if not found
     */
    public static Double getDouble(String key, Double defaultValue) {
        if (JsonUtils.isParsable(map, key)) {
            return JsonUtils.getDoubleVal(map, key);
        } else {
            return defaultValue;
        }
    }

    /**
     * Get a Boolean parameter from the CurrentMap
     * @param key          Key of the parameter
     * @param defaultValue Default value if not found
     * @return Desired object or defaultValue if not found
     */
    public static Boolean getBoolean(String key, Boolean defaultValue) {
        if (JsonUtils.isParsable(map, key)) {
            return JsonUtils.getBooleanVal(map, key);
        } else {
            return defaultValue;
        }
    }

    /**
     * Save the JSON in SharedPrefs
     * @param context      Application context needed to open SharedPrefs
     * @param downloadJson String of the downloaded json
     */
    private static void saveJsonToSharedPreferences(Context context, String downloadJson) {
        // Saves the downloaded json
        SharedPreferences saveprefs = context.getSharedPreferences(REMOTE_SHARED_PREFS, Context.MODE_PRIVATE);
        SharedPreferences.Editor prefEditor = saveprefs.edit();
        prefEditor.putString(JSON_STRING, downloadJson);
        // commit writes synchronously on the calling thread.
        prefEditor.commit();
    }


    /**
     * Read the bundled json file from the raw resources
     *
     * @param context  application context
     * @param resource raw resource id of the json file
     * @return the file content, or null if it could not be read
     */
    private static String getJsonFromRawFile(Context context, int resource) {
        String str = null;

        try (InputStream stream = context.getResources().openRawResource(resource)) {
            // The buffer is sized by available() and filled with a single read. The bytes are then
            // decoded with the platform default charset.
            byte[] buffer = new byte[stream.available()];
            stream.read(buffer);
            str = new String(buffer);
        } catch (Exception e) {
            // On failure the method returns null, and the caller passes that on to
            // updateMapFromJsonString.
            Log.e(TAG, "Error loading json file! ", e);
        }
        return str;
    }

    /**
     * Get a remote file from Remote Url, if forced, never updated before, or the wait time has passed
     *
     * @param context application context to be able to acces to shared prefs
     */
    private static void updateFromRemoteServer(Context context, boolean force) {
        SharedPreferences prefs = context.getSharedPreferences(REMOTE_SHARED_PREFS, Context.MODE_PRIVATE);
        long lastUpdate =
                prefs.getLong("lastUpdate", 0);
        // A lastUpdate of 0 means no download has ever succeeded, so the interval check is
        // skipped.
        if (lastUpdate == 0) {
            force = true;
        }
        long currentMilis = System.currentTimeMillis();
        

        // A connection is required even when forced. With HOURS_UNTIL_PROMPT = 1 the wait is 1 *
        // 60 * 60 * 1000 = 3,600,000 ms. This is int arithmetic, so values above about 596 hours
        // overflow.
        if (isNetworkAvailable(context) && (currentMilis >= (lastUpdate + (HOURS_UNTIL_PROMPT * 60 * 60 * 1000))
                || force)) {
            getRemoteConstantJson(context);
        }
    }

    /**
     * Given a string containing json, parse it into the current map if the version is "newer" overriding preset values
     * todo currently overrides whole map, set currentMap fields one by one, in this way we could have different updatable json files
     * need to be careful with this, keep a single json file here for the moment
     *
     * @param jsonString json string with data
     * @return true if the string if successfully parsed
     */
    private static boolean updateMapFromJsonString(Context context, String jsonString) {
        boolean success = false;

        if (StringUtils.isEmpty(jsonString)) {
            return success;
        }
        try {
            JSONObject jsonDown = new JSONObject(jsonString);
            // Both the get and the cast throw if the version key is missing or is not an int (for
            // example "3" or 3.5), so the whole json is ignored by the catch below and the loaded
            // map stays.
            Integer fVer = (Integer) jsonDown.get(VERSION_KEY);
            // Only a strictly higher version replaces the map. With saved version 5, a bundled
            // version 5 or 4 is skipped, while a bundled version 6 replaces it.
            if (fVer != null && fVer > currentVersion) {
                map = jsonDown;
                currentVersion = fVer;
                success = true;
                // Every accepted json is persisted, the bundled one included, so the next init
                // starts from the highest version seen so far.
                saveJsonToSharedPreferences(context, jsonString);
            }
        } catch (Exception e) {
            Log.e(TAG, "Error parsing from json string to hashmap! ", e);
        }

        return success;
    }

    /**
     * Validate network connectivity
     *
     * @param context Application context
     * @return true if connectivity available
     */
    private static boolean isNetworkAvailable(Context context) {

        ConnectivityManager cm = (ConnectivityManager) context
                .getSystemService(Context.CONNECTIVITY_SERVICE);

        NetworkInfo activeNetwork = cm.getActiveNetworkInfo();

        return activeNetwork != null && activeNetwork.isConnected();
    }

    /**
     * Download the remote json config in the background and store the time of the download
     *
     * @param context Application context
     */
    private static void getRemoteConstantJson(final Context context) {
        try {
            new AsyncTask<Void, Void, String>() {

                @Override
                protected String doInBackground(Void... params) {
                    String jsonDown = null;

                    try {
                        // Any error leaves jsonDown null, which onPostExecute logs as a failed
                        // retrieval.
                        jsonDown = HttpClient.getInstance().executeGet(String.class, remoteUrl);
                    } catch (Exception e) {
                        // Do nothing here
                    }

                    return jsonDown;
                }

                @Override
                protected void onPostExecute(String downloadJson) {

                    if (StringUtils.isNotEmpty(downloadJson)) {
                        updateMapFromJsonString(context, downloadJson);
                        // save the last download
                        SharedPreferences prefs = context.getSharedPreferences(REMOTE_SHARED_PREFS, Context.MODE_PRIVATE);
                        SharedPreferences.Editor prefEditor = prefs.edit();
                        // The stamp is written for any non-empty response, even one that failed to
                        // parse or was not newer, so the next attempt waits a full interval. An
                        // empty or failed download writes no stamp, so the next call retries.
                        prefEditor.putLong("lastUpdate", System.currentTimeMillis());
                        prefEditor.commit();
                    } else {
                        Log.e(TAG, "Error retrieving remote json");
                    }
                }

            }.execute();
        } catch (Exception e) {
            // catch any error so a failed remote json retrieval doesn't break the app
            Log.e(TAG, "Error getting remote JSON file... ", e);
        }
    }

    /**
     * Dialog for app updator, styled with metadata info
     */
    public static void showUpdateDialog(final Context ctx) {

        // A forced update ignores updaterShowed, so it is offered again on every call and gets no
        // cancel button.
        boolean isForcedUpdate = getBoolean(FORCED_UPDATE, false);

        // show if forced, or if not shown yet in the current execution and the activity is alive;
        // never while another updater dialog is showing
        if (isForcedUpdate || (!updaterShowed && !((Activity) ctx).isFinishing())) {
            // The dialog is static, so a second call while one is showing does nothing instead of
            // stacking another dialog.
            if (dialog == null || !dialog.isShowing()) {
                // get local version
                int currentVersionCode = 0;
                // If the package lookup fails, currentVersionCode stays 0 and any positive remote
                // value triggers the dialog.
                try {
                    currentVersionCode = ctx.getPackageManager().getPackageInfo(ctx.getPackageName(), 0)
                            .versionCode;
                } catch (PackageManager.NameNotFoundException ignore) {
                }
                // The integer compared here is read from APP_VERSION_NUMBER, while
                // APP_VERSION_CODE only fills the title. A missing key defaults to the installed
                // code, so no dialog is shown.
                int latestVerCode = getInteger(APP_VERSION_NUMBER, currentVersionCode);


                if (latestVerCode > currentVersionCode) {

                    AlertDialog.Builder builder = new AlertDialog.Builder(ctx);
                    // The description and the last changes are joined with <br/> because the
                    // message is rendered as HTML.
                    String content =
                            getString(APP_UPDATER_DESCRIPTION, ctx.getString(R.string.appupdater_description)) + "<br/>" + getString(APP_LAST_CHANGES, "");
                    builder.setMessage(Html.fromHtml(content))
                            .setTitle(ctx.getString(R.string.appupdater_title, getString(APP_VERSION_CODE, "")))
                            .setIcon(ctx.getApplicationInfo().icon)
                            .setCancelable(false)
                            .setPositiveButton(
                                    getString(APP_UPDATER_OK, ctx.getString(R.string.appupdater_update_button)),
                                    new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int id) {

                                            Intent intent = new Intent(Intent.ACTION_VIEW,
                                                    Uri.parse("market://details?id=" + ctx.getPackageName()));
                                            // This branch handles the case where no installed
                                            // activity can open the market URI.
                                            if (intent.resolveActivity(ctx.getPackageManager()) != null) {

                                                ctx.startActivity(intent);
                                            } else {
                                                SuperToast
                                                        .create(ctx, "You will need Google Play Store to update this app!", 2000,
                                                                Style.getStyle(Style.GRAY, SuperToast.Animations.FLYIN))
                                                        .show();
                                            }
                                            dialog.dismiss();
                                            // Once the user has pressed a button, a non-forced
                                            // prompt is not shown again for the rest of this
                                            // process.
                                            updaterShowed = true;
                                        }
                                    });

                    // Together with setCancelable(false), leaving out the negative button gives a
                    // forced update no way to dismiss the dialog except the update button.
                    if (!isForcedUpdate) {
                        builder.setNegativeButton(getString(APP_UPDATER_CANCEL, ctx.getString(R.string.appupdater_cancel_button)),
                                new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int id) {

                                        try {
                                            updaterShowed = true;
                                            if (dialog != null) {
                                                dialog.dismiss();
                                            }
                                        } catch (Exception e) {
                                            // Do nothing here
                                        }

                                    }
                                });
                    }

                    dialog = builder.create();
                    // isFinishing is checked again here because the activity can start finishing
                    // after the first check, and showing a dialog on a finishing activity can
                    // fail.
                    if (!((Activity) ctx).isFinishing()) {
                        dialog.show();
                    }
                }
            }
        }
    }

    /**
     * Get the version of the currently loaded constants
     *
     * @return the version number or null if not parsable
     */
    public static Integer getRemoteFileVersion() {
        // The default is null, so callers get null when no valid version is loaded.
        return getInteger(VERSION_KEY, null);
    }

    /**
     * @return The cached remote url for your constants
     */
    public static String getRemoteUrl() {
        return remoteUrl;
    }
}
