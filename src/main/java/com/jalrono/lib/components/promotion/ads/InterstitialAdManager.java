package com.jalrono.lib.components.promotion.ads;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.jalrono.analytics.AnalyticsTracker;
import com.jalrono.lib.utils.AdUtils;
import com.jalrono.lib.utils.PackageUtils;
import com.jalrono.lib.utils.RemoteConstants;
import com.jalrono.lib.utils.StringUtils;
import com.jalrono.lib.utils.TelephonyUtils;
import com.mopub.mobileads.MoPubErrorCode;
import com.mopub.mobileads.MoPubInterstitial;

import java.util.HashMap;
import java.util.Map;

/**
 * Loads one interstitial for the activity's remotely configured ad unit. Shows are at most one
 * every 15 seconds across all instances.
 */
public class InterstitialAdManager {

    public static final String TAG = InterstitialAdManager.class.getSimpleName();

    public interface InterstitialDismissListener {
    }

    private final class NoInterstitialAdUnitIdException extends Exception {
        public NoInterstitialAdUnitIdException() {
            super("No Ad Unit Id Found");
        }
    }

    /**
     * Static, so the 15-second gap applies across all managers and activities.
     */
    private static Long lastShownTime;

    private Activity activity;

    private String adUnitId;
    private InterstitialDismissListener listener;
    private InterstitialAd admobAd;
    private MoPubInterstitial moPubAd;
    private MoPubInterstitial shownMoPubAd;

    private boolean finishOnClose;
    private Map<String, String> targetingKeywords;

    private static boolean disabled;

    public InterstitialAdManager(Activity activity) {
        this.activity = activity;
    }

    public void load() {
        loadAd(new HashMap<String, String>());
    }

    public void loadAd(Map<String, String> keywords) {

        if (disabled)
            return;

        try {
            // With no configured ID this throws and is swallowed below. adUnitId then keeps its
            // earlier value, null at first, and showIfReady returns false while it is null.
            adUnitId = resolveAdUnitId();
            if (adUnitId == null) return;

            //AdMob & DFP Section
            if ((AdUtils.isAdNetworkAvailable(AdUtils.AdNetwork.ADMOB) && AdUtils.isAdMob(adUnitId)) ||
                    (AdUtils.isAdNetworkAvailable(AdUtils.AdNetwork.DFP) && AdUtils.isDfp(adUnitId))) {
                // An already loaded ad is kept. A missing or not-yet-loaded one is replaced with a
                // fresh request.
                if (admobAd == null || !admobAd.isLoaded()) {
                    final InterstitialAd interstitialAd = new InterstitialAd(activity.getApplicationContext());
                    interstitialAd.setAdUnitId(adUnitId);
                    AdRequest.Builder builder = new AdRequest.Builder();
                    builder.addTestDevice(AdRequest.DEVICE_ID_EMULATOR);
                    if (PackageUtils.isDebuggable(activity))
                        builder.addTestDevice(PackageUtils.getEncodedDeviceId(activity));
                    final AdRequest adRequest = builder.build();

                    interstitialAd.setAdListener(new AdListener() {
                        private boolean retried;

                        @Override
                        public void onAdLoaded() {
                            super.onAdLoaded();
                        }

                        @Override
                        public void onAdFailedToLoad(int errorCode) {
                            new StringBuilder("onAdFailedToLoad: ").append(AdUtils.getAdMobErrorReason(errorCode));

                            // Only internal errors are retried, once, at once and with the same
                            // request. Other errors leave the ad unloaded until the next loadAd.
                            if (errorCode == AdRequest.ERROR_CODE_INTERNAL_ERROR && !retried) {
                                retried = true;
                                interstitialAd.loadAd(adRequest);
                            }
                        }

                        @Override
                        public void onAdClosed() {
                            if (listener != null) {
                            }
                            // Closing the ad finishes the hosting activity when finishOnClose is set.
                            if (finishOnClose)
                                activity.finish();
                        }
                    });
                    interstitialAd.loadAd(adRequest);
                    admobAd = interstitialAd;
                }

                // AdMob and DFP IDs never fall through to the MoPub section.
                return;
            }

            //MoPub Section
            if ((AdUtils.isAdNetworkAvailable(AdUtils.AdNetwork.MOPUB)) &&
                    AdUtils.isMoPub(adUnitId)) {

                if (!(activity instanceof Activity)) return;

                if (moPubAd == null || !moPubAd.isReady()) {
                    MoPubInterstitial moPubInterstitial = new MoPubInterstitial(activity, adUnitId);
                    // The caller's map is copied, not changed. The copy is reused as the keywords
                    // for the reload after a show.
                    targetingKeywords = new HashMap<String, String>(keywords);
                    targetingKeywords.put("attribution_target", AnalyticsTracker.getInstance().getAttributionTarget().name());
                    targetingKeywords.put("app_version", PackageUtils.getVersionName(activity));
                    targetingKeywords.put("sim_operator", TelephonyUtils.getSimOperatorName(activity));

                    moPubInterstitial.setKeywords(AdUtils.buildMoPubKeywords(targetingKeywords));
                    moPubInterstitial.setInterstitialAdListener(new MoPubInterstitial.InterstitialAdListener() {
                        @Override
                        public void onInterstitialLoaded(MoPubInterstitial interstitial) {
                        }

                        @Override
                        public void onInterstitialFailed(MoPubInterstitial interstitial, MoPubErrorCode errorCode) {
                        }

                        @Override
                        public void onInterstitialShown(MoPubInterstitial interstitial) {
                        }

                        @Override
                        public void onInterstitialClicked(MoPubInterstitial interstitial) {
                        }

                        @Override
                        public void onInterstitialDismissed(MoPubInterstitial interstitial) {
                            if (listener != null) {
                            }
                            if (finishOnClose)
                                activity.finish();
                        }
                    });

                    moPubInterstitial.load();
                    moPubAd = moPubInterstitial;
                }
            }
        } catch (Exception e) {
            e.getMessage();
        }
    }

