// Stand-in for Google Mobile Ads' DFP banner view: hands each request on to the AdView stand-in, which fills a non-empty unit id with a plain "Ad" placeholder.
package com.google.android.gms.ads.doubleclick;

import android.content.Context;
import android.widget.FrameLayout;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;

public class PublisherAdView extends FrameLayout {

    private final AdView adView;

    public PublisherAdView(Context context) {
        super(context);
        adView = new AdView(context);
        addView(adView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
    }

    public void setAdUnitId(String adUnitId) {
        adView.setAdUnitId(adUnitId);
    }

    public void setAdSizes(AdSize... adSizes) {
        adView.setAdSize(adSizes.length > 0 ? adSizes[0] : null);
    }

    public void setAdListener(AdListener listener) {
        adView.setAdListener(listener);
    }

    public void loadAd(PublisherAdRequest request) {
        adView.loadAd(new AdRequest.Builder().build());
    }
}
