/*
 * Performs the first page load: it creates the web UI when no WebView exists yet, records the URL
 * in urlHistory and then asks the WebView to load it.
 */
package cn.fendedex.sdk.bridge;

import cn.fendedex.sdk.log.Logger;

/**
 * 初始化webView加载Url线程
 *
 */
final class InitLoadUrlRunnable implements Runnable {
    final WebBridge owner;
    private final WebBridge bridge;
    private final String url;

    InitLoadUrlRunnable(WebBridge owner, WebBridge bridge, String url) {
        this.owner = owner;
        this.bridge = bridge;
        this.url = url;
    }

    @Override
    public final void run() {
        if (bridge.webView == null) {
            bridge.initWebUI();
        }
        Logger.debug("WebBridge", "initWebUI", "finished");

        // The URL is pushed before loading, so it is in history even if loadUrl fails; any
        // exception, including a null webView left by initWebUI, is printed and swallowed.
        bridge.urlHistory.push(url);

        try {
            bridge.webView.loadUrl(url);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
