/*
 * Pacing for one placement, kept in shared preferences: a show count capped by limit, and the last
 * show time spaced by interval.
 */
package net.sw;

import android.content.SharedPreferences;

public class PacingState {

    private final SharedPreferences preferences;
    private final String lastKey;
    private final long interval;
    private final String countKey;
    private final int limit;

    public PacingState(final SharedPreferences preferences,
                       final String lastKey,
                       final long interval,
                       final String countKey,
                       final int limit,
                       final boolean flag) {
        this.preferences = preferences;
        this.lastKey = lastKey;
        this.interval = interval;
        this.countKey = countKey;
        this.limit = limit;
    }

    public boolean canShow() {
        return preferences.getInt(countKey, 0) < limit;
    }

    public boolean canShowAt(final long now) {
        // Example: interval 60000 with the last show at 100000 gives a gap of 50000 at now 150000,
        // which is too soon, while now 160000 passes. With no stored time, 0 is used.
        return canShow() && now - preferences.getLong(lastKey, 0L) >= interval;
    }

    public void recordShow(final long now) {
        // Both values go in one edit, so they are applied together.
        preferences.edit()
                .putLong(lastKey, now)
                .putInt(countKey, preferences.getInt(countKey, 0) + 1)
                .apply();
    }
}
