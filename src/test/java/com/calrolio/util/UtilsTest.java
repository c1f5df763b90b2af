/*
 * Exercises the util helpers under Robolectric: AppSettings values written to the "kuyu_setting"
 * preferences, network type names, permission requests that poll until granted or time out, the
 * endless shake animation and DebugLog's on/off switch. Each test starts from TestSupport.reset()
 * and the Robolectric application. The timing tests step the clock through TestSupport.idle, and
 * their assertions depend on the running sum of those steps.
 */
package com.calrolio.util;

import android.Manifest;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.net.ConnectivityManager;
import android.os.Environment;
import android.telephony.TelephonyManager;
import android.view.View;

import com.calrolio.TestSupport;
import com.calrolio.settings.AppSettings;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowLog;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class UtilsTest {

	private static final String STORAGE = Manifest.permission.WRITE_EXTERNAL_STORAGE;

	private Application app;
	/**
	 * Callbacks from every listener land here in firing order. JUnit builds a new test instance
	 * per method, so the list starts empty in each test.
	 */
	private final List<String> events = new ArrayList<>();

	@Before
	public void setUp() {
		TestSupport.reset();
		app = RuntimeEnvironment.getApplication();
	}

	/**
	 * Each event is tagged with the listener's name, so a test can check which request fired and
	 * in what order. A listener that never fires leaves no entry.
	 */
	private PermissionUtils.PermissionListener listener(final String name) {
		return new PermissionUtils.PermissionListener() {
			@Override
			public void onGranted() {
				events.add(name + " granted");
			}

			@Override
			public void onTimeout() {
				events.add(name + " timeout");
			}
		};
	}

	@Test
	public void settingsPersistInKuyuSettingWithTheirDefaults() {
		AppSettings settings = AppSettings.getInstance(app);
		// Unlike the other values, the rebate red point id defaults to -1 rather than 0.
		assertEquals(-1, settings.getRebateRedPointId());
		assertEquals(0, settings.getAppStartTimes());
		assertEquals(0, settings.getHasInstallGameData());
		assertEquals(0, settings.getSupportSpeedChange());
		assertEquals(0, settings.getHasClickSpeedChange());

		settings.setRebateRedPointId(7);
		settings.incrementAppStartTimes();
		settings.incrementAppStartTimes();
		settings.setHasInstallGameData(1);
		settings.setSupportSpeedChange(1);
		settings.setHasClickSpeedChange(1);
		// The values are read back straight from the preferences file, which proves they were
		// written under these keys.
		android.content.SharedPreferences prefs = app.getSharedPreferences("kuyu_setting", Context.MODE_PRIVATE);
		assertEquals(7, prefs.getInt("rebate_red_point_id", 0));
		// app_start_times is stored as a long, and the two increments from 0 give 2.
		assertEquals(2, prefs.getLong("app_start_times", 0));
		assertEquals(1, prefs.getInt("has_install_game_data", 0));
		assertEquals(1, prefs.getInt("support_speed_change", 0));
		assertEquals(1, prefs.getInt("has_click_speed_change", 0));
	}

	@Test
	public void networkTypeComesFromTheActiveNetwork() {
		TestSupport.setNetwork(-1);
		assertEquals("unknown", NetworkUtils.getNetworkType(app));
		TestSupport.setNetwork(ConnectivityManager.TYPE_WIFI);
		assertEquals("wifi", NetworkUtils.getNetworkType(app));
		assertTrue(NetworkUtils.isWifi(app));

		// The telephony network type only decides the name while the active network is mobile:
		// EDGE, UMTS and LTE give "2G", "3G" and "4G".
		TestSupport.setNetwork(ConnectivityManager.TYPE_MOBILE);
		int[] types = {TelephonyManager.NETWORK_TYPE_EDGE, TelephonyManager.NETWORK_TYPE_UMTS, TelephonyManager.NETWORK_TYPE_LTE};
		List<String> names = new ArrayList<>();
		for(int type : types) {
			shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setNetworkType(type);
			names.add(NetworkUtils.getNetworkType(app));
		}
		assertEquals(Arrays.asList("2G", "3G", "4G"), names);
		assertFalse(NetworkUtils.isWifi(app));
	}

	@Test
	public void permissionIsGrantedAtOnceOrWhenItComesWhilePolling() {
		Activity activity = Robolectric.setupActivity(Activity.class);
		shadowOf(app).grantPermissions(STORAGE);
		// The permission is already held, so "a granted" arrives during the call itself, with no
		// idle needed.
		PermissionUtils.requestPermissions(activity, new String[]{STORAGE}, listener("a"));
		assertEquals(Collections.singletonList("a granted"), events);

		shadowOf(app).denyPermissions(STORAGE);
		PermissionUtils.requestPermissions(activity, new String[]{STORAGE}, listener("b"));
		// "b" is still pending, so this second request never reports anything, not even after "b"
		// completes.
		PermissionUtils.requestPermissions(activity, new String[]{STORAGE}, listener("ignored"));
		// The grant comes at 3000 ms and is not seen at 3999 ms but is at 4000 ms, so the poll
		// checks on that tick rather than when the grant happens.
		TestSupport.idle(3000);
		shadowOf(app).grantPermissions(STORAGE);
		TestSupport.idle(999);
		assertEquals(1, events.size());
		TestSupport.idle(1);
		assertEquals(Arrays.asList("a granted", "b granted"), events);
	}

	@Test
	public void permissionStillDeniedTimesOutAboutSixSecondsAfterTheRequest() {
		Activity activity = Robolectric.setupActivity(Activity.class);
		PermissionUtils.requestPermissions(activity, new String[]{STORAGE}, listener("a"));
		// With the permission never granted, nothing fires up to 5999 ms and the timeout fires at
		// exactly 6000 ms.
		TestSupport.idle(5999);
		assertTrue(events.isEmpty());
		TestSupport.idle(1);
		assertEquals(Collections.singletonList("a timeout"), events);

		// A new request after a timeout gets its own full 6000 ms, so nothing carries over from
		// the finished request.
		PermissionUtils.requestPermissions(activity, new String[]{STORAGE}, listener("b"));
		TestSupport.idle(6000);
		assertEquals(Arrays.asList("a timeout", "b timeout"), events);
	}

	@Test
	public void shakeRunsEndlesslyAndStopsAtRest() {
		// With the Choreographer paused, animation frames come only when TestSupport.idle advances
		// the clock.
		ShadowChoreographer.setPaused(true);
		// A null view gives null instead of an animator.
		assertNull(ShakeAnimationUtils.startShake(null));
		View view = new View(app);
		ObjectAnimator shake = ShakeAnimationUtils.startShake(view);
		assertEquals(ValueAnimator.INFINITE, shadowOf(shake).getActualRepeatCount());
		// The view is checked only after 220 ms of frames in total, by which point it is moved
		// sideways and scaled above 1.
		TestSupport.idle(20);
		TestSupport.idle(200);
		assertNotEquals(0f, view.getTranslationX(), 0f);
		assertTrue(view.getScaleX() > 1f);

		// Stopping resets the view to translation 0 and scale 1 at once, without any further idle.
		ShakeAnimationUtils.stopShake(shake);
		assertFalse(shake.isRunning());
		assertEquals(0f, view.getTranslationX(), 0f);
		assertEquals(1f, view.getScaleX(), 0f);
	}

	@Test
	public void debugLogWritesUnderKyboxOnlyWhenDebuggingIsOn() throws Exception {
		DebugLog.log("hidden");
		assertTrue(ShadowLog.getLogsForTag("kybox").isEmpty());

		// A "kybox_debug" file in external storage is enough to turn logging on.
		File config = new File(Environment.getExternalStorageDirectory(), "kybox_debug");
		assertTrue(config.createNewFile());
		DebugLog.log("from config");
		config.delete();
		// The static debugEnabled flag switches logging on by itself, with the file already
		// deleted. Once the flag is cleared, "hidden again" is dropped, so the deleted file has no
		// lasting effect.
		TestSupport.set(DebugLog.class, "debugEnabled", true);
		DebugLog.log("from flag");
		TestSupport.set(DebugLog.class, "debugEnabled", false);
		DebugLog.log("hidden again");

		List<String> messages = new ArrayList<>();
		for(ShadowLog.LogItem item : ShadowLog.getLogsForTag("kybox")) {
			messages.add(item.msg);
		}
		assertEquals(Arrays.asList("from config", "from flag"), messages);
	}
}
