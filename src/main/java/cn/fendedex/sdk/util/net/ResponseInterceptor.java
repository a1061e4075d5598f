/*
 * Pairs with RequestInterceptor's gzip request. A response whose entity declares a gzip content
 * encoding has that entity replaced by a GzipDecompressingEntity wrapper, so readers get
 * decompressed bytes.
 */
package cn.fendedex.sdk.util.net;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpResponseInterceptor;
import org.apache.http.client.entity.GzipDecompressingEntity;
import org.apache.http.protocol.HttpContext;

/**
 * gzip 编码的响应解压后再交给调用者.
 */
final class ResponseInterceptor implements HttpResponseInterceptor {

    @Override
    public final void process(HttpResponse response, HttpContext context) {
        HttpEntity entity = response.getEntity();
        // Responses without a body pass through untouched.
        if (entity == null) {
            return;
        }
        Header encoding = entity.getContentEncoding();
        // The match is a case-insensitive substring, so "GZIP" and "x-gzip" are wrapped as well;
        // an entity without a Content-Encoding header is left alone.
        if (encoding != null && encoding.getValue().toLowerCase().contains("gzip")) {
            response.setEntity(new GzipDecompressingEntity(entity));
        }
    }
}
