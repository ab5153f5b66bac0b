/*
 * Loads promotional offers for a search in the background and parses them into Offer subclasses.
 * The query's offer type decides whether a city deal, a list of cross-sell offers, or both are
 * fetched over HTTP. loadInBackground delegates to loadAds, which builds each request URL from the
 * SearchQuery, calls the shared HttpClient, and hands the response to parseCityDeal or
 * parseOffers. A city deal, when present, comes first in the result, followed by the cross-sell
 * offers in response order. Failures are caught, so loadAds returns a list, possibly empty, and
 * never null.
 */
package com.jalrono.lib.components.promotion.ads.b;

import android.content.Context;
import android.net.Uri;
import android.support.v4.content.AsyncTaskLoader;

import com.jalrono.lib.components.promotion.ads.a.BusOffer;
import com.jalrono.lib.components.promotion.ads.a.CabOffer;
import com.jalrono.lib.components.promotion.ads.a.CityDealAd;
import com.jalrono.lib.components.promotion.ads.a.FlightOffer;
import com.jalrono.lib.components.promotion.ads.a.Offer;
import com.jalrono.lib.components.promotion.ads.a.PackageOffer;
import com.jalrono.lib.utils.CurrencyUtils;
import com.jalrono.lib.utils.DateUtils;
import com.jalrono.lib.utils.JsonUtils;
import com.jalrono.lib.utils.NetworkUtils;
import com.jalrono.lib.utils.StringUtils;
import com.jalrono.lib.utils.UrlUtils;
import com.jalrono.lib.utils.http.HttpClient;

import java.io.IOException;
import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 *
 * Loads the promotion/ads content and parses them
 */

public class PromotionLoader extends AsyncTaskLoader<List<Offer>> {
  private static final String TAG = PromotionLoader.class.getSimpleName();

  /**
   * BLABLA requests only the city deal, CROSS_SELL requests only cross-sell offers, and
   * BLABLA_CROSS_SELL requests both, city deal first.
   */
  public static enum OfferType {BLABLA, CROSS_SELL, BLABLA_CROSS_SELL}

  /**
   * tatkal and waitlisted are not set by the constructor and so default to false, but both are
   * still sent in the cross-sell URL.
   */
  public static final class SearchQuery implements Serializable {
    private boolean tatkal;

    private boolean waitlisted;

    private OfferType offerType;

    private String vertical;

    private String origin;

    private String destination;

    private String travelClass;

    /**
     * May be null, in which case both URL builders leave out the travelDate parameter.
     */
    private Date travelDate;

    public SearchQuery(OfferType offerType, String vertical, String origin, String destination,
                       String travelClass, Date travelDate) {
      this.offerType = offerType;
      this.vertical = vertical;
      this.origin = origin;
      this.destination = destination;
      this.travelClass = travelClass;
      this.travelDate = travelDate;
    }

    public OfferType getOfferType() {
      return offerType;
    }

    public String getVertical() {
      return vertical;
    }

    public String getOrigin() {
      return origin;
    }

    public String getDestination() {
      return destination;
    }

    public String getTravelClass() {
      return travelClass;
    }

    public Date getTravelDate() {
      return travelDate;
    }

    public boolean isTatkal() {
      return tatkal;
    }

    public boolean isWaitlisted() {
      return waitlisted;
    }
  }

  private SearchQuery query;

  public PromotionLoader(Context context, SearchQuery query) {
    super(context);
    this.query = query;
  }

  /**
   * AsyncTaskLoader runs this on a worker thread, which keeps the network requests in loadAds off
   * the main thread.
   */
  @Override
  public List<Offer> loadInBackground() {
    return loadAds();
  }

  /**
   * Returns list of parsed offers
   *
   * @return list of parsed offers
   */
  public List<Offer> loadAds() {
    List<Offer> offers = new ArrayList<Offer>();
    try {

      // load BBC offer
      if ((OfferType.BLABLA == query.getOfferType() || OfferType.BLABLA_CROSS_SELL == query.getOfferType())
          && query.getVertical() != null && query.getOrigin() != null && query.getDestination() != null) {
        // The city deal is requested only when the type includes BLABLA and vertical, origin and
        // destination are all non-null; the travel date may still be null.
        String url = buildBbcUrl(getContext(), query.getVertical(), query.getOrigin(), query.getDestination(), query.getTravelDate());
        try {
          // An IOException from this request is printed and skipped, and the cross-sell step still
          // runs.
          JSONObject response = HttpClient.getInstance().executeGet(JSONObject.class, url);
          // parseCityDeal returns null when the response is null or lacks a parsable data object,
          // and then nothing is added.
          Offer offer = parseCityDeal(response);
          if (offer != null) {
            offers.add(offer);
          }
        } catch (IOException e) {
          e.printStackTrace();
        }
      }

      // load cross sell
      if (OfferType.CROSS_SELL == query.getOfferType() || OfferType.BLABLA_CROSS_SELL == query.getOfferType()) {
        String url = buildCrossSellUrl(query);
        try {
          // An IOException here is dropped silently, and any city deal already collected is still
          // returned.
          JSONObject response = HttpClient.getInstance().executeGet(JSONObject.class, url);
          List<Offer> parsedOffers = parseOffers(response);
          // parseOffers returns null rather than an empty list for a missing or empty data array,
          // so this check keeps addAll from receiving null.
          if (parsedOffers != null) {
            offers.addAll(parsedOffers);
          }
        } catch (IOException e) {
        }
      }
    } catch (Exception e) {
      // Any other exception is printed here, and the offers gathered before it are still returned.
      e.printStackTrace();
    }
    return offers;
  }

