/*
 * Shows the details of one bus result, or of the same bus offered by several providers, and sends
 * the user on to book it. The bus and search come from the launching intent. With a provider list,
 * one tappable row per provider is built with its logo and fare, and the first item fills the
 * detail views. Provider rows and redirect(View) both go through redirectToProvider. It needs a
 * network connection and picks the native booking screen for providers enabled for native booking,
 * else the web view with a redirect URL. The static URL builders are also used by the booking
 * screen for its web fallback.
 */
package com.jalrono.bus;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jalrono.analytics.AnalyticsTracker;
import com.jalrono.bus.helper.BusAnalytics;
import com.jalrono.bus.helper.BusUrls;
import com.jalrono.bus.helper.BusUtils;
import com.jalrono.bus.model.BusListItem;
import com.jalrono.bus.model.BusSearchRequest;
import com.jalrono.bus.model.PickupPoint;
import com.jalrono.lib.components.activity.BaseAppCompatActivity;
import com.jalrono.lib.components.promotion.ads.BannerAdFragment;
import com.jalrono.lib.utils.NetworkUtils;
import com.jalrono.lib.utils.Typefaces;
import com.squareup.picasso.Picasso;

import java.text.NumberFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Locale;

public class BusDetailActivity extends BaseAppCompatActivity {

    public static final String TAG = BusDetailActivity.class.getSimpleName();


    /**
     * Container for the boarding point rows; createBoardingPointRow inflates each row against it.
     */
    private LinearLayout boardingPointsLayout;


