package net.sw;

import android.content.Intent;

class ConfigCallback implements ConfigClient.Callback {

    private final AdManager manager;

    ConfigCallback(final AdManager manager, final ConfigClient<RemoteConfig> client) {
        this.manager = manager;
    }

    @Override
    public void onFetched(final boolean success) {
        if (success) {
            manager.appContext.sendBroadcast(new Intent(SdkConstants.ACTION_CONFIG_REFRESHED).setPackage(manager.packageName));
        }
    }
}
