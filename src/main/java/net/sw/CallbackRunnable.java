package net.sw;

class CallbackRunnable implements Runnable {

    private final AdManager manager;
    private final String placementId;
    private final String event;

    CallbackRunnable(final AdManager manager, final String placementId, final String event) {
        this.manager = manager;
        this.placementId = placementId;
        this.event = event;
    }

    @Override
    public void run() {
        manager.showPlacementIfReady(placementId, event);
    }
}
