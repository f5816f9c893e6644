/*
 * Five show flags, all on by default, copied into a Placement by setOptions.
 */
package net.sw;

public class DisplayOptions {

    boolean showNative = true;
    boolean showInline = true;
    boolean showInterstitial = true;
    boolean showRewarded = true;
    boolean showBanner = true;
}
