/*
 * Two static checks: whether the active network is in the CONNECTED state, and whether an APN
 * string names a WAP access point.
 */
package cn.fendedex.sdk.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.NetworkInfo.State;

public final class NetworkUtil {
   /**
    * 判断网络是否是可用的
    */
	public static boolean isConnected(Context context){
		ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
		if(networkInfo!=null 
				&& networkInfo.getState() == State.CONNECTED){
			return true;
		}
		return false;
	}
	
	/**
	 * 判断是否是wap网络
	 */
	public static boolean isWap(String apn){
		// Case-sensitive substring test, so "cmwap" matches but "CMWAP" does not; null gives
		// false.
		if(apn!=null && apn.contains("wap")){
			return true;
		}
		return false;
	}
}
