/*
 * Runs ExampleActivity under Robolectric as a demonstration. It waits for the native ad's title,
 * fires level_end, waits for a started activity and prints both results.
 */
package net.sw.example;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.widget.TextView;

import net.sw.AdManager;
import net.sw.AdViewIds;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

@RunWith(RobolectricTestRunner.class)
public class ExampleRun {

    @Test
    public void run() throws Exception {
        final ExampleActivity activity = Robolectric.setupActivity(ExampleActivity.class);
        final ShadowActivity shadow = shadowOf(activity);
        // Polls at most 500 times, 10 ms apart, and stops as soon as the title view exists. Each
        // idle runs the work that background threads posted to the main looper.
        for (int i = 0; i < 500 && activity.container.findViewById(AdViewIds.TITLE) == null; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        AdManager.getInstance(activity).notifyEvent(null, "level_end");
        for (int i = 0; i < 500 && shadow.peekNextStartedActivity() == null; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        System.out.println("container shows: " + ((TextView) activity.container.findViewById(AdViewIds.TITLE)).getText());
        // getNextStartedActivity pops the activity that the polling loop peeked at.
        System.out.println("activity started: " + shadow.getNextStartedActivity().getComponent().getClassName());
    }
}
