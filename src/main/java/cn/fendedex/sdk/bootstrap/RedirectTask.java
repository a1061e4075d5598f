/*
 * Wraps one server-URL lookup as a Callable so it can run on an executor: call pairs the current
 * GlobalState sid with the given id and returns SdkApi's response.
 */
package cn.fendedex.sdk.bootstrap;

import cn.fendedex.sdk.config.GlobalState;
import cn.fendedex.sdk.entity.request.ServerUrlParams;
import cn.fendedex.sdk.http.SdkApi;
import cn.fendedex.sdk.http.SdkResponse;

import java.util.concurrent.Callable;

final class RedirectTask implements Callable<SdkResponse>{

	private final String serverUrlId;
	
	RedirectTask(String serverUrlId){
		this.serverUrlId = serverUrlId;
	}
	
	@Override
	public final SdkResponse call() {
		
		ServerUrlParams params = new ServerUrlParams(GlobalState.sid, serverUrlId);
		SdkApi api = new SdkApi();
		return api.serverUrl(params);
	}
	
}
