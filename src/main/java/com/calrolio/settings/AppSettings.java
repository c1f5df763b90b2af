/*
 * Stores a few app flags and counters in one private SharedPreferences file through the int and
 * long helpers of PrefsBase, with a lazily created shared instance as the usual entry point. Each
 * getter falls back to a default when its key was never written: -1 for the rebate red point id, 0
 * for the rest.
 */
package com.calrolio.settings;

import android.content.Context;

public class AppSettings extends PrefsBase{
	private final static String KEY_REBATE_RED_POINT_ID = "rebate_red_point_id";
	private final static String KEY_APP_START_TIMES = "app_start_times";
	private final static String KEY_HAS_INSTALL_GAME_DATA= "has_install_game_data";
	private final static String KEY_SUPPORT_SPEED_CHANGE= "support_speed_change";
	private final static String KEY_CLICK_SPEED_CHANGE= "has_click_speed_change";
	private static AppSettings instance = null;
	
	/**
	 * Public, so an instance over another file name can also be made alongside the shared one.
	 */
	public AppSettings(Context context, String prefname) {
		super(context, prefname);
	}
	
	/**
	 * Synchronized so only one shared instance is created; the context of the first call is kept,
	 * later contexts are ignored, and the file name is fixed whoever calls.
	 */
	public static synchronized AppSettings getInstance(Context context){
		if (instance == null){
			instance = new AppSettings(context, "kuyu_setting");
		}
		return instance;
	}
	
	public int getRebateRedPointId(){
		return getInt(KEY_REBATE_RED_POINT_ID, -1);
	}
	
	public void setRebateRedPointId(int redId){
		putInt(KEY_REBATE_RED_POINT_ID, redId);
	}
	
	public long getAppStartTimes(){
		return getLong(KEY_APP_START_TIMES, 0);
	}
	
	/**
	 * Reads then writes in two steps; an absent key counts as 0, so the first call stores 1, and a
	 * stored 4 becomes 5.
	 */
	public void incrementAppStartTimes(){
		long times = getAppStartTimes();
		times++;
		putLong(KEY_APP_START_TIMES, times);
	}
	
	public int getHasInstallGameData(){
		return getInt(KEY_HAS_INSTALL_GAME_DATA, 0);
	}
	
	public void setHasInstallGameData(int hasInstallGameData){
		putInt(KEY_HAS_INSTALL_GAME_DATA, hasInstallGameData);
	}
	
	public int getSupportSpeedChange(){
		return getInt(KEY_SUPPORT_SPEED_CHANGE, 0);
	}
	
	public void setSupportSpeedChange(int supportSpeedChange){
		putInt(KEY_SUPPORT_SPEED_CHANGE, supportSpeedChange);
	}
	
	public int getHasClickSpeedChange(){
		return getInt(KEY_CLICK_SPEED_CHANGE, 0);
	}
	
	public void setHasClickSpeedChange(int hasClickSpeedChange){
		putInt(KEY_CLICK_SPEED_CHANGE, hasClickSpeedChange);
	}
}
