/*
 * Remote ad settings: per-placement ad and preload configs, targeting, extras and refresh timing.
 */
package net.sw;

import com.google.gson.Gson;

import java.util.Hashtable;
import java.util.Map;

public class RemoteConfig {

    private Hashtable<String, AdConfig> placements;
    private Hashtable<String, PreloadConfig> preloads;
    private Targeting targeting;
    private Map<String, Object> adExtras;
    long refreshInterval;
    long initialDelay;

    public Hashtable<String, AdConfig> getPlacements() {
        return placements;
    }

    public Hashtable<String, PreloadConfig> getPreloads() {
        return preloads;
    }

    public boolean hasTargeting() {
        return targeting != null;
    }

    public Targeting getTargeting() {
        return targeting;
    }

    public Map<String, Object> getAdExtras() {
        return adExtras;
    }

    public boolean isSameAs(final RemoteConfig other) {
        // Two configs are the same when their Gson JSON texts match exactly; a null other
        // serializes to "null" and so never matches.
        final Gson gson = new Gson();
        return gson.toJson(this).equals(gson.toJson(other));
    }
}
