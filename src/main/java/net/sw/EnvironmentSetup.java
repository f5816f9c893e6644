/*
 * Turns logging on for debuggable builds; it never turns it off, so an earlier setEnabled(true)
 * stays.
 */
package net.sw;

import android.content.Context;
import android.content.pm.ApplicationInfo;

public final class EnvironmentSetup {

    public static void init(final Context context) {
        if ((context.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0) {
            Logger.setEnabled(true);
        }
    }
}
