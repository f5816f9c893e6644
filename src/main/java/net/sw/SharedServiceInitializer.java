/*
 * Starts SharedService through the given context; each call sends another start request.
 */
package net.sw;

import android.content.Context;
import android.content.Intent;

public final class SharedServiceInitializer {

    public static void init(final Context context) {
        context.startService(new Intent(context, SharedService.class));
    }
}
