/*
 * Interstitial ad shown through the shared full-screen path.
 */
package net.sw;

public class InterstitialAd extends SdkAd {

    public void show() {
        showFullScreen();
    }
}
