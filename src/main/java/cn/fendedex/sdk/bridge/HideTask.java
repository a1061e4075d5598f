/*
 * Keeps the bar it was made for; each run enqueues the bar's shared resetRunnable instead of
 * changing visibility itself.
 */
package cn.fendedex.sdk.bridge;

import java.util.TimerTask;

/**
 * Runs on the Timer thread, so the hide is posted to the bar's UI thread.
 */
final class HideTask extends TimerTask {
    private final BridgeProgressBar bar;

    HideTask(BridgeProgressBar bar) {
        this.bar = bar;
    }

    @Override
    public final void run() {
        bar.post(bar.resetRunnable);
    }
}
