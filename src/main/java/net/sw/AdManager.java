/*
 * Central singleton that loads, caches and shows ads for named placements, based on a remote
 * configuration. getInstance builds the one AdManager, and initialize(SdkConfig) must run once
 * before any request method, because those call ensureInitialized and throw otherwise. initialize
 * fetches the remote config, fills in targeting, registers lifecycle callbacks and broadcast
 * receivers, and starts the refresh timer and the worker thread. Requests run on the main thread:
 * requestPlacementAd goes to requestAdWithOptions, then to requestAd. requestAd checks config,
 * blocking, pacing, network and cache before AdUtils.loadAd fetches from an ad network. preloadAds
 * and showPlacementIfReady are event-driven passes over the remote placements; pacing state is
 * kept per placement in SharedPreferences.
 */
package net.sw;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import com.display.FullScreenLauncher;
import com.facebook.ads.AdSettings;
import com.inmobi.sdk.InMobiSdk;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.nostra13.universalimageloader.utils.L;
import com.receiver.ReceiverActions;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.WeakHashMap;
import java.util.regex.Pattern;

/**
 * Also receives session-end notifications: onSessionEnd hands the event to the worker thread and
 * then schedules a config refresh.
 */
public class AdManager implements SessionListener {

    static final Logger LOG = LoggerFactory.getLogger(SdkConstants.LOGGER_NAME);

    /**
     * Volatile, so the unsynchronized first check in getInstance sees a fully constructed object.
     */
    private static volatile AdManager instance;

    private static final String sharedPrefsName = SdkConstants.CONFIG_PREFS_NAME;
    private static final String pacingPrefsName = SdkConstants.PACING_PREFS_NAME;
    /**
     * Prefix for the per-placement key that holds the last-shown time; getPacingState appends the
     * placement id to it.
     */
    private static final String lastShownKeyPrefix = SdkConstants.PACING_KEY_PREFIX;
    /**
     * Prefix for the per-placement key that holds the impression count; it is paired with the
     * last-shown key in the same preferences file.
     */
    private static final String impressionKeyPrefix = SdkConstants.PACING_LIMIT_KEY_PREFIX;

    /**
     * Used by requestAd as the app id whenever config.appId is empty; loadTestDeviceConfig can set
     * it from a file.
     */
    static volatile String fallbackAppId;
    static boolean initialized = false;

    /**
     * One reporter shared by every error path in requestAd.
     */
    private static final ErrorReporter errorReporter = new ErrorReporter();

    /**
     * Application context, so the singleton never holds on to an Activity.
     */
    final Context appContext;
    final String packageName;
    /**
     * Read once at construction; preloadAds compares it against each placement's carrier filter.
     */
    private final String carrierName;

    /**
     * Errors, callbacks and notifications are posted here so they reach callers on the main
     * thread.
     */
    final Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * Null until startWorkers runs, which initialize does near its end. scheduleRefresh and
     * onSessionEnd dereference it, so they need initialize to have completed.
     */
    private Handler workerHandler;

    /**
     * Null until initialize. A non-null value is what ensureInitialized checks, and initialize
     * refuses to run a second time once it is set.
     */
    private SdkConfig config;
    /**
     * Replaced by setRemoteConfig only when the new config differs; every placement lookup reads
     * through it.
     */
    RemoteConfig remoteConfig;

    /**
     * Keyed weakly so these counts never keep a finished Activity alive.
     */
    final WeakHashMap<Activity, Integer> activityStartCounts = new WeakHashMap<>();
    final WeakHashMap<Activity, Integer> activityResumeCounts = new WeakHashMap<>();
    WeakReference<Activity> currentActivityRef = null;

    /**
     * Keyed weakly by Activity, like the count maps above, so listeners disappear with their
     * Activity.
     */
    final WeakHashMap<Activity, List<Ad>> activityListeners = new WeakHashMap<>();

    /**
     * Consulted by isPlacementBlocked, which every enabled check in this class combines with the
     * placement's own enabled flag.
     */
    private final Set<String> blockedPlacements = new HashSet<>();
    /**
     * Holds cached ads per placement; its count decides whether preloadAds loads more, and
     * getCached serves requests without a new load.
     */
    final FrequencyCounter frequencyCounter = new FrequencyCounter();
    /**
     * A placement with no rule here accepts every event (see isPlacementAllowed).
     */
    private final Map<String, PlacementRule> placementRules = new HashMap<>();
    /**
     * When false, preloadAds only cleans up the counter and returns before loading anything.
     */
    private boolean adsEnabled = true;
    /**
     * Templates stored by registerPlacement; preloadAds reuses them instead of building a bare
     * hidden placement.
     */
    private final Map<String, Placement> registeredPlacements = new HashMap<>();

    /**
     * Source of the percentage sampling in showPlacementIfReady.
     */
    final Random random = new Random();

    /**
     * Drives the periodic ConfigRefreshTask on the main handler; its interval follows the remote
     * config.
     */
    final RepeatingTimer refreshTimer;
    private final Set<Class<? extends Activity>> excludedActivities = new HashSet<>();

    // Impression limiting and pre-caching
    private final HashMap<String, Long> lastShownTimes = new HashMap<>();
    /**
     * Weak keys let shown ads be collected. An ad's presence here is what stops recordImpression
     * from counting it twice.
     */
    final WeakHashMap<Ad, Long> adShownTimes = new WeakHashMap<>();
    /**
     * URLs still waiting to be written to the cache; flushPendingCaches removes each one once it
     * is written and leaves the failures for a later attempt.
     */
    final List<String> pendingCaches = new ArrayList<>();

    /**
     * Its looper backs workerHandler once startWorkers has started the thread.
     */
    private HandlerThread ioThread = new HandlerThread(AdManager.class.getSimpleName());

    /**
     * One shared instance, so scheduleRefresh can remove a pending copy by identity before posting
     * it again.
     */
    private final Runnable refreshTask = new RefreshRunnable(this);

