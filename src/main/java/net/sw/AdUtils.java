package net.sw;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;

import com.display.FullScreenActivity;

import java.io.File;
import java.util.Map;
import java.util.Random;
import java.util.UUID;

public final class AdUtils {

    static final long DEFAULT_INTERVAL = 60_000L;
    private static final Random RANDOM = new Random();

    private static Object get(final Map<String, Object> extras, final String key) {
        return extras != null ? extras.get(key) : null;
    }

    private static void put(final Map<String, Object> extras, final String key, final Object value) {
        if (extras != null) {
            extras.put(key, value);
        }
    }

    public static void putAdSize(final Map<String, Object> extras, final AdSize adSize) {
        put(extras, SdkConstants.KEY_AD_SIZE, adSize);
    }

    public static AdSize getAdSize(final Map<String, Object> extras) {
        return (AdSize) get(extras, SdkConstants.KEY_AD_SIZE);
    }

    public static void putPlacement(final Map<String, Object> extras, final Placement placement) {
        put(extras, SdkConstants.KEY_PLACEMENT, placement);
    }

    public static Placement getPlacement(final Map<String, Object> extras) {
        return (Placement) get(extras, SdkConstants.KEY_PLACEMENT);
    }

    public static void putAdId(final Map<String, Object> extras, final String adId) {
        put(extras, SdkConstants.KEY_AD_ID, adId);
    }

    public static String getAdId(final Map<String, Object> extras) {
        return (String) get(extras, SdkConstants.KEY_AD_ID);
    }

    public static void putEvent(final Map<String, Object> extras, final String event) {
        put(extras, SdkConstants.KEY_EVENT, event);
    }

    public static String getEvent(final Map<String, Object> extras) {
        return (String) get(extras, SdkConstants.KEY_EVENT);
    }

    public static void putLoader(final Map<String, Object> extras, final AdLoader loader) {
        put(extras, SdkConstants.KEY_LOADER, loader);
    }

    public static AdLoader getLoader(final Map<String, Object> extras) {
        return (AdLoader) get(extras, SdkConstants.KEY_LOADER);
    }

    public static void putManager(final Map<String, Object> extras, final AdManager manager) {
        put(extras, SdkConstants.KEY_MANAGER, manager);
    }

    public static AdManager getManager(final Map<String, Object> extras) {
        return (AdManager) get(extras, SdkConstants.KEY_MANAGER);
    }

    public static void putPlacementId(final Map<String, Object> extras, final String placementId) {
        put(extras, SdkConstants.KEY_PLACEMENT_ID, placementId);
    }

    public static void putAppId(final Map<String, Object> extras, final String appId) {
        put(extras, SdkConstants.KEY_APP_ID, appId);
    }

    public static void putDefaultExtras(final Map<String, Object> extras, final Map<String, Object> defaultExtras) {
        put(extras, SdkConstants.KEY_DEFAULT_EXTRAS, defaultExtras);
    }

    public static void putAdExtras(final Map<String, Object> extras, final AdExtras adExtras) {
        put(extras, SdkConstants.KEY_AD_EXTRAS, adExtras);
    }

    public static void putRequestType(final Map<String, Object> extras, final int requestType) {
        put(extras, SdkConstants.KEY_REQUEST_TYPE, requestType);
    }

    public static int getRequestType(final Map<String, Object> extras) {
        final Object requestType = get(extras, SdkConstants.KEY_REQUEST_TYPE);
        return requestType != null ? (Integer) requestType : 0;
    }

    public static String newAdId() {
        return UUID.randomUUID().toString();
    }

    public static AdSize createAdSize(final int width, final int height) {
        return new AdSize(width, height);
    }

