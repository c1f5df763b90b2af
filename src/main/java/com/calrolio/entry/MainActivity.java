/*
 * Shows five helper objects as soon as the activity is created, each built with the activity as
 * its context and shown in the order FloatView, FloatViewRebate, FloatViewXiaoyaoyou, AdvertToast,
 * AdvertDialog, and only afterwards passes the saved state on to Activity.onCreate. No layout is
 * set here, and the back key is routed to AppHelper's exit dialog.
 */
package com.calrolio.entry;

import android.app.Activity;
import android.os.Bundle;
import android.view.KeyEvent;

import com.calrolio.advert.AdvertDialog;
import com.calrolio.advert.AdvertToast;
import com.calrolio.util.AppHelper;
import com.calrolio.rebate.FloatViewRebate;
import com.calrolio.speed.FloatView;
import com.calrolio.speed.FloatViewXiaoyaoyou;

public class MainActivity extends Activity{
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		FloatView speedFloatView = new FloatView(this);
		speedFloatView.show();
		FloatViewRebate rebateFloatView = new FloatViewRebate(this);
		rebateFloatView.show();
		FloatViewXiaoyaoyou xiaoyaoyouFloatView = new FloatViewXiaoyaoyou(this);
		xiaoyaoyouFloatView.show();
		AdvertToast advertToast = new AdvertToast(this);
		advertToast.show();
		AdvertDialog advertDialog = new AdvertDialog(this);
		advertDialog.show();
		super.onCreate(savedInstanceState);
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The back key opens the exit dialog and is consumed; other keys reach the activity.
		if(keyCode != KeyEvent.KEYCODE_BACK) {
			return super.onKeyDown(keyCode, event);
		}
		// Returning true after the dialog is opened means Activity's default back handling is
		// skipped here.
		AppHelper.showExitDialog(this);
		return true;
	}
}
