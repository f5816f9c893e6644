/*
 * Runnable that asks the manager to flush pending caches each time it runs.
 */
package net.sw;

class PeriodicRunnable implements Runnable {

    private final AdManager manager;

    PeriodicRunnable(final AdManager manager) {
        this.manager = manager;
    }

    @Override
    public void run() {
        manager.flushPendingCaches();
    }
}
