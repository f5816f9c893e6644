/*
 * Logs each broadcast as a manager event with no placement: the action names the event, and the
 * data's scheme-specific part is the message.
 */
package net.sw;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

class PackageReceiver extends BroadcastReceiver {

    private final AdManager manager;

    PackageReceiver(final AdManager manager) {
        this.manager = manager;
    }

    @Override
    public void onReceive(final Context context, final Intent intent) {
        manager.logEvent(null, intent.getAction(), intent.getData().getSchemeSpecificPart());
    }
}
