package net.sw;

import java.util.Map;

class CallbackLoader {

    private final AdManager manager;

    CallbackLoader(final AdManager manager) {
        this.manager = manager;
    }

    void onEvent(final String name, final Map<String, Object> params) {
        params.put(SdkConstants.KEY_TRACKING_ID, TrackerSetup.trackingId);
        params.put(SdkConstants.KEY_TRACKING_CHANNEL, TrackerSetup.trackingChannel);
        final Targeting targeting = TargetingSetup.targeting;
        if (targeting != null) {
            params.put(SdkConstants.KEY_COUNTRY, targeting.getCountry());
            params.put(SdkConstants.KEY_LANGUAGE, targeting.getLanguage());
        }
        manager.logEventWithParams(name, params);
    }
}
