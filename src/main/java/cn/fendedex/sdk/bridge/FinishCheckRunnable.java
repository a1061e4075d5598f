/*
 * Finishes the bridge only when its urlHistory stack holds no entries; otherwise it does nothing.
 */
package cn.fendedex.sdk.bridge;

/**
 * 结束检测任务
 *
 */
final class FinishCheckRunnable implements Runnable {
    final WebBridge owner;
    private final WebBridge bridge;

    FinishCheckRunnable(WebBridge owner, WebBridge bridge) {
        this.owner = owner;
        this.bridge = bridge;
    }

    @Override
    public final void run() {
        if (bridge.urlHistory.size() == 0) {
            bridge.finish();
        }
    }
}
