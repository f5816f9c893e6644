/*
 * Shared names for preference files and keys, broadcast actions, event names, error messages and
 * extras keys used across the SDK.
 */
package net.sw;

import android.content.Intent;

public final class SdkConstants {

    /**
     * Tag used for platform logging by ErrorReporter.
     */
    public static final String LOGGER_NAME = "AdSdk";

    /**
     * Config and pacing values live in separate preference files.
     */
    public static final String CONFIG_PREFS_NAME = "net.sw.config";
    public static final String PACING_PREFS_NAME = "net.sw.pacing";
    public static final String PACING_KEY_PREFIX = "last_shown_";
    public static final String PACING_LIMIT_KEY_PREFIX = "shown_count_";
    public static final String KEY_CONFIG = "config";
    public static final String KEY_SESSION_START = "session_start";
    public static final String CACHE_DIR = "ads";
    /**
     * One hour in milliseconds: 60 × 60 × 1000 = 3,600,000; FrequencyCounter drops cached ads
     * older than this.
     */
    public static final long CACHE_TTL = 3_600_000L;

    public static final String DEFAULT_CONFIG = "https://config.example.com/ads";
    public static final String TEST_APP_ID_FILE = "net.sw.test_app_id";
    public static final String FACEBOOK_TEST_DEVICE_FILE = "net.sw.fb_test_device";
    public static final String PACKAGE_NAME_PLACEHOLDER = "{package}";

    /**
     * Action broadcast to the app's own package when SharedService is created.
     */
    public static final String ACTION_SERVICE = "net.sw.action.SERVICE";
    public static final String ACTION_HEALTH_CHECK = "net.sw.action.HEALTH_CHECK";
    public static final String ACTION_RESET = "net.sw.action.RESET";
    public static final String ACTION_CONFIG_REFRESHED = "net.sw.action.CONFIG_REFRESHED";
    /**
     * Alias of the platform's package-added action.
     */
    public static final String ACTION_PACKAGE = Intent.ACTION_PACKAGE_ADDED;
    /**
     * Scheme part of package data URIs.
     */
    public static final String PACKAGE_SCHEME = "package";

    /**
     * DEFAULT_EVENT and EVENT_INIT are one value, so code that compares events treats them alike;
     * FrequencyListener preloads with it.
     */
    public static final String DEFAULT_EVENT = "init";
    public static final String EVENT_INIT = DEFAULT_EVENT;
    /**
     * Sent with no placement by RefreshRunnable.
     */
    public static final String DEFAULT_EVENT_ALT = "refresh";
    public static final String EVENT_SESSION_END = "session_end";
    public static final String EVENT_LOADED = "loaded";
    /**
     * Event whose message is the load time in milliseconds, logged by FreshAdCallback.
     */
    public static final String EVENT_LOAD_TIME = "load_time";
    public static final String EVENT_ERROR = "error";
    public static final String EVENT_SHOWN = "shown";
    public static final String EVENT_CLICKED = "clicked";

    public static final String NETWORK_MOBILE = "mobile";
    public static final String NETWORK_WIFI = "wifi";

    public static final String ERROR_NO_CONFIG = "no config for placement";
    public static final String ERROR_DISABLED = "placement disabled";
    public static final String ERROR_PACED = "placement paced";
    public static final String ERROR_NETWORK = "network not available";
    public static final String ERROR_CACHE_UNSUPPORTED = "cache not supported";
    public static final String ERROR_NO_AD = "no ad";

    /**
     * Keys for ad extras and intent extras; ServiceReceiver reads the event and placement id keys.
     */
    public static final String KEY_PLACEMENT_ID = "placement_id";
    public static final String KEY_AD_ID = "ad_id";
    public static final String KEY_REQUEST_TYPE = "request_type";
    public static final String KEY_EVENT = "event";
    public static final String KEY_PLACEMENT = "placement";
    public static final String KEY_AD_SIZE = "ad_size";
    public static final String KEY_LOADER = "loader";
    public static final String KEY_MANAGER = "manager";
    public static final String KEY_APP_ID = "app_id";
    public static final String KEY_DEFAULT_EXTRAS = "default_extras";
    public static final String KEY_AD_EXTRAS = "ad_extras";
    public static final String KEY_CODE = "code";
    public static final String KEY_MESSAGE = "message";
    /**
     * Also used as request parameter names by FlagUtils.toParams.
     */
    public static final String KEY_COUNTRY = "country";
    public static final String KEY_LANGUAGE = "language";
    public static final String KEY_CHANNEL = "channel";
    public static final String KEY_TRACKING_ID = "tracking_id";
    public static final String KEY_TRACKING_CHANNEL = "tracking_channel";
}
