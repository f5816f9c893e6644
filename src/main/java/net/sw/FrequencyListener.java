/*
 * Each time a cached ad is taken, asks the manager to preload that placement again with the
 * default event.
 */
package net.sw;

class FrequencyListener implements FrequencyCounter.Listener {

    private final AdManager manager;

    FrequencyListener(final AdManager manager) {
        this.manager = manager;
    }

    @Override
    public void onTaken(final String placementId) {
        manager.preloadAds(placementId, SdkConstants.DEFAULT_EVENT);
    }
}
