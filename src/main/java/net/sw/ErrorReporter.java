/*
 * Logs code, message and cause as a warning, only while logging is enabled.
 */
package net.sw;

import android.util.Log;

public class ErrorReporter {

    public void report(final int code, final String message, final Throwable cause) {
        if (AdManager.LOG.isEnabled()) {
            Log.w(SdkConstants.LOGGER_NAME, code + ": " + message, cause);
        }
    }
}
