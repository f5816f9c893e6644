package net.sw;

import com.nostra13.universalimageloader.utils.L;

public final class ExtraSdkLogging {

    public static void setDebug(final boolean debug) {
        L.writeDebugLogs(debug);
    }
}
