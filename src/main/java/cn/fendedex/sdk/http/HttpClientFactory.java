/*
 * Lazily builds two shared Apache HttpClient instances on the first getClient call, then on every
 * call picks one by inspecting the active Android network. The proxied client routes through the
 * system default proxy and is returned only for 2G connections judged to be WAP; every other case
 * gets the direct client. Both clients share one retry handler and use 15-second connect and read
 * timeouts, 4 KB socket buffers, TCP_NODELAY, and a scheme registry holding only plain http on
 * port 80. The instance sits in a static field guarded by the method's class lock, and the network
 * check needs SdkHelper.getContext() to supply a context.
 */
package cn.fendedex.sdk.http;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Proxy;
import android.telephony.TelephonyManager;

import cn.fendedex.sdk.config.SdkHelper;
import cn.fendedex.sdk.util.NetworkType;
import cn.fendedex.sdk.util.NetworkUtil;

import org.apache.http.HttpHost;
import org.apache.http.HttpVersion;
import org.apache.http.client.HttpRequestRetryHandler;
import org.apache.http.conn.params.ConnRoutePNames;
import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.params.HttpProtocolParams;

public final class HttpClientFactory {
    private DefaultHttpClient defaultClient;
    private DefaultHttpClient wapClient;
    private HttpRequestRetryHandler retryHandler;
    /**
     * Built once inside getClient and never reset, so the proxy host and port are fixed at first
     * use even if the system proxy changes later.
     */
    private static HttpClientFactory instance = null;

    private HttpClientFactory() {
    }

