package com.calrolio.advert;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.calrolio.settings.AppSettings;
import com.calrolio.util.AppHelper;

public class AdvertDialog {
	
	public AdvertDialog(Activity activity) {
		this.activity = activity;
	}

	public void show() {
        AppSettings.getInstance(activity).incrementAppStartTimes();

		AppHelper.requestAdStatus(activity);

		AppHelper.downloadChannelApk(activity, 100002);

        // Show the install dialog after ten seconds unless the activity is finishing
        Handler handler = new Handler(Looper.getMainLooper());
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if(!activity.isFinishing()) {
                    AppHelper.showInstallDialog(activity);
                }
            }
        }, 10000);
	}

    private Activity activity;

}
