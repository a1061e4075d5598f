/*
 * Runs a login for an account and password on its own thread and hands the converted response to
 * the page as a JSON callback under the given id.
 */
package cn.fendedex.sdk.bridge;

import android.webkit.WebView;

import org.json.JSONObject;

import cn.fendedex.sdk.bootstrap.LoginManager;
import cn.fendedex.sdk.http.SdkResponse;

/**
 * Logs in for the page (user.login) and calls it back with the result
 */
final class DataFetchThread extends Thread {
	private final WebView	 webView;
	private final String	 callbackId;
	private final String	 account;
	private final String	 password;
	
	DataFetchThread(String account,String password,WebView webView,String callbackId) {
        this.account = account;
        this.password = password;
        this.webView = webView;
        this.callbackId = callbackId;
    }
	
	@Override
    public final void run() {
		SdkResponse response = LoginManager.login(account, password);
		JSONObject result = FendedexClientJSBridge.toResultJson(response);
        // sendJsonCallback only posts the script, so this thread ends without waiting for the page
        // to run it.
        JsBridgeDispatcher.sendJsonCallback(this.webView, this.callbackId, result);
    }

}
