/*
 * Keeps cached ads per placement in first-in first-out lists. put appends to a placement's list.
 * getCached first drops every ad older than the cache TTL across all placements, then takes the
 * oldest remaining ad and tells the listener. The map is a plain HashMap with no locking.
 */
package net.sw;

import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.Map;
import java.util.Set;

public class FrequencyCounter {

    public interface Listener {

        void onTaken(String placementId);
    }

    private final Map<String, LinkedList<CachedAd>> ads = new HashMap<>();
    private Listener listener;

    public void setListener(final Listener listener) {
        this.listener = listener;
    }

    public void put(final String placementId, final CachedAd ad) {
        LinkedList<CachedAd> list = ads.get(placementId);
        if (list == null) {
            list = new LinkedList<>();
            ads.put(placementId, list);
        }
        list.add(ad);
    }

    public int getCount(final String placementId) {
        final LinkedList<CachedAd> list = ads.get(placementId);
        // Counts entries including expired ones, since no clean-up runs here.
        return list != null ? list.size() : 0;
    }

    /** Removes and returns the oldest live ad, or null; a taken ad is told to the listener. */
    public CachedAd getCached(final String placementId) {
        cleanUp();
        final LinkedList<CachedAd> list = ads.get(placementId);
        final CachedAd cached = list != null ? list.pollFirst() : null;
        if (cached != null && listener != null) {
            listener.onTaken(placementId);
        }
        return cached;
    }

    public Set<String> getKeys() {
        // Returns the map's live key set, so removing a key from it removes that placement.
        return ads.keySet();
    }

    public void remove(final String placementId) {
        ads.remove(placementId);
    }

    public void cleanUp() {
        // With the one hour TTL (3,600,000 ms), an ad cached at 10:00 is dropped by any call after
        // 11:00, and one at exactly 11:00 keeps it. Emptied lists stay in the map.
        final long oldest = System.currentTimeMillis() - SdkConstants.CACHE_TTL;
        for (final LinkedList<CachedAd> list : ads.values()) {
            final Iterator<CachedAd> iterator = list.iterator();
            while (iterator.hasNext()) {
                if (iterator.next().cachedAt < oldest) {
                    iterator.remove();
                }
            }
        }
    }
}
