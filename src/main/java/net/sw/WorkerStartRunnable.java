/*
 * Calls loadTestDeviceConfig on the AdManager it was built with, on whichever thread runs it.
 */
package net.sw;

class WorkerStartRunnable implements Runnable {

    private final AdManager manager;

    WorkerStartRunnable(final AdManager manager) {
        this.manager = manager;
    }

    @Override
    public void run() {
        manager.loadTestDeviceConfig();
    }
}
