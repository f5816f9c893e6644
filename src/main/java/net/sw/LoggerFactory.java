/*
 * Makes a new Logger on every call; none are cached.
 */
package net.sw;

public final class LoggerFactory {

    public static Logger getLogger(final String name) {
        return new Logger(name);
    }
}
