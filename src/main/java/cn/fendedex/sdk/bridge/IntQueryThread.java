package cn.fendedex.sdk.bridge;

import android.webkit.WebView;

import org.json.JSONObject;

import cn.fendedex.sdk.bootstrap.RequestFactory;
import cn.fendedex.sdk.http.SdkResponse;

final class IntQueryThread extends Thread {
	private final WebView	 webView;
	private final String	 callbackId;
	private final int	 	 paramId;
	
	IntQueryThread(int paramId,WebView webView,String callbackId) {
        this.paramId = paramId;
        this.webView = webView;
        this.callbackId = callbackId;
    }
	
	@Override
    public final void run() {
		SdkResponse result = RequestFactory.queryOrder(paramId);
		JSONObject jsonObj = FendedexClientJSBridge.toResultJson(result);
        JsBridgeDispatcher.sendJsonCallback(this.webView, this.callbackId, jsonObj);
    }
}
