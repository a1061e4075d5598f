package cn.fendedex.sdk.bridge;

import android.webkit.WebView;

import org.json.JSONObject;

import cn.fendedex.sdk.bootstrap.LoginManager;
import cn.fendedex.sdk.http.SdkResponse;

final class ThreeArgQueryThread extends Thread {
	private final WebView	 webView;
	private final String	 callbackId;
	private final String	 firstParam;
	private final String	 secondParam;
	private final String	 thirdParam;
	
	ThreeArgQueryThread(String firstParam,String SecondParam,String ThirdParam,WebView webView,String callbackId) {
        this.firstParam = firstParam;
        this.secondParam = SecondParam;
        this.thirdParam = ThirdParam;
        this.webView = webView;
        this.callbackId = callbackId;
    }
	
	@Override
    public final void run() {
		SdkResponse response = LoginManager.updatePassword(firstParam, secondParam, thirdParam);
		JSONObject jnonObj = FendedexClientJSBridge.toResultJson(response);
        JsBridgeDispatcher.sendJsonCallback(this.webView, this.callbackId, jnonObj);
    }
}
