/*
 * Keeps the application context, not the caller's, in one static field.
 */
package net.sw;

import android.content.Context;

public final class ContextHolder {

    static Context context;

    public static void init(final Context ctx) {
        context = ctx.getApplicationContext();
    }
}
