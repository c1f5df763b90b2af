/*
 * Puts a small rebate icon in its own application window over the activity, at the top right and
 * pushed down by the status bar height. The constructor builds the window parameters and inflates
 * the view, and show() adds it at most once. A tap records REBATE_RED_POINT_ID in AppSettings,
 * clears the red point and the shake, and opens the rebate page in a WebDialog. show() compares
 * against that stored id, so instances made after one tap start without the red point.
 */
package com.calrolio.rebate;

import android.animation.ObjectAnimator;
import android.app.Activity;
import android.content.Context;
import android.graphics.PixelFormat;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;

import com.calrolio.dialog.WebDialog;
import com.calrolio.settings.AppSettings;
import com.calrolio.util.AppHelper;
import com.calrolio.util.ShakeAnimationUtils;
import com.calrolio.widgets.RedPointImageView;

/**
 * Floating rebate icon at the right edge, below the status bar. It shows a red point and shakes
 * until the rebate page has been opened once for REBATE_RED_POINT_ID.
 */
public class FloatViewRebate {

	private static final int REBATE_RED_POINT_ID = 1;

	private Activity activity;
	private WindowManager windowManager;
	private WindowManager.LayoutParams layoutParams;
	private View rootView;
	private RedPointImageView rebateIcon;
	private ObjectAnimator shakeAnimator;
	/**
	 * Guards show() so the view is added to the window manager only once; nothing in this class
	 * sets it back to false.
	 */
	private boolean viewAttached;

	public FloatViewRebate(Activity activity) {
		this.activity = activity;
		windowManager = (WindowManager) activity.getSystemService(Context.WINDOW_SERVICE);
		layoutParams = new WindowManager.LayoutParams();
		layoutParams.type = WindowManager.LayoutParams.TYPE_APPLICATION;
		layoutParams.format = PixelFormat.RGBA_8888;
		// Not focusable and not touch-modal, so keys and touches outside the icon still reach the
		// activity beneath it.
		layoutParams.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL
				| WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS | WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH;
		layoutParams.gravity = Gravity.RIGHT | Gravity.TOP;
		layoutParams.width = WindowManager.LayoutParams.WRAP_CONTENT;
		layoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
		// With TOP gravity, y counts down from the top edge, so the icon sits just under the
		// status bar, or at the very top when that dimension is not found.
		layoutParams.y = AppHelper.getStatusBarHeight(activity);

		rootView = LayoutInflater.from(activity).inflate(AppHelper.getResourceId(activity, "kybox_layout_float_rebate", "layout"), null);
		rebateIcon = rootView.findViewById(AppHelper.getResourceId(activity, "kybox_iv_rebate", "id"));
		rebateIcon.setRedPointId(REBATE_RED_POINT_ID);
		rebateIcon.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				openRebate();
			}
		});
	}

	public void show() {
		if(!viewAttached) {
			viewAttached = true;
			windowManager.addView(rootView, layoutParams);
			// Any stored id other than REBATE_RED_POINT_ID means the page has not yet been opened
			// for this id, so the icon gets its red point and starts shaking.
			if(AppSettings.getInstance(activity).getRebateRedPointId() != REBATE_RED_POINT_ID) {
				rebateIcon.setRedPointVisible(true);
				shakeAnimator = ShakeAnimationUtils.startShake(rebateIcon);
			}
		}
	}

	private void openRebate() {
		// Stored before the dialog opens, so the opened state is kept for later instances and
		// starts.
		AppSettings.getInstance(activity).setRebateRedPointId(REBATE_RED_POINT_ID);
		rebateIcon.setRedPointVisible(false);
		ShakeAnimationUtils.stopShake(shakeAnimator);
		// shakeAnimator stays null when show() found the id already stored, so this stop call may
		// receive null; clearing it here keeps no finished animator around.
		shakeAnimator = null;
		String url = "http://www.gamebox.example/rebate.php?packagename=" + activity.getPackageName();
		WebDialog dialog = new WebDialog(activity, url);
		dialog.show();
	}
}
