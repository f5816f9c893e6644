// Stand-in for the Facebook Audience Network SDK's AdSettings, which is served only as an Android
// archive that Maven cannot compile against. It keeps the test device it is given.
package com.facebook.ads;

public final class AdSettings {

    public static volatile String testDevice;

    /**
     * Keeps only the last hash, unlike the real SDK, which keeps each added device.
     */
    public static void addTestDevice(final String deviceHash) {
        testDevice = deviceHash;
    }
}
