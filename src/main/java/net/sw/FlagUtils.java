/*
 * Turns device info into request parameters and tests request-type bits.
 */
package net.sw;

import java.util.HashMap;
import java.util.Map;

public final class FlagUtils {

    public static Map<String, String> toParams(final DeviceInfo info) {
        // Null fields are stored as null values, which HashMap allows.
        final Map<String, String> params = new HashMap<>();
        params.put("package", info.packageName);
        params.put("app_version", info.appVersion);
        params.put("os_version", info.osVersion);
        params.put("model", info.model);
        params.put(SdkConstants.KEY_LANGUAGE, info.language);
        params.put(SdkConstants.KEY_COUNTRY, info.country);
        params.put("carrier", info.carrier);
        return params;
    }

    public static boolean hasFlag(final int value, final RequestType flag) {
        // Example: value 5 has LOAD (1) and PRELOAD (4) but not SHOW (2), since 5 & 2 is 0.
        return (value & flag.getValue()) == flag.getValue();
    }
}
