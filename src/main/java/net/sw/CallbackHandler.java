package net.sw;

class CallbackHandler implements AdCallback<Ad> {

    private final AdManager manager;
    private final String placementId;
    private final CallbackList callbacks;
    private final RequestType requestType;

    CallbackHandler(final AdManager manager, final String placementId, final CallbackList callbacks, final RequestType requestType) {
        this.manager = manager;
        this.placementId = placementId;
        this.callbacks = callbacks;
        this.requestType = requestType;
    }

    @Override
    public void onLoaded(final Ad ad) {
        if (requestType == RequestType.PRELOAD) {
            manager.frequencyCounter.put(placementId, new CachedAd(ad, callbacks));
        }
    }

    @Override
    public void onShown(final Ad ad) {
        manager.recordImpression(placementId, ad, null);
    }
}
