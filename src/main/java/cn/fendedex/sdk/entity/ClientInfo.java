/*
 * Builds the client description sent with SDK requests: session id, SDK version, OS, origin tag,
 * channel text and an optional device summary, rendered as a JSON object by toJson. The channel
 * text and the device summary live in static fields, so the asset read and the device queries are
 * normally done once per process and shared by every instance. The ex field is set only when
 * collectDeviceInfo is called; otherwise toJson leaves it out.
 */
package cn.fendedex.sdk.entity;

import android.content.Context;
import android.os.Build;

import cn.fendedex.sdk.FendedexSDK;
import cn.fendedex.sdk.config.SdkHelper;
import cn.fendedex.sdk.util.DeviceInfo;
import cn.fendedex.sdk.util.SdkPrefs;

import org.json.JSONException;
import org.json.JSONObject;

public final class ClientInfo implements IJson {

	/**
	 * Shared pipe-separated device summary; stays null until collectDeviceInfo first builds it,
	 * and is then reused by every instance.
	 */
	private static String sCachedDeviceInfo = null;
	/**
	 * Channel text read from the assets; if the read yields null, the next constructor tries the
	 * read again.
	 */
	private static String sCachedChannel = null;

	private String si; // 会话id sessionid
	private String ve; // version
	private String os; // 操作系统
	private String fr; // from
	private String ch; // 渠道
	private String ex;

	/**
	 * True only for a non-null session id of length at least one.
	 */
	public boolean hasSessionId() {
		if (si != null && si.length() > 0) {
			return true;
		}
		return false;
	}

	public ClientInfo() {
		// The session id is read from stored prefs when the object is built, so a later change to
		// the stored value is not seen by this instance.
		si = SdkPrefs.getSi();
		ve = FendedexSDK.SDK_VERSION;
		os = FendedexSDK.SDK_OS;
		fr = "FendedexSDK";


		if(sCachedChannel == null) {
			sCachedChannel = SdkHelper.readAsset("sdk_channel_config.ini");
		}
		this.ch = sCachedChannel;

	}

	public void collectDeviceInfo() {

		// Built on the first call only; later calls on any instance reuse the same string, even if
		// the network type has changed since.
		if (sCachedDeviceInfo == null) {
			// 从系统获取设备信息
			Context context = SdkHelper.getContext();
			DeviceInfo deviceInfo = new DeviceInfo(context);
			String imei = deviceInfo.getDeviceId();
			String imsi = deviceInfo.getSubscriberId();
			String mob = deviceInfo.getPhoneNumber();
			String mod = Build.MODEL;
			String net = deviceInfo.getNetworkType();
			int resX = deviceInfo.getScreenWidth();
			int resY = deviceInfo.getScreenHeight();
			String mac = deviceInfo.getMacAddress();
			double density = deviceInfo.getScreenDensity();
			
			StringBuilder builder = new StringBuilder();
			// Yields key:value pairs joined by '|', such as "imei:…|imsi:…|…|density:2.0"; a null
			// getter result is appended as the text "null".
			builder.append("imei:").append(imei).append("|")
					.append("imsi:").append(imsi).append("|")
					.append("model:").append(mod).append("|")
					.append("net:").append(net).append("|")
					.append("mobi:").append(mob).append("|")
					.append("resX:").append(resX).append("|")
					.append("resY:").append(resY).append("|")
					.append("mac:").append(mac).append("|")
					.append("density:").append(density);
			sCachedDeviceInfo = builder.toString();
		}
		ex = sCachedDeviceInfo;
	}
	
	@Override
	public final JSONObject toJson() {
		JSONObject clientObj = new JSONObject();
		try {
			// Null fields are left out entirely rather than sent as empty strings, unlike the
			// request parameter classes.
			if (si != null) {
				clientObj.put("si", si);
			}
			if (ve != null) {
				clientObj.put("ve", ve);
			}
			if (os != null) {
				clientObj.put("os", os);
			}
			if (fr != null) {
				clientObj.put("fr", fr);
			}
			if (ch != null) {
				clientObj.put("ch", ch);
			}
			if (ex != null) {
				clientObj.put("ex", ex);
			}

		} catch (JSONException e) {
			e.printStackTrace();
		}
		return clientObj;
	}
	@Override
	public final String toString() {
		JSONObject json = toJson();
		return json.toString();
	}
}
