/*
 * Drives a bus search form. The user picks origin and destination cities through an overlaid
 * autocomplete fragment, a seat count from one to five and a travel date, and a valid form goes to
 * BusResultActivity as a BusSearchRequest. onCreate fills the form from deep-link extras or from
 * the values onPause last wrote to the activity's preferences, and a restored date earlier than
 * now is moved up to now. onResume reloads recent searches from BusDbManager into a list whose
 * rows start a search directly. Back presses close an open city picker first and may then show an
 * interstitial ad.
 */
package com.jalrono.bus;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.crashlytics.android.Crashlytics;
import com.github.johnpersano.supertoasts.SuperToast;
import com.jalrono.analytics.AnalyticsTracker;
import com.jalrono.bus.booking.StationAutocompleteFragment;
import com.jalrono.bus.db.BusDbManager;
import com.jalrono.bus.helper.BusAnalytics;
import com.jalrono.bus.helper.BusUtils;
import com.jalrono.bus.model.BusBetween;
import com.jalrono.bus.model.BusSearchRequest;
import com.jalrono.bus.model.Station;
import com.jalrono.bus.ui.RecentSearchAdapter;
import com.jalrono.bus.ui.widget.DatePickerDialogFragment;
import com.jalrono.lib.components.activity.BaseAppCompatActivity;
import com.jalrono.lib.components.promotion.ads.BannerAdFragment;
import com.jalrono.lib.components.promotion.ads.InterstitialAdManager;
import com.jalrono.lib.utils.NetworkUtils;
import com.jalrono.lib.utils.StringUtils;
import com.jalrono.lib.utils.Typefaces;
import com.jalrono.lib.utils.about.AboutActivity;

import java.text.NumberFormat;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

public class BusBetweenActivity extends BaseAppCompatActivity implements DatePickerDialogFragment.OnDateSelectedListener {

    /**
     * Used as the category for the share and feedback analytics events.
     */
    public static final String TAG = BusBetweenActivity.class.getSimpleName();

    /**
     * Holds all seven Calendar weekday constants and is handed to the date picker under
     * SELECTABLE_KEY each time it opens; being static, it is shared by every instance.
     */
    private static ArrayList<Integer> WEEK_DAYS = new ArrayList<>();

    static {
        WEEK_DAYS.add(Calendar.SUNDAY);
        WEEK_DAYS.add(Calendar.MONDAY);
        WEEK_DAYS.add(Calendar.TUESDAY);
        WEEK_DAYS.add(Calendar.WEDNESDAY);
        WEEK_DAYS.add(Calendar.THURSDAY);
        WEEK_DAYS.add(Calendar.FRIDAY);
        WEEK_DAYS.add(Calendar.SATURDAY);
    }

    private View feedbackbar;
    private EditText availability_date;

    private TextView originView;
    private TextView destinationView;
    private TextView seatsView;

    private ListView recentSearchList;

    /**
     * Date sent with a manual search. After onCreate it is non-null, because restoreSearch falls
     * back to now, and saveLastSearch formats it on each pause.
     */
    private Date travelDate;
    /**
     * These stations back the two city labels. The pickers, the swap button and restoreSearch
     * replace them, and searchBuses reads their city names.
     */
    private Station originStation;
    private Station destinationStation;

