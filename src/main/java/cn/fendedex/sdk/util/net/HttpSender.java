/*
 * Sends a byte array by HTTP POST and returns the response body, choosing HttpURLConnection or
 * Apache HttpClient by API level and proxy need. Both paths check connectivity, use a 20 or 40
 * second timeout, apply the APN proxy and record the outcome in statusCode, read through
 * getStatusCode after the call. createHttpClient is shared with HttpDownloader and registers plain
 * HTTP plus HTTPS through TlsSocketFactory and the shared hostname verifier.
 */
package cn.fendedex.sdk.util.net;

import android.content.Context;
import android.os.Build;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.security.KeyStore;

import org.apache.http.HttpHost;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.conn.params.ConnRoutePNames;
import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.conn.ssl.X509HostnameVerifier;
import org.apache.http.entity.ByteArrayEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.CoreProtocolPNames;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.util.EntityUtils;

import cn.fendedex.sdk.config.SdkHelper;

/**
 * HTTP数据发送类.
 */
public class HttpSender {

    /**
     * User-Agent string used for all web requests. *
     */
    protected String userAgent = "";

    /**
     * Set once at construction from ApnUtil.getHttpProxy and may be null.
     */
    protected HttpHost proxyHost = null;

    /**
     * 上下文.
     */
    protected Context context = null;

    /**
     * -1 means no network, -2 is preset before sending and stays if no response arrives, -3 marks
     * a download connect timeout, otherwise it holds the HTTP status.
     */
    protected int statusCode;

    public final int getStatusCode() {
        return statusCode;
    }

    public HttpSender() {
        this.context = SdkHelper.getContext();
        this.proxyHost = ApnUtil.getHttpProxy(this.context);
    }

    private String pendingUrl = null;
    /**
     * One static verifier serves every client built here.
     */
    private static X509HostnameVerifier hostnameVerifier = new CheckingHostnameVerifier();

    private int lastResult = -1;

    /**
     * 获得请求的timeout时长。
     * 
     * @param context .
     * @return 有代理返回40秒，没有代理返回20秒。
     */
    private static int getTimeout(Context context) {
        // Example: an APN with a proxy host gives 40000 ms for connect and read; WIFI gives 20000
        // ms.
        int timeoutMs = 20000;
        if (ApnUtil.isProxyRequired(context))
            timeoutMs = 40000;

        return timeoutMs;
    }

    public final byte[] post(String urlAddr, byte[] sendData) throws IOException {
        // 根据版本和网络接入点选择一个使用 JDKUrlConnection 或者 Org.APache.http.client.HttpClient
        // 默认情况下Android 2.3版本以上用 JDKUrlConnection。
        int apiLevel = Integer.parseInt(Build.VERSION.SDK);
        // API 9 and up always use HttpURLConnection; below that HttpClient is chosen with a proxy
        // or on API 7 and below, so only API 8 without a proxy takes the connection path.
        if (apiLevel >= Build.VERSION_CODES.GINGERBREAD) {
            return postWithUrlConnection(urlAddr, sendData);
        } else {
            if (ApnUtil.isProxyRequired(context)) {
                return postWithHttpClient(urlAddr, sendData);
            } else {
                if (apiLevel <= Build.VERSION_CODES.ECLAIR_MR1) { // Android SDK <= 2.1
                    return postWithHttpClient(urlAddr, sendData);
                } else {
                    return postWithUrlConnection(urlAddr, sendData);
                }
            }
        }
    }

    /**
     * 使用 {@link org.apache.http.client.HttpClient} 发送请求.
     * 
     * @param urlAddr url地址
     * @param sendData 待发送的数据
     * @return 返回数据，或返回null
     */
    private byte[] postWithHttpClient(String urlAddr, byte[] sendData) throws IOException {
        if (!ApnUtil.isNetworkConnected(this.context)) {
            statusCode = -1;
            return null;
        }

        // An exception from execute leaves -2 for getStatusCode while the IOException reaches the
        // caller.
        statusCode = -2;
        HttpClient client = createHttpClient(this.context, this.userAgent);
        try {
            HttpPost httpPost = new HttpPost(urlAddr);
            httpPost.setHeader("Content-Type", "application/x-www-form-urlencoded");
            ByteArrayEntity entity = new ByteArrayEntity(sendData);
            httpPost.setEntity(entity);

            HttpResponse response = client.execute(httpPost);
            statusCode = response.getStatusLine().getStatusCode();
            byte[] recvData = EntityUtils.toByteArray(response.getEntity());

            return recvData;
        } finally {
            // Each post builds a fresh client and shuts down its connections here.
            client.getConnectionManager().shutdown();
        }
    }

