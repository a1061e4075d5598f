/*
 * Loads a URL into the bridge's WebView and creates the web UI first when needed; unlike the
 * initial load, it does not add the URL to urlHistory.
 */
package cn.fendedex.sdk.bridge;

/**
 * 加载Url任务
 *
 */
final class LoadUrlRunnable implements Runnable {
    final WebBridge owner;
    private final WebBridge bridge;
    private final String url;

    LoadUrlRunnable(WebBridge owner, WebBridge bridge, String url) {
        this.owner = owner;
        this.bridge = bridge;
        this.url = url;
    }

    @Override
    public final void run() {
        if (bridge.webView == null) {
            bridge.initWebUI();
        }
        // This is checked again because initWebUI may leave webView null, and then the load is
        // skipped without notice.
        if (bridge.webView != null) {
            bridge.webView.loadUrl(url);
        }
    }
}
