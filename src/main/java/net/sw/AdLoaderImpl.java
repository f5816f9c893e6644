package net.sw;

import java.util.HashMap;
import java.util.Map;

class AdLoaderImpl<T extends Ad> implements AdLoader<T> {

    private final CallbackLoader loader;
    private final Map<String, Object> data;

    AdLoaderImpl(final CallbackLoader loader, final String placementId, final Map<String, Object> data) {
        this.loader = loader;
        this.data = data;
    }

    private void log(final String event, final Map<String, Object> params) {
        params.putAll(data);
        loader.onEvent(event, params);
    }

    @Override
    public void onLoaded(final T ad) {
        log(SdkConstants.EVENT_LOADED, new HashMap<String, Object>());
    }

    @Override
    public void onError(final int code, final String message) {
        final Map<String, Object> params = new HashMap<>();
        params.put(SdkConstants.KEY_CODE, code);
        params.put(SdkConstants.KEY_MESSAGE, message);
        log(SdkConstants.EVENT_ERROR, params);
    }

    @Override
    public void onShown(final T ad) {
        log(SdkConstants.EVENT_SHOWN, new HashMap<String, Object>());
    }

    @Override
    public void onClicked(final T ad) {
        log(SdkConstants.EVENT_CLICKED, new HashMap<String, Object>());
    }
}
