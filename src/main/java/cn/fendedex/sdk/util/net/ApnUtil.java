/*
 * Decides whether the active connection needs an HTTP proxy and what that proxy is. getNetworkType
 * maps the active network to a flag, with 2 for WIFI or an "internet" APN; isProxyRequired says no
 * for that flag and otherwise asks hasProxyHost. The proxy host and port come from the system
 * default on newer API levels, or from the preferred-APN content row on older ones, and
 * getHttpProxy wraps them into an HttpHost for HttpSender.
 */
package cn.fendedex.sdk.util.net;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Proxy;
import android.net.Uri;
import android.os.Build;
import android.util.Log;

import org.apache.http.HttpHost;

import cn.fendedex.sdk.log.Logger;

/**
 * 接入点工具类.
 */
public final class ApnUtil {

    /**
     * 首选接入点的内容地址.
     */
    private static Uri preferApnUri = Uri.parse("content://telephony/carriers/preferapn");

    /**
     * API 17 and up return the system default host; earlier levels read the "proxy" column of the
     * first preferred-APN row, giving null when the query yields no cursor or no rows.
     */
    public static String getProxyHost(Context context) {
        int apiLevel = Build.VERSION.SDK_INT;
        if (apiLevel >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            return Proxy.getDefaultHost();
        } else {
            ContentResolver cr = context.getContentResolver();
            Cursor c = cr.query(preferApnUri, null, null, null, null);
            if (c == null)
                return null;

            c.moveToFirst();
            String ret = null;
            if (!c.isAfterLast()) {
                ret = c.getString(c.getColumnIndex("proxy"));
            }
            c.close();
            return ret;
        }
    }

    public static int getProxyPort(Context context) {
        int port = -1;
        int apiLevel = Build.VERSION.SDK_INT;
        // The split matches getProxyHost: API 16 and below read the "port" column, later levels
        // use the system default, and -1 stays when the cursor is null or empty.
        if (apiLevel <= Build.VERSION_CODES.JELLY_BEAN) {
            ContentResolver cr = context.getContentResolver();
            Cursor c = cr.query(ApnUtil.preferApnUri, null, null, null, null);
            if (c == null)
                return -1;

            c.moveToFirst();
            if (!c.isAfterLast()) {
                port = c.getInt(c.getColumnIndex("port"));
            }
            c.close();
        } else {
            port = Proxy.getDefaultPort();
        }
        return port;
    }

    public static boolean isProxyRequired(Context context) {
        // Flag 2 covers both WIFI and an APN whose extra info starts with "internet", so neither
        // uses a proxy.
        if (getNetworkType(context) == 2) {
            return false;
        } else {
            return hasProxyHost(context);
        }
    }

    /**
     * 是否有代理主机.
     * 
     * @param context
     * @return
     */
    private static boolean hasProxyHost(Context context) {
        String proxyHost = getProxyHost(context);
        // An empty host string counts as no proxy.
        boolean hasProxy = proxyHost != null && proxyHost.length() > 0;

        if (hasProxy) {
            Logger.debug("APNUtil", "hasProxy", "当前网络接入点需要代理:" + proxyHost);
        }

        return hasProxy;
    }

    /**
     * 获取当前接入点的类型标志, 2 表示 WIFI.
     */
    private static int getNetworkType(Context context) {
        // Any exception here is logged and falls through to the proxy-based fallback at the end.
        try {
            ConnectivityManager nii =
                (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);

            NetworkInfo activeNet = nii.getActiveNetworkInfo();
            if (activeNet == null) {
                // 128 is returned when there is no active network, and below when the extra info
                // is null.
                return 128;
            }

            // Tested before the APN name, so WIFI gives 2 whatever the extra info holds.
            if (activeNet.getTypeName().toUpperCase().equals("WIFI")) {
                return 2;
            }

            String extraInfo = activeNet.getExtraInfo();
            if (extraInfo != null) {
                extraInfo = extraInfo.toLowerCase();
            } else {
                return 128;
            }

            Log.d("APNUtil", "extraInfo:" + extraInfo);

            // Prefixes are tested in this order on the lowercased extra info and the first match
            // wins, so "CMWAP" returns 1.
            if (extraInfo.startsWith("cmwap")) {
                // 中国移动cmwap接入点
                return 1;
            }

            if (extraInfo.startsWith("cmnet") || extraInfo.startsWith("epc.tmobile.com")) {
                // 中国移动cmnet接入点
                return 4;
            }

            if (extraInfo.startsWith("uniwap")) {
                // 中国联通uniwap接入点
                return 16;
            }

            if (extraInfo.startsWith("uninet")) {
                // 中国联通uninet接入点
                return 8;
            }

            if (extraInfo.startsWith("3gwap")) {
                // 中国联通3gwap接入点
                return 1024;
            }

            if (extraInfo.startsWith("3gnet")) {
                // 中国联通3gnet接入点
                return 2048;
            }

            if (extraInfo.startsWith("ctwap")) {
                // 中国电信ctwap接入点
                return 512;
            }

            if (extraInfo.startsWith("ctnet")) {
                // 中国电信ctnet接入点
                return 256;
            }

            if (extraInfo.startsWith("wap")) {
                return 64;
            }

            if (extraInfo.startsWith("internet")) {
                // internet接入点
                return 2;
            }

            if (extraInfo.startsWith("net")) {
                return 32;
            }

            // For "#777" the result depends on a proxy host: none gives 256, one gives 512.
            if (extraInfo.startsWith("#777")) {
                String proxyHost = getProxyHost(context);
                if (proxyHost == null || proxyHost.length() <= 0) {
                    return 256;
                } else {
                    return 512;
                }
            }
        } catch (Exception e) {
            Logger.warnWithException("APNUtil", "getMProxyType", "", e);
        }

        // Reached when no prefix matched or an exception was thrown: 64 with a proxy host, 32
        // without.
        if (hasProxyHost(context)) {
            return 64;
        } else {
            return 32;
        }
    }

    public static boolean isNetworkConnected(Context context) {
        ConnectivityManager connectivity =
            (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = connectivity.getActiveNetworkInfo();
        // A network that is present but still connecting counts as not connected.
        if (info != null && info.getState() == NetworkInfo.State.CONNECTED) {
            return true;
        }
        return false;
    }

    public static HttpHost getHttpProxy(Context context) {
        HttpHost httpProxy = null;
        String proxyHost = null;
        int proxyPort = -1;
        // Host and port come from the system defaults at every API level; null is returned when no
        // proxy is required or no default host exists.
        if (ApnUtil.isProxyRequired(context)) {
            proxyHost = Proxy.getDefaultHost();
            proxyPort = Proxy.getDefaultPort();
            if (proxyHost != null) {
                httpProxy = new HttpHost(proxyHost, proxyPort);
            }
        }
        return httpProxy;
    }

}
