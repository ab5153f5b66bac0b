/*
 * Shows the results of a bus search for the BusSearchRequest passed in the intent and lets the
 * user filter, sort and change the travel day. onCreate starts a BusSearchTask and a DistanceTask,
 * and wires a list whose adapter (busAdapter) is wrapped by an ad adapter. groupBuses collapses
 * offers into one row per bus in allBusList, and showSearchResults then builds the filter drawer
 * and shows the rows. Changes in the filter drawer and on the sort headers are held in filterState
 * and sortState. Each Apply click runs applyFilters and then applySort, which rebuild
 * displayedBusList from allBusList and push it through displayBuses. Any change of day edits
 * searchRequest and restarts this activity through searchBuses.
 */
package com.jalrono.bus;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.format.DateUtils;
import android.text.format.Time;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.jalrono.analytics.AnalyticsTracker;
import com.jalrono.bus.db.BusDbManager;
import com.jalrono.bus.filter.BusListFilter;
import com.jalrono.bus.helper.BusUtils;
import com.jalrono.bus.helper.NativeAdRenderer2;
import com.jalrono.bus.model.BusListItem;
import com.jalrono.bus.model.BusSearchRequest;
import com.jalrono.bus.model.PickupPoint;
import com.jalrono.bus.search2.BusSearchTask;
import com.jalrono.bus.sort.BusSorter;
import com.jalrono.bus.sort.SortChangeListener;
import com.jalrono.bus.ui.BusListAdapter;
import com.jalrono.bus.ui.widget.DatePickerDialogFragment;
import com.jalrono.lib.components.activity.BaseAppCompatActivity;
import com.jalrono.lib.components.promotion.ads.BannerAdFragment;
import com.jalrono.lib.components.promotion.ads.CrossSellAdLoader;
import com.jalrono.lib.components.promotion.ads.a.Offer;
import com.jalrono.lib.components.promotion.ads.b.PromotionLoader;
import com.jalrono.lib.utils.NetworkUtils;
import com.jalrono.lib.utils.RemoteConstants;
import com.jalrono.lib.utils.Typefaces;
import com.jeremyfeinstein.slidingmenu.lib.SlidingMenu;
import com.mopub.nativeads.MoPubAdAdapter;
import com.mopub.nativeads.NativeAdRenderer;
import com.mopub.nativeads.StaticNativeAd;
import com.mopub.nativeads.ViewBinder;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.TreeSet;

public class BusResultActivity extends BaseAppCompatActivity implements DatePickerDialogFragment.OnDateSelectedListener {

    /**
     * Started once in onCreate with this activity as its argument; the field is only assigned
     * here.
     */
    private BusSearchTask fetchTask;
    /**
     * The adapter actually set on the list view; it wraps busAdapter, so list positions in the
     * click handler count ad rows as well as bus rows.
     */
    private MoPubAdAdapter adAdapter;
    public boolean dataLoaded = false;

    /**
     * The activity itself, kept so that displayBuses can call runOnUiThread through a cast.
     */
    private final Context context = this;
    /**
     * Read from the "busSearchRQ" extra; the date controls change its leave date in place before
     * it is handed to the next instance of this activity.
     */
    private BusSearchRequest searchRequest;
    private ListView busListView;

    /**
     * Replaced with a new instance each time resetPriceFilter runs.
     */
    private RangeSeekBar<Integer> priceRangeSeekBar;
    private ViewGroup priceRangeContainer;
    private TextView minPriceText;
    private TextView maxPriceText;

    private TextView minTimeText;
    private TextView maxTimeText;
    private ViewGroup timeRangeContainer;
    /**
     * Covers whole departure hours from 0 to 24 and is rebuilt by resetTimeFilter.
     */
    private RangeSeekBar<Integer> timeRangeSeekBar;

    private TextView sleeperFilterText;
    private TextView volvoFilterText;
    private TextView acFilterText;
    private View trainButtonFooter;

    private LinearLayout boardingPointsLayout;
    private LinearLayout operatorsLayout;
    /**
     * Holds one entry per bus (its cheapest offer) after groupBuses, and is the source that every
     * filter pass starts from.
     */
    private ArrayList<BusListItem> allBusList = new ArrayList<BusListItem>();
    /**
     * The list currently on screen after filtering and sorting; displayBuses replaces it with a
     * fresh copy each time it runs.
     */
    public ArrayList<BusListItem> displayedBusList = new ArrayList<BusListItem>();
    private BusListAdapter busAdapter;
    private SlidingMenu filterMenu;
    /**
     * These three fields are written only by onDateSelected, from the picked date, before it is
     * turned back into a leave date.
     */
    private int selectedDay;
    private int selectedMonth;
    private int selectedYear;

    /**
     * Set in onDestroy; volatile so that a read on another thread sees the write made on the main
     * thread.
     */
    public volatile boolean destroyed = false;
    /**
     * Holds the filter options, the user's selections and the fare and hour ranges that
     * applyFilters passes to filterBuses.
     */
    private BusListFilter filterState = new BusListFilter();

    SortChangeListener sortHelper = new SortChangeListener(this);
    /**
     * Holds the active sort column and its direction, where -1 and 1 are the two values the sort
     * handlers switch between.
     */
    public BusSorter sortState = new BusSorter();
    /**
     * Weekday constants passed to the date picker under SELECTABLE_KEY.
     */
    private static ArrayList<Integer> weekDays = new ArrayList<Integer>();

    private TextView selectedDateText;

    static {
        // Filled once when the class loads, with all seven Calendar weekday constants.
        weekDays.add(Calendar.SUNDAY);
        weekDays.add(Calendar.MONDAY);
        weekDays.add(Calendar.TUESDAY);
        weekDays.add(Calendar.WEDNESDAY);
        weekDays.add(Calendar.THURSDAY);
        weekDays.add(Calendar.FRIDAY);
        weekDays.add(Calendar.SATURDAY);
    }

    /**
     * Used as the category for the analytics events this screen sends.
     */
    public static final String tag = BusResultActivity.class.getSimpleName();
    /**
     * False until showSearchResults runs; onPrepareOptionsMenu uses it to show either the progress
     * item or the filter item, and displayBuses uses it to decide whether an empty list gets the
     * no-buses message.
     */
    private boolean searchComplete = false;

    /**
     * Maps each unique bus id to its distinct offers; the detail screen receives the whole group
     * for the row that was tapped.
     */
    private HashMap<String, ArrayList<BusListItem>> busGroups = new HashMap<String, ArrayList<BusListItem>>();

