/*
 * Callback for a preloaded ad: shows it on arrival unless the timeout has passed, and records an
 * impression under its key when shown.
 */
package net.sw;

import android.app.Activity;
import android.content.Context;

class PreloadCallback implements AdCallback<Ad> {

    private final AdManager manager;
    private final long timeout;
    private final long startTime;
    private final String key;
    private final Placement placement;

    PreloadCallback(final AdManager manager,
                    final long timeout,
                    final long startTime,
                    final String key,
                    final Placement placement,
                    final PreloadConfig preload) {
        this.manager = manager;
        this.timeout = timeout;
        this.startTime = startTime;
        this.key = key;
        this.placement = placement;
    }

    @Override
    public void onLoaded(final Ad ad) {
        // A timeout of 0 or less means no limit. With timeout 5000 and start 1000, a load at 6000
        // is shown and one at 6001 is dropped.
        if (timeout <= 0 || System.currentTimeMillis() - startTime <= timeout) {
            final Activity activity = manager.getCurrentActivity();
            // Falls back to the app context when no activity is current.
            final Context context = activity != null ? activity : manager.appContext;
            AdManager.showAdWithView(context, ad, placement, true);
        }
    }

    @Override
    public void onShown(final Ad ad) {
        manager.recordImpression(key, ad, null);
    }
}
