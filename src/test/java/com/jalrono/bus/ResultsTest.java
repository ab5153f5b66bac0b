/*
 * Drives BusResultActivity under Robolectric with a search request in its intent, waits for the
 * search to end, and reads the list back as strings through rows(), fares() and shown(), which are
 * then compared with fixed expectations. Each open() replaces the request and controller fields,
 * so polls() and the lifecycle calls in a test act on the screen opened last. Poll history comes
 * from the server log file on disk, filtered by the request's search token. The last tests build
 * BusListFilter, BusSorter and BusResponseParser objects directly, checking their rules without a
 * screen.
 */
package com.jalrono.bus;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static com.jalrono.bus.Host.find;
import static com.jalrono.bus.Host.text;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.view.menu.ActionMenuItemView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.jalrono.bus.filter.BusListFilter;
import com.jalrono.bus.helper.BusUtils;
import com.jalrono.bus.model.BusListItem;
import com.jalrono.bus.model.BusSearchRequest;
import com.jalrono.bus.model.BusSearchResponse;
import com.jalrono.bus.model.PickupPoint;
import com.jalrono.bus.model.Station;
import com.jalrono.bus.search.BusResponseParser;
import com.jalrono.bus.sort.BusSorter;
import com.jalrono.bus.ui.widget.DatePickerDialogFragment;
import com.jeremyfeinstein.slidingmenu.lib.SlidingMenu;
import com.mopub.nativeads.StaticNativeAd;
import com.squareup.timessquare.CalendarCellView;
import com.squareup.timessquare.CalendarPickerView;

import org.json.JSONArray;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.TreeSet;
import java.util.stream.Collectors;

/**
 * The results screen against the stand-in server, and the rules under it. Search dates are today
 * + n days: Pune-Mumbai on +3 (search, ad row), +5 (date picker, picks +12), +6 (sorting),
 * +7 (filters), +8 (order), +9 (polling); Bengaluru-Hyderabad on +9; Nashik-Mysuru and
 * Mumbai-Panaji on +4; next and previous day on today.
 */
@RunWith(RobolectricTestRunner.class)
public class ResultsTest {

    /**
     * The four Pune-Mumbai fares in ascending order, as fares() and shown() print them; it is the
     * expected list after a first price tap and after Clear all.
     */
    private static final String ALL = "300 450 650 900";

    /**
     * Set by every open(); the tests read its search token afterwards so polls() picks only this
     * search's lines out of a log shared by all searches.
     */
    private BusSearchRequest request;
    /**
     * Kept so a test can pause, stop and destroy the screen it opened, including in the middle of
     * a search.
     */
    private ActivityController<BusResultActivity> controller;

    /** Search, polls and grouping reach the list; provider 3 answers the first poll, 5 and 7 the second. The filter drawer stays shut until then; the trains footer is no row. */
    @Test
    public void searchShowsGroupedBusesFromTwoPolls() throws Exception {
        BusResultActivity a = open("Pune", "Mumbai", day(3));
        // The SlidingMenu is found by type and its parent is taken as the DrawerLayout; the lock
        // mode is read before loaded(), so it is the state while the search still runs.
        View menu = find(a.getWindow().getDecorView(), v -> v instanceof SlidingMenu);
        assertEquals(DrawerLayout.LOCK_MODE_LOCKED_CLOSED, ((DrawerLayout) menu.getParent()).getDrawerLockMode(menu));
        loaded(a);
        // Each row is times|sellers|fare|types|duration; the first row has no types, so nothing
        // stands between its two bars, and "and 1 other" is two sellers grouped into one row.
        assertEquals(Arrays.asList("14:00 - 18:00|sahyadri.example|Rs. 300||4 hr 0 min",
                "06:30 - 09:45|redline.example and 1 other|Rs. 450|AC|3 hr 15 min",
                "18:00 - 21:30|gobus.example|Rs. 650|AC,Volvo|3 hr 30 min",
                "23:30 - 04:15|redline.example|Rs. 900|AC,Volvo,Sleeper|4 hr 45 min"), rows(a));
        // One entry per poll in log order: the first asks providers 3, 5 and 7, the second only 5
        // and 7, because 3 answered the first time.
        assertEquals(Arrays.asList("3,5,7", "5,7"), polls(request.getSearchToken()));
        ListView list = (ListView) a.findViewById(R.id.busResultList);
        // The footer sits at the last adapter position, count - 1, and must report itself as not
        // enabled.
        assertFalse("the trains footer is no bus row to tap", list.getAdapter().isEnabled(list.getCount() - 1));
    }