    private BusSearchRequest searchRequest;
    private BusListItem busItem;
    private TextView selectedDateView;
    /**
     * Set only when the intent carries a provider list, and forwarded to the web view in
     * openWebRedirect; otherwise null.
     */
    private ArrayList<BusListItem> busItems;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bus_detail);

        LayoutInflater mInflater = LayoutInflater.from(this);


        View mCustomView = mInflater.inflate(R.layout.custom_menu_detail, null);

        getSupportActionBar().setCustomView(mCustomView);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        getSupportActionBar().setDisplayShowCustomEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        Intent data = getIntent();
        searchRequest = (BusSearchRequest) data.getSerializableExtra("busSearchRQ");
        // A single item takes precedence when both extras are present.
        if (data.hasExtra("busDetailItem")) {
            busItem = (BusListItem) data.getSerializableExtra("busDetailItem");

        } else if (data.hasExtra("busDetailItemList")) {
            busItems = (ArrayList<BusListItem>) data.getSerializableExtra("busDetailItemList");
            for (int i = 0; i < busItems.size(); i++) {
                final BusListItem item = busItems.get(i);
                LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                View eachView = inflater.inflate(R.layout.row_provider_bus_detail, null, false);
                Picasso.with(this).load(BusUrls.getInstance().buildProviderLogoUrl(item.getProviderId())).into(((ImageView) eachView.findViewById(R.id.provider_logo)));
                ((TextView) eachView.findViewById(R.id.price_item)).setText("Rs " + item.getFare());
                ((LinearLayout) this.findViewById(R.id.multipleProviers)).addView(eachView);
                ((LinearLayout) this.findViewById(R.id.multipleProviers)).setVisibility(View.VISIBLE);
                // Each row carries its own item as its tag, so the listener reads the tapped
                // provider from the view.
                eachView.setTag(item);
                eachView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        BusListItem item = (BusListItem) v.getTag();
                        redirectToProvider(item);
                    }
                });
            }
            // The first provider's item fills the detail views below and is the one redirect(View)
            // uses.
            busItem = busItems.get(0);

        }


        TextView mActionBarText = (TextView) findViewById(R.id.org_dest_id);
        mActionBarText.setTypeface(Typefaces.getRegular());
        mActionBarText.setText(searchRequest.getOrigin() + " - " + searchRequest.getDestination());

        TextView departTime = (TextView) findViewById(R.id.row_depart_time);
        departTime.setTypeface(Typefaces.getRegular());

        // If the departure and arrival times are the same, show only the departure time
        if (!busItem.getDepartureTime().equals(busItem.getArrivalTime())) {
            departTime.setText(BusUtils.formatDate(busItem.getDepartureTime(), "HH:mm") + " - " + BusUtils.formatDate(busItem.getArrivalTime(), "HH:mm"));
        } else {
            departTime.setText(BusUtils.formatDate(busItem.getDepartureTime(), "HH:mm"));
        }

        TextView operatorName = (TextView) findViewById(R.id.row_operator_name);
        operatorName.setTypeface(Typefaces.getLight());
        operatorName.setText(busItem.getBusOperator());

        TextView fare = (TextView) findViewById(R.id.row_fare_bus);
        fare.setTypeface(Typefaces.getLight());
        // The integer fare is inserted as text into the price_detail_sample string resource.
        fare.setText(String.format(getString(R.string.price_detail_sample), Integer.toString(busItem.getFare())));


        TextView busType = (TextView) findViewById(R.id.row_bus_type);
        busType.setTypeface(Typefaces.getLight());
        busType.setText(busItem.getBusTypesAsString());

        TextView boardingPointsHeader = (TextView) findViewById(R.id.boarding_points);
        boardingPointsHeader.setTypeface(Typefaces.getSemiBold());

        Button button = (Button) findViewById(R.id.checkout);
        button.setTypeface(Typefaces.getRegular());

        TextView rowDuration = (TextView) findViewById(R.id.row_duration);
        rowDuration.setTypeface(Typefaces.getRegular());

        // Duration is treated as minutes and the offset as whole days; duration 150 with offset 1
        // gives 2 + 24 = 26 hr 30 min.
        long duration = busItem.getDuration();
        long hrs = (duration / 60) + (busItem.getOffset() * 24);
        long min = (duration % 60);
        // When both parts are zero or negative, "N/A" is shown instead.
        if (hrs <= 0 && min <= 0) {
            rowDuration.setText("N/A");
        } else {
            rowDuration.setText(hrs + " hr " + min + " min");
        }


        boardingPointsLayout = (LinearLayout) findViewById(R.id.ll_boarding_points);
        LinearLayout noBoardingPointsView = (LinearLayout) findViewById(R.id.noBoardingPointsFound);

        // Null entries in the pickup list are skipped.
        if (busItem.getPickupPoints() != null && busItem.getPickupPoints().size() > 0) {
            noBoardingPointsView.setVisibility(View.GONE);
            for (PickupPoint point : busItem.getPickupPoints()) {
                if (point != null) {
                    boardingPointsLayout.addView(createBoardingPointRow(point));

                }
            }
        } else {
            // No pickup points: show the origin at the departure time
            PickupPoint point = new PickupPoint();
            point.setLocality(searchRequest.getOrigin());
            point.setTime(busItem.getDepartureTime());
            boardingPointsLayout.addView(createBoardingPointRow(point));
        }

        selectedDateView = (TextView) findViewById(R.id.selected_date);
        selectedDateView.setTypeface(Typefaces.getSemiBold());

        // Shows the leave date as short weekday, day and short month.
        selectedDateView.setText(BusUtils.formatDate(searchRequest.getLeaveDate(), "E dd MMM"));

        BannerAdFragment.show(getSupportFragmentManager(), R.id.fl_ad_container, BannerAdFragment.BannerSize.BANNER);

    }

    /**
     * A missing time or an empty locality is shown as "NA".
     */
    private View createBoardingPointRow(PickupPoint point) {
        LayoutInflater inflater = LayoutInflater.from(this);

        View boardingPointsRow;

        // Inflated with the container as parent but not attached, so its layout params apply while
        // the caller adds it.
        boardingPointsRow = inflater.inflate(R.layout.boarding_points_row, boardingPointsLayout, false);
        boardingPointsRow.findViewById(R.id.time_container);

        TextView boardingDepartTime = (TextView) boardingPointsRow.findViewById(R.id.boarding_depart_time);
        boardingDepartTime.setTypeface(Typefaces.getRegular());

        if (point.getTime() != null) {
            boardingDepartTime.setText(BusUtils.formatDate(point.getTime(), "HH:mm"));
        } else {
            boardingDepartTime.setText("NA");
        }

        boardingPointsRow.findViewById(R.id.bp_container);

        TextView boardingPointName = (TextView) boardingPointsRow.findViewById(R.id.boarding_point_name);
        boardingPointName.setTypeface(Typefaces.getRegular());
        if (BusUtils.isNotEmpty(point.getLocality())) {
            boardingPointName.setText(point.getLocality());
        } else {
            boardingPointName.setText("NA");

        }

        return boardingPointsRow;
    }


    /**
     * Passes the item and search under the keys BusBookingActivity reads in its onCreate.
     */
    public void openBooking(BusListItem item) {
        Intent intent = new Intent(this, BusBookingActivity.class);
        intent.putExtra("KEY_BUS_ITEM", item);
        intent.putExtra("busSearchRQ", searchRequest);
        startActivity(intent);
    }

    /**
     * Unlike launchRedirection in the booking screen, this also forwards the provider list and
     * keeps this activity open.
     */
    public void openWebRedirect(String link, int providerId, String providerUrl, BusSearchRequest busSearchRQ) {
        Intent redirectionIntent = new Intent(this, WebViewActivity.class);
        redirectionIntent.setAction("ACTION_LOAD_REDIRECTION_URL");
        redirectionIntent.putExtra("REQUEST_URL", link);
        redirectionIntent.putExtra("PROVIDER_URL", providerUrl);
        redirectionIntent.putExtra("PROVIDER_ID", providerId);
        redirectionIntent.putExtra("busSearchRQ", busSearchRQ);
        redirectionIntent.putExtra("busDetailItemList", busItems);
        startActivity(redirectionIntent);
    }

    /**
     * Public and taking a View, in the form of a click handler; it tracks the event, then
     * redirects with the displayed bus.
     */
    public void redirect(View v) {
        AnalyticsTracker.getInstance().trackEvent(this, TAG, "click_on_continue_redirect");
        redirectToProvider(busItem);
    }

    private void redirectToProvider(BusListItem item) {
        // Without a connection only a toast is shown and nothing opens.
        if (NetworkUtils.isConnected(this)) {
            BusAnalytics.trackRedirect(searchRequest, item.getFare(), item.getBusId(), item.getProviderName());
            // Native booking needs the global flag on, a provider list, and the item's provider id
            // in it; every other case takes the web redirect.
            if (BusApplication.isNativeBookingEnabled() && BusApplication.getNativeBookingProviders() != null && BusApplication.getNativeBookingProviders().contains(item.getProviderId())) {
                openBooking(item);
            } else {
                // The search passed here is read again from the same intent extra that filled
                // searchRequest.
                openWebRedirect(buildRedirectUrlForItem(item, searchRequest), item.getProviderId(), item.getProviderUrl(), (BusSearchRequest) getIntent().getSerializableExtra("busSearchRQ"));
            }
        } else {
            BusUtils.showNoInternetToast(this);
        }
    }

    /**
     * Appends fixed tracking parameters and the trip values to the host prefix, URI-encoding the
     * place names, bus id and operator. It returns null when the adults count cannot be parsed.
     */
    public static String buildRedirectUrl(BusListItem item, BusSearchRequest request, boolean isca) {
        // Locale.ENGLISH keeps the ddMMyyyy digits independent of the device locale.
        String leaveDate = new SimpleDateFormat("ddMMyyyy", Locale.ENGLISH).format(request.getLeaveDate());
        int adults;

        try {
            // Parses with the default locale and keeps the integer part, so "2" gives 2 and "2.5"
            // gives 2.
            adults = NumberFormat.getInstance().parse(request.getAdults()).intValue();
        } catch (ParseException e) {
            e.printStackTrace();
            return null;
        }
        StringBuilder builder = new StringBuilder(NetworkUtils.getJalronoPrefixHost());
        builder.append("/redirect.ixi?utm_source=bus_app&utm_medium=android&utm_campaign=mobile_apps&");
        builder.append("type=2");
        builder.append("&adults=" + adults);
        builder.append("&origin=" + Uri.encode(request.getOrigin()));
        builder.append("&destination=" + Uri.encode(request.getDestination()));
        builder.append("&leave=" + leaveDate);
        builder.append("&provider=" + item.getProviderId());
        builder.append("&busId=" + Uri.encode(item.getBusId()));
        builder.append("&departureTicketType=" + item.getTicketType());

        builder.append("&busOperator=" + Uri.encode(item.getBusOperator()));
        builder.append("&mobile=" + true);
        builder.append("&isca=" + isca);
        builder.append("&ixi_src=iximabs");
        return builder.toString();
    }

    /**
     * Uses the item's own isca flag, whereas launchRedirection in the booking screen passes false.
     */
    public static String buildRedirectUrlForItem(final BusListItem item, final BusSearchRequest request) {
        return buildRedirectUrl(item, request, item.isIsca());
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            // The up arrow finishes this activity, returning to the previous screen.
            case android.R.id.home:
                finish();
                return true;

            default:
                return super.onOptionsItemSelected(item);
        }
    }
}
