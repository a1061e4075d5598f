/*
 * Calls listener.callback(status, message) when run and does nothing if the listener is null. Raw
 * types let one class carry both String and OrderInfo results from CallbackDispatcher.dispatch.
 */
package cn.fendedex.sdk.config;

import cn.fendedex.sdk.ISDKCallbackListener;

final class CallbackRunnable implements Runnable {
    private final ISDKCallbackListener listener;
    private final int status;
    private final Object message;

    CallbackRunnable(ISDKCallbackListener listener, int status, Object message) {
        this.listener = listener;
        this.status = status;
        this.message = message;
    }

    @Override
    public final void run() {
        if (this.listener != null) {
            this.listener.callback(this.status, this.message);
        }
    }
}
