/*
 * Runs a task on a handler, then reposts itself after the current interval.
 */
package net.sw;

import android.os.Handler;

public class RepeatingTimer implements Runnable {

    private final Handler handler;
    private final Runnable task;
    private volatile long interval;

    public RepeatingTimer(final Handler handler, final Runnable task, final long interval) {
        this.handler = handler;
        this.task = task;
        this.interval = interval;
    }

    public void setInterval(final long interval) {
        this.interval = interval;
    }

    public void start(final long delay) {
        // Removing first leaves only one pending run, so repeated start calls reschedule instead
        // of doubling.
        handler.removeCallbacks(this);
        handler.postDelayed(this, delay);
    }

    @Override
    public void run() {
        task.run();
        // A changed interval takes effect from the next post.
        handler.postDelayed(this, interval);
    }
}
