/*
 * Runs the native seat-booking screen for one bus. It reads the bus and the search from the
 * launching intent and loads the seat map through a loader. It falls back to the web redirect page
 * when no seat map arrives, when neither source offers a pickup point, or when a fragment reports
 * an error. The seat map feeds a summary fragment in the layout. Seat selection, boarding-point
 * choice and passenger details open as overlay fragments on the back stack, and their callbacks
 * update the shared fields seatEntity, selectedSeats and selectedPickupPoint. Every back-stack
 * change pushes the current seats back into the summary.
 */
package com.jalrono.bus;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.crashlytics.android.Crashlytics;
import com.jalrono.bus.booking.BoardingPointSelectorFragment;
import com.jalrono.bus.booking.SeatSelectorFragment;
import com.jalrono.bus.booking.SeatSummaryFragment;
import com.jalrono.bus.booking.UserDetailFragment;
import com.jalrono.bus.helper.BusUrls;
import com.jalrono.bus.helper.BusUtils;
import com.jalrono.bus.model.BusBookingDetail;
import com.jalrono.bus.model.BusListItem;
import com.jalrono.bus.model.BusSearchRequest;
import com.jalrono.bus.model.BusSeatDetail;
import com.jalrono.bus.model.BusSeatEntity;
import com.jalrono.bus.model.PickupPoint;
import com.jalrono.bus.seat.SeatLayoutLoader;
import com.jalrono.lib.components.activity.BaseAppCompatActivity;
import com.jalrono.lib.utils.Typefaces;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Implements the callbacks of the four booking fragments, so each fragment reports selections,
 * continuation and errors back to this activity.
 */
public class BusBookingActivity extends BaseAppCompatActivity implements BoardingPointSelectorFragment.Callbacks, SeatSelectorFragment.SeatSelectorCallbacks, SeatSummaryFragment.Callbacks, UserDetailFragment.Callbacks {

    public static final String TAG = BusBookingActivity.class.getSimpleName();

    /**
     * The bus being booked, taken from the intent extra "KEY_BUS_ITEM"; its pickup points serve as
     * the fallback when the seat map carries none.
     */
    private BusListItem busItem;

    private BusSearchRequest searchRequest;

    /**
     * Last seat map delivered by the loader; it stays null until one arrives, which onRestart uses
     * to decide on reloading and refreshSeatFragment uses to skip its update.
     */
    private BusSeatEntity seatEntity;
    /**
     * Declared with raw LoaderCallbacks, so results arrive as Object and are cast to BusSeatEntity
     * before handling.
     */
    private LoaderManager.LoaderCallbacks<BusSeatEntity> seatLoaderCallbacks = new LoaderManager.LoaderCallbacks() {
        @Override
        public void onLoadFinished(Loader loader, Object o) {
            handleSeatEntity(loader, (BusSeatEntity) o);
        }

        @Override
        public Loader onCreateLoader(int id, Bundle args) {
            // Shows the loading layout while the seat map is fetched; handleSeatEntity hides it
            // again once a usable seat map arrives.
            seatLoaderLayout.setVisibility(View.VISIBLE);
            // The three values come from the bundle built in onCreate, so these keys must match
            // the ones put there.
            return new SeatLayoutLoader(BusBookingActivity.this, args.getString("KEY_SEARCH_TOCKEN"), args.getInt("KEY_PROVIDER_ID"), args.getString("KEY_BUS_ID"));
        }

        @Override
        public void onLoaderReset(Loader loader) {

        }

        // A null result, or a seat map where neither it nor the bus item offers any pickup point,
        // ends this screen through launchRedirection; otherwise the first available pickup point
        // becomes the default selection.
        public void handleSeatEntity(Loader<BusSeatEntity> loader, final BusSeatEntity loadedSeatEntity) {
            if (loadedSeatEntity != null) {
                seatEntity = loadedSeatEntity;
                // Without any pickup point native booking is not possible, fall back to the web redirection
                if ((loadedSeatEntity.getPickUpPoints() == null || loadedSeatEntity.getPickUpPoints().size() <= 0) && (busItem.getPickupPoints() == null || busItem.getPickupPoints().size() <= 0)) {
                    launchRedirection(busItem);
                    return;
                }
                // This list is captured by the boarding-point click listener below, so it holds
                // the choices shown every time the user taps.
                final ArrayList<PickupPoint> pickupPoints = new ArrayList<>();
                // Pickup points from the seat map win over those in the bus item; a seat map with
                // two points and a bus item with five yields the two, with the first preselected.
                if (loadedSeatEntity.getPickUpPoints() != null && loadedSeatEntity.getPickUpPoints().size() > 0) {
                    selectedPickupPoint = loadedSeatEntity.getPickUpPoints().get(0);
                    pickupPoints.addAll(loadedSeatEntity.getPickUpPoints());
                } else {
                    pickupPoints.addAll(busItem.getPickupPoints());
                    selectedPickupPoint = busItem.getPickupPoints().get(0);
                }
                // Expects the summary fragment added under this tag in onCreate, or restored with
                // the activity, to be present.
                SeatSummaryFragment fragment = (SeatSummaryFragment) getSupportFragmentManager().findFragmentByTag(SeatSummaryFragment.TAG);
                // Passing null as the selection shows the seat map with nothing chosen yet.
                fragment.setSeats(loadedSeatEntity, null);
                ((TextView) findViewById(R.id.tv_boarding_point)).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The selector overlays the whole content view and goes on the back stack,
                        // so back closes it and the back-stack listener refreshes the summary; the
                        // current pickup id lets the selector mark the active point.
                        getSupportFragmentManager().beginTransaction().setCustomAnimations(R.anim.slide_in_bottom, 0, 0, R.anim.slide_out_bottom).add(android.R.id.content,
                                BoardingPointSelectorFragment.newInstance(pickupPoints, selectedPickupPoint.getPickUpId()), BoardingPointSelectorFragment.TAG).addToBackStack(BoardingPointSelectorFragment.TAG)
                                .commit();

                    }
                });

