/*
 * Stores the tracking id, key and channel in volatile statics readable within the package; each
 * init overwrites all three.
 */
package net.sw;

import android.content.Context;

public final class TrackerSetup {

    static volatile String trackingId;
    static volatile String trackingKey;
    static volatile String trackingChannel;

    public static void init(final Context context, final String id, final String key, final String channel) {
        trackingId = id;
        trackingKey = key;
        trackingChannel = channel;
    }
}
