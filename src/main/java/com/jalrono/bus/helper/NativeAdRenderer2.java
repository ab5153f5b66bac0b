/*
 * Fills the custom fields of a MoPub native ad view from an offer, and chooses the URL a tap
 * should open. renderCustomFields walks every extra of the ad and, by the offer's runtime type,
 * hands each key/value pair to one bind method. Each bind method fills the custom view that
 * matches the key, then hides the native field container and shows the custom one, so that switch
 * repeats once per extra. Keys that no branch recognises still cause the switch. resolveAdUrl
 * picks a deep link, an install link or a store page, depending on which packages are installed
 * and on the network type.
 */
package com.jalrono.bus.helper;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.jalrono.bus.R;
import com.jalrono.lib.components.promotion.ads.a.BusOffer;
import com.jalrono.lib.components.promotion.ads.a.CabOffer;
import com.jalrono.lib.components.promotion.ads.a.CityDealAd;
import com.jalrono.lib.components.promotion.ads.a.FlightOffer;
import com.jalrono.lib.components.promotion.ads.a.Offer;
import com.jalrono.lib.components.promotion.ads.a.PackageOffer;
import com.jalrono.lib.utils.CurrencyUtils;
import com.jalrono.lib.utils.NetworkUtils;
import com.jalrono.lib.utils.PackageUtils;
import com.jalrono.lib.utils.StringUtils;
import com.mopub.nativeads.StaticNativeAd;
import com.squareup.picasso.Picasso;

import java.util.Map;

public class NativeAdRenderer2 {
    private static final String TAG = NativeAdRenderer2.class.getSimpleName();

    /**
     * Bind city deals fields
     */
    public static void bindRouteFields(Context context, View view, String key, Object val, CityDealAd offer) {
        if ("jalrono_title".equals(key)) {
            view.findViewById(R.id.tv_title).setVisibility(View.GONE);
            final TextView tvTitle = (TextView) view.findViewById(R.id.tv_custom_title);
            tvTitle.setVisibility(View.VISIBLE);
            tvTitle.setText(val.toString());
        } else if ("jalrono_title_image".equals(key)) {
            // The logo is shown only when the title_image key arrives, and this binder never hides
            // it again. val is passed to Picasso as the image location, and Picasso loads it into
            // this view.
            final ImageView adIcon = (ImageView) view.findViewById(R.id.iv_custom_logo);
            adIcon.setVisibility(View.VISIBLE);
            // load the logo image
            Picasso.with(context).load(val.toString()).into(adIcon);
        } else if ("jalrono_text".equals(key)) {
            view.findViewById(R.id.tv_text).setVisibility(View.GONE);
            final TextView tvText = (TextView) view.findViewById(R.id.tv_custom_text);
            tvText.setText(offer.getOriginCity() + " \u2192 " + offer.getDestinationCity());
            tvText.setVisibility(View.VISIBLE);
        } else if ("jalrono_text2".equals(key)) {
            view.findViewById(R.id.tv_text).setVisibility(View.GONE);
            final TextView tvText2 = (TextView) view.findViewById(R.id.tv_custom_text2);
            tvText2.setText(val.toString());
            tvText2.setVisibility(View.VISIBLE);
        } else if ("jalrono_price".equals(key)) {
            final TextView tvPrice = (TextView) view.findViewById(R.id.tv_custom_price);
            // A zero or negative average price hides the price view. Otherwise the view shows the
            // INR symbol followed by the price exactly as the offer returns it.
            if (offer.getAvgPrice() > 0) {
                tvPrice.setVisibility(View.VISIBLE);
                tvPrice.setText(CurrencyUtils.getInstance().getCurrencySymbol("INR") + offer.getAvgPrice());
            } else {
                tvPrice.setVisibility(View.GONE);
            }
        }
        // Runs for every key, recognised or not, so any extra switches the ad from the native
        // layout to the custom layout.
        view.findViewById(R.id.ll_native_fields_container).setVisibility(View.GONE);
        view.findViewById(R.id.ll_custom_fields_container).setVisibility(View.VISIBLE);
    }

