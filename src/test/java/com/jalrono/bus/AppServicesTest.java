/*
 * Robolectric tests that drive real screens and services against the bus API stub, whose request
 * log BusApiStub.log exposes. saveRemoteConstants and restart reset RemoteConstants in a set
 * order: save the JSON, zero the loaded version, then init. Asynchronous work is waited on with
 * Host.idle and Host.waitUntil. Each test reads state that app start has already produced, such as
 * downloaded rates or a sent push tag.
 */
package com.jalrono.bus;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Application;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.jalrono.analytics.AnalyticsTracker;
import com.jalrono.lib.components.promotion.ads.InterstitialAdExitActivity;
import com.jalrono.lib.components.push.PushRegistrar;
import com.jalrono.lib.utils.CurrencyUtils;
import com.jalrono.lib.utils.RemoteConstants;
import com.pushwoosh.PushManager;
import com.sun.net.httpserver.HttpServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * The app's services: the update prompt, remote constants, currency rates, the banner and the exit
 * interstitial, push registration, install-referrer tracking.
 */
@RunWith(RobolectricTestRunner.class)
public class AppServicesTest {

    /**
     * The remote address restart passes to init; no server is started for it here, so these tests
     * depend on the saved JSON.
     */
    private static final String REMOTE_URL = "https://edge.example/static/appupdater/com.jalrono.bus.json";

    private final Application app = RuntimeEnvironment.getApplication();

    /** Saves the constants as a download would, then initialises them as the next start does. */
    private void saveRemoteConstants(String json) {
        // This key is where a download stores its JSON; commit makes it visible to the init that
        // follows at once.
        app.getSharedPreferences(RemoteConstants.REMOTE_SHARED_PREFS, Context.MODE_PRIVATE).edit()
                .putString("RemoteConstantsJson", json).commit();
        restart(REMOTE_URL);
    }

    private void restart(String remoteUrl) {
        // Setting the loaded version back to 0 lets the next init accept any JSON whose integer
        // version is above 0, whatever an earlier load set.
        TestBusApplication.setStatic(RemoteConstants.class, "currentVersion", 0);
        RemoteConstants.init(app, R.raw.constants, remoteUrl);
    }

    private BusBetweenActivity form() {
        BusBetweenActivity form = Robolectric.buildActivity(BusBetweenActivity.class).setup().get();
        // The 50 ms idle lets posted work, such as the update dialog shown on resume, run before
        // the test looks.
        Host.idle(50);
        return form;
    }

    /** A newer version is offered once a run; a forced one cannot be put off. */
    @Test
    public void updatePrompt() {
        saveRemoteConstants("{\"_remoteConstantVersion\":5,\"versionNumber\":2,\"versionCode\":\"2.0\"}");
        form();
        AlertDialog prompt = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(prompt.isShowing());
        // A visible negative button is what lets the user put the update off.
        assertEquals(View.VISIBLE, prompt.getButton(DialogInterface.BUTTON_NEGATIVE).getVisibility());
        prompt.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        Host.idle(50);
        assertFalse(prompt.isShowing());
        form();
        // The update was already offered in this run, so the second form shows no new prompt, and
        // the latest dialog is still the dismissed one.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());

        saveRemoteConstants("{\"_remoteConstantVersion\":6,\"versionNumber\":2,\"versionCode\":\"2.0\",\"forcedUpdate\":true}");
        form();
        AlertDialog forced = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(forced.isShowing());
        // With forcedUpdate the negative button is hidden and the dialog cannot be cancelled, even
        // though the update was already offered in this run.
        assertEquals(View.GONE, forced.getButton(DialogInterface.BUTTON_NEGATIVE).getVisibility());
        assertFalse(shadowOf(forced).isCancelable());
    }