    public static void postError(final Handler handler,
                                 final AdCallback callbacks,
                                 final ErrorReporter reporter,
                                 final int code,
                                 final String message,
                                 final Throwable cause) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                reporter.report(code, message, cause);
                callbacks.onError(code, message);
            }
        });
    }

    public static long getRefreshInterval(final RemoteConfig config) {
        return config != null && config.refreshInterval > 0 ? config.refreshInterval : DEFAULT_INTERVAL;
    }

    public static long getInitialDelay(final RemoteConfig config) {
        return config != null && config.initialDelay > 0 ? config.initialDelay : DEFAULT_INTERVAL;
    }

    private static boolean isClassPresent(final String name) {
        try {
            Class.forName(name);
            return true;
        } catch (final ClassNotFoundException e) {
            return false;
        }
    }

    public static boolean isInMobiAvailable() {
        return isClassPresent("com.inmobi.sdk.InMobiSdk");
    }

    public static boolean isImageLoaderAvailable() {
        return isClassPresent("com.nostra13.universalimageloader.core.ImageLoader");
    }

    public static String getNetworkCondition(final Targeting targeting, final AdConfig config) {
        return !StringUtils.isEmpty(config.network) ? config.network : targeting.getNetwork();
    }

    public static boolean supportsCache(final AdConfig config) {
        return config.cache;
    }

    /** A creative picked at random by weight; null when none has a positive weight. */
    public static AdSelection selectSource(final AdConfig config) {
        int total = 0;
        if (config.ads != null) {
            for (final AdSelection selection : config.ads) {
                total += Math.max(0, selection.weight);
            }
        }
        if (total <= 0) {
            return null;
        }
        int pick = RANDOM.nextInt(total);
        for (final AdSelection selection : config.ads) {
            pick -= Math.max(0, selection.weight);
            if (pick < 0) {
                return selection;
            }
        }
        return null;
    }

    public static SdkAd createAd(final AdConfig config, final AdSelection selection) {
        if (selection == null || config.type == null) {
            return null;
        }
        switch (config.type) {
            case "native":
                return new NativeAd();
            case "inline":
                return new InlineAd();
            case "interstitial":
                return new InterstitialAd();
            case "rewarded":
                return new RewardedAd();
            case "banner":
                return new BannerAd();
            default:
                return null;
        }
    }

    public static AdExtras buildAdExtras(final Targeting targeting, final AdConfig config, final Map<String, Object> remoteExtras) {
        final AdExtras extras = new AdExtras();
        if (remoteExtras != null) {
            extras.putAll(remoteExtras);
        }
        if (config.extras != null) {
            extras.putAll(config.extras);
        }
        putIfNotEmpty(extras, SdkConstants.KEY_COUNTRY, targeting.getCountry());
        putIfNotEmpty(extras, SdkConstants.KEY_LANGUAGE, targeting.getLanguage());
        putIfNotEmpty(extras, SdkConstants.KEY_CHANNEL, targeting.getChannel());
        return extras.isEmpty() ? null : extras;
    }

    private static void putIfNotEmpty(final AdExtras extras, final String key, final String value) {
        if (!StringUtils.isEmpty(value)) {
            extras.put(key, value);
        }
    }

    /**
     * Sets the ad up with its creative, extras and callbacks (plus the request's loader and the
     * placement's listener), writes its images into the ad cache on a background thread, then
     * posts onLoaded to the main thread. Images that could not be written wait in pendingCaches.
     */
    public static void loadAd(final Context context,
                              final Ad ad,
                              final Targeting targeting,
                              final AdConfig config,
                              final AdSelection selection,
                              final Map<String, Object> extras,
                              final CallbackList callbacks) {
        final SdkAd sdkAd = (SdkAd) ad;
        final CallbackList all = new CallbackList<>(callbacks, getLoader(extras));
        final Placement placement = getPlacement(extras);
        if (placement != null && placement.listener != null) {
            all.add(placement.listener);
        }
        sdkAd.setUp(context, selection, extras, all);
        final AdManager manager = getManager(extras);
        new Thread(new Runnable() {
            @Override
            public void run() {
                final File dir = DeviceUtils.getCacheLocation(context);
                for (final String url : new String[] {selection.icon, selection.image}) {
                    try {
                        if (!StringUtils.isEmpty(url)) {
                            CacheWriter.write(url, dir);
                        }
                    } catch (final Exception e) {
                        synchronized (manager.pendingCaches) {
                            manager.pendingCaches.add(url);
                        }
                    }
                }
                manager.mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        all.onLoaded(sdkAd);
                    }
                });
            }
        }).start();
    }

    public static int getFullScreenType(final SdkAd ad) {
        return ad.selection.fullScreen;
    }

    public static void clearContainer(final ViewGroup group, final View keep) {
        for (int i = group.getChildCount() - 1; i >= 0; i--) {
            if (group.getChildAt(i) != keep) {
                group.removeViewAt(i);
            }
        }
    }

    public static boolean isAdActivity(final Activity activity) {
        return activity instanceof FullScreenActivity;
    }
}
