package net.sw;

import java.util.List;
import java.util.Map;

public class AdConfig {

    private boolean enabled;
    private boolean preload;
    private int preloadThreshold;
    private Long startTime;
    private String eventPattern;
    private String carrierFilter;
    private int pacingLimit = -1;
    private long pacingInterval;
    String type;
    String network;
    boolean cache;
    List<AdSelection> ads;
    Map<String, Object> extras;

    public boolean isEnabled() {
        return enabled;
    }

    public boolean isPreloadEnabled() {
        return preload;
    }

    public int getPreloadThreshold() {
        return preloadThreshold;
    }

    public Long getStartTime() {
        return startTime;
    }

    public String getEventPattern() {
        return eventPattern;
    }

    public String getCarrierFilter() {
        return carrierFilter;
    }

    public int getPacingLimit() {
        return pacingLimit;
    }

    public long getPacingInterval() {
        return pacingInterval;
    }
}
