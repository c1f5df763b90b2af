package com.calrolio.dialog;

import android.app.Activity;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.calrolio.util.AppHelper;

public abstract class CloseableDialog extends WorkerDialog {

	
	@SuppressWarnings("deprecation")
	public CloseableDialog(Activity activity) {
		super(activity, AppHelper.getResourceId(activity, "kybox_dialog", "style"));
		
		View container = getLayoutInflater().inflate(AppHelper.getResourceId(activity, "kybox_common_dialog", "layout"), null);
		
		closeButton = container.findViewById(AppHelper.getResourceId(activity, "kybox_dialog_close", "id"));
		closeButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
			}
		});
		
		LinearLayout contentLayout = container.findViewById(AppHelper.getResourceId(activity, "kybox_dialog_content_layout", "id"));
		LinearLayout.LayoutParams llp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
		contentView = createContentView();
		contentLayout.addView(contentView, llp);
		
		setContentView(container);

		Window window = getWindow();
		window.setGravity(Gravity.CENTER_VERTICAL);
        
        WindowManager.LayoutParams lp = window.getAttributes();
        int [] screenSize = AppHelper.getScreenSize(activity);
        int dialogWidth, dialogHeight;
        if(AppHelper.isPortrait(activity)) {
	        dialogWidth = (int)(screenSize[0]*0.8);
	        dialogHeight = Math.min((int)(dialogWidth*1.5), (int)(screenSize[1]*0.8));
        }
        else {
	        dialogWidth = (int)(screenSize[0]*0.6);
	        dialogHeight = Math.min((int)(dialogWidth*0.8), (int)(screenSize[1]*0.8));
        }
		lp.width = dialogWidth;
		lp.height = dialogHeight;
		window.setAttributes(lp);
	}
	
	
	protected abstract View createContentView();
	
	
	protected View contentView;
	protected ImageView closeButton;
}
