package com.jalrono.lib.components.promotion.ads;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.view.View;
import android.widget.Adapter;

import com.jalrono.analytics.AnalyticsTracker;
import com.jalrono.lib.components.promotion.ads.a.Offer;
import com.jalrono.lib.components.promotion.ads.b.PromotionLoader;
import com.jalrono.lib.utils.PackageUtils;
import com.mopub.nativeads.MoPubAdAdapter;
import com.mopub.nativeads.NativeAdRenderer;
import com.mopub.nativeads.RequestParameters;
import com.mopub.nativeads.StaticNativeAd;
import com.mopub.nativeads.ViewBinder;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeSet;

/**
 * Loads cross-sell offers, then asks MoPub for native ads using the offer types as keywords. The
 * renderer receives the offers keyed by type.
 */
public class CrossSellAdLoader extends MoPubAdHelper {

    public static final String TAG = CrossSellAdLoader.class.getSimpleName();

    /**
     * Builds the MoPub keywords from the attribution target, the app version and the
     * sorted types of the given cross sell offers.
     *
     * @param context
     * @param offers: List of cross sell offers
     * @return RequestParameters Object
     */
    public static RequestParameters buildRequestParameters(
            Context context, List<Offer> offers) {

        // The TreeSet sorts and de-duplicates types, which keeps filter numbering stable. For
        // example, HOTEL, FLIGHT, HOTEL gives m_ad_filter_1:FLIGHT and m_ad_filter_2:HOTEL.
        TreeSet<String> adFilters = new TreeSet<String>();
        Map<String, Offer> offersByType = new HashMap<String, Offer>();

        for (Offer offer : offers) {
            adFilters.add(offer.getType());
            offersByType.put(offer.getType(), offer);
        }

        String keywords = "m_attribution_target:" + AnalyticsTracker.getInstance().getAttributionTarget().name() +
                ",m_app_version:" + PackageUtils.getVersionName(context);

        if (!adFilters.isEmpty()) {
            for (int i = 0; i < adFilters.size(); i++) {

                keywords += ",m_ad_filter_" + (i + 1) + ":"
                        + new ArrayList<String>(adFilters).get(i);
            }
        }
        return new RequestParameters.Builder()
                .keywords(keywords)
                .build();
    }

    public static abstract class CrossSellAdRenderer implements NativeAdRenderer.Callbacks {

        private Map<String, Offer> adsByType;

        @Override
        public String onRequestCustomCtaUrl(String placementType) {
            // The placement type is upper-cased before lookup, so offer types must be upper-case
            // to match. The result is null until offers have been delivered.
            return ctaUrlFor(adsByType != null ? adsByType.get(placementType.toUpperCase()) : null);
        }

        @Override
        public void onBindCustomFields(StaticNativeAd staticNativeAd, View view) {
            Offer offer = null;

            if (adsByType != null) {
                // Once offers are set, the ad's extras must hold jalrono_creative_type; a missing
                // extra throws here.
                String placementType = staticNativeAd.getExtras().get("jalrono_creative_type").toString();
                offer = adsByType.get(placementType.toUpperCase());
            }

            new StringBuilder("Crosssell Response: ").append(offer);
            // offer is null when no offers were delivered or none matches the type, so
            // implementations must accept null.
            bindCustomView(staticNativeAd, offer, view);
        }

        public abstract void bindCustomView(StaticNativeAd staticNativeAd, Offer offer, View view);

        public abstract String ctaUrlFor(Offer offer);

        public void setAdsByType(Map<String, Offer> adsByType) {
            this.adsByType = adsByType;
        }

    }

    public CrossSellAdLoader(FragmentActivity fragmentActivity) {
        super(fragmentActivity);
    }

    public MoPubAdAdapter createAdapter(Adapter adapter, ViewBinder viewBinder,
                                        CrossSellAdRenderer crossSellAdRenderer) {
        super.createAdapter(adapter, viewBinder, crossSellAdRenderer);
        // Stored after the base adapter is built so deliverAds can hand offers to this renderer.
        this.renderer = crossSellAdRenderer;
        return getAdapter();
    }

    private String placement;
    private CrossSellAdRenderer renderer;

    // Disables loading of ads
    private static boolean loadingDisabled;

    /**
     * Loads the cross sell offers and then requests the ads for them.
     */
    private LoaderManager.LoaderCallbacks<List<Offer>> loaderCallbacks = new LoaderManager.LoaderCallbacks<List<Offer>>() {

        @Override
        public Loader<List<Offer>> onCreateLoader(int id, Bundle bundle) {
            return new PromotionLoader(getActivity(), (PromotionLoader.SearchQuery) bundle.getSerializable("KEY_PARAMS"));
        }

        @Override
        public void onLoadFinished(Loader<List<Offer>> loader, List<Offer> result) {
            deliverAds(loader, result);
        }

        @Override
        public void onLoaderReset(Loader<List<Offer>> loader) {

        }

        public void deliverAds(Loader<List<Offer>> loader, List<Offer> result) {
            // A null result requests no ads. An empty list still requests ads, keyed only by
            // attribution target and app version.
            if (result != null) {
                TreeSet<String> adFilters = new TreeSet<String>();
                // collect all the offers in the map which renderers need
                Map<String, Offer> adsByType = new HashMap<String, Offer>();

                for (Offer offer : result) {
                    adFilters.add(offer.getType());
                    // When two offers share a type, the later one wins.
                    adsByType.put(offer.getType(), offer);
                }

                if (renderer != null)
                    renderer.setAdsByType(adsByType);

                // Uses the placement from the most recent loadAds call.
                getAdapter().loadAds(placement, buildRequestParameters(getActivity(), result));
            }
        }
    };

    /**
     * Does nothing while loadingDisabled is true. Restarting the fixed loader id drops an earlier
     * load, so only the latest query's offers reach the adapter.
     */
    public void loadAds(String placement, PromotionLoader.SearchQuery searchQuery) {
        if (!loadingDisabled) {
            this.placement = placement;

            // Create the params for the loader
            Bundle bundle = new Bundle();
            bundle.putSerializable("KEY_PARAMS", searchQuery);

            // Restart loader
            getActivity().getSupportLoaderManager().
                    restartLoader(2345234, bundle, loaderCallbacks).forceLoad();
        }

    }
}
