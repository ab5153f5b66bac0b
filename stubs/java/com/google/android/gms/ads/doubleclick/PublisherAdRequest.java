// Stand-in for Google Mobile Ads' DFP ad request: targeting has no effect on the plain ad the stand-ins serve.
package com.google.android.gms.ads.doubleclick;

public class PublisherAdRequest {

    public static final String DEVICE_ID_EMULATOR = "emulator";

    private PublisherAdRequest() {
    }

    public static class Builder {

        public Builder addTestDevice(String deviceId) {
            return this;
        }

        public PublisherAdRequest build() {
            return new PublisherAdRequest();
        }
    }
}
