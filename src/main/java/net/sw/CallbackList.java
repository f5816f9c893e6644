package net.sw;

import java.util.ArrayList;
import java.util.List;

public class CallbackList<T extends Ad> implements AdCallback<T> {

    private final List<AdCallback<T>> callbacks = new ArrayList<>();

    public CallbackList() {
    }

    public CallbackList(final CallbackList<T> first, final AdLoader<T> loader) {
        add(first);
        add(loader);
    }

    public void add(final AdCallback<T> callback) {
        callbacks.add(callback);
    }

    @Override
    public void onLoaded(final T ad) {
        for (final AdCallback<T> callback : callbacks) {
            callback.onLoaded(ad);
        }
    }

    @Override
    public void onError(final int code, final String message) {
        for (final AdCallback<T> callback : callbacks) {
            callback.onError(code, message);
        }
    }

    @Override
    public void onShown(final T ad) {
        for (final AdCallback<T> callback : callbacks) {
            callback.onShown(ad);
        }
    }

    @Override
    public void onClicked(final T ad) {
        for (final AdCallback<T> callback : callbacks) {
            callback.onClicked(ad);
        }
    }
}
