package net.sw;

public final class LoggerFactory {

    private LoggerFactory() {
    }

    public static Logger getLogger(final String name) {
        return new Logger(name);
    }
}
