/*
 * Holds four system services fetched once in the constructor and reads device identifiers, the
 * active network type and default-display metrics from them on every call. Only the service
 * handles are kept, so each getter reflects the current state. The telephony getters return
 * whatever TelephonyManager returns for the caller's granted permissions.
 */
package cn.fendedex.sdk.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;
import android.view.WindowManager;

public final class DeviceInfo {
	private ConnectivityManager connectivityManager;
	private TelephonyManager telephonyManager;
	private WifiManager wifiManager;
	private WindowManager windowManager;
	
	public DeviceInfo(Context context) {
		connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
		wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
		windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
	}
	
	public String getDeviceId(){
		return telephonyManager.getDeviceId();
	}
	
	public String getSubscriberId(){
		return telephonyManager.getSubscriberId();
	}
	
	/**
	 * Starts from "" so a null WifiInfo yields an empty string; a null from getMacAddress itself
	 * is passed through.
	 */
	public String getMacAddress(){
		String macAddress = "";
		WifiInfo wifiInfo = wifiManager.getConnectionInfo();
		if(wifiInfo!=null){
			macAddress = wifiInfo.getMacAddress();
		}
		return macAddress;
	}
	
	public String getPhoneNumber(){
		return telephonyManager.getLine1Number();
	}
	
	public String getNetworkType(){
		// With no active network the literal "UNKNOWN" is returned; otherwise the platform type
		// name, such as "WIFI" or "MOBILE".
		String networkTypeName = "UNKNOWN";
		NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
		if(networkInfo != null){
			networkTypeName = networkInfo.getTypeName();
		}
		return networkTypeName;
	}
	
	public int getScreenHeight(){
		// Each screen getter fills a fresh DisplayMetrics from the default display, so width and
		// height follow the current rotation.
		DisplayMetrics displayMetrics = new DisplayMetrics();
		windowManager.getDefaultDisplay().getMetrics(displayMetrics);
		return displayMetrics.heightPixels;
	}
	
	public int getScreenWidth(){
		DisplayMetrics displayMetrics = new DisplayMetrics();
		windowManager.getDefaultDisplay().getMetrics(displayMetrics);
		return displayMetrics.widthPixels;
	}
	
	public float getScreenDensity(){
		DisplayMetrics displayMetrics = new DisplayMetrics();
		windowManager.getDefaultDisplay().getMetrics(displayMetrics);
		return displayMetrics.density;
	}
}
