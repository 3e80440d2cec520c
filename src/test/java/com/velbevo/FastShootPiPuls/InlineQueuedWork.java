package com.velbevo.FastShootPiPuls;

import android.app.QueuedWork;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Runs SharedPreferences' queued disk writes at once, on the calling thread. Robolectric drops the
 * queued ones when it resets between tests, and a commit() the X5 SDK's own thread had queued then
 * waits forever while holding the SDK's lock, so the next test's AppDelegate never starts.
 */
@Implements(value = QueuedWork.class, isInAndroidSdk = false)
public class InlineQueuedWork {
    @Implementation
    protected static void queue(Runnable work, boolean shouldDelay) {
        work.run();
    }
}