    /** Constants come from the saved, bundled and remote JSON, each only with a higher integer version. */
    @Test
    public void remoteConstantsVersionRule() throws Exception {
        // The value at start comes from the bundled constants.
        assertEquals("3", RemoteConstants.getString("nativeBookingProviders", ""));
        // The version is the string "9", not an integer, so this saved JSON is ignored and "3"
        // stays.
        saveRemoteConstants("{\"_remoteConstantVersion\":\"9\",\"nativeBookingProviders\":\"5\"}");
        assertEquals("3", RemoteConstants.getString("nativeBookingProviders", ""));
        // The integer 4 beats the bundled version, so the saved set takes over.
        saveRemoteConstants("{\"_remoteConstantVersion\":4,\"nativeBookingProviders\":\"5,7\"}");
        assertEquals("5,7", RemoteConstants.getString("nativeBookingProviders", ""));
        assertNull(RemoteConstants.getInteger("splashAdTime", null));

        // Port 0 makes the system pick a free loopback port, which restart reads back from the
        // server address.
        HttpServer edge = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        edge.createContext("/constants.json", exchange -> {
            // Version 8 is higher than the saved 4, so this download wins.
            byte[] body = "{\"_remoteConstantVersion\":8,\"splashAdTime\":300}".getBytes();
            exchange.sendResponseHeaders(200, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        edge.start();
        try {
            restart("http://localhost:" + edge.getAddress().getPort() + "/constants.json");
            // The download is asynchronous, so the test polls until the new value appears.
            Host.waitUntil("the remote constants", () -> RemoteConstants.getInteger("splashAdTime", 0) == 300);
        } finally {
            edge.stop(0);
        }
        // The remote set replaces the whole set rather than merging, so a key it lacks is gone
        // even though the saved and bundled sets had it.
        assertNull(RemoteConstants.getString("nativeBookingProviders", null));
        // The downloaded JSON is saved under the same key for the next start.
        assertTrue(app.getSharedPreferences(RemoteConstants.REMOTE_SHARED_PREFS, Context.MODE_PRIVATE)
                .getString("RemoteConstantsJson", "").contains("300"));
    }

    /** The rates downloaded at start replace the bundled ones, and are not fetched again the same day. */
    @Test
    public void currencyRatesDownload() {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(app);
        // The download starts with the app, so the test waits for its result in the preferences.
        Host.waitUntil("the currency rates", () -> prefs.contains(CurrencyUtils.GET_CURRENCY_RATES));
        assertEquals(0.044, CurrencyUtils.getInstance().getCurrency("AED").getRate(), 1e-9);
        // USD is 0.012 against the INR base of 1.0, so 1 USD converts to 1 / 0.012, about 83.33
        // INR.
        assertEquals(1 / 0.012, CurrencyUtils.getInstance().getConversionRate("USD", "INR"), 1e-6);

        // With a limit of -1, split keeps the trailing empty pieces, so the count is the number of
        // requests plus one; two requests give 3.
        int fetched = BusApiStub.log().split("GET /api/currency/rates", -1).length;
        CurrencyUtils.init(app);
        Host.idle(500);
        // A second init on the same day must add no request; the 500 ms idle leaves time for one
        // to show up in the log.
        assertEquals(fetched, BusApiStub.log().split("GET /api/currency/rates", -1).length);
    }

    /** The form shows a banner, and Back shows the exit interstitial, which closes the app. */
    @Test
    public void bannerAndExitInterstitial() {
        // The test marks this as a launcher start; with that mark, Back leads to the exit
        // interstitial.
        Intent fromLauncher = new Intent(app, BusBetweenActivity.class).putExtra("KEY_STARTED_INDEPENDENTLY", true);
        BusBetweenActivity form = Robolectric.buildActivity(BusBetweenActivity.class, fromLauncher).setup().get();
        Host.idle(100);
        ViewGroup banner = (ViewGroup) form.findViewById(R.id.fl_ad_container);
        assertTrue(SearchFormTest.superToastShows("Ad") || banner.getChildCount() > 0);
        // The ad view sits two levels below the banner container.
        View ad = ((ViewGroup) ((ViewGroup) banner.getChildAt(0)).getChildAt(0));
        assertEquals(View.VISIBLE, ad.getVisibility());

        form.onBackPressed();
        InterstitialAdExitActivity exit = Host.startNext(form, InterstitialAdExitActivity.class);
        assertEquals("Roadly buses", ((TextView) exit.findViewById(R.id.tv_app_name)).getText().toString());
        // Both screens finishing shows that the app closes after the interstitial.
        Host.waitUntil("the ad to close", form::isFinishing);
        Host.waitUntil("the exit screen to go", exit::isFinishing);
    }

    /** The account e-mails are sent as a push tag once, not on every start. */
    @Test
    public void pushTagSentOnce() {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(app);
        // App start has already sent the tag and set this flag; clearing the flag allows exactly
        // one more send.
        assertTrue(prefs.getBoolean("KEY_USER_EMAILS_SENT", false));
        prefs.edit().putBoolean("KEY_USER_EMAILS_SENT", false).commit();
        shadowOf(AccountManager.get(app)).addAccount(new Account("asha@example.com", "com.google"));
        PushRegistrar.init(app);
        assertEquals("[asha@example.com]", String.valueOf(tags().get("userEmails")));

        shadowOf(AccountManager.get(app)).addAccount(new Account("ravi@example.com", "com.google"));
        PushRegistrar.init(app);
        // The previous init set the flag again, so the second account does not change the tag.
        assertEquals("[asha@example.com]", String.valueOf(tags().get("userEmails")));
    }

    private Map<String, Object> tags() {
        List<Map<String, Object>> received = new ArrayList<>();
        PushManager.getTagsAsync(app, new PushManager.GetTagsListener() {
            @Override
            public void onTagsReceived(Map<String, Object> tags) {
                received.add(tags);
            }

            @Override
            public void onError(Exception e) {
            }
        });
        // The first entry is read right after the call, so the listener must already have run; an
        // error leaves the list empty and get(0) fails the test.
        return received.get(0);
    }

    /** The install referrer sets the campaign and reports the install to the API. */
    @Test
    public void installReferrerIsReported() {
        // setPackage limits the broadcast to this app's receiver.
        app.sendBroadcast(new Intent("com.android.vending.INSTALL_REFERRER")
                .setPackage(app.getPackageName())
                .putExtra("referrer", "utm_source=store&utm_campaign=winter_sale"));
        // The install report shows in the stub's log as a request that carries the full referrer
        // text.
        Host.waitUntil("the install report", () -> BusApiStub.log().contains("referrer=utm_source=store&utm_campaign=winter_sale"));
        assertEquals(AnalyticsTracker.AttributionTarget.CAMPAIGN, AnalyticsTracker.getInstance().getAttributionTarget());
        // The same report carries the androidid parameter with this fixed value.
        assertTrue(BusApiStub.log().contains("androidid=5e1f0c2d3a4b6c7d"));
    }
}
