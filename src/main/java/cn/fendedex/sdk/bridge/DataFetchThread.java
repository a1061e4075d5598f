package cn.fendedex.sdk.bridge;

import android.webkit.WebView;

import org.json.JSONObject;

import cn.fendedex.sdk.bootstrap.LoginManager;
import cn.fendedex.sdk.http.SdkResponse;

/**
 * data fetch thread
 */
final class DataFetchThread extends Thread {
	private final WebView	 webView;
	private final String	 callbackId;
	private final String	 apiName;
	private final String	 apiParam;
	
	DataFetchThread(String apiName,String apiParam,WebView webView,String callbackId) {
        this.apiName = apiName;
        this.apiParam = apiParam;
        this.webView = webView;
        this.callbackId = callbackId;
    }
	
	@Override
    public final void run() {
		SdkResponse response = LoginManager.login(apiName, apiParam);
		JSONObject result = FendedexClientJSBridge.toResultJson(response);
        JsBridgeDispatcher.sendJsonCallback(this.webView, this.callbackId, result);
    }

}