    /**
     * Only called from getInstance under the class lock. The timer is created first, but it is not
     * started until initialize runs.
     */
    public AdManager(final Context context) {
        // The default interval is only a starting value; applyConfig() and initialize() reset it
        // from the remote config.
        this.refreshTimer = new RepeatingTimer(mainHandler, new ConfigRefreshTask(this), AdUtils.DEFAULT_INTERVAL);

        // Converted to the application context so that passing an Activity does not tie its
        // lifetime to the singleton.
        this.appContext = context.getApplicationContext();
        this.packageName = appContext.getPackageName();
        this.carrierName = DeviceUtils.getCarrierName(appContext);

        // Both helpers are set up before initialize can be called, since getInstance always runs
        // this constructor first.
        Bootstrap.init(appContext);
        DeviceInfo.init(appContext);
    }

    /**
     * Starts background work; meant to run once, since starting a HandlerThread a second time
     * throws IllegalThreadStateException.
     */
    private void startWorkers(final Context context) {
        // The thread must be started before getLooper, because HandlerThread returns no looper for
        // a thread that has not started.
        ioThread.start();
        workerHandler = new Handler(ioThread.getLooper());

        // Register the service receiver
        final IntentFilter serviceFilter = new IntentFilter(SdkConstants.ACTION_SERVICE);
        // Registered on the context passed in, which initialize supplies as the application
        // context.
        context.registerReceiver(new ServiceReceiver(this), serviceFilter);

        // repeat every 5 minutes
        final RepeatingTimer periodicTimer = new RepeatingTimer(workerHandler, new PeriodicRunnable(this), 300_000L);
        // delay to start the worker
        periodicTimer.start(1L * 60_000L);

        // Posted after the periodic timer is armed; the timer's first run waits one minute, so
        // this start task runs before it.
        workerHandler.post(new WorkerStartRunnable(this));
    }

    /**
     * Warms the local ad cache for placements that allow preloading. A null placementId covers
     * every configured placement; otherwise only that key is used. The event is matched as a whole
     * word against each placement's event pattern.
     */
    final void preloadAds(final String placementId, final String event) {
        // Cleanup runs before every early return, so expired entries are dropped even when ads are
        // disabled or not initialized.
        frequencyCounter.cleanUp();

        if (!adsEnabled) {
            return;
        }

        // Without remote placements there is nothing to preload and nothing to validate the cache
        // against.
        final Hashtable<String, AdConfig> placementConfigs = remoteConfig != null ? remoteConfig.getPlacements() : null;
        if (placementConfigs == null || placementConfigs.size() <= 0) {
            return;
        }

        // One timestamp is shared by every pacing check in both loops, so all placements are
        // judged at the same instant.
        final long now = System.currentTimeMillis();
        // drop cached entries of placements that are missing, disabled or paced
        for (final String key : new HashSet<>(frequencyCounter.getKeys())) {
            // The keys come from a copy, so calling frequencyCounter.remove inside this loop does
            // not disturb the iteration.
            final AdConfig config = placementConfigs.get(key);
            final boolean enabled = config != null && config.isEnabled() && !isPlacementBlocked(key);
            final PacingState pacingState = getPacingState(key);
            final boolean paced = pacingState != null && !pacingState.canShowAt(now);
            if (config == null || !enabled || paced) {
                frequencyCounter.remove(key);
            }
        }

        // Checked only after the cleanup pass, so cached entries are still pruned before
        // initialize runs; actual preloading needs the local config.
        if (config == null) {
            return;
        }

        // The default event ids also match placements that have no event pattern at all. Any other
        // event needs a pattern match.
        final boolean isDefaultEvent = SdkConstants.DEFAULT_EVENT.equals(event) || SdkConstants.DEFAULT_EVENT_ALT.equals(event);
        // Compared with each placement's start time; a placement only preloads once its start time
        // has passed.
        final Date date = new Date();
        // The \b anchors make "open" match "app_open,x" but not "opened".
        final Pattern pattern = !StringUtils.isEmpty(event) ? Pattern.compile("\\b" + Pattern.quote(event) + "\\b") : null;
        // refresh local cache
        for (final String key : placementConfigs.keySet()) {
            // With a non-null placementId, every other key is skipped, so at most one placement is
            // preloaded.
            final AdConfig config = placementConfigs.get(key);
            if (placementId != null && !placementId.equals(key)) {
                continue;
            }
            final boolean enabled = config != null && config.isEnabled() && !isPlacementBlocked(key);
            final boolean preloadEnabled = config != null && config.isPreloadEnabled();
            final PacingState pacingState = getPacingState(key);
            final boolean paced = pacingState != null && !pacingState.canShowAt(now);
            if (config == null || !enabled || !preloadEnabled || paced) {
                continue;
            }

            // Stops topping up once the cache is full. With a threshold of 2 and 2 cached ads the
            // placement is skipped; with 1 cached it loads one more.
            int count = frequencyCounter.getCount(key);
            if (config.getPreloadThreshold() <= count) {
                continue;
            }

            // check start time
            if (config.getStartTime() != null) {
                if (!DateUtils.isAfter(date, config.getStartTime())) {
                    continue;
                }
            }

            // For example, the pattern "open,close" matches the event "close" but not "clos",
            // because a word character follows "clos" in "close". The default events also pass
            // when the placement has no pattern.
            final boolean defaultEventMatched = isDefaultEvent && StringUtils.isEmpty(config.getEventPattern());
            final boolean patternMatched = config.getEventPattern() != null && pattern != null && pattern.matcher(config.getEventPattern()).find();
            if (!defaultEventMatched && !patternMatched) {
                continue;
            }

            // The package placeholder is replaced before splitting on "|". A filter "x|y" with
            // carrier "y" matches, and carrier "z" is skipped. An empty filter or an unknown
            // carrier matches every placement.
            final String carrierFilter = config.getCarrierFilter() != null ? config.getCarrierFilter().replace(SdkConstants.PACKAGE_NAME_PLACEHOLDER, packageName) : "";
            boolean carrierMatched = true;
            if (!StringUtils.isEmpty(carrierName) && !StringUtils.isEmpty(carrierFilter)) {
                final String[] elements = carrierFilter.split("\\|");
                carrierMatched = ArrayUtils.indexOf(elements, carrierName) >= 0;
            }

            if (!carrierMatched) {
                continue;
            }

            // Local rules run last, after all of the remote-config checks.
            if (!isPlacementAllowed(key, event)) {
                continue;
            }

            // A registered template keeps its size, view binder and listener; otherwise a
            // placement with every show flag and visibility change off is built, so the ad is only
            // loaded.
            Placement builtPlacement = this.registeredPlacements.get(key);

            if (builtPlacement == null) {
                builtPlacement = new PlacementBuilder(appContext, key)
                        .showNative(false)
                        .showInline(false)
                        .showInterstitial(false)
                        .showRewarded(false)
                        .showBanner(false)
                        .makeVisible(false)
                        .clearContainer(false)
                        .build();
            }
            // The PRELOAD type bypasses the SHOW-only cache shortcut in requestAdWithOptions, and
            // no caller callback is attached.
            requestAdWithOptions(appContext, builtPlacement, null, RequestType.PRELOAD, event);
        }
    }

