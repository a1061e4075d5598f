/*
 * Sends an already built JSON result to the page's callback from a separate thread; the script
 * itself still runs wherever sendJsonCallback posts it.
 */
package cn.fendedex.sdk.bridge;

import android.webkit.WebView;

import org.json.JSONObject;

final class JsCallbackThread extends Thread {
    private final WebView webView;
    private final String  callbackId;
    private final JSONObject   result;
    
    JsCallbackThread(WebView webView, String callbackId, JSONObject result) {
        this.webView = webView;
        this.callbackId = callbackId;
        this.result = result;
    }

    public final void run() {
        JsBridgeDispatcher.sendJsonCallback(this.webView, this.callbackId, this.result);
    }
}