  //---------------------------------------
  // Cross Sell
  //---------------------------------------


  public static List<Offer> parseOffers(JSONObject jsonObject) {
    // Stays null when data is absent or empty, and is reset to null if reading an element throws
    // JSONException. Entries with an unknown type, or ones that fail to parse, are skipped. For
    // example, a data array with BUS, HOTEL and CAB entries yields a two-element list.
    List<Offer> offers = null;
    try {
      JSONArray jsonArray = JsonUtils.getJsonArray(jsonObject, "data");
      if (jsonArray != null && jsonArray.length() > 0) {
        offers = new ArrayList<Offer>();

        for (int i = 0; i < jsonArray.length(); i++) {
          Offer offer = parseOffer(jsonArray.getJSONObject(i));
          if (offer != null) {
            offers.add(offer);
          }
        }
      }
    } catch (JSONException je) {
      offers = null;
    }

    return offers;
  }

  private static Offer parseOffer(JSONObject offer) {

    // A null type matches none of the branches below, so the entry yields null.
    String type = JsonUtils.getStringVal(offer, "type");

    if (type != null) {
      // Upper-casing means setType stores BUS even when the JSON says bus; the comparisons below
      // are case-insensitive either way.
      type = type.toUpperCase();
    }

    // Any exception while filling a matched type is printed, and the entry is dropped by returning
    // null. One example is Integer.parseInt rejecting a missing or non-numeric bus or flight
    // duration.
    try {
      if ("BUS".equalsIgnoreCase(type)) {
        BusOffer offerB = new BusOffer();
        offerB.setType(type);
        offerB.setOriginStation(JsonUtils.getStringVal(offer, "originStationName"));
        offerB.setDestinationStation(JsonUtils.getStringVal(offer, "destinationStationName"));
        offerB.setTourOperator(JsonUtils.getStringVal(offer, "tourOperator"));
        offerB.setDuration(Integer.parseInt(JsonUtils.getStringVal(offer, "duration")));
        offerB.setPrice(JsonUtils.getDoubleVal(offer, "price"));
        offerB.setDeepLink(JsonUtils.getStringVal(offer, "appDeepLink"));
        offerB.setCurrency(CurrencyUtils.getInstance().getCurrency(JsonUtils.getStringVal(offer,
                "currency")));
        return offerB;
      } else if ("FLIGHT".equalsIgnoreCase(type)) {
        FlightOffer offerF = new FlightOffer();
        offerF.setType(type);
        offerF.setOriginCode(JsonUtils.getStringVal(offer, "originCode"));
        offerF.setDestinationCode(JsonUtils.getStringVal(offer, "destinationCode"));
        offerF.setDuration(Integer.parseInt(JsonUtils.getStringVal(offer, "duration")));
        offerF.setPrice(JsonUtils.getDoubleVal(offer, "price"));
        offerF.setCurrency(CurrencyUtils.getInstance().getCurrency(JsonUtils.getStringVal(offer,
                "currency")));
        offerF.setDeepLink(JsonUtils.getStringVal(offer, "appDeepLink"));
        return offerF;
      } else if ("CAB".equalsIgnoreCase(type)) {
        CabOffer offerC = new CabOffer();
        offerC.setType(type);
        offerC.setOriginStation(JsonUtils.getStringVal(offer, "originStationName"));
        offerC.setDestinationStation(JsonUtils.getStringVal(offer, "destinationStationName"));
        offerC.setCurrency(CurrencyUtils.getInstance().getCurrency(JsonUtils.getStringVal(offer, "currency")));
        offerC.setPrice(JsonUtils.getDoubleVal(offer, "price"));
        offerC.setDuration(JsonUtils.getIntegerVal(offer, "duration"));
        offerC.setDeepLink(JsonUtils.getStringVal(offer, "appDeepLink"));
        return offerC;
      } else if ("PACKAGE".equalsIgnoreCase(type)) {
        PackageOffer offerP = new PackageOffer();
        offerP.setType(type);
        offerP.setDestinationStation(JsonUtils.getStringVal(offer, "destinationStationName"));
        offerP.setNights(JsonUtils.getIntegerVal(offer, "nights"));
        offerP.setDays(JsonUtils.getIntegerVal(offer, "days"));
        offerP.setPrice(JsonUtils.getDoubleVal(offer, "price"));
        offerP.setCurrency(CurrencyUtils.getInstance().getCurrency(JsonUtils.getStringVal(offer, "currency")));
        offerP.setDeepLink(JsonUtils.getStringVal(offer, "appDeepLink"));
        return offerP;
      }
    } catch (Exception e) {
      e.printStackTrace();
    }
    // Reached for a null or unrecognized type and after any exception above.
    return null;
  }

