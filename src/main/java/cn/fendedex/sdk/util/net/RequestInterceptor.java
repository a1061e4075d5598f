/*
 * Adds Accept-Encoding: gzip before a request is sent, unless a header of that name is already
 * present, so a caller's own value wins. ResponseInterceptor unpacks the gzip replies.
 */
package cn.fendedex.sdk.util.net;

import org.apache.http.HttpRequest;
import org.apache.http.HttpRequestInterceptor;
import org.apache.http.protocol.HttpContext;

/**
 * 请求未指定编码时要求 gzip 压缩的响应.
 */
final class RequestInterceptor implements HttpRequestInterceptor {

    @Override
    public final void process(HttpRequest request, HttpContext context) {
        if (!request.containsHeader("Accept-Encoding")) {
            request.addHeader("Accept-Encoding", "gzip");
        }
    }
}
