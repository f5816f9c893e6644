/*
 * Sets the manager's debug logging from the shared logger's state.
 */
package net.sw;

import android.content.Context;

public final class SdkSetup {

    public static void init(final Context context) {
        AdManager.getInstance(context).setDebugLogging(AdManager.LOG.isEnabled());
    }
}