    /**
     * An offer is dropped when its group already has one with the same provider id and fare.
     * Example: offers A (bus X, provider 1, fare 500), B (X, provider 2, 450) and C (X, provider
     * 1, 500) give group X = [A, B], with C discarded. Sorting the group gives [B, A], so B
     * becomes the row and carries 2 providers. busGroups is not cleared here, so a later call adds
     * to the groups already built. The output follows HashMap key order, not fare order.
     */
    public void groupBuses(ArrayList<BusListItem> busItems) {

        for (BusListItem item : busItems) {
            // Scans only this bus's group, so the duplicate check is linear in the number of
            // offers for one bus.
            if (busGroups.containsKey(item.getUniqueBusId())) {
                ArrayList<BusListItem> bus = busGroups.get(item.getUniqueBusId());
                boolean added = false;
                for (int i = 0; i < bus.size(); i++) {
                    if (bus.get(i).getProviderId() == item.getProviderId() && bus.get(i).getFare() == item.getFare()) {
                        added = true;
                        break;
                    }
                }
                if (!added)
                    bus.add(item);
            } else {
                ArrayList<BusListItem> bl = new ArrayList<BusListItem>();
                bl.add(item);
                busGroups.put(item.getUniqueBusId(), bl);
            }
        }

        // Collects the head of every group once the groups are complete.
        ArrayList<BusListItem> grouped_bus = new ArrayList<BusListItem>();

        // one entry per bus: the cheapest offer, carrying the number of providers
        for (String s : busGroups.keySet()) {
            // Ascending by fare through Float.compare, so index 0 is the cheapest offer for that
            // bus.
            Collections.sort(busGroups.get(s), new Comparator() {

                @Override
                public int compare(Object o1, Object o2) {
                    return Float.compare(((BusListItem) o1).getFare(), ((BusListItem) o2).getFare());
                }

            });

            // The count is the group size, which counts distinct provider-and-fare pairs; a
            // provider listed at two fares counts twice.
            busGroups.get(s).get(0).setNoOfProviders(busGroups.get(s).size());
            grouped_bus.add(busGroups.get(s).get(0));
        }
        // Clears and refills the same list object instead of assigning a new one.
        allBusList.clear();
        allBusList.addAll(grouped_bus);
        // From here displayedBusList is the same object as allBusList, so sorting it in
        // showSearchResults also reorders allBusList.
        displayedBusList = allBusList;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bus_result);

        getSupportActionBar().setHomeButtonEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // The rest of onCreate reads searchRequest directly when building the ad query and the
        // date controls, so this screen expects the extra to be present.
        searchRequest = (BusSearchRequest) getIntent().getSerializableExtra("busSearchRQ");

        if (searchRequest != null) {
            getSupportActionBar().setTitle(searchRequest.getOrigin() + " - " + searchRequest.getDestination());
            // Runs the distance lookup in the background; its result extends the title and the
            // search is saved.
            new DistanceTask().execute(searchRequest);
        }

        // A right-hand drawer laid over the content and inflated from bus_filters; every filter
        // widget is found through filterMenu.findViewById.
        filterMenu = new SlidingMenu(this);
        filterMenu.setMode(SlidingMenu.RIGHT);
        filterMenu.setShadowDrawable(R.drawable.shadowright);
        filterMenu.setShadowWidthRes(R.dimen.shadow_width);
        filterMenu.setFadeDegree(0.35f);
        filterMenu.setBehindOffsetRes(R.dimen.slidingmenu_offset);
        filterMenu.attachToActivity(this, SlidingMenu.SLIDING_CONTENT);
        filterMenu.setMenu(R.layout.bus_filters);
        // The drawer opens only once showSearchResults has set up the filters.
        filterMenu.setSlidingEnabled(false);

