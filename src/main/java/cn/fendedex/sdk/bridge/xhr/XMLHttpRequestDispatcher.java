/*
 * Native side of a JavaScript XMLHttpRequest shim. Static methods, called with a WebView and a
 * JSON argument object, create, configure, send and abort XhrRequest objects identified by the
 * page's numeric id. Requests are held in two shared maps: one keyed by id and one keyed by a
 * cache key derived from the URL. open must run first, because send, setRequestHeader,
 * overrideMimeType and abort do nothing for an unknown id. JSON errors in any call are printed and
 * swallowed.
 */
package cn.fendedex.sdk.bridge.xhr;

import android.webkit.WebView;

import cn.fendedex.sdk.common.CacheKeyUtils;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * XMLHttpRequest请求发送请求分发器
 *
 */
public class XMLHttpRequestDispatcher {

    /**
     * send, abort and the other lookups read this without the lock, so it must stay a concurrent
     * map.
     */
    private static final Map<Integer, XhrRequest> requestsById = new ConcurrentHashMap<>();
    /**
     * This plain HashMap is not thread-safe on its own, so every access goes through cacheLock.
     */
    private static final HashMap<String, XhrRequest> requestsByUrl = new HashMap<>();
    private static final Object cacheLock = new Object();

    /**
     * url here is already the cache key; the request is registered under its id and that key while
     * cacheLock is held.
     */
    private static XhrRequest createRequest(int id, String url) {
        XhrRequest request = new XhrRequest(id, url);
        synchronized (cacheLock) {
            requestsById.put(id, request);
            requestsByUrl.put(url, request);
            return request;
        }
    }

    /**
     * 创建请求
     * @param view               WebView对象
     * @param jsonObj            {id:1, method:'post', url:'', referer:'', cookie:'', useragent:''}
     */
    public static void open(WebView view, JSONObject jsonObj) {
        try {
            int id = jsonObj.getInt("id");
            String url = jsonObj.getString("url");
            // method defaults to GET when missing and is upper-cased, so 'post' becomes POST.
            String method = getStringOrDefault(jsonObj, "method", "GET").toUpperCase();

            // 打开新的连接, 对url生成key进行缓存
            String urlKey = CacheKeyUtils.toKey(url);
            synchronized (cacheLock) {
                XhrRequest existedRequest = requestsByUrl.get(urlKey);
                // When a request is reused, its old id is dropped and it is re-registered under
                // the new id without being reopened, so the new call's method, useragent, referer
                // and cookie are not applied. Example: id 1 opens a URL and id 2 opens the same
                // URL before id 1 completes; the request is then mapped only under 2, and send for
                // id 1 finds nothing.
                if (existedRequest != null) {
                    freeXMLHttpRequestObject(existedRequest.getId());
                    existedRequest.setId(id);
                    requestsById.put(id, existedRequest);
                    return;
                }
            }
            // The request is stored under the cache key, while open receives the original URL;
            // useragent defaults to Android, and referer and cookie default to null.
            XhrRequest request = createRequest(id,urlKey);
            request.open(view, method, url, getStringOrDefault(jsonObj, "useragent", "Android"),
                    getStringOrDefault(jsonObj, "referer", null), getStringOrDefault(jsonObj, "cookie", null));
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * 发送请求
     * @param view    WebView对象
     * @param jsonObj {id,data:''}
     */
    public static void send(WebView view, JSONObject jsonObj) {
        XhrRequest request;
        try {
            int id = jsonObj.getInt("id");
            request = requestsById.get(id);
            if (request == null) {
                return;
            }

            // A data key selects the send overload that takes a body; without it, the no-argument
            // send is used.
            if (jsonObj.has("data")) {
                String data = jsonObj.getString("data");
                request.send(view, data);
            } else {
                request.send(view);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * 中断请求, 取消操作
     * @param view    WebView对象
     * @param jsonObj {id}
     */
    public static void abort(WebView view, JSONObject jsonObj) {
        XhrRequest request;
        try {
            int id = jsonObj.getInt("id");
            request = requestsById.get(id);
            if (request == null) {
                return;
            }
            request.abort();
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * 设置HTTP请求头
     * @param view    WebView对象
     * @param jsonObj {id,headerName,headerValue}
     */
    public static void setRequestHeader(WebView view, JSONObject jsonObj) {
        try {
            String headerName = jsonObj.getString("headerName");
            String headerValue = jsonObj.getString("headerValue");
            XhrRequest request;
            int id = jsonObj.getInt("id");
            request = requestsById.get(id);
            if (request == null) {
                return;
            }
            request.setRequestHeader(headerName, headerValue);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * 重写返回的mime类型
     * @param view    WebView对象
     * @param jsonObj {'id':'id',"mimetype":'mimetype'}
     */
    public static void overrideMimeType(WebView view, JSONObject jsonObj) {
        try {
            XhrRequest request;
            int id = jsonObj.getInt("id");
            request = requestsById.get(id);
            // mimetype is read before the null check, so a missing key throws even for an unknown
            // id; in both cases nothing changes.
            String mimetype = jsonObj.getString("mimetype");
            if (request == null) {
                return;
            }
            request.overrideMimeType(mimetype);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    // 释放该id对应的请求对象
    public static void freeXMLHttpRequestObject(int id) {
        requestsById.remove(id);
    }

    // 移除缓存
    public static void removeRequestCache(String url) {
        synchronized (cacheLock) {
            requestsByUrl.remove(url);
        }
    }

    /**
     * A missing key prints a stack trace before falling back to the default, so each absent
     * optional field, such as referer, adds a log entry.
     */
    private static String getStringOrDefault(JSONObject jsonObj, String key, String defaultVal) {
        try {
            return jsonObj.getString(key);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return defaultVal;
    }

}
