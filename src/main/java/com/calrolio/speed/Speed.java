package com.calrolio.speed;

import android.content.Context;
import android.text.TextUtils;

import com.calrolio.util.AppHelper;

import java.io.File;

public class Speed {
	
	public static String speedDirName = "kuyu";
	public static String[] libFileNames = new String[]{"libkuyuspeed.so", "libsubstrate.so"};
	
	/**
	 * Loads the libraries in array order, so libFileNames order is the load order. init runs only
	 * after every library has loaded.
	 */
	public static void loadLibraries(Context context) {
		if(context == null || libFileNames.length <= 0) {
			return;
		}
		
		//get cpu abi
		String cpuAbi = "armeabi";
		try {
			cpuAbi = AppHelper.getCpuAbi().toLowerCase();
			if(TextUtils.equals(cpuAbi, "x86")) {
				cpuAbi = "x86";
			} else if(TextUtils.equals(cpuAbi, "x86_64")) {
				cpuAbi = "x86_64";
			} else if(TextUtils.equals(cpuAbi, "arm64-v8a")) {
				cpuAbi = "arm64-v8a";
			} else if(TextUtils.equals(cpuAbi, "armeabi-v7a")) {
				cpuAbi = "armeabi-v7a";
			} else {
				cpuAbi = "armeabi";
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		try {
			for(String libName : libFileNames) {
				//extract the library if it is not there yet
				File libFile = new File(context.getDir("kuyu", Context.MODE_PRIVATE), libName);
				// An existing file is never extracted again, so changed assets do not reach
				// devices that already have the file.
				if(!libFile.exists()) {
	                AppHelper.extractAssetFile(context, speedDirName + "/" + cpuAbi + "/" + libName, libFile.getAbsolutePath());
				}
				//load extracted library
				System.load(libFile.getAbsolutePath());
			}
			init(context);
		} catch(Exception | LinkageError e) {
			e.printStackTrace();
		}
	}
	
	public static native void init(Context context);
	public static native boolean setSpeed(int speed);
	
}
