package net.sw;

public interface AdLoader<T extends Ad> extends AdCallback<T> {
}