        // The filter must come before the sort: applyFilters replaces displayedBusList from
        // allBusList, and applySort then orders that list. In the other order the sort would be
        // overwritten.
        filterMenu.findViewById(R.id.filter_apply).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                applyFilters();
                applySort();
                filterMenu.toggle();
            }
        });
        filterMenu.findViewById(R.id.clear_all).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Resets both the widgets and filterState before the now-unfiltered list is
                // rebuilt. The reset methods use views that setupFilters assigns, so this needs
                // results to have been shown first, which the locked drawer ensures.
                clearAllFilters();
                applyFilters();
                applySort();
                filterMenu.toggle();
            }
        });

        // The task gets this activity, through which the results come back.
        fetchTask = new BusSearchTask(this);
        fetchTask.execute(searchRequest);

        // Keeps the progress item visible in the action bar until results arrive.
        searchComplete = false;

        busListView = (ListView) findViewById(R.id.busResultList);
        // The adapter starts out backed by the list displayedBusList refers to at this point;
        // later updates go through clear and add in displayBuses, not through a new adapter.
        busAdapter = new BusListAdapter(this, R.layout.bus_list_row, displayedBusList);

        // The promotion query carries the route and the leave date of this search, with null for
        // its fifth argument.
        PromotionLoader.SearchQuery sQuery = new PromotionLoader.SearchQuery(PromotionLoader.OfferType.BLABLA, "BN",
                searchRequest.getOrigin(), searchRequest.getDestination(), null,
                searchRequest.getLeaveDate());

        CrossSellAdLoader loader = new CrossSellAdLoader(this);
        // The ViewBinder maps the fields of the native ad to views in row_native_feed_ad, and the
        // renderer fills the offer-specific fields.
        adAdapter = loader.createAdapter(busAdapter,
                new ViewBinder.Builder(R.layout.row_native_feed_ad)
                        .mainImageId(R.id.iv_background)
                        .iconImageId(R.id.iv_icon)
                        .titleId(R.id.tv_title)
                        .textId(R.id.tv_text)
                        .callToActionId(R.id.tv_cta)
                        .build(),
                new CrossSellAdLoader.CrossSellAdRenderer() {

                    @Override
                    public void onPreAdRender(NativeAdRenderer.AdCategory adCategory, StaticNativeAd nativeAd, View adView) {

                    }

                    @Override
                    public void bindCustomView(StaticNativeAd nativeAd,
                                               Offer offer, View adView) {
                        // Custom offer fields are filled in by NativeAdRenderer2, using the
                        // application context.
                        NativeAdRenderer2.renderCustomFields(getApplicationContext(), nativeAd, offer, adView);
                    }

                    @Override
                    public String ctaUrlFor(Offer offer) {
                        // The call-to-action link for an offer is resolved by NativeAdRenderer2.
                        return NativeAdRenderer2.resolveAdUrl(getApplicationContext(), offer);
                    }
                });
        // The ad unit id comes from remote configuration, with an empty default.
        loader.loadAds(RemoteConstants.getString("ads_BusResultActivity_NATIVE", ""), sQuery);

        // Inflated without a parent and added as a non-selectable footer before setAdapter, which
        // older Android versions require for footer views.
        trainButtonFooter = getLayoutInflater().inflate(R.layout.train_button, null);
        busListView.addFooterView(trainButtonFooter, null, false);
        busListView.setAdapter(adAdapter);
        busListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @SuppressWarnings("unchecked")
            public void onItemClick(AdapterView<?> adapter, View v, int pos, long id) {

                AnalyticsTracker.getInstance().trackEvent(BusResultActivity.this, tag, "click_on_bus_list_item");

                // Positions come from the ad adapter, so an ad row returns a non-bus object and
                // the click is ignored.
                Object item = adAdapter.getItem(pos);
                if (!(item instanceof BusListItem)) {
                    return;
                }
                BusListItem busItem = (BusListItem) item;

                // The group is copied into a new ArrayList, which is what gets put as the
                // serializable extra, so the detail screen receives every offer for the bus and
                // not only the cheapest.
                if (busItem != null && busGroups.get(busItem.getUniqueBusId()).size() > 0) {
                    ArrayList<BusListItem> bus_detail_list = new ArrayList<BusListItem>();
                    for (BusListItem b : busGroups.get(busItem.getUniqueBusId())) {
                        bus_detail_list.add(b);
                    }

                    Intent intent_detail = new Intent(BusResultActivity.this, BusDetailActivity.class);
                    intent_detail.putExtra("busDetailItemList", bus_detail_list);
                    intent_detail.putExtra("busSearchRQ", searchRequest);
                    startActivity(intent_detail);
                }
            }
        });

        selectedDateText = (TextView) findViewById(R.id.selected_date);
        selectedDateText.setTypeface(Typefaces.getSemiBold());
        selectedDateText.setLongClickable(false);

        ImageButton prev = (ImageButton) findViewById(R.id.busPrevDay);
        ImageButton next = (ImageButton) findViewById(R.id.busNextDay);


        // Each date is packed into one integer as year*10000 + month*100 + day. Month (0 to 11)
        // and day (up to 31) both stay below 100, so integer order matches calendar order.
        // Example: month 4 day 9 gives ...0409, which is above month 3 day 30 at ...0330.
        Time leaveTime = new Time();
        leaveTime.set(searchRequest.getLeaveDate().getTime());

        Time maxTime = new Time();
        maxTime.set(getMaxBookingDate().getTime());

        // Hides "next" when the leave date is on or after the last bookable day.
        if (leaveTime.year * 10000 + leaveTime.month * 100 + leaveTime.monthDay >=
                maxTime.year * 10000 + maxTime.month * 100 + maxTime.monthDay)
            next.setVisibility(View.INVISIBLE);

        // Hides "previous" when the leave date is today or already in the past.
        if (DateUtils.isToday(searchRequest.getLeaveDate().getTime()) ||
                searchRequest.getLeaveDate().before(BusUtils.getTodayStart())) {
            prev.setVisibility(View.INVISIBLE);
        }
        selectedDateText.setText(BusUtils.formatDate(searchRequest.getLeaveDate(), "E dd MMM"));
        setupDatePicker();

        // Places a banner ad in fl_ad_container.
        BannerAdFragment.show(getSupportFragmentManager(), R.id.fl_ad_container,
                BannerAdFragment.BannerSize.BANNER);
    }

    /**
     * Does not search in place. When the device is online and the request has an origin, a
     * destination, a leave date and adults, a new instance of this activity is started with the
     * request and this one finishes. If validation fails, nothing happens, although callers have
     * already changed the date text.
     */
    public void searchBuses() {
        AnalyticsTracker.getInstance().trackEvent(BusResultActivity.this, tag, "click_on_search_buses");

        if (NetworkUtils.isConnected(this)) {
            if (searchRequest != null) {
                boolean valid = BusUtils.isNotEmpty(searchRequest.getOrigin()) && BusUtils.isNotEmpty(searchRequest.getDestination())
                        && searchRequest.getLeaveDate() != null && BusUtils.isNotEmpty(searchRequest.getAdults());

                if (valid) {
                    Intent intent = new Intent(this, BusResultActivity.class);
                    intent.putExtra("busSearchRQ",
                            searchRequest);
                    startActivity(intent);
                    finish();
                }
            }

        } else {
            BusUtils.showNoInternetToast(this);
        }
    }

    /**
     * Opens the picker when the finger lifts. Down and move events return false, so they are not
     * consumed; every other action returns true.
     */
    private void setupDatePicker() {
        selectedDateText.setOnTouchListener(new View.OnTouchListener() {

            public boolean onTouch(View v, MotionEvent event) {

                boolean result = false;

                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                    case MotionEvent.ACTION_MOVE:
                        break;

                    case MotionEvent.ACTION_UP:
                        DatePickerDialogFragment nameDialog = new DatePickerDialogFragment();

                        Bundle bundle = new Bundle();

                        Calendar cal = Calendar.getInstance();
                        // Passing through Calendar gives the picker a separate Date for the
                        // current leave date.
                        cal.setTime(searchRequest.getLeaveDate());

                        bundle.putSerializable(DatePickerDialogFragment.DATE_SELECTED_KEY, cal.getTime());
                        bundle.putIntegerArrayList(DatePickerDialogFragment.SELECTABLE_KEY, weekDays);

                        nameDialog.setArguments(bundle);
                        nameDialog.show(BusResultActivity.this
                                .getSupportFragmentManager(), "fragment_edit_name");

                        result = true;
                        break;
                    default:
                        result = true;
                        break;
                }
                return result;
            }
        });
    }

    /**
     * Marks the search as finished and chooses between the results layout and the empty layout
     * based on allBusList. The view changes run through runOnUiThread, and the menu is refreshed
     * at the end so the progress item gives way to the filter item.
     */
    public void showSearchResults() {
        searchComplete = true;
        final LinearLayout noBusesLayout = (LinearLayout) findViewById(R.id.noBusesFound);
        final LinearLayout sortBusLayout = (LinearLayout) findViewById(R.id.sortBusList);

        if (allBusList.size() > 0) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // setupFilters has to run before the drawer is unlocked, because the clear and
                    // reset handlers use views and selections it assigns.
                    setupFilters();

                    sortBusLayout.setVisibility(View.VISIBLE);
                    findViewById(R.id.ll_progress_bar).setVisibility(View.GONE);
                    noBusesLayout.setVisibility(View.GONE);
                    trainButtonFooter.setVisibility(View.VISIBLE);
                    filterMenu.setEnabled(true);
                    filterMenu.setSlidingEnabled(true);

                    // Uses BusListItem's natural ordering as the initial order of the rows.
                    Collections.sort(displayedBusList);
                    displayBuses(displayedBusList);
                }
            });
        } else {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // With no results the drawer stays locked and only the no-buses message and
                    // the trains button are shown.
                    filterMenu.setSlidingEnabled(false);

                    noBusesLayout.setVisibility(View.VISIBLE);
                    findViewById(R.id.ll_progress_bar).setVisibility(View.GONE);
                    trainButtonFooter.setVisibility(View.GONE);
                    sortBusLayout.setVisibility(View.GONE);

                    findViewById(R.id.show_trains).setVisibility(View.VISIBLE);
                }
            });
        }

        invalidateOptionsMenu();
    }

    /**
     * Collects the operator and boarding-point options from all buses and builds one checked row
     * for each. It also finds the fare bounds and sets up the type chips, range bars and all/none
     * buttons. Example for fares 450, 300 and 700: maxFare goes 450, 450, 700. minFare starts at
     * 0, which counts as unset, so it takes 450, then drops to 300 and stays there.
     */
    private void setupFilters() {
        float maxFare = 0f;
        float minFare = 0f;
        for (BusListItem bus_item : allBusList) {
            filterState.getOperatorOptions().add(bus_item.getBusOperator());
            if (bus_item.getPickupPoints() != null) {
                for (PickupPoint pu : bus_item.getPickupPoints())
                    filterState.getBoardingPointOptions().add(BusUtils.capitalizeWords(pu.getLocality(), " "));
            }
            maxFare = maxFare < bus_item.getFare() ? bus_item.getFare() : maxFare;
            minFare = minFare == 0 ? bus_item.getFare() : minFare;
            minFare = minFare > bus_item.getFare() ? bus_item.getFare() : minFare;
        }

        minPriceText = (TextView) filterMenu.findViewById(R.id.minPriceFilterTxt);
        maxPriceText = (TextView) filterMenu.findViewById(R.id.maxPriceFilterTxt);
        // The int cast truncates, so a fare of 449.9 is shown as Rs. 449.
        minPriceText.setText("Rs. " + (int) minFare);
        maxPriceText.setText("Rs. " + (int) maxFare);

        // The setSelected* pair keeps the data bounds and the plain pair keeps the current range.
        // The seek bar listener writes the plain pair, and resetPriceFilter restores it from the
        // setSelected* pair.
        filterState.setSelectedMaxFare((int) maxFare);
        filterState.setMaxFare((int) maxFare);
        filterState.setSelectedMinFare((int) minFare);
        filterState.setMinFare((int) minFare);

        LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        boardingPointsLayout = (LinearLayout) filterMenu.findViewById(R.id.busBoardingPoints);
        operatorsLayout = (LinearLayout) filterMenu.findViewById(R.id.busOperators);

        // Every row starts checked, matching the selection sets filled at the end of this method.
        for (String pickUPName : filterState.getBoardingPointOptions()) {
            View boardingpoint_row = inflater.inflate(R.layout.boarding_point_filter_row, null);
            ((TextView) boardingpoint_row.findViewById(R.id.checkableItemText)).setText(pickUPName);
            ((CheckableLinearLayout) boardingpoint_row).setChecked(true);
            boardingpoint_row.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Syncs the selection set with the checked state the row reports when the
                    // click arrives; the contains checks keep add and remove from acting twice.
                    CheckableLinearLayout checkableParent = (CheckableLinearLayout) view;
                    TextView text = (TextView) view.findViewById(R.id.checkableItemText);
                    String name = (String) text.getText();
                    if (!checkableParent.isChecked()) {
                        if (filterState.getSelectedBoardingPoints().contains(name))
                            filterState.getSelectedBoardingPoints().remove(name);
                    } else {
                        if (!filterState.getSelectedBoardingPoints().contains(name))
                            filterState.getSelectedBoardingPoints().add(name);
                    }

                }
            });

            boardingPointsLayout.addView(boardingpoint_row);
        }

        for (String operator_name : filterState.getOperatorOptions()) {
            View operator_row = inflater.inflate(R.layout.operator_filter_row, null);
            ((TextView) operator_row.findViewById(R.id.checkableItemText)).setText(operator_name);
            ((CheckableLinearLayout) operator_row).setChecked(true);
            operator_row.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    CheckableLinearLayout checkableParent = (CheckableLinearLayout) view;
                    TextView text = (TextView) view.findViewById(R.id.checkableItemText);
                    String name = text.getText().toString();
                    if (!checkableParent.isChecked()) {
                        if (filterState.getSelectedOperators().contains(name))
                            filterState.getSelectedOperators().remove(name);
                    } else {
                        if (!filterState.getSelectedOperators().contains(name))
                            filterState.getSelectedOperators().add(name);
                    }

                }
            });

            operatorsLayout.addView(operator_row);
        }

        // TreeSet copies give a sorted selection that is independent of the options, so unchecking
        // a row never removes an option.
        filterState.setSelectedBoardingPoints(new TreeSet<String>(filterState.getBoardingPointOptions()));
        filterState.setSelectedOperators(new TreeSet<String>(filterState.getOperatorOptions()));

        // setupBusTypeFilters builds the price bar from the fare bounds set above, so it has to
        // run after them.
        setupBusTypeFilters();
        setupBoardingPointButtons();
        setupOperatorButtons();
    }

    /**
     * "All" checks every boarding-point row and resets the selection to every option. "None"
     * unchecks them all and clears the selection. Each button highlights itself and dims the
     * other.
     */
    private void setupBoardingPointButtons() {

        final Button all = (Button) filterMenu.findViewById(R.id.boarding_points_all);
        final Button none = (Button) filterMenu.findViewById(R.id.boarding_points_none);

        all.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                int view_count = boardingPointsLayout.getChildCount();

                for (int i = 0; i < view_count; i++) {
                    CheckableLinearLayout v_i = (CheckableLinearLayout) boardingPointsLayout.getChildAt(i);
                    if (!v_i.isChecked())
                        v_i.toggle();
                }

                filterState.setSelectedBoardingPoints(new TreeSet<String>(filterState.getBoardingPointOptions()));

                all.setBackgroundColor(getResources().getColor(R.color.btn_container_background));
                none.setBackgroundColor(getResources().getColor(R.color.btn_background));
            }
        });
        none.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                int view_count = boardingPointsLayout.getChildCount();

                for (int i = 0; i < view_count; i++) {
                    CheckableLinearLayout v_i = (CheckableLinearLayout) boardingPointsLayout.getChildAt(i);
                    if (v_i.isChecked())
                        v_i.toggle();
                }

                filterState.getSelectedBoardingPoints().clear();

                none.setBackgroundColor(getResources().getColor(R.color.btn_container_background));
                all.setBackgroundColor(getResources().getColor(R.color.btn_background));
            }
        });
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Item 1 opens the filter drawer. Item 2 is a disabled progress spinner shown as an action
        // view while the search is running.
        menu.add(Menu.NONE, 1, 1, "Filter").setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
        menu.add(Menu.NONE, 2, 2, "Progress").setActionView(R.layout.indeterminate_progressbar_small).setEnabled(false).setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {

        // The filter item needs a finished search with at least one bus, and its icon switches to
        // the selected version while any filter is active.
        menu.findItem(1).setVisible(searchComplete && filterMenu != null && allBusList.size() > 0)
                .setIcon(filterState != null && filterState.hasActiveFilters() ? R.drawable.filterselected : R.drawable.filter);

        menu.findItem(2).setVisible(!searchComplete);

        return super.onPrepareOptionsMenu(menu);
    }

    /**
     * Same all/none behaviour as the boarding-point buttons, applied to the operator rows and the
     * operator selection.
     */
    private void setupOperatorButtons() {

        final Button all = (Button) filterMenu.findViewById(R.id.operators_all);
        final Button none = (Button) filterMenu.findViewById(R.id.operators_none);

        all.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                int view_count = operatorsLayout.getChildCount();

                for (int i = 0; i < view_count; i++) {
                    CheckableLinearLayout v_i = (CheckableLinearLayout) operatorsLayout.getChildAt(i);
                    if (!v_i.isChecked())
                        v_i.toggle();
                }

                filterState.setSelectedOperators(new TreeSet<String>(filterState.getOperatorOptions()));

                all.setBackgroundColor(getResources().getColor(R.color.btn_container_background));
                none.setBackgroundColor(getResources().getColor(R.color.btn_background));
            }
        });
        none.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                int view_count = operatorsLayout.getChildCount();

                for (int i = 0; i < view_count; i++) {
                    CheckableLinearLayout v_i = (CheckableLinearLayout) operatorsLayout.getChildAt(i);
                    if (v_i.isChecked())
                        v_i.toggle();
                }

                filterState.getSelectedOperators().clear();

                all.setBackgroundColor(getResources().getColor(R.color.btn_background));
                none.setBackgroundColor(getResources().getColor(R.color.btn_container_background));
            }
        });
    }

    /**
     * The containers and time labels are looked up before setupRangeSeekBars, which adds the bars
     * to those containers and whose listeners write to the labels.
     */
    private void setupBusTypeFilters() {

        priceRangeContainer = (ViewGroup) filterMenu.findViewById(R.id.price_range_seek_bar);

        minTimeText = (TextView) filterMenu.findViewById(R.id.minTimeFilterTxt);
        maxTimeText = (TextView) filterMenu.findViewById(R.id.maxTimeFilterTxt);

        timeRangeContainer = (ViewGroup) filterMenu.findViewById(R.id.time_range_seek_bar);

        setupRangeSeekBars();

        sleeperFilterText = (TextView) filterMenu.findViewById(R.id.sleeper_click);
        sleeperFilterText.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Each chip flips its flag in filterState and shows the state by colour: white
                // with the type colour when off, the button colour with white text when on.
                if (filterState.getSleeperOnly()) {
                    sleeperFilterText.setBackgroundColor(getResources().getColor(R.color.white));
                    sleeperFilterText.setTextColor(getResources().getColor(R.color.bus_type_color));
                    filterState.setSleeperOnly(false);
                } else {
                    sleeperFilterText.setBackgroundColor(getResources().getColor(R.color.btn_color));
                    sleeperFilterText.setTextColor(getResources().getColor(R.color.white));
                    filterState.setSleeperOnly(true);
                }
            }
        });

        volvoFilterText = (TextView) filterMenu.findViewById(R.id.volvo_click);
        volvoFilterText.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (filterState.getVolvoOnly()) {
                    volvoFilterText.setBackgroundColor(getResources().getColor(R.color.white));
                    volvoFilterText.setTextColor(getResources().getColor(R.color.bus_type_color));
                    filterState.setVolvoOnly(false);
                } else {
                    volvoFilterText.setBackgroundColor(getResources().getColor(R.color.btn_color));
                    volvoFilterText.setTextColor(getResources().getColor(R.color.white));
                    filterState.setVolvoOnly(true);
                }
            }
        });

        acFilterText = (TextView) filterMenu.findViewById(R.id.ac_click);
        acFilterText.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (filterState.getAcOnly()) {
                    acFilterText.setBackgroundColor(getResources().getColor(R.color.white));
                    acFilterText.setTextColor(getResources().getColor(R.color.bus_type_color));
                    filterState.setAcOnly(false);
                } else {
                    acFilterText.setBackgroundColor(getResources().getColor(R.color.btn_color));
                    acFilterText.setTextColor(getResources().getColor(R.color.white));
                    filterState.setAcOnly(true);
                }
            }
        });
    }

    private void setupRangeSeekBars() {
        setupPriceRangeSeekBar();
        setupTimeRangeSeekBar();
    }

    private void setupTimeRangeSeekBar() {

        // The listener stores whole hours as the departure range and labels them "H:00"; with
        // notifyWhileDragging set, this happens during the drag and not only on release.
        timeRangeSeekBar = new RangeSeekBar<Integer>(0, 24, this);
        timeRangeSeekBar.setOnRangeSeekBarChangeListener(new RangeSeekBar.OnRangeSeekBarChangeListener<Integer>() {
            @Override
            public void onRangeSeekBarValuesChanged(RangeSeekBar<?> bar, Integer minValue, Integer maxValue) {
                filterState.setDepartureHourMin(minValue);
                filterState.setDepartureHourMax(maxValue);
                minTimeText.setText(minValue + ":00");
                maxTimeText.setText(maxValue + ":00");

            }
        });
        timeRangeSeekBar.setNotifyWhileDragging(true);
        timeRangeContainer.addView(timeRangeSeekBar);
    }

    private void setupPriceRangeSeekBar() {
        // The bar spans the fare bounds of the current results; moving it changes only the current
        // range, not the bounds.
        priceRangeSeekBar = new RangeSeekBar<Integer>(filterState.getSelectedMinFare(), filterState.getSelectedMaxFare(), this);
        priceRangeSeekBar.setOnRangeSeekBarChangeListener(new RangeSeekBar.OnRangeSeekBarChangeListener<Integer>() {
            @Override
            public void onRangeSeekBarValuesChanged(RangeSeekBar<?> bar, Integer minValue, Integer maxValue) {
                filterState.setMinFare(minValue);
                filterState.setMaxFare(maxValue);
                minPriceText.setText("Rs. " + minValue);
                maxPriceText.setText("Rs. " + maxValue);
            }
        });
        priceRangeSeekBar.setNotifyWhileDragging(true);
        // The bar is attached only when its container was found in the drawer.
        if (priceRangeContainer != null)
            priceRangeContainer.addView(priceRangeSeekBar);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Set after the superclass call and never reset.
        destroyed = true;
    }

    /**
     * Hides the arrows of the two columns that were not tapped, so at most the tapped column's
     * arrow stays visible.
     */
    private void resetSortArrows(int clickedID) {
        if (R.id.busSortPriceArrow != clickedID) {
            ((ImageView) findViewById(R.id.busSortPriceArrow)).setVisibility(View.GONE);
        }
        if (R.id.busSortDepartureArrow != clickedID)
            ((ImageView) findViewById(R.id.busSortDepartureArrow)).setVisibility(View.GONE);
        if (R.id.busSortDurationArrow != clickedID) {
            ((ImageView) findViewById(R.id.busSortDurationArrow)).setVisibility(View.GONE);
        }
    }

    /**
     * Called from the layout with the tapped view. After selectSort, an arrow can only be visible
     * if this column was already active, because resetSortArrows hides the others. A repeat tap
     * therefore flips the direction and shows the train footer, while a first tap shows the arrow
     * and hides the footer.
     */
    public void sortPrice(View view) {
        sortState.selectSort("Price");
        resetSortArrows(R.id.busSortPriceArrow);
        ImageView arrow = (ImageView) findViewById(R.id.busSortPriceArrow);

        // A second tap on the active column flips the direction between -1 and 1 and swaps the
        // arrow image. A tap on a new column reveals its arrow and starts at direction -1.
        if (sortState.isPriceSort() && arrow.getVisibility() == View.VISIBLE) {
            trainButtonFooter.setVisibility(View.VISIBLE);
            if (sortState.getSortDirection() == -1) {
                arrow.setImageResource(R.drawable.down);
                sortState.setSortDirection(1);
            } else {
                arrow.setImageResource(R.drawable.up);
                sortState.setSortDirection(-1);
            }
        } else {
            trainButtonFooter.setVisibility(View.GONE);
            arrow.setVisibility(View.VISIBLE);
            arrow.setImageResource(R.drawable.up);
            sortState.setSortDirection(-1);
        }
        sortState.setPriceSort(true);

        applySort();
    }

    /**
     * Same tap logic as sortPrice, applied to the departure column and its arrow.
     */
    public void sortDeparture(View view) {
        sortState.selectSort("Departure");
        resetSortArrows(R.id.busSortDepartureArrow);

        ImageView arrow = (ImageView) findViewById(R.id.busSortDepartureArrow);

        if (sortState.isDepartureSort() && arrow.getVisibility() == View.VISIBLE) {
            trainButtonFooter.setVisibility(View.VISIBLE);
            if (sortState.getSortDirection() == -1) {
                arrow.setImageResource(R.drawable.down);
                sortState.setSortDirection(1);
            } else {
                arrow.setImageResource(R.drawable.up);
                sortState.setSortDirection(-1);
            }
        } else {
            trainButtonFooter.setVisibility(View.GONE);
            arrow.setVisibility(View.VISIBLE);
            arrow.setImageResource(R.drawable.up);
            sortState.setSortDirection(-1);
        }
        sortState.setDepartureSort(true);
        applySort();
    }

    /**
     * Same tap logic as sortPrice, applied to the duration column and its arrow.
     */
    public void sortDuration(View view) {
        sortState.selectSort("Duration");
        resetSortArrows(R.id.busSortDurationArrow);

        ImageView arrow = (ImageView) findViewById(R.id.busSortDurationArrow);
        if (sortState.isDurationSort() && arrow.getVisibility() == View.VISIBLE) {
            trainButtonFooter.setVisibility(View.VISIBLE);
            if (sortState.getSortDirection() == -1) {
                arrow.setImageResource(R.drawable.down);
                sortState.setSortDirection(1);
            } else {
                arrow.setImageResource(R.drawable.up);
                sortState.setSortDirection(-1);
            }
        } else {
            trainButtonFooter.setVisibility(View.GONE);
            arrow.setVisibility(View.VISIBLE);
            arrow.setImageResource(R.drawable.up);
            sortState.setSortDirection(-1);
        }
        sortState.setDurationSort(true);
        applySort();
    }

    /**
     * Starts again from allBusList every time, filtering only while a filter is active, so turning
     * filters off brings back the full list. It first hides the empty message and then shows it
     * again if the result is null or empty; in either case the result becomes displayedBusList and
     * is drawn.
     */
    public void applyFilters() {
        ArrayList<BusListItem> result_list;
        if (filterState.hasActiveFilters()) {
            // The search request is passed along with the list, for use by the filter logic.
            result_list = filterState.filterBuses(allBusList, searchRequest);
        } else {
            result_list = allBusList;
        }

        invalidateOptionsMenu();
        final LinearLayout noBusesLayout = (LinearLayout) findViewById(R.id.noBusesFound);
        noBusesLayout.setVisibility(View.GONE);
        trainButtonFooter.setVisibility(View.VISIBLE);

        final LinearLayout sortBusLayout = (LinearLayout) findViewById(R.id.sortBusList);
        // An empty result replaces the list with the filter-specific message and hides the sort
        // bar and the train footer.
        if (result_list == null || result_list.size() == 0) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    noBusesLayout.setVisibility(View.VISIBLE);
                    ((TextView) findViewById(R.id.no_busData_textview)).setText(R.string.no_buses_found_on_filter);
                    trainButtonFooter.setVisibility(View.GONE);
                    sortBusLayout.setVisibility(View.GONE);
                }
            });
        } else {
            sortBusLayout.setVisibility(View.VISIBLE);
        }

        displayedBusList = result_list;
        displayBuses(displayedBusList);
    }

    /**
     * Sorts whatever displayedBusList holds now, so it follows the current filter result, and
     * moves back to the top only when there are rows.
     */
    public void applySort() {
        displayedBusList = sortState.sortList(displayedBusList);
        displayBuses(displayedBusList);

        if (displayedBusList.size() > 0)
            busListView.scrollTo(0, 0);
    }

    /**
     * Replaces the adapter contents with a copy of buses and marks the list changed. When the
     * search is complete and the list is empty, it shows the filter message instead. The progress
     * bar is hidden only when there are rows.
     */
    public void displayBuses(final ArrayList<BusListItem> buses) {
        if (buses != null && buses.size() > 0) {
            findViewById(R.id.ll_progress_bar).setVisibility(View.GONE);
        }

        // The copy is taken before the clear, so if buses is the list behind the adapter, clearing
        // it cannot empty the rows that are about to be added.
        final ArrayList<BusListItem> items = new ArrayList<BusListItem>(buses);

        ((Activity) context).runOnUiThread(new Runnable() {

            @Override
            public void run() {
                // On the main thread, runOnUiThread runs the action at once, so this clear comes
                // before the adds below.
                busAdapter.clear();
            }
        });


        // displayedBusList now refers to the copy, which is a separate object from the caller's
        // list.
        displayedBusList = items;

        if (!items.isEmpty()) {
            for (int i = 0; i < items.size(); i++) {
                busAdapter.add(items.get(i));
            }
        }


        ((Activity) context).runOnUiThread(new Runnable() {

            @Override
            public void run() {
                busAdapter.notifyDataSetChanged();
            }
        });

        trainButtonFooter.setVisibility(View.VISIBLE);

        // Requiring searchComplete keeps the message from appearing while results are still
        // loading.
        if ((buses == null || buses.size() <= 0) && searchComplete) {
            ((Activity) context).runOnUiThread(new Runnable() {

                @Override
                public void run() {
                    final LinearLayout noBusesLayout = (LinearLayout) findViewById(R.id.noBusesFound);
                    noBusesLayout.setVisibility(View.GONE);
                    final LinearLayout sortBusLayout = (LinearLayout) findViewById(R.id.sortBusList);

                    noBusesLayout.setVisibility(View.VISIBLE);
                    ((TextView) findViewById(R.id.no_busData_textview)).setText(R.string.no_buses_found_on_filter);
                    trainButtonFooter.setVisibility(View.GONE);

                    sortBusLayout.setVisibility(View.GONE);
                }
            });
        }
    }

    /**
     * Resets every filter group in the drawer, widgets and filterState together, and then
     * refreshes the menu so the filter icon drops its selected look.
     */
    private void clearAllFilters() {
        resetBusTypeFilters();
        resetPriceFilter();
        resetTimeFilter();
        resetBoardingFilters();
        resetOperatorFilters();
        invalidateOptionsMenu();
    }

    /**
     * Only the chips that are on are restored to their off colours, so chips that are already off
     * keep their current look.
     */
    private void resetBusTypeFilters() {
        if (filterState.getAcOnly()) {
            acFilterText.setBackgroundColor(getResources().getColor(R.color.white));
            acFilterText.setTextColor(getResources().getColor(R.color.bus_type_color));
            filterState.setAcOnly(false);
        }
        if (filterState.getVolvoOnly()) {
            volvoFilterText.setBackgroundColor(getResources().getColor(R.color.white));
            volvoFilterText.setTextColor(getResources().getColor(R.color.bus_type_color));
            filterState.setVolvoOnly(false);
        }
        if (filterState.getSleeperOnly()) {
            sleeperFilterText.setBackgroundColor(getResources().getColor(R.color.white));
            sleeperFilterText.setTextColor(getResources().getColor(R.color.bus_type_color));
            filterState.setSleeperOnly(false);
        }

    }

    /**
     * The old bar is removed and a new one is built from the data bounds. The current range and
     * the labels are then set back to those bounds.
     */
    private void resetPriceFilter() {
        if (priceRangeContainer != null) {
            priceRangeContainer.removeAllViews();
        }
        setupPriceRangeSeekBar();
        priceRangeSeekBar.setSelectedMinValue(filterState.getSelectedMinFare());
        priceRangeSeekBar.setSelectedMaxValue(filterState.getSelectedMaxFare());

        filterState.setMinFare(filterState.getSelectedMinFare());
        filterState.setMaxFare(filterState.getSelectedMaxFare());

        minPriceText.setText("Rs. " + filterState.getSelectedMinFare());
        maxPriceText.setText("Rs. " + filterState.getSelectedMaxFare());
    }

    /**
     * Rebuilds the hour bar and restores the full range from 0:00 to 24:00, both on the bar and in
     * filterState.
     */
    private void resetTimeFilter() {
        timeRangeContainer.removeAllViews();
        setupTimeRangeSeekBar();

        timeRangeSeekBar.setSelectedMinValue(0);
        timeRangeSeekBar.setSelectedMaxValue(24);

        filterState.setDepartureHourMin(0);
        filterState.setDepartureHourMax(24);

        minTimeText.setText("0:00");
        maxTimeText.setText("24:00");
    }

    /**
     * Checks every operator row and selects every operator option again, as the "All" button does.
     */
    private void resetOperatorFilters() {
        int view_count = operatorsLayout.getChildCount();

        for (int i = 0; i < view_count; i++) {
            CheckableLinearLayout v_i = (CheckableLinearLayout) operatorsLayout.getChildAt(i);
            if (!v_i.isChecked()) v_i.toggle();
        }

        filterState.setSelectedOperators(new TreeSet<String>(filterState.getOperatorOptions()));
    }

    /**
     * Checks every boarding-point row and selects every boarding-point option again, as the "All"
     * button does.
     */
    private void resetBoardingFilters() {
        int view_count = boardingPointsLayout.getChildCount();

        for (int i = 0; i < view_count; i++) {
            CheckableLinearLayout v_i = (CheckableLinearLayout) boardingPointsLayout.getChildAt(i);
            if (!v_i.isChecked()) v_i.toggle();
        }

        filterState.setSelectedBoardingPoints(new TreeSet<String>(filterState.getBoardingPointOptions()));
    }

    public void nextDay(View v) {
        // Offline the shown day and the request stay as they are.
        if (!NetworkUtils.isConnected(this)) {
            BusUtils.showNoInternetToast(this);
            return;
        }
        // The next day is always computed from the current leave date; there is no upper-limit
        // check here, and the next button is hidden in onCreate when the limit is reached.
        Date pref_date = BusUtils.addToDate(searchRequest.getLeaveDate(), Calendar.DATE, 1);

        Calendar select_date = Calendar.getInstance();
        select_date.setTime(searchRequest.getLeaveDate());
        select_date.add(Calendar.DATE, 1);

        // A leave date already in the past jumps to the start of today instead of the following
        // day. Example: a leave date two days ago becomes today, not yesterday.
        if (searchRequest.getLeaveDate().before(BusUtils.getTodayStart())) {
            searchRequest.setLeaveDate(BusUtils.getTodayStart());
            selectedDateText.setText(BusUtils.formatDate(BusUtils.getTodayStart(), "E dd MMM"));
            searchBuses();
        } else if (selectedDateText != null && searchRequest != null) {
            searchRequest.setLeaveDate(pref_date);
            selectedDateText.setText(BusUtils.formatDate(pref_date, "E dd MMM"));
            searchBuses();
        }
    }

    /**
     * Stays offline-safe like nextDay. A date past the last bookable day is clamped to that day.
     * Otherwise the date moves back one day, but only if the new day does not start before today.
     * Example: leaving today gives yesterday, which is before today's start, so nothing changes.
     */
    public void prevDay(View v) {
        if (!NetworkUtils.isConnected(this)) {
            BusUtils.showNoInternetToast(this);
            return;
        }
        if (selectedDateText != null && searchRequest != null) {
            Date pref_date = BusUtils.addToDate(searchRequest.getLeaveDate(), Calendar.DATE, -1);
            if (searchRequest.getLeaveDate().after(getMaxBookingDate())) {
                searchRequest.setLeaveDate(getMaxBookingDate());
                selectedDateText.setText(BusUtils.formatDate(getMaxBookingDate(), "E dd MMM"));
                searchBuses();
            } else if (!pref_date.before(BusUtils.getTodayStart())) {
                searchRequest.setLeaveDate(pref_date);
                selectedDateText.setText(BusUtils.formatDate(pref_date, "E dd MMM"));
                searchBuses();
            }
        }
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Home opens BusBetweenActivity as a new start instead of finishing this screen, and item
        // 1 toggles the filter drawer.
        int id = item.getItemId();
        switch (id) {

            case android.R.id.home:
                startActivity(new Intent(this, BusBetweenActivity.class));
                return true;

            case 1:
                filterMenu.toggle();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    public void showTrains(View view) {

        // When the train app is installed, this first tries its between-stations screen by action
        // name, passing origin and destination. Any exception falls back to the app's launch
        // intent. Without the train app, the app's store page is opened.
        if (BusUtils.isTrainAppInstalled(this)) {
            try {
                Intent i = new Intent("com.jalrono.train.ixitrain.TrainBetweenActivity");
                i.putExtra("busFrom", searchRequest.getOrigin());
                i.putExtra("busTo", searchRequest.getDestination());
                startActivity(i);
            } catch (Exception e) {
                startActivity(getPackageManager().getLaunchIntentForPackage("com.jalrono.train.ixitrain"));
            }
        } else {
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setData(Uri.parse("market://details?id=com.jalrono.train.ixitrain"));
            // Without a store app nothing opens.
            try {
                startActivity(intent);
            } catch (ActivityNotFoundException e) {
            }
        }
    }

    @Override
    public void onDateSelected(Date dateSelected) {
        if (!NetworkUtils.isConnected(this)) {
            BusUtils.showNoInternetToast(this);
            return;
        }
        if (dateSelected != null) {
            Calendar cal = Calendar.getInstance();
            cal.setTime(dateSelected);

            selectedYear = cal.get(Calendar.YEAR);
            selectedMonth = cal.get(Calendar.MONTH);
            selectedDay = cal.get(Calendar.DAY_OF_MONTH);

            // Calendar.MONTH starts at 0, hence the +1. Example: day 5 of the first month gives
            // "5-1-" plus the year. Only this day/month/year text reaches parseDate, so the time
            // of the picked Date is not used.
            String dateFromString = selectedDay + "-"
                    + (selectedMonth + 1) + "-" + selectedYear + " ";

            searchRequest.setLeaveDate(BusUtils.parseDate("dd-MM-yyyy", dateFromString));

            selectedDateText.setText(BusUtils.formatDate(
                    searchRequest.getLeaveDate(), "E dd MMM"));

            searchBuses();
        }
    }

    /**
     * Clamps the leave date into the bookable window before opening the picker: a past date
     * becomes the current moment and a date beyond the limit becomes the last bookable day.
     */
    public void openCalendar(View view) {
        if (searchRequest.getLeaveDate().before(BusUtils.getTodayStart())) {
            searchRequest.setLeaveDate(new Date(System.currentTimeMillis()));
        }
        if (searchRequest.getLeaveDate().after(getMaxBookingDate())) {
            searchRequest.setLeaveDate(getMaxBookingDate());
        }

        DatePickerDialogFragment nameDialog = new DatePickerDialogFragment();
        Bundle bundle = new Bundle();
        Calendar cal = Calendar.getInstance();
        cal.setTime(searchRequest.getLeaveDate());
        bundle.putSerializable(
                DatePickerDialogFragment.DATE_SELECTED_KEY, cal.getTime());
        bundle.putIntegerArrayList(DatePickerDialogFragment.SELECTABLE_KEY, weekDays);

        nameDialog.setArguments(bundle);
        nameDialog.show(BusResultActivity.this
                .getSupportFragmentManager(), "fragment_edit_name");
    }


    /**
     * The last bookable day is two months from now minus one day, keeping the current time of day.
     * Example: called on day 15 of a month, it returns day 14 two months later.
     */
    private Date getMaxBookingDate() {
        Calendar maxBookingCal = Calendar.getInstance();
        maxBookingCal.add(Calendar.MONTH, 2);
        maxBookingCal.add(Calendar.DATE, -1);

        return maxBookingCal.getTime();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Paired with onActivityStop below, so analytics sees when this screen is visible.
        AnalyticsTracker.getInstance().onActivityStart(this);
    }

    @Override
    protected void onStop() {
        super.onStop();
        AnalyticsTracker.getInstance().onActivityStop(this);
    }

    /**
     * Finds the route distance off the main thread and then applies it on the main thread.
     */
    public final class DistanceTask extends AsyncTask<BusSearchRequest, Void, Integer> {

        @Override
        protected Integer doInBackground(BusSearchRequest... requests) {
            return computeDistance(requests);
        }

        @Override
        protected void onPostExecute(Integer distance) {
            showDistance(distance);
        }

        protected Integer computeDistance(BusSearchRequest... requests) {

            Integer result = 0;
            // A distance of 0 means the request has none yet, so it is looked up by origin and
            // destination; any other value is used as it is.
            if (requests[0].getDistance() == 0) {
                System.out.println("distance is 0");
                result = BusUtils.getDistanceKm(requests[0].getOrigin(), requests[0].getDestination());
            } else {
                System.out.println("already has distance");
                result = requests[0].getDistance();
            }
            return result;
        }

        /**
         * onPostExecute already runs on the main thread, so runOnUiThread here runs the action at
         * once. The title gains the kilometres only for a positive distance, but the search is
         * saved in every case.
         */
        protected void showDistance(final Integer distance) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    System.out.println("distance inside task is " + String.valueOf(distance));
                    searchRequest.setDistance(distance);
                    if (searchRequest.getDistance() > 0) {
                        getSupportActionBar().setTitle(searchRequest.getOrigin()
                                + " - " + searchRequest.getDestination() + " " +
                                searchRequest.getDistance() + " km");

                    }
                    BusDbManager.saveSearch(searchRequest);
                }
            });
        }

    }

}
