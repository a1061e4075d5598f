package cn.fendedex.sdk.http;

import java.util.HashMap;

/**
 * Static table mapping service groups to URLs, consulted when no server is configured: a service
 * name is cut at its first dot, and every group except "update" goes to the "proxy" entry when one
 * is registered.
 */
public final class UrlResolver {
    public static HashMap<String, String> serviceUrls = new HashMap<>();
    private static String baseUrl = null;
    private static String backupUrl = null;

    public static synchronized void putUrl(String key, String value) {
        serviceUrls.put(key, value);
    }

    /**
     * Example: "pay.create" returns the proxy URL if set, else the "pay" entry; "update.check"
     * always returns the "update" entry.
     */
    public static String getUrl(String service) {
        if (service != null && service.length() > 0) {
            int idx = service.indexOf(".");
            service = service.substring(0, idx);

            if (!"update".equals(service)) {
                String url = serviceUrls.get("proxy");
                if (url != null) {
                    return url;
                }
            }
            return serviceUrls.get(service);
        }
        return null;
    }
}
