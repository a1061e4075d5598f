/*
 * Tests the Java-side XMLHttpRequest that pages drive through the bridge with open,
 * setRequestHeader, overrideMimeType, abort and send calls, each keyed by a request id. Results
 * return by loading a javascript:JSBridge.onXMLHttpRequest(...) URL into the WebView. done()
 * therefore polls the last loaded URL until the callback for the given id reports readyState 4,
 * then parses the JSON inside the parentheses. Requests go to the shared fake server and, for the
 * body round trip, to a local echo server on a free port.
 */
package cn.fendedex.sdk.bridge.xhr;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.webkit.WebView;

import cn.fendedex.sdk.SdkTestBase;

import com.sun.net.httpserver.HttpServer;

import java.io.OutputStream;
import java.net.InetSocketAddress;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowWebView;

/** The pages' XMLHttpRequest, done in Java through the bridge. */
public class XMLHttpRequestTest extends SdkTestBase {

    /**
     * Sends one bridge call to the XMLHttpRequest class without reading an answer from the page.
     */
    private static void xhr(WebView page, String method, JSONObject args) throws Exception {
        promptOnly(page, "XMLHttpRequest", method, args);
    }

    /** Waits for the page's readyState 4 callback of request id. */
    private static JSONObject done(WebView page, int id) throws Exception {
        ShadowWebView web = shadowOf(page);
        String prefix = "javascript:JSBridge.onXMLHttpRequest(";
        idleUntil(() -> {
            String url = web.getLastLoadedUrl();
            // The comma after the id keeps id 1 from matching a callback for id 10 or 12, and
            // readyState 4 marks the final callback of a request.
            return url != null && url.startsWith(prefix) && url.contains("\"id\":" + id + ",") && url.contains("\"readyState\":4");
        });
        String url = web.getLastLoadedUrl();
        // Drops the prefix and the closing parenthesis, leaving only the JSON argument.
        return new JSONObject(url.substring(prefix.length(), url.length() - 1));
    }

    @Test
    public void getAndPostReachTheServerAndThePageGetsTheResult() throws Exception {
        WebView page = webView(openLoginPage(new Calls<>()));
        // The pages are served from the same fake server at its root, so the service path is cut
        // off the endpoint URL.
        String base = server.url().replace("/sdkapi/sdk_service.jsp", "");

        xhr(page, "open", new JSONObject().put("id", 1).put("method", "get").put("url", base + "/page/hello.html"));
        xhr(page, "setRequestHeader", new JSONObject().put("id", 1).put("headerName", "X-Page").put("headerValue", "user"));
        xhr(page, "overrideMimeType", new JSONObject().put("id", 1).put("mimetype", "text/html; charset=UTF-8"));
        xhr(page, "send", new JSONObject().put("id", 1));
        JSONObject got = done(page, 1);
        assertEquals(200, got.getInt("status"));
        assertTrue(got.getString("responseText").contains("<h1>hello.html</h1>"));

        // the SDK endpoint refuses a body that is not PacketCodec-encoded: the page gets the error
        xhr(page, "open", new JSONObject().put("id", 2).put("method", "post").put("url", server.url()));
        xhr(page, "send", new JSONObject().put("id", 2).put("data", "a=1"));
        assertEquals(400, done(page, 2).getInt("status"));
    }

    @Test
    public void anAbortedRequestReportsAnError() throws Exception {
        WebView page = webView(openLoginPage(new Calls<>()));
        String base = server.url().replace("/sdkapi/sdk_service.jsp", "");

        // abort comes before send, yet the page still receives a final callback, with status 500.
        xhr(page, "open", new JSONObject().put("id", 3).put("method", "get").put("url", base + "/page/aborted.html"));
        xhr(page, "abort", new JSONObject().put("id", 3));
        xhr(page, "send", new JSONObject().put("id", 3));
        assertEquals(500, done(page, 3).getInt("status"));
    }

    @Test
    public void aUrlOpenedAgainAnswersUnderItsNewIdAndPostsUtf8() throws Exception {
        WebView page = webView(openLoginPage(new Calls<>()));
        // Port 0 lets the system choose a free port; the handler returns the request body
        // unchanged.
        HttpServer echo = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        echo.createContext("/", exchange -> {
            byte[] body = exchange.getRequestBody().readAllBytes();
            exchange.sendResponseHeaders(200, body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        });
        echo.start();
        String url = "http://127.0.0.1:" + echo.getAddress().getPort() + "/echo";
        try {
            xhr(page, "open", new JSONObject().put("id", 4).put("method", "post").put("url", url));
            // The same URL is opened again under id 5; the send for id 5 must be answered under id
            // 5, and the non-ASCII body must come back byte for byte as UTF-8.
            xhr(page, "open", new JSONObject().put("id", 5).put("method", "post").put("url", url));
            xhr(page, "send", new JSONObject().put("id", 5).put("data", "name=张三"));
            assertEquals("name=张三", done(page, 5).getString("responseText"));
        } finally {
            echo.stop(0);
        }
    }
}
