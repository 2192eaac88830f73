/*
 * Checks UserApp's behaviour that needs no server: user and global params, preference files,
 * dialogs and toasts, activity starts, device and phone facts, locale mapping, installed packages,
 * manifest and package values, and task cancellation. Robolectric shadows feed in the device
 * facts: ANDROID_ID, the subscriber id, the Wi-Fi info, installed packages, receivers and install
 * times.
 */
package com.weltaria.common;

import static com.weltaria.common.UserAppServerTest.metaData;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.Signature;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import com.weltaria.common.utils.AppRuntimeCancelException;
import com.weltaria.common.utils.AppRuntimeException;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWifiInfo;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;

/** What UserApp does on the device alone. */
@RunWith(RobolectricTestRunner.class)
public class UserAppTest {
	private UserApp app;

	@Before
	public void setUp() {
		app = UserApp.curApp();
	}

	@Test
	public void userInfoIsUpperCasedAndOnlyKnownKeysAreKept() {
		// Defaults are set first, so only the keys they define are known. updateUserInfo keeps
		// userid under the upper-cased USERID and drops the unknown nickname.
		app.initDefUserProps();
		Map<String, Object> info = new HashMap<String, Object>();
		info.put("userid", 7);
		info.put("nickname", "小明");
		app.updateUserInfo(info);
		assertEquals(7, app.getUserProps().get("USERID"));
		assertFalse(app.getUserProps().containsKey("NICKNAME"));
		app.saveUserInfo();
		app.initDefUserProps();
		app.restoreUserInfo();
		// Restored values come back as text: the int 7 is saved and read back as "7".
		assertEquals("7", app.getUserProps().get("USERID"));
	}

	@Test
	public void globalParamsSaveOnlyTextAndNumbersUntilCleared() {
		// Only text and numbers survive a save: the number 5 comes back as "5", while the plain
		// Object is not restored at all.
		app.setGParamValue("num", 5);
		app.setGParamValue("text", "值");
		app.setGParamValue("obj", new Object());
		app.saveAppInfo();
		app.initGlobalParams();
		app.restoreAppInfo();
		assertEquals("5", app.getGParamValue("num"));
		assertEquals("值", app.getGParamValue("text"));
		assertNull(app.getGParamObject("obj"));
		// After clearSaveAppInfo nothing is restored, so the map stays empty.
		app.clearSaveAppInfo();
		app.initGlobalParams();
		app.restoreGParamMap();
		assertTrue(app.getGParamMap().isEmpty());
	}

	@Test
	public void preferenceParamsFollowTheSetFileWhileStaticOnesKeepAppParam() {
		// Until setAppParams is called, the instance and static calls read and write the same
		// file.
		UserApp.setSharePrefParamValue(app, "k", "v");
		app.setSharePrefParamIntValue("n", 3);
		app.setSharePrefParamBooleanValue("b", true);
		assertEquals("v", app.getSharePrefParamValue("k", ""));
		assertEquals(3, app.getSharePrefParamIntValue("n", 0));
		assertTrue(app.getSharePrefParamBooleanValue("b", false));
		app.removeSharePrefParam("k");
		assertEquals("", UserApp.getSharePrefParamValue(app, "k", ""));

		// After setAppParams the instance calls use OTHER, while the static getter still reads the
		// first file, where k was removed.
		app.setAppParams(app.getSharedPreferences("OTHER", Context.MODE_PRIVATE));
		app.setSharePrefParamValue("k", "other");
		assertEquals("other", app.getSharePrefParamValue("k", ""));
		assertEquals("", UserApp.getSharePrefParamValue(app, "k", ""));
	}

