/*
 * Runnable that sends the manager the refresh event with no placement each time it runs.
 */
package net.sw;

class RefreshRunnable implements Runnable {

    private final AdManager manager;

    RefreshRunnable(final AdManager manager) {
        this.manager = manager;
    }

    @Override
    public void run() {
        manager.notifyEvent(null, SdkConstants.DEFAULT_EVENT_ALT);
    }
}
