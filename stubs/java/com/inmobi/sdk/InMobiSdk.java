// Stand-in for the InMobi SDK's InMobiSdk, which is served only as an Android archive that Maven
// cannot compile against. It keeps the log level it is given.
package com.inmobi.sdk;

public final class InMobiSdk {

    public enum LogLevel {
        DEBUG,
        ERROR
    }

    public static volatile LogLevel logLevel;

    public static void setLogLevel(final LogLevel level) {
        logLevel = level;
    }
}
