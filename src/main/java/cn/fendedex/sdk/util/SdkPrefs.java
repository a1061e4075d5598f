/*
 * Static accessors over one SharedPreferences file holding server addresses, page URLs, the stored
 * si value, screen orientation and logging settings. Every method opens the file lazily through
 * ensurePrefs, which needs SdkHelper.getContext(). SdkHelper must therefore hold a context before
 * the first call, or prefs is still null when dereferenced. Setters write with commit() and return
 * its success flag; most are synchronized on the class, while getters are not.
 */
package cn.fendedex.sdk.util;

import android.content.Context;
import android.content.SharedPreferences;

import cn.fendedex.sdk.SDKOrientation;
import cn.fendedex.sdk.config.SdkHelper;
import cn.fendedex.sdk.log.LogLevel;

public class SdkPrefs {
	public final static String TAG = SdkPrefs.class.getSimpleName();

	/**
	 * Both defaults are enum ordinals, so reordering LogLevel or SDKOrientation changes what
	 * already-saved values mean.
	 */
	private static final int	defaultLogLevel			= LogLevel.INFO.ordinal();
	private static final int	defaultOrientation	= SDKOrientation.PORTRAIT.ordinal(); // 默认为竖屏

	/**
	 * Shared by all callers and null until ensurePrefs finds a context.
	 */
	private static SharedPreferences	prefs							= null;

	private static void ensurePrefs() {
		// When SdkHelper has no context, prefs is left null without any error.
		if (prefs == null && SdkHelper.getContext() != null) {
			prefs = SdkHelper.getContext().getSharedPreferences("cn.fendedex.sdk.prefs",
					Context.MODE_APPEND);
		}
	}

	public static String getSi() {
		if (prefs == null) {
			ensurePrefs();
		}
		// Missing string settings read as "", never null.
		return prefs.getString("cn.fendedex.sdk.prefs.si", "");
	}

	/**
	 * synchronized serializes writers on the class; the result is false when commit could not
	 * write the file.
	 */
	public static synchronized boolean setSi(String si) {
		if (prefs == null) {
			ensurePrefs();
		}
		SharedPreferences.Editor editor = prefs.edit();
		editor.putString("cn.fendedex.sdk.prefs.si", si);
		return editor.commit();
	}

	/**
	 * True only when the stored si is not blank per StringUtils.isBlank, so an unset key gives
	 * false.
	 */
	public static boolean hasSi() {
		if (!StringUtils.isBlank(getSi())) {
			return true;
		}
		else {
			return false;
		}
	}

	public static SDKOrientation getOrientation() {
		if (prefs == null) {
			ensurePrefs();
		}
		// Only the PORTRAIT ordinal maps to PORTRAIT; any other stored int, including unknown
		// ones, reads as LANDSCAPE.
		if (prefs.getInt("cn.fendedex.sdk.prefs.orientation", defaultOrientation) == SDKOrientation.PORTRAIT
				.ordinal())
			return SDKOrientation.PORTRAIT;
		return SDKOrientation.LANDSCAPE;
	}

	public static boolean setOrientation(SDKOrientation orientation) {
		if (prefs == null) {
			ensurePrefs();
		}
		SharedPreferences.Editor editor = prefs.edit();
		// Stores the ordinal that getOrientation compares against; a null orientation throws at
		// ordinal().
		editor.putInt("cn.fendedex.sdk.prefs.orientation", orientation.ordinal());
		return editor.commit();
	}

	public static String getUserServer() {
		if (prefs == null) {
			ensurePrefs();
		}
		return prefs.getString("cn.fendedex.sdk.prefs.user.server", "");
	}

	public static synchronized boolean setUserServer(String server) {
		if (prefs == null) {
			ensurePrefs();
		}
		SharedPreferences.Editor editor = prefs.edit();
		editor.putString("cn.fendedex.sdk.prefs.user.server", server);
		return editor.commit();
	}

	public static String getPayServer() {
		if (prefs == null) {
			ensurePrefs();
		}
		return prefs.getString("cn.fendedex.sdk.prefs.pay.server", "");
	}

	public static synchronized boolean setPayServer(String server) {
		if (prefs == null) {
			ensurePrefs();
		}
		SharedPreferences.Editor editor = prefs.edit();
		editor.putString("cn.fendedex.sdk.prefs.pay.server", server);
		return editor.commit();
	}

	public static String getUpdateServer() {
		if (prefs == null) {
			ensurePrefs();
		}
		return prefs.getString("cn.fendedex.sdk.prefs.update.server", "");
	}

	public static synchronized boolean setUpdateServer(String server) {
		if (prefs == null) {
			ensurePrefs();
		}
		SharedPreferences.Editor editor = prefs.edit();
		editor.putString("cn.fendedex.sdk.prefs.update.server", server);
		return editor.commit();
	}

