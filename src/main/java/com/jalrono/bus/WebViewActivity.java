/*
 * Shows a bus provider's booking page in a WebView. The intent action decides how the page opens:
 * either the user's pickup, seat and contact JSON is POSTed, or a redirect URL is loaded. A
 * WebViewClient keeps the progress spinner in step with page loads and keeps one timing log per
 * visited history entry in activity fields. When the activity truly finishes, onDestroy closes the
 * last log and sends one analytics event through the Keen client. The event carries the logs, the
 * search request, the fares of all listed buses, the chosen provider, the rounded last location
 * and, for the POST case, booking contact data. The back button walks the web history before
 * leaving.
 */
package com.jalrono.bus;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.location.Location;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.webkit.JsResult;
import android.webkit.WebBackForwardList;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.crashlytics.android.Crashlytics;
import com.jalrono.bus.model.BusBookingDetail;
import com.jalrono.bus.model.BusListItem;
import com.jalrono.bus.model.BusSearchRequest;
import com.jalrono.lib.components.activity.BaseAppCompatActivity;
import com.jalrono.lib.components.promotion.ads.BannerAdFragment;
import com.jalrono.lib.utils.LocationHelper;
import com.jalrono.lib.utils.entity.UserWebViewLogs;

import io.keen.client.android.KeenClient;
import io.keen.client.android.UploadFinishedCallback;
import io.keen.client.android.exceptions.KeenException;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class WebViewActivity extends BaseAppCompatActivity {

    private static final String TAG = WebViewActivity.class.getSimpleName();
    private WebView webView;
    private int providerId;
    private String providerUrl;
    /**
     * Closed per-page logs in visit order; its size becomes pageCount in the analytics event.
     */
    private ArrayList<UserWebViewLogs> userWebViewLogs = new ArrayList<>();
    /**
     * Log of the page now shown: null until the first history update, then the most recent page.
     */
    private UserWebViewLogs currentWebViewLog = null;
    /**
     * Stays null when the intent has no busSearchRQ extra, and is then sent as null in the event.
     */
    private BusSearchRequest searchRequest = null;
    /**
     * Buses whose provider id, fare and bus id go into the event's AllProviders list; empty when
     * no busDetailItemList extra was passed.
     */
    private ArrayList<BusListItem> busListItems = new ArrayList<>();


    /** Called when the activity is first created. */
    @SuppressWarnings("deprecation")
    @SuppressLint("SetJavaScriptEnabled")
    @Override
    public void onCreate(Bundle savedInstanceState) {

        // Window features must be requested before super.onCreate and setContentView, or the
        // framework throws; this enables the spinner that the client toggles.
        requestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS);

        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_webview);

        // Left empty here; the client only keeps a reference to it.
        Map<String, String> extraHeaders = new HashMap<String, String>();

        Intent intent = getIntent();

        String url = intent.getStringExtra("REQUEST_URL");
        // The PROVIDER_URL extra serves both as the display name in the title here and, further
        // down, as providerUrl for analytics.
        String providerName = intent.getStringExtra("PROVIDER_URL");

        View view = LayoutInflater.from(this).inflate(R.layout.custom_webview_menu, null);

        getSupportActionBar().setCustomView(view);

        TextView title = (TextView) view.findViewById(R.id.provider_text);
        title.setText(String.format(getString(R.string.redirect_cap), providerName));
        //not to show the title if default action of showing title is chosen

        getSupportActionBar().setDisplayShowTitleEnabled(false);
        getSupportActionBar().setDisplayShowCustomEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // Shown from the start; onPageFinished hides it.
        setSupportProgressBarIndeterminateVisibility(true);

        webView = (WebView) findViewById(R.id.webViewRedirect);


        SharedPreferences preferences = getSharedPreferences(
                "buses_preferences", MODE_PRIVATE);


        // Settings and clients are set on every start, the first load only on a fresh one.
        // After recreation, the saved back/forward state is restored instead.
        webView.getSettings().setSupportZoom(true);
        webView.getSettings().setBuiltInZoomControls(true);
        webView.getSettings().setDisplayZoomControls(false);
        // Wide viewport plus overview mode lets pages with a viewport meta tag use its width,
        // while others open zoomed out to fit the screen.
        webView.getSettings().setUseWideViewPort(true);
        webView.getSettings().setLoadWithOverviewMode(true);
        webView.getSettings().setJavaScriptEnabled(true);
        // Form data is not saved, so contact details typed into provider pages are not kept for
        // autofill.
        webView.getSettings().setSaveFormData(false);
        webView.getSettings().setDomStorageEnabled(true);
        webView.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);

        webView.setFocusable(true);
        webView.setFocusableInTouchMode(true);
        webView.requestFocus(View.FOCUS_DOWN);

        // This chrome client returns false from onJsAlert, which leaves WebView to show its
        // default alert dialog.
        webView.setWebChromeClient(new JsAlertChromeClient());
        webView.setWebViewClient(new RedirectWebViewClient(
                preferences, extraHeaders));

        if (savedInstanceState == null) {
            // Any other action loads nothing, and the POST path also loads nothing when the
            // booking detail extra is absent.
            if (intent.getAction().equals("ACTION_LOAD_NATIVE_BOKKING_URL")) {
                if (intent.hasExtra("KEY_BUS_BOOKING_DETAIL")) {
                    BusBookingDetail details = (BusBookingDetail) intent.getSerializableExtra(
                            "KEY_BUS_BOOKING_DETAIL");
                    // Form-style POST body "pickup=<json>&seats=<json>&user=<json>", with each
                    // JSON URL-encoded as UTF-8.
                    StringBuilder params = new StringBuilder();
                    params.append("pickup=");
                    params.append(Uri.encode(details.getPickupJSON().toString()));
                    params.append("&");
                    params.append("seats=");
                    params.append(Uri.encode(details.getSeatsJSON().toString()));
                    params.append("&");
                    params.append("user=");
                    params.append(Uri.encode(details.getUserContactJSON().toString()));
                    // The encoded body is plain ASCII.
                    webView.postUrl(url, params.toString().getBytes());
                }
            } else if (intent.getAction().equals("ACTION_LOAD_REDIRECTION_URL")) {
                webView.loadUrl(url);
            }
        } else {
            // Restores the back/forward list written by onSaveInstanceState, so recreation does
            // not send the booking POST again from here.
            webView.restoreState(savedInstanceState);
        }

        // Gives the WebView focus on press and release if it has lost it; returning false leaves
        // the event to the WebView, so taps and scrolling still work.
        webView.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {

                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                    case MotionEvent.ACTION_UP:
                        if (!v.hasFocus()) {
                            v.requestFocus();
                        }
                        break;
                }

                return false;
            }
        });

        webView.requestFocus(View.FOCUS_DOWN);
        if (intent.hasExtra("busSearchRQ")){
            searchRequest = (BusSearchRequest) intent.getSerializableExtra("busSearchRQ");
        }
        if (intent.hasExtra("busDetailItemList")){
            busListItems.addAll((ArrayList<BusListItem>)intent.getSerializableExtra("busDetailItemList"));
        }

        if (intent.hasExtra("PROVIDER_ID")){
            // providerId keeps its default of 0 when the extra is missing.
            providerId = intent.getIntExtra("PROVIDER_ID", 0);
        }
        if (intent.hasExtra("PROVIDER_URL")){
            providerUrl = intent.getStringExtra("PROVIDER_URL");
        }

        // Adds a banner ad into fl_ad_container below the page.
        BannerAdFragment.show(getSupportFragmentManager(), R.id.fl_ad_container, BannerAdFragment.BannerSize.BANNER);
    }


    /**
     * Keeps the spinner in step with page loads, sends link navigation back through loadUrl, and
     * opens and closes the per-page logs on each history update.
     */
    final class RedirectWebViewClient extends WebViewClient {

        private int loadCount = 0;
        private SharedPreferences preferences = null;
        private Map<String, String> extraHeaders;

        public RedirectWebViewClient(SharedPreferences preferences,
                                     Map<String, String> extraHeaders) {
            this.preferences = preferences;
            this.extraHeaders = extraHeaders;
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            // URLs starting with data:text, or equal to one fixed bus page ignoring case, skip
            // both super and the spinner, so they never turn the spinner on.
            if (url.startsWith("data:text")
                    || url.equalsIgnoreCase("http://www.goibibo.com/bus/")) {
                // Discard unwanted resource loads

            } else {
                super.onPageStarted(view, url, favicon);
                setSupportProgressBarIndeterminateVisibility(true);
            }

        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {

            boolean returnValue = false;
            // For the same two URL patterns, returning false lets the WebView load them itself.
            if (url.startsWith("data:text")
                    || url.equalsIgnoreCase("http://www.goibibo.com/bus/")) {
                // Discard unwanted resource loads

            } else {
                // Every other URL is reloaded here with each "%23" turned into "#", and returning
                // true stops the WebView loading the raw URL; a path ending "p%23seat" loads as
                // "p#seat", so "seat" becomes a fragment.
                returnValue = true;
                view.loadUrl(url.replace("%23", "#"));
            }

            return returnValue;
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            // Runs on every finish, including the ignored URLs, so the spinner is always hidden
            // once a load ends.
            setSupportProgressBarIndeterminateVisibility(false);
        }

        @Override
        public void doUpdateVisitedHistory(WebView view, String url, boolean isReload) {
            new StringBuilder("from do update title: ").append(view.getTitle());
            // close the log of the previous page and start one for the new page
            if (currentWebViewLog != null) {
                // The new log uses the WebView's current URL and title, not the url argument.
                currentWebViewLog.setElapsedTime();
                userWebViewLogs.add(currentWebViewLog);
            }
            currentWebViewLog = new UserWebViewLogs(view.getUrl(), view.getTitle());
        }
    }

    private final class JsAlertChromeClient extends WebChromeClient {

        @Override
        public boolean onJsAlert(WebView view, String url, String message, JsResult result) {
            return false;
        }
    }

    @Override
    protected void onDestroy() {
        if (this.webView != null) {
        	// isFinishing is false on recreation such as rotation; then the WebView and logs are
        	// left alone and no event is sent, so a finished visit yields one event.
        	if (isFinishing()) {
        		webView.setVisibility(View.GONE);
                webView.destroy();
                if (currentWebViewLog!=null) {
                    // Closes the log of the last shown page, which no later history update will
                    // close.
                    currentWebViewLog.setElapsedTime();
                    userWebViewLogs.add(currentWebViewLog);
                }

                LocationHelper helper = LocationHelper.getInstance(getApplicationContext());
                Location location = helper.getLastLocation();
                Map<String,Object> locationMap = new HashMap<>();
                if (location != null){
                    // Rounds to six decimals: 12.9715987 × 1e6 = 12971598.7, rounded to 12971599,
                    // then ÷ 1e6 = 12.971599; the coordinates array holds longitude first.
                    Double longitude = Math.round(location.getLongitude()*1000000.0 )/1000000.0;
                    Double latitude = Math.round(location.getLatitude()*1000000.0 )/1000000.0;
                    locationMap.put("coordinates", new Double[]{longitude,latitude});
                }else {
                    // With no last location, the location property is sent as an empty map.
                    Log.e(TAG,"recieved location is null");
                }

                HashMap<String, Object> keenProperties = new HashMap<String, Object>();
                // Passed to addEvent as the Keen properties, separate from the event body built
                // below.
                keenProperties.put("location", locationMap);
                HashMap<String, Object> newEvent = new HashMap<String, Object>();
                newEvent.put("pageCount", userWebViewLogs.size());
                newEvent.put("userLogs", userWebViewLogs);
                newEvent.put("searchRequest", searchRequest);
                ArrayList<Object> providerPrs = new ArrayList<Object>();
                // One map of id, pr and busId per listed bus, in list order.
                for (int i = 0; i < busListItems.size(); i++){
                    HashMap<String,Object> pidPr = new HashMap<String, Object>();
                    pidPr.put("id", busListItems.get(i).getProviderId());
                    pidPr.put("pr", busListItems.get(i).getFare());
                    pidPr.put("busId", busListItems.get(i).getBusId());
                    providerPrs.add(pidPr);
                }
                newEvent.put("AllProviders", providerPrs);
                newEvent.put("selectedPId", providerId);
                newEvent.put("provider", providerUrl);
                // The event name depends on the action, and only the POST case adds booking
                // details read again from the intent; any other action adds no event, but the
                // upload below still runs.
                if (WebViewActivity.this.getIntent().getAction().equals("ACTION_LOAD_NATIVE_BOKKING_URL")) {
                    BusBookingDetail bookingDetail = (BusBookingDetail) WebViewActivity.this.getIntent().getSerializableExtra(
                            "KEY_BUS_BOOKING_DETAIL");
                    HashMap<String, Object> bookingObj = new HashMap<String, Object>();
                    bookingObj.put("seats", bookingDetail.getSeatMap());
                    bookingObj.put("pickupPoint", bookingDetail.getPickupPoint());
                    bookingObj.put("email", bookingDetail.getEmail());
                    bookingObj.put("phoneNo", bookingDetail.getMobileNumber());
                    newEvent.put("userBookingDetail", bookingObj);
                    try {
                        KeenClient.client().addEvent("userBusNativeLog", newEvent, keenProperties);
                    }catch(KeenException e){
                        Crashlytics.logException(e);
                    }
                }else if (WebViewActivity.this.getIntent().getAction().equals("ACTION_LOAD_REDIRECTION_URL")){
                    try {
                        KeenClient.client().addEvent("userBusWebLog", newEvent, keenProperties);
                    }catch(KeenException e){
                        Crashlytics.logException(e);
                    }
                }
                try{
                    // Sends queued events; the callback does nothing, and any failure goes to
                    // Crashlytics so destroy still completes.
                    KeenClient.client().upload(new UploadFinishedCallback() {
                                                   @Override
                                                   public void callback() {

                                                   }
                                               }
                    );
                }catch (Exception e){
                    Crashlytics.logException(e);
                }

            }
          }
        // Runs whether or not the activity is finishing.
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        navigateBack();
    }

    private void navigateBack() {
        // Goes back only when the current index is above 1 and the WebView can go back; otherwise
        // the activity finishes. With entries A, B, C at index 2 it goes back to B; at B (index 1)
        // it finishes instead of showing A.
        WebBackForwardList mWebBackForwardList = webView.copyBackForwardList();
        if (mWebBackForwardList.getCurrentIndex() != 0) {
            if (webView.canGoBack()) {
                if (mWebBackForwardList.getCurrentIndex() > 1) {
                    webView.goBack();
                } else {
                    this.finish();
                }
            } else {
                this.finish();
            }
        } else {
            this.finish();
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // Stores the back/forward list so onCreate can restore it instead of loading the page
        // again.
        webView.saveState(outState);
        super.onSaveInstanceState(outState);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean handled;
        switch (item.getItemId()) {
            case android.R.id.home:
                // The Up button finishes directly, skipping the web-history walk that the back
                // button does.
                this.finish();
                handled = true;
                break;
            default:
                handled = super.onOptionsItemSelected(item);
                break;
        }
        return handled;
    }
}