    private SharedPreferences getConfigPreferences() {
        return appContext.getSharedPreferences(sharedPrefsName, Context.MODE_PRIVATE);
    }

    /**
     * Builds a fresh PacingState from persisted preferences on each call, so pacing survives
     * process restarts. It returns null when the placement has no remote config, and callers treat
     * null as not paced.
     */
    private PacingState getPacingState(final String placementId) {
        final AdConfig config = getPlacementConfig(placementId);
        if (config == null) {
            return null;
        }

        // A negative limit means unlimited: -1 becomes Integer.MAX_VALUE, so only the interval
        // restricts showing.
        final int limit = config.getPacingLimit() < 0 ? Integer.MAX_VALUE : config.getPacingLimit();
        final SharedPreferences pacingPrefs = appContext.getSharedPreferences(pacingPrefsName, Context.MODE_PRIVATE);
        final String lastShownKey = lastShownKeyPrefix + placementId;
        final String impressionKey = impressionKeyPrefix + placementId;
        return new PacingState(pacingPrefs, lastShownKey, config.getPacingInterval(), impressionKey, limit, false);
    }

    /**
     * Guards the request methods; any call from a background thread throws instead of running.
     */
    private void checkMainThread() {
        if (Thread.currentThread() != Looper.getMainLooper().getThread()) {
            throw new IllegalThreadStateException("must be called in main thread!");
        }
    }

    /**
     * Runs on the main thread, after whatever is already queued there.
     */
    private void postCallback(final String placementId, final String event) {
        mainHandler.post(new CallbackRunnable(this, placementId, event));
    }

    /**
     * The index advances only on failure, because a removal shifts the next URL into slot i. With
     * [a,b,c], a fails and i becomes 1, then b is written and removed, leaving [a,c] with i still
     * 1, so c is tried next.
     */
    final void flushPendingCaches() {
        for (int i = 0; i < pendingCaches.size(); ) {
            final String url = pendingCaches.get(i);
            boolean success = false;
            try {
                // Any exception leaves the URL in the list for a later flush.
                CacheWriter.write(url, DeviceUtils.getCacheLocation(appContext));
                success = true;
            } catch (final Exception e) {
                // Ignore
            }
            if (success) {
                pendingCaches.remove(i);
            } else {
                i++;
            }
        }
    }

    /**
     * Uses the default layout and the standard view ids of newBuilderFor.
     */
    public static AdBuilder newBuilder(final Context context) {
        return newBuilderFor(context, AdLayouts.LAYOUT_DEFAULT);
    }

    /**
     * A null config leaves the current timer interval in place.
     */
    private void applyConfig(final RemoteConfig live) {
        if (live != null) {
            final long refreshInterval = AdUtils.getRefreshInterval(live);
            refreshTimer.setInterval(refreshInterval);
        }
    }

    /**
     * Rules are local vetoes. A placement without a rule passes, and one with a rule passes only
     * the events the rule allows.
     */
    private boolean isPlacementAllowed(final String placementId, final String event) {
        final PlacementRule rule = placementRules.get(placementId);
        return rule == null || rule.allows(event);
    }

    /**
     * Removing first means repeated calls before the worker runs collapse into a single refresh.
     */
    final void scheduleRefresh() {
        workerHandler.removeCallbacks(refreshTask);
        workerHandler.post(refreshTask);
    }

    /**
     * Reads two optional files from the external storage root. Each sits in its own try, so a
     * failure on the first does not skip the second. Any error leaves the settings unchanged.
     */
    final void loadTestDeviceConfig() {
        try {
            final File testAppIdFile = new File(Environment.getExternalStorageDirectory(), SdkConstants.TEST_APP_ID_FILE);
            if (testAppIdFile.exists()) {
                // A trimmed file content becomes the app id used when the local config gives none.
                final String testAppId = StringUtils.readFile(testAppIdFile, "utf-8").trim();
                if (testAppId != null) {
                    fallbackAppId = testAppId;
                }
            }
        } catch (final Exception ignored) {
            // Ignore
        }

        try {
            final File facebookTestDevice = new File(Environment.getExternalStorageDirectory(), SdkConstants.FACEBOOK_TEST_DEVICE_FILE);
            if (facebookTestDevice.exists()) {
                // The trimmed content is added to the ad library's test-device list through
                // AdSettings.
                final String fbKey = StringUtils.readFile(facebookTestDevice, "utf-8").trim();
                if (fbKey != null) {
                    AdSettings.addTestDevice(fbKey);
                }
            }
        } catch (final Exception ignored) {
            // Ignore
        }
    }

