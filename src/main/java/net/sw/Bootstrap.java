package net.sw;

import android.content.Context;

public final class Bootstrap {

    private Bootstrap() {
    }

    public static void init(final Context context) {
        DeviceUtils.getCacheLocation(context).mkdirs();
    }
}
