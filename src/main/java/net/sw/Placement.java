/*
 * Request settings for one ad placement, filled by PlacementBuilder; both container getters return
 * the same package-private container field.
 */
package net.sw;

import android.view.ViewGroup;

public class Placement {

    public final String placementId;
    public String adId;
    public AdSize adSize;
    public String event;
    public AdBuilder viewBinder;
    public AdCallback<Ad> listener;
    public Object tag;
    public int priority;
    public boolean checkNetwork;
    public boolean showNative = true;
    public boolean showInline = true;
    public boolean showInterstitial = true;
    public boolean showRewarded = true;
    public boolean showBanner = true;
    public boolean makeVisible = true;
    public boolean clearContainer = true;
    /**
     * Set only from inside the package, through the builder.
     */
    ViewGroup container;
    /**
     * Last options given to setOptions, read back by SdkAd for full-screen display.
     */
    private DisplayOptions displayOptions;

    Placement(final String placementId) {
        this.placementId = placementId;
    }

    public ViewGroup getAdContainer() {
        return container;
    }

    public ViewGroup getNativeContainer() {
        return container;
    }

    public DisplayOptions getDisplayOptions() {
        return displayOptions;
    }

    public void setOptions(final DisplayOptions options) {
        // Null clears the stored options but leaves the five show flags as they were; non-null
        // options overwrite all five.
        displayOptions = options;
        if (options != null) {
            showNative = options.showNative;
            showInline = options.showInline;
            showInterstitial = options.showInterstitial;
            showRewarded = options.showRewarded;
            showBanner = options.showBanner;
        }
    }
}
