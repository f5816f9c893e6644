package net.sw;

import android.content.Context;

public final class Bootstrap {

    public static void init(final Context context) {
        DeviceUtils.getCacheLocation(context).mkdirs();
    }
}
