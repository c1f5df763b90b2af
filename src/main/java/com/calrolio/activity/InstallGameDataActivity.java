package com.calrolio.activity;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Environment;

import com.calrolio.util.AppHelper;

public class InstallGameDataActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		getWindow().setBackgroundDrawable(new ColorDrawable(Color.BLACK));
		
		String sdcard = Environment.getExternalStorageDirectory().getAbsolutePath();
		String dataFolderName = "kygamedata";
		String obbFolderName = sdcard + "/Android/obb";
		String launchActivityClassName = "com.calrolio.entry.MainActivity";
		AppHelper.extractDataAndLaunch(this, dataFolderName, obbFolderName, launchActivityClassName);
	}
}