    /**
     * As a static synchronized method it locks on the class, so concurrent first calls build only
     * one pair of clients, and the per-call network check also runs one caller at a time.
     */
    public static synchronized DefaultHttpClient getClient() {
        if (instance == null) {
            instance = new HttpClientFactory();
            instance.retryHandler = new RequestRetryHandler();
            // Timeout and socket settings go into the client's own parameters, while the HTTP/1.1,
            // UTF-8 and expect-continue settings go only to the connection manager's parameters.
            HttpParams connectParams = new BasicHttpParams();
            HttpConnectionParams.setConnectionTimeout(connectParams, 15000);
            HttpConnectionParams.setSoTimeout(connectParams, 15000);
            HttpConnectionParams.setSocketBufferSize(connectParams, 4096);
            HttpConnectionParams.setTcpNoDelay(connectParams, true);

            HttpParams params = new BasicHttpParams();
            HttpProtocolParams.setVersion(params, HttpVersion.HTTP_1_1);
            HttpProtocolParams.setContentCharset(params, "utf-8");
            HttpProtocolParams.setUseExpectContinue(params, true);
            SchemeRegistry schReg = new SchemeRegistry();
            // Only the http scheme on port 80 is registered for this client's manager; the WAP
            // client's registry below is built the same way.
            schReg.register(new Scheme("http", PlainSocketFactory.getSocketFactory(), 80));

            ThreadSafeClientConnManager connMgr = new ThreadSafeClientConnManager(params, schReg);

            instance.defaultClient = new DefaultHttpClient(connMgr, connectParams);
            instance.defaultClient.setHttpRequestRetryHandler(instance.retryHandler);

            // The params variable is reused for the WAP client: it receives the default proxy
            // route plus the same timeout and socket settings as the direct client.
            params = new BasicHttpParams();
            String proxy = Proxy.getDefaultHost();
            int port = Proxy.getDefaultPort();

            if (proxy == null || proxy.length() == 0) {
                proxy = "127.0.0.1";
            }
            if (port <= 0) {
                port = 80;
            }
            HttpHost defaultProxy = new HttpHost(proxy, port);
            params.setParameter(ConnRoutePNames.DEFAULT_PROXY, defaultProxy);

            HttpConnectionParams.setConnectionTimeout(params, 15000);
            HttpConnectionParams.setSoTimeout(params, 15000);
            HttpConnectionParams.setSocketBufferSize(params, 4096);
            HttpConnectionParams.setTcpNoDelay(params, true);

            // A separate connection manager with identical protocol settings, so the two clients
            // never share a connection pool.
            HttpParams paramsbak = new BasicHttpParams();
            HttpProtocolParams.setVersion(paramsbak, HttpVersion.HTTP_1_1);
            HttpProtocolParams.setContentCharset(paramsbak, "utf-8");
            HttpProtocolParams.setUseExpectContinue(paramsbak, true);
            SchemeRegistry schbak = new SchemeRegistry();
            schbak.register(new Scheme("http", PlainSocketFactory.getSocketFactory(), 80));

            ThreadSafeClientConnManager conbak = new ThreadSafeClientConnManager(paramsbak, schbak);

            instance.wapClient = new DefaultHttpClient(conbak, params);
            instance.wapClient.setHttpRequestRetryHandler(instance.retryHandler);
        }

        ConnectivityManager connectivityManager = (ConnectivityManager) SdkHelper
                .getContext().getSystemService(Context.CONNECTIVITY_SERVICE);

        // getActiveNetworkInfo returns null when no network is active. That case, and a network
        // that is neither connected nor roaming, leaves netType UNAVAILABLE, which selects the
        // direct client.
        NetworkInfo info = connectivityManager.getActiveNetworkInfo();
        NetworkType netType = NetworkType.UNAVAILABLE;

        if (info != null && (info.isConnected() || info.isRoaming())) {
            if (info.getType() == ConnectivityManager.TYPE_WIFI) {
                netType = NetworkType.WIFI;
            } else if (info.getType() == ConnectivityManager.TYPE_MOBILE) {
                // Only GPRS, EDGE, 1xRTT and CDMA can become NET_2G_WAP, decided by
                // NetworkUtil.isWap on the APN extra info. UMTS, HSPA, HSDPA, HSUPA and EVDO_0/A
                // map to NET_3G. Any other subtype keeps UNAVAILABLE and still gets the direct
                // client.
                switch (info.getSubtype()) {
                    case TelephonyManager.NETWORK_TYPE_GPRS:
                        netType = NetworkUtil.isWap(info.getExtraInfo())
                                ? NetworkType.NET_2G_WAP : NetworkType.NET_2G;
                        break;
                    case TelephonyManager.NETWORK_TYPE_EDGE:
                        netType = NetworkUtil.isWap(info.getExtraInfo())
                                ? NetworkType.NET_2G_WAP : NetworkType.NET_2G;
                        break;
                    case TelephonyManager.NETWORK_TYPE_UMTS:
                        netType = NetworkType.NET_3G;
                        break;
                    case TelephonyManager.NETWORK_TYPE_HSPA:
                        netType = NetworkType.NET_3G;
                        break;
                    case TelephonyManager.NETWORK_TYPE_HSDPA:
                        netType = NetworkType.NET_3G;
                        break;
                    case TelephonyManager.NETWORK_TYPE_1xRTT:
                        netType = NetworkUtil.isWap(info.getExtraInfo())
                                ? NetworkType.NET_2G_WAP : NetworkType.NET_2G;
                        break;
                    case TelephonyManager.NETWORK_TYPE_EVDO_0:
                        netType = NetworkType.NET_3G;
                        break;
                    case TelephonyManager.NETWORK_TYPE_EVDO_A:
                        netType = NetworkType.NET_3G;
                        break;
                    case TelephonyManager.NETWORK_TYPE_CDMA:
                        netType = NetworkUtil.isWap(info.getExtraInfo())
                                ? NetworkType.NET_2G_WAP : NetworkType.NET_2G;
                        break;
                    case TelephonyManager.NETWORK_TYPE_HSUPA:
                        netType = NetworkType.NET_3G;
                        break;
                }
            }
        }

        // Wi-Fi, 3G, plain 2G and unavailable all share the direct client.
        if (netType == NetworkType.NET_2G_WAP) {
            return instance.wapClient;
        } else {
            return instance.defaultClient;
        }
    }
}
