/*
 * Drives the bus app under Robolectric from a Pune to Mumbai search, through the result list, the
 * bus detail screen and the booking screen with its seat map, boarding point list and passenger
 * form, and on to the WebView screen that loads or posts the provider page. Each test reaches its
 * screen through the chain detailOf, checkout and open, which tap views and wait through Host
 * until the next screen or fragment is ready. The http helper then asks the server for the same
 * URL or post, so the test can check the page the WebView would show. PostingWebView is the only
 * state shared with the app: the WebView writes into it and the native booking test reads it back.
 */
package com.jalrono.bus;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static com.jalrono.bus.Host.text;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.jalrono.bus.booking.BoardingPointSelectorFragment;
import com.jalrono.bus.booking.SeatSelectorFragment;
import com.jalrono.bus.booking.UserDetailFragment;
import com.jalrono.bus.helper.BusUtils;
import com.jalrono.bus.model.BusListItem;
import com.jalrono.bus.model.BusSearchRequest;
import com.jalrono.bus.model.BusSeatDetail.Availability;
import com.jalrono.bus.model.BusSeatEntity;
import com.jalrono.bus.seat.SeatLayoutLoader;
import com.jalrono.lib.utils.NetworkUtils;
import com.jalrono.lib.utils.http.HttpClient;
import com.squareup.okhttp.Interceptor;
import com.squareup.okhttp.OkHttpClient;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;
import org.robolectric.util.ReflectionHelpers;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.Calendar;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/**
 * Bus details, booking on the provider's page and native booking, from Pune - Mumbai results on.
 * Books RL-PM-2330 seats L10, L11 and U1 on today+20.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = BookingTest.PostingWebView.class)
public class BookingTest {

    /** Keeps what the page posts, which Robolectric's WebView drops, for the host to send. */
    @Implements(WebView.class)
    public static class PostingWebView extends ShadowWebView {
        /**
         * Null until the page calls postUrl; both fields are overwritten on each call, so only the
         * latest post is kept.
         */
        String postedUrl;
        byte[] postedData;

        /**
         * Records the post instead of sending it, so the test can replay the same URL and bytes
         * through http.
         */
        @Implementation
        protected void postUrl(String url, byte[] data) {
            postedUrl = url;
            postedData = data;
        }
    }

    /** The shared 06:30 bus shows one row per provider offer, its times, operator and boarding points. */
    @Test
    public void detailsListEveryProviderOffer() {
        // Day 10 ahead; each test searches its own day, from 10 to 14 and then 20.
        BusDetailActivity detail = detailOf("RL-PM-0630", 10);
        ViewGroup offers = (ViewGroup) detail.findViewById(R.id.multipleProviers);
        // One child per provider offer of this bus, with the 450 offer first and the 480 offer
        // second.
        assertEquals(2, offers.getChildCount());
        assertEquals("Rs 450", text(offers.getChildAt(0), R.id.price_item));
        assertEquals("Rs 480", text(offers.getChildAt(1), R.id.price_item));
        assertEquals("06:30 - 09:45", text(detail, R.id.row_depart_time));
        assertEquals("Deccan Coaches", text(detail, R.id.row_operator_name));
        assertEquals("3 hr 15 min", text(detail, R.id.row_duration));
        // The boarding point rows, where the second row is checked by its departure time rather
        // than its name.
        ViewGroup points = (ViewGroup) detail.findViewById(R.id.ll_boarding_points);
        assertEquals(2, points.getChildCount());
        assertEquals("Swargate", text(points.getChildAt(0), R.id.boarding_point_name));
        assertEquals("07:00", text(points.getChildAt(1), R.id.boarding_depart_time));
    }

    /** A web provider's offer opens its page through the server's redirect, on a phone set to Marathi too, still handled when the screen turns; leaving it logs the visit. */
    @Test
    @Config(qualifiers = "mr-rIN")
    public void webProviderOfferOpensItsPageAndLogsTheVisit() throws Exception {
        BusDetailActivity detail = detailOf("RL-PM-0630", 11);
        // The offer row of provider 5 is a web offer, so tapping it starts WebViewActivity with
        // the redirect action instead of the booking screen.
        offerOf(detail, 5).performClick();
        // startWeb consumes the started intent, so the click must start exactly one activity.
        ActivityController<WebViewActivity> web = startWeb(detail, "ACTION_LOAD_REDIRECTION_URL");
        String url = web.get().getIntent().getStringExtra("REQUEST_URL");
        assertTrue(url, url.startsWith(NetworkUtils.getJalronoPrefixHost() + "/redirect.ixi?"));
        // The WebView must load the exact redirect URL from the intent, unchanged.
        assertEquals(url, shadowOf((WebView) web.get().findViewById(R.id.webViewRedirect)).getLastLoadedUrl());
        // HttpURLConnection follows same-protocol redirects by default, so the body is the
        // provider page the redirect leads to, and its status must be 200.
        String page = http("GET", url, null);
        assertTrue(page, page.startsWith("200 ") && page.contains("Sold by GoBus Online")
                && page.contains("bus GB-7711") && page.contains("Price: Rs. 960"));
        // recreate stands in for a screen turn; the new WebView must again have a WebViewClient
        // and JavaScript enabled.
        WebView turned = (WebView) web.recreate().get().findViewById(R.id.webViewRedirect);
        assertTrue(shadowOf(turned).getWebViewClient() != null && turned.getSettings().getJavaScriptEnabled());

        // The home menu item leaves the page, and the following pause, stop and destroy finish the
        // screen so the visit is logged.
        web.get().onOptionsItemSelected(new RoboMenuItem(android.R.id.home));
        web.pause().stop().destroy();
        // The first message under this log tag with the userBusWebLog prefix; "no web log" makes a
        // missing entry show in the failure message.
        String log = ShadowLog.getLogsForTag("KeenClient").stream().map(l -> l.msg)
                .filter(m -> m.startsWith("userBusWebLog: ")).findFirst().orElse("no web log");
        assertTrue(log, log.contains("selectedPId=5") && log.contains("provider=gobus.example")
                && log.contains("busId=GB-7711"));
    }

    /** The sleeper booked natively on both decks and its vertical berths; the booking holds its seats. */
    @Test
    public void nativeBookingOfTheSleeperIsConfirmedAndHoldsItsSeats() throws Exception {
        // The sleeper is booked natively; checkout taps the detail screen's checkout button and
        // waits for the seat map.
        BusBookingActivity booking = checkout(detailOf("RL-PM-2330", 20));
        // Before any choice the label shows the first boarding point, followed by a trailing
        // space.
        assertEquals("Shivajinagar (23:30) ", text(booking, R.id.tv_boarding_point));

        View selector = open(booking, R.id.ll_seat_summary_container, SeatSelectorFragment.TAG);
        RadioButton upper = selector.findViewById(R.id.rb_upper_deck_selector);
        // The lower deck is selected first, and the upper deck button is shown because this bus
        // has two decks.
        assertTrue(((RadioButton) selector.findViewById(R.id.rb_lower_deck_selector)).isChecked() && upper.isShown());
        // The vertical berths of the lower deck sit in the horizontal seats view; its first two
        // children are tapped.
        ViewGroup berths = selector.findViewById(R.id.ll_horizontal_seats_view_lower);
        berths.getChildAt(0).performClick();
        berths.getChildAt(1).performClick();
        String berthsChosen = text(selector, R.id.tv_seat_list);
        assertTrue(berthsChosen, berthsChosen.contains("L10") && berthsChosen.contains("L11"));
        // Switching to the upper deck must show its seat container before a seat can be tapped
        // there.
        upper.performClick();
        assertTrue(selector.findViewById(R.id.ll_seat_selector_container_upper).isShown());
        // seat takes a column and then a row, so this is the first seat of the first column of the
        // upper normal seats.
        seat(selector, R.id.ll_normal_seats_view_upper, 0, 0).performClick();
        // The fare of all three chosen seats, in the format the selector shows.
        assertEquals("Rs.2650.0", text(selector, R.id.tv_total_fare));
        selector.findViewById(R.id.btn_seats_selected).performClick();
        // Confirming removes the selector fragment; the booking screen's summary is read only once
        // it is gone.
        Host.waitUntil("the seat map to close", () -> fragment(booking, SeatSelectorFragment.TAG) == null);
        String chosen = text(booking, R.id.tv_selected_seats_list);
        assertTrue(chosen, chosen.contains("L11") && chosen.contains("U1"));
        assertEquals("Rs.2650.0", text(booking, R.id.tv_total_fare));

        ListView points = open(booking, R.id.tv_boarding_point, BoardingPointSelectorFragment.TAG)
                .findViewById(R.id.lv_boarding_points);
        // The list is waited on until both rows exist as child views, because performItemClick
        // needs the row's view.
        Host.waitUntil("boarding point rows", () -> points.getChildCount() == 2);
        points.performItemClick(points.getChildAt(1), 1, points.getItemIdAtPosition(1));
        // Choosing the second row replaces the label with the second boarding point and its time.
        assertEquals("Hinjewadi (23:55) ", text(booking, R.id.tv_boarding_point));

        View form = open(booking, R.id.btn_continue_booking, UserDetailFragment.TAG);
        // The address holds a plus sign, which the URL-decode check below depends on.
        fillForm(form, "asha+bus@example.com", "9876543210");
        ((RadioButton) form.findViewWithTag("U1").findViewById(R.id.rb_female)).performClick();
        // Continuing on a valid form starts WebViewActivity with the native booking action,
        // spelled as the app spells it.
        form.findViewById(R.id.btn_continue_booking).performClick();
        ActivityController<WebViewActivity> web = startWeb(booking, "ACTION_LOAD_NATIVE_BOKKING_URL");
        // The config registers PostingWebView, so extracting the shadow of the screen's WebView
        // yields the fields postUrl filled.
        PostingWebView post = Shadow.extract(web.get().findViewById(R.id.webViewRedirect));
        assertEquals(web.get().getIntent().getStringExtra("REQUEST_URL"), post.postedUrl);
        // The user field is taken as everything after "&user=", which is 6 characters long.
        // URLDecoder turns a bare plus into a space, so the email matches only if the app
        // percent-encoded the plus when it built the form.
        String body = new String(post.postedData, StandardCharsets.UTF_8);
        String user = body.substring(body.indexOf("&user=") + 6);
        assertEquals("asha+bus@example.com", new JSONObject(URLDecoder.decode(user, "UTF-8")).getString("email"));
        // Replays the exact post to the server, which must confirm the booking with the chosen
        // pickup point and a total of 2650.
        String page = http("POST", post.postedUrl, body);
        assertTrue(page, page.startsWith("200 ") && page.contains("Booking reference: <b id=\"reference\">JB")
                && page.contains("Pickup: Hinjewadi") && page.contains("<span id=\"total\">2650</span>"));

        // The search token comes from the request the booking screen was started with, so the
        // layout is reloaded for the same search.
        String token = ((BusSearchRequest) booking.getIntent().getSerializableExtra("busSearchRQ")).getSearchToken();
        // A fresh seat layout for the same bus must now report the three booked seats as BOOKED.
        BusSeatEntity again = new SeatLayoutLoader(booking, token, 3, "RL-PM-2330").loadSeatLayout();
        assertEquals(Availability.BOOKED, again.getLowerDeck().get(0).get(4).getSeatStatus());
        assertEquals(Availability.BOOKED, again.getLowerDeck().get(1).get(3).getSeatStatus());
        assertEquals(Availability.BOOKED, again.getUpperDeck().get(0).get(0).getSeatStatus());
        // Posting the same body again gets status 409, because the seats are already held.
        assertTrue(http("POST", post.postedUrl, body).startsWith("409 "));
    }

    /** Seat rules: nothing chosen blocks continuing, booked seats are disabled, a 7th seat is refused, a tap unselects, Back keeps the confirmed seats; a turned screen shows one summary; one left while its seat map loads shows it on return. */
    @Test
    public void seatRules() {
        // Checkout books the first offer of the 06:30 bus, at 450 a seat.
        BusBookingActivity booking = checkout(detailOf("RL-PM-0630", 12));
        // With no seats chosen, continuing shows only a toast.
        booking.findViewById(R.id.btn_continue_booking).performClick();
        assertEquals("please complete the process first", ShadowToast.getTextOfLatestToast());

        View selector = open(booking, R.id.ll_seat_summary_container, SeatSelectorFragment.TAG);
        // A single-deck bus hides the deck selector.
        assertFalse(selector.findViewById(R.id.rl_deck_selector_container).isShown());
        // A seat that is already booked is shown but disabled.
        assertFalse(seat(selector, R.id.ll_normal_seats_view_lower, 1, 2).isEnabled());
        // Six seats is the limit, so all six taps are accepted.
        for (int[] s : new int[][] {{0, 0}, {1, 0}, {2, 0}, {3, 0}, {1, 1}, {2, 1}}) {
            seat(selector, R.id.ll_normal_seats_view_lower, s[0], s[1]).performClick();
        }
        // The seventh tap is refused with a toast, and the total stays at six seats: 6 × 450 =
        // 2700.
        seat(selector, R.id.ll_normal_seats_view_lower, 0, 2).performClick();
        assertEquals("Max 6 Seats can be booked in one Session.", ShadowToast.getTextOfLatestToast());
        assertEquals("Rs.2700.0", text(selector, R.id.tv_total_fare));
        // Tapping a chosen seat unselects it: 2700 − 450 = 2250.
        seat(selector, R.id.ll_normal_seats_view_lower, 0, 0).performClick();
        assertEquals("Rs.2250.0", text(selector, R.id.tv_total_fare));
        selector.findViewById(R.id.btn_seats_selected).performClick();
        Host.waitUntil("the seat map to close", () -> fragment(booking, SeatSelectorFragment.TAG) == null);
        // Reopening the map and tapping a chosen seat changes the selection, but Back leaves
        // without confirming it.
        seat(open(booking, R.id.ll_seat_summary_container, SeatSelectorFragment.TAG), R.id.ll_normal_seats_view_lower, 1, 1).performClick();
        booking.onBackPressed();
        Host.waitUntil("the seat map to close", () -> fragment(booking, SeatSelectorFragment.TAG) == null);
        // Back drops the change, so the map shows the confirmed five seats again: 5 × 450 = 2250.
        assertEquals("Rs.2250.0", text(open(booking, R.id.ll_seat_summary_container, SeatSelectorFragment.TAG), R.id.tv_total_fare));

        // A fresh booking screen built from the same intent, then recreated as on a screen turn.
        BusBookingActivity turned = Robolectric.buildActivity(BusBookingActivity.class, booking.getIntent()).setup()
                .recreate().get();
        Host.waitUntil("the seat map", () -> turned.findViewById(R.id.btn_continue_booking).isShown());
        // The recreated screen must hold a single seat summary and not add a second one.
        assertEquals(1, ((ViewGroup) turned.findViewById(R.id.fl_seat_summary_container)).getChildCount());

        // The seat map answers only once the screen has stopped, as when the user leaves it while it loads.
        CountDownLatch stopped = new CountDownLatch(1);
        // Holds every request sent through the shared client until the latch opens or 20 seconds
        // pass. await returns false on timeout, and the request proceeds in that case as well.
        Interceptor seatMapAfterStop = chain -> {
            try {
                stopped.await(20, TimeUnit.SECONDS);
            } catch (InterruptedException e) {
                // Interceptor.intercept may throw only IOException, so the interrupt is wrapped in
                // one.
                throw new IOException(e);
            }
            return chain.proceed(chain.request());
        };
        // Reads the private okClient field of the HttpClient singleton by reflection; adding to
        // its interceptors list affects every later request of the app.
        List<Interceptor> interceptors = ((OkHttpClient) ReflectionHelpers.getField(HttpClient.getInstance(), "okClient")).interceptors();
        interceptors.add(seatMapAfterStop);
        // The screen is resumed, so the seat map request is sent and blocked, and then paused and
        // stopped before the answer arrives.
        ActivityController<BusBookingActivity> left = Robolectric.buildActivity(BusBookingActivity.class, booking.getIntent())
                .create().start().postCreate(null).resume().pause().stop();
        // Gives the request time to reach the interceptor before the latch opens.
        Host.idle(100);
        stopped.countDown();
        // The answer comes while the host sleeps in the first idle; the stopped screen drops it in the second.
        Host.idle(1500);
        Host.idle(25);
        // Removed so that later requests through the shared client are no longer held.
        interceptors.remove(seatMapAfterStop);
        // On restart and resume the screen must still end up showing the seat map.
        BusBookingActivity back = left.restart().resume().visible().get();
        Host.waitUntil("the seat map after return", () -> back.findViewById(R.id.btn_continue_booking).isShown());
    }

    /** Passenger form: reserved seats keep their gender; email, mobile, then names and ages are checked in order. */
    @Test
    public void passengerFormChecksInOrder() {
        BusBookingActivity booking = checkout(detailOf("RL-PM-0630", 13));
        View selector = open(booking, R.id.ll_seat_summary_container, SeatSelectorFragment.TAG);
        // Two seats chosen; the form rows of these seats carry the tags 5 and 8.
        seat(selector, R.id.ll_normal_seats_view_lower, 0, 1).performClick();
        seat(selector, R.id.ll_normal_seats_view_lower, 3, 1).performClick();
        selector.findViewById(R.id.btn_seats_selected).performClick();
        View form = open(booking, R.id.btn_continue_booking, UserDetailFragment.TAG);

        View female = form.findViewWithTag("5");
        View male = form.findViewWithTag("8");
        // A seat reserved for women starts with the female button checked.
        assertTrue(((RadioButton) female.findViewById(R.id.rb_female)).isChecked());
        ((RadioButton) female.findViewById(R.id.rb_male)).performClick();
        // Choosing the other gender is refused with a toast, and the reserved gender stays
        // checked.
        assertEquals("Sorry this seat is reserved for female passengers only", ShadowToast.getTextOfLatestToast());
        assertTrue(((RadioButton) female.findViewById(R.id.rb_female)).isChecked());
        ((RadioButton) male.findViewById(R.id.rb_female)).performClick();
        assertEquals("Sorry this seat is reserved for male passengers only", ShadowToast.getTextOfLatestToast());
        assertTrue(((RadioButton) male.findViewById(R.id.rb_male)).isChecked());

        // Each try breaks only one field and leaves the earlier ones valid, so each toast shows
        // the order of the checks: email first, then mobile, then the passenger rows, where the
        // age is a blank space.
        String[][] tries = {{"a@b", "9876543210", "40", "Please enter a valid email address."},
                {"ravi@example.com", "12345", "40", "Please enter valid mobile number."},
                {"ravi@example.com", "9876543210", " ", "Please enter the complete details for passengers."}};
        for (String[] t : tries) {
            // fillForm fills every row with a valid age; the male row's age is then replaced by
            // the try's value.
            fillForm(form, t[0], t[1]);
            ((EditText) male.findViewById(R.id.et_age)).setText(t[2]);
            form.findViewById(R.id.btn_continue_booking).performClick();
            assertEquals(t[3], ShadowToast.getTextOfLatestToast());
        }
        // No tried form started an activity, so no booking page was opened.
        assertNull(shadowOf(booking).getNextStartedActivity());
    }

    /** Redirect rules: offline an offer opens nothing; a seat map that can't be had (404) falls back to the web page. */
    @Test
    public void redirectNeedsANetworkAndAFailedSeatMapFallsBackToTheWebPage() {
        BusDetailActivity detail = detailOf("RL-PM-0630", 14);
        // The active network is saved so it can be restored after the offline check.
        ConnectivityManager cm = (ConnectivityManager) detail.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo network = cm.getActiveNetworkInfo();
        // With no active network the app is offline.
        shadowOf(cm).setActiveNetworkInfo(null);
        detail.findViewById(R.id.checkout).performClick();
        // Offline, checkout shows a toast and starts no screen.
        assertEquals(detail.getString(R.string.no_internet_connectivity), ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(detail).getNextStartedActivity());
        shadowOf(cm).setActiveNetworkInfo(network);

        // Opens provider 5's web offer for native booking directly, using the BusListItem kept as
        // the row's tag.
        detail.openBooking((BusListItem) offerOf(detail, 5).getTag());
        BusBookingActivity booking = Host.startNext(detail, BusBookingActivity.class);
        // Its seat map is not available (404), so the booking screen finishes itself.
        Host.waitUntil("the fallback", booking::isFinishing);
        Intent web = shadowOf(booking).getNextStartedActivity();
        assertEquals("ACTION_LOAD_REDIRECTION_URL", web.getAction());
        String url = web.getStringExtra("REQUEST_URL");
        // Each parameter is matched with an ampersand on both sides, so only whole parameters
        // match.
        assertTrue(url, url.contains("&provider=5&busId=GB-7711&") && url.contains("&isca=false&"));
    }

    /** Runs the search daysAhead from today and taps the result row of the trip, as a user does. */
    private static BusDetailActivity detailOf(String busId, int daysAhead) {
        // Starts from today's start as BusUtils gives it, then moves daysAhead days forward; for
        // example, 20 gives the day twenty days from today.
        Calendar day = Calendar.getInstance();
        day.setTime(BusUtils.getTodayStart());
        day.add(Calendar.DAY_OF_MONTH, daysAhead);
        Intent search = new Intent().putExtra("busSearchRQ",
                new BusSearchRequest("Pune", "Mumbai", "2 Seats", day.getTime(), 0));
        BusResultActivity results = Robolectric.buildActivity(BusResultActivity.class, search).setup().get();
        ListView list = (ListView) results.findViewById(R.id.busResultList);
        // The sort control becomes visible only after the results of all providers have arrived,
        // so the list is then complete.
        Host.waitUntil("the results of all providers", () -> results.findViewById(R.id.sortBusList).isShown());
        int pos = 0;
        // Entries that are not a BusListItem are skipped; the loop stops at the first item with
        // the wanted bus id.
        while (!(list.getItemAtPosition(pos) instanceof BusListItem
                && ((BusListItem) list.getItemAtPosition(pos)).getBusId().equals(busId))) {
            pos++;
        }
        // ListView keeps child views only for rows it shows, so the row is scrolled into view and
        // then given time to lay out.
        list.setSelection(pos);
        Host.idle(50);
        // The child index is the position minus the first visible position; for example, position
        // 7 with row 5 at the top is child 2.
        list.performItemClick(list.getChildAt(pos - list.getFirstVisiblePosition()), pos, list.getItemIdAtPosition(pos));
        // The result list's tap must have started BusDetailActivity.
        return Host.startNext(results, BusDetailActivity.class);
    }

    /**
     * Finds an offer row by the provider id of the BusListItem kept as its tag, and fails with
     * that id when no row matches.
     */
    private static View offerOf(BusDetailActivity detail, int providerId) {
        ViewGroup offers = (ViewGroup) detail.findViewById(R.id.multipleProviers);
        for (int i = 0; i < offers.getChildCount(); i++) {
            if (((BusListItem) offers.getChildAt(i).getTag()).getProviderId() == providerId) {
                return offers.getChildAt(i);
            }
        }
        throw new AssertionError("no offer of provider " + providerId);
    }

    /** Taps the detail's checkout button, which books the first offer, and waits for its seat map. */
    private static BusBookingActivity checkout(BusDetailActivity detail) {
        detail.findViewById(R.id.checkout).performClick();
        BusBookingActivity booking = Host.startNext(detail, BusBookingActivity.class);
        Host.waitUntil("the seat map", () -> booking.findViewById(R.id.btn_continue_booking).isShown());
        return booking;
    }

    /** Taps the view and returns the screen of the fragment it opens. */
    private static View open(FragmentActivity activity, int view, String tag) {
        activity.findViewById(view).performClick();
        // The fragment is waited on until it is resumed, since its view may not be ready when it
        // is only added.
        Host.waitUntil(tag, () -> fragment(activity, tag) != null && fragment(activity, tag).isResumed());
        return fragment(activity, tag).getView();
    }

    private static Fragment fragment(FragmentActivity activity, String tag) {
        return activity.getSupportFragmentManager().findFragmentByTag(tag);
    }

    /**
     * The deck's children are columns, and each column's children are its seats, so column 1 and
     * row 2 is the third seat of the second column.
     */
    private static View seat(View selector, int deck, int column, int row) {
        return ((ViewGroup) ((ViewGroup) selector.findViewById(deck)).getChildAt(column)).getChildAt(row);
    }

    private static void fillForm(View form, String email, String mobile) {
        ((EditText) form.findViewById(R.id.et_email_address)).setText(email);
        ((EditText) form.findViewById(R.id.et_mobile_number)).setText(mobile);
        // Child 0 is skipped, and each later row i gets the name "Passenger i" and the age "3" +
        // i, so row 1 is 31 and row 2 is 32.
        ViewGroup rows = form.findViewById(R.id.ll_view_container);
        for (int i = 1; i < rows.getChildCount(); i++) {
            ((EditText) rows.getChildAt(i).findViewById(R.id.et_full_name)).setText("Passenger " + i);
            ((EditText) rows.getChildAt(i).findViewById(R.id.et_age)).setText("3" + i);
        }
    }

    /**
     * Consumes the activity the screen started, checks its class and action, and builds
     * WebViewActivity from it through setup.
     */
    private static ActivityController<WebViewActivity> startWeb(Activity from, String action) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(WebViewActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals(action, intent.getAction());
        return Robolectric.buildActivity(WebViewActivity.class, intent).setup();
    }

    /** The status and body of the server's answer, asked as the WebView would. */
    private static String http(String method, String url, String form) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
        c.setRequestMethod(method);
        if (form != null) {
            c.setDoOutput(true);
            try (OutputStream out = c.getOutputStream()) {
                out.write(form.getBytes(StandardCharsets.UTF_8));
            }
        }
        // HttpURLConnection's getInputStream throws for statuses of 400 and above, so the body of
        // those answers is read from the error stream.
        int status = c.getResponseCode();
        try (InputStream in = status < 400 ? c.getInputStream() : c.getErrorStream()) {
            // Gives the status, a space and the body, so a check such as startsWith("409 ") tests
            // the status alone.
            return status + " " + new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }
}
