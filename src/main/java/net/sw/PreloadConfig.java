/*
 * Read-only preload settings with no setters; minInterval and rate default to -1, and the other
 * fields to false, zero or null.
 */
package net.sw;

public class PreloadConfig {

    private boolean enabled;
    private boolean roaming;
    private boolean wifi;
    private long minInterval = -1;
    private int rate = -1;
    private long sessionDelay;
    /**
     * Boxed, so it may be null when unset; DateUtils.isAfter unboxes it and needs it non-null.
     */
    private Long startTime;
    private String eventPattern;
    private boolean cachedAd;
    private long timeout;
    private DisplayOptions options;

    public boolean isEnabled() {
        return enabled;
    }

    public boolean requiresRoaming() {
        return roaming;
    }

    public boolean requiresWifi() {
        return wifi;
    }

    public long getMinInterval() {
        return minInterval;
    }

    public int getRate() {
        return rate;
    }

    public long getSessionDelay() {
        return sessionDelay;
    }

    public Long getStartTime() {
        return startTime;
    }

    public String getEventPattern() {
        return eventPattern;
    }

    public boolean requiresCachedAd() {
        return cachedAd;
    }

    public long getTimeout() {
        return timeout;
    }

    public DisplayOptions getPlacementOptions() {
        return options;
    }
}
