/*
 * Shows how an app wires the SDK. The activity makes a FrameLayout its content and initializes the
 * AdManager singleton with the checked-in config and a listener that prints each event. It then
 * listens for ACTION_CONFIG_REFRESHED broadcasts. Each such broadcast requests an ad for
 * home_native and, when one loads, shows it in the container through the same placement.
 */
package net.sw.example;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.widget.FrameLayout;

import net.sw.Ad;
import net.sw.AdCallback;
import net.sw.AdManager;
import net.sw.Placement;
import net.sw.PlacementBuilder;
import net.sw.SdkConfig;
import net.sw.SdkConstants;

import java.io.File;
import java.util.Map;

/** The app's part: it starts the SDK and, once the config is there, shows a native ad. */
public class ExampleActivity extends Activity {

    /**
     * Package-private so that ExampleRun can search it for the rendered title view.
     */
    FrameLayout container;

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        container = new FrameLayout(this);
        setContentView(container);
        final SdkConfig config = new SdkConfig();
        config.configUrl = new File("stubs/config.json").toURI().toString();
        config.eventListener = new SdkConfig.EventListener() {
            @Override
            public void onEvent(final String placementId, final String event, final String message) {
                System.out.println("event: " + placementId + " " + event + " " + message);
            }

            @Override
            public void onEventWithParams(final String event, final Map<String, Object> params) {
                System.out.println("event: " + event + " " + params);
            }
        };
        final AdManager manager = AdManager.getInstance(this);
        manager.initialize(config);
        // Built once and reused for every refresh, so each ad shown lands in the same container.
        final Placement placement = new PlacementBuilder(this, "home_native").container(container).build();
        registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(final Context context, final Intent intent) {
                // The request runs inside onReceive, which Android calls on the main thread, and
                // the manager rejects requests from other threads.
                manager.requestPlacementAd(ExampleActivity.this, placement, new AdCallback<Ad>() {
                    @Override
                    public void onLoaded(final Ad ad) {
                        AdManager.showAd(ExampleActivity.this, ad, placement);
                    }
                });
            }
        }, new IntentFilter(SdkConstants.ACTION_CONFIG_REFRESHED));
    }
}
