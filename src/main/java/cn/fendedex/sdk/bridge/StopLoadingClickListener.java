/*
 * Click handler that stops the bridge WebView's current page load; clicks do nothing while the
 * WebView has not been created.
 */
package cn.fendedex.sdk.bridge;

import android.view.View;

/**
 * 停止加载页面
 *
 */
final class StopLoadingClickListener implements View.OnClickListener {
    final WebBridge bridge;

    StopLoadingClickListener(WebBridge bridge) {
        this.bridge = bridge;
    }

    @Override
    public final void onClick(View v) {
        if (bridge.webView != null) {
            bridge.webView.stopLoading();
        }
    }
}