  /**
   * Builds a GET URL on the Jalrono host. Origin and destination are percent-encoded with
   * Uri.encode, while the vertical and class are appended as given. For example, origin New Delhi
   * becomes origin=New%20Delhi.
   */
  public static String buildCrossSellUrl(SearchQuery query) {
    StringBuilder url = new StringBuilder(NetworkUtils.getJalronoPrefixHost())
        .append("/api/v2/ads/crosssell")
        .append("?type=").append(query.getVertical())
        .append("&origin=").append(Uri.encode(query.getOrigin()))
        .append("&destination=").append(Uri.encode(query.getDestination()))
        .append("&isWaitlisted=").append(query.isWaitlisted())
        .append("&isTatkal=").append(query.isTatkal());
    if (query.getTravelDate() != null) {
      // Formatted as ddMMyyyy with no separators, unlike the dd-MM-yyyy format of the city deal
      // URL.
      url.append("&travelDate=").append(DateUtils.dateToString(query.getTravelDate(), "ddMMyyyy"));
    }
    // The class parameter is appended only when StringUtils.isNotEmpty accepts the travel class.
    if (StringUtils.isNotEmpty(query.getTravelClass())) {
      url.append("&class=").append(query.getTravelClass());
    }
    return url.toString();
  }

  //---------------------------------------------------------------------------
  // City deal
  //---------------------------------------------------------------------------

  /**
   * Gets the parsed city deal
   *
   * @param dealJson city deal object
   * @return the parsed city deal object
   */
  public static CityDealAd parseCityDeal(JSONObject dealJson) {
    // Returns null for a null response or one whose data field JsonUtils.isParsable rejects;
    // otherwise a deal is built from whatever fields the data object carries.
    if (dealJson == null || !JsonUtils.isParsable(dealJson, "data")) {
      return null;
    }

    JSONObject offer = JsonUtils.getJsonObject(dealJson, "data");
    CityDealAd deal = new CityDealAd();
    // The type is fixed rather than read from the JSON, so any two city deals compare equal under
    // Offer.equals.
    deal.setType("BLABLA");
    deal.setOriginCity(JsonUtils.getStringVal(offer, "originCity"));
    deal.setDestinationCity(JsonUtils.getStringVal(offer, "destinationCity"));
    deal.setAvgPrice(JsonUtils.getIntegerVal(offer, "avgPrice"));
    deal.setLink(JsonUtils.getStringVal(offer, "link"));
    // The keys deeplink and appinstalllink are lower-case here, unlike the appDeepLink key read
    // for cross-sell offers.
    deal.setDeepLink(JsonUtils.getStringVal(offer, "deeplink"));
    deal.setAppInstallLink(JsonUtils.getStringVal(offer, "appinstalllink"));
    return deal;
  }

  /**
   * Makes the CityDeal request url
   *
   * @param context        context used to pick the source by package name
   * @param vertical       type of the deal
   * @param origin         origin
   * @param destination    destination
   * @param travelDate     date of travel
   * @return the city deal url made of passed parameters
   */
  public static String buildBbcUrl(Context context, String vertical, String origin, String destination, Date travelDate) {
    // The source is picked by exact match on the app's package name. For any other package it
    // stays null, and string concatenation then writes source=null into the URL.
    String source = null;
    if ("com.jalrono.train.ixitrain".equals(context.getPackageName())) {
      source = "APP-TRAIN";
    } else if ("com.jalrono.bus".equals(context.getPackageName())) {
      source = "APP-BUS";
    } else if ("com.jalrono.mypnr".equals(context.getPackageName())) {
      source = "APP-PNR";
    }
    // Unlike the cross-sell URL, origin and destination go through UrlUtils.encodeUrl, the
    // vertical is concatenated unencoded, and mobile=true is always appended.
    StringBuilder buffer = new StringBuilder(NetworkUtils.getJalronoPrefixHost())
        .append("/rest/ads/bbc?type=" + vertical)
        .append("&origin=" + UrlUtils.encodeUrl(origin))
        .append("&destination=" + UrlUtils.encodeUrl(destination))
        .append("&source=" + source)
        .append("&mobile=true");
    if (travelDate != null) {
      // Locale.ENGLISH keeps the digits ASCII whatever the device locale; for example, day 5 of
      // month 3 is written as 05-03 followed by the four-digit year.
      SimpleDateFormat sdf = new SimpleDateFormat("dd-MM-yyyy", Locale.ENGLISH);
      buffer.append("&travelDate=" + sdf.format(travelDate));
    }
    return buffer.toString();
  }
}
