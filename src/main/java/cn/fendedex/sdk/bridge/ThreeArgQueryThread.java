/*
 * Changes an account's password from old to new on its own thread and returns the converted
 * response to the page in a JSON callback under the caller's id.
 */
package cn.fendedex.sdk.bridge;

import android.webkit.WebView;

import org.json.JSONObject;

import cn.fendedex.sdk.bootstrap.LoginManager;
import cn.fendedex.sdk.http.SdkResponse;

final class ThreeArgQueryThread extends Thread {
	private final WebView	 webView;
	private final String	 callbackId;
	private final String	 account;
	private final String	 oldPassword;
	private final String	 newPassword;
	
	ThreeArgQueryThread(String account,String oldPassword,String newPassword,WebView webView,String callbackId) {
        this.account = account;
        this.oldPassword = oldPassword;
        this.newPassword = newPassword;
        this.webView = webView;
        this.callbackId = callbackId;
    }
	
	@Override
    public final void run() {
		// No result is checked here; whatever response the call returns is converted and sent.
		SdkResponse response = LoginManager.updatePassword(account, oldPassword, newPassword);
		JSONObject json = FendedexClientJSBridge.toResultJson(response);
        JsBridgeDispatcher.sendJsonCallback(this.webView, this.callbackId, json);
    }
}