    /**
     * Core request path; requires initialization and the main thread. Checks run in a fixed order,
     * and the first failure posts an error to the callbacks on the main thread instead of loading.
     * The ad id is returned in every case, including failures, so callers can match later
     * callbacks to this request.
     */
    private String requestAd(final Context context,
                             final String placementId,
                             final Map<String, Object> extras,
                             final AdCallback<Ad> initialCallback) {
        ensureInitialized();
        checkMainThread();

        final String adId = AdUtils.getAdId(extras);
        final CallbackList adCallbacks = new CallbackList<>();
        if (initialCallback != null) {
            adCallbacks.add(initialCallback);
        }
        // The wrapper is added after the caller's callback, so the caller hears each result first.
        adCallbacks.add(new CallbackWrapper(this, placementId));

        final Placement builtPlacement = AdUtils.getPlacement(extras);
        final int requestType = AdUtils.getRequestType(extras);
        final String event = AdUtils.getEvent(extras);
        final AdLoader loader = buildLoader(placementId, adId, requestType, event);
        // Errors go to this combined list, which includes the loader. The successful load at the
        // end receives only adCallbacks.
        final CallbackList callbacks = new CallbackList<>(adCallbacks, loader);
        final Targeting targeting = buildTargeting();

        // Check the placement in remoteConfig
        final AdConfig adConfig = getPlacementConfig(placementId);
        // A missing config also covers a remote config that has not been fetched, since
        // getPlacementConfig returns null then.
        if (adConfig == null) {
            AdUtils.postError(mainHandler, callbacks, errorReporter, 4, SdkConstants.ERROR_NO_CONFIG, null);
        } else if (!adConfig.isEnabled() || isPlacementBlocked(placementId)) {
            AdUtils.postError(mainHandler, callbacks, errorReporter, 4, SdkConstants.ERROR_DISABLED, null);
        } else if (!canShowPlacement(placementId, requestType)) {
            AdUtils.postError(mainHandler, callbacks, errorReporter, 7, SdkConstants.ERROR_PACED, null);
        } else {
            // The targeting may require a mobile or wifi connection
            final String cond = AdUtils.getNetworkCondition(targeting, adConfig);
            // An empty condition means the targeting places no network requirement and this block
            // is skipped.
            if (!StringUtils.isEmpty(cond)) {
                // Any exception while reading connectivity is swallowed, so the request goes on as
                // if the condition were met.
                try {
                    final ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
                    // Stays -1 when no network is connected or connecting, which fails every
                    // condition below.
                    int networkType = -1;
                    final NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
                    if (networkInfo != null && networkInfo.isConnectedOrConnecting()) {
                        networkType = networkInfo.getType();
                    }
                    boolean isSatisfied = false;
                    if (SdkConstants.NETWORK_MOBILE.equalsIgnoreCase(cond)) {
                        // mobile network
                        isSatisfied = (networkType == ConnectivityManager.TYPE_MOBILE
                                || networkType == ConnectivityManager.TYPE_MOBILE_MMS
                                || networkType == ConnectivityManager.TYPE_MOBILE_SUPL
                                || networkType == ConnectivityManager.TYPE_MOBILE_DUN
                                || networkType == ConnectivityManager.TYPE_MOBILE_HIPRI);
                    } else if (SdkConstants.NETWORK_WIFI.equalsIgnoreCase(cond)) {
                        // wifi network
                        isSatisfied = (networkType == ConnectivityManager.TYPE_WIFI);
                    } else {
                        // Any other condition value only needs some active connection.
                        isSatisfied = (networkType >= 0);
                    }
                    // Failing the condition ends the request here; no load is attempted.
                    if (!isSatisfied) {
                        AdUtils.postError(mainHandler, callbacks, errorReporter, 8, SdkConstants.ERROR_NETWORK + " " + cond, null);
                        return adId;
                    }
                } catch (final Exception ignored) {
                    // Ignore
                }
            }

            // A second, placement-level check that runs even when the remote targeting sets no
            // network condition.
            if (builtPlacement != null && builtPlacement.checkNetwork && !DeviceUtils.isNetworkAvailable(appContext)) {
                AdUtils.postError(mainHandler, callbacks, errorReporter, 8, SdkConstants.ERROR_NETWORK, null);
                return adId;
            }

            // LOAD requests may be answered from the ad cache, but only for configs that support
            // caching.
            final boolean useCache = FlagUtils.hasFlag(requestType, RequestType.LOAD);

            if (useCache && !AdUtils.supportsCache(adConfig)) {
                // cache is not supported
                AdUtils.postError(mainHandler, callbacks, errorReporter, 11, SdkConstants.ERROR_CACHE_UNSUPPORTED, null);
                return adId;
            }

            if (useCache) {
                // Check for cached ad
                final CachedAd cached = frequencyCounter.getCached(placementId);
                // On a cache hit the caller gets onLoaded at once, on this thread, and joins the
                // cached ad's callbacks for later events; no network load starts.
                if (cached != null) {
                    if (initialCallback != null) {
                        initialCallback.onLoaded(cached.ad);
                        cached.callbacks.add(initialCallback);
                    }
                    return adId;
                }
            }

            // The source is chosen from the placement config, and the ad object is created for
            // that source.
            final AdSelection selection = AdUtils.selectSource(adConfig);
            final Ad ad = AdUtils.createAd(adConfig, selection);
            if (ad == null) {
                AdUtils.postError(mainHandler, callbacks, errorReporter, 4, SdkConstants.ERROR_NO_AD + ":" + placementId, null);
            } else {
                // The caller's map is filled in place when given; the ad-level data is added to it
                // before loading.
                final Map<String, Object> extra = extras == null ? new HashMap<String, Object>() : extras;
                AdUtils.putPlacementId(extra, placementId);
                AdUtils.putAdId(extra, adId);
                AdUtils.putLoader(extra, loader);
                AdUtils.putManager(extra, this);
                // A local app id takes priority; fallbackAppId is used only when the local id is
                // empty.
                final String appId = !StringUtils.isEmpty(config.appId) ? config.appId : fallbackAppId;
                AdUtils.putAppId(extra, appId);
                AdUtils.putDefaultExtras(extra, config.defaultExtras);

                // remoteConfig is non-null here, because adConfig came from it.
                final AdExtras adExtras = AdUtils.buildAdExtras(targeting, adConfig, remoteConfig.getAdExtras());
                if (adExtras != null) {
                    AdUtils.putAdExtras(extra, adExtras);
                }

                // Fetch the actual ad from the appropriate sdk
                AdUtils.loadAd(context, ad, targeting, adConfig, selection, extra, adCallbacks);
            }
        }

        return adId;
    }