	@Test
	public void messagesShowDialogsAndToasts() throws Exception {
		MainAct act = Robolectric.buildActivity(MainAct.class).setup().get();
		// The latest dialog shows the message text passed to showMessage.
		UserApp.showMessage(act, "标题", "内容");
		assertEquals("内容", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
		// The call gives an empty title and only a positive button; a neutral button labelled 取消
		// is expected to be added.
		UserApp.showMessage2(act, "", "升级?", "好", (d, w) -> { }, null);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("好", dialog.getButton(AlertDialog.BUTTON_POSITIVE).getText());
		assertEquals("取消", dialog.getButton(AlertDialog.BUTTON_NEUTRAL).getText());
		UserApp.showToastLong("长提示");
		assertEquals("长提示", ShadowToast.getTextOfLatestToast());
		// The toast is shown from another thread, so the test waits until it appears.
		UserApp.showToastInThread(app, "线程提示", false);
		Await.until(() -> "线程提示".equals(ShadowToast.getTextOfLatestToast()));
	}

	@Test
	public void startActivitySlidesInTheNextActivity() {
		MainAct act = Robolectric.buildActivity(MainAct.class).setup().get();
		Bundle extras = new Bundle();
		extras.putString("from", "main");
		// true finishes the calling activity, and the slide-in and slide-out animations are
		// expected as its pending transition.
		UserApp.startActivity(act, MainAct.class, true, extras);
		ShadowActivity shadow = shadowOf(act);
		Intent started = shadow.getNextStartedActivity();
		assertEquals(MainAct.class.getName(), started.getComponent().getClassName());
		assertEquals("main", started.getStringExtra("from"));
		assertTrue(act.isFinishing());
		assertEquals(R.anim.in_from_right, shadow.getPendingTransitionEnterAnimationResourceId());
		assertEquals(R.anim.out_to_left, shadow.getPendingTransitionExitAnimationResourceId());
		// false keeps the caller open; the result request is expected to use request code 0.
		UserApp.startActivityForResult(act, MainAct.class, false, null);
		assertEquals(0, shadow.getNextStartedActivityForResult().requestCode);
	}

	@Test
	public void deviceIdComesFromAndroidIdAndIsKept() {
		Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "a1b2c3");
		// Clearing both the cached id and the kept DBT_DEVICEID forces a fresh derivation.
		app.g_dbt_devceid = null;
		app.removeSharePrefParam("DBT_DEVICEID");
		// The expected id is the name-based UUID of the ANDROID_ID bytes.
		String expected = UUID.nameUUIDFromBytes("a1b2c3".getBytes()).toString();
		assertEquals(expected, UserApp.getDeviceId_2());
		// With ANDROID_ID changed and only the in-memory cache cleared, the kept preference still
		// yields the first id.
		Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "other");
		app.g_dbt_devceid = null;
		assertEquals(expected, UserApp.getDeviceId(true));
	}

	@Test
	public void phoneInfoNamesTheCarrierAndTheWifiMac() {
		// A subscriber id is fed in; the phone info is expected to end with it, followed by the
		// carrier name the test gives.
		shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setSubscriberId("460011234567890");
		assertTrue(UserApp.getPhoneInfo().endsWith("IMSI:460011234567890,SP:China Unicom"));
		assertTrue(UserApp.getPhoneInfo2().contains("SP:China Unicom,LANG:"));
		WifiInfo wifi = ShadowWifiInfo.newInstance();
		shadowOf(wifi).setMacAddress("aa:bb:cc:dd:ee:ff");
		shadowOf((WifiManager) app.getSystemService(Context.WIFI_SERVICE)).setConnectionInfo(wifi);
		// getLocalMacAddress(null) is expected to read the Wi-Fi info set on the shadow
		// WifiManager.
		assertEquals("aa:bb:cc:dd:ee:ff", UserApp.getLocalMacAddress(null));
	}

	@Test
	public void appLanguageMatchesOnlyExactChineseLocales() {
		Locale saved = Locale.getDefault();
		try {
			// Only the bare zh locale maps to zh_CN, zh_TW and zh_HK map to zh_TW, and en_US gives
			// "". The default locale is restored in finally so that later tests are unaffected.
			Locale.setDefault(new Locale("zh"));
			assertEquals("zh_CN", UserApp.getAppLanguage(app));
			Locale.setDefault(Locale.TRADITIONAL_CHINESE);
			assertEquals("zh_TW", UserApp.getAppLanguage(app));
			Locale.setDefault(new Locale("zh", "HK"));
			assertEquals("zh_TW", UserApp.getAppLanguage(app));
			Locale.setDefault(Locale.US);
			assertEquals("", UserApp.getAppLanguage(app));
		} finally {
			Locale.setDefault(saved);
		}
	}

	@Test
	public void installedPackagesAreListedWithoutThisApp() {
		PackageInfo other = new PackageInfo();
		other.packageName = "com.other.game";
		other.applicationInfo = new ApplicationInfo();
		other.applicationInfo.packageName = other.packageName;
		// The shadow package manager gets one extra package, which is then the only entry listed,
		// because the app's own package is left out.
		shadowOf(app.getPackageManager()).installPackage(other);
		assertEquals("com.other.game", UserApp.getInstallInfo());
		assertTrue(UserApp.checkInstallPkg(null, "com.other.game"));
		assertFalse(UserApp.checkInstallPkg(null, "com.none.game"));
		// With allowCheckRoot set to false, the root check is expected to report false.
		metaData(app).putBoolean("allowCheckRoot", false);
		assertFalse(UserApp.isRootSystem());
	}

	@Test
	public void appFactsComeFromPackageManifestAndResources() {
		// The version name and code come from the package, and the data version and app type come
		// from string resources.
		assertEquals("1.0", UserApp.getVersionName(null));
		assertEquals(1, UserApp.getVersionCode(null));
		assertEquals(app.getString(R.string.data_ver), UserApp.getDataVersion());
		assertEquals(app.getString(R.string.app_type), UserApp.getAppType());
		assertEquals("1", UserApp.getAppVerType());
		assertEquals("W10086", app.getAppKey());
		// An int WELTARIA_KEY is expected to be zero-padded to four digits, so 12 gives 0012.
		metaData(app).putInt("WELTARIA_KEY", 12);
		assertEquals("0012", app.getAppKey());
		// isFirstStartVer stays true until setLastVer records the current version.
		assertTrue(UserApp.isFirstStartVer(null));
		UserApp.setLastVer(null);
		assertFalse(UserApp.isFirstStartVer(null));
		assertEquals(BuildConfig.DEBUG, UserApp.isDevVersion());
		assertFalse(UserApp.isDebugVersion());

		PackageInfo info = shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName());
		// A known signature is set, so the secret can be checked against a fixed expected value;
		// the install getters return the times set here.
		info.signatures = new Signature[] {new Signature(new byte[] {1, 2})};
		info.firstInstallTime = 1000;
		info.lastUpdateTime = 2000;
		assertEquals("0c42ac21a71c5733a661b73a310437ad", UserApp.getAppSecret(app));
		assertEquals(1000, UserApp.getFirstInstallTime());
		assertEquals(2000, UserApp.getCurrentInstallTime());
	}

	@Test
	public void openingAMissingAppToastsAndStopsInterstitials() {
		// Opening a package that is not installed is expected to toast no_app and turn
		// interstitials off.
		UserApp.setAllowShowInter(true);
		assertFalse(app.doOpenApp("com.none.game"));
		assertEquals(app.getString(R.string.no_app), ShadowToast.getTextOfLatestToast());
		assertFalse(UserApp.isAllowShowInter());
	}

	@Test
	public void bootStartNeedsTheNamedReceiver() {
		// The receiver must both exist and declare BOOT_COMPLETED; a name with no such receiver
		// gives false.
		ComponentName boot = new ComponentName(app, "com.weltaria.common.BootReceiver");
		shadowOf(app.getPackageManager()).addReceiverIfNotPresent(boot);
		shadowOf(app.getPackageManager()).addIntentFilterForReceiver(boot, new IntentFilter(Intent.ACTION_BOOT_COMPLETED));
		assertTrue(UserApp.canReceiverBootStart(app, "com.weltaria.common.BootReceiver"));
		assertFalse(UserApp.canReceiverBootStart(app, "com.weltaria.common.OtherReceiver"));
	}

	@Test
	public void cancellationsAreNullCancelAndInterrupt() {
		// null counts as a cancellation, as do AppRuntimeCancelException and InterruptedException;
		// a plain AppRuntimeException does not.
		assertTrue(UserApp.isTaskCancelMessage(null));
		assertTrue(UserApp.isTaskCancelMessage(new AppRuntimeCancelException("取消")));
		assertTrue(UserApp.isTaskCancelMessage(new InterruptedException()));
		assertFalse(UserApp.isTaskCancelMessage(new AppRuntimeException("错误")));
	}

	@Test
	public void passwordHintAndDesignModeHaveDefaultsWithoutOnlineParams() {
		MainAct act = Robolectric.buildActivity(MainAct.class).setup().get();
		// Without online params, the hint falls back to the findpwd_hint string, and turning
		// OpenMarketReview on gives design mode 1.
		app.findPassword(act);
		assertEquals(app.getString(R.string.findpwd_hint), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
		metaData(app).putBoolean("OpenMarketReview", true);
		assertEquals(1, UserApp.getDesignMode(null));
	}
}
