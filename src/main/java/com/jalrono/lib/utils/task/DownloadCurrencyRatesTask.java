/*
 * Fetches the rates on a worker thread and checks them by parsing. On the main thread, it stores
 * the raw text and a completion time in the default preferences, then rebuilds CurrencyUtils. A
 * failed fetch or a body that is not a JSON array returns null, which leaves the stored rates
 * untouched.
 */
package com.jalrono.lib.utils.task;

import android.content.Context;
import android.os.AsyncTask;
import android.preference.PreferenceManager;
import android.util.Log;

import com.jalrono.lib.utils.Constants;
import com.jalrono.lib.utils.CurrencyUtils;
import com.jalrono.lib.utils.NetworkUtils;
import com.jalrono.lib.utils.http.HttpClient;

import org.json.JSONArray;

/**
 * Fetches the currency rates, a JSON array of {code, symbol, rate}, from the API host. Only a
 * valid array is stored; then CurrencyUtils is rebuilt so the new rates are seen.
 */
public class DownloadCurrencyRatesTask extends AsyncTask<Void, Void, String> {

    private static final String TAG = DownloadCurrencyRatesTask.class.getSimpleName();

    private final Context context;

    public DownloadCurrencyRatesTask(Context context) {
        // The application context is kept so that a screen passed in is not held for the length of
        // the download.
        this.context = context.getApplicationContext();
    }

    @Override
    protected String doInBackground(Void... params) {
        try {
            String rates = HttpClient.getInstance().executeGet(String.class,
                    NetworkUtils.getJalronoPrefixHost() + "/api/currency/rates");
            // The parsed array is thrown away; parsing is only a check, and bad text throws into
            // the catch below.
            new JSONArray(rates);
            return rates;
        } catch (Exception e) {
            Log.e(TAG, "Currency rates not fetched", e);
            return null;
        }
    }

    @Override
    protected void onPostExecute(String rates) {
        if (rates != null) {
            // commit writes the rates synchronously, so they are in the preferences before
            // refreshInstance rebuilds from them.
            PreferenceManager.getDefaultSharedPreferences(context).edit()
                    .putString(CurrencyUtils.GET_CURRENCY_RATES, rates)
                    .putLong(Constants.PREF_LAST_CURRENCY_RATES_TASK_COMPLETE_TIME, System.currentTimeMillis())
                    .commit();
            CurrencyUtils.refreshInstance(context);
        }
    }
}
