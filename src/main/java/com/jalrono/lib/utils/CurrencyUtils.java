/*
 * Keeps currency rates and symbols and converts between currencies. init builds the single shared
 * instance, first starting a DownloadCurrencyRatesTask when more than a day has passed since the
 * completion time stored in preferences; getInstance returns that instance, or logs and returns
 * null before init. The constructor parses a JSON array of rate objects from the
 * GET_CURRENCY_RATES preference, or from a bundled raw resource when that preference is absent.
 * Conversions divide one stored rate by another. The user's selected currency is read once from
 * preferences, cached, and used as the default target and symbol.
 */
package com.jalrono.lib.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.util.Log;
import android.widget.TextView;

import com.jalrono.lib.utils.entity.Currency;
import com.jalrono.lib.utils.task.DownloadCurrencyRatesTask;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CurrencyUtils {

    public static final String GET_CURRENCY_RATES = "GET_CURRENCY_RATES";

    public static final String SYMBOL_INR = "₹";
    public static final String SYMBOL_EUR = "€";
    public static final String SYMBOL_GBP = "£";

    public static final String CURR_CODE_INR = "INR";
    public static final String CURR_CODE_USD = "USD";
    public static final String CURR_CODE_GBP = "GBP";
    public static final String CURR_CODE_EUR = "EUR";

    public static final String PREF_CURR_CODE_DEFVAL = "INR";

    private static final String TAG = CurrencyUtils.class.getSimpleName();

    /**
     * Both hold the same Currency objects: the map serves lookups by code and the list keeps JSON
     * order.
     */
    private Map<String, Currency> currencyCodeToCurrency;
    private ArrayList<Currency> currencies;
    /**
     * Replaced by init and refreshInstance; callers see whichever instance was assigned last.
     */
    private static CurrencyUtils currencyUtils = null;
    private SharedPreferences sharedPreferences;
    /**
     * Filled on the first getCurrencyCode call; later preference changes are seen only by a new
     * instance.
     */
    private String selectedCurrencyCode;
    private Context context;

    private CurrencyUtils(Context ctx) {
        context = ctx;
        sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);

        // A saved rates string takes priority, but the raw resource is still read here as the
        // default argument every time.
        String fetchedCurrencyString = sharedPreferences.getString(GET_CURRENCY_RATES,
                Utils.readStringFromRawResource(ctx, R.raw.static_currency_conversion_rates));
        currencyCodeToCurrency = new HashMap<String, Currency>();
        currencies = new ArrayList<Currency>();
        // On a JSON error parsing stops: entries added before the error stay, and input that is
        // not an array leaves both collections empty.
        try {
            JSONArray rates = new JSONArray(fetchedCurrencyString);
            for (int index = 0; index < rates.length(); index++) {
                JSONObject rate = (JSONObject) rates.get(index);
                // Entries lacking a parseable code or rate are skipped; the symbol is read without
                // that check.
                if (JsonUtils.isParsable(rate, "code") && JsonUtils.isParsable(rate, "rate")) {
                    Currency currency = new Currency(JsonUtils.getStringVal(rate, "code"), JsonUtils.getStringVal(rate, "symbol"),
                            JsonUtils.getDoubleVal(rate, "rate"));
                    // A repeated code overwrites the map entry but is added to the list again, so
                    // the list can hold both.
                    currencyCodeToCurrency.put(JsonUtils.getStringVal(rate, "code"), currency);
                    currencies.add(currency);
                }
            }
        }
        catch (JSONException e) {
        }
    }

    /**
     * Returns the list of supported currencies. Ideally use with
     * public static final strings in this class which define the currency code.
     * 
     * @return - List of supported currencies.
     */
    public ArrayList<Currency> getCurrencyList() {
        // Returns the internal list itself, so changes by callers change this instance.
        return currencies;
    }

    public static CurrencyUtils getInstance() {
        if (currencyUtils == null) {
            Log.e(TAG, "init currencyUtils from Application file  to use it");
            return null;
        }

        return currencyUtils;
    }

    /**
     * Returns the user's chosen currency, unless that currency or the fallback
     * currency is not present in the list of currencies
     */
    public String getCurrencyCodeToUse(final String fallBackCurrency) {

        // Returns the selected code only when both it and the fallback have rates: selected USD
        // with fallback XYZ absent from the map gives XYZ. Null comes back only when that check
        // fails and the fallback is null.
        String currCode = getCurrencyCode();

        if (currCode != null && currencyCodeToCurrency != null && currencyCodeToCurrency.containsKey(currCode)
                && currencyCodeToCurrency.containsKey(fallBackCurrency)) {
            return currCode;
        }
        else if (fallBackCurrency != null) {
            return fallBackCurrency;
        }
        return null;
    }

    public String getCurrencySymbol(String currencyCode) {

        // Null means the user's selected code; the comparisons below then need that code to be
        // non-null.
        if (currencyCode == null) {
            currencyCode = getCurrencyCode();
        }
        // The four common codes match case-insensitively. Other codes get a symbol only if they
        // have a rate and are ISO 4217 codes that java.util.Currency knows; others give null.
        if (currencyCode.equalsIgnoreCase(CURR_CODE_INR)) {
            return SYMBOL_INR;
        }
        else if (currencyCode.equalsIgnoreCase(CURR_CODE_USD)) {
            return "$";
        }
        else if (currencyCode.equalsIgnoreCase(CURR_CODE_GBP)) {
            return SYMBOL_GBP;
        }
        else if (currencyCode.equalsIgnoreCase(CURR_CODE_EUR)) {
            return SYMBOL_EUR;
        }
        else {
            if (currencyCodeToCurrency.containsKey(currencyCode)) {
                try {
                    return java.util.Currency.getInstance(currencyCode).getSymbol();
                } catch (IllegalArgumentException e) {
                }
            }
        }

        return null;
    }

    /**
     * A null amount gives an empty string, and currCode must not be null. DecimalFormat() uses the
     * default locale's separator characters, and an Integer has no fraction, so 1234567 with the
     * non-INR pattern gives 1,234,567 in a comma-grouping locale.
     */
    public String getFormattedAmount(Integer totalPrice, String currCode) {
        if (totalPrice == null) return "";
        DecimalFormat commaSeparatedINRPriceFormat;
        if (currCode.equalsIgnoreCase(CURR_CODE_INR)) {
            commaSeparatedINRPriceFormat = new DecimalFormat();
            commaSeparatedINRPriceFormat.applyPattern("##,##,##,###.##");
        }
        else {
            commaSeparatedINRPriceFormat = new DecimalFormat();
            commaSeparatedINRPriceFormat.applyPattern("###,###,###.##");
        }
        String formattedOutput = "";
        try {
            formattedOutput = commaSeparatedINRPriceFormat.format(totalPrice);
        }
        catch (IllegalArgumentException e) {
            e.printStackTrace();
        }
        // Falls back to the plain digits if formatting threw or produced nothing.
        if (formattedOutput.length() == 0) {
            formattedOutput = totalPrice.toString();
        }
        return formattedOutput;
    }

    public void setCurrencySymbol(TextView textView, String currencyCode) {
        // Sets null text when no symbol is known for the code.
        textView.setText(getCurrencySymbol(currencyCode));
    }

    public String getCurrencySymbol() {
        return getCurrencySymbol(getCurrencyCode());
    }

    public double getConversionRate(String fromCurrencyCode) {
        // Converts to the user's selected currency.
        return getConversionRate(fromCurrencyCode, null);
    }

    public double getConversionRate(String fromCurrencyCode, String toCurrencyCode) {

        if (toCurrencyCode == null && getCurrencyCode() != null) {
            // without a target currency, convert to the user's selected currency
            toCurrencyCode = getCurrencyCode();
        }
        // Any null input, or identical codes, gives 1, so callers can multiply without checks.
        if (fromCurrencyCode == null || toCurrencyCode == null || currencyCodeToCurrency == null
                || fromCurrencyCode.equals(toCurrencyCode)) {
            return 1;
        }
        else if (currencyCodeToCurrency.containsKey(fromCurrencyCode) && currencyCodeToCurrency.containsKey(toCurrencyCode)) {
            // Divides the target rate by the source rate: a source rate of 2.0 and a target rate
            // of 5.0 give 2.5. If either code is missing from the map, the method returns 1.
            return (currencyCodeToCurrency.get(toCurrencyCode).getRate() / currencyCodeToCurrency.get(fromCurrencyCode)
                    .getRate());
        }

        new StringBuilder().append("Couldn't find conversion rate for ").append(fromCurrencyCode).append(" - ").append(toCurrencyCode);

        return 1;
    }

    public Currency getCurrency(String currencyCode) {
        if (currencyCodeToCurrency != null && currencyCodeToCurrency.containsKey(currencyCode)) {
            return currencyCodeToCurrency.get(currencyCode);
        }
        else {
            // Unknown codes get a new Currency that uses the code as its symbol and has rate 1.0;
            // it is not added to the map.
            return new Currency(currencyCode, currencyCode, 1.0);
        }
    }

    public String getCurrencyCode() {
        if (selectedCurrencyCode == null) {
            // Reads the preference named by the prefCurrency string resource, defaulting to INR.
            selectedCurrencyCode = PreferenceManager.getDefaultSharedPreferences(context).getString(
                    context.getResources().getString(R.string.prefCurrency), CURR_CODE_INR);
        }
        return selectedCurrencyCode;
    }

    public static void init(Context ctx) {
        // With no stored completion time, the default 0 makes the elapsed time exceed a day, so
        // the first run starts a download.
        boolean fetchCurrencyRates = (System.currentTimeMillis() - getLastCurrencyRatesTaskCompletionTime(ctx)) > Constants.INTERVAL_ONE_DAY_MILLIS;

        if (fetchCurrencyRates) {
            // fetch rate again
            new DownloadCurrencyRatesTask(ctx).execute(new Void[] { null });
        }

        // The instance is built right away from the rates currently stored.
        currencyUtils = new CurrencyUtils(ctx);

    }

    public static void refreshInstance(Context ctx) {
        // Rebuilds from preferences, picking up newly saved rates and dropping the cached selected
        // code; no download is started here.
        currencyUtils = new CurrencyUtils(ctx);
    }

    private static long getLastCurrencyRatesTaskCompletionTime(Context ctx) {
        return PreferenceManager.getDefaultSharedPreferences(ctx).getLong(Constants.PREF_LAST_CURRENCY_RATES_TASK_COMPLETE_TIME, 0);
    }

}
