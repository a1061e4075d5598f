/*
 * Runs a quick registration for an account and password on its own thread. It records when the
 * call finished and sends the converted response to the page as a JSON callback.
 */
package cn.fendedex.sdk.bridge;

import android.webkit.WebView;

import org.json.JSONObject;

import cn.fendedex.sdk.bootstrap.LoginManager;
import cn.fendedex.sdk.http.SdkResponse;

/**
 * Registers for the page (user.qregister) and calls it back with the result
 */
final class DataLookupThread extends Thread {
	private final WebView	 webView;
	private final String	 callbackId;
	private final String	 account;
	private final String	 password;
	
	DataLookupThread(String account,String password,WebView webView,String callbackId) {
        this.account = account;
        this.password = password;
        this.webView = webView;
        this.callbackId = callbackId;
    }
	
	@Override
    public final void run() {
		SdkResponse response = LoginManager.quickRegister(account,password);
		// The timestamp is taken after the server call returns, whatever its result, and before
		// the page is called back.
		FendedexClientJSBridge.lastRegisterTime =  System.currentTimeMillis();
		JSONObject result = FendedexClientJSBridge.toResultJson(response);
        JsBridgeDispatcher.sendJsonCallback(this.webView, this.callbackId, result);
    }
}
