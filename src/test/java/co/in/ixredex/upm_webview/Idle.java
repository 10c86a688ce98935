package co.in.ixredex.upm_webview;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.util.function.BooleanSupplier;

/** Runs the main looper until the condition holds, for ten seconds at most: the network and the splash's wait run on other threads. */
final class Idle {
    static void until(BooleanSupplier condition) throws InterruptedException {
        // 400 rounds of 25 ms make the ten seconds; on timeout it returns quietly and the caller's
        // asserts fail.
        for (int i = 0; i < 400 && !condition.getAsBoolean(); i++) {
            Thread.sleep(25);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }
}
