package net.sw;

import android.content.Context;
import android.content.SharedPreferences;

public class ConfigClientBuilder<T> {

    private final ConfigClient<T> client;

    public ConfigClientBuilder(final Context context,
                               final Class<T> type,
                               final String appId,
                               final String appKey,
                               final String defaultUrl,
                               final int version,
                               final String versionName) {
        client = new ConfigClient<>(type);
        client.url = defaultUrl;
        client.query.put("app_id", appId);
        client.query.put("app_key", appKey);
        client.query.put("version", Integer.toString(version));
        client.query.put("version_name", versionName);
    }

    public ConfigClientBuilder<T> preferences(final SharedPreferences preferences) {
        client.preferences = preferences;
        return this;
    }

    public ConfigClientBuilder<T> url(final String url) {
        if (url != null) {
            client.url = url;
        }
        return this;
    }

    public ConfigClientBuilder<T> listener(final ConfigClient.Listener<T> listener) {
        client.listener = listener;
        return this;
    }

    public ConfigClientBuilder<T> option(final String option) {
        if (!StringUtils.isEmpty(option)) {
            client.query.put("option", option);
        }
        return this;
    }

    public ConfigClientBuilder<T> refreshInterval(final long refreshInterval) {
        client.refreshInterval = refreshInterval;
        return this;
    }

    public ConfigClient<T> build() {
        return client;
    }
}
