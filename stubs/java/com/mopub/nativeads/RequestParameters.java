// Stand-in for MoPub's native ad request parameters: the keywords the ad is chosen by.
package com.mopub.nativeads;

public class RequestParameters {

    private final String keywords;

    private RequestParameters(String keywords) {
        this.keywords = keywords;
    }

    public String getKeywords() {
        return keywords;
    }

    public static final class Builder {

        private String keywords;

        public Builder keywords(String keywords) {
            this.keywords = keywords;
            return this;
        }

        public RequestParameters build() {
            return new RequestParameters(keywords);
        }
    }
}
