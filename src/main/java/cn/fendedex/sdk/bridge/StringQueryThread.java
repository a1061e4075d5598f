/*
 * Fetches the server redirect for a server URL id on its own thread and sends the converted
 * response back to the page through a JSON callback with the given id.
 */
package cn.fendedex.sdk.bridge;

import android.webkit.WebView;

import org.json.JSONObject;

import cn.fendedex.sdk.bootstrap.ServerRedirectLoader;
import cn.fendedex.sdk.http.SdkResponse;

final class StringQueryThread extends Thread {
	private final WebView	 webView;
	private final String	 callbackId;
	private final String	 serverUrlId;
	
	StringQueryThread(String serverUrlId,WebView webView,String callbackId) {
        this.serverUrlId = serverUrlId;
        this.webView = webView;
        this.callbackId = callbackId;
    }
	
	@Override
    public final void run() {
		SdkResponse result = ServerRedirectLoader.getServerRedirect(serverUrlId);
		JSONObject json = FendedexClientJSBridge.toResultJson(result);
        JsBridgeDispatcher.sendJsonCallback(this.webView, this.callbackId, json);
    }
}