                ((TextView) findViewById(R.id.tv_boarding_point)).setText(selectedPickupPoint.getLocality() + " (" + BusUtils.formatDate(selectedPickupPoint.getTime(), "HH:mm") + ") ");

                // The booking container and continue button are revealed only after the seat map
                // and default boarding point are in place.
                seatLoaderLayout.setVisibility(View.GONE);
                continueButton.setVisibility(View.VISIBLE);
                findViewById(R.id.sv_bookingContainer).setVisibility(View.VISIBLE);

            } else {
                launchRedirection(busItem);
            }
        }
    };

    /**
     * Current boarding point; set to the first pickup point when the seat map arrives and replaced
     * by onPickupPointSelected.
     */
    private PickupPoint selectedPickupPoint;
    /**
     * Chosen seats keyed by a string, replaced whole by onSeatSelectionChanged; null until the
     * first change.
     */
    private HashMap<String, BusSeatDetail> selectedSeats;
    private Button continueButton;
    private LinearLayout seatLoaderLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bus_booking);

        LayoutInflater mInflater = LayoutInflater.from(this);

        View mCustomView = mInflater.inflate(R.layout.custom_menu_list, null);

        getSupportActionBar().setCustomView(mCustomView);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        getSupportActionBar().setDisplayShowCustomEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        searchRequest = (BusSearchRequest) getIntent().getSerializableExtra("busSearchRQ");
        busItem = (BusListItem) getIntent().getSerializableExtra("KEY_BUS_ITEM");
        searchRequest = (BusSearchRequest) getIntent().getSerializableExtra("busSearchRQ");
        TextView mActionBarText = (TextView) mCustomView.findViewById(R.id.org_dest_txt);

        if (searchRequest != null) {
            mActionBarText.setText(searchRequest.getOrigin() + " - " + searchRequest.getDestination());
        }

        // initViews reads busItem, so the intent extras must be read before this call.
        initViews();

        // These keys are the ones onCreateLoader reads back, including the "KEY_SEARCH_TOCKEN"
        // spelling.
        Bundle bundle = new Bundle();
        bundle.putString("KEY_BUS_ID", busItem.getBusId());
        bundle.putString("KEY_SEARCH_TOCKEN", searchRequest.getSearchToken());
        bundle.putInt("KEY_PROVIDER_ID", busItem.getProviderId());

        // Added before the loader starts, so handleSeatEntity can find it by tag. A recreated
        // activity keeps the restored one.
        if (savedInstanceState == null)
            getSupportFragmentManager().beginTransaction().add(R.id.fl_seat_summary_container, SeatSummaryFragment.newInstance(), SeatSummaryFragment.TAG).commitAllowingStateLoss();

        // Loader id 1 is the one onRestart looks up; restartLoader drops any earlier result and
        // forceLoad starts the fetch at once.
        getSupportLoaderManager().restartLoader(1, bundle, seatLoaderCallbacks).forceLoad();

        // Each back-stack change, such as closing the seat selector, pushes the latest seat map
        // and selection into the summary.
        getSupportFragmentManager().addOnBackStackChangedListener(new FragmentManager.OnBackStackChangedListener() {
            @Override
            public void onBackStackChanged() {
                refreshSeatFragment();
            }
        });
    }

    private void initViews() {
        this.seatLoaderLayout = (LinearLayout) findViewById(R.id.ll_seat_loder);
        this.continueButton = (Button) findViewById(R.id.btn_continue_booking);


        TextView tv_operator_name = (TextView) findViewById(R.id.tv_operator_name);
        tv_operator_name.setTypeface(Typefaces.getSemiBold());

        TextView tv_journey_timing = (TextView) findViewById(R.id.tv_journey_timing);
        tv_journey_timing.setTypeface(Typefaces.getLight());

        TextView tv_bus_type = (TextView) findViewById(R.id.tv_bus_type);
        tv_bus_type.setTypeface(Typefaces.getRegular());

        ((TextView) findViewById(R.id.tv_select_seats_Label)).setTypeface(Typefaces.getSemiBold());
        ((TextView) findViewById(R.id.tv_selected_seats_label)).setTypeface(Typefaces.getLight());
        ((TextView) findViewById(R.id.tv_selected_seats_list)).setTypeface(Typefaces.getRegular());
        ((TextView) findViewById(R.id.tv_boarding_point_label)).setTypeface(Typefaces.getRegular());
        ((TextView) findViewById(R.id.tv_boarding_point)).setTypeface(Typefaces.getLight());
        ((TextView) findViewById(R.id.tv_total_fare_label)).setTypeface(Typefaces.getRegular());
        ((TextView) findViewById(R.id.tv_total_fare)).setTypeface(Typefaces.getSemiBold());

        tv_operator_name.setText(busItem.getBusOperator());
        tv_bus_type.setText(busItem.getBusType());
        tv_journey_timing.setText(BusUtils.formatDate(busItem.getDepartureTime(), "HH:mm") + " - " + BusUtils.formatDate(busItem.getArrivalTime(), "HH:mm"));

        this.continueButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Booking cannot continue without a boarding point and at least one seat; the
                // toast asks the user to finish these first.
                if (selectedPickupPoint == null || selectedSeats == null || selectedSeats.isEmpty()) {
                    Toast.makeText(BusBookingActivity.this, "please complete the process first", Toast.LENGTH_SHORT).show();
                    return;
                }
                // The seat count passed to the redirect URL is the map size and the fare is the
                // sum from calculateTotalFare over the same seats.
                UserDetailFragment fragment = UserDetailFragment.newInstance(selectedSeats, selectedPickupPoint, busItem.isAC(), BusUrls.getInstance().buildRedirectUrl(busItem, searchRequest, selectedSeats.size(), calculateTotalFare(selectedSeats), busItem.isIsca()));
                getSupportFragmentManager().beginTransaction()
                        .setCustomAnimations(R.anim.slide_in_bottom, 0, 0, R.anim.slide_out_bottom)
                        .add(android.R.id.content, fragment, UserDetailFragment.TAG).addToBackStack(UserDetailFragment.TAG).commit();

            }
        });
    }

    /**
     * Adds getSeatFare over every entry; seats of 450.0 and 500.0 give 950.0, and an empty map
     * gives 0.
     */
    public double calculateTotalFare(HashMap<String, BusSeatDetail> seats) {
        double totalFare = 0;
        for (String num : seats.keySet()) {
            totalFare += seats.get(num).getSeatFare();
        }
        return totalFare;
    }

    /**
     * Builds the redirect URL with the isca flag set to false, then finishes this activity so back
     * does not return to the booking screen.
     */
    public void launchRedirection(BusListItem item) {
        Intent redirectionIntent = new Intent(this, WebViewActivity.class);
        redirectionIntent.setAction("ACTION_LOAD_REDIRECTION_URL");
        redirectionIntent.putExtra("REQUEST_URL", BusDetailActivity.buildRedirectUrl(item, searchRequest, false));
        redirectionIntent.putExtra("PROVIDER_URL", item.getProviderUrl());
        redirectionIntent.putExtra("PROVIDER_ID", item.getProviderId());
        redirectionIntent.putExtra("busSearchRQ", searchRequest);
        startActivity(redirectionIntent);
        finish();
    }


    @Override
    protected void onRestart() {
        super.onRestart();
        // A seat map that came while the screen was stopped was dropped, so it is loaded again.
        if (seatEntity == null) {
            // Loader id 1 is the one started in onCreate.
            getSupportLoaderManager().getLoader(1).forceLoad();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    /**
     * Called from the back-stack listener; does nothing until both the summary fragment and a seat
     * map exist.
     */
    protected void refreshSeatFragment() {
        SeatSummaryFragment seatSummaryFragment = (SeatSummaryFragment) getSupportFragmentManager().findFragmentByTag(SeatSummaryFragment.TAG);
        if (seatSummaryFragment != null && seatEntity != null) {
            seatSummaryFragment.setSeats(seatEntity, selectedSeats);
        }
    }

    /**
     * Opens the full seat selector over the content view with the current selection, on the back
     * stack so back closes it.
     */
    @Override
    public void onSeatsSelected(BusSeatEntity seats, HashMap<String, BusSeatDetail> selectedSeats) {
        SeatSelectorFragment fragment = SeatSelectorFragment.newInstance(selectedSeats, seats);
        getSupportFragmentManager().beginTransaction().setCustomAnimations(R.anim.slide_in_bottom, 0, 0, R.anim.slide_out_bottom)
                .add(android.R.id.content, fragment, SeatSelectorFragment.TAG).addToBackStack(SeatSelectorFragment.TAG).commit();
    }

    @Override
    public void onSeatSelectionChanged(BusSeatEntity seatEntity, HashMap<String, BusSeatDetail> selectedSeats) {
        // Kept for the continue button and for later refreshSeatFragment calls.
        this.selectedSeats = selectedSeats;
        SeatSummaryFragment fragment = (SeatSummaryFragment) getSupportFragmentManager().findFragmentByTag(SeatSummaryFragment.TAG);
        if (fragment == null) {
            fragment = SeatSummaryFragment.newInstance();
        }
        fragment.setSeats(seatEntity, selectedSeats);

        // Refreshes the seat list and total fare texts of this layout from the new selection.
        SeatSelectorFragment.updateSummary((TextView) findViewById(R.id.tv_selected_seats_list), (TextView) findViewById(R.id.tv_total_fare), selectedSeats);
    }

    @Override
    public void onPickupPointSelected(PickupPoint point) {
        // Replaces the default chosen when the seat map arrived; the label uses the same locality
        // and HH:mm format as handleSeatEntity.
        this.selectedPickupPoint = point;
        Toast.makeText(this, "boarding point is " + point.getLocality(), Toast.LENGTH_SHORT).show();
        ((TextView) findViewById(R.id.tv_boarding_point)).setText(point.getLocality() + " (" + BusUtils.formatDate(point.getTime(), "HH:mm") + ") ");
    }

    @Override
    public void onContinueBooking(String request, BusBookingDetail busBookingDetail) {
        // Opens the web view in native-booking mode with the request and booking detail from the
        // user-detail fragment; unlike launchRedirection, this activity stays open.
        Intent intent = new Intent(this, WebViewActivity.class);
        intent.setAction("ACTION_LOAD_NATIVE_BOKKING_URL");
        intent.putExtra("KEY_BUS_BOOKING_DETAIL", busBookingDetail);
        intent.putExtra("REQUEST_URL", request);
        intent.putExtra("PROVIDER_URL", busItem.getProviderUrl());
        startActivity(intent);
    }

    @Override
    public void finish() {
        super.finish();
    }

    @Override
    public void onError(Exception e) {
        // Logs the failure with the search token and bus id, then falls back to the web redirect,
        // which closes this screen.
        Crashlytics.logException(new Exception("In SeatSelectorFragment, message :" + e.getMessage() + " for token=" + searchRequest.getSearchToken() + " & trip id = " + busItem.getBusId()));
        launchRedirection(busItem);
    }

    @Override
    public void onSeatError(Exception e) {
        // Same handling as onError, but labelled for the summary fragment.
        Crashlytics.logException(new Exception("In SeatSummaryFragment, message :" + e.getMessage() + " for token=" + searchRequest.getSearchToken() + " & trip id = " + busItem.getBusId()));
        launchRedirection(busItem);
    }
}
