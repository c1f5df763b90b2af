package com.calrolio.speed;

import android.app.Activity;

import com.calrolio.dialog.WebDialog;
import com.calrolio.util.AppHelper;

/**
 * Same overlay as FloatView. Only the layout resource name and the intro page differ.
 */
public class FloatViewXiaoyaoyou extends BaseFloatView {

	public FloatViewXiaoyaoyou(Activity activity) {
		super(activity);
	}

	@Override
	protected int getLayoutResId() {
		return AppHelper.getResourceId(activity, "kybox_layout_speed_control_xiaoyaoyou", "layout");
	}
	
	@Override
	protected void showIntroDialog() {
    	String url = "http://www.gamebox.example/speed_xiaoyaoyou.php?packagename=" + activity.getPackageName();
    	WebDialog dialog = new WebDialog(activity, url);
    	dialog.show();
	}
	
}
