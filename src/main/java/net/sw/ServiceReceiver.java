/*
 * Forwards broadcasts that carry an event extra to the manager, with the optional placement id
 * extra; broadcasts without an event are ignored.
 */
package net.sw;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

class ServiceReceiver extends BroadcastReceiver {

    private final AdManager manager;

    ServiceReceiver(final AdManager manager) {
        this.manager = manager;
    }

    @Override
    public void onReceive(final Context context, final Intent intent) {
        final String event = intent.getStringExtra(SdkConstants.KEY_EVENT);
        if (event != null) {
            // A missing placement id is passed as null.
            manager.notifyEvent(intent.getStringExtra(SdkConstants.KEY_PLACEMENT_ID), event);
        }
    }
}
