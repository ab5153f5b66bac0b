/*
 * Sets up process-wide services at startup: crash reporting, push, analytics, HTTP client, remote
 * constants, fonts, the user contact and currency. It also exposes static helpers for the
 * native-booking flags in remote constants. The order in onCreate matters: debuggable is computed
 * before Crashlytics because it disables crash reporting. Analytics is initialized before
 * HttpClient because HttpClient.init reads the app type from AnalyticsTracker. The static fields
 * are shared state that lasts for the life of the process.
 */
package com.jalrono.bus;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.support.multidex.MultiDexApplication;

import com.crashlytics.android.Crashlytics;
import com.jalrono.analytics.AnalyticsTracker;
import com.jalrono.bus.helper.BusUtils;
import com.jalrono.lib.components.push.PushRegistrar;
import com.jalrono.lib.utils.CurrencyUtils;
import com.jalrono.lib.utils.RemoteConstants;
import com.jalrono.lib.utils.StringUtils;
import com.jalrono.lib.utils.Typefaces;
import com.jalrono.lib.utils.http.HttpClient;

import io.fabric.sdk.android.Fabric;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class BusApplication extends MultiDexApplication {

    public static boolean debuggable = false;

    private static Context appContext;

    private static String authToken;

    private static String referralCode;

    @Override
    public void onCreate() {
        super.onCreate();
        try {
            // A non-zero result of masking with FLAG_DEBUGGABLE means a debuggable build; if the
            // lookup throws, the value stays false.
            debuggable = (0 != (getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE));
        } catch (Exception e) {
            // ignore
        }
        // Set before PushRegistrar and Typefaces receive it.
        appContext = this;
        Fabric.with(this, new Crashlytics.Builder().disabled(debuggable).build());
        PushRegistrar.init(appContext);
        initAnalytics();
        // Depends on initAnalytics having run, since AnalyticsTracker.getInstance().getAppType()
        // is read here.
        HttpClient.init(getApplicationContext(),
                AnalyticsTracker.getInstance().getAppType().name(), null, "YOUR_API_SECRET");
        // Initialize the Remote Constants.
        RemoteConstants.init(this, R.raw.constants,
                "https://edge.example/static/appupdater/com.jalrono.bus.json");

        Typefaces.init(appContext, R.raw.opensans_regular, R.raw.opensans_bold,
                R.raw.opensans_light, R.raw.opensans_semibold);
        BusUtils.loadUserContact(getApplicationContext());

        CurrencyUtils.init(this);
    }

    private void initAnalytics() {
        // Maps each analytics provider to the key that AnalyticsTracker.init uses to configure it.
        Map<AnalyticsTracker.AnalyticsProvider, String> remoteKeys = new HashMap<AnalyticsTracker.AnalyticsProvider, String>();
        remoteKeys.put(AnalyticsTracker.AnalyticsProvider.GA, "YOUR_GA_TRACKING_ID");
        remoteKeys.put(AnalyticsTracker.AnalyticsProvider.FB, "YOUR_FACEBOOK_APP_ID");
        remoteKeys.put(AnalyticsTracker.AnalyticsProvider.FLURRY, "YOUR_FLURRY_API_KEY");
        remoteKeys.put(AnalyticsTracker.AnalyticsProvider.KEEN, "");
        AnalyticsTracker.init(getApplicationContext(), remoteKeys);
    }

    public static boolean isNativeBookingEnabled() {
        // true is the fallback handed to RemoteConstants for this flag.
        return RemoteConstants.getBoolean("nativeBookingEnabled", true);
    }

    /**
     * Parses a comma-separated id list, so "3,7" gives [3, 7]. It returns null rather than an
     * empty list when the constant is empty. Entries with spaces or non-digits, such as "3, 7",
     * make Integer.parseInt throw NumberFormatException.
     */
    public static ArrayList<Integer> getNativeBookingProviders() {
        String providers = RemoteConstants.getString("nativeBookingProviders",
                "");

        ArrayList<Integer> nativeBookingProvideslist = null;
        if (StringUtils.isNotEmpty(providers)) {
            nativeBookingProvideslist = new ArrayList<Integer>();
            String[] provideridlist = providers.split(",");

            for (String id : provideridlist) {
                nativeBookingProvideslist.add(Integer.parseInt(id));
            }
        }
        return nativeBookingProvideslist;
    }

    public static void setAuthToken(final String token) {
        // Kept only in a static field, so it is lost when the process restarts.
        authToken = token;
    }

    public static void setReferralCode(final String referral) {
        // Kept only in a static field, so it is lost when the process restarts.
        referralCode = referral;
    }
}
