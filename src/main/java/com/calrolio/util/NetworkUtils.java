/*
 * Classifies the active connection as a short label that callers compare as strings: "unknown"
 * with no active network, "wifi" for a Wi-Fi connection, and otherwise a mobile generation read
 * from TelephonyManager.
 */
package com.calrolio.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.TelephonyManager;

public class NetworkUtils {
	public static String getNetworkType(Context context) {
		String netType = "unknown";
        ConnectivityManager connectivityManager = (ConnectivityManager) context
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
        if (networkInfo == null) {
            return netType;
        }
        // Any active network other than TYPE_WIFI, mobile or not, goes to the telephony check
        // below.
        int nType = networkInfo.getType();
        if (nType == ConnectivityManager.TYPE_WIFI) {
            netType = "wifi";
        } else {
        	TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        	int dataNetworkType = telephonyManager.getNetworkType();
            switch(dataNetworkType) {
            //2G
               case TelephonyManager.NETWORK_TYPE_CDMA:
                case TelephonyManager.NETWORK_TYPE_1xRTT:
                case TelephonyManager.NETWORK_TYPE_IDEN:
                case TelephonyManager.NETWORK_TYPE_EDGE:
                case TelephonyManager.NETWORK_TYPE_GPRS:              
                    netType = "2G";
                    break;
                //4G
                case TelephonyManager.NETWORK_TYPE_LTE:
                    netType = "4G";
                    break;
             //3G，其余类型均按3G处理
                default:
                	// Every type not listed, including the HSPA variants and NETWORK_TYPE_UNKNOWN,
                	// ends here as "3G".
                	netType = "3G";
                    break;
            }
        }
        return netType;
	}
	
	public static boolean isWifi(Context context){
		// Of the labels getNetworkType can return, only "wifi" is a suffix of "wifi", so this is
		// true just for a Wi-Fi connection.
		return "wifi".endsWith(getNetworkType(context));
	}
}