    /**
     * Turns a Placement into a request extras map. For SHOW the event id is "<type>_<event>", or
     * just "<type>" with no event; for other types it is the event as given. A SHOW request is served
     * from the ad cache first when possible.
     */
    private String requestAdWithOptions(final Context context,
                                        final Placement placement,
                                        final AdCallback<Ad> callback,
                                        final RequestType requestType,
                                        final String event) {
        // Both checks run again inside requestAd, but failing here stops the request before the
        // cache is touched.
        ensureInitialized();
        checkMainThread();

        final String placementId = placement.placementId;
        // A placement without an ad id gets a newly generated one, which becomes the return value.
        final String adId = !StringUtils.isEmpty(placement.adId) ? placement.adId : AdUtils.newAdId();

        final Map<String, Object> extras = new HashMap<>();
        if (placement.adSize != null) {
            AdUtils.putAdSize(extras, AdUtils.createAdSize(placement.adSize.width, placement.adSize.height));
        }

        AdUtils.putPlacement(extras, placement);
        AdUtils.putAdId(extras, adId);
        AdUtils.putRequestType(extras, requestType.getValue());
        final String eventId = requestType == RequestType.SHOW ?
                (!StringUtils.isEmpty(event) ? requestType.getValue() + "_" + event :
                        Integer.toString(requestType.getValue())) : event;
        AdUtils.putEvent(extras, eventId);

        // Check for cached ad
        if (requestType == RequestType.SHOW) {
            // A SHOW cache hit returns before requestAd, so the enabled, blocking and pacing
            // checks are not run for it.
            final CachedAd cached = frequencyCounter.getCached(placementId);
            if (cached != null) {
                if (callback != null) {
                    callback.onLoaded(cached.ad);
                    cached.callbacks.add(callback);
                }
                return adId;
            }
        }

        final CallbackList callbacks = new CallbackList<>();
        // The handler is added first and holds a reference to its own list; the caller's callback
        // follows it.
        callbacks.add(new CallbackHandler(this, placementId, callbacks, requestType));
        if (callback != null) {
            callbacks.add(callback);
        }
        // The whole list is passed to requestAd as the single initial callback.
        return requestAd(context, placementId, extras, callbacks);
    }

    /**
     * Returns the process-wide instance, creating it on first use with double-checked locking. The
     * two init calls run outside the lock, so concurrent first calls may each run them.
     */
    public static AdManager getInstance(final Context context) {
        if (instance != null) {
            return instance;
        }

        ContextHolder.init(context);
        EnvironmentSetup.init(context);

        synchronized (AdManager.class) {
            if (instance != null) {
                return instance;
            } else {
                // The constructor runs inside the lock, so only one instance is ever created.
                instance = new AdManager(context);
                return instance;
            }
        }
    }

    /**
     * Returns the ad itself when it is an SdkAd, otherwise the SdkAd inside a WrappedAd, and
     * otherwise null.
     */
    public static SdkAd toSdkAd(final Ad ad) {
        final SdkAd underlying = ad instanceof WrappedAd ? ((WrappedAd) ad).getSdkAd() : null;
        return ad instanceof SdkAd ? (SdkAd) ad : underlying;
    }

    /**
     * Packs the request identity into the loader's data map. The event key is left out when the
     * event is null, rather than stored as null.
     */
    private <T extends Ad> AdLoader<T> buildLoader(final String placementId,
                                                   final String adId,
                                                   final int requestType,
                                                   final String event) {
        final Map<String, Object> data = new HashMap<>();
        data.put(SdkConstants.KEY_PLACEMENT_ID, placementId);
        data.put(SdkConstants.KEY_AD_ID, adId);
        data.put(SdkConstants.KEY_REQUEST_TYPE, requestType);
        if (event != null) {
            data.put(SdkConstants.KEY_EVENT, event);
        }
        return new AdLoaderImpl<>(new CallbackLoader(this), placementId, data);
    }

    /**
     * Wires the builder to the standard view ids, so every layout passed here must contain views
     * with those ids.
     */
    public static AdBuilder newBuilderFor(final Context context, final int type) {
        return new AdBuilderImpl(context).layout(type)
                .titleId(AdViewIds.TITLE)
                .textId(AdViewIds.TEXT)
                .iconId(AdViewIds.ICON)
                .mainImageId(AdViewIds.MAIN_IMAGE)
                .callToActionId(AdViewIds.CALL_TO_ACTION)
                .adChoicesId(AdViewIds.AD_CHOICES)
                .mediaId(AdViewIds.MEDIA)
                .ratingId(AdViewIds.RATING)
                .sponsoredId(AdViewIds.SPONSORED);
    }

    /**
     * Allows full-screen display when the ad supports it.
     */
    public static void showAd(final Context context, final Ad ad, final Placement placement) {
        showAdWithView(context, ad, placement, true);
    }

    /**
     * Displays the ad with the first branch whose type matches and whose show flag on the
     * placement is set. Preload templates turn every flag off, so their ads are never displayed
     * here. A full-screen type of 0 keeps native and inline ads in their containers.
     */
    public static void showAdWithView(final Context context,
                                      final Ad ad,
                                      final Placement placement,
                                      final boolean showFullScreen) {

        final ViewGroup adContainer = placement.getAdContainer();
        final ViewGroup nativeContainer = placement.getNativeContainer();

        final SdkAd sdkAd = toSdkAd(ad);
        if (sdkAd instanceof NativeAd && placement.showNative) {
            // check if native ad support show full screen
            final int adType = AdUtils.getFullScreenType(sdkAd);
            if (showFullScreen && adType != 0) {
                FullScreenLauncher.show(context, ad, adType, placement.getDisplayOptions());
            } else {
                final View nativeAdView = ((NativeAd) sdkAd).getAdView();
                // Nothing is attached unless both the ad view and the native container exist.
                if (nativeAdView != null && nativeContainer != null) {
                    if (placement.makeVisible) {
                        nativeContainer.setVisibility(View.VISIBLE);
                    }
                    if (placement.clearContainer) {
                        AdUtils.clearContainer(nativeContainer, nativeAdView);
                    }
                    NativeAd.attach((NativeAd) sdkAd, nativeContainer);
                }
            }
        } else if (sdkAd instanceof InlineAd && placement.showInline) {
            // check if inline ad support show full screen
            final int adType = AdUtils.getFullScreenType(sdkAd);
            if (showFullScreen && adType != 0) {
                FullScreenLauncher.show(context, ad, adType, placement.getDisplayOptions());
            } else {
                final AdBuilder builder = placement.viewBinder;
                // Without a view binder an inline ad cannot be built, so nothing is shown.
                if (builder != null) {
                    final View inlineAdView = ((InlineAd) sdkAd).createView(context, builder, adContainer);
                    if (inlineAdView != null && adContainer != null) {
                        if (placement.makeVisible) {
                            adContainer.setVisibility(View.VISIBLE);
                        }
                        if (placement.clearContainer) {
                            AdUtils.clearContainer(adContainer, inlineAdView);
                        }
                        // only add the view when it is not attached yet
                        if (inlineAdView.getParent() == null) {
                            adContainer.addView(inlineAdView);
                        }
                    }
                }
            }
        } else if (sdkAd instanceof InterstitialAd && placement.showInterstitial) {
            ((InterstitialAd) sdkAd).show();
        } else if (sdkAd instanceof RewardedAd && placement.showRewarded) {
            ((RewardedAd) sdkAd).show();
        } else if (sdkAd instanceof BannerAd && placement.showBanner) {
            ((BannerAd) sdkAd).show();
        }
    }

