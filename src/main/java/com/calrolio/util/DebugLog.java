/*
 * Logs to the "kybox" tag only when the flag or AppHelper.hasDebugConfig() is true.
 */
package com.calrolio.util;

import android.util.Log;

public class DebugLog {
	private static boolean debugEnabled = false;
	
	public static void log(String msg){
		if(debugEnabled || AppHelper.hasDebugConfig()){
			Log.d("kybox", msg);
		}
	}
}
