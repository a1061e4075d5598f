/*
 * Decides whether the HTTP client retries after an I/O failure: only timeouts, missing responses
 * and socket errors are retried, and never once five executions have run.
 */
package cn.fendedex.sdk.http;

import java.io.IOException;
import java.net.SocketException;
import java.net.SocketTimeoutException;

import org.apache.http.NoHttpResponseException;
import org.apache.http.client.HttpRequestRetryHandler;
import org.apache.http.conn.ConnectTimeoutException;
import org.apache.http.protocol.HttpContext;

final class RequestRetryHandler implements HttpRequestRetryHandler {
    public final boolean retryRequest(IOException exception, int executionCount,
                                      HttpContext context) {
        // executionCount 1 to 5 may retry and 6 stops, so one request runs at most six times.
        if (executionCount > 5)
            return false;
        if (exception instanceof SocketTimeoutException)
            return true;
        if (exception instanceof ConnectTimeoutException)
            return true;
        if (exception instanceof NoHttpResponseException)
            return true;
        // Any other IOException, such as UnknownHostException, fails at once.
        if ((exception instanceof SocketException)) {
            return true;
        }
        return false;
    }
}
