package cn.fendedex.sdk.bridge;

import cn.fendedex.sdk.ui.LoadingDialog;

final class LoadPageRunnable implements Runnable {
    final WebBridge bridge;
    private final int mode;
    private final String url;
    private final WebBridge view;

    LoadPageRunnable(WebBridge bridge, WebBridge view, String url) {
        this.bridge = bridge;
        this.view = view;
        this.url = url;
        this.mode = 1;
    }

    @Override // java.lang.Runnable
    public final void run() {
        // Skips the dialog when the bridge is finishing, so nothing is shown on a closing screen.
        if (this.view.isFinishing()) {
            return;
        }
        LoadingDialog.show(this.bridge, this.url, this.bridge.clickListener, this.mode);
    }
}
