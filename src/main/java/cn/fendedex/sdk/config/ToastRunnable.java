/*
 * Shows the message as a short Toast using GlobalState.context. SdkHelper.showToast posts it to
 * the main handler, so it runs on the main thread.
 */
package cn.fendedex.sdk.config;

import android.widget.Toast;

final class ToastRunnable implements Runnable {
    private final String message;

    ToastRunnable(String message) {
        this.message = message;
    }

    @Override
    public final void run() {
        Toast.makeText(GlobalState.context, this.message, Toast.LENGTH_SHORT).show();
    }
}
