/*
 * Handles an install-referrer broadcast in three steps. First it pulls a campaign name out of the
 * referrer query string into the AnalyticsTracker. Next it hands the same intent to the receiver
 * of each analytics SDK whose provider is enabled. Last it POSTs the referrer, together with app
 * and device identifiers, to the backend. Each SDK hand-off has its own try, so one failing SDK
 * skips neither the others nor the backend report. The form is built synchronously inside
 * onReceive, and only the network call runs on a short-lived background thread.
 */
package com.jalrono.analytics.broadcastreceiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.HandlerThread;
import android.preference.PreferenceManager;
import android.provider.Settings;

import com.clevertap.android.sdk.InstallReferrerBroadcastReceiver;
import com.crashlytics.android.Crashlytics;
import com.jalrono.analytics.AnalyticsTracker;
import com.jalrono.lib.utils.NetworkUtils;
import com.jalrono.lib.utils.PackageUtils;
import com.jalrono.lib.utils.StringUtils;
import com.jalrono.lib.utils.Utils;
import com.jalrono.lib.utils.http.HttpClient;
import com.squareup.okhttp.FormEncodingBuilder;
import com.squareup.okhttp.Request;

import io.branch.referral.InstallListener;

import java.util.UUID;

/**
 * Receives install referrer broadcasts, forwards them to the enabled analytics SDKs
 * and reports the install to the backend.
 *
 */
public class CampaignTrackingReceiver extends BroadcastReceiver {

    public static final String TAG = CampaignTrackingReceiver.class.getSimpleName();

    @Override
    public void onReceive(Context context, Intent intent) {
        new StringBuilder("onReceive ").append(intent.describeContents());
        try {
            AnalyticsTracker tracker = AnalyticsTracker.getInstance();
            // recordUtmCampaign catches its own exceptions, so a malformed referrer never stops
            // the SDK forwarding below.
            recordUtmCampaign(intent);
            if (tracker.isEnabled(AnalyticsTracker.AnalyticsProvider.GA)) {
                // Catching Throwable rather than Exception also absorbs Errors raised inside the
                // SDK receiver, and logs them to Crashlytics instead of crashing the broadcast.
                try {
                    new com.google.android.gms.analytics.CampaignTrackingReceiver().onReceive(context, intent);
                } catch (Throwable e) {
                    Crashlytics.logException(e);
                }
            }
            if (tracker.isEnabled(AnalyticsTracker.AnalyticsProvider.CLEVERTAP)) {
                try {
                    new InstallReferrerBroadcastReceiver().onReceive(context, intent);
                } catch (Throwable e) {
                    Crashlytics.logException(e);
                }
            }
            if (tracker.isEnabled(AnalyticsTracker.AnalyticsProvider.BRANCH)) {
                try {
                    new InstallListener().onReceive(context, intent);
                } catch (Throwable e) {
                    Crashlytics.logException(e);
                }
            }
            // This still runs when an SDK hand-off above failed, because each of those failures is
            // caught locally.
            sendInstallReferrer(context, intent);
        } catch (Exception e) {
            Crashlytics.logException(e);
            e.printStackTrace();
        }
    }

    private void recordUtmCampaign(Intent intent) {
        try {
            String referrer = intent.getStringExtra("referrer");
            // The referrer extra is an encoded query string, so wrapping it as a Uri query lets
            // getQueryParameter split and decode it: "utm_source=x&utm_campaign=sale" yields
            // "sale".
            Uri uri = new Uri.Builder().encodedQuery(referrer).build();
            String utmCampaign;
            // The lower-case key wins, and the upper-case key is read only when the lower-case one
            // is absent.
            if (uri.getQueryParameter("utm_campaign") != null) {
                utmCampaign = uri.getQueryParameter("utm_campaign");
            } else {
                utmCampaign = uri.getQueryParameter("UTM_CAMPAIGN");
            }
            // When the campaign is missing or blank, utm_source is used instead with the same case
            // order, so "utm_source=x" alone yields "x".
            if (StringUtils.isBlank(utmCampaign)) {
                if (uri.getQueryParameter("utm_source") != null) {
                    utmCampaign = uri.getQueryParameter("utm_source");
                } else {
                    utmCampaign = uri.getQueryParameter("UTM_SOURCE");
                }
            }
            // When neither key gives a non-blank value, the tracker is not touched.
            if (StringUtils.isNotBlank(utmCampaign)) {
                AnalyticsTracker.getInstance().setCampaign(utmCampaign);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The form is built on the calling thread. Only the POST is posted to a new HandlerThread,
     * because network calls are not allowed on the main thread where onReceive runs; the thread
     * ends once the POST is done.
     */
    private void sendInstallReferrer(Context context, Intent intent) {
        final FormEncodingBuilder formBuilder = new FormEncodingBuilder();
        formBuilder.add("referrer", intent.getStringExtra("referrer"));
        formBuilder.add("os", "android");
        // Concatenating with "" turns the int version code into the string the form needs.
        formBuilder.add("appversioncode", "" + PackageUtils.getVersionCode(context));
        formBuilder.add("appversionname", PackageUtils.getVersionName(context));
        // Joins the persisted install UUID and the tracker's device id with "|", giving
        // "<uuid>|<deviceId>".
        formBuilder.add("uuid",
                getOrCreateUuid(context) + "|" + AnalyticsTracker.getInstance().getDeviceId());
        formBuilder.add("androidid",
                Settings.Secure.getString(context.getContentResolver(),
                        Settings.Secure.ANDROID_ID));
        formBuilder.add("emails",
                StringUtils.joinNotEmpty(Utils.getEmails(context), ","));
        formBuilder.add("apilevel", "" + Build.VERSION.SDK_INT);
        formBuilder.add("appid", context.getPackageName());

        // Each broadcast starts its own thread, and the posted runnable quits it when done.
        final HandlerThread handlerThread = new HandlerThread("CampaignTrackingReceiver");
        handlerThread.start();
        Handler backgroundHandler = new Handler(handlerThread.getLooper());
        backgroundHandler.post(new Runnable() {

            @Override
            public void run() {
                try {
                    String registerReferrerUrl = NetworkUtils.getJalronoPrefixHost()
                            + "/ixi-api/appInstalls/install";
                    Request.Builder requestBuilder =
                            HttpClient.getInstance().getRequestBuilder(registerReferrerUrl);
                    requestBuilder.post(formBuilder.build());
                    HttpClient.getInstance().execute(String.class, requestBuilder.build());
                } catch (Exception e) {
                    Crashlytics.logException(e);
                } finally {
                    // Quitting in finally stops the looper even when the request throws; otherwise
                    // every broadcast would leave a live thread behind.
                    handlerThread.quit();
                }
            }
        });
    }

    /**
     * On the first call this generates a random UUID and commits it synchronously. Later calls
     * read the stored value back, so the id stays the same until app data is cleared.
     */
    private String getOrCreateUuid(Context context) {
        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(context);
        String uuid = pref.getString("prefUUID", null);
        if (uuid == null) {
            uuid = UUID.randomUUID().toString();
            pref.edit().putString("prefUUID", uuid).commit();
        }
        return uuid;
    }
}