    /**
     * Bind Holiday Fields
     */
    public static void bindHolidayFields(Context context, View view, String key, Object val,
                                         PackageOffer packageOffer) {
        // For package offers the title and main text are built from the offer itself, e.g. 5 days
        // and 4 nights give "5 days/4 nights". Only the text2 key reads val.
        if ("jalrono_title".equals(key)) {
            view.findViewById(R.id.tv_title).setVisibility(View.GONE);
            final TextView tvTitle = (TextView) view.findViewById(R.id.tv_custom_title);
            tvTitle.setVisibility(View.VISIBLE);
            tvTitle.setText("Budget Holiday in " + packageOffer.getDestinationStation());
        } else if ("jalrono_text".equals(key)) {
            view.findViewById(R.id.tv_text).setVisibility(View.GONE);
            final TextView tvText = (TextView) view.findViewById(R.id.tv_custom_text);
            tvText.setText(packageOffer.getDays() + " days/" + packageOffer.getNights() + " nights");
            tvText.setVisibility(View.VISIBLE);
        } else if ("jalrono_text2".equals(key)) {
            view.findViewById(R.id.tv_text).setVisibility(View.GONE);
            final TextView tvText2 = (TextView) view.findViewById(R.id.tv_custom_text2);
            tvText2.setText(val.toString());
            tvText2.setVisibility(View.VISIBLE);
        } else if ("jalrono_price".equals(key)) {
            final TextView tvPrice = (TextView) view.findViewById(R.id.tv_custom_price);
            // A non-positive package price hides the price view rather than showing a bare
            // currency symbol.
            if (packageOffer.getPrice() > 0) {
                tvPrice.setVisibility(View.VISIBLE);
                tvPrice.setText(CurrencyUtils.getInstance().getCurrencySymbol("INR") + packageOffer.getPrice());
            } else {
                tvPrice.setVisibility(View.GONE);
            }
        }
        // The logo is hidden on every call and this binder has no image branch, so package ads in
        // the custom layout never show a logo.
        final ImageView adIcon = (ImageView) view.findViewById(R.id.iv_custom_logo);
        adIcon.setVisibility(View.GONE);
        view.findViewById(R.id.ll_native_fields_container).setVisibility(View.GONE);
        view.findViewById(R.id.ll_custom_fields_container).setVisibility(View.VISIBLE);
    }

    /**
     * Bind flight offers fields
     */
    public static void bindFlightFields(Context context, View view, String key, Object val,
                                     FlightOffer flightOffer) {
        // Flight titles and route text use the offer's origin and destination codes rather than
        // the extra's value. Only text2 reads val.
        if ("jalrono_title".equals(key)) {
            view.findViewById(R.id.tv_title).setVisibility(View.GONE);
            final TextView tvTitle = (TextView) view.findViewById(R.id.tv_custom_title);
            tvTitle.setVisibility(View.VISIBLE);
            tvTitle.setText("Reach " + flightOffer.getDestinationCode() + " in no time!");
        } else if ("jalrono_text".equals(key)) {
            view.findViewById(R.id.tv_text).setVisibility(View.GONE);
            final TextView tvText = (TextView) view.findViewById(R.id.tv_custom_text);
            // Division binds tighter than string concatenation, so the duration is divided by 60
            // before the h suffix is appended. If getDuration returns an integer type the
            // remainder is dropped, e.g. 150 gives "2h".
            tvText.setText(flightOffer.getOriginCode() + " \u2192 " + flightOffer.getDestinationCode() + " " +
                    flightOffer.getDuration() / 60 + "h");
            tvText.setVisibility(View.VISIBLE);
        } else if ("jalrono_text2".equals(key)) {
            view.findViewById(R.id.tv_text).setVisibility(View.GONE);
            final TextView tvText2 = (TextView) view.findViewById(R.id.tv_custom_text2);
            tvText2.setText(val.toString());
            tvText2.setVisibility(View.VISIBLE);
        } else if ("jalrono_price".equals(key)) {
            final TextView tvPrice = (TextView) view.findViewById(R.id.tv_custom_price);
            if (flightOffer.getPrice() > 0) {
                tvPrice.setVisibility(View.VISIBLE);
                // The int cast drops any fractional part of the price, e.g. 1299.75 is shown as
                // the currency symbol followed by 1299.
                tvPrice.setText(CurrencyUtils.getInstance().getCurrencySymbol("INR") + (int) flightOffer.getPrice());
            } else {
                tvPrice.setVisibility(View.GONE);
            }
        }
        // As in the other offer binders, the logo is hidden for every key.
        final ImageView adIcon = (ImageView) view.findViewById(R.id.iv_custom_logo);
        adIcon.setVisibility(View.GONE);
        view.findViewById(R.id.ll_native_fields_container).setVisibility(View.GONE);
        view.findViewById(R.id.ll_custom_fields_container).setVisibility(View.VISIBLE);
    }

