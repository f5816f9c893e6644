/*
 * Unbound service that publishes itself in a static field while alive and broadcasts a service
 * action to its own package when created.
 */
package net.sw;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class SharedService extends Service {

    private static volatile SharedService instance;

    public static SharedService getInstance() {
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Set before the broadcast, so receivers of that broadcast can reach the instance through
        // getInstance.
        instance = this;
        sendBroadcast(new Intent(SdkConstants.ACTION_SERVICE).setPackage(getPackageName()));
    }

    @Override
    public void onDestroy() {
        instance = null;
        super.onDestroy();
    }

    @Override
    public IBinder onBind(final Intent intent) {
        // Null means clients cannot bind.
        return null;
    }
}
