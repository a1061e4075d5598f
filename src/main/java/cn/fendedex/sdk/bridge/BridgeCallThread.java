package cn.fendedex.sdk.bridge;

import android.webkit.WebView;

import cn.fendedex.sdk.bootstrap.RequestFactory;

import org.json.JSONObject;

/**
 * 调用线程类
 *
 */
final class BridgeCallThread extends Thread {
    private final WebView webView;
    private final int mode;
    private final int id;
    private final int extra;
    private final String callback;

    BridgeCallThread(int mode, int id, int extra, WebView webView, String callback) {
        this.mode = mode;
        this.id = id;
        this.extra = extra;
        this.webView = webView;
        this.callback = callback;

    }

    @Override
    public final void run() {
        JSONObject json = FendedexClientJSBridge.toResultJson(RequestFactory.queryOrder(mode, id, extra));
        JsBridgeDispatcher.sendJsonCallback(webView, callback, json);
    }
}
