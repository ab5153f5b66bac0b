/*
 * Sends bus search and redirect events to the shared analytics tracker, building both from one
 * base map of origin, destination, leave date and adult count. Any exception thrown while building
 * or sending an event is logged to Crashlytics and not passed on to the caller.
 */
package com.jalrono.bus.helper;

import com.crashlytics.android.Crashlytics;
import com.jalrono.analytics.AnalyticsTracker;
import com.jalrono.bus.model.BusSearchRequest;

import java.util.HashMap;

public class BusAnalytics {

    public final static String TAG = BusAnalytics.class.getSimpleName();

    /**
     * Track a bus search
     *
     * @param busSearchRequest The search request
     */
    public static void trackSearch(BusSearchRequest busSearchRequest) {
        try {
            HashMap<String, Object> params = buildParams(busSearchRequest);
            AnalyticsTracker.getInstance().trackEvent("Bus Search", params);
        } catch (Exception e) {
            Crashlytics.logException(e);
        }
    }

    /**
     * Track a redirect to a provider
     *
     * @param busSearchRequest The search request
     */
    public static void trackRedirect(BusSearchRequest busSearchRequest, double price, String redirectKey, String provider) {
        try {
            HashMap<String, Object> params = buildParams(busSearchRequest);
            // Type is always organic here; the redirect event then adds its price, redirect key
            // and provider on top of the search fields.
            params.put("Type", "organic");
            params.put("Price", price);
            params.put("Redirect Key", redirectKey);
            params.put("Provider", provider);
            AnalyticsTracker.getInstance().trackEvent("Bus Redirect", params);
        } catch (Exception e) {
            Crashlytics.logException(e);
        }
    }

    /**
     * Returns a new map on each call, so callers can add event-specific keys without touching
     * other events. A null request throws here, and both callers catch that.
     */
    private static HashMap<String, Object> buildParams(BusSearchRequest busSearchRequest) {
        HashMap<String, Object> params = new HashMap<>();
        params.put("Origin", busSearchRequest.getOrigin());
        params.put("Destination", busSearchRequest.getDestination());
        params.put("Leave Date", busSearchRequest.getLeaveDate());
        params.put("Adults", busSearchRequest.getAdults());
        return params;
    }

}
