/*
 * Polls a condition every 20 ms for up to 10 s and fails with an AssertionError after that.
 */
package app.net.fetch;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.util.function.BooleanSupplier;

/**
 * Waits for work on other threads, running what they post to the main looper meanwhile.
 */
public class Await {

    public static void until(BooleanSupplier condition) throws InterruptedException {

        long end = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out");
            }
            // Robolectric's main looper runs nothing until it is idled. Without this step, results
            // posted there would never arrive and the condition would never hold.
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
    }
}