    /**
     * Each call starts a new thread; nothing here prevents overlapping runs.
     */
    public static void startAsync(final Context context, final boolean unittest, final boolean verbose) {
        new Thread(new AsyncRunnable(unittest, verbose)).start();
    }

    /**
     * Posted to the main thread; notifyEvent queues it ahead of the callback post.
     */
    private void postNotify(final String placementId, final String event) {
        mainHandler.post(new NotifyRunnable(this, placementId, event));
    }

    /**
     * Returns null when no remote config is loaded, when it has no placements, or when the id is
     * unknown.
     */
    private AdConfig getPlacementConfig(final String placementId) {
        return remoteConfig != null && remoteConfig.getPlacements() != null ? remoteConfig.getPlacements().get(placementId) : null;
    }

    /**
     * Checks only the local config set by initialize, not whether a remote config is present.
     */
    private void ensureInitialized() {
        if (config == null) {
            throw new IllegalStateException("not initialized!");
        }
    }

    /**
     * Starts shows for preload entries that match an event. The checks run cheapest first:
     * placement id, roaming, wifi, minimum interval, random rate, enabled and pacing, session
     * delay, start time, event, cached ad. A null placementId considers every preload entry.
     */
    final void showPlacementIfReady(final String placementId, final String event) {
        final Hashtable<String, AdConfig> placementConfigs = remoteConfig != null ? remoteConfig.getPlacements() : null;
        final Hashtable<String, PreloadConfig> preloads = remoteConfig != null ? remoteConfig.getPreloads() : null;

        if (placementConfigs == null || placementConfigs.size() <= 0) {
            return;
        }

        if (preloads == null || preloads.size() <= 0) {
            return;
        }

        final long now = System.currentTimeMillis();
        // Checked after the map lookups, so a missing local config ends the pass before any
        // request.
        if (config == null) {
            return;
        }

        final Date date = new Date();
        final Pattern pattern = !StringUtils.isEmpty(event) ?
                Pattern.compile("\\b" + Pattern.quote(event) + "\\b") : null;

        // The session start time is read once and measured against the same now as every other
        // check in the pass.
        final long lastSessionTime = DeviceUtils.getSessionStartTime(appContext);
        final boolean usingRoaming = DeviceUtils.isRoaming(appContext);
        final boolean usingWifi = DeviceUtils.getConnectionState(appContext) == 0;

        for (final String key : preloads.keySet()) {
            final PreloadConfig preload = preloads.get(key);
            if (preload == null) {
                continue;
            }

            final AdConfig config = placementConfigs.get(key);
            final boolean expected = placementId == null || placementId.equals(key);
            if (!expected) {
                continue;
            }

            if (preload.requiresRoaming() && !usingRoaming) {
                continue;
            }

            if (preload.requiresWifi() && !usingWifi) {
                continue;
            }

            // A negative minimum interval turns this check off. With 60000 and a last request 30 s
            // ago the entry is skipped; after 90 s it passes.
            if (preload.getMinInterval() >= 0) {
                final Long last = lastShownTimes.get(key);
                if (last != null && now - last < preload.getMinInterval()) {
                    continue;
                }
            }

            // Sampling is in percent: nextInt(100) gives 0–99, so a rate of 30 passes about 30% of
            // the time, 0 never passes, and a negative rate skips sampling.
            if (preload.getRate() >= 0) {
                if (random.nextInt(100) >= preload.getRate()) {
                    continue;
                }
            }

            final boolean preloadEnabled = preload.isEnabled();
            final boolean enabled = config != null && config.isEnabled() && !isPlacementBlocked(key);
            final PacingState pacingState = getPacingState(key);
            final boolean paced = pacingState != null && !pacingState.canShowAt(now);
            if (!preloadEnabled || config == null || !enabled || paced) {
                continue;
            }

            // With a delay of 10000 and a session that began 4 s ago the entry is skipped; after
            // 12 s it passes.
            final long sessionElapsedTime = now - lastSessionTime;
            if (sessionElapsedTime < preload.getSessionDelay()) {
                continue;
            }

            if (preload.getStartTime() != null) {
                if (!DateUtils.isAfter(date, preload.getStartTime())) {
                    continue;
                }
            }

            // Unlike preloadAds(), there is no exception for the default events here: a pattern
            // match is required, and a null event skips every placement.
            boolean eventMatched = preload.getEventPattern() != null && pattern != null
                    && pattern.matcher(preload.getEventPattern()).find();
            // A null or empty event yields no pattern, so no entry passes.
            if (!eventMatched) {
                continue;
            }

            // getImpressionCount is true when the counter holds at least one entry for this key,
            // so such entries wait for a cached ad.
            if (preload.requiresCachedAd() && !getImpressionCount(key)) {
                continue;
            }

            // The start time and timeout are passed to PreloadCallback, which measures the request
            // against them.
            final long startTime = System.currentTimeMillis();
            final long timeout = preload.getTimeout();

            // The time is stored before the request is made, so a failed request still delays the
            // next try by the minimum interval.
            if (preload.getMinInterval() >= 0) {
                // update last shown time
                lastShownTimes.put(key, now);
            }
            final Placement placement = new PlacementBuilder(appContext, key)
                    .viewBinder(newBuilderFor(appContext, AdLayouts.LAYOUT_PRELOAD))
                    .build();
            // The request carries the placement's own event field, not the event that triggered
            // this pass.
            placement.setOptions(preload.getPlacementOptions());
            getInstance(appContext)
                    .requestPlacementAd(appContext, placement, new PreloadCallback(this, timeout, startTime, key, placement, preload));
        }
    }

