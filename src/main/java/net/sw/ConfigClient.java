package net.sw;

import android.content.SharedPreferences;
import android.os.Handler;
import android.os.HandlerThread;

import com.google.gson.Gson;

import java.io.InputStream;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Serves the stored config at once and keeps it fresh: a background fetch runs every
 * refreshInterval ms, and a body that parses and differs from the stored one replaces it.
 */
public class ConfigClient<T> implements Runnable {

    public interface Listener<T> {

        void onConfigChanged(T config);
    }

    public interface Callback {

        void onFetched(boolean success);
    }

    private final Gson gson = new Gson();
    private final Class<T> type;
    final Map<String, String> query = new LinkedHashMap<>();
    String url;
    SharedPreferences preferences;
    Listener<T> listener;
    long refreshInterval;
    private Map<String, String> params;
    private Callback callback;
    private HandlerThread thread;

    ConfigClient(final Class<T> type) {
        this.type = type;
    }

    public void setParams(final Map<String, String> params) {
        this.params = params;
    }

    public void setCallback(final Callback callback) {
        this.callback = callback;
    }

    public synchronized T get() {
        if (thread == null) {
            thread = new HandlerThread(ConfigClient.class.getSimpleName());
            thread.start();
            new RepeatingTimer(new Handler(thread.getLooper()), this, refreshInterval).start(0L);
        }
        return gson.fromJson(preferences.getString(SdkConstants.KEY_CONFIG, "{}"), type);
    }

    @Override
    public void run() {
        boolean success = false;
        try (InputStream in = new URL(requestUrl()).openStream()) {
            final String body = new String(in.readAllBytes(), StandardCharsets.UTF_8);
            final T config = gson.fromJson(body, type);
            success = config != null;
            if (success && !body.equals(preferences.getString(SdkConstants.KEY_CONFIG, null))) {
                preferences.edit().putString(SdkConstants.KEY_CONFIG, body).apply();
                listener.onConfigChanged(config);
            }
        } catch (final Exception ignored) {
            // Ignore
        }
        if (callback != null) {
            callback.onFetched(success);
        }
    }

    private String requestUrl() throws Exception {
        final Map<String, String> all = new LinkedHashMap<>(query);
        if (params != null) {
            all.putAll(params);
        }
        final StringBuilder builder = new StringBuilder(url);
        char separator = url.indexOf('?') < 0 ? '?' : '&';
        for (final Map.Entry<String, String> entry : all.entrySet()) {
            if (entry.getValue() != null) {
                builder.append(separator).append(URLEncoder.encode(entry.getKey(), "UTF-8"))
                        .append('=').append(URLEncoder.encode(entry.getValue(), "UTF-8"));
                separator = '&';
            }
        }
        return builder.toString();
    }
}
