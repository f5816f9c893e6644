package net.sw;

import android.view.View;
import android.view.ViewGroup;

public class BannerAd extends SdkAd {

    public void show() {
        final Placement placement = getPlacement();
        final ViewGroup container = placement.getAdContainer();
        if (container != null) {
            final View view = createView(context, placement.viewBinder, container);
            container.addView(view);
            container.setVisibility(View.VISIBLE);
            reportShown();
        }
    }
}
