package com.display;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import net.sw.Ad;
import net.sw.DisplayOptions;

public final class FullScreenLauncher {

    static Ad pendingAd;
    static int pendingType;

    public static void show(final Context context, final Ad ad, final int type, final DisplayOptions options) {
        pendingAd = ad;
        pendingType = type;
        final Intent intent = new Intent(context, FullScreenActivity.class);
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }
}
