package com.melberix.yuntie;

import android.os.Looper;

import java.time.Duration;
import java.util.concurrent.Callable;

import static org.robolectric.Shadows.shadowOf;

/** Waits for work that the app does off the main thread, running the main looper meanwhile. */
public final class Async {

    private Async() {
    }

    /** Whether the main looper's clock goes with real time while waiting (else it stands still). */
    public static boolean realTime;

    /** Runs the main looper until the condition holds (one that throws does not hold yet); fails after the given milliseconds. */
    public static void until(Callable<Boolean> condition, long millis) {
        long end = System.currentTimeMillis() + millis;
        try {
            while (true) {
                if (realTime) {
                    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
                } else {
                    shadowOf(Looper.getMainLooper()).idle();
                }
                Exception notYet = null;
                try {
                    if (Boolean.TRUE.equals(condition.call())) return;
                } catch (Exception e) {
                    notYet = e;
                }
                if (System.currentTimeMillis() > end) throw new AssertionError("timed out waiting", notYet);
                Thread.sleep(20);
            }
        } catch (AssertionError e) {
            throw e;
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    public static void until(Callable<Boolean> condition) {
        until(condition, 10000);
    }
}
