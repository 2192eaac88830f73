/*
 * Checks how UserApp picks its channel from the UMENG_CHANNEL meta-data, which formats it accepts,
 * how the pick is kept in preferences and in an external-storage params file, and what switches
 * logging on. Setup waits for the start's first_open event and clears the cached params file, so
 * changes made by a test never race the start or pick up stale file values.
 */
package com.weltaria.common;

import static com.weltaria.common.UserAppServerTest.metaData;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.os.Environment;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

/** The channel, drawn from the manifest and kept, and the log switch that it and the settings turn on. */
@RunWith(RobolectricTestRunner.class)
public class UserAppChannelTest {
	private UserApp app;

	@Before
	public void awaitStartUp() throws Exception {
		app = UserApp.curApp();
		// The start's first_open event reads the channel in the pool; a test changes it only after.
		Await.until(() -> app.getSharedPreferences("DBT_STATISTICS", Context.MODE_PRIVATE).getString("events", "").contains("first_open"));
		forgetSdCardParams();
	}

	@After
	public void forgetSdCardParams() throws Exception {
		// The cache is a private static field, so it is reset by reflection; with it null, the
		// next read loads the params file again, as the file test shows.
		Field cache = UserApp.class.getDeclaredField("sdCardParamMap");
		cache.setAccessible(true);
		cache.set(null, null);
	}

	private String drawChannel(String umengChannel) {
		// The kept channel is removed first, because otherwise getAppChannel returns it without
		// reading the meta-data again.
		app.removeSharePrefParam("UMENG_CHANNEL");
		metaData(app).putString("UMENG_CHANNEL", umengChannel);
		return app.getAppChannel();
	}

	@Test
	public void channelIsDrawnFromEachFormatAndKept() {
		// A single name may come back as it is or with "9" appended. The test expects the appended
		// form to give ad channel id 1, the plain form 0, and no app channel id.
		String single = drawChannel("abc1");
		assertTrue(single, Arrays.asList("abc1", "abc9").contains(single));
		assertEquals(-1, app.getAppChannelId());
		assertEquals(single.equals("abc9") ? 1 : 0, app.getAdChannelId());

		Set<String> drawn = new HashSet<String>();
		// 80 draws from "a|b" are expected to yield exactly a, a9 and b, so both entries and the
		// suffixed form appear. b gives app channel id 1, matching its place in the list.
		for (int i = 0; i < 80; i++) {
			String listed = drawChannel("a|b");
			assertEquals(listed.equals("b") ? 1 : 0, app.getAppChannelId());
			drawn.add(listed);
		}
		assertEquals(new HashSet<String>(Arrays.asList("a", "a9", "b")), drawn);

		// With name:id pairs, "x:0|y:1" is expected to pick y with its id 1 every time, leave the
		// ad channel id at -1, and report the first name, x, as the umeng channel.
		assertEquals("y", drawChannel("x:0|y:1"));
		assertEquals(1, app.getAppChannelId());
		assertEquals(-1, app.getAdChannelId());
		assertEquals("x", app.getUmengChannel());

		// Once a channel is kept, changing the meta-data no longer matters: the static getter
		// still returns y.
		metaData(app).putString("UMENG_CHANNEL", "z");
		assertEquals("y", UserApp.getAppChannelStatic());
		// A value stored under apptool_channel in the preferences takes precedence over the kept
		// draw.
		UserApp.setSharePrefParamValue(app, "apptool_channel", "old");
		assertEquals("old", app.getAppChannel());

		UserApp.setAppChannelIdStatic(5);
		assertEquals(5, UserApp.getAppChannelIdStatic());
		// Changing lastUpdateTime to 1 is expected to turn the ad channel id back to -1.
		shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).lastUpdateTime = 1;
		assertEquals(-1, app.getAdChannelId());
	}

	@Test
	public void channelIsCopiedToAndReadFromSdCardParams() throws Exception {
		// Writing the params file needs the external-storage permission, which is granted here.
		shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
		File params = new File(app.getSDCardParamPath(app), "params.json");
		assertEquals("y", drawChannel("x:0|y:1"));
		// The file may be written in the background, so the test waits until it exists and is not
		// empty.
		Await.until(() -> params.exists() && params.length() > 0);
		String json = new String(Files.readAllBytes(params.toPath()), StandardCharsets.UTF_8);
		assertTrue(json, json.contains("\"UMENG_CHANNEL\":\"y\"") && json.contains("\"UMENG_CHANNEL_ID\":\"1\""));

		// Overwriting the file and clearing the cache shows that a read takes the file's values
		// over the kept preference.
		Files.write(params.toPath(), "{\"UMENG_CHANNEL\":\"sd\",\"UMENG_CHANNEL_ID\":\"4\"}".getBytes(StandardCharsets.UTF_8));
		forgetSdCardParams();
		assertEquals("sd", app.getAppChannel());
		assertEquals(4, app.getAppChannelId());
	}

	@Test
	public void logSwitchFollowsPreferenceGoogleChannelOrProductionFile() throws Exception {
		// A channel that does not switch logging on is set first, so only the production file
		// decides the first two checks.
		UserApp.setSharePrefParamValue(app, "apptool_channel", "official");
		File production = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS), "ProductionApp.txt");
		production.getParentFile().mkdirs();
		Files.write(production.toPath(), "other\n".getBytes(StandardCharsets.UTF_8));
		app.initApp();
		assertFalse(UserApp.isShowLog());
		// Logging is expected to switch on only when a line of the file, once trimmed, equals the
		// app key; a file holding only "other" leaves it off.
		Files.write(production.toPath(), "other\n W10086 \n".getBytes(StandardCharsets.UTF_8));
		app.initApp();
		assertTrue(UserApp.isShowLog());

		production.delete();
		// Without the file, apptool_log set to true in the preferences switches logging on.
		UserApp.setSharePrefParamValue(app, "apptool_log", "true");
		app.initApp();
		assertTrue(UserApp.isShowLog());

		UserApp.removeSharePrefParam(app, "apptool_log");
		// With the log preference removed, the channel value set here is expected to switch
		// logging on by itself.
		UserApp.setSharePrefParamValue(app, "apptool_channel", "mygoogle");
		app.initApp();
		assertTrue(UserApp.isShowLog());
	}
}