	public static String getLogServer() {
		if (prefs == null) {
			ensurePrefs();
		}
		return prefs.getString("cn.fendedex.sdk.prefs.log.server", "");
	}

	public static synchronized boolean setLogServer(String server) {
		if (prefs == null) {
			ensurePrefs();
		}
		SharedPreferences.Editor editor = prefs.edit();
		editor.putString("cn.fendedex.sdk.prefs.log.server", server);
		return editor.commit();
	}

	public static String getForgetPwdUrl() {
		if (prefs == null) {
			ensurePrefs();
		}
		return prefs.getString("cn.fendedex.sdk.prefs.forgetpwd.url", "");
	}

	public static synchronized boolean setForgetPwdUrl(String url) {
		if (prefs == null) {
			ensurePrefs();
		}
		SharedPreferences.Editor editor = prefs.edit();
		editor.putString("cn.fendedex.sdk.prefs.forgetpwd.url", url);
		return editor.commit();
	}

	public static String getUpdatePwdUrl() {
		if (prefs == null) {
			ensurePrefs();
		}
		return prefs.getString("cn.fendedex.sdk.prefs.updatepwd.url", "");
	}

	public static String getBindMobileUrl() {
		if (prefs == null) {
			ensurePrefs();
		}
		return prefs.getString("cn.fendedex.sdk.prefs.bindmobile.url", "");
	}

	public static synchronized boolean setUpdatePwdUrl(String url) {
		if (prefs == null) {
			ensurePrefs();
		}
		SharedPreferences.Editor editor = prefs.edit();
		editor.putString("cn.fendedex.sdk.prefs.updatepwd.url", url);
		return editor.commit();
	}

	public static synchronized boolean setBindMobileUrl(String url) {
		if (prefs == null) {
			ensurePrefs();
		}
		SharedPreferences.Editor editor = prefs.edit();
		editor.putString("cn.fendedex.sdk.prefs.bindmobile.url", url);
		return editor.commit();
	}

	public static int getLogSize() {
		if (prefs == null) {
			ensurePrefs();
		}
		// Defaults to 100 when never set.
		return prefs.getInt("cn.fendedex.sdk.prefs.log.size", 100);
	}

	public static synchronized boolean setLogSize(int size) {
		if (prefs == null) {
			ensurePrefs();
		}
		SharedPreferences.Editor editor = prefs.edit();
		// Zero or negative sizes are stored as 100, the same as the read default.
		if (size <= 0)
			size = 100;
		editor.putInt("cn.fendedex.sdk.prefs.log.size", size);
		return editor.commit();
	}

	public static synchronized boolean setLogLevel(int level) {
		if (prefs == null) {
			ensurePrefs();
		}
		SharedPreferences.Editor editor = prefs.edit();
		// Negative levels are stored as the INFO ordinal; there is no upper bound check, so an
		// ordinal past the last LogLevel is kept unchanged.
		if (level < 0)
			level = defaultLogLevel;
		editor.putInt("cn.fendedex.sdk.prefs.log.level", level);
		return editor.commit();
	}

	public static boolean isLogUpload() {
		if (prefs == null) {
			ensurePrefs();
		}
		// Log upload defaults to on.
		return prefs.getBoolean("cn.fendedex.sdk.prefs.log.upload", true);
	}

	public static synchronized boolean setLogUpload(boolean upload) {
		if (prefs == null) {
			ensurePrefs();
		}
		SharedPreferences.Editor editor = prefs.edit();
		editor.putBoolean("cn.fendedex.sdk.prefs.log.upload", upload);
		return editor.commit();
	}

	public static int getResourceVersion() {
		if (prefs == null) {
			ensurePrefs();
		}
		// Unset reads as 10, the same floor that setResourceVersion enforces.
		return prefs.getInt("cn.fendedex.sdk.prefs.resource.version", 10);
	}

	public static synchronized boolean setResourceVersion(int version) {
		if (prefs == null) {
			ensurePrefs();
		}
		// Values below 10 are raised, e.g. 3 is stored as 10.
		if (version < 10)
			version = 10;
		SharedPreferences.Editor editor = prefs.edit();
		editor.putInt("cn.fendedex.sdk.prefs.resource.version", version);
		return editor.commit();
	}

	public static String getAppDownloadUrl() {
		if (prefs == null) {
			ensurePrefs();
		}
		return prefs.getString("cn.fendedex.sdk.prefs.app.download.url", "");
	}

	public static synchronized boolean setAppDownloadUrl(String url) {
		if (prefs == null) {
			ensurePrefs();
		}
		SharedPreferences.Editor editor = prefs.edit();
		editor.putString("cn.fendedex.sdk.prefs.app.download.url", url);
		return editor.commit();
	}

}
