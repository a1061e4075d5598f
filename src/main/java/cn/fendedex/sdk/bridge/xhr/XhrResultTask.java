/*
 * Wraps a GET or POST request callable as a FutureTask and, when it finishes, delivers the result
 * to the page and releases the request. done runs once the callable completes, fails or is
 * cancelled. A non-null XhrResponse is serialized with the request id, readyState, status,
 * statusText and responseText and passed to XhrRequest.notifyWebView.
 */
package cn.fendedex.sdk.bridge.xhr;

import android.webkit.WebView;

import java.util.concurrent.Callable;
import java.util.concurrent.FutureTask;

import org.json.JSONObject;

/**
 * 请求结果任务
 *
 */
final class XhrResultTask extends FutureTask<XhrResponse> {
    final XhrRequest request;
    private final WebView webView;

    XhrResultTask(XhrRequest request, Callable callable, WebView webView) {
        super(callable);
        this.request = request;
        this.webView = webView;
    }

    @Override
    protected final void done() {
        try {
            XhrResponse xhrResponse = get();
            // The request callables return null only on their error paths, which have already
            // reported through onError, so nothing more is sent.
            if (xhrResponse == null) {
                return;
            }
            JSONObject jsonResult = new JSONObject();
            jsonResult.put("id", request.id);
            jsonResult.put("readyState", xhrResponse.readyState);
            jsonResult.put("status", xhrResponse.status);
            jsonResult.put("statusText", xhrResponse.statusText);
            jsonResult.put("responseText", xhrResponse.responseText);
            XhrRequest.notifyWebView(webView, jsonResult.toString());
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // Cleanup runs on every outcome, so a finished, failed or cancelled request is removed
            // from both dispatcher maps, and a later open of the same URL creates a fresh request.
            request.onComplete();
            XMLHttpRequestDispatcher.freeXMLHttpRequestObject(request.id);
            XMLHttpRequestDispatcher.removeRequestCache(request.cacheKey);
        }
    }
}
