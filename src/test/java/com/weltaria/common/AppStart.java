/*
 * Runs the app's start once under Robolectric against a local AppServer at the manifest's server
 * address. Shutting the pool down and waiting up to 10 s lets queued requests finish. Idling the
 * main looper then runs what they posted, such as toasts, before the server stops.
 */
package com.weltaria.common;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.weltaria.server.AppServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.concurrent.TimeUnit;

/** The start: mvn -q test -Dtest=AppStart (not matched by a plain mvn test). */
@RunWith(RobolectricTestRunner.class)
public class AppStart {
	@Test
	public void start() throws Exception {
		UserApp app = UserApp.curApp();
		AppServer server = new AppServer(app.getAndroidValue("WELTARIA_SERVER"));
		Robolectric.buildActivity(MainAct.class).setup();
		app.getThreadPool().shutdown();
		app.getThreadPool().awaitTermination(10, TimeUnit.SECONDS);
		shadowOf(Looper.getMainLooper()).idle();
		server.stop();
	}
}
