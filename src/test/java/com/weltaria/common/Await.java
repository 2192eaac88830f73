/*
 * until polls every 50 ms for up to 10 s. Each round first runs the main looper's queued work,
 * since background tasks post their UI work there. A final check after the deadline fails the test
 * with "timed out".
 */
package com.weltaria.common;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.util.function.BooleanSupplier;

/** Waits for the app's background work: polls, running what it posted to the main looper. */
class Await {
	static void until(BooleanSupplier done) throws InterruptedException {
		for (long end = System.currentTimeMillis() + 10000; System.currentTimeMillis() < end; Thread.sleep(50)) {
			shadowOf(Looper.getMainLooper()).idle();
			if (done.getAsBoolean()) return;
		}
		assertTrue("timed out", done.getAsBoolean());
	}
}