    /**
     * 创建一个 HTTP 客户端.
     * 
     * @param context 当前上下文对象.
     * @param userAgent 代理信息.
     * @return HTTP 客户端实例.
     */
    protected static DefaultHttpClient createHttpClient(Context context, String userAgent) {
        SchemeRegistry registry = new SchemeRegistry();
        registry.register(new Scheme("http", PlainSocketFactory.getSocketFactory(), 80));
        // 如果是https加密连接
        try {
            // An empty key store of the default type; TlsSocketFactory makes its own TLS context,
            // so trust comes from the system defaults.
            KeyStore trustStore = KeyStore.getInstance(KeyStore.getDefaultType());
            trustStore.load(null, null);

            SSLSocketFactory sf = new TlsSocketFactory(trustStore);
            sf.setHostnameVerifier(hostnameVerifier);
            registry.register(new Scheme("https", sf, 443));
        } catch (Exception e) {
            e.printStackTrace();
        }

        HttpParams params = new BasicHttpParams();
        ThreadSafeClientConnManager cm = new ThreadSafeClientConnManager(params, registry);
        // userAgent starts empty, so no User-Agent is set unless a subclass assigns one.
        if (userAgent.length() > 0) {
            params.setParameter(CoreProtocolPNames.USER_AGENT, userAgent);
        }

        // Each getTimeout call checks connectivity again, so the two timeouts come from separate
        // checks.
        HttpConnectionParams.setConnectionTimeout(params, HttpSender.getTimeout(context));
        HttpConnectionParams.setSoTimeout(params, HttpSender.getTimeout(context));
        DefaultHttpClient c = new DefaultHttpClient(cm, params);

        // If the APN port is -1, HttpHost falls back to the scheme's default port.
        if (ApnUtil.isProxyRequired(context)) {
            String proxyHost = ApnUtil.getProxyHost(context);
            if (proxyHost != null) {
                int proxyPort = ApnUtil.getProxyPort(context);
                HttpHost proxy = new HttpHost(proxyHost, proxyPort);
                c.getParams().setParameter(ConnRoutePNames.DEFAULT_PROXY, proxy);
            }
        }

        c.addRequestInterceptor(new RequestInterceptor());
        c.addResponseInterceptor(new ResponseInterceptor());
        return c;
    }

    private byte[] postWithUrlConnection(String urlAddr, byte[] sendData) throws IOException {
        if (!ApnUtil.isNetworkConnected(this.context)) {
            statusCode = -1;
            return null;
        }

        statusCode = -2;
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(urlAddr).openConnection();
            connection.setConnectTimeout(HttpSender.getTimeout(this.context));
            connection.setReadTimeout(HttpSender.getTimeout(this.context));

            connection.setDoOutput(true);
            connection.setDoInput(true);
            connection.setRequestMethod("POST");
            connection.setUseCaches(false);
            connection.setInstanceFollowRedirects(true);
            connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");

            // These are JVM-wide system properties, so they affect every other HttpURLConnection
            // in the process.
            System.setProperty("http.keepAlive", "false");
            if (ApnUtil.isProxyRequired(this.context)) {
                String proxyHost = ApnUtil.getProxyHost(this.context);
                if (proxyHost != null) {
                    System.setProperty("http.proxyHost", proxyHost);
                    System.setProperty("http.proxyPort",
                        String.valueOf(ApnUtil.getProxyPort(this.context)));
                } else {
                    System.clearProperty("http.proxyHost");
                    System.clearProperty("http.proxyPort");
                }
            } else {
                System.clearProperty("http.proxyHost");
                System.clearProperty("http.proxyPort");
            }

            connection.connect();

            DataOutputStream out = new DataOutputStream(connection.getOutputStream());
            out.write(sendData);
            out.flush();
            out.close();

            // Stored before getInputStream, which throws IOException for error statuses such as
            // 404, so the code stays readable.
            statusCode = connection.getResponseCode();
            InputStream in = connection.getInputStream();
            byte[] recvData = readStream(in);
            in.close();

            return recvData;
        } finally {
            // Closes the streams and the socket on every exit path.
            if (connection != null)
                connection.disconnect();
        }
    }

    /**
     * Copies in 1024-byte chunks until read returns -1; the caller closes the stream.
     */
    private static byte[] readStream(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] bs = new byte[1024];
        int len = 0;
        while ((len = in.read(bs, 0, 1024)) != -1) {
            out.write(bs, 0, len);
        }
        return out.toByteArray();
    }
}