    /**
     * The worker thread handles the event, and a config refresh is queued after it.
     */
    @Override
    public void onSessionEnd(final String event) {
        workerHandler.post(new SessionEndRunnable(this, event));
        scheduleRefresh();
    }

    /**
     * Null before any activity is tracked, or once the tracked activity has been collected.
     */
    public Activity getCurrentActivity() {
        return currentActivityRef != null ? currentActivityRef.get() : null;
    }

    /**
     * Requests with the LOAD value, which requestAd tests with FlagUtils.hasFlag to choose the
     * cache path and the time-free pacing check. The start time is passed to FreshAdCallback to
     * measure the request.
     */
    public String requestFreshAd(final Context context, final Placement placement, final AdCallback<Ad> callback) {
        ensureInitialized();
        checkMainThread();

        final long startTime = System.currentTimeMillis();
        final String placementId = placement.placementId;
        final String adId = !StringUtils.isEmpty(placement.adId) ? placement.adId : AdUtils.newAdId();

        // Create extras
        final Map<String, Object> extras = new HashMap<>();
        if (placement.adSize != null) {
            AdUtils.putAdSize(extras, AdUtils.createAdSize(placement.adSize.width, placement.adSize.height));
        }
        AdUtils.putPlacement(extras, placement);
        AdUtils.putAdId(extras, adId);
        AdUtils.putRequestType(extras, RequestType.LOAD.getValue());

        final CallbackList callbacks = new CallbackList<>();

        callbacks.add(new FreshAdCallback(this, callback, placementId, callbacks, placement, startTime, callback, context));

        return requestAd(context, placementId, extras, callbacks);
    }

    /**
     * Only the local block set is checked; the remote enabled flag is checked separately by each
     * caller.
     */
    public boolean isPlacementBlocked(final String placementId) {
        return blockedPlacements.contains(placementId);
    }

    /**
     * Requests as SHOW with the placement's own event, so a cached ad is used when present.
     */
    public String requestPlacementAd(final Context context,
                                     final Placement placement,
                                     final AdCallback<Ad> callback) {
        return requestAdWithOptions(context, placement, callback, RequestType.SHOW, placement.event);
    }

    /**
     * Starts from a copy of the remote targeting and fills in the country, language and channel
     * from the local defaults only when the remote ones are empty, so remote values win.
     */
    public Targeting buildTargeting() {
        final Targeting targeting = remoteConfig != null && remoteConfig.hasTargeting() ?
                new Targeting(remoteConfig.getTargeting()) :
                new Targeting();


        if (config != null) {
            if (StringUtils.isEmpty(targeting.getCountry()) && !StringUtils.isEmpty(config.defaultCountry)) {
                targeting.setCountry(config.defaultCountry);
            }
            if (StringUtils.isEmpty(targeting.getLanguage()) && !StringUtils.isEmpty(config.defaultLanguage)) {
                targeting.setLanguage(config.defaultLanguage);
            }
            if (StringUtils.isEmpty(targeting.getChannel()) && !StringUtils.isEmpty(config.defaultChannel)) {
                targeting.setChannel(config.defaultChannel);
            }
        }

        return targeting;
    }

    /**
     * Both runnables go to the main thread in this order, so notification precedes the callback
     * for the same event.
     */
    public void notifyEvent(final String placementId, final String event) {
        postNotify(placementId, event);
        postCallback(placementId, event);
    }

    /**
     * Does nothing before initialize or when no listener is set.
     */
    void logEvent(final String placementId, final String event, final String message) {
        if (config != null && config.eventListener != null) {
            config.eventListener.onEvent(placementId, event, message);
        }
    }

    void logEventWithParams(final String event, final Map<String, Object> params) {
        if (config != null && config.eventListener != null) {
            config.eventListener.onEventWithParams(event, params);
        }
    }

    /**
     * Stores a template that keeps the size, binder, network check, priority, listener and tag,
     * but drops the ad id, container and every show flag. Registering the same id again replaces
     * the earlier template.
     */
    public void registerPlacement(final Placement placement) {
        if (placement == null || StringUtils.isEmpty(placement.placementId)) {
            throw new IllegalArgumentException("can not be null!");
        }

        final PlacementBuilder builder = new PlacementBuilder(appContext, placement.placementId)
                .adId(null)
                .adSize(placement.adSize)
                .container(null)
                .viewBinder(placement.viewBinder)
                .showNative(false)
                .showInline(false)
                .showInterstitial(false)
                .showRewarded(false)
                .showBanner(false)
                .makeVisible(false)
                .clearContainer(false)
                .checkNetwork(placement.checkNetwork)
                .priority(placement.priority)
                .listener(placement.listener);
        if (placement.tag != null) {
            builder.tag(placement.tag);
        }
        registeredPlacements.put(placement.placementId, builder.build());
    }