    /**
     * Bind cab offers fields
     */
    public static void bindCabFields(Context context, View view, String key, Object val, CabOffer cabOffer) {
        // Cab offers follow the flight layout but use station names; duration and price are
        // derived the same way.
        if ("jalrono_title".equals(key)) {
            view.findViewById(R.id.tv_title).setVisibility(View.GONE);
            final TextView tvTitle = (TextView) view.findViewById(R.id.tv_custom_title);
            tvTitle.setVisibility(View.VISIBLE);
            tvTitle.setText("Reach " + cabOffer.getDestinationStation() + " faster!");
        } else if ("jalrono_text".equals(key)) {
            view.findViewById(R.id.tv_text).setVisibility(View.GONE);
            final TextView tvText = (TextView) view.findViewById(R.id.tv_custom_text);
            // Same duration rule as for flights: with integer minutes, 90 gives "1h".
            tvText.setText(cabOffer.getOriginStation() + " \u2192 " + cabOffer.getDestinationStation() + " " + cabOffer.getDuration() / 60 + "h");
            tvText.setVisibility(View.VISIBLE);
        } else if ("jalrono_text2".equals(key)) {
            view.findViewById(R.id.tv_text).setVisibility(View.GONE);
            final TextView tvText2 = (TextView) view.findViewById(R.id.tv_custom_text2);
            tvText2.setText(val.toString());
            tvText2.setVisibility(View.VISIBLE);
        } else if ("jalrono_price".equals(key)) {
            final TextView tvPrice = (TextView) view.findViewById(R.id.tv_custom_price);
            if (cabOffer.getPrice() > 0) {
                tvPrice.setVisibility(View.VISIBLE);
                // A non-positive cab price hides the price view; otherwise the truncated integer
                // price is shown after the INR symbol.
                tvPrice.setText(CurrencyUtils.getInstance().getCurrencySymbol("INR") + (int) cabOffer.getPrice());
            } else {
                tvPrice.setVisibility(View.GONE);
            }
        }
        final ImageView adIcon = (ImageView) view.findViewById(R.id.iv_custom_logo);
        adIcon.setVisibility(View.GONE);
        view.findViewById(R.id.ll_native_fields_container).setVisibility(View.GONE);
        view.findViewById(R.id.ll_custom_fields_container).setVisibility(View.VISIBLE);
    }

    /**
     * Bind bus offers fields
     */
    public static void bindBusFields(Context context, View view, String key, Object val, BusOffer offer) {
        // Bus offers use the same field layout as cabs, with a "Buses to" title built from the
        // destination station.
        if ("jalrono_title".equals(key)) {
            view.findViewById(R.id.tv_title).setVisibility(View.GONE);
            final TextView tvTitle = (TextView) view.findViewById(R.id.tv_custom_title);
            tvTitle.setVisibility(View.VISIBLE);
            tvTitle.setText("Buses to " + offer.getDestinationStation());
        } else if ("jalrono_text".equals(key)) {
            view.findViewById(R.id.tv_text).setVisibility(View.GONE);
            final TextView tvText = (TextView) view.findViewById(R.id.tv_custom_text);
            // The route line reads origin, arrow, destination, then the duration divided by 60
            // with an h suffix.
            tvText.setText(offer.getOriginStation() + " \u2192 " + offer.getDestinationStation() + " " + offer.getDuration() / 60 + "h");
            tvText.setVisibility(View.VISIBLE);
        } else if ("jalrono_text2".equals(key)) {
            view.findViewById(R.id.tv_text).setVisibility(View.GONE);
            final TextView tvText2 = (TextView) view.findViewById(R.id.tv_custom_text2);
            tvText2.setText(val.toString());
            tvText2.setVisibility(View.VISIBLE);
        } else if ("jalrono_price".equals(key)) {
            final TextView tvPrice = (TextView) view.findViewById(R.id.tv_custom_price);
            if (offer.getPrice() > 0) {
                tvPrice.setVisibility(View.VISIBLE);
                // The price is truncated to int before display, and it is shown only when
                // positive.
                tvPrice.setText(CurrencyUtils.getInstance().getCurrencySymbol("INR") + (int) offer.getPrice());
            } else {
                tvPrice.setVisibility(View.GONE);
            }
        }
        final ImageView adIcon = (ImageView) view.findViewById(R.id.iv_custom_logo);
        adIcon.setVisibility(View.GONE);
        view.findViewById(R.id.ll_native_fields_container).setVisibility(View.GONE);
        view.findViewById(R.id.ll_custom_fields_container).setVisibility(View.VISIBLE);
    }

