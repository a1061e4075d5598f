/*
 * Hides the shared loading dialog with LoadingDialog.hide() when run, unless the target bridge
 * reports isFinishing().
 */
package cn.fendedex.sdk.bridge;

import cn.fendedex.sdk.ui.LoadingDialog;

final class DismissLoadingRunnable implements Runnable {
    final WebBridge bridge;
    private final WebBridge target;

    DismissLoadingRunnable(WebBridge bridge, WebBridge target) {
        this.bridge = bridge;
        this.target = target;
    }

    @Override
    public final void run() {
        if (this.target.isFinishing()) {
            return;
        }
        LoadingDialog.hide();
    }
}
