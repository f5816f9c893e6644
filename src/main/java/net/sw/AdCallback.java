package net.sw;

public interface AdCallback<T extends Ad> {

    void onLoaded(T ad);

    default void onError(final int code, final String message) {
    }

    default void onShown(final T ad) {
    }

    default void onClicked(final T ad) {
    }
}
