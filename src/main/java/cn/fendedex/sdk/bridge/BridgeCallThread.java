/*
 * Runs a coupon-list query on its own thread and sends the result back to a page callback. The
 * status, start number, limit, WebView and callback name are fixed at construction. run converts
 * the query result with FendedexClientJSBridge.toResultJson and hands the JSON to
 * JsBridgeDispatcher.sendJsonCallback.
 */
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
    private final int status;
    private final int startNum;
    private final int limit;
    private final String callback;

    BridgeCallThread(int status, int startNum, int limit, WebView webView, String callback) {
        this.status = status;
        this.startNum = startNum;
        this.limit = limit;
        this.webView = webView;
        this.callback = callback;

    }

    @Override
    public final void run() {
        // The query runs on this thread, so the result reaches the page only through the
        // dispatcher callback and never as a return value.
        JSONObject json = FendedexClientJSBridge.toResultJson(RequestFactory.queryCouponList(status, startNum, limit));
        JsBridgeDispatcher.sendJsonCallback(webView, callback, json);
    }
}
