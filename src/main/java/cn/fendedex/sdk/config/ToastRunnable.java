package cn.fendedex.sdk.config;

import android.widget.Toast;

final class ToastRunnable implements Runnable {
    private final String message;

    ToastRunnable(String message) {
        this.message = message;
    }

    @Override // java.lang.Runnable
    public final void run() {
        // 0 is Toast.LENGTH_SHORT.
        Toast.makeText(GlobalState.context, this.message, 0).show();
    }
}
