/*
 * Checks the data install path that InstallGameDataActivity takes through
 * AppHelper.extractDataAndLaunch. A first start with permission copies the bundled obb and opens
 * MainActivity, and a start after the install flag is set skips the copy. A refused permission
 * finishes the activity without opening anything. Each test starts from reset so the flag does not
 * carry over between tests.
 */
package com.calrolio.activity;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.os.Environment;

import com.calrolio.TestSupport;
import com.calrolio.entry.MainActivity;
import com.calrolio.settings.AppSettings;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.file.Files;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class InstallGameDataActivityTest {

	private Application app;

	@Before
	public void setUp() {
		TestSupport.reset();
		app = RuntimeEnvironment.getApplication();
	}

	@Test
	public void firstStartInstallsGameDataThenOpensMainActivity() throws Exception {
		shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
		// Granted before setup, so the request resolves at once and the copy thread starts.
		final InstallGameDataActivity activity = Robolectric.setupActivity(InstallGameDataActivity.class);

		// The copy runs on its own thread, so the test waits in real time for the finish.
		assertTrue(TestSupport.await(() -> activity.isFinishing()));
		Intent launched = shadowOf(app).getNextStartedActivity();
		assertEquals(MainActivity.class.getName(), launched.getComponent().getClassName());
		// Assets under kygamedata/com.calrolio land under Android/obb/com.calrolio on external
		// storage.
		File installed = new File(Environment.getExternalStorageDirectory(), "Android/obb/com.calrolio/main.1.com.calrolio.obb");
		byte[] shipped = app.getAssets().open("kygamedata/com.calrolio/main.1.com.calrolio.obb").readAllBytes();
		assertArrayEquals(shipped, Files.readAllBytes(installed.toPath()));
		assertEquals(1, AppSettings.getInstance(app).getHasInstallGameData());
	}

	@Test
	public void laterStartOpensMainActivityAtOnce() {
		// With the flag set before the start, the activity launches synchronously, so finishing is
		// already true.
		AppSettings.getInstance(app).setHasInstallGameData(1);
		InstallGameDataActivity activity = Robolectric.setupActivity(InstallGameDataActivity.class);

		assertTrue(activity.isFinishing());
		assertEquals(MainActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
		// The absence of an obb folder shows that nothing was copied.
		assertFalse(new File(Environment.getExternalStorageDirectory(), "Android/obb").exists());
	}

	@Test
	public void refusedPermissionFinishesWithoutLaunching() {
		// No permission is granted here, so the request stays unanswered.
		InstallGameDataActivity activity = Robolectric.setupActivity(InstallGameDataActivity.class);

		TestSupport.idle(5000);
		// Still waiting at 5 s, and finished by 6 s.
		assertFalse(activity.isFinishing());
		TestSupport.idle(1000);
		assertTrue(activity.isFinishing());
		// The permission request is the only intent started; nothing follows it.
		assertEquals("android.content.pm.action.REQUEST_PERMISSIONS", shadowOf(app).getNextStartedActivity().getAction());
		assertNull(shadowOf(app).getNextStartedActivity());
		assertEquals(0, AppSettings.getInstance(app).getHasInstallGameData());
	}
}
