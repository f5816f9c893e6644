/*
 * Native ad that builds its view once with the placement's view binder and reports itself shown
 * when attached.
 */
package net.sw;

import android.view.View;
import android.view.ViewGroup;

public class NativeAd extends SdkAd {

    private View adView;

    public View getAdView() {
        if (adView == null) {
            adView = createView(context, getPlacement().viewBinder, null);
        }
        return adView;
    }

    public static void attach(final NativeAd ad, final ViewGroup group) {
        final View view = ad.getAdView();
        // A view that already has a parent is not added again, so repeated attaches do not add it
        // twice.
        if (view.getParent() == null) {
            group.addView(view);
        }
        ad.reportShown();
    }
}
