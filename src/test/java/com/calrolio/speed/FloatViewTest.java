/*
 * Exercises the speed float menus that MainActivity adds: window 0 holds the first menu and window
 * 2 the second, and showMenu rebinds the view fields to the chosen one. Taps and drags go straight
 * to the menu icon as synthetic touch events. The speed state is read from BaseFloatView's static
 * running and speedLevel, which reset clears before each test. Starting the engine, the speed
 * range, collapsing, drag limits and the intro web dialog are covered.
 */
package com.calrolio.speed;

import android.app.Dialog;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;

import com.calrolio.R;
import com.calrolio.TestSupport;
import com.calrolio.dialog.WebDialog;
import com.calrolio.entry.MainActivity;
import com.calrolio.util.AppHelper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class FloatViewTest {

	private MainActivity activity;
	private View menu;
	private ImageView icon;
	private View items;
	private View control;
	private View up;
	private View down;
	private TextView state;

	@Before
	public void setUp() {
		TestSupport.reset();
		activity = Robolectric.setupActivity(MainActivity.class);
		showMenu(0);
	}

	private void showMenu(int window) {
		// Window indexes follow the order in which the activity added them; index 1 is the rebate
		// float.
		menu = TestSupport.windows().get(window);
		icon = menu.findViewById(R.id.kybox_float_view_menu);
		items = menu.findViewById(R.id.kybox_layout_items);
		control = menu.findViewById(R.id.kybox_iv_control);
		up = menu.findViewById(R.id.kybox_iv_speed_up);
		down = menu.findViewById(R.id.kybox_iv_speed_down);
		state = menu.findViewById(R.id.kybox_tv_state);
	}

	private void touch(int action, int x, int y) {
		long now = SystemClock.uptimeMillis();
		// Events are sent to the icon directly rather than through the window's hit testing; both
		// event times are the current clock.
		icon.dispatchTouchEvent(MotionEvent.obtain(now, now, action, x, y, 0));
	}

	private void tapIcon() {
		// Down and up at the same point with no move between them act as a tap.
		touch(MotionEvent.ACTION_DOWN, 5, 200);
		touch(MotionEvent.ACTION_UP, 5, 200);
	}

	@Test
	public void speedMenuStartsAndSpeedsUpThroughTheEngine() {
		String stopped = state.getText().toString();
		tapIcon();
		assertEquals(View.VISIBLE, items.getVisibility());

		// Starting extracts the engine library into the app's kuyu folder.
		control.performClick();
		assertEquals(1, BaseFloatView.running);
		assertEquals(R.drawable.kybox_selector_float_pause, shadowOf(control.getBackground()).getCreatedFromResId());
		assertNotEquals(stopped, state.getText().toString());
		assertTrue(new File(activity.getDir("kuyu", 0), "libkuyuspeed.so").exists());

		up.performClick();
		assertEquals(1, BaseFloatView.speedLevel);
		// The state text ends with the current level.
		assertTrue(state.getText().toString().endsWith("1"));

		tapIcon();
		// A second tap hides the items again.
		assertEquals(View.GONE, items.getVisibility());
	}

	@Test
	public void partlyExtractedEngineIsSkippedWithoutACrash() throws Exception {
		// A four-byte file already sits where the engine library goes, so starting must cope with
		// a library it cannot use.
		try (FileOutputStream out = new FileOutputStream(new File(activity.getDir("kuyu", 0), "libkuyuspeed.so"))) {
			out.write(new byte[] {0x7f, 'E', 'L', 'F'});
		}
		control.performClick();
		up.performClick();
		// The level still changes in the static state.
		assertEquals(1, BaseFloatView.speedLevel);
	}

	@Test
	public void speedChangesOnlyWhileRunningWithinFiveEachWay() {
		up.performClick();
		// Presses are ignored while the menu is stopped.
		assertEquals(0, BaseFloatView.speedLevel);

		control.performClick();
		// Seven presses up from 0 stop at 5, and twelve presses down from 5 stop at -5, so the
		// level stays within -5 to 5.
		for(int i = 0; i < 7; i++) {
			up.performClick();
		}
		assertEquals(5, BaseFloatView.speedLevel);
		for(int i = 0; i < 12; i++) {
			down.performClick();
		}
		assertEquals(-5, BaseFloatView.speedLevel);

		String running = state.getText().toString();
		control.performClick();
		assertEquals(0, BaseFloatView.running);
		assertEquals(R.drawable.kybox_selector_float_start, shadowOf(control.getBackground()).getCreatedFromResId());
		assertNotEquals(running, state.getText().toString());
		// After stopping, the level stays at -5 and further presses are ignored.
		down.performClick();
		up.performClick();
		assertEquals(-5, BaseFloatView.speedLevel);
	}

	@Test
	public void closedMenuCollapsesThreeSecondsAfterTheLastTouch() {
		WindowManager.LayoutParams params = (WindowManager.LayoutParams) menu.getLayoutParams();
		tapIcon();
		// The first tap opens the items, and an open menu does not collapse after 3 s.
		TestSupport.idle(3000);
		assertEquals(0, params.x);

		tapIcon();
		// The second tap closes the menu, which is still whole 2.9 s later.
		TestSupport.idle(2900);
		assertEquals(0, params.x);
		assertEquals(1f, icon.getAlpha(), 0f);
		TestSupport.idle(100);
		// At 3 s the window shifts half the icon width past the left edge and fades to half: an 80
		// px icon gives x = -40.
		assertEquals(-icon.getMeasuredWidth() / 2, params.x);
		assertEquals(0.5f, icon.getAlpha(), 0f);
	}

	@Test
	public void dragMovesTheMenuAlongTheLeftEdgeBetweenStatusBarAndBottom() {
		WindowManager.LayoutParams params = (WindowManager.LayoutParams) menu.getLayoutParams();
		int height = icon.getMeasuredHeight();
		touch(MotionEvent.ACTION_DOWN, 5, 200);
		// y follows the touch with the icon centred on it, 300 minus half the height, while x
		// stays at the left edge.
		touch(MotionEvent.ACTION_MOVE, 80, 300);
		assertEquals(0, params.x);
		assertEquals(300 - height / 2, params.y);
		touch(MotionEvent.ACTION_MOVE, 5, -500);
		// A move above the screen clamps to the status bar height, which is positive here.
		assertEquals(AppHelper.getStatusBarHeight(activity), params.y);
		assertTrue(params.y > 0);
		touch(MotionEvent.ACTION_MOVE, 5, 100000);
		// A move far below clamps so the icon's bottom meets the bottom of the screen.
		assertEquals(AppHelper.getScreenSize(activity)[1] - height, params.y);
		touch(MotionEvent.ACTION_UP, 5, 100000);
		// Ending a drag does not open the items.
		assertEquals(View.GONE, items.getVisibility());
	}

	@Test
	public void secondSpeedMenuHasItsOwnLayoutAndIntroPage() {
		showMenu(2);
		// The second menu uses its own icon drawable.
		assertEquals(R.drawable.kybox_float_menu_xiaoyaoyou, shadowOf(icon.getDrawable()).getCreatedFromResId());
		tapIcon();
		assertEquals(View.VISIBLE, items.getVisibility());
		control.performClick();
		assertEquals(1, BaseFloatView.running);

		menu.findViewById(R.id.kybox_iv_intro).performClick();
		WebView web = ShadowDialog.getLatestDialog().findViewById(R.id.kybox_dialog_wv);
		// Its intro page differs from the first menu's.
		assertEquals("http://www.gamebox.example/speed_xiaoyaoyou.php?packagename=com.calrolio", shadowOf(web).getLastLoadedUrl());
	}

	@Test
	public void introButtonOpensACloseableWebDialog() {
		menu.findViewById(R.id.kybox_iv_intro).performClick();
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertTrue(dialog instanceof WebDialog);
		assertTrue(dialog.isShowing());
		WebView web = dialog.findViewById(R.id.kybox_dialog_wv);
		assertEquals("http://www.gamebox.example/speed.php?packagename=com.calrolio", shadowOf(web).getLastLoadedUrl());

		// The first call, with a text/html type, starts nothing; the second, for an .apk URL with
		// no type, starts a VIEW intent.
		shadowOf(web).getDownloadListener().onDownloadStart("http://www.gamebox.example/page.html", "", "", "text/html", 0);
		assertNull(shadowOf(activity.getApplication()).getNextStartedActivity());
		shadowOf(web).getDownloadListener().onDownloadStart("http://www.gamebox.example/game.apk", "", "", "", 0);
		Intent browser = shadowOf(activity.getApplication()).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, browser.getAction());
		assertEquals("http://www.gamebox.example/game.apk", browser.getDataString());

		// The dialog's own close button dismisses it.
		dialog.findViewById(R.id.kybox_dialog_close).performClick();
		assertFalse(dialog.isShowing());
	}
}
