/*
 * Wraps a caller's ad callback and passes each call through, adding manager work: a load-time
 * event on load and an impression record on show. Only the manager, callback, placement id and
 * start time are kept from the constructor arguments.
 */
package net.sw;

import android.content.Context;

class FreshAdCallback implements AdCallback<Ad> {

    private final AdManager manager;
    private final AdCallback<Ad> callback;
    private final String placementId;
    private final long startTime;

    FreshAdCallback(final AdManager manager,
                    final AdCallback<Ad> callback,
                    final String placementId,
                    final CallbackList callbacks,
                    final Placement placement,
                    final long startTime,
                    final AdCallback<Ad> secondCallback,
                    final Context context) {
        this.manager = manager;
        this.callback = callback;
        this.placementId = placementId;
        this.startTime = startTime;
    }

    @Override
    public void onLoaded(final Ad ad) {
        // Load time is now minus startTime in milliseconds, logged as a string; a start of 1000
        // and a load at 1450 logs "450".
        manager.logEvent(placementId, SdkConstants.EVENT_LOAD_TIME, Long.toString(System.currentTimeMillis() - startTime));
        callback.onLoaded(ad);
    }

    @Override
    public void onError(final int code, final String message) {
        callback.onError(code, message);
    }

    @Override
    public void onShown(final Ad ad) {
        // The impression is recorded before the caller is told.
        manager.recordImpression(placementId, ad, null);
        callback.onShown(ad);
    }

    @Override
    public void onClicked(final Ad ad) {
        callback.onClicked(ad);
    }
}
