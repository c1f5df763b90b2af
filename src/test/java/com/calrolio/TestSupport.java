/*
 * Helpers the Robolectric tests share. reset puts static fields of app classes back to their
 * defaults by reflection, and windows lists every root view the window manager holds. setNetwork
 * fakes connectivity, while idle and await move the main looper forward. Tests call reset first in
 * setUp. Its URL lines keep any test that starts no GameBoxServer away from real hosts.
 */
package com.calrolio;

import android.app.Application;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.view.View;
import android.view.WindowManagerGlobal;

import com.calrolio.settings.AppSettings;
import com.calrolio.speed.BaseFloatView;
import com.calrolio.util.AppHelper;
import com.calrolio.util.PermissionUtils;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import static org.robolectric.Shadows.shadowOf;

/** What the tests share: the app's static state reset, its windows, its network, and waiting. */
public class TestSupport {

	/** Static state outlives a test in the same sandbox: each test starts from the app's defaults. */
	public static void reset() {
		set(AppSettings.class, "instance", null);
		set(BaseFloatView.class, "speedLevel", 0);
		set(BaseFloatView.class, "running", 0);
		set(BaseFloatView.class, "speedLoaded", false);
		set(PermissionUtils.class, "requesting", false);
		set(PermissionUtils.class, "mWaitingCounter", 0);
		set(AppHelper.class, "adEnabled", false);
		// Nothing listens there: no test reaches past this machine.
		AppHelper.serverUrl = "http://127.0.0.1:1";
		AppHelper.cdnUrl = "http://127.0.0.1:1";
	}

	public static Object get(Class<?> type, String name) {
		try {
			// Passing null as the target reads a static field, so only static fields can be used
			// here.
			return field(type, name).get(null);
		} catch (ReflectiveOperationException e) {
			// A missing or inaccessible field fails the test at once instead of being ignored.
			throw new AssertionError(e);
		}
	}

	public static void set(Class<?> type, String name, Object value) {
		try {
			// Primitive fields accept boxed values, so 0 and false work for int and boolean
			// fields.
			field(type, name).set(null, value);
		} catch (ReflectiveOperationException e) {
			throw new AssertionError(e);
		}
	}

	private static Field field(Class<?> type, String name) throws NoSuchFieldException {
		Field field = type.getDeclaredField(name);
		// Needed for private fields such as adEnabled and speedLevel.
		field.setAccessible(true);
		return field;
	}

	/** The root views of the windows on screen, in the order they were added. */
	public static List<View> windows() {
		// Holds one root for every view added through a window manager, so the floats and dialogs
		// are listed along with the activity decors.
		WindowManagerGlobal global = WindowManagerGlobal.getInstance();
		List<View> views = new ArrayList<>();
		for(String name : global.getViewRootNames()) {
			views.add(global.getRootView(name));
		}
		return views;
	}

	/** type is ConnectivityManager.TYPE_WIFI or TYPE_MOBILE; -1 takes the device off the network. */
	public static void setNetwork(int type) {
		Application app = RuntimeEnvironment.getApplication();
		// A null active network makes the device read as offline.
		NetworkInfo info = type < 0 ? null
				: ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, type, 0, true, NetworkInfo.State.CONNECTED);
		shadowOf((ConnectivityManager) app.getSystemService(Application.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(info);
	}

	public static void idle(long millis) {
		// Moves the paused looper's clock forward and runs everything due by then; no real time
		// passes.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
	}

	/** Work off the main thread needs real time: waits up to 10 s for it, running the main looper. */
	public static boolean await(Callable<Boolean> condition) throws Exception {
		// 1000 rounds of at least 10 ms of real sleep give the 10 s limit; the condition is
		// checked after each idle.
		for(int i = 0; i < 1000; i++) {
			// idle runs only what is already due and does not move the clock, so delayed posts
			// stay pending.
			shadowOf(Looper.getMainLooper()).idle();
			if(condition.call()) {
				return true;
			}
			Thread.sleep(10);
		}
		// Callers wrap the result in assertTrue, so running out of time fails there.
		return false;
	}
}
