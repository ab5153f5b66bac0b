/*
 * Drives the search form, BusBetweenActivity, under Robolectric through its intent, views, menu
 * and dialogs, and checks what it starts, stores and shows. prefilled() fills both cities through
 * the deep-link action with "or" and "des" extras, and form() builds the screen and idles the
 * looper 50 ms so that its posted work runs. Messages are read from toasts, dialogs and windows of
 * their own; started screens from the shadow's next started intent; searches from its
 * "busSearchRQ" extra. The last search and the recent searches live beyond one screen, so a form
 * opened later in a test shows what an earlier one left.
 */
package com.jalrono.bus;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static com.jalrono.bus.Host.find;
import static com.jalrono.bus.Host.text;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.SystemClock;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.jalrono.bus.booking.StationAutocompleteFragment;
import com.jalrono.bus.db.BusDbManager;
import com.jalrono.bus.helper.BusUtils;
import com.jalrono.bus.model.BusSearchRequest;
import com.jalrono.lib.utils.NetworkUtils;
import com.jalrono.lib.utils.about.AboutActivity;
import com.jalrono.lib.utils.http.HttpClient;
import com.squareup.timessquare.CalendarCellView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWindowManagerImpl;
import org.robolectric.shadow.api.Shadow;

import java.lang.reflect.Method;
import java.util.Calendar;
import java.util.Date;

/**
 * The search form (BusBetweenActivity): search, city autocomplete, the date, the last search, recent
 * searches, About, the environment switch, rate, share and feedback.
 */
@RunWith(RobolectricTestRunner.class)
public class SearchFormTest {

    /**
     * The deep-link action makes the form take origin and destination from the "or" and "des"
     * extras.
     */
    private static Intent prefilled(String origin, String destination) {
        return new Intent(RuntimeEnvironment.getApplication(), BusBetweenActivity.class)
                .setAction("ACTION_OPEN_BUS_BETWEEN_FOR_DEEPLINK")
                .putExtra("or", origin).putExtra("des", destination);
    }

    private static BusBetweenActivity form(Intent intent) {
        BusBetweenActivity form = Robolectric.buildActivity(BusBetweenActivity.class, intent).setup().get();
        // Without this idle, work the form posts during setup would not have run when the test
        // reads it.
        Host.idle(50);
        return form;
    }

    private static Date daysFromToday(int days) {
        return BusUtils.addToDate(BusUtils.getTodayStart(), Calendar.DATE, days);
    }

    /** A SuperToast is a window of its own; true when one shows the text. */
    static boolean superToastShows(String message) {
        // Windows added through the window manager, each SuperToast among them, are listed by
        // Robolectric's shadow of it.
        ShadowWindowManagerImpl windows = Shadow.extract(
                RuntimeEnvironment.getApplication().getSystemService(Context.WINDOW_SERVICE));
        for (View window : windows.getViews()) {
            // contentEquals compares the text as characters, so styled text matches plain text
            // too.
            if (find(window, v -> v instanceof TextView && message.contentEquals(((TextView) v).getText())) != null) {
                return true;
            }
        }
        return false;
    }

