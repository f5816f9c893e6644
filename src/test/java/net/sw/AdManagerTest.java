/*
 * Robolectric tests drive the AdManager singleton end to end. Each test resets and initializes it
 * through start, pointing it either at the checked-in config.json or at a file that write builds
 * from placement snippets. settle drains background and main-looper work before the assertions
 * run. Results are read from Recorder callbacks, from the strings the listener appends to events,
 * from per-placement counts in frequencyCounter and from the activities the application records as
 * started.
 */
package net.sw;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.display.FullScreenActivity;
import com.facebook.ads.AdSettings;
import com.inmobi.sdk.InMobiSdk;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.receiver.ReceiverActions;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class AdManagerTest {

    /**
     * Resolved against the working directory. Tests that use it expect five placements:
     * home_native, feed_inline, bottom_banner, level_interstitial and bonus_rewarded.
     */
    private static final String STUB = new File("stubs/config.json").toURI().toString();

    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * write overwrites this file, so each test's generated config lives in the app cache
     * directory.
     */
    private final File file = new File(app.getCacheDir(), "config.json");
    private final SdkConfig config = new SdkConfig();
    private final List<String> events = new ArrayList<>();
    private AdManager manager;

    /**
     * Records every loaded ad, and only the code of every error, in the order they arrive.
     */
    static class Recorder implements AdCallback<Ad> {
        final List<Ad> ads = new ArrayList<>();
        final List<Integer> errors = new ArrayList<>();

        @Override
        public void onLoaded(final Ad ad) {
            ads.add(ad);
        }

        @Override
        public void onError(final int code, final String message) {
            errors.add(code);
        }
    }

    /** Robolectric keeps statics between tests, so each test starts its own singleton here. */
    private void start(final String url) throws Exception {
        // Clearing the private static instance field makes getInstance build a fresh manager,
        // which accepts initialize again.
        final Field instance = AdManager.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
        config.configUrl = url;
        config.eventListener = new SdkConfig.EventListener() {
            @Override
            public void onEvent(final String placementId, final String event, final String message) {
                // String concatenation turns a null placement or message into "null", and
                // assertions such as "home_native shown null" rely on that.
                events.add(placementId + " " + event + " " + message);
            }

            @Override
            public void onEventWithParams(final String event, final Map<String, Object> params) {
                // Only the placement id is kept from the params, which gives entries like "loaded
                // home_native".
                events.add(event + " " + params.get(SdkConstants.KEY_PLACEMENT_ID));
            }
        };
        manager = AdManager.getInstance(app);
        manager.initialize(config);
        settle();
    }

    private String write(final String placements, final String rest) throws Exception {
        // Placement snippets end in commas, and replacing every ",}" drops them. For example,
        // write(placement("a", ""), "") becomes {placements:{a:{...}}}, and a rest such as
        // ",targeting:{country:DE}" lands after the placements.
        Files.write(file.toPath(), ("{placements:{" + placements + "}" + rest + "}").replace(",}", "}").getBytes("UTF-8"));
        return file.toURI().toString();
    }

    /** A native placement that preloads up to two ads of its one creative; more overrides fields. */
    private static String placement(final String id, final String more) {
        // more is placed after the ads array, so it must start with a comma; write removes the
        // trailing comma.
        return id + ":{type:native,enabled:true,preload:true,preloadThreshold:2,cache:true,ads:[{weight:1,title:" + id + "}]" + more + "},";
    }

    /**
     * Runs fifty rounds of a 10 ms sleep followed by draining the main looper, about half a second
     * in all. This gives background work time to post its results and then runs what it posted.
     */
    private void settle() throws InterruptedException {
        for (int i = 0; i < 50; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    private Recorder request(final Placement placement) throws InterruptedException {
        final Recorder recorder = new Recorder();
        manager.requestPlacementAd(app, placement, recorder);
        settle();
        return recorder;
    }

    private Placement placed(final String id) {
        // A fresh FrameLayout per placement lets inline ads render where findViewById can reach
        // them.
        return new PlacementBuilder(app, id).container(new FrameLayout(app)).build();
    }

    private String startedActivity() {
        // Pops the next started activity from the shadow, so a later call sees a later start. It
        // throws if no activity was started.
        return shadowOf(app).getNextStartedActivity().getComponent().getClassName();
    }

    private int cached(final String id) {
        // These tests treat this count as the number of ads cached for the placement.
        return manager.frequencyCounter.getCount(id);
    }

    @Test
    public void startFetchesConfigRegistersAndPreloads() throws Exception {
        try {
            new AdManager(app).requestPlacementAd(app, placed("home_native"), null);
            fail();
        } catch (final IllegalStateException expected) {
        }
        start(STUB);
        assertEquals(5, manager.remoteConfig.getPlacements().size());
        // start is expected to register three broadcast receivers and to preload home_native but
        // not level_interstitial.
        assertEquals(3, shadowOf(app).getRegisteredReceivers().size());
        assertTrue(cached("home_native") > 0);
        assertEquals(0, cached("level_interstitial"));
        // Initializing a second time, with the same config or with null, must throw.
        for (final SdkConfig again : Arrays.asList(config, null)) {
            try {
                manager.initialize(again);
                fail();
            } catch (final RuntimeException expected) {
            }
        }
        // An exception in another thread never reaches JUnit. The worker stores it, and the test
        // joins before asserting that a request off the main thread throws
        // IllegalThreadStateException.
        final Throwable[] thrown = new Throwable[1];
        final Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    manager.requestPlacementAd(app, placed("home_native"), null);
                } catch (final IllegalThreadStateException e) {
                    thrown[0] = e;
                }
            }
        });
        thread.start();
        thread.join();
        assertNotNull(thrown[0]);
    }

    @Test
    public void changedConfigReplacesTheStoredOneOnTheNextFetch() throws Exception {
        start(write(placement("a", ""), ""));
        final RemoteConfig first = manager.remoteConfig;
        // Advancing the main looper clock by six minutes runs the delayed tasks due in that span.
        // With the file unchanged, the refetch must keep the same RemoteConfig object.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(6));
        settle();
        assertSame(first, manager.remoteConfig);
        write(placement("b", ""), "");
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(6));
        settle();
        assertTrue(manager.remoteConfig.getPlacements().containsKey("b"));
    }

    @Test
    public void requestedAdsShowByType() throws Exception {
        start(STUB);
        for (final String id : Arrays.asList("home_native", "feed_inline", "bottom_banner", "level_interstitial", "bonus_rewarded")) {
            final Placement placement = placed(id);
            AdManager.showAd(app, request(placement).ads.get(0), placement);
            // Interstitial and rewarded ids open FullScreenActivity, landscape for
            // level_interstitial and portrait for bonus_rewarded. The other ids must render a
            // non-empty title into their container.
            if (id.startsWith("level") || id.startsWith("bonus")) {
                assertEquals(FullScreenActivity.class.getName(), startedActivity());
                final Activity shown = Robolectric.setupActivity(FullScreenActivity.class);
                assertEquals(id.startsWith("level") ? ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE : ActivityInfo.SCREEN_ORIENTATION_PORTRAIT,
                        shown.getRequestedOrientation());
            } else {
                assertTrue(((TextView) placement.getAdContainer().findViewById(AdViewIds.TITLE)).length() > 0);
            }
            assertTrue(events.contains(id + " shown null"));
        }
    }

    @Test
    public void freshAdComesFromTheCacheWhichRefills() throws Exception {
        start(STUB);
        // Emptying the count and firing the default event refills home_native, so a fresh ad is
        // ready.
        manager.frequencyCounter.remove("home_native");
        manager.notifyEvent(null, SdkConstants.DEFAULT_EVENT);
        settle();
        final Recorder recorder = new Recorder();
        manager.requestFreshAd(app, placed("home_native"), recorder);
        // This is checked before settle, so the cached ad must arrive synchronously; settling
        // afterwards lets the cache refill to one.
        assertEquals(1, recorder.ads.size());
        settle();
        assertEquals(1, cached("home_native"));
        // The recorder is reused, and a fresh request for feed_inline must fail with code 11 and
        // no other code.
        manager.requestFreshAd(app, placed("feed_inline"), recorder);
        settle();
        assertEquals(Arrays.asList(11), recorder.errors);
    }

    @Test
    public void eventsPreloadMatchingPlacementsUpToTheThreshold() throws Exception {
        shadowOf(app.getSystemService(TelephonyManager.class)).setNetworkOperatorName("Acme");
        // Three win events run against threshold 2, with Acme as the carrier. a matches through
        // its comma list and e through its Acme alternative, so both stop at 2. b waits for lose,
        // c's filter lacks Acme and d's startTime holds it back, so all three stay at 0.
        start(write(placement("a", ",eventPattern:'win,lose'") + placement("b", ",eventPattern:lose")
                + placement("c", ",eventPattern:win,carrierFilter:'Other|X'") + placement("d", ",eventPattern:win,startTime:9999999999999")
                + placement("e", ",eventPattern:win,carrierFilter:'X|Acme'"), ""));
        for (int i = 0; i < 3; i++) {
            manager.notifyEvent(null, "win");
            settle();
        }
        assertEquals("2 0 0 0 2", cached("a") + " " + cached("b") + " " + cached("c") + " " + cached("d") + " " + cached("e"));
    }

    @Test
    public void preloadRuleShowsAnAdAfterItsEvent() throws Exception {
        start(STUB);
        // A resumed plain activity is in front when the level_end rule of config.json fires, and
        // that rule must start FullScreenActivity.
        Robolectric.setupActivity(Activity.class);
        manager.notifyEvent(null, "level_end");
        settle();
        assertEquals(FullScreenActivity.class.getName(), startedActivity());
    }

    @Test
    public void registeredPlacementHearsItsPreload() throws Exception {
        final Recorder recorder = new Recorder();
        start(STUB);
        // After home_native's count is cleared, the preload from the default event must reach the
        // listener registered for that placement exactly once.
        manager.frequencyCounter.remove("home_native");
        manager.registerPlacement(new PlacementBuilder(app, "home_native").listener(recorder).build());
        manager.notifyEvent(null, SdkConstants.DEFAULT_EVENT);
        settle();
        assertEquals(1, recorder.ads.size());
    }

    @Test
    public void pacingRecordsEachShowOnceAndHoldsBackAds() throws Exception {
        start(write(placement("a", ",pacingInterval:3600000") + placement("b", ",pacingLimit:1"), ""));
        for (final String id : Arrays.asList("a", "b")) {
            final Placement placement = placed(id);
            final Ad ad = request(placement).ads.get(0);
            AdManager.showAd(app, ad, placement);
            // showAd has already recorded this impression, so recording the same ad again must
            // return false.
            assertFalse(manager.recordImpression(id, ad, null));
        }
        // The stored show count for b must be exactly one. Once that limit is reached, the default
        // event preloads nothing for b, and a's interval makes a new request for a fail with code
        // 7.
        assertEquals(1, app.getSharedPreferences(SdkConstants.PACING_PREFS_NAME, 0).getInt(SdkConstants.PACING_LIMIT_KEY_PREFIX + "b", 0));
        manager.notifyEvent(null, SdkConstants.DEFAULT_EVENT);
        settle();
        assertEquals(0, cached("b"));
        assertEquals(Arrays.asList(7), request(placed("a")).errors);
    }

    @Test
    public void targetingMergesRemoteValuesWithDefaults() throws Exception {
        // The defaults are US and fr, and the remote config names only country DE. The remote
        // value wins and the language falls back, giving "DE fr".
        config.defaultCountry = "US";
        config.defaultLanguage = "fr";
        start(write("", ",targeting:{country:DE}"));
        final Targeting targeting = manager.buildTargeting();
        assertEquals("DE fr", targeting.getCountry() + " " + targeting.getLanguage());
    }

    @Test
    public void listenerHearsAdEventsAndInstalls() throws Exception {
        start(STUB);
        final Placement placement = placed("home_native");
        AdManager.showAd(app, request(placement).ads.get(0), placement);
        placement.getAdContainer().findViewById(AdViewIds.CALL_TO_ACTION).performClick();
        assertEquals(Intent.ACTION_VIEW, shadowOf(app).getNextStartedActivity().getAction());
        // An unknown placement reports ERROR_NO_CONFIG. A package-added broadcast reaches the
        // listener with no placement and with the package name as its message.
        request(placed("nowhere"));
        app.sendBroadcast(new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:com.example.game")));
        settle();
        assertTrue(events.containsAll(Arrays.asList("home_native loaded null", "loaded home_native", "home_native shown null",
                "home_native clicked null", "nowhere error " + SdkConstants.ERROR_NO_CONFIG, "null " + Intent.ACTION_PACKAGE_ADDED + " com.example.game")));
    }

    @Test
    public void activityTrackingFollowsTheSession() throws Exception {
        start(STUB);
        // setup runs the activity through resume, which makes it current. FullScreenActivity
        // counts as excluded even when it has not been started.
        final ActivityController<Activity> controller = Robolectric.buildActivity(Activity.class).setup();
        assertSame(controller.get(), manager.getCurrentActivity());
        assertFalse(manager.isExcludedActivity(controller.get()));
        assertTrue(manager.isExcludedActivity(Robolectric.buildActivity(FullScreenActivity.class).get()));
        // Pausing and stopping the only activity must preload one bonus_rewarded ad.
        controller.pause().stop();
        settle();
        assertEquals(1, cached("bonus_rewarded"));
    }

    @Test
    public void hooksChangeWhatTheySet() throws Exception {
        final File storage = Environment.getExternalStorageDirectory();
        // The trailing newline must be trimmed, because fallbackAppId is expected to equal app-42.
        Files.write(new File(storage, SdkConstants.TEST_APP_ID_FILE).toPath(), "app-42\n".getBytes());
        Files.write(new File(storage, SdkConstants.FACEBOOK_TEST_DEVICE_FILE).toPath(), "fb-7".getBytes());
        config.initImageLoader = true;
        start(STUB);
        assertEquals("app-42 fb-7", AdManager.fallbackAppId + " " + AdSettings.testDevice);
        assertTrue(ImageLoader.getInstance().isInited());
        manager.setDebugLogging(true);
        assertEquals(InMobiSdk.LogLevel.DEBUG, InMobiSdk.logLevel);
        // startAsync must mark the SDK initialized and turn its logger on;
        // Logger.setEnabled(false) then switches the static logging flag back off.
        AdManager.startAsync(app, false, true);
        settle();
        assertTrue(AdManager.initialized && AdManager.LOG.isEnabled());
        Logger.setEnabled(false);
        // Only the readable stubs/placeholder.png leaves the queue; the missing file stays pending
        // after the flush.
        manager.pendingCaches.addAll(Arrays.asList("file:stubs/placeholder.png", "file:missing.png"));
        manager.flushPendingCaches();
        assertEquals(Arrays.asList("file:missing.png"), manager.pendingCaches);
        manager.frequencyCounter.remove("home_native");
        // The external receiver action must refill home_native, and a service broadcast carrying
        // level_end must start FullScreenActivity.
        app.sendBroadcast(new Intent(ReceiverActions.ACTION_EXTERNAL));
        settle();
        assertEquals(1, cached("home_native"));
        Robolectric.setupActivity(Activity.class);
        app.sendBroadcast(new Intent(SdkConstants.ACTION_SERVICE).putExtra(SdkConstants.KEY_EVENT, "level_end"));
        settle();
        assertEquals(FullScreenActivity.class.getName(), startedActivity());
    }

    @Test
    public void requestErrorsCarryTheirCodes() throws Exception {
        // Unknown, disabled and zero-weight placements must all fail with 4, and the wifi-only
        // placement must fail with 8.
        start(write(placement("off", ",enabled:false") + placement("empty", ",ads:[{weight:0}]") + placement("wifi", ",network:wifi"), ""));
        final List<Integer> codes = new ArrayList<>();
        for (final String id : Arrays.asList("nowhere", "off", "empty", "wifi")) {
            codes.addAll(request(placed(id)).errors);
        }
        assertEquals(Arrays.asList(4, 4, 4, 8), codes);
    }

    @Test
    public void preloadRulesFilterTheirShows() throws Exception {
        // Each rule gets its own placement, p0 to p5, and a preload entry triggered by go. The
        // placement's eventPattern none keeps its own preloading out of the result.
        final String[] rules = {"rate:0", "rate:100", "minInterval:3600000", "sessionDelay:3600000", "cachedAd:true", "wifi:true"};
        String placements = "";
        String preloads = "";
        for (int i = 0; i < rules.length; i++) {
            placements += placement("p" + i, ",eventPattern:none");
            preloads += "p" + i + ":{enabled:true,eventPattern:go," + rules[i] + "},";
        }
        start(write(placements, ",preloads:{" + preloads + "}"));
        Robolectric.setupActivity(Activity.class);
        // There are two go events. rate 0 never loads, rate 100 loads twice and minInterval lets
        // only the first through. sessionDelay, cachedAd and wifi load nothing, so the sorted
        // loaded events are p1, p1, p2.
        manager.notifyEvent(null, "go");
        settle();
        manager.notifyEvent(null, "go");
        settle();
        // Keeps only the loaded events of the six placements and sorts them, so the comparison
        // ignores delivery order.
        events.retainAll(Arrays.asList("p0 loaded null", "p1 loaded null", "p2 loaded null", "p3 loaded null", "p4 loaded null", "p5 loaded null"));
        Collections.sort(events);
        assertEquals(Arrays.asList("p1 loaded null", "p1 loaded null", "p2 loaded null"), events);
    }
}
