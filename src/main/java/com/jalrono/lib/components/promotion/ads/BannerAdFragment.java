package com.jalrono.lib.components.promotion.ads;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ScrollView;

import com.crashlytics.android.Crashlytics;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.doubleclick.PublisherAdRequest;
import com.google.android.gms.ads.doubleclick.PublisherAdView;
import com.jalrono.analytics.AnalyticsTracker;
import com.jalrono.lib.utils.AdUtils;
import com.jalrono.lib.utils.PackageUtils;
import com.jalrono.lib.utils.RemoteConstants;
import com.jalrono.lib.utils.StringUtils;
import com.jalrono.lib.utils.TelephonyUtils;
import com.jalrono.lib.utils.Utils;
import com.mopub.mobileads.MoPubErrorCode;
import com.mopub.mobileads.MoPubView;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

/**
 * Looks up an ad unit ID and shows an AdMob, DFP or MoPub banner for it inside a ScrollView. When
 * no ID is found, or no network matches it, no view is created.
 */
public class BannerAdFragment extends Fragment {

    public static final String TAG = BannerAdFragment.class.getSimpleName();

    public static final String CANONICAL_NAME = BannerAdFragment.class.getCanonicalName();

    /**
     * Sizes of the ads that would be used
     * <p/>
     * <li>COVER_IMAGE: 360x240</li>
     * <li>FULL_SCREEN: 360x640</li>
     */
    public enum BannerSize {
        BANNER(AdSize.BANNER),
        SMART_BANNER(AdSize.SMART_BANNER),
        LARGE_BANNER(AdSize.LARGE_BANNER),
        MEDIUM_RECTANGLE(AdSize.MEDIUM_RECTANGLE),
        /**
         * AdSize takes width and height in dp, so these two custom sizes are 360 dp wide.
         */
        COVER_IMAGE(new AdSize(360, 240)),
        FULL_SCREEN(new AdSize(360, 640));

        private AdSize adSize;

        BannerSize(AdSize adSize) {
            this.adSize = adSize;
        }

        public AdSize getAdSize() {
            return adSize;
        }
    }

    private static boolean adsDisabled;

    private BannerAdListener listener;

    private MoPubView moPubView;

    public static interface BannerAdListener {
    }

    private final class NoAdUnitIdException extends Exception {
        public NoAdUnitIdException() {
            super("No Ad Unit Id Found");
        }
    }

