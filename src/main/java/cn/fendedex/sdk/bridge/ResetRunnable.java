/*
 * Sets the bar GONE so it takes no layout space; HideTask posts it from the timer thread.
 */
package cn.fendedex.sdk.bridge;

import android.view.View;

/**
 * 隐藏进度条
 */
final class ResetRunnable implements Runnable {
    private final BridgeProgressBar bar;

    ResetRunnable(BridgeProgressBar bar) {
        this.bar = bar;
    }

    @Override
    public final void run() {
        bar.setVisibility(View.GONE);
    }
}
