/*
 * Logging is on when the shared static switch is set or the platform reports debug logging for
 * this logger's tag.
 */
package net.sw;

import android.util.Log;

public class Logger {

    private static volatile boolean enabled;

    private final String name;

    Logger(final String name) {
        this.name = name;
    }

    public static void setEnabled(final boolean value) {
        enabled = value;
    }

    public boolean isEnabled() {
        return enabled || Log.isLoggable(name, Log.DEBUG);
    }
}
