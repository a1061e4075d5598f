/*
 * Waits on a background thread for the bridge's timeout, then reports ERROR_TIMEOUT through the
 * bridge's web view client if no page finished or failed meanwhile.
 */
package cn.fendedex.sdk.bridge;

import android.webkit.WebView;
import android.webkit.WebViewClient;

import cn.fendedex.sdk.log.Logger;

final class PageTimeoutRunnable implements Runnable {
	private final WebBridge bridge;
    private final int pageCountAtStart;
    private final WebView view;
    private final String url;

    final BridgeWebViewClient owner;

    PageTimeoutRunnable(BridgeWebViewClient owner,WebBridge bridge,int pageCountAtStart,WebView view, String url) {
        this.owner = owner;
        this.bridge = bridge;
        this.pageCountAtStart = pageCountAtStart;
        this.view = view;
        this.url = url;
    }

    public final void run() {
        try {
            synchronized(this) {
                this.wait(bridge.timeoutMillis);
            }
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        // Suppose the watcher started with a count of 3. If the count is still 3 after the wait
        // (40 seconds by default), neither onPageFinished nor onReceivedError ran and an error is
        // raised; a count of 4 means the load ended and nothing happens.
        if(bridge.pageLoadCount == pageCountAtStart) {
        	Logger.warn("BridgeWebViewClient", "onPageStarted", "WebBridge: HTTP_TIMEOUT ERROR! - calling webViewClient");
            bridge.webViewClient.onReceivedError(view, WebViewClient.ERROR_TIMEOUT, "网络没有响应，请稍后再试.", url);
        }
    }
}
