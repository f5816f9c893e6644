/*
 * Rewarded ad shown through the shared full-screen path.
 */
package net.sw;

public class RewardedAd extends SdkAd {

    public void show() {
        showFullScreen();
    }
}
