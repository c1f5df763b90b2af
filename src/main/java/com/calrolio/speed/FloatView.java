package com.calrolio.speed;

import android.app.Activity;

import com.calrolio.dialog.WebDialog;
import com.calrolio.util.AppHelper;

/**
 * Overlay with the default layout. Its intro page gets the host package name as a query parameter.
 */
public class FloatView extends BaseFloatView {

	public FloatView(Activity activity) {
		super(activity);
	}

	@Override
	protected int getLayoutResId() {
		return AppHelper.getResourceId(activity, "kybox_layout_speed_control", "layout");
	}
	
	@Override
	protected void showIntroDialog() {
    	String url = "http://www.gamebox.example/speed.php?packagename=" + activity.getPackageName();
    	WebDialog dialog = new WebDialog(activity, url);
    	dialog.show();
	}
	
}