    /**
     * Size and keywords are stored as arguments so the framework can recreate the fragment. The
     * keywords map must be Serializable at runtime; if it is not, the cast throws and show reports
     * the error and returns null.
     */
    private static BannerAdFragment create(BannerSize bannerSize, Map<String, String> targetingKeywords) {
        Bundle bundle = new Bundle();
        bundle.putSerializable("KEY_SIZE", bannerSize);
        bundle.putSerializable("KEY_TARGETING_KEYWORDS", (Serializable) targetingKeywords);

        BannerAdFragment fragment = new BannerAdFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    /**
     * Passes an empty, mutable map. The MoPub path later adds attribution, version and SIM
     * operator entries to it.
     */
    public static BannerAdFragment show(FragmentManager fragmentManager, int viewId, BannerSize bannerSize) {
        return show(fragmentManager, viewId, bannerSize, new HashMap<String, String>());
    }

    public static BannerAdFragment show(FragmentManager fragmentManager, int viewId, BannerSize bannerSize, Map<String, String> keywords) {

        // While adsDisabled is true, no fragment is added and callers get null.
        if (adsDisabled) {
            return null;
        }

        try {
            BannerAdFragment bannerAdFragment = create(bannerSize, keywords);
            // commitAllowingStateLoss lets the add succeed after state has been saved instead of
            // throwing, though the fragment may then be lost on restore.
            fragmentManager.beginTransaction().add(viewId, bannerAdFragment).commitAllowingStateLoss();
            return bannerAdFragment;
        } catch (Exception e) {
            Crashlytics.logException(e);
            return null;
        }
    }

    /**
     * A public no-argument constructor is required so the framework can recreate the fragment from
     * its arguments.
     */
    public BannerAdFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        try {
            String adUnitId;
            // An explicit KEY_AD_UNIT_ID argument takes precedence over the remote-constant
            // lookup.
            if (getArguments().containsKey("KEY_AD_UNIT_ID"))
                adUnitId = getArguments().getString("KEY_AD_UNIT_ID");
            else
                adUnitId = resolveAdUnitId();

            // An empty ID yields no view, so the container stays empty.
            if (StringUtils.isEmpty(adUnitId))
                return super.onCreateView(inflater, container, savedInstanceState);

            ScrollView scrollView = new ScrollView(getActivity());
            scrollView.setVerticalScrollBarEnabled(false);
            scrollView.setFillViewport(true);

            //AdMob & DFP Section
            if ((AdUtils.isAdNetworkAvailable(AdUtils.AdNetwork.ADMOB) && AdUtils.isAdMob(adUnitId))) {
                final AdView adView = new AdView(getActivity());
                adView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
                // The ad stays hidden until onAdLoaded, so a failed request takes up no space.
                adView.setVisibility(View.GONE);
                adView.setAdUnitId(adUnitId);
                adView.setAdSize(((BannerSize) getArguments().getSerializable("KEY_SIZE")).getAdSize());
                AdRequest.Builder builder = new AdRequest.Builder();
                // The emulator is always a test device. Debuggable builds also register the
                // current device.
                builder.addTestDevice(AdRequest.DEVICE_ID_EMULATOR);
                if (PackageUtils.isDebuggable(getActivity()))
                    builder.addTestDevice(PackageUtils.getEncodedDeviceId(getActivity()));
                adView.loadAd(builder.build());
                adView.setAdListener(new AdListener() {
                    @Override
                    public void onAdFailedToLoad(int errorCode) {
                        if (listener != null) {
                        }
                    }

                    @Override
                    public void onAdLoaded() {
                        adView.setVisibility(View.VISIBLE);

                        if (listener != null) {
                        }
                    }
                });

                scrollView.addView(adView);
                return scrollView;
            }

            // DFP is tried only when the ID did not match AdMob.
            if (AdUtils.isAdNetworkAvailable(AdUtils.AdNetwork.DFP) && AdUtils.isDfp(adUnitId)) {
                final PublisherAdView publisherAdView = new PublisherAdView(getActivity());
                publisherAdView.setLayoutParams(
                        new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
                publisherAdView.setVisibility(View.GONE);
                publisherAdView.setAdUnitId(adUnitId);
                publisherAdView.setAdSizes(((BannerSize) getArguments().getSerializable("KEY_SIZE")).getAdSize());
                PublisherAdRequest.Builder builder = new PublisherAdRequest.Builder();
                builder.addTestDevice(PublisherAdRequest.DEVICE_ID_EMULATOR);
                if (PackageUtils.isDebuggable(getActivity()))
                    builder.addTestDevice(PackageUtils.getEncodedDeviceId(getActivity()));
                publisherAdView.loadAd(builder.build());
                publisherAdView.setAdListener(new AdListener() {
                    @Override
                    public void onAdFailedToLoad(int errorCode) {
                        if (listener != null) {
                        }
                    }

                    @Override
                    public void onAdLoaded() {
                        publisherAdView.setVisibility(View.VISIBLE);

                        if (listener != null) {
                        }
                    }
                });

                scrollView.addView(publisherAdView);
                return scrollView;
            }

            //MoPub Section
            if ((AdUtils.isAdNetworkAvailable(AdUtils.AdNetwork.MOPUB)) &&
                    AdUtils.isMoPub(adUnitId)) {
                final MoPubView mopubView = new MoPubView(getActivity());
                AdSize adSize = ((BannerSize) getArguments().getSerializable("KEY_SIZE")).getAdSize();
                new StringBuilder("Requested Ad Size: ").append(adSize.getHeight());
                // MoPub takes no AdSize, so the dp height becomes a pixel height. For example,
                // MEDIUM_RECTANGLE is 250 dp, which gives 500 px at density 2.0.
                mopubView.setLayoutParams(new ViewGroup.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT,
                        Utils.getPixelsFromDp(getActivity(), adSize.getHeight())));
                mopubView.setVisibility(View.GONE);
                mopubView.setAdUnitId(adUnitId);

                // This is the map held in the arguments, and it is changed in place. These three
                // keys overwrite any caller-supplied keys of the same name.
                Map<String, String> keywords = (Map<String, String>) getArguments().getSerializable("KEY_TARGETING_KEYWORDS");

                keywords.put("attribution_target", AnalyticsTracker.getInstance().getAttributionTarget().name());
                keywords.put("app_version", PackageUtils.getVersionName(getActivity()));
                keywords.put("sim_operator", TelephonyUtils.getSimOperatorName(getActivity()));

                mopubView.setKeywords(AdUtils.buildMoPubKeywords(keywords));
                mopubView.loadAd();
                mopubView.setBannerAdListener(new MoPubView.BannerAdListener() {
                    @Override
                    public void onBannerLoaded(MoPubView moPubView) {
                        mopubView.setVisibility(View.VISIBLE);
                        if (listener != null) {
                        }
                    }

                    @Override
                    public void onBannerFailed(MoPubView moPubView, MoPubErrorCode moPubErrorCode) {
                        new StringBuilder("onBannerFailed errorCode: ").append(moPubErrorCode);
                        if (listener != null) {
                        }
                    }

                    @Override
                    public void onBannerClicked(MoPubView moPubView) {
                    }

                    @Override
                    public void onBannerExpanded(MoPubView moPubView) {
                    }

                    @Override
                    public void onBannerCollapsed(MoPubView moPubView) {
                    }
                });

                scrollView.addView(mopubView);
                // Kept so onDestroy can release it. Only the MoPub view is destroyed explicitly.
                moPubView = mopubView;
                return scrollView;
            }

        } catch (NoAdUnitIdException e) {
            e.getMessage();
        } catch (Exception ex) {
            ex.getMessage();
        }

        // Reached when no network matches the ID or any step throws, including a missing ad unit
        // ID. The result is the default, null, view.
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    /**
     * The parent fragment's class name is tried first, then the activity's. A blank value at
     * either step counts as missing.
     */
    private String resolveAdUnitId() throws NoAdUnitIdException {
        String adUnitId;

        if (getParentFragment() != null) {
            adUnitId = RemoteConstants.getString(adUnitKey(getParentFragment().getClass().getSimpleName()), null);
            if (StringUtils.isNotBlank(adUnitId)) return adUnitId;
        }

        adUnitId = RemoteConstants.getString(adUnitKey(getActivity().getClass().getSimpleName()), null);
        if (StringUtils.isNotBlank(adUnitId)) return adUnitId;

        throw new NoAdUnitIdException();
    }

    private String adUnitKey(String className) {
        // Key format is ads_<SimpleName>_<BannerSize name>. Renaming a BannerSize constant
        // therefore changes the remote key that is looked up.
        return "ads_" + className + "_" + ((BannerSize) getArguments().getSerializable("KEY_SIZE")).name();
    }

    @Override
    public void onDestroy() {

        if (moPubView != null)
            moPubView.destroy();

        super.onDestroy();
    }
}
