/*
 * Broadcast receiver that asks the manager to schedule a refresh on every broadcast it gets,
 * without reading the intent or its action.
 */
package net.sw;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

class ConnectivityReceiver extends BroadcastReceiver {

    private final AdManager manager;

    ConnectivityReceiver(final AdManager manager) {
        this.manager = manager;
    }

    @Override
    public void onReceive(final Context context, final Intent intent) {
        manager.scheduleRefresh();
    }
}