    /**
     * One-time setup. It rejects null and a second call, and then runs the steps in order: fetch
     * config, targeting, trackers, lifecycle callbacks, image loader, timer, receivers, workers,
     * and finally the init event.
     */
    public void initialize(final SdkConfig inputConfig) {
        if (inputConfig == null) {
            throw new IllegalArgumentException("can not be null!");
        } else if (config != null) {
            throw new IllegalStateException("already!");
        }

        this.config = inputConfig;
        if (!StringUtils.isEmpty(config.facebookTestDevice)) {
            AdSettings.addTestDevice(config.facebookTestDevice);
        }

        // A null URL falls back to the default config source.
        final String configUrl = this.config.configUrl != null ? this.config.configUrl : SdkConstants.DEFAULT_CONFIG;

        // The refresh interval has a floor of 300000 ms: a configured 60000 becomes 300000, while
        // 600000 is kept.
        final ConfigClient<RemoteConfig> configClient = new ConfigClientBuilder<>(appContext, RemoteConfig.class, this.config.configAppId, this.config.configAppKey, SdkConstants.DEFAULT_CONFIG, 108, "1.0.108")
                .preferences(getConfigPreferences())
                .url(configUrl)
                .listener(new ConfigListener(this))
                .option(this.config.configOption)
                .refreshInterval(Math.max(300_000L, this.config.configRefreshInterval))
                .build();

        configClient.setParams(FlagUtils.toParams(DeviceInfo.get()));
        configClient.setCallback(new ConfigCallback(this, configClient));
        // The client returns its current config immediately; later updates arrive through the
        // listener and the callback.
        remoteConfig = configClient.get();
        // Tracking ids come from targeting, so this must follow the config fetch for the remote
        // targeting to count.
        final Targeting targeting = buildTargeting();
        SdkSetup.init(appContext);
        TrackerSetup.init(appContext,
                targeting.getTrackingId(),
                targeting.getTrackingKey(),
                targeting.getTrackingChannel());
        TargetingSetup.init(appContext, targeting);

        applyConfig(remoteConfig);

        ((Application) appContext).registerActivityLifecycleCallbacks(new ActivityLifecycleListener(this));

        // Initialize the image loader once, if requested.
        if (this.config.initImageLoader && !ImageLoader.getInstance().isInited()) {
            // Default images are cached on disk only and shown with a 300 ms fade-in.
            final ImageLoaderConfiguration universalLoaderConfig = new ImageLoaderConfiguration.Builder(appContext)
                    .defaultDisplayImageOptions(new DisplayImageOptions.Builder().cacheInMemory(false).cacheOnDisk(true).displayer(new FadeInBitmapDisplayer(300)).build())
                    .build();
            ImageLoader.getInstance().init(universalLoaderConfig);
        }

        // Sets the interval again and starts the timer after the configured initial delay.
        final long refreshInterval = AdUtils.getRefreshInterval(remoteConfig);
        final long initialDelay = AdUtils.getInitialDelay(remoteConfig);
        refreshTimer.setInterval(refreshInterval);
        refreshTimer.start(initialDelay);

        final IntentFilter networkFilter = new IntentFilter();
        networkFilter.addAction(SdkConstants.ACTION_HEALTH_CHECK);
        networkFilter.addAction(SdkConstants.ACTION_RESET);
        networkFilter.addAction(SdkConstants.ACTION_CONFIG_REFRESHED);
        networkFilter.addAction(SdkConstants.ACTION_SERVICE);
        networkFilter.addAction(ReceiverActions.ACTION_EXTERNAL);
        // One receiver handles all of these actions.
        appContext.registerReceiver(new ConnectivityReceiver(this), networkFilter);

        final IntentFilter packageFilter = new IntentFilter();
        packageFilter.addAction(SdkConstants.ACTION_PACKAGE);
        packageFilter.addDataScheme(SdkConstants.PACKAGE_SCHEME);
        // The package action is registered with a data scheme, because package broadcasts carry
        // one.
        appContext.registerReceiver(new PackageReceiver(this), packageFilter);

        // The listener is attached before the workers start, so cache events from periodic work
        // reach it.
        frequencyCounter.setListener(new FrequencyListener(this));

        // The shared service is set up only when no instance exists yet.
        if (SharedService.getInstance() == null) {
            SharedServiceInitializer.init(appContext);
        }

        // Workers start last, after the config, timer and receivers are ready.
        startWorkers(appContext);
        notifyEvent(null, SdkConstants.EVENT_INIT);
    }

    /**
     * Requires initialize. A null config, or one that matches the current config, is ignored, so
     * the timer interval is only changed when the content changes.
     */
    public void setRemoteConfig(final RemoteConfig remoteConfig) {
        ensureInitialized();
        if (remoteConfig == null || this.remoteConfig != null && this.remoteConfig.isSameAs(remoteConfig)) {
            return;
        }
        this.remoteConfig = remoteConfig;
        applyConfig(this.remoteConfig);
    }

    /**
     * Each library is touched only when it is available at runtime.
     */
    public void setDebugLogging(final boolean enabled) {
        if (AdUtils.isInMobiAvailable()) {
            InMobiSdk.setLogLevel(enabled ? InMobiSdk.LogLevel.DEBUG : InMobiSdk.LogLevel.ERROR);
        }
        if (AdUtils.isImageLoaderAvailable()) {
            L.writeDebugLogs(enabled);
        }
    }

    /**
     * Null is never excluded; an activity is excluded when its exact class is listed or when
     * AdUtils treats it as an ad activity.
     */
    public boolean isExcludedActivity(final Activity activity) {
        return activity != null && (excludedActivities.contains(activity.getClass()) || AdUtils.isAdActivity(activity));

    }

    /**
     * Despite the name, this returns whether at least one cached entry exists, not the count
     * itself.
     */
    public boolean getImpressionCount(final String placementId) {
        return frequencyCounter.getCount(placementId) > 0;
    }

    /**
     * Without a placement config there is nothing to pace, so the answer is true. A LOAD request
     * checks pacing without a time, and any other type checks it at the current time.
     */
    boolean canShowPlacement(final String placementId, final int requestType) {
        final PacingState pacingState = getPacingState(placementId);
        if (pacingState == null) {
            return true;
        }

        if (FlagUtils.hasFlag(requestType, RequestType.LOAD)) {
            return pacingState.canShow();
        } else {
            final long now = System.currentTimeMillis();
            return pacingState.canShowAt(now);
        }
    }

    /**
     * Counts each ad object at most once. The first call for an ad records the time in the
     * persisted pacing state and returns true. A repeat call, or a placement without config,
     * returns false.
     */
    boolean recordImpression(final String placementId, final Ad ad, final String event) {
        if (!adShownTimes.containsKey(ad)) {
            final PacingState pacingState = getPacingState(placementId);
            if (pacingState != null) {
                final long now = System.currentTimeMillis();
                pacingState.recordShow(now);
                adShownTimes.put(ad, now);
                return true;
            }
        }
        return false;
    }
}
