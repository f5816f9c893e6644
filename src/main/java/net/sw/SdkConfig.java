/*
 * Public settings for starting the SDK, plus a listener for events, either with a placement and
 * message or with a parameter map.
 */
package net.sw;

import java.util.Map;

public class SdkConfig {

    public interface EventListener {

        void onEvent(String placementId, String event, String message);

        void onEventWithParams(String event, Map<String, Object> params);
    }

    public String appId;
    public String configUrl;
    public String configAppId;
    public String configAppKey;
    public String configOption;
    public long configRefreshInterval;
    public boolean initImageLoader;
    public String facebookTestDevice;
    public String defaultCountry;
    public String defaultLanguage;
    public String defaultChannel;
    public Map<String, Object> defaultExtras;
    public EventListener eventListener;
}
