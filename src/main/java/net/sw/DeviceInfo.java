/*
 * Snapshot of app and device facts built once by init and published through a volatile static
 * field, so get returns null until init has run.
 */
package net.sw;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;

import java.util.Locale;

public class DeviceInfo {

    private static volatile DeviceInfo current;

    String packageName;
    String appVersion;
    String osVersion = Build.VERSION.RELEASE;
    String model = Build.MODEL;
    String language = Locale.getDefault().getLanguage();
    String country = Locale.getDefault().getCountry();
    String carrier;

    public static void init(final Context context) {
        final DeviceInfo info = new DeviceInfo();
        info.packageName = context.getPackageName();
        // If the package is not found, appVersion stays null.
        try {
            info.appVersion = context.getPackageManager().getPackageInfo(info.packageName, 0).versionName;
        } catch (final PackageManager.NameNotFoundException ignored) {
            // Ignore
        }
        info.carrier = DeviceUtils.getCarrierName(context);
        // Assigned only after every field is filled, so readers of get never see a half-built
        // object.
        current = info;
    }

    public static DeviceInfo get() {
        return current;
    }
}
