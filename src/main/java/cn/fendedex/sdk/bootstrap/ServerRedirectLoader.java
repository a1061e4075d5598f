/*
 * Runs a RedirectTask on the shared SDK executor and blocks the caller until it finishes, turning
 * the background lookup into a synchronous call.
 */
package cn.fendedex.sdk.bootstrap;

import cn.fendedex.sdk.config.SdkHelper;
import cn.fendedex.sdk.http.SdkResponse;
import cn.fendedex.sdk.log.Logger;

import java.util.concurrent.Future;

public class ServerRedirectLoader {

	private final static String TAG = ServerRedirectLoader.class.getSimpleName();
	
	/**
	 * 获取服务器跳转地址。
	 */
	public static SdkResponse getServerRedirect(String serverUrlId){
		
		RedirectTask task = new RedirectTask(serverUrlId);
		Future<SdkResponse> future = SdkHelper.getExecutor().submit(task);
		SdkResponse result = null;
		
		try {
			// Interruption or any exception from the task is logged and leaves the result null, so
			// callers must handle null.
			result = future.get();
		} catch (Exception e) {
			Logger.errorWithException(TAG, "getServerUrl", "获取服务器跳转地址出现异常", e);
		}
		return result;
	}
}
