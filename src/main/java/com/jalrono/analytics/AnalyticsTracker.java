package com.jalrono.analytics;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

import com.jalrono.lib.utils.StringUtils;
import com.jalrono.lib.utils.Utils;

import java.util.HashMap;
import java.util.Map;

/**
 * The app's one analytics front. init takes a key per provider; a provider with an empty key is
 * off. No analytics SDK is bundled, so screens and events are written to the log.
 */
public class AnalyticsTracker {

    private static final String TAG = AnalyticsTracker.class.getSimpleName();

    public enum AnalyticsProvider {
        GA, FB, FLURRY, KEEN, CLEVERTAP, BRANCH
    }

    /**
     * The partner build the app ships in; HttpClient picks its source tag from it.
     */
    public enum AppType {
        DEFAULT, MICROMAX
    }

    /**
     * Whether the install came through a campaign, sent with ad requests.
     */
    public enum AttributionTarget {
        ORGANIC, CAMPAIGN
    }

    private static AnalyticsTracker instance;

    private final Map<AnalyticsProvider, String> keys;
    private final String deviceId;
    private String campaign;

    private AnalyticsTracker(Context context, Map<AnalyticsProvider, String> keys) {
        this.keys = keys;
        deviceId = Utils.getDeviceId(context);
    }

    public static void init(Context context, Map<AnalyticsProvider, String> keys) {
        instance = new AnalyticsTracker(context, keys);
    }

    public static AnalyticsTracker getInstance() {
        return instance;
    }

    public AppType getAppType() {
        return AppType.DEFAULT;
    }

    public AttributionTarget getAttributionTarget() {
        return campaign == null ? AttributionTarget.ORGANIC : AttributionTarget.CAMPAIGN;
    }

    public boolean isEnabled(AnalyticsProvider provider) {
        return StringUtils.isNotEmpty(keys.get(provider));
    }

    public void setCampaign(String campaign) {
        this.campaign = campaign;
        Log.i(TAG, "Campaign: " + campaign);
    }

    public String getDeviceId() {
        return deviceId;
    }

    public void onActivityStart(Activity activity) {
        Log.i(TAG, "Screen start: " + activity.getClass().getSimpleName());
    }

    public void onActivityStop(Activity activity) {
        Log.i(TAG, "Screen stop: " + activity.getClass().getSimpleName());
    }

    public void trackEvent(Context context, String category, String action) {
        Map<String, Object> properties = new HashMap<String, Object>();
        properties.put("action", action);
        trackEvent(category, properties);
    }

    public void trackEvent(String eventName, Map<String, Object> properties) {
        Log.i(TAG, "Event: " + eventName + " " + properties);
    }
}
