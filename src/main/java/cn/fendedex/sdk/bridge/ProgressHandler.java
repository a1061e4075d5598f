/*
 * Applies page-load progress to the bridge's progress bar on the handler's thread. Messages with
 * what equal to 0 carry the progress in obj.
 */
package cn.fendedex.sdk.bridge;

import android.os.Handler;
import android.os.Message;

/**
 * 进度处理者
 *
 */
final class ProgressHandler extends Handler {
    final WebBridge bridge;

    ProgressHandler(WebBridge bridge) {
        this.bridge = bridge;
    }

    @Override
    public final void handleMessage(Message message) {
        super.handleMessage(message);
        switch (message.what) {
            case 0:
                // For what 0, obj must be an Integer or the cast throws; other what values are
                // ignored, and a missing progress bar drops the update.
                int progress = (Integer) message.obj;
                if (bridge.progressBar != null) {
                    bridge.progressBar.setProgress(progress);
                }
                break;
        }
    }
}
