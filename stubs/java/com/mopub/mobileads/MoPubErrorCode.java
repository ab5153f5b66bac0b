// Stand-in for MoPub's error codes: the one the ad stand-ins report, for an empty ad unit id.
package com.mopub.mobileads;

public enum MoPubErrorCode {
    NO_FILL
}
