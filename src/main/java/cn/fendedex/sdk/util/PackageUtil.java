/*
 * Static package helpers: the caller's own package name, an installed check by package name, and
 * launching the assistant app. The launch passes the current login and game state from GlobalState
 * as intent extras. These are the same fields that AppDownloader.savePreparedInfo writes to
 * prepared.json.
 */
package cn.fendedex.sdk.util;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.widget.Toast;

import cn.fendedex.sdk.config.GlobalState;
import cn.fendedex.sdk.entity.vo.GameInfo;
import cn.fendedex.sdk.storage.SdkDatabase;

/**
 * 包信息查询工具类
 */
public final class PackageUtil {
	/**
	 * 获取包名
	 */
	public static String getPackageName(Context context){
		if(context==null){
			return null;
		}
		return context.getPackageName();
	}
	
	
	/**
	 * 判断指定包名的app是否安装
	 */
	public static boolean isAppInstalled(Context context,String packageName){
		if(context==null || packageName==null|| "".equals(packageName.trim())){
			return false;
		}
		PackageManager packageManager = context.getPackageManager();
		try {
			// GET_UNINSTALLED_PACKAGES also finds packages uninstalled with their data kept; only
			// NameNotFoundException counts as not installed.
			packageManager.getApplicationInfo(packageName,PackageManager.GET_UNINSTALLED_PACKAGES);
		} catch (PackageManager.NameNotFoundException e) {
			return false;
		}
		return true;
	}
	
	
	public static void launchAssistant(Context context){
		PackageManager packageManager = context.getPackageManager();
		// The launch intent is resolved from GlobalState.assistantPackage, but its component is
		// then replaced by a fixed package and class, so both must name the same app.
		Intent intent = packageManager.getLaunchIntentForPackage(GlobalState.assistantPackage);
		// A null intent means nothing launchable is installed under that package, and the user
		// sees a short toast instead.
		if(intent==null){
			Toast.makeText(context, "示例助手app尚未安装", Toast.LENGTH_SHORT).show();
		}else{
			intent.setClassName("cn.fendedex.assistant", "cn.fendedex.assistant.activity.RedirectActivity");
			intent.putExtra("FromFendedexSdk", true);
			
			intent.putExtra("uid", GlobalState.userName);
			intent.putExtra("token", GlobalState.sid);
			intent.putExtra("gameId", GlobalState.gameParams.getGameId());
			intent.putExtra("gameName",  GlobalState.gameName);
			intent.putExtra("channelId", GlobalState.channelId);
			intent.putExtra("packageName", getPackageName(GlobalState.context));

			// type is added only when SdkDatabase has a GameInfo for the game.
			GameInfo sdkGameInfoVo = SdkDatabase.getSdkMsg(GlobalState.gameParams.getGameId());
			if (sdkGameInfoVo!=null) {
				intent.putExtra("type", sdkGameInfoVo.getType());
			}
			
			context.startActivity(intent);
		}
	}
}
