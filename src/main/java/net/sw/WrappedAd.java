/*
 * Exposes an SdkAd through the Ad interface and keeps it retrievable unchanged.
 */
package net.sw;

public class WrappedAd implements Ad {

    private final SdkAd sdkAd;

    public WrappedAd(final SdkAd sdkAd) {
        this.sdkAd = sdkAd;
    }

    public SdkAd getSdkAd() {
        return sdkAd;
    }
}
