/*
 * Receives remote config changes from a config client and hands each new config to the manager by
 * posting it on the manager's main handler.
 */
package net.sw;

class ConfigListener implements ConfigClient.Listener<RemoteConfig> {

    private final AdManager manager;

    ConfigListener(final AdManager manager) {
        this.manager = manager;
    }

    @Override
    public void onConfigChanged(final RemoteConfig config) {
        manager.mainHandler.post(new Runnable() {
            @Override
            public void run() {
                manager.setRemoteConfig(config);
            }
        });
    }
}
