/*
 * Carries one page XMLHttpRequest through Java. open builds an HttpPost for method POST and an
 * HttpGet for anything else, adding user agent, referer and cookie when given, and
 * setRequestHeader adds further headers. send then hands a GET or POST callable to XhrResultTask
 * on a new thread. State changes reach the page as JSON with id, readyState, status and
 * statusText, passed to JSBridge.onXMLHttpRequest through JsBridgeDispatcher.invokeJs. open must
 * come before setRequestHeader, send, abort and onComplete, all of which use httpRequest.
 */
package cn.fendedex.sdk.bridge.xhr;

import android.util.Log;
import android.webkit.WebView;

import cn.fendedex.sdk.bridge.JsBridgeDispatcher;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.concurrent.Callable;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.StatusLine;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpRequestBase;
import org.apache.http.util.EntityUtils;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 页面的一个 XMLHttpRequest，由 Java 发出请求，结果回调给页面
 */
final class XhrRequest {
    /**
     * 页面接收请求状态的 JS 函数
     */
    private static final String JS_CALLBACK = "JSBridge.onXMLHttpRequest";

    /**
     * The id the page knows this request by; it goes into every notified state and can be changed
     * after creation through setId.
     */
    int id;
    final String cacheKey;
    /**
     * Null until open is called.
     */
    HttpRequestBase httpRequest;
    /**
     * Charset for decoding response bodies; it stays UTF-8 unless overrideMimeType finds a
     * charset= parameter.
     */
    private String charset = "UTF-8";

    XhrRequest(int id, String cacheKey) {
        this.id = id;
        this.cacheKey = cacheKey;
    }

    int getId() {
        return id;
    }

    void setId(int id) {
        this.id = id;
    }

    void open(WebView view, String method, String url, String userAgent, String referer, String cookie) {
        httpRequest = "POST".equals(method) ? new HttpPost(url) : new HttpGet(url);
        if (userAgent != null) httpRequest.setHeader("User-Agent", userAgent);
        if (referer != null) httpRequest.setHeader("Referer", referer);
        if (cookie != null) httpRequest.setHeader("Cookie", cookie);
    }

    void setRequestHeader(String name, String value) {
        httpRequest.setHeader(name, value);
    }

    /**
     * 例如 "text/plain; charset=GBK" 使响应按 GBK 解码
     */
    void overrideMimeType(String mimeType) {
        // The search runs on a lowercased copy, but the value is cut from the original string. For
        // example, "text/plain; Charset=GBK" finds index 12, and the substring 8 characters later,
        // trimmed, is "GBK". A type without charset= leaves the charset unchanged.
        int idx = mimeType.toLowerCase().indexOf("charset=");
        if (idx >= 0) {
            charset = mimeType.substring(idx + 8).trim();
        }
    }

    void send(WebView view) {
        execute(new GetRequestCallable(this, view), view);
    }

    void send(WebView view, String body) {
        // A body is sent only for a POST; for a GET the body is dropped and the body-less send is
        // used.
        if (httpRequest instanceof HttpPost) {
            execute(new PostRequestCallable(this, body, view), view);
        } else {
            send(view);
        }
    }

    private void execute(Callable callable, WebView view) {
        // Every send starts its own thread; no pool or limit is shared between requests.
        new Thread(new XhrResultTask(this, callable, view)).start();
    }

    void abort() {
        httpRequest.abort();
    }

    /**
     * 收到响应头（readyState 2）
     */
    void onLoad(WebView view, HttpResponse response, StatusLine statusLine) {
        // Headers have arrived: the page gets readyState 2 with the status line's code and reason
        // phrase, for example 200 and OK.
        notifyState(view, 2, statusLine.getStatusCode(), statusLine.getReasonPhrase());
    }

    void onError(WebView view, int status, String message) {
        // Failures go to the page as readyState 4, the finished state, with the caller's status
        // and message.
        notifyState(view, 4, status, message);
    }

    /**
     * A JSONException only prints its stack trace, and the page then gets no notice for that
     * state.
     */
    private void notifyState(WebView view, int readyState, int status, String statusText) {
        try {
            JSONObject json = new JSONObject();
            json.put("id", id);
            json.put("readyState", readyState);
            json.put("status", status);
            json.put("statusText", statusText);
            notifyWebView(view, json.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    String convertStreamToString(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        int len;
        // Reads in 4096-byte chunks until read returns -1; the stream is not closed here.
        while ((len = in.read(buffer)) != -1) {
            out.write(buffer, 0, len);
        }
        // All bytes are decoded at once with charset, so a multi-byte character split across two
        // chunks still decodes whole. An unknown charset name throws UnsupportedEncodingException,
        // which is an IOException.
        return out.toString(charset);
    }

    void onComplete() {
        // Frees the connection httpRequest holds once the request is over.
        httpRequest.releaseConnection();
    }

    static void onGetSuccess() {
        Log.d("XMLHttpRequest", "GET ok");
    }

    /**
     * Reads the entity to its end; an IOException is logged as a warning and not rethrown.
     */
    static void consumeEntity(HttpEntity entity) {
        try {
            EntityUtils.consume(entity);
        } catch (IOException e) {
            Log.w("XMLHttpRequest", "consume entity", e);
        }
    }

    static void notifyWebView(WebView view, String json) {
        JsBridgeDispatcher.invokeJs(view, JS_CALLBACK, json);
    }
}
