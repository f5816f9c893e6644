package com.display;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.os.Bundle;

import net.sw.AdManager;
import net.sw.SdkAd;

public class FullScreenActivity extends Activity {

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(FullScreenLauncher.pendingType == 2
                ? ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE
                : ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        final SdkAd ad = AdManager.toSdkAd(FullScreenLauncher.pendingAd);
        setContentView(ad.createView(this, ad.getPlacement().viewBinder, null));
        ad.reportShown();
    }
}
