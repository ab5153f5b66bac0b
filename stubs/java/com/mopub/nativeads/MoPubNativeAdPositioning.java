// Stand-in for MoPub's native ad positioning: with no ad server to ask, MoPubAdAdapter places its ad at a fixed row.
package com.mopub.nativeads;

public class MoPubNativeAdPositioning {

    public static MoPubServerPositioning serverPositioning() {
        return new MoPubServerPositioning();
    }

    public static class MoPubServerPositioning {

        private MoPubServerPositioning() {
        }
    }
}
