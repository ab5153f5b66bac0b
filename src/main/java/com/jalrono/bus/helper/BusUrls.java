/*
 * Builds the server URLs for bus search, result polling, provider logos, seat maps and booking
 * redirects. Each builder starts from the host that NetworkUtils.getJalronoPrefixHost() returns
 * and appends a fixed path and query parameters. The parameters are taken from BusSearchRequest
 * and BusListItem or from plain arguments. The search token and provider list that buildPollUrl
 * takes match the fields BusSearchResponse carries. Apart from the host lookup, no builder reads
 * shared state, so the methods can be called in any order.
 */
package com.jalrono.bus.helper;

import android.app.Activity;
import android.net.Uri;

import com.jalrono.bus.model.BusListItem;
import com.jalrono.bus.model.BusSearchRequest;
import com.jalrono.lib.utils.NetworkUtils;

import java.lang.ref.WeakReference;
import java.text.NumberFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.List;
import java.util.Locale;

/**
 * Singleton that builds the server URLs; every URL starts with the host returned by
 * NetworkUtils.getJalronoPrefixHost().
 */
public final class BusUrls {

    /**
     * Weakly held, so a finished activity can be collected.
     */
    private static WeakReference<Activity> activity;

    /**
     * Created eagerly when the class loads, so getInstance returns this same object every time.
     */
    private static BusUrls instance = new BusUrls();

    public static BusUrls getInstance() {
        return instance;
    }

    public static void setActivity(Activity activity) {
        // A null argument is ignored, so any earlier activity reference is kept.
        if (activity != null) {
            BusUrls.activity = new WeakReference<Activity>(activity);
        }
    }

    /**
     * Origin and destination are Uri-encoded. The leave date is written as two-digit day,
     * two-digit month and four-digit year with no separators, in Latin digits whatever the phone's
     * language.
     */
    public String buildSearchUrl(BusSearchRequest search) {
        StringBuilder builder = new StringBuilder(NetworkUtils.getJalronoPrefixHost());
        builder.append("/api/buses/search?apiKey=YOUR_API_KEY");
        builder.append("&origin=").append(Uri.encode(search.getOrigin()));
        builder.append("&destination=").append(Uri.encode(search.getDestination()));
        String leave = new SimpleDateFormat("ddMMyyyy", Locale.ENGLISH).format(search.getLeaveDate());
        builder.append("&leave=").append(leave);
        String adults = "";
        try {
            // The adults text is parsed with the default-locale NumberFormat and printed back, so
            // "2" becomes "2" and "2.5" stays "2.5". If parsing fails, adults stays empty and the
            // URL carries "&adults=" with no value.
            adults = NumberFormat.getInstance().parse(search.getAdults()).toString();
        } catch (ParseException e) {
            e.printStackTrace();
        }
        builder.append("&adults=").append(adults);
        builder.append("&ixi_src=iximabs");
        return builder.toString();
    }

    public String buildPollUrl(String token, List<String> providers) {
        StringBuilder builder = new StringBuilder(NetworkUtils.getJalronoPrefixHost());
        builder.append("/api/buses/search/poll");
        // The token becomes a path segment and the joined providers a single query value, e.g.
        // ["3","7"] gives "/<token>?providers=3,7".
        builder.append("/").append(token).append("?providers=").append(joinProviders(providers));
        builder.append("&apiKey=YOUR_API_KEY&version=2.0&ixi_src=iximabs");
        return builder.toString();
    }

    /**
     * Appends each provider followed by a comma and then cuts at the last comma, so ["a","b"]
     * gives "a,b" and an empty list gives "".
     */
    private String joinProviders(List<String> providers) {
        StringBuilder sb = new StringBuilder();
        for (String provider : providers) {
            sb.append(provider.toString() + ",");
        }
        String providersListAsString = sb.toString();
        // The cut runs only when the last comma is past index 0, so a lone empty provider name
        // leaves ",".
        if (providersListAsString.lastIndexOf(",") > 0)
            providersListAsString = providersListAsString.substring(0, providersListAsString.lastIndexOf(","));
        return providersListAsString;
    }

    public String buildProviderLogoUrl(int id) {
        StringBuilder sb = new StringBuilder(NetworkUtils.getJalronoPrefixHost());
        // For example, id 12 gives "<host>/img/providers/provider_large_12.gif?v=4".
        sb.append("/img/providers/provider_large_").append(id).append(".gif?v=4");
        return sb.toString();
    }

    public String buildSeatMapUrl(String token, int providerId, String tripId) {
        StringBuilder sb = new StringBuilder(NetworkUtils.getJalronoPrefixHost());
        sb.append("/api/buses/SeatMapByTripId");
        // The token and tripId are appended as given, and only providerId is numeric.
        sb.append("?searchToken=").append(token);
        sb.append("&apiKey=").append("YOUR_API_KEY");
        sb.append("&provider=").append(providerId);
        sb.append("&ixi_src=").append("iximabs");
        sb.append("&tripId=").append(tripId);
        return sb.toString();
    }

    /**
     * seats fills both adults and totalSeats, and totalPrice fills both transaction and
     * totalPrice. A double prints with a decimal part, e.g. 1200 becomes "1200.0". Origin,
     * destination and busOperator are Uri-encoded here.
     */
    public String buildRedirectUrl(BusListItem item, BusSearchRequest request, int seats, double totalPrice, boolean isCa) {
        StringBuilder sb = new StringBuilder(NetworkUtils.getJalronoPrefixHost());
        sb.append("/redirect.ixi?mobile=true");
        sb.append("&type=2");
        sb.append("&adults=").append(seats);
        sb.append("&origin=").append(Uri.encode(request.getOrigin()));
        sb.append("&destination=").append(Uri.encode(request.getDestination()));
        String leave = new SimpleDateFormat("ddMMyyyy", Locale.ENGLISH).format(request.getLeaveDate());
        sb.append("&leave=").append(leave);

        // getProviderId parses the provider's id string, so the item needs a provider with a
        // numeric id.
        sb.append("&provider=").append(item.getProviderId());
        sb.append("&transaction=").append(totalPrice);
        sb.append("&ixi_src=").append("iximabs");
        sb.append("&busId=").append(item.getBusId());
        sb.append("&departureTicketType=").append(item.getTicketType());
        sb.append("&busOperator=").append(Uri.encode(item.getBusOperator()));
        sb.append("&totalSeats=").append(seats);
        sb.append("&totalPrice=").append(totalPrice);
        sb.append("&isca=").append(isCa ? "true" : "false");
        return sb.toString();
    }

}
