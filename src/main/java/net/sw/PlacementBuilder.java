/*
 * Fluent builder that fills one Placement. Each setter writes a single field and returns the same
 * builder, and build adds a default view binder from the manager when none was set. build returns
 * the same Placement each time, so setters called after build still change that object.
 */
package net.sw;

import android.content.Context;
import android.view.ViewGroup;

/** Builds a Placement; every show flag, makeVisible and clearContainer start out true. */
public class PlacementBuilder {

    private final Context context;
    private final Placement placement;

    /**
     * The context is kept only to create the default view binder in build.
     */
    public PlacementBuilder(final Context context, final String placementId) {
        this.context = context;
        // The placement id is fixed here; every other field can be changed by setters.
        this.placement = new Placement(placementId);
    }

    public PlacementBuilder adId(final String adId) {
        placement.adId = adId;
        return this;
    }

    public PlacementBuilder adSize(final AdSize adSize) {
        placement.adSize = adSize;
        return this;
    }

    public PlacementBuilder event(final String event) {
        placement.event = event;
        return this;
    }

    /**
     * Placement has no public setter for its package-private container, so from outside the
     * package this is the only way to set it.
     */
    public PlacementBuilder container(final ViewGroup container) {
        placement.container = container;
        return this;
    }

    public PlacementBuilder viewBinder(final AdBuilder viewBinder) {
        placement.viewBinder = viewBinder;
        return this;
    }

    public PlacementBuilder listener(final AdCallback<Ad> listener) {
        placement.listener = listener;
        return this;
    }

    public PlacementBuilder tag(final Object tag) {
        placement.tag = tag;
        return this;
    }

    public PlacementBuilder priority(final int priority) {
        placement.priority = priority;
        return this;
    }

    /**
     * checkNetwork defaults to false and priority to 0, unlike the show flags.
     */
    public PlacementBuilder checkNetwork(final boolean checkNetwork) {
        placement.checkNetwork = checkNetwork;
        return this;
    }

    public PlacementBuilder showNative(final boolean showNative) {
        placement.showNative = showNative;
        return this;
    }

    public PlacementBuilder showInline(final boolean showInline) {
        placement.showInline = showInline;
        return this;
    }

    public PlacementBuilder showInterstitial(final boolean showInterstitial) {
        placement.showInterstitial = showInterstitial;
        return this;
    }

    public PlacementBuilder showRewarded(final boolean showRewarded) {
        placement.showRewarded = showRewarded;
        return this;
    }

    public PlacementBuilder showBanner(final boolean showBanner) {
        placement.showBanner = showBanner;
        return this;
    }

    public PlacementBuilder makeVisible(final boolean makeVisible) {
        placement.makeVisible = makeVisible;
        return this;
    }

    public PlacementBuilder clearContainer(final boolean clearContainer) {
        placement.clearContainer = clearContainer;
        return this;
    }

    public Placement build() {
        // A view binder set to null on purpose is also replaced here.
        if (placement.viewBinder == null) {
            placement.viewBinder = AdManager.newBuilder(context);
        }
        // Not a copy: the builder and the caller share this object.
        return placement;
    }
}
