package cn.fendedex.sdk.bridge;

import cn.fendedex.sdk.ui.LoadingDialog;

final class DismissLoadingRunnable implements Runnable {
    final WebBridge bridge;
    private final WebBridge view;

    DismissLoadingRunnable(WebBridge bridge, WebBridge view) {
        this.bridge = bridge;
        this.view = view;
    }

    @Override // java.lang.Runnable
    public final void run() {
        // Once the bridge is finishing, the loading dialog is left as it is.
        if (this.view.isFinishing()) {
            return;
        }
        LoadingDialog.hide();
    }
}
