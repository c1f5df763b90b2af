/*
 * Runs MainActivity under Robolectric and checks what appears over time: the rebate float and its
 * red point, a timed advert toast, the channel APK install offer, and the exit dialog on back.
 * Times are measured from startMain by idling the paused looper to fixed offsets, so each event is
 * bracketed between a moment just before it and one just after. Tests that need server answers
 * start a GameBoxServer and point both AppHelper URLs at it, and tearDown stops it. Other tests
 * keep the unreachable URLs that reset sets.
 */
package com.calrolio.entry;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.SystemClock;
import android.text.Spanned;
import android.text.style.URLSpan;
import android.view.KeyEvent;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import com.calrolio.R;
import com.calrolio.TestSupport;
import com.calrolio.settings.AppSettings;
import com.calrolio.util.AppHelper;
import com.calrolio.widgets.RedPointImageView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.nio.file.Files;

import gamebox.GameBoxServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

	private GameBoxServer server;
	/**
	 * Clock reading taken before setup; idleUntil measures from it.
	 */
	private long started;

	@Before
	public void setUp() {
		TestSupport.reset();
	}

	@After
	public void tearDown() {
		if(server != null) {
			server.stop();
		}
	}

	/**
	 * The rebate's shake runs to its end at the first idle, so times are taken from the start,
	 * give or take the frames that the start itself takes.
	 */
	private MainActivity startMain() {
		started = SystemClock.uptimeMillis();
		return Robolectric.setupActivity(MainActivity.class);
	}

	private void idleUntil(long sinceStart) {
		// Idles only the difference from now. With started at 1000 and the clock at 5900 after
		// idleUntil(4900), idleUntil(5200) idles 300 ms.
		TestSupport.idle(started + sinceStart - SystemClock.uptimeMillis());
	}

	private static Intent nextStarted() {
		return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
	}

	private void startServer(File root) throws Exception {
		server = new GameBoxServer(root, 0);
		AppHelper.serverUrl = server.getUrl();
		AppHelper.cdnUrl = server.getUrl();
	}

	private static boolean adEnabled() {
		// Reads the private volatile flag through reflection.
		return (Boolean) TestSupport.get(AppHelper.class, "adEnabled");
	}

	@Test
	public void rebateFloatShowsItsRedPointUntilOpened() {
		// Frames wait for the clock, so the shake can be seen under way.
		ShadowChoreographer.setPaused(true);
		Robolectric.setupActivity(MainActivity.class);
		// Window 1 is the rebate float, added after the first speed menu at window 0.
		RedPointImageView icon = TestSupport.windows().get(1).findViewById(R.id.kybox_iv_rebate);
		assertTrue(icon.isRedPointVisible());
		TestSupport.idle(20);
		TestSupport.idle(150);
		// After 170 ms of frames the shake has scaled the icon above its normal size.
		assertTrue(icon.getScaleX() > 1f);

		// The click clears the point, stops the shake with scale and translation back at rest,
		// stores id 1 and opens the dialog.
		icon.performClick();
		assertFalse(icon.isRedPointVisible());
		assertEquals(1f, icon.getScaleX(), 0f);
		assertEquals(0f, icon.getTranslationX(), 0f);
		WebView web = ShadowDialog.getLatestDialog().findViewById(R.id.kybox_dialog_wv);
		assertEquals("http://www.gamebox.example/rebate.php?packagename=com.calrolio", shadowOf(web).getLastLoadedUrl());
		// This stored id is what the next start compares against.
		assertEquals(1, AppSettings.getInstance(icon.getContext()).getRebateRedPointId());

		// A later start: its rebate float comes before its second speed menu and its decor
		Robolectric.setupActivity(MainActivity.class);
		// Counted from the end because the first start's windows are still listed ahead of the new
		// ones.
		icon = TestSupport.windows().get(TestSupport.windows().size() - 3).findViewById(R.id.kybox_iv_rebate);
		assertFalse(icon.isRedPointVisible());
	}

	@Test
	public void advertToastLinksTheChannelApkForSixSeconds() {
		MainActivity activity = startMain();
		ViewGroup decor = (ViewGroup) activity.getWindow().getDecorView();
		// The decor's child count at 4.9 s is the baseline; the toast is added at index children
		// shortly after 5 s.
		idleUntil(4900);
		int children = decor.getChildCount();
		idleUntil(5200);
		TextView toast = (TextView) decor.getChildAt(children);
		URLSpan link = ((Spanned) toast.getText()).getSpans(0, toast.getText().length(), URLSpan.class)[0];
		// No server is started here, so the link uses the default CDN URL with channel id 100002.
		assertEquals("https://download.cdn.gamebox.example/channel/GameBox_100002.apk", link.getURL());
		link.onClick(toast);
		// Clicking the span starts a VIEW intent for the same URL.
		assertEquals(link.getURL(), nextStarted().getDataString());

		// Still present at 10.9 s and gone by 11.2 s.
		idleUntil(10900);
		assertEquals(children + 1, decor.getChildCount());
		idleUntil(11200);
		assertEquals(children, decor.getChildCount());
	}

	@Test
	public void installOfferOpensThePackageInstallerOnTheDownloadedApk() throws Exception {
		startServer(GameBoxServer.ROOT);
		TestSupport.setNetwork(ConnectivityManager.TYPE_WIFI);
		MainActivity activity = startMain();
		// The count is 1 because reset cleared AppSettings.
		assertEquals(1, AppSettings.getInstance(activity).getAppStartTimes());
		File apk = new File(activity.getExternalFilesDir(null), "GameBox_100002.apk");
		// Both background jobs need real time, and the offer depends on both of them.
		assertTrue(TestSupport.await(() -> apk.exists() && adEnabled()));
		// mismatch returns -1 when the two files are identical.
		assertTrue(Files.mismatch(apk.toPath(), new File(GameBoxServer.ROOT, "channel/GameBox_100002.apk").toPath()) < 0);

		idleUntil(9900);
		// The offer appears between 9.9 s and 10.2 s.
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
		idleUntil(10200);
		AlertDialog offer = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(offer.isShowing());
		assertEquals(activity.getString(R.string.kybox_install_message), shadowOf(offer).getMessage().toString());
		offer.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Lets the click's handling run before the started intent is read.
		TestSupport.idle(50);
		Intent install = nextStarted();
		assertEquals(Intent.ACTION_VIEW, install.getAction());
		assertEquals("application/vnd.android.package-archive", install.getType());
		// The install intent points at the downloaded file's path.
		assertEquals(apk.getAbsolutePath(), install.getData().getPath());
	}

	@Test
	public void noInstallOfferWhenAdsAreOffOffWifiWithoutTheFileOrFinishing() throws Exception {
		// A server root whose adstatus.php answers 0 but which does serve the APK.
		File adsOff = Files.createTempDirectory("gamebox").toFile();
		Files.write(new File(adsOff, "adstatus.php").toPath(), "0".getBytes());
		new File(adsOff, "channel").mkdir();
		Files.copy(new File(GameBoxServer.ROOT, "channel/GameBox_100002.apk").toPath(), new File(adsOff, "channel/GameBox_100002.apk").toPath());
		// A server root that answers 1 but has no channel folder, so the download fails.
		File noApk = Files.createTempDirectory("gamebox").toFile();
		Files.write(new File(noApk, "adstatus.php").toPath(), "1".getBytes());
		// Each row gives the server root, the network type, and whether the activity is finished
		// before the offer time; no row expects a dialog.
		Object[][] cases = {
				{adsOff, ConnectivityManager.TYPE_WIFI, false},
				{GameBoxServer.ROOT, ConnectivityManager.TYPE_MOBILE, false},
				{noApk, ConnectivityManager.TYPE_WIFI, false},
				{GameBoxServer.ROOT, ConnectivityManager.TYPE_WIFI, true}};
		for(Object[] c : cases) {
			// Reset for every case, because adEnabled, the settings and the URLs are all static.
			TestSupport.reset();
			ShadowAlertDialog.reset();
			startServer((File) c[0]);
			TestSupport.setNetwork((Integer) c[1]);
			MainActivity activity = startMain();
			File apk = new File(activity.getExternalFilesDir(null), "GameBox_100002.apk");
			final boolean finishing = (Boolean) c[2];
			// Each case waits until the offer could come but for the rule that it tests
			assertTrue(TestSupport.await(() -> finishing ? apk.exists() && adEnabled() : apk.exists() || adEnabled()));
			if(finishing) {
				activity.finish();
			}
			idleUntil(10200);
			assertNull(ShadowAlertDialog.getLatestAlertDialog());
			activity.finish();
			// Deleted so the next case downloads afresh, since downloadChannelApk skips a file
			// that already exists.
			apk.delete();
			server.stop();
		}
	}

	@Test
	public void backKeyAsksBeforeExitingAndOtherKeysPassThrough() {
		MainActivity activity = Robolectric.setupActivity(MainActivity.class);
		// Other keys return false and are left to the system.
		assertFalse(activity.onKeyDown(KeyEvent.KEYCODE_VOLUME_UP, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_UP)));
		assertNull(ShadowAlertDialog.getLatestAlertDialog());

		// Back is consumed and opens the exit dialog.
		assertTrue(activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
		AlertDialog exit = ShadowAlertDialog.getLatestAlertDialog();
		exit.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		TestSupport.idle(50);
		assertFalse(exit.isShowing());
		// The negative button only dismisses the dialog.
		assertFalse(activity.isFinishing());

		activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		TestSupport.idle(50);
		assertTrue(activity.isFinishing());
	}
}