    /** The ad row at position 2 shows the route's city deal. */
    @Test
    public void nativeAdRowShowsTheCityDeal() {
        // The ad can arrive after the search has ended, so the test waits for the item at position
        // 2 to become a StaticNativeAd instead of reading it at once.
        BusResultActivity a = loaded(open("Pune", "Mumbai", day(3)));
        ListView list = (ListView) a.findViewById(R.id.busResultList);
        Host.waitUntil("the ad row", () -> list.getAdapter().getItem(2) instanceof StaticNativeAd);
        // A null convertView makes the adapter build a fresh view for the ad row, which is then
        // read by id.
        View ad = list.getAdapter().getView(2, null, list);
        assertEquals("Pune \u2192 Mumbai", text(ad, R.id.tv_custom_text));
        assertEquals("\u20b9556", text(ad, R.id.tv_custom_price));
    }

    /** Touching the date and the calendar button open the picker; a picked day starts its search. */
    @Test
    public void pickedDateStartsTheSearchForThatDay() {
        BusResultActivity a = open("Pune", "Mumbai", day(5));
        TextView date = (TextView) a.findViewById(R.id.selected_date);
        // The DOWN event at (1, 1) must be consumed for the UP that follows to reach the view, so
        // the assertion checks that the date field takes it.
        assertTrue("the date takes the touch", date.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, 1, 0)));
        date.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 1, 1, 0));
        // The first picker is dismissed so that the one opened by the calendar button is checked
        // alone; picker() asserts that a dialog is showing each time.
        picker(a).dismiss();
        ((ViewGroup) date.getParent()).getChildAt(2).performClick();
        CalendarPickerView calendar = (CalendarPickerView) picker(a).getView().findViewById(R.id.calendar_view);
        // The picker opens on the screen's own search day, +5.
        assertEquals(day(5), calendar.getSelectedDate());
        Calendar target = Calendar.getInstance();
        target.setTime(day(12));
        // The calendar page index is the month distance from today: with months() counting
        // year*12+month, a target 12 days on in the next month gives 1, and 0 in the same month.
        int month = months(target) - months(Calendar.getInstance());
        String dayOfMonth = String.valueOf(target.get(Calendar.DAY_OF_MONTH));
        // Cells from the neighbouring months also appear on a page, so isCurrentMonth() rules them
        // out before the day number is matched.
        find(calendar.getAdapter().getView(month, null, calendar), v -> v instanceof CalendarCellView
                && ((CalendarCellView) v).isCurrentMonth()
                && ((CalendarCellView) v).getDayOfMonthTextView().getText().toString().equals(dayOfMonth)).performClick();
        // Picking a day starts a new BusResultActivity for that day and closes this one.
        assertEquals(day(12), started(a).getLeaveDate());
        assertTrue(a.isFinishing());
    }

    /** A route without buses, with an empty provider list: no trips end the search without polls; trains open the store. */
    @Test
    public void routeWithoutBusesOffersTrainsFromTheStore() throws Exception {
        // The route has no buses, so loaded() ends when the no-buses view shows instead of the
        // sort bar.
        BusResultActivity a = loaded(open("Nashik", "Mysuru", day(4)));
        assertEquals(View.VISIBLE, a.findViewById(R.id.noBusesFound).getVisibility());
        assertTrue(rows(a).isEmpty());
        // An empty providers parameter in the log would mean a poll was sent with nothing to ask
        // for.
        assertFalse(Files.readAllLines(Paths.get("target/bus-api-server.log")).toString().contains("?providers=&"));
        a.findViewById(R.id.show_trains).performClick();
        // Tapping trains starts a VIEW intent on the store's page for the train app.
        Intent store = shadowOf(a).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertEquals("market://details?id=com.jalrono.train.ixitrain", store.getDataString());
        // With checkActivities(true), Robolectric throws ActivityNotFoundException when no
        // activity resolves a started intent; the second tap then runs with no store installed and
        // must not fail the test.
        shadowOf(a.getApplication()).checkActivities(true);
        a.findViewById(R.id.show_trains).performClick();
    }

    /** On today's results the previous day is hidden and does nothing; offline the day stays; next day searches tomorrow. */
    @Test
    public void nextDaySearchesTomorrowAndPrevDayStopsAtToday() {
        BusResultActivity a = open("Pune", "Mumbai", day(0));
        View prev = a.findViewById(R.id.busPrevDay);
        // day(0) is today, so the previous-day button is INVISIBLE and, when clicked, must start
        // nothing.
        assertEquals(View.INVISIBLE, prev.getVisibility());
        prev.performClick();
        assertNull(shadowOf(a).getNextStartedActivity());
        ConnectivityManager cm = (ConnectivityManager) a.getSystemService(Context.CONNECTIVITY_SERVICE);
        // The current network info is kept so it can be put back once the offline step is done.
        NetworkInfo network = cm.getActiveNetworkInfo();
        // A null active network makes the screen see itself as offline.
        shadowOf(cm).setActiveNetworkInfo(null);
        String shown = text(a, R.id.selected_date);
        a.findViewById(R.id.busNextDay).performClick();
        // Offline, next day changes neither the date shown nor the screen.
        assertEquals(shown, text(a, R.id.selected_date));
        shadowOf(cm).setActiveNetworkInfo(network);
        a.findViewById(R.id.busNextDay).performClick();
        // Back online, next day starts a search for day(1) and finishes this screen.
        assertEquals(day(1), started(a).getLeaveDate());
        assertTrue(a.isFinishing());
    }

    /** Each sort header sorts ascending on its first tap and flips, with its arrow, on the second. */
    @Test
    public void sortHeadersOrderTheList() {
        BusResultActivity a = loaded(open("Pune", "Mumbai", day(6)));
        // Before any tap the list is already in ascending fare order.
        assertEquals(ALL, fares(a));
        // The first price tap gives ascending fares with the up arrow; the second reverses the
        // order and shows the down arrow.
        sort(a, R.id.busSortPrice, R.id.busSortPriceArrow, ALL, R.drawable.up);
        sort(a, R.id.busSortPrice, R.id.busSortPriceArrow, "900 650 450 300", R.drawable.down);
        // Departure order follows departure times: with times as on +3 (450 at 06:30, 300 at
        // 14:00, 650 at 18:00, 900 at 23:30) ascending gives 450 300 650 900.
        sort(a, R.id.busSortDeparture, R.id.busSortDepartureArrow, "450 300 650 900", R.drawable.up);
        sort(a, R.id.busSortDeparture, R.id.busSortDepartureArrow, "900 650 300 450", R.drawable.down);
        // Duration order with durations as on +3: 3 h 15 (450), 3 h 30 (650), 4 h 0 (300), 4 h 45
        // (900).
        sort(a, R.id.busSortDuration, R.id.busSortDurationArrow, "450 650 300 900", R.drawable.up);
        sort(a, R.id.busSortDuration, R.id.busSortDurationArrow, "900 300 650 450", R.drawable.down);
    }

    /** Order rules: a filter keeps fare order; a column tapped again starts ascending. */
    @Test
    public void listKeepsItsOrderAcrossFiltersAndColumns() {
        BusResultActivity a = loaded(open("Pune", "Mumbai", day(8)));
        // The AC filter drops the 300 bus, and fares() shows the rest in list order, still
        // ascending by fare.
        filter(a, R.id.ac_click, R.id.filter_apply);
        assertEquals("450 650 900", fares(a));
        filter(a, R.id.clear_all);
        // Two departure taps leave that column descending before the other column is chosen.
        a.findViewById(R.id.busSortDeparture).performClick();
        a.findViewById(R.id.busSortDeparture).performClick();
        sort(a, R.id.busSortPrice, R.id.busSortPriceArrow, ALL, R.drawable.up);
        // Departure, chosen again after price, starts ascending again and does not go on from its
        // last, descending, state.
        sort(a, R.id.busSortDeparture, R.id.busSortDepartureArrow, "450 300 650 900", R.drawable.up);
    }

    /** Bus type toggles, boarding point and operator rows, All/None, range bars, apply and clear all. */
    @Test
    public void filterDrawerNarrowsTheList() {
        BusResultActivity a = loaded(open("Pune", "Mumbai", day(7)));
        // The three type toggles together keep only buses with every type, here the 900 one.
        filter(a, R.id.ac_click, R.id.volvo_click, R.id.sleeper_click, R.id.filter_apply);
        assertEquals("900", shown(a));
        filter(a, R.id.clear_all);
        assertEquals(ALL, shown(a));
        // None unchecks every boarding point, so only the one picked next stays selected.
        filter(a, R.id.boarding_points_none);
        // Boarding point rows are CheckableLinearLayouts found by their label; the drawer is still
        // open, so the later clicks need no openFilters().
        View swargate = find(a.findViewById(R.id.busBoardingPoints),
                v -> v instanceof CheckableLinearLayout && text(v, R.id.checkableItemText).equals("Swargate"));
        swargate.performClick();
        assertTrue(((CheckableLinearLayout) swargate).isChecked());
        click(a, R.id.filter_apply);
        // Only the 450 bus boards at Swargate.
        assertEquals("450", shown(a));
        filter(a, R.id.operators_none, R.id.filter_apply);
        // With no operator selected the list is empty and the filter message takes the place of
        // the rows.
        assertEquals("", shown(a));
        assertEquals(a.getString(R.string.no_buses_found_on_filter), text(a, R.id.no_busData_textview));
        // Apply closed the drawer, so it is opened again before the All buttons and the range
        // bars.
        openFilters(a);
        click(a, R.id.operators_all, R.id.boarding_points_all);
        // The price bar's max thumb and the time bar's min thumb are each dragged to the middle of
        // their bars.
        drag(a, R.id.price_range_seek_bar, true);
        drag(a, R.id.time_range_seek_bar, false);
        // The labels follow the thumbs; 600 is the middle of the fares 300 to 900, (300 + 900) /
        // 2.
        assertEquals("Rs. 600", text(a, R.id.maxPriceFilterTxt));
        assertEquals("12:00", text(a, R.id.minTimeFilterTxt));
        click(a, R.id.filter_apply);
        // At most Rs. 600 and leaving from 12:00 on, only the 300 bus at 14:00 is left; the 450
        // bus leaves at 06:30.
        assertEquals("300", shown(a));
        assertEquals(View.GONE, a.findViewById(R.id.noBusesFound).getVisibility());
        filter(a, R.id.clear_all);
        assertEquals(ALL, shown(a));
        // Clear all restores every bus and closes the drawer.
        assertFalse(drawerOpen(a));
    }

    /** BusSearchTask's polling stops after three polls, dropping a slower provider (9), or when the screen goes (5, 7 dropped). */
    @Test
    public void pollingStopsAtItsLimitOrWhenTheScreenGoes() throws Exception {
        BusResultActivity slow = loaded(open("Bengaluru", "Hyderabad", day(9)));
        // Three polls and no more: provider 9 is still asked in the third and polling stops with
        // no answer from it.
        assertEquals(Arrays.asList("3,5,7,9", "5,7,9", "9"), polls(request.getSearchToken()));
        assertFalse(rows(slow).toString().contains("konkan.example"));
        // The first screen is destroyed so that its search cannot act on the one opened next.
        controller.pause().stop().destroy();

        BusResultActivity a = open("Pune", "Mumbai", day(9));
        // The screen goes at once after setup, while the later polls are still to come.
        controller.pause().stop().destroy();
        // loaded() still works on the destroyed activity's views, which keep the rows that arrived
        // before it went.
        loaded(a);
        assertFalse(polls(request.getSearchToken()).contains("5,7"));
        // What remains came before polling stopped, so every row is sold by redline.example alone.
        for (String row : rows(a)) {
            assertTrue(row, row.contains("|redline.example|"));
        }
    }

    /** Parsers: no, empty, garbled or tokenless search answers give no providers; a failed poll answers none; a bus with a fare in paise is skipped; a city without a state is kept. */
    @Test
    public void parsersTurnBadAnswersIntoNoResults() throws Exception {
        // null, empty, non-JSON text and JSON with providers but no search token each give a
        // response with no token and an empty provider list.
        for (String bad : new String[] {null, "", "garbage", "{\"providers\":{\"p3\":{\"id\":\"3\"}}}"}) {
            BusSearchResponse response = new BusResponseParser().parseSearchResponse(bad);
            assertNull(response.getSearchToken());
            assertTrue(response.getSearchProviders().isEmpty());
        }
        // A failed poll gives a null provider list, not an empty one.
        assertNull(BusResponseParser.parsePollingResponse(null).getProviders());
        // The server's answer for this route gives a single row.
        assertEquals(Arrays.asList("22:00 - 07:00|redline.example|Rs. 1100|AC,Sleeper|9 hr 0 min"),
                rows(loaded(open("Mumbai", "Panaji", day(4)))));
        // "Pune,Maharashtra" is split at the comma into city and state; "Panaji", with no comma,
        // becomes a city alone.
        List<Station> stations = new BusResponseParser().parseStations(new JSONArray("[\"Panaji\",\"Pune,Maharashtra\"]"));
        assertEquals("Panaji", stations.get(0).getCityName());
        assertEquals("Maharashtra", stations.get(1).getStateName());
    }

    /** BusListFilter: fares inclusive, hours in [min, max), boarding points in any case (none: kept, empty: dropped). */
    @Test
    public void busListFilterRules() {
        BusListItem a = bus(450, "0630", "swargate");
        BusListItem b = bus(300, "1200", "Wakad");
        BusListItem c = bus(650, "1759", "Wakad");
        // d is given no localities; setting its pickup points to null gives it none at all, while
        // e keeps an empty list.
        BusListItem d = bus(900, "1800");
        BusListItem e = bus(500, "0900");
        d.setPickupPoints(null);
        List<BusListItem> buses = Arrays.asList(a, b, c, d, e);
        // filter() selects every option and the whole fare range, so no filter is active yet.
        BusListFilter f = filter();
        assertFalse(f.hasActiveFilters());
        // With all options on, e, whose list is empty, is dropped and d, whose list is null, is
        // kept.
        assertEquals(Arrays.asList(a, b, c, d), f.filterBuses(buses, null));
        f.setMinFare(450);
        f.setMaxFare(650);
        assertTrue(f.hasActiveFilters());
        // Both fare bounds are inclusive: a at 450 and c at 650 stay, b at 300 and d at 900 go,
        // and e is still dropped.
        assertEquals(Arrays.asList(a, c), f.filterBuses(buses, null));
        f = filter();
        f.setDepartureHourMin(12);
        f.setDepartureHourMax(18);
        // Hours from 12 up to but not including 18: b at 12:00 and c at 17:59 stay, d at 18:00 and
        // a at 06:30 go.
        assertEquals(Arrays.asList(b, c), f.filterBuses(buses, null));
        f = filter();
        // With Wakad removed, a's "swargate" still matches Swargate regardless of case, b and c
        // go, and d stays with no points.
        f.getSelectedBoardingPoints().remove("Wakad");
        assertTrue(f.hasActiveFilters());
        assertEquals(Arrays.asList(a, d), f.filterBuses(buses, null));
    }

    /** BusSorter: a duration counts its offset's whole days, so 16:00-20:00 a day later is the longest. */
    @Test
    public void durationSortCountsWholeDays() {
        BusListItem days = bus(2600, "1600");
        // 240 minutes plus one whole day from the offset counts as 240 + 1440 = 1680, longer than
        // the 510 of the other bus.
        days.setDuration(240);
        days.setOffset(1);
        BusListItem hours = bus(1900, "0800");
        hours.setDuration(510);
        BusSorter sorter = new BusSorter();
        sorter.selectSort("Duration");
        sorter.setDurationSort(true);
        // Ascending duration puts the 510-minute bus first; without the day, 240 would have come
        // first.
        assertEquals(Arrays.asList(hours, days), sorter.sortList(new ArrayList<>(Arrays.asList(days, hours))));
    }

    /**
     * Builds the screen from a request with 2 seats; setup() runs create, start and resume, and
     * the fields keep the request and controller for the test.
     */
    private BusResultActivity open(String origin, String destination, Date date) {
        request = new BusSearchRequest(origin, destination, "2 Seats", date, 0);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), BusResultActivity.class)
                .putExtra("busSearchRQ", request);
        controller = Robolectric.buildActivity(BusResultActivity.class, intent).setup();
        return controller.get();
    }

    /**
     * The search counts as ended once either the sort bar or the no-buses view is visible;
     * waitUntil fails the test after 20 seconds.
     */
    private static BusResultActivity loaded(BusResultActivity a) {
        Host.waitUntil("the search to end", () -> a.findViewById(R.id.sortBusList).getVisibility() == View.VISIBLE
                || a.findViewById(R.id.noBusesFound).getVisibility() == View.VISIBLE);
        return a;
    }

    /**
     * Counts from today's start, so dates match those the screens hold, which are also day starts.
     */
    private static Date day(int plus) {
        return BusUtils.addToDate(BusUtils.getTodayStart(), Calendar.DATE, plus);
    }

    /**
     * A month count, year * 12 + month, so that subtracting two gives the months between them
     * across a year change.
     */
    private static int months(Calendar c) {
        return c.get(Calendar.YEAR) * 12 + c.get(Calendar.MONTH);
    }

    /** The bus rows the list shows, read from their views: times|sellers|fare|types|duration. */
    private static List<String> rows(Activity a) {
        ListView list = a.findViewById(R.id.busResultList);
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            // Ad and footer items are not BusListItems and are left out.
            if (list.getAdapter().getItem(i) instanceof BusListItem) {
                View v = list.getAdapter().getView(i, null, list);
                rows.add(text(v, R.id.row_depart_time) + "|" + text(v, R.id.provider_name) + "|" + text(v, R.id.row_fare_bus)
                        + "|" + text(v, R.id.row_bus_type) + "|" + text(v, R.id.row_duration));
            }
        }
        return rows;
    }

    private static String fares(Activity a) {
        // The fare field reads like "Rs. 450", and substring(4) drops "Rs. ", giving "450"; fares
        // keep list order.
        return rows(a).stream().map(row -> row.split("\\|")[2].substring(4)).collect(Collectors.joining(" "));
    }

    /** The fares shown, in ascending order. */
    private static String shown(Activity a) {
        // Numeric sorting makes the result independent of list order; an empty list gives "".
        return rows(a).stream().map(row -> Integer.valueOf(row.split("\\|")[2].substring(4))).sorted()
                .map(String::valueOf).collect(Collectors.joining(" "));
    }

    /** The providers asked for in each poll of the search token, from the stand-in server's log. */
    private static List<String> polls(String token) throws Exception {
        // Every log line for this token's polls, in log order; the regex keeps the providers value
        // up to the next & or the end, so "providers=5,7&..." gives "5,7".
        return Files.readAllLines(Paths.get("target/bus-api-server.log")).stream()
                .filter(line -> line.contains("/search/poll/" + token + "?providers="))
                .map(line -> line.replaceAll(".*providers=([^&]*).*", "$1")).collect(Collectors.toList());
    }

    private static BusSearchRequest started(Activity a) {
        // Asserts that the next screen is another BusResultActivity and returns the request it was
        // started with.
        Intent next = shadowOf(a).getNextStartedActivity();
        assertEquals(BusResultActivity.class.getName(), next.getComponent().getClassName());
        return (BusSearchRequest) next.getSerializableExtra("busSearchRQ");
    }

    private static DatePickerDialogFragment picker(BusResultActivity a) {
        // The short idle lets the fragment transaction and the dialog run on the main looper
        // before the fragment is looked up by its tag.
        Host.idle(10);
        DatePickerDialogFragment picker = (DatePickerDialogFragment)
                a.getSupportFragmentManager().findFragmentByTag("fragment_edit_name");
        assertTrue(picker.getDialog().isShowing());
        return picker;
    }

    private static void sort(Activity a, int header, int arrow, String fares, int drawable) {
        a.findViewById(header).performClick();
        assertEquals(fares, fares(a));
        ImageView image = a.findViewById(arrow);
        assertEquals(View.VISIBLE, image.getVisibility());
        // Checks which resource the arrow image was created from, the up or the down drawable.
        assertEquals(drawable, shadowOf(image.getDrawable()).getCreatedFromResId());
    }

    /** Taps the action bar's "Filter" item (menu id 1); the drawer opens. */
    private static void openFilters(Activity a) {
        // The idle lets the action bar's menu be laid out before its item view is searched for.
        Host.idle(10);
        find(a.getWindow().getDecorView(), v -> v instanceof ActionMenuItemView
                && ((ActionMenuItemView) v).getItemData().getItemId() == 1).performClick();
        assertTrue(drawerOpen(a));
    }

    /** Opens the drawer and clicks the views; Apply and Clear all close it (openFilters checks it opens again). */
    private static void filter(Activity a, int... ids) {
        openFilters(a);
        click(a, ids);
    }

    private static void click(Activity a, int... ids) {
        for (int id : ids) {
            a.findViewById(id).performClick();
        }
    }

    private static boolean drawerOpen(Activity a) {
        // The SlidingMenu's parent is taken as the DrawerLayout that opens and closes it.
        View menu = find(a.getWindow().getDecorView(), v -> v instanceof SlidingMenu);
        return ((DrawerLayout) menu.getParent()).isDrawerOpen(menu);
    }

    /** Drags a range bar's max (or min) thumb from its end to the middle of the bar. */
    private static void drag(Activity a, int container, boolean maxThumb) {
        // The range bar is the first child of the container with the given id.
        View bar = ((ViewGroup) a.findViewById(container)).getChildAt(0);
        // A max thumb is grabbed at the bar's right end, x = width, and a min thumb at its left
        // end, x = 0.
        float from = maxThumb ? bar.getWidth() : 0;
        // DOWN, MOVE and UP come at event times 0, 10 and 20 ms, ending at half the bar's width.
        bar.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, from, 1, 0));
        bar.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_MOVE, bar.getWidth() / 2f, 1, 0));
        bar.dispatchTouchEvent(MotionEvent.obtain(0, 20, MotionEvent.ACTION_UP, bar.getWidth() / 2f, 1, 0));
    }

    /**
     * Boarding points Swargate and Wakad and operator Deccan, all selected; the selected fare
     * bounds equal the range 300 to 900, so hasActiveFilters() starts false.
     */
    private static BusListFilter filter() {
        BusListFilter f = new BusListFilter();
        Collections.addAll(f.getBoardingPointOptions(), "Swargate", "Wakad");
        f.getOperatorOptions().add("Deccan");
        f.setSelectedBoardingPoints(new TreeSet<>(f.getBoardingPointOptions()));
        f.setSelectedOperators(new TreeSet<>(f.getOperatorOptions()));
        f.setSelectedMinFare(300);
        f.setMinFare(300);
        f.setSelectedMaxFare(900);
        f.setMaxFare(900);
        return f;
    }

    /**
     * Departure parsed as HHmm, operator Deccan so filter() keeps it; each locality becomes one
     * pickup point, and with none the list is empty.
     */
    private static BusListItem bus(int fare, String departs, String... localities) {
        BusListItem bus = new BusListItem();
        bus.setFare(fare);
        bus.setDepartureTime(BusUtils.parseDate("HHmm", departs));
        bus.setBusOperator("Deccan");
        List<PickupPoint> points = new ArrayList<>();
        for (String locality : localities) {
            PickupPoint point = new PickupPoint();
            point.setLocality(locality);
            points.add(point);
        }
        bus.setPickupPoints(points);
        return bus;
    }
}
