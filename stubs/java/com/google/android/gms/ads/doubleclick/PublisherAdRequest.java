// Stand-in for Google Mobile Ads' PublisherAdRequest (the real ad service is not served here).
package com.google.android.gms.ads.doubleclick;

/** One request for an ad. */
public final class PublisherAdRequest {

    private PublisherAdRequest() {
    }

    public static final class Builder {
        public PublisherAdRequest build() {
            return new PublisherAdRequest();
        }
    }
}
