/*
 * Shows the loading dialog with the given message when run, unless the target is finishing. The
 * dialog uses the bridge's clickListener and a fixed button mode.
 */
package cn.fendedex.sdk.bridge;

import cn.fendedex.sdk.ui.LoadingDialog;

final class LoadPageRunnable implements Runnable {
    final WebBridge bridge;
    private final int buttonMode;
    private final String message;
    private final WebBridge target;

    LoadPageRunnable(WebBridge bridge, WebBridge target, String message) {
        this.bridge = bridge;
        this.target = target;
        this.message = message;
        // Every instance passes button mode 1; what that mode means is decided inside
        // LoadingDialog.show.
        this.buttonMode = 1;
    }

    @Override
    public final void run() {
        if (this.target.isFinishing()) {
            return;
        }
        LoadingDialog.show(this.bridge, this.message, this.bridge.clickListener, this.buttonMode);
    }
}
