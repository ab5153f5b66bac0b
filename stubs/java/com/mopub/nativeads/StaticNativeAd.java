// Stand-in for MoPub's static native ad: the fields of one ad and its extras.
package com.mopub.nativeads;

import java.util.Map;

public class StaticNativeAd {

    private final String title;
    private final String text;
    private final String iconImageUrl;
    private final String mainImageUrl;
    private final String callToAction;
    private final Map<String, Object> extras;

    public StaticNativeAd(String title, String text, String iconImageUrl, String mainImageUrl,
                          String callToAction, Map<String, Object> extras) {
        this.title = title;
        this.text = text;
        this.iconImageUrl = iconImageUrl;
        this.mainImageUrl = mainImageUrl;
        this.callToAction = callToAction;
        this.extras = extras;
    }

    public String getTitle() {
        return title;
    }

    public String getText() {
        return text;
    }

    public String getIconImageUrl() {
        return iconImageUrl;
    }

    public String getMainImageUrl() {
        return mainImageUrl;
    }

    public String getCallToAction() {
        return callToAction;
    }

    public Map<String, Object> getExtras() {
        return extras;
    }
}
