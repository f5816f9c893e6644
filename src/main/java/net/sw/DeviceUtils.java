/*
 * Static helpers over system services and the config preferences, covering carrier name, cache
 * folder, the active network's connection state and the session start time. The network checks
 * share getActiveNetwork, which returns only a connected network, so each check treats a present
 * but unconnected network as none.
 */
package net.sw;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.TelephonyManager;

import java.io.File;

public final class DeviceUtils {

    public static String getCarrierName(final Context context) {
        final TelephonyManager telephony = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        // Null when the telephony service is not available.
        return telephony != null ? telephony.getNetworkOperatorName() : null;
    }

    public static File getCacheLocation(final Context context) {
        // Path under the app cache directory; the folder itself is not created here.
        return new File(context.getCacheDir(), SdkConstants.CACHE_DIR);
    }

    private static NetworkInfo getActiveNetwork(final Context context) {
        final ConnectivityManager connectivity = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        final NetworkInfo info = connectivity.getActiveNetworkInfo();
        return info != null && info.isConnected() ? info : null;
    }

    public static boolean isNetworkAvailable(final Context context) {
        return getActiveNetwork(context) != null;
    }

    public static boolean isRoaming(final Context context) {
        final NetworkInfo info = getActiveNetwork(context);
        return info != null && info.isRoaming();
    }

    /** 0 for wifi, 1 for any other connection, -1 for none. */
    public static int getConnectionState(final Context context) {
        final NetworkInfo info = getActiveNetwork(context);
        if (info == null) {
            return -1;
        }
        return info.getType() == ConnectivityManager.TYPE_WIFI ? 0 : 1;
    }

    public static long getSessionStartTime(final Context context) {
        // Returns 0 when no start time was ever stored.
        return preferences(context).getLong(SdkConstants.KEY_SESSION_START, 0L);
    }

    public static void setSessionStartTime(final Context context, final long time) {
        // apply updates the in-memory value at once and writes to disk later, so
        // getSessionStartTime sees the new time straight away.
        preferences(context).edit().putLong(SdkConstants.KEY_SESSION_START, time).apply();
    }

    private static SharedPreferences preferences(final Context context) {
        return context.getSharedPreferences(SdkConstants.CONFIG_PREFS_NAME, Context.MODE_PRIVATE);
    }
}
