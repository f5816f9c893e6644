/*
 * Publishes a Targeting in a volatile static, so other threads in this package see it.
 */
package net.sw;

import android.content.Context;

public final class TargetingSetup {

    static volatile Targeting targeting;

    public static void init(final Context context, final Targeting value) {
        targeting = value;
    }
}
