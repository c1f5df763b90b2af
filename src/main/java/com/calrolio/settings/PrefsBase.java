/*
 * Wraps one named SharedPreferences file for subclasses, giving typed int and long reads with
 * defaults, and typed writes.
 */
package com.calrolio.settings;

import android.content.Context;
import android.content.SharedPreferences;

public abstract class PrefsBase {
	private Context context;
	private String prefName;
	private int mode = Context.MODE_PRIVATE;
	
	public PrefsBase(Context context, String prefname){
		this.context = context;
		this.prefName = prefname;
		this.mode = Context.MODE_PRIVATE;
	}
	
	/**
	 * Looked up by name on every call rather than cached; mode is always MODE_PRIVATE, since the
	 * constructor sets it again.
	 */
	private SharedPreferences getPrefs(){
		return context.getSharedPreferences(prefName, mode);
	}
	
	protected int getInt(String key, int defaultValue){
		return getPrefs().getInt(key, defaultValue);
	}
	
	protected long getLong(String key, long defaultValue){
		return getPrefs().getLong(key, defaultValue);
	}
	
	/**
	 * commit() writes synchronously and returns whether the write succeeded; putLong does the
	 * same.
	 */
	protected boolean putInt(String key, int value){
		return getPrefs().edit().putInt(key, value).commit();
	}
	
	protected boolean putLong(String key, long value){
		return getPrefs().edit().putLong(key, value).commit();
	}
}
