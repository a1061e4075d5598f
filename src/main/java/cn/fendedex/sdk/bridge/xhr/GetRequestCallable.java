/*
 * Runs a prepared GET for an XhrRequest on a worker thread and turns a 200 response into an
 * XhrResponse. On success it first records the GET success, then lets the request report load
 * state to the WebView, and then reads the body through request.convertStreamToString. Any other
 * status or any exception is reported through request.onError and yields null, which XhrResultTask
 * treats as nothing to deliver.
 */
package cn.fendedex.sdk.bridge.xhr;

import android.util.Log;
import android.webkit.WebView;

import cn.fendedex.sdk.http.HttpClientFactory;
import cn.fendedex.sdk.util.IoUtils;

import java.io.InputStream;
import java.util.concurrent.Callable;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.StatusLine;

/**
 * get请求异步回调类
 *
 */
final class GetRequestCallable implements Callable {
    final XhrRequest request;
    private final WebView webView;

    GetRequestCallable(XhrRequest request, WebView webView) {
        this.request = request;
        this.webView = webView;
    }

    private XhrResponse doRequest() {
        XhrResponse xhrResponse = null;
        InputStream inputStream = null;
        HttpEntity entity = null;
        try {
            // 执行HTTP请求
            HttpResponse response = HttpClientFactory.getClient().execute(request.httpRequest);
            StatusLine statusLine = response.getStatusLine();
            // Only exactly 200 counts as success; any other status code, including other 2xx or
            // 3xx codes, goes to onError.
            if (statusLine.getStatusCode() == 200) {
                XhrRequest.onGetSuccess();
                request.onLoad(webView, response, statusLine);

                entity = response.getEntity();

                // 使用entity转成流
                inputStream = entity.getContent();

                String content = request.convertStreamToString(inputStream);
                xhrResponse = new XhrResponse(statusLine.getStatusCode(), statusLine.getReasonPhrase(), content);
            } else {
                request.onError(webView, statusLine.getStatusCode(), statusLine.getReasonPhrase());
            }
        } catch (Exception e) {
            Log.e("XMLHttpRequest", "", e);
            // Exceptions are reported as status 500 with the exception message, which can be null.
            request.onError(webView, 500, e.getMessage());
        } finally {
            // This runs on every path; the stream and entity are still null unless the 200 branch
            // reached them, so these helpers can receive null.
            IoUtils.closeQuietly(inputStream);
            XhrRequest.consumeEntity(entity);
        }
        return xhrResponse;
    }

    @Override
    public final Object call() {
        return doRequest();
    }
}