    /**
     * Created in onCreate and released in onDestroy; onBackPressed asks it for an ad.
     */
    private InterstitialAdManager adManager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bus_between);
        getSupportActionBar().setHomeButtonEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // bindViews must run first, because the listeners below and restoreSearch write to the
        // view fields it assigns.
        bindViews();
        recentSearchList = (ListView) findViewById(R.id.recentSearchList);

        originView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the picker for the origin field with the flag true; the destination picker
                // below is built the same way with false.
                StationAutocompleteFragment stationAutocompleteFragment = StationAutocompleteFragment
                        .newInstance(true);
                stationAutocompleteFragment
                        .setCallbacks(new StationAutocompleteFragment.StationCallbacks() {

                            @Override
                            public void onStationSelected(Station station) {
                                // A null selection empties the origin label.
                                if (station != null) {
                                    originStation = station;
                                    originView.setText(originStation.getCityName());
                                } else {
                                    originView.setText("");
                                }
                            }
                        });
                // The picker is laid over the whole content area and pushed onto the back stack,
                // so a back press pops it before onBackPressed reaches the ad logic.
                // commitAllowingStateLoss does not throw after the state has been saved, but the
                // transaction can then be lost on recreation.
                getSupportFragmentManager().beginTransaction()
                        .add(android.R.id.content, stationAutocompleteFragment,
                                StationAutocompleteFragment.CANONICAL_NAME)
                        .addToBackStack(StationAutocompleteFragment.CANONICAL_NAME)
                        .commitAllowingStateLoss();

            }
        });

        destinationView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                StationAutocompleteFragment stationAutocompleteFragment = StationAutocompleteFragment
                        .newInstance(false);
                stationAutocompleteFragment
                        .setCallbacks(new StationAutocompleteFragment.StationCallbacks() {

                            @Override
                            public void onStationSelected(Station station) {
                                if (station != null) {
                                    destinationStation = station;
                                    destinationView.setText(destinationStation
                                            .getCityName());
                                } else {
                                    destinationView.setText("");
                                }
                            }
                        });
                getSupportFragmentManager()
                        .beginTransaction()
                        .add(android.R.id.content, stationAutocompleteFragment,
                                StationAutocompleteFragment.CANONICAL_NAME)
                        .addToBackStack(StationAutocompleteFragment.CANONICAL_NAME)
                        .commitAllowingStateLoss();

            }
        });

        findViewById(R.id.iv_swap).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Swaps the two stations, then redraws both labels. A side that was unset becomes
                // an empty label: swapping with no destination empties origin and shows the old
                // origin city as destination.
                Station temp = destinationStation;
                destinationStation = originStation;
                originStation = temp;

                if (destinationStation != null) {
                    destinationView.setText(destinationStation.getCityName());
                } else {
                    destinationView.setText("");
                }
                if (originStation != null) {
                    originView.setText(originStation.getCityName());
                } else {
                    originView.setText("");
                }
            }
        });

        findViewById(R.id.btn_show_buses).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                searchBuses();
            }
        });

        // Deep-link extras use the same keys and ddMMyyyy date format that saveLastSearch writes,
        // so both paths share restoreSearch. A recreated form takes what onPause saved instead.
        if (savedInstanceState == null && getIntent().getAction() != null && getIntent().getAction().equals("ACTION_OPEN_BUS_BETWEEN_FOR_DEEPLINK")) {
            // The date extra is parsed as ddMMyyyy, and restoreSearch replaces a null or past
            // result with now.
            restoreSearch(getIntent().getStringExtra("or"), getIntent().getStringExtra("des"), getIntent().getStringExtra("sea"), BusUtils.parseDate("ddMMyyyy", getIntent().getStringExtra("dat")));
        } else {
            restoreLastSearch();
        }
        // initDate runs after the restore, so it copies the restored travelDate into the year,
        // month and day the picker opens on.
        initDate();
        setupDatePicker();
        // An empty seat value, as on a launch with no saved search, falls back to one seat, the
        // minimum, so the minus button is disabled.
        if (seatsView == null || BusUtils.isEmpty(seatsView.getText().toString())) {
            seatsView.setText("1 Seat");
            findViewById(R.id.substract).setEnabled(false);
        }
        // Initialised here, before onResume calls fetchRecentSearches.
        BusDbManager.init(getApplicationContext());
        recentSearchAdapter = new RecentSearchAdapter(this, R.layout.recent_between_searches,
                recentSearches);
        // Tapping a recent search runs it at once instead of filling the form.
        recentSearchAdapter.setListener(new RecentSearchAdapter.SelectionListener() {
            @Override
            public void onSelected(BusBetween searchRequest) {
                searchFromRecent(searchRequest);
            }
        });
        recentSearchList.setAdapter(recentSearchAdapter);
        // Loaded early so an ad can be ready when onBackPressed asks for one.
        adManager = new InterstitialAdManager(this);
        adManager.setFinishOnClose(true);
        adManager.load();
        BannerAdFragment.show(getSupportFragmentManager(), R.id.fl_ad_container, BannerAdFragment.BannerSize.BANNER);
    }

    private void searchFromRecent(BusBetween busBetween) {
        // Recent searches store the leave date as text in the EEE dd MMM yyyy pattern. A null or
        // past result is replaced by now, so rerunning an old search looks from the current moment
        // on. The stored distance is passed through, while a manual search sends 0.
        Date leaveDate = BusUtils.parseDate("EEE dd MMM yyyy", busBetween.getLeaveDate());

        Date now = new Date();
        if (leaveDate == null || leaveDate.before(now)) {
            leaveDate = now;
        }

        launchResults(new BusSearchRequest(busBetween.getOrgName(), busBetween.getDstName(), busBetween.getAdults(), leaveDate, busBetween.getDistance()));
    }

    private void searchBuses() {
        // Checks run in this order and only the first failure is toasted, for 2750 ms. City names
        // are compared ignoring case, so the same city in different case counts as a repeat.
        if (originStation == null || StringUtils.isEmpty(originStation.getCityName())) {
            SuperToast.create(this, "Please enter origin city", 2750,
                    SuperToast.Animations.FLYIN).show();
        } else if (destinationStation == null || StringUtils.isEmpty(destinationStation.getCityName())) {
            SuperToast.create(this, "Please enter destination city", 2750,
                    SuperToast.Animations.FLYIN).show();
        } else if (originStation.getCityName().equalsIgnoreCase(destinationStation.getCityName())) {
            SuperToast.create(this, "Source and destination cannot be the same", 2750,
                    SuperToast.Animations.FLYIN).show();
        } else if (StringUtils.isEmpty(seatsView.getText().toString())) {
            SuperToast.create(this, "Please select seats", 2750,
                    SuperToast.Animations.FLYIN).show();
        } else if (travelDate == null) {
            SuperToast.create(this, "Please select a date", 2750,
                    SuperToast.Animations.FLYIN).show();
        } else {
            // The seat text goes as shown, such as 3 Seats, with a distance of 0.
            launchResults(new BusSearchRequest(originStation.getCityName(), destinationStation.getCityName(), seatsView.getText().toString(), travelDate, 0));
        }
    }

    private void restoreLastSearch() {
        // Reads the same keys saveLastSearch writes; each value defaults to an empty string when
        // nothing was saved.
        SharedPreferences prefs = getPreferences(MODE_PRIVATE);
        restoreSearch(prefs.getString("or", ""), prefs.getString("des", ""), prefs.getString("sea", ""), BusUtils.parseDate("ddMMyyyy", prefs.getString("dat", "")));
    }

    private void restoreSearch(String org, String dst, String seat, Date date) {
        originView.setText(org);

        destinationView.setText(dst);
        // Both stations are built from the label text alone.
        originStation = new Station(originView.getText().toString());
        destinationStation = new Station(destinationView.getText()
                .toString());

        seatsView.setText(seat);

        // Seat text begins with its count, so a leading 1 or 5 marks the lower or upper bound and
        // disables the matching button.
        if (!StringUtils.isEmpty(seat)) {
            if (seat.startsWith("1")) {
                findViewById(R.id.substract).setEnabled(false);
            } else if (seat.startsWith("5")) {
                findViewById(R.id.add).setEnabled(false);
            }
        }

        // A date earlier than now, including midnight of today, is replaced by the current moment.
        travelDate = date;
        Date now = new Date();
        if (date == null || date.before(now)) {
            travelDate = now;
        }
        // Shown as weekday, day and short month; the year is not displayed.
        availability_date.setText(BusUtils.formatDate(travelDate, "E dd MMM"));
    }

    private void bindViews() {
        feedbackbar = findViewById(R.id.feedbackbar);
        availability_date = (EditText) findViewById(R.id.availability_date);
        availability_date.setTypeface(Typefaces.getRegular());
        // Long clicks are turned off; the field is driven by the touch listener set in
        // setupDatePicker.
        availability_date.setLongClickable(false);

        seatsView = (TextView) findViewById(R.id.no_of_seats);
        seatsView.setTypeface(Typefaces.getRegular());

        originView = (TextView) findViewById(R.id.tv_origin);
        originView.setTypeface(Typefaces.getRegular());
        destinationView = (TextView) findViewById(R.id.tv_destination);
        destinationView.setTypeface(Typefaces.getRegular());

        Button tv = (Button) findViewById(R.id.btn_show_buses);
        tv.setTypeface(Typefaces.getRegular());
        feedbackbar.setVisibility(View.VISIBLE);
    }

    private void setupDatePicker() {
        availability_date.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent event) {
                // Down and move events are left to the view; releasing the touch opens the date picker
                boolean handled = false;
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                    case MotionEvent.ACTION_MOVE:
                        break;
                    case MotionEvent.ACTION_UP:
                        DatePickerDialogFragment picker = new DatePickerDialogFragment();
                        Bundle b = new Bundle();
                        // The picker opens on the tracked year, month and day. The current time of
                        // day stays in the Calendar because only those three fields are set.
                        Calendar calendar = Calendar.getInstance();

                        calendar.set(Calendar.YEAR, selectedYear);
                        calendar.set(Calendar.MONTH, selectedMonth);
                        calendar.set(Calendar.DAY_OF_MONTH, selectedDay);
                        b.putSerializable(DatePickerDialogFragment.DATE_SELECTED_KEY, calendar.getTime());
                        b.putIntegerArrayList(DatePickerDialogFragment.SELECTABLE_KEY, WEEK_DAYS);

                        picker.setArguments(b);
                        picker.show(getSupportFragmentManager(),
                                "fragment_edit_name");
                        handled = true;
                        break;
                    // Any other action, such as a cancel, is consumed without opening the picker.
                    default:
                        handled = true;
                        break;
                }
                return handled;
            }
        });
    }

    /**
     * Year, zero-based month and day the picker opens on, set by initDate and onDateSelected.
     */
    private int selectedYear;
    private int selectedMonth;
    private int selectedDay;

    /**
     * Seeds the picker fields from today, then overrides them with travelDate when one is set.
     * Only when travelDate is null does it build today's date from the fields, adding 1 to the
     * month because Calendar months start at 0. Any exception is reported to Crashlytics and the
     * label is not updated.
     */
    public void initDate() {

        try {
            Calendar cal = Calendar.getInstance();

            selectedYear = cal.get(Calendar.YEAR);
            selectedMonth = cal.get(Calendar.MONTH);
            selectedDay = cal.get(Calendar.DAY_OF_MONTH);

            if (travelDate == null) {
                travelDate = BusUtils.parseDate("dd-MM-yyyy", selectedDay + "-"
                        + (selectedMonth + 1) + "-" + selectedYear + " ");
            } else {
                cal.setTime(travelDate);
                selectedYear = cal.get(Calendar.YEAR);
                selectedMonth = cal.get(Calendar.MONTH);
                selectedDay = cal.get(Calendar.DAY_OF_MONTH);
            }

            availability_date.setText(BusUtils.formatDate(travelDate, "E dd MMM"));
        } catch (Exception e) {
            Crashlytics.logException(e);
        }
    }

    /**
     * Reads the count with NumberFormat.parse, which stops at the first character it cannot parse,
     * so 3 Seats gives 3. Below 5 it writes count plus one with Seats and re-enables minus, and
     * when 4 becomes 5 it disables plus; at 5 nothing changes.
     */
    public void add(View view) {
        if (seatsView != null) {
            try {
                NumberFormat nf = NumberFormat.getInstance();
                Number number = nf.parse(seatsView.getText().toString());
                int seats = number.intValue();
                if (seats < 5) {

                    seatsView.setText(Integer.toString(seats + 1) + " Seats");
                    if (!findViewById(R.id.substract).isEnabled()) {
                        findViewById(R.id.substract).setEnabled(true);
                    }
                    if (seats == 4) {
                        findViewById(R.id.add).setEnabled(false);
                    }
                }
            } catch (NumberFormatException e) {
                e.printStackTrace();
            } catch (ParseException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Mirrors add. 3 Seats becomes 2 Seats, while 2 becomes the singular 1 Seat and disables
     * minus; at 1 nothing changes. Any step down re-enables plus.
     */
    public void substract(View view) {
        if (seatsView != null) {
            try {
                NumberFormat nf = NumberFormat.getInstance();
                Number number = nf.parse(seatsView.getText().toString());
                int seats = number.intValue();
                if (seats > 1) {
                    if (seats == 2) {
                        seatsView.setText(Integer.toString(seats - 1) + " Seat");
                    } else {
                        seatsView.setText(Integer.toString(seats - 1) + " Seats");
                    }
                    if (!findViewById(R.id.add).isEnabled()) {
                        findViewById(R.id.add).setEnabled(true);
                    }
                    if (seats == 2) {
                        findViewById(R.id.substract).setEnabled(false);
                    }
                }
            } catch (NumberFormatException e) {
                e.printStackTrace();
            } catch (ParseException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Only with a connection is the search tracked and BusResultActivity started with the request
     * under busSearchRQ; offline, a toast is shown and nothing is tracked.
     */
    private void launchResults(BusSearchRequest busSearchRequest) {
        if (NetworkUtils.isConnected(BusBetweenActivity.this)) {
            BusAnalytics.trackSearch(busSearchRequest);
            final Intent intent = new Intent(BusBetweenActivity.this, BusResultActivity.class);
            intent.putExtra("busSearchRQ", busSearchRequest);
            startActivity(intent);
        } else {
            BusUtils.showNoInternetToast(BusBetweenActivity.this);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Saving on every pause lets restoreLastSearch refill the form after a restart or
        // recreation.
        saveLastSearch();
    }

    private void saveLastSearch() {
        SharedPreferences.Editor editor = getPreferences(MODE_PRIVATE).edit();

        // The keys and the ddMMyyyy pattern must stay in step with restoreLastSearch and the
        // deep-link extras read in onCreate.
        editor.putString("or", originView.getText().toString());
        editor.putString("des", destinationView.getText().toString());
        editor.putString("sea", seatsView.getText().toString());
        editor.putString("dat", BusUtils.formatDate(travelDate, "ddMMyyyy"));

        // commit writes synchronously, before onPause returns.
        editor.commit();
    }

    /**
     * Replaced by each onResume fetch, and the adapter is refilled from it item by item.
     */
    private ArrayList<BusBetween> recentSearches = new ArrayList<BusBetween>();
    private RecentSearchAdapter recentSearchAdapter;

    private void showRecentSearchLabel() {
        TextView tv = (TextView) findViewById(R.id.recent_search_lbl);
        tv.setTypeface(Typefaces.getSemiBold());
        // The label string's format argument receives the number of recent searches.
        tv.setText(String.format(getString(R.string.recent_searches_lbl),
                recentSearches.size()));
        tv.setVisibility(View.VISIBLE);
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Only a non-empty result shows the label and replaces the adapter's rows; a null or empty
        // result leaves the earlier rows in place.
        recentSearches = BusDbManager.fetchRecentSearches();
        if (recentSearches != null && !recentSearches.isEmpty()) {
            showRecentSearchLabel();

            recentSearchAdapter.clear();
            for (int i = 0; i < recentSearches.size(); i++) {
                recentSearchAdapter.add(recentSearches.get(i));
            }
        }
        // onResume already runs on the UI thread, so the runnable executes immediately.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                recentSearchAdapter.notifyDataSetChanged();
            }
        });
    }

    /**
     * Deletes from the database only; this method does not touch the adapter.
     */
    public void deleteRecentSearch(BusSearchRequest busSearchRequest) {
        BusDbManager.deleteSearch(busSearchRequest);
    }

    @Override
    public void onDateSelected(Date date) {
        if (date != null) {
            Calendar calendar = Calendar.getInstance();
            calendar.setTime(date);
            selectedYear = calendar.get(Calendar.YEAR);
            selectedMonth = calendar.get(Calendar.MONTH);
            selectedDay = calendar.get(Calendar.DAY_OF_MONTH);

            travelDate = BusUtils.parseDate("dd-MM-yyyy", selectedDay + "-"
                    + (selectedMonth + 1) + "-" + selectedYear + " ");
            availability_date.setText(BusUtils.formatDate(travelDate, "E dd MMM"));
        }
    }

    public void launchAboutDialog(View view) {
        startActivity(new Intent(this, AboutActivity.class));
    }

    /**
     * Logs the click, then asks the user to rate the app. Rate Now opens the store listing, and
     * the other button shares a plain-text message through the system chooser.
     */
    public void shareApp(View v) {
        AnalyticsTracker.getInstance().trackEvent(this, TAG, "click_on_share");
        Dialog dialog = new Dialog(this);
        AlertDialog.Builder builder = new AlertDialog.Builder(this);

        builder.setMessage(
                "If you enjoy using Roadly buses, please take a moment to rate the app. Thank you for your support!")
                .setTitle("Rate Roadly buses").setIcon(getApplicationInfo().icon).setCancelable(true)
                .setPositiveButton("Rate Now", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        // Without a store app nothing opens.
                        try {
                            startActivity(new Intent(Intent.ACTION_VIEW,
                                    Uri.parse("market://details?id=com.jalrono.bus")));
                        } catch (ActivityNotFoundException e) {
                        }
                        dialog.dismiss();
                    }
                })
                .setNegativeButton("Share this App", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        dialog.dismiss();
                        Intent sendIntent = new Intent(Intent.ACTION_SEND);
                        sendIntent.setType("text/plain");
                        sendIntent.putExtra(Intent.EXTRA_SUBJECT,
                                "Check out Roadly buses!");
                        sendIntent
                                .putExtra(
                                        Intent.EXTRA_TEXT,
                                        "Check out Roadly buses - the most awesome app for availability & details ! http://roadly.example/app");
                        startActivity(Intent.createChooser(sendIntent,
                                "Share via"));
                    }
                });
        AlertDialog alert = builder.create();
        alert.show();
    }

    /**
     * Same rating prompt as shareApp but without the icon. The second button opens a mail composer
     * whose URI-encoded subject ends with the app's version name; if no app handles it, the
     * exception is ignored.
     */
    public void sendFeedBack(View v) {
        AnalyticsTracker.getInstance().trackEvent(this, TAG, "click_on_feedback");
        Dialog dialog = new Dialog(this);
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(
                "If you enjoy using Roadly buses, please take a moment to rate the app. Thank you for your support!")
                .setTitle("Rate Roadly buses").setCancelable(true)
                .setPositiveButton("Rate Now", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        // Without a store app nothing opens.
                        try {
                            startActivity(new Intent(Intent.ACTION_VIEW,
                                    Uri.parse("market://details?id=com.jalrono.bus")));
                        } catch (ActivityNotFoundException e) {
                        }
                        dialog.dismiss();
                    }
                })
                .setNegativeButton("Just send a Feedback", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        dialog.dismiss();
                        Intent intent = new Intent(Intent.ACTION_SENDTO);
                        intent.setData(Uri
                                .parse("mailto:feedback@roadly.example?subject="
                                        + Uri.encode("Your Feedback for Roadly buses v."
                                        + BusUtils
                                        .getVersionName(BusBetweenActivity.this))));
                        try {
                            startActivity(intent);
                        } catch (Exception e) {
                        }
                    }
                });
        AlertDialog alert = builder.create();
        alert.show();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.activity_main, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The about item opens AboutActivity, the same as launchAboutDialog; other items go to the
        // superclass.
        switch (item.getItemId()) {
            case R.id.menu_about:
                startActivity(new Intent(this, AboutActivity.class));
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    @Override
    public void onBackPressed() {
        // An open city picker is closed first. Otherwise show() returning true means an
        // interstitial is displayed. Because finishOnClose is set, closing the ad finishes this
        // activity instead of the normal back handling.
        if (getSupportFragmentManager().getBackStackEntryCount() > 0) {
            super.onBackPressed();
        } else if (!adManager.show()) {
            // With this extra set, the whole task is sent to the background and the activity stays
            // alive instead of finishing.
            if (getIntent().getBooleanExtra("KEY_STARTED_INDEPENDENTLY", false)) {
                moveTaskToBack(true);
            } else {
                super.onBackPressed();
            }
        }
    }

    @Override
    protected void onDestroy() {
        // Releases the interstitial before the superclass tears the activity down.
        adManager.destroy();
        super.onDestroy();
    }
}
