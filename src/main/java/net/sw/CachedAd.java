package net.sw;

public class CachedAd {

    public final Ad ad;
    public final CallbackList callbacks;
    final long cachedAt = System.currentTimeMillis();

    public CachedAd(final Ad ad, final CallbackList callbacks) {
        this.ad = ad;
        this.callbacks = callbacks;
    }
}