    /**
     * Render the custom fields of a native ad according to the offer type
     *
     * @param context        context
     * @param staticNativeAd ad whose extras are rendered
     * @param offer          offer to be rendered
     * @param view           ad view
     */
    public static void renderCustomFields(Context context, final StaticNativeAd staticNativeAd,
                                          final Offer offer, View view) {
        // getExtras must not be null. Each value is cast to String, so an extra that is not a
        // String throws ClassCastException and stops the loop.
        for (Map.Entry<String, Object> entry : staticNativeAd.getExtras().entrySet()) {
            final String key = entry.getKey();
            final String value = (String) entry.getValue();
            new StringBuilder("onRenderCustomField: ").append(key).append(": ").append(value);

            // The type checks run in this order and the first match wins. An offer of none of the
            // five types, or a null offer, leaves the view untouched for that key.
            if (offer instanceof BusOffer) {
                bindBusFields(context, view, key, value, (BusOffer) offer);
            } else if (offer instanceof PackageOffer) {
                bindHolidayFields(context, view, key, value, (PackageOffer) offer);
            } else if (offer instanceof CabOffer) {
                bindCabFields(context, view, key, value, (CabOffer) offer);
            } else if (offer instanceof FlightOffer) {
                bindFlightFields(context, view, key, value, (FlightOffer) offer);
            } else if (offer instanceof CityDealAd) {
                bindRouteFields(context, view, key, value, (CityDealAd) offer);
            }

        }
    }


    /**
     * Resolve ad url to be open based on the network availability and offer's installed package
     */
    public static String resolveAdUrl(Context context, Offer offer) {
        // Stays null when the offer is of none of the handled types, or is null.
        String url = null;
        if (offer instanceof CityDealAd) {
            final CityDealAd cityDealOffer = (CityDealAd) offer;
            // For city deals the deep link is used when a given external package is installed.
            // Otherwise the install link is used on Wi-Fi, and the plain link on any other
            // connection.
            if (PackageUtils.isPackagePresent(context, "com.comuto")) { // check if comuto app is installed
                url = cityDealOffer.getDeepLink();
            } else if (NetworkUtils.isConnectedWifi(context)) { // check if wifi
                url = cityDealOffer.getAppInstallLink();
            } else {
                url = cityDealOffer.getLink();
            }
        } else {
            if (offer instanceof FlightOffer) {
                final FlightOffer flightOffer = (FlightOffer) offer;
                if (flightOffer != null) {
                    // The deep link is used only when the checked package is installed and the
                    // offer has a non-empty deep link; otherwise the store details page for that
                    // package is returned.
                    if (PackageUtils.isPackagePresent(context, "com.jalrono")
                            && StringUtils.isNotEmpty(offer.getDeepLink())) {
                        url = offer.getDeepLink();
                    } else {
                        url = "market://details?id=com.jalrono";
                    }
                }
            } else if (offer instanceof BusOffer) {
                // Same rule as for flights, checked against the bus package.
                if (PackageUtils.isPackagePresent(context, "com.jalrono.bus")
                        && StringUtils.isNotEmpty(offer.getDeepLink())) {
                    url = offer.getDeepLink();
                } else {
                    url = "market://details?id=com.jalrono.bus";
                }
            } else if (offer instanceof CabOffer) {
                // Same rule as for flights, checked against the cab package.
                if (PackageUtils.isPackagePresent(context, "com.jalrono.cabs")
                        && StringUtils.isNotEmpty(offer.getDeepLink())) {
                    url = offer.getDeepLink();
                } else {
                    url = "market://details?id=com.jalrono.cabs";
                }
            }
        }
        return url;

    }
}
