/*
 * Runs a POST for an XhrRequest on a worker thread with the given body and turns a 200 response
 * into an XhrResponse. The body is attached to the request's httpRequest as a UTF-8
 * form-urlencoded entity. That request must therefore be an HttpPost, or the cast fails and the
 * failure is reported as an error. Unlike the GET path, it does not call XhrRequest.onGetSuccess.
 * Non-200 statuses and exceptions go to request.onError, and the call returns null.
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
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;

final class PostRequestCallable implements Callable {
    final XhrRequest request;
    private final String body;
    private final WebView webView;

    PostRequestCallable(XhrRequest request, String body, WebView webView) {
        this.request = request;
        this.body = body;
        this.webView = webView;
    }

    private XhrResponse doRequest() {
        XhrResponse xhrResponse = null;
        InputStream inputStream = null;
        HttpEntity entity = null;
        try {
            // Setting the entity replaces any earlier one on the request, so each send carries
            // only this body.
            StringEntity myEntity = new StringEntity(body, "UTF-8");
            myEntity.setContentType("application/x-www-form-urlencoded");
            ((HttpPost) request.httpRequest).setEntity(myEntity);
            // 执行HTTP Post请求
            HttpResponse response = HttpClientFactory.getClient().execute(request.httpRequest);
            StatusLine statusLine = response.getStatusLine();
            // Only exactly 200 counts as success; any other status code is passed to onError with
            // its reason phrase.
            if (statusLine.getStatusCode() == 200) {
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
            // Any failure, including the HttpPost cast or building the entity, is reported as
            // status 500 with the exception message.
            request.onError(webView, 500, e.getMessage());
        } finally {
            // This runs on every path; on error paths the stream and entity are still null when
            // they reach these helpers.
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
