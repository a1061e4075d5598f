/*
 * Handles a bridge activity's web view events. Some link schemes are handed to other apps through
 * intents. Page start and finish feed a load counter, a progress handler and a timing log, and
 * load errors stop the spinner and show an error dialog. onPageStarted snapshots the bridge's
 * pageLoadCount into a background PageTimeoutRunnable, while onPageFinished and onReceivedError
 * both raise that count; this is how the watcher tells a finished load from a stuck one.
 */
package cn.fendedex.sdk.bridge;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Message;
import android.webkit.SslErrorHandler;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

import cn.fendedex.sdk.log.Logger;

public final class BridgeWebViewClient extends WebViewClient {
    private static final String TAG = "BridgeWebViewClient";
    /**
     * Set only when an http or https page starts, so for other schemes the time logged in
     * onPageFinished is measured from the last web page start.
     */
    private long pageStartTime = 0L;
    protected WebBridge bridge;

    public BridgeWebViewClient(WebBridge bridge){
        this.bridge = bridge;
    }
    /**
     * Each branch builds an intent from the whole URL and starts it through the bridge activity;
     * when no app can handle it, the failure is logged rather than thrown. The method returns
     * false in every case, so the web view also goes on to load the URL itself.
     */
    public final boolean shouldOverrideUrlLoading(WebView webView, String url) {
        Logger.debug(TAG, "shouldOverrideUrlLoading", "shouldOverrideUrlLoading url = " + url);
        if(url.startsWith("")) {
            try {
                Intent intent = new Intent("android.intent.action.DIAL");
                intent.setData(Uri.parse(url));
                this.bridge.startActivity(intent);
            } catch (android.content.ActivityNotFoundException e) {
                Logger.warn(TAG, "shouldOverrideUrlLoading", "Error dialing " + url + ": " + e.toString());
            }
        } else if(url.startsWith("")) {
            try {
                Intent intent = new Intent("android.intent.action.VIEW");
                intent.setData(Uri.parse(url));
                this.bridge.startActivity(intent);
            } catch (android.content.ActivityNotFoundException e) {
                Logger.warn(TAG, "shouldOverrideUrlLoading", "Error showing map " + url + ": " + e.toString());
            }
        } else if(url.startsWith("mailto:")) {
            try {
                Intent intent = new Intent("android.intent.action.VIEW");
                intent.setData(Uri.parse(url));
                this.bridge.startActivity(intent);
            } catch (android.content.ActivityNotFoundException e) {
                Logger.warn(TAG, "shouldOverrideUrlLoading", "Error showing map " + url + ": " + e.toString());
            }
        } else if(url.startsWith("sms:")) {
            try {
                String number;
                String body = "";
                // Splits number and body by hand. For sms:12345?body=hi the number is the text
                // between the 4-character scheme and '?', here 12345, and the body is the query
                // after body=, here hi. Without '?' the whole rest is the number and the body
                // stays empty.
                int mark = url.indexOf('?');
                if(mark == -1) {
                    number = url.substring(4);
                } else {
                    number = url.substring(4, mark);
                    Uri uri = Uri.parse(url);
                    String query = uri.getQuery();
                    if(query != null && query.startsWith("body=")) {
                        body = query.substring(5);
                    }
                }
                Uri uri = Uri.parse("smsto:" + number);
                Intent intent = new Intent("android.intent.action.SENDTO", uri);
                intent.putExtra("sms_body", body);
                this.bridge.startActivity(intent);
            } catch (ActivityNotFoundException e) {
                Logger.warn(TAG, "shouldOverrideUrlLoading", "Error sending sms " + url + ": " + e.toString());
                Toast.makeText(bridge, "发送失败,请用手机编写短信发送.", Toast.LENGTH_SHORT).show();
            }
        }
        return false;
    }
    public final void onPageStarted(WebView webView, final String url, Bitmap favicon) {
        bridge.currentUrl = url;
        Logger.debug(TAG, "onPageStarted", "onPageStarted url = " + url);
        // The watcher captures pageLoadCount now and runs on its own thread, so this call returns
        // at once. If the count is unchanged when its wait ends, it reports ERROR_TIMEOUT through
        // the bridge's web view client.
        Thread timeout = new Thread(new PageTimeoutRunnable(this,bridge,bridge.pageLoadCount,webView,url));
        timeout.start();
        if (url.startsWith("http://") || url.startsWith("https://")) {
            pageStartTime = System.currentTimeMillis();
            final Message msg = Message.obtain();
            // Web pages send message code 0 carrying 50 to the bridge handler here, and the same
            // code carrying 100 when they finish.
            msg.what = 0;
            msg.obj = 50;
            bridge.handler.sendMessage(msg);
        }
        bridge.onPageStarted(url);
    }

    @Override
    public final void onPageFinished(WebView webView, final String url) {
        super.onPageFinished(webView, url);
        Logger.debug(TAG, "onPageFinished", " url = " + url);
        bridge.pageLoadCount++;
        bridge.onPageUpdated();
        bridge.onPageLoaded(url);

        if (url.startsWith("http://") || url.startsWith("https://")) {
            final Message msg = Message.obtain();
            msg.what = 0;
            msg.obj = 100;
            bridge.handler.sendMessage(msg);

        }
        Logger.debug(TAG, "onPageFinished", "load url = " + url + "  take time = " + (System.currentTimeMillis() - pageStartTime) + "");
    }

    @Override
    public final void onReceivedError(WebView webView, int errorCode, String description, String failingUrl) {
        Logger.debug(TAG, "onReceivedError", String.format("WebBridge: GapViewClient.onReceivedError: Error code=%s Description=%s URL=%s", errorCode, description, failingUrl));
        // Counting a failure like a finished load keeps a pending watcher from raising a second
        // error for the same page. The watcher itself also lands here with ERROR_TIMEOUT, which
        // picks the slower-network message over the default no-response one.
        bridge.pageLoadCount++;
        bridge.stopSpinner();

        String errMsg = "网络没有响应，请稍后再试。";

        if (errorCode == ERROR_TIMEOUT) {
            errMsg = "网络加载较慢。如果有问题，请返回游戏后重试。";
        }

        bridge.runOnUiThread(new ErrorDialogRunnable(this.bridge, this.bridge, errMsg));

    }

    public final void doUpdateVisitedHistory(WebView webView, String url, boolean isReload) {
        Logger.debug(TAG, "doUpdateVisitedHistory", " url = " + url + " isReload = " + isReload);
        // The size check guards peek, which throws EmptyStackException on an empty Stack. A URL
        // equal to the top is not pushed again: reloading b over history [a, b] leaves it
        // unchanged, while loading c makes it [a, b, c].
        String currentUrl = bridge.urlHistory.size() > 0 ? bridge.urlHistory.peek() : "";
        if (currentUrl.equals(url) == false) {
            bridge.urlHistory.push(url);
        }
        bridge.onPageUpdated();
    }

    public final void onReceivedSslError(WebView webView, SslErrorHandler handler, SslError error) {
        // Every certificate error aborts the load instead of proceeding.
        handler.cancel();
    }

    @Override
    public final void onLoadResource(WebView webView, String url) {
        Logger.debug(TAG, "onLoadResource", url);
        super.onLoadResource(webView, url);
    }
}
