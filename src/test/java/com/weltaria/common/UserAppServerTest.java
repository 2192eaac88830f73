/*
 * Each test starts an AppServer at the WELTARIA_SERVER address, drives the app, and reads what
 * arrived through server.events, giving the event name and the count it expects. The server is
 * stopped after every test. metaData hands tests the live meta-data Bundle, so a put changes what
 * the app reads next.
 */
package com.weltaria.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.pm.PackageInfo;

import com.weltaria.server.AppServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Calendar;
import java.util.List;
import java.util.Map;

/** What UserApp sends to and gets from the server, against the stand-in at the manifest's address. */
@RunWith(RobolectricTestRunner.class)
public class UserAppServerTest {
	private UserApp app;
	private AppServer server;

	@Before
	public void setUp() throws Exception {
		app = UserApp.curApp();
		server = new AppServer(app.getAndroidValue("WELTARIA_SERVER"));
	}

	@After
	public void tearDown() {
		server.stop();
	}

	@Test
	public void startSendsEventsOnceAndTracksActivities() throws Exception {
		// The application Robolectric created is the same object that UserApp.curApp returns.
		assertSame(RuntimeEnvironment.getApplication(), app);
		ActivityController<MainAct> controller = Robolectric.buildActivity(MainAct.class).setup();
		MainAct act = controller.get();
		assertTrue(UserApp.isAppStarted());
		assertSame(act, app.getMainAct());
		assertSame(act, UserApp.getTopAct());
		assertEquals(MainAct.class.getName(), UserApp.lastActName);
		assertFalse(UserApp.isBackground());
		// The start event is expected to carry the same app key, channel and device id that the
		// app reports for itself.
		Map<String, String> start = server.events("start", 1).get(0);
		assertEquals("W10086", start.get("appkey"));
		assertEquals(app.getAppChannel(), start.get("channel"));
		assertEquals(UserApp.getDeviceId_2(), start.get("deviceid"));

		// Calling initApp again counts as a second start of the same install. It gives a second
		// start event, while first_open stays at one and next_day_start at none.
		app.initApp();	// a second start of the same install
		// Stopping the only activity ends the foreground span, so exactly one online_time event
		// goes out and the app counts as being in the background.
		controller.pause().stop();
		assertTrue(UserApp.isBackground());
		assertEquals(1, server.events("online_time", 1).size());
		assertEquals(2, server.events("start", 2).size());
		assertEquals(1, server.events("first_open", 1).size());
		assertTrue(server.events("next_day_start", 0).isEmpty());

		// exitApp finishes the main activity, and destroying that activity removes it from
		// UserApp's activity list.
		app.exitApp();
		assertTrue(act.isFinishing());
		controller.destroy();
		assertFalse(UserApp.getActivitiesList().contains(act));
	}

	@Test
	public void nextDayStartIsSentOnceOnTheDayAfterInstall() throws Exception {
		// Both install and update times are set to this moment one day back, so today is the
		// calendar day after install and the app is still its install version.
		Calendar yesterday = Calendar.getInstance();
		yesterday.add(Calendar.DATE, -1);
		PackageInfo info = shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName());
		info.firstInstallTime = info.lastUpdateTime = yesterday.getTimeInMillis();
		app.initApp();
		app.initApp();
		// The start plus two calls to initApp give three start events, but the kept mark allows
		// only one next_day_start.
		assertEquals(3, server.events("start", 3).size());
		assertEquals(1, server.events("next_day_start", 1).size());
	}

	@Test
	public void onlineParamsAndFeedbackRepliesComeFromServer() throws Exception {
		// Params and replies are loaded into the server before the activity starts, because
		// starting it is what fetches them.
		server.putParam("FINDPWD_HINT", "请拨打客服电话");
		server.putParam("inreview", "2");
		server.addReply(UserApp.getDeviceId_2(), "您的反馈已处理");
		// A reply for another device id must not be toasted, so the toast count is expected to be
		// exactly 1.
		server.addReply("another-device", "别人的回复");
		MainAct act = Robolectric.buildActivity(MainAct.class).setup().get();
		Await.until(() -> "2".equals(BaseActivityHelper.getOnlineConfigParams(act, "inreview")));
		Await.until(() -> "您的反馈已处理".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(1, ShadowToast.shownToastCount());

		// The online FINDPWD_HINT replaces the default password hint. With inreview 2, design mode
		// is expected to be 0 until OpenMarketReview is turned on, and then 2.
		app.findPassword(act);
		assertEquals("请拨打客服电话", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
		assertEquals(0, UserApp.getDesignMode(act));
		metaData(app).putBoolean("OpenMarketReview", true);
		assertEquals(2, UserApp.getDesignMode(act));
	}

	@Test
	public void errorsReachServerAndAreKeptWhileItIsDown() throws Exception {
		// While the server is down, the error event stays kept. Starting the activity after the
		// new server is up sends it, so it arrives as the first error.
		server.stop();
		app.onAppError("断网时的错误");
		server = new AppServer(app.getAndroidValue("WELTARIA_SERVER"));
		MainAct act = Robolectric.buildActivity(MainAct.class).setup().get();	// checkEmulator is off
		assertEquals("断网时的错误", server.events("error", 1).get(0).get("msg"));

		// With checkEmulator on, setMainAct is expected to report an emulator error, which arrives
		// as the second error event.
		app.checkEmulator = true;
		app.setMainAct(act);
		// An exception escaping a plain thread reaches the default handler, which turns its trace
		// into the third error event.
		Thread crash = new Thread(() -> {
			throw new IllegalStateException("线程崩溃");
		});
		crash.start();
		crash.join();
		List<Map<String, String>> errors = server.events("error", 3);
		assertEquals(3, errors.size());
		assertEquals("测试到模拟器了,原因:1", errors.get(1).get("msg"));
		assertTrue(errors.get(2).get("msg").contains("IllegalStateException: 线程崩溃"));
	}

	/** The manifest's meta-data, as the package manager hands it out. */
	static android.os.Bundle metaData(UserApp app) {
		return shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).applicationInfo.metaData;
	}
}
