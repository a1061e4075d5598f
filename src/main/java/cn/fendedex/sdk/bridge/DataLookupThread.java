package cn.fendedex.sdk.bridge;

import android.webkit.WebView;

import org.json.JSONObject;

import cn.fendedex.sdk.bootstrap.LoginManager;
import cn.fendedex.sdk.http.SdkResponse;

/**
 * data lookup thread
 */
final class DataLookupThread extends Thread {
	private final WebView	 webView;
	private final String	 callbackId;
	private final String	 apiName;
	private final String	 apiParam;
	
	DataLookupThread(String apiName,String apiParam,WebView webView,String callbackId) {
        this.apiName = apiName;
        this.apiParam = apiParam;
        this.webView = webView;
        this.callbackId = callbackId;
    }
	
	@Override
    public final void run() {
		SdkResponse response = LoginManager.fetchConfig(apiName,apiParam);
		FendedexClientJSBridge.lastRegisterTime =  System.currentTimeMillis();
		JSONObject result = FendedexClientJSBridge.toResultJson(response);
        JsBridgeDispatcher.sendJsonCallback(this.webView, this.callbackId, result);
    }
}
