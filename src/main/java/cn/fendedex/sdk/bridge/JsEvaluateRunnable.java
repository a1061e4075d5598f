/*
 * Runs a script in the web view by loading it as a javascript: URL on the thread that executes
 * this runnable.
 */
package cn.fendedex.sdk.bridge;

import android.webkit.WebView;

final class JsEvaluateRunnable implements Runnable {
    private final WebView webView;
    private final String  script;

    JsEvaluateRunnable(WebView webView, String script) {
        this.webView = webView;
        this.script = script;
    }

    public final void run() {
        this.webView.loadUrl(new StringBuilder("javascript:").append(this.script).toString());
    }

}
