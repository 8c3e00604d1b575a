// Part of the local chat-service replacement's tooling: runs the app's main looper (Robolectric's
// paused looper, its clock moved on in small steps) until a condition holds.
package localserver;

import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

public final class Waiting {
    private Waiting() {
    }

    /** Returns whether the condition came true within the real-time timeout. */
    public static boolean waitFor(BooleanSupplier condition, long timeoutMs) {
        long end = System.currentTimeMillis() + timeoutMs;
        while (System.currentTimeMillis() < end) {
            ShadowLooper.idleMainLooper(20, TimeUnit.MILLISECONDS);
            if (condition.getAsBoolean()) return true;
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                return false;
            }
        }
        return condition.getAsBoolean();
    }
}
