package org.alrilix.android;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.util.function.BooleanSupplier;

/**
 * What the tests and the start share: running the main thread until work from the app's worker
 * threads has come back.
 */
final class Host {

    /** Runs posted main-thread work until done holds, for at most five seconds. */
    static boolean idleUntil(BooleanSupplier done) throws InterruptedException {
        long end = System.currentTimeMillis() + 5000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (done.getAsBoolean() || System.currentTimeMillis() > end) {
                return done.getAsBoolean();
            }
            Thread.sleep(10);
        }
    }
}
