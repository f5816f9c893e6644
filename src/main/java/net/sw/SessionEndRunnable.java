/*
 * Runnable that sends the manager a stored event with no placement each time it runs.
 */
package net.sw;

class SessionEndRunnable implements Runnable {

    private final AdManager manager;
    private final String event;

    SessionEndRunnable(final AdManager manager, final String event) {
        this.manager = manager;
        this.event = event;
    }

    @Override
    public void run() {
        manager.notifyEvent(null, event);
    }
}