    public boolean showIfReady(InterstitialDismissListener listener) {
        if (disabled || adUnitId == null) return false;

        try {
            this.listener = listener;

            if (AdUtils.isAdMob(adUnitId) || AdUtils.isDfp(adUnitId)) {
                // Cooldown example: after a show at t=0, the next show is allowed from t=15000 ms.
                if (admobAd != null && (lastShownTime == null ||
                        System.currentTimeMillis() - lastShownTime >= 15000L) && admobAd.isLoaded()) {
                    // The exit screen is started just before the ad is shown. It closes itself
                    // after about 1.5 seconds.
                    if (finishOnClose)
                        launchExitActivity(activity);
                    admobAd.show();
                    lastShownTime = System.currentTimeMillis();
                    admobAd = null; // Make it null because once shown, it has to be reloaded.
                    // For AdMob and DFP IDs, targetingKeywords may still be null. That branch
                    // never reads keywords.
                    loadAd(targetingKeywords); // Load again just after displaying the interstitial
                    return true;
                }
            } else if (AdUtils.isMoPub(adUnitId)) {
                if (moPubAd != null && (lastShownTime == null ||
                        System.currentTimeMillis() - lastShownTime >= 15000L) && moPubAd.isReady()) {
                    if (finishOnClose)
                        launchExitActivity(activity);
                    moPubAd.show();
                    lastShownTime = System.currentTimeMillis();
                    // The shown ad is kept so destroy can release it after the reload replaces
                    // moPubAd.
                    shownMoPubAd = moPubAd;
                    moPubAd = null;
                    loadAd(targetingKeywords); // Load again just after displaying the interstitial
                    return true;
                }
            }
        } catch (Exception e) {
            e.getMessage();
        }
        return false;
    }

    public boolean show() {
        return showIfReady(null);
    }

    private static void launchExitActivity(Context context) {
        Intent intent = new Intent(context, InterstitialAdExitActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
        context.startActivity(intent);
    }

    /**
     * Both the pending and the shown MoPub interstitials are released. AdMob ads are not released
     * here.
     */
    public void destroy() {
        if (moPubAd != null)
            moPubAd.destroy();

        if (shownMoPubAd != null)
            shownMoPubAd.destroy();
    }

    public void setFinishOnClose(boolean finishOnClose) {
        this.finishOnClose = finishOnClose;
    }

    private String resolveAdUnitId() throws NoInterstitialAdUnitIdException {
        String adUnitId;
        adUnitId = RemoteConstants.getString(adUnitKey(activity.getClass().getSimpleName()), null);
        if (StringUtils.isNotBlank(adUnitId)) return adUnitId;
        throw new NoInterstitialAdUnitIdException();
    }

    private String adUnitKey(String className) {
        // Key format is ads_<activity SimpleName>_INTERSTITIAL.
        return "ads_" + className + "_INTERSTITIAL";
    }
}
