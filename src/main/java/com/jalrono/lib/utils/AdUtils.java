package com.jalrono.lib.utils;

import java.util.Map;

/**
 * Ad related utility methods
 */
public class AdUtils {

    public static enum AdNetwork {
        ADMOB, DFP, MOPUB
    }

    /**
     * Only codes 0 to 3 are mapped. Any other code returns an empty string, not null.
     */
    public static String getAdMobErrorReason(int errorCode) {
        String errorReason = "";
        switch (errorCode) {
            case 0:
                errorReason = "Internal error";
                break;
            case 1:
                errorReason = "Invalid request";
                break;
            case 2:
                errorReason = "Network Error";
                break;
            case 3:
                errorReason = "No fill";
                break;
        }
        return errorReason;
    }

    /**
     * MoPub specific method. Builds a string of keywords for MoPub ads in the
     * format "m_key1:value1, m_key2:value2"
     */
    public static String buildMoPubKeywords(Map<String, String> keywords) {
        // The separator goes only before non-first entries. An empty map yields "", and entry
        // order is the map's iteration order.
        StringBuilder moPubKeywords = new StringBuilder();
        for (Map.Entry<String, String> entry : keywords.entrySet()) {
            if (moPubKeywords.length() > 0) {
                moPubKeywords.append(", ");
            }

            moPubKeywords.append("m_" + entry.getKey() + ":" + entry.getValue());
        }
        return moPubKeywords.toString();
    }

    /**
     * Detects if the given adUnitId is an AdMob adUnitId
     */
    public static boolean isAdMob(String adUnitId) {
        // Prefix check only; a null adUnitId throws NullPointerException.
        return adUnitId.startsWith("ca-app-pub-");
    }

    /**
     * Detects if the given adUnitId is a DFP adUnitId
     */
    public static boolean isDfp(String adUnitId) {
        // matches() must cover the whole string: a slash, exactly nine digits, a slash, then word
        // characters, so "/123456789/home_top" matches but a deeper path with another slash does
        // not.
        return adUnitId.matches("/\\d{9}/\\w+");
    }

    /**
     * Detects if the given adUnitId is a MoPub adUnitId
     */
    public static boolean isMoPub(String adUnitId) {
        // Any non-empty hex string matches, including all-digit ones, so the order in which these
        // checks are tried matters.
        return adUnitId.matches("^[0-9a-fA-F]+$");
    }

    /**
     * Detects if the given ad network can be used; for MoPub this checks that
     * the MoPub sdk dependency is included in the project
     */
    public static boolean isAdNetworkAvailable(AdNetwork network) {
        boolean available = false;
        switch (network) {
            case ADMOB:
            case DFP:
                available = true;
                break;
            case MOPUB:
                try {
                    // A reflective lookup avoids a compile-time dependency on MoPub;
                    // ClassNotFoundException means the SDK is absent, and the result stays false.
                    Class.forName("com.mopub.mobileads.MoPubInterstitial");
                    available = true;
                } catch (ClassNotFoundException ignored) {
                }
                break;

        }
        return available;
    }
}
