/*
 * When run, makes the BridgeProgressBar visible; it is the counterpart of ResetRunnable, which
 * sets it GONE.
 */
package cn.fendedex.sdk.bridge;

import android.view.View;

/**
 * 显示进度条
 */
final class ProgressRunnable implements Runnable {
    private final BridgeProgressBar bar;

    ProgressRunnable(BridgeProgressBar bar) {
        this.bar = bar;
    }

    @Override
    public final void run() {
        bar.setVisibility(View.VISIBLE);
    }
}
