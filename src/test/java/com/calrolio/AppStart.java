/*
 * Drives a full app start under Robolectric against a local GameBoxServer. It runs the launcher
 * activity until it finishes, builds the activity that the launcher started, and then runs the
 * main looper in step with real time. At two points it writes each visible window to a PNG and
 * prints its ids and texts. Both AppHelper URLs point at the server before any activity starts,
 * because the start requests read them. started is set just before the main activity is built, so
 * app time counts from that moment.
 */
package com.calrolio;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.os.SystemClock;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.calrolio.util.AppHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import gamebox.GameBoxServer;

import static org.robolectric.Shadows.shadowOf;

/**
 * The start: does the host's part in starting the app, with Robolectric as that host, and shows
 * what is on screen at 6 s and at 15 s of app time. Run by the README's start command, outside
 * the test run; it asserts nothing.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {

	/**
	 * Relative to the working directory, and created before the first screenshot.
	 */
	private final File screens = new File("target/screens");
	private long started;

	@Test
	public void start() throws Exception {
		GameBoxServer server = new GameBoxServer(GameBoxServer.ROOT, 0);
		AppHelper.serverUrl = server.getUrl();
		AppHelper.cdnUrl = server.getUrl();
		// Wi-Fi, so that downloadChannelApk does not return early.
		TestSupport.setNetwork(ConnectivityManager.TYPE_WIFI);
		Application app = RuntimeEnvironment.getApplication();
		// Granted up front so the data copy runs at once instead of waiting on a permission
		// request.
		shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
		screens.mkdirs();

		Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		ActivityController<? extends Activity> installer = Robolectric.buildActivity(activityClass(launch), launch).setup();
		// The launcher finishes only after it launches, which can wait on the copy thread, so this
		// polls with real sleeps.
		TestSupport.await(() -> installer.get().isFinishing());
		// The intent the launcher started names the next activity to build.
		Intent main = shadowOf(installer.get()).getNextStartedActivity();
		System.out.println("launcher started " + launch.getComponent().getShortClassName() + ", which opened " + main.getComponent().getShortClassName());
		// The launcher is torn down before the main activity is created.
		installer.pause().stop().destroy();
		started = SystemClock.uptimeMillis();
		Robolectric.buildActivity(activityClass(main), main).setup();

		run(6000);
		printScreen();
		run(15000);
		printScreen();
		server.stop();
	}

	@SuppressWarnings("unchecked")
	private static Class<? extends Activity> activityClass(Intent intent) throws ClassNotFoundException {
		// Needs an explicit component in the intent; the class is loaded by its full name.
		return (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
	}

	private long appTime() {
		return SystemClock.uptimeMillis() - started;
	}

	/** Runs the main looper up to that app time, pausing for real so that work off the main thread keeps pace. */
	private void run(long until) throws InterruptedException {
		while(appTime() < until) {
			// Steps of at most 100 ms, shortened to land exactly on until: with 5920 ms passed and
			// until at 6000, the last step is 80 ms. The 10 ms sleep gives background threads real
			// time to move.
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(Math.min(100, until - appTime())));
			Thread.sleep(10);
		}
	}

	private void printScreen() throws Exception {
		List<View> windows = TestSupport.windows();
		for(int i = 0; i < windows.size(); i++) {
			View window = windows.get(i);
			// Hidden or unlaid windows have nothing to draw, and a bitmap of zero width cannot be
			// created.
			if(!window.isShown() || window.getWidth() == 0) {
				continue;
			}
			// Names such as 06s-1.png: two digits of whole seconds of app time, then the window
			// index.
			File png = new File(screens, String.format("%02ds-%d.png", appTime() / 1000, i));
			Bitmap bitmap = Bitmap.createBitmap(window.getWidth(), window.getHeight(), Bitmap.Config.ARGB_8888);
			// Native graphics mode makes this draw real pixels of the view tree as it stands now.
			window.draw(new Canvas(bitmap));
			try (OutputStream out = new FileOutputStream(png)) {
				bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
			}
			List<String> shown = new ArrayList<>();
			describe(window, shown);
			System.out.println(String.format("%2d s  window %d  %dx%d  %s  shows %s", appTime() / 1000, i,
					window.getWidth(), window.getHeight(), png, shown));
		}
	}

	/** The app's own view ids and the texts that are on screen in this view. */
	private static void describe(View view, List<String> shown) {
		// A hidden view ends the walk for its whole subtree.
		if(!view.isShown()) {
			return;
		}
		// getResourceEntryName is called only for ids that pass this test, so framework ids and
		// ids without a resource never appear.
		if(view.getId() != View.NO_ID && (view.getId() >>> 24) == 0x7f) {
			shown.add(view.getResources().getResourceEntryName(view.getId()));
		}
		if(view instanceof TextView && ((TextView) view).getText().length() > 0) {
			shown.add("\"" + ((TextView) view).getText() + "\"");
		}
		if(view instanceof ViewGroup) {
			for(int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				describe(((ViewGroup) view).getChildAt(i), shown);
			}
		}
	}
}
