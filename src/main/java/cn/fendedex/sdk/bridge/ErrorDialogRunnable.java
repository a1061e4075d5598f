package cn.fendedex.sdk.bridge;

import android.app.AlertDialog;
import android.view.View;

import cn.fendedex.sdk.log.Logger;

/**
 * Load error handler: stops the page, completes progress and the spinner, then shows a message
 * dialog.
 */
final class ErrorDialogRunnable implements Runnable {
    final WebBridge bridge;
    private final String message;
    private final WebBridge webView;

    ErrorDialogRunnable(WebBridge bridge, WebBridge webView, String message) {
        this.bridge = bridge;
        this.webView = webView;
        this.message = message;
    }

    @Override // java.lang.Runnable
    public final void run() {
        if (this.webView.isFinishing()) {
            return;
        }
        if (this.webView.webView != null) {
            this.webView.webView.stopLoading();
        }
        this.webView.setProgress(100);
        this.webView.stopSpinner();
        // UI failures here are only logged and are not rethrown.
        try {
            AlertDialog.Builder alertDialog = new AlertDialog.Builder(this.webView);
            alertDialog.setMessage(this.message);
            // Back press can't dismiss the dialog; only the Cancel button closes it.
            alertDialog.setCancelable(false);
            alertDialog.setNegativeButton("取消", null);
            alertDialog.show();
            this.webView.webView.setVisibility(View.VISIBLE);
        } catch (Exception e) {
            Logger.warn("WebBridge", "onReceivedError", "ui异常");
        }
    }
}