    private static void touchUp(View view) {
        // Only an UP event is sent, with down and event time both now.
        long now = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 1, 1, 0));
    }

    /** A search from the form reaches the results list, tracked as "Bus Search". */
    @Test
    public void searchReachesTheResults() {
        BusBetweenActivity form = form(prefilled("Pune", "Mumbai"));
        // One add takes the seats from 1 to 2, which the request must carry as "2 Seats".
        form.findViewById(R.id.add).performClick();
        form.findViewById(R.id.btn_show_buses).performClick();

        // startNext() asserts that the started screen is BusResultActivity and builds it from the
        // intent.
        BusResultActivity results = Host.startNext(form, BusResultActivity.class);
        BusSearchRequest request = (BusSearchRequest) results.getIntent().getSerializableExtra("busSearchRQ");
        assertEquals("Pune", request.getOrigin());
        assertEquals("Mumbai", request.getDestination());
        assertEquals("2 Seats", request.getAdults());
        // The analytics event is written to the log under the AnalyticsTracker tag, which
        // ShadowLog keeps.
        assertTrue(ShadowLog.getLogsForTag("AnalyticsTracker").stream()
                .anyMatch(log -> log.msg.startsWith("Event: Bus Search")));
        ListView list = (ListView) results.findViewById(R.id.busResultList);
        // The progress bar goes once the search is done; a count over 1 means the list received
        // more than one row.
        Host.waitUntil("the results list", () -> results.findViewById(R.id.ll_progress_bar).getVisibility() == View.GONE);
        assertTrue(list.getAdapter().getCount() > 1);
    }

    /** The form's checks: the first failure only, one message each; offline nothing starts. */
    @Test
    public void searchChecksTheForm() {
        // An empty origin fails first; each check shows its own message in a SuperToast window,
        // which is waited for.
        BusBetweenActivity form = form(prefilled("", "Mumbai"));
        form.findViewById(R.id.btn_show_buses).performClick();
        Host.waitUntil("Please enter origin city", () -> superToastShows("Please enter origin city"));

        form = form(prefilled("Pune", ""));
        form.findViewById(R.id.btn_show_buses).performClick();
        Host.waitUntil("Please enter destination city", () -> superToastShows("Please enter destination city"));

        // "pune" against "Pune" counts as the same city, so the comparison ignores case, and
        // nothing starts.
        form = form(prefilled("Pune", "pune"));
        form.findViewById(R.id.btn_show_buses).performClick();
        Host.waitUntil("Source and destination cannot be the same", () -> superToastShows("Source and destination cannot be the same"));
        assertNull(shadowOf(form).getNextStartedActivity());

        // The network is cleared before the next form is built, so that form sees itself offline.
        shadowOf((ConnectivityManager) form.getSystemService(Context.CONNECTIVITY_SERVICE))
                .setActiveNetworkInfo(null);
        form = form(prefilled("Pune", "Mumbai"));
        form.findViewById(R.id.btn_show_buses).performClick();
        assertNull(shadowOf(form).getNextStartedActivity());
        // Offline, the message is a plain Toast, not a SuperToast.
        assertEquals(form.getString(R.string.no_internet_connectivity), ShadowToast.getTextOfLatestToast());
    }

    /** The seat count stays between "1 Seat" and "5 Seats", each bound disabling its button. */
    @Test
    public void seatsStayBetweenOneAndFive() {
        BusBetweenActivity form = form(prefilled("Pune", "Mumbai"));
        View add = form.findViewById(R.id.add);
        View substract = form.findViewById(R.id.substract);
        // The form starts at one seat, with subtract disabled.
        assertEquals("1 Seat", text(form, R.id.no_of_seats));
        assertFalse(substract.isEnabled());
        // Six taps, two more than the four needed to reach 5, show that the count stops at "5
        // Seats".
        for (int i = 0; i < 6; i++) {
            add.performClick();
        }
        assertEquals("5 Seats", text(form, R.id.no_of_seats));
        assertFalse(add.isEnabled());
        // Four taps take 5 back to 1, disabling subtract and enabling add again.
        for (int i = 0; i < 4; i++) {
            substract.performClick();
        }
        assertEquals("1 Seat", text(form, R.id.no_of_seats));
        assertFalse(substract.isEnabled());
        assertTrue(add.isEnabled());
    }

    /** Typing three letters lists the matching cities; a pick fills the field and closes the picker. */
    @Test
    public void cityIsPickedByAutocomplete() {
        BusBetweenActivity form = form(new Intent(RuntimeEnvironment.getApplication(), BusBetweenActivity.class));
        // Tapping the origin opens the autocomplete fragment, tagged with its canonical name.
        form.findViewById(R.id.tv_origin).performClick();
        Host.idle(50);
        Fragment picker = form.getSupportFragmentManager().findFragmentByTag(StationAutocompleteFragment.CANONICAL_NAME);
        EditText search = (EditText) picker.getView().findViewById(R.id.cet_search_text);
        ListView cities = (ListView) picker.getView().findViewById(R.id.lv_auto_completer);

        search.setText("pu");
        // With two letters nothing is listed, even after 1000 ms.
        Host.idle(1000);
        assertEquals(0, cities.getAdapter().getCount());
        search.setText("pun");
        // The third letter starts the lookup, whose results arrive later and are waited for.
        Host.waitUntil("the cities", () -> cities.getAdapter().getCount() > 0);
        View row = cities.getAdapter().getView(0, null, cities);
        // Each row shows the city and its state, joined by ", ".
        assertEquals("Pune, Maharashtra", text(row, R.id.tv_text));

        // Picking position 0 fills the origin with the city alone, leaves the form open and
        // removes the fragment.
        cities.performItemClick(row, 0, 0);
        Host.idle(50);
        assertEquals("Pune", text(form, R.id.tv_origin));
        assertFalse(form.isFinishing());
        assertNull(form.getSupportFragmentManager().findFragmentByTag(StationAutocompleteFragment.CANONICAL_NAME));
    }

    /** The date picked in the calendar is shown and searched for. */
    @Test
    public void dateIsPickedOnTheForm() {
        BusBetweenActivity form = form(prefilled("Pune", "Mumbai"));
        // An UP touch on the date field opens the calendar picker under the tag
        // "fragment_edit_name".
        touchUp(form.findViewById(R.id.availability_date));
        Host.idle(100);
        DialogFragment picker = (DialogFragment) form.getSupportFragmentManager().findFragmentByTag("fragment_edit_name");
        Date day = daysFromToday(3);
        // The cell is matched by the date in its tag, not by the number it shows.
        View cell = findCell(picker.getView(), day);
        assertNotNull("no calendar cell for " + day, cell);
        cell.performClick();
        Host.idle(50);
        // The field shows the picked day as abbreviated weekday, two-digit day and abbreviated
        // month ("E dd MMM").
        assertEquals(BusUtils.formatDate(day, "E dd MMM"), text(form, R.id.availability_date));

        form.findViewById(R.id.btn_show_buses).performClick();
        BusSearchRequest request = (BusSearchRequest) shadowOf(form).getNextStartedActivity()
                .getSerializableExtra("busSearchRQ");
        // The search started from the form carries the picked day as its leave date.
        assertEquals(day, request.getLeaveDate());
    }

    /** The calendar's cell for the day: its tag, times-square's cell descriptor, holds the date. */
    private static View findCell(View view, Date day) {
        // daysFromToday() gives a day start, so equals() matches only the cell whose date is that
        // same day start.
        return find(view, v -> v instanceof CalendarCellView && day.equals(cellDate(v.getTag())));
    }

    private static Object cellDate(Object descriptor) {
        try {
            // getDeclaredMethod and setAccessible reach getDate on the descriptor's class even
            // though it is not public; a reflection failure becomes an IllegalStateException.
            Method getDate = descriptor.getClass().getDeclaredMethod("getDate");
            getDate.setAccessible(true);
            return getDate.invoke(descriptor);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Leaving the form keeps the search; the next form starts from it, 5 seats disabling add. */
    @Test
    public void lastSearchIsRestored() {
        ActivityController<BusBetweenActivity> first = Robolectric.buildActivity(BusBetweenActivity.class,
                prefilled("Bengaluru", "Hyderabad")).setup();
        // Four adds take the first form from 1 to 5 seats.
        for (int i = 0; i < 4; i++) {
            first.get().findViewById(R.id.add).performClick();
        }
        // Pausing, stopping and destroying the first form keeps its search for the next form,
        // which is opened with no extras.
        first.pause().stop().destroy();

        BusBetweenActivity form = form(new Intent(RuntimeEnvironment.getApplication(), BusBetweenActivity.class));
        assertEquals("Bengaluru", text(form, R.id.tv_origin));
        assertEquals("Hyderabad", text(form, R.id.tv_destination));
        assertEquals("5 Seats", text(form, R.id.no_of_seats));
        assertFalse(form.findViewById(R.id.add).isEnabled());
    }

    /** Recent searches are listed once each, past ones left out; a row re-runs, the close button removes it for good. */
    @Test
    public void recentSearchesRerunAndRemove() {
        BusDbManager.init(RuntimeEnvironment.getApplication());
        // The same search saved twice is listed once; the one a day in the past is left out, so 2
        // rows remain.
        BusDbManager.saveSearch(new BusSearchRequest("Pune", "Mumbai", "2 Seats", daysFromToday(2), 148));
        BusDbManager.saveSearch(new BusSearchRequest("Pune", "Mumbai", "2 Seats", daysFromToday(2), 148));
        BusDbManager.saveSearch(new BusSearchRequest("New Delhi", "Jaipur", "1 Seat", daysFromToday(5), 0));
        BusDbManager.saveSearch(new BusSearchRequest("Pune", "Panaji", "1 Seat", daysFromToday(-1), 0));

        BusBetweenActivity form = form(new Intent(RuntimeEnvironment.getApplication(), BusBetweenActivity.class));
        ListView recent = (ListView) form.findViewById(R.id.recentSearchList);
        assertEquals(2, recent.getAdapter().getCount());
        assertEquals("Recent searches (2)", text(form, R.id.recent_search_lbl));

        // A fresh view of row 0; a click on it re-runs that search, so the started request has its
        // origin.
        View row = recent.getAdapter().getView(0, null, recent);
        String origin = text(row, R.id.recent_org);
        row.performClick();
        BusSearchRequest rerun = (BusSearchRequest) shadowOf(form).getNextStartedActivity().getSerializableExtra("busSearchRQ");
        assertEquals(origin, rerun.getOrigin());

        // The close button asks for confirmation first; its positive button removes the search
        // from the list and the label count.
        row.findViewById(R.id.close_recent_org_dest).performClick();
        AlertDialog confirm = (AlertDialog) ShadowDialog.getLatestDialog();
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Host.idle(50);
        assertEquals(1, recent.getAdapter().getCount());
        assertEquals("Recent searches (1)", text(form, R.id.recent_search_lbl));

        // A new form reads the saved searches again: the removed one stays gone.
        BusBetweenActivity again = form(new Intent(RuntimeEnvironment.getApplication(), BusBetweenActivity.class));
        ListView recentAgain = (ListView) again.findViewById(R.id.recentSearchList);
        assertEquals(1, recentAgain.getAdapter().getCount());
        assertFalse(origin.equals(text(recentAgain.getAdapter().getView(0, null, recentAgain), R.id.recent_org)));
    }

    /** About lists the other apps (a missing one opens its store page); five taps on the legal text switch the environment. */
    @Test
    public void aboutScreenAndEnvironmentSwitch() {
        BusBetweenActivity form = form(prefilled("Pune", "Mumbai"));
        // The About menu item starts AboutActivity, where the buses entry is hidden.
        shadowOf(form).clickMenuItem(R.id.menu_about);
        AboutActivity about = Host.startNext(form, AboutActivity.class);
        assertEquals(View.GONE, about.findViewById(com.jalrono.lib.utils.R.id.download_buses).getVisibility());
        // The train app is not installed here, so its entry opens the store page.
        about.findViewById(com.jalrono.lib.utils.R.id.download_train).performClick();
        assertEquals("market://details?id=com.jalrono.train.ixitrain",
                shadowOf(about).getNextStartedActivity().getDataString());

        View legal = about.findViewById(com.jalrono.lib.utils.R.id.about_legal);
        // Five taps on the legal text open the host chooser, whose first item is the production
        // host.
        for (int i = 0; i < 5; i++) {
            legal.performClick();
        }
        Dialog chooser = ShadowDialog.getLatestDialog();
        ListView hosts = ((android.support.v7.app.AlertDialog) chooser).getListView();
        assertEquals(NetworkUtils.Environment.PRODUCTION.getHost(), hosts.getAdapter().getItem(0));
        hosts.performItemClick(hosts.getAdapter().getView(0, null, hosts), 0, 0);
        Host.idle(50);
        // Picking production sets the prefix host the app's requests are built on.
        assertEquals("https://www.travelsite.example", NetworkUtils.getJalronoPrefixHost());
        HttpClient client = HttpClient.getInstance();
        // The deviceId header is added for that host but not for a host whose name merely starts
        // with the same text, so the match does not rest on a plain string prefix.
        assertNotNull(client.getRequestBuilder("https://www.travelsite.example/api").build().header("deviceId"));
        assertNull(client.getRequestBuilder("https://www.travelsite.example.org/api").build().header("deviceId"));
    }

    /** Rate opens the store page, share sends the app's link, feedback mails with the version; with no store, rate only closes. */
    @Test
    public void rateShareAndFeedback() {
        BusBetweenActivity form = form(prefilled("Pune", "Mumbai"));
        // The null argument stands where a View would be passed; the dialog's positive button
        // rates the app by opening its store page.
        form.shareApp(null);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Host.idle(50);
        assertEquals("market://details?id=com.jalrono.bus", shadowOf(form).getNextStartedActivity().getDataString());

        form.shareApp(null);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        Host.idle(50);
        Intent share = shadowOf(form).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).contains("http://roadly.example/app"));

        form.sendFeedBack(null);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        Host.idle(50);
        Intent mail = shadowOf(form).getNextStartedActivity();
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        assertEquals("mailto:feedback@roadly.example?subject=Your Feedback for Roadly buses v.1.0",
                Uri.decode(mail.getDataString()));

        // From here no started intent resolves, as if no store or mail app were installed.
        shadowOf(form.getApplication()).checkActivities(true);
        form.shareApp(null);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        form.sendFeedBack(null);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Host.idle(50);
        // Both dialogs' positive buttons run with nothing to open, and the last dialog must have
        // closed.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }
}
