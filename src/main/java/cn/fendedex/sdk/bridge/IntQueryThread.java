/*
 * Queries the coupon count for a status code on its own thread and returns the converted response
 * to the page through a JSON callback carrying the caller's id.
 */
package cn.fendedex.sdk.bridge;

import android.webkit.WebView;

import org.json.JSONObject;

import cn.fendedex.sdk.bootstrap.RequestFactory;
import cn.fendedex.sdk.http.SdkResponse;

final class IntQueryThread extends Thread {
	private final WebView	 webView;
	private final String	 callbackId;
	private final int	 	 status;
	
	IntQueryThread(int status,WebView webView,String callbackId) {
        this.status = status;
        this.webView = webView;
        this.callbackId = callbackId;
    }
	
	@Override
    public final void run() {
		SdkResponse result = RequestFactory.queryCouponCount(status);
		JSONObject jsonObj = FendedexClientJSBridge.toResultJson(result);
        JsBridgeDispatcher.sendJsonCallback(this.webView, this.callbackId, jsonObj);
    }
}
