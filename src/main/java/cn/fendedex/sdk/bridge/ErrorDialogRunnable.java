/*
 * Handles a page error on the target bridge. Unless the target is finishing, it stops the web
 * view, sets progress to 100 and calls stopSpinner. It then shows a dialog with the message that
 * cannot be cancelled, offering only a negative button. Any exception raised while the dialog is
 * built or shown, or while the web view is made visible, is only logged as a warning.
 */
package cn.fendedex.sdk.bridge;

import android.app.AlertDialog;
import android.view.View;

import cn.fendedex.sdk.log.Logger;

final class ErrorDialogRunnable implements Runnable {
    final WebBridge bridge;
    private final String message;
    private final WebBridge target;

    ErrorDialogRunnable(WebBridge bridge, WebBridge target, String message) {
        this.bridge = bridge;
        this.target = target;
        this.message = message;
    }

    @Override
    public final void run() {
        if (this.target.isFinishing()) {
            return;
        }
        if (this.target.webView != null) {
            this.target.webView.stopLoading();
        }
        this.target.setProgress(100);
        this.target.stopSpinner();
        try {
            AlertDialog.Builder alertDialog = new AlertDialog.Builder(this.target);
            alertDialog.setMessage(this.message);
            alertDialog.setCancelable(false);
            // A null listener still closes the dialog when pressed, because AlertDialog buttons
            // dismiss the dialog themselves.
            alertDialog.setNegativeButton("取消", null);
            alertDialog.show();
            this.target.webView.setVisibility(View.VISIBLE);
        } catch (Exception e) {
            Logger.warn("WebBridge", "onReceivedError", "ui异常");
        }
    }
}
