/*
 * Runnable that asks the manager to schedule a refresh each time it runs.
 */
package net.sw;

class ConfigRefreshTask implements Runnable {

    private final AdManager manager;

    ConfigRefreshTask(final AdManager manager) {
        this.manager = manager;
    }

    @Override
    public void run() {
        manager.scheduleRefresh();
    }
}
