/*
 * Runnable that holds a placement id and an event, so a preload for that pair can be posted and
 * run later on the manager.
 */
package net.sw;

class NotifyRunnable implements Runnable {

    private final AdManager manager;
    private final String placementId;
    private final String event;

    NotifyRunnable(final AdManager manager, final String placementId, final String event) {
        this.manager = manager;
        this.placementId = placementId;
        this.event = event;
    }

    @Override
    public void run() {
        manager.preloadAds(placementId, event);
    }
}
