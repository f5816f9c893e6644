package net.sw;

class CallbackWrapper implements AdCallback<Ad> {

    private final AdManager manager;
    private final String placementId;

    CallbackWrapper(final AdManager manager, final String placementId) {
        this.manager = manager;
        this.placementId = placementId;
    }

    @Override
    public void onLoaded(final Ad ad) {
        manager.logEvent(placementId, SdkConstants.EVENT_LOADED, null);
    }

    @Override
    public void onError(final int code, final String message) {
        manager.logEvent(placementId, SdkConstants.EVENT_ERROR, message);
    }

    @Override
    public void onShown(final Ad ad) {
        manager.logEvent(placementId, SdkConstants.EVENT_SHOWN, null);
    }

    @Override
    public void onClicked(final Ad ad) {
        manager.logEvent(placementId, SdkConstants.EVENT_CLICKED, null);
    }
}
